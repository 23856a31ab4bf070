/*
 * Lists B3-state orders, with each row showing the name, total and date, a status icon and label,
 * a head picture chosen by sex, and a delete button. getView recycles rows through a ViewHolder
 * tag and then rebinds each field. The delete listener is recreated per bind so it captures the
 * current row's id. It opens DeleteDialogActivity with title "3", a prompt and that id, and this
 * adapter does not remove the entry itself.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivazo.activity.DeleteDialogActivity;
import com.mivazo.bean.NavigationB3Info;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

import java.util.List;

/**
 * B3状态
 */
public class NavigationB3Adapter extends BaseAdapter {

	private List<NavigationB3Info> list;
	Context mContext;
	LayoutInflater inflater;

	public NavigationB3Adapter(List<NavigationB3Info> list,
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

			convertView = inflater.inflate(R.layout.order_navigation3_list_item,
					null);

			holder.nameTxt = convertView.findViewById(R.id.name_txt);
			holder.allmoneyTxt = convertView
					.findViewById(R.id.allmoney_txt);
			holder.dataTxt = convertView.findViewById(R.id.data_txt);
			holder.type_txt = convertView.findViewById(R.id.type_txt);
			holder.type_img = convertView
					.findViewById(R.id.type_img);
			holder.deleteImg = convertView
					.findViewById(R.id.delete_img);
			holder.headImage = convertView
					.findViewById(R.id.head_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTxt.setText(list.get(position).getUserName());
		// The total must parse as a double, because Double.valueOf throws on null or non-numeric
		// text before PbUtil.getFen runs.
		holder.allmoneyTxt.setText(PbUtil.getFen(Double.valueOf(list.get(
				position).getTotal())));
		holder.dataTxt.setText(list.get(position).getData());
		// my_layout is looked up again on every bind, unlike the views cached when the row was
		// inflated.
		holder.my_layout = convertView
				.findViewById(R.id.my_layout);
		// Only "finish" and "finish_cancel" set the status views. Any other status leaves type_img
		// and type_txt as the recycled view had them, and a null status throws
		// NullPointerException.
		if (list.get(position).getStatus().equals("finish")) {
			holder.type_img.setBackgroundResource(R.drawable.icon_complete);
			holder.type_txt.setText("已完成");
			// Finished rows use #8fd238 text and cancelled rows use #8c3e35, parsed again on each
			// bind.
			holder.type_txt.setTextColor(Color.parseColor("#8fd238"));
		} else if (list.get(position).getStatus().equals("finish_cancel")) {
			holder.type_img.setBackgroundResource(R.drawable.icon_cancle);
			holder.type_txt.setText("已取消");
			holder.type_txt.setTextColor(Color.parseColor("#8c3e35"));
		}

		// A null sex throws here; every value other than "女" selects jpg_chakanyijiedan_1.
		if (list.get(position).getSex().equals("女")) {
			holder.headImage.setBackgroundResource(R.drawable.jpg_youke_person_a);
		} else {
			holder.headImage.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		}

		// Captured as final so the delete listener sends the id of the row it was bound with.
		final String id = list.get(position).getId();

		holder.deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("title", "3");
				intent.putExtra("content", "您确定删除吗?");
				intent.putExtra("id", id);
				// NEW_TASK allows starting the dialog from a non-Activity Context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, DeleteDialogActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView nameTxt;
		public TextView allmoneyTxt;
		public TextView dataTxt;
		public TextView type_txt;
		public ImageView type_img;
		public ImageView deleteImg;
		public ImageView headImage;
		public RelativeLayout my_layout;
	}
}
