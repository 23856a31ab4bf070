/*
 * Lists orders in the B2 state with name, address and pick time, plus a dial action and a confirm
 * action. getView recycles rows through a ViewHolder tag. On every bind it attaches new click
 * listeners that capture this row's phone number and order id, so a reused view never acts on the
 * entry it showed before. The confirm button only starts DeleteDialogActivity with title "2", a
 * prompt and the id.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivazo.activity.DeleteDialogActivity;
import com.mivazo.bean.NavigationB2Info;
import com.mivazo.citymine.R;

import java.util.List;

/**
 * B2状态
 */
public class NavigationB2Adapter extends BaseAdapter {

	private List<NavigationB2Info> list;
	Context mContext;
	LayoutInflater inflater;
	private int selectedPosition;

	public NavigationB2Adapter(List<NavigationB2Info> list,
			LayoutInflater inflater, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		this.inflater = inflater;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.order_navigation2_list_item,
					null);

			holder.nameTxt = convertView.findViewById(R.id.name_txt);
			holder.addressTxt = convertView
					.findViewById(R.id.address_txt);
			holder.dataTxt = convertView.findViewById(R.id.data_txt);
			holder.timeTxt = convertView.findViewById(R.id.time_txt);
			holder.phoneTxt = convertView.findViewById(R.id.phone_txt);
			holder.completeTxt = convertView
					.findViewById(R.id.complete_txt);
			holder.my_layout = convertView
					.findViewById(R.id.my_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTxt.setText(list.get(position).getUserName());
		holder.addressTxt.setText(list.get(position).getAddressStr());
		// Drops the last five characters of the pick time, so a 16-character value shows its first
		// 11. A value shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		holder.dataTxt
				.setText(list
						.get(position)
						.getPickTime()
						.substring(
								0,
								list.get(position).getPickTime().length() - 5));
		// Unlike dataTxt, this shows the whole pick time after its label.
		holder.timeTxt.setText("取物时间：" + list.get(position).getPickTime());
		// Copied into final locals so the anonymous listeners below can capture this row's values.
		final String phone = list.get(position).getTelephone();
		final String id = list.get(position).getId();

		// Listeners are set on each bind rather than once at inflation because the captured phone
		// and id change with the position.
		holder.phoneTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; it places no call
				// and needs no CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				// NEW_TASK lets startActivity succeed when mContext is not an Activity, such as an
				// application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		holder.completeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("title", "2");
				intent.putExtra("content", "您确定收货吗");
				intent.putExtra("id", id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, DeleteDialogActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView nameTxt;
		public TextView addressTxt;
		public TextView dataTxt;
		public TextView timeTxt;
		public TextView phoneTxt;
		public TextView completeTxt;
		public RelativeLayout my_layout;

	}
}
