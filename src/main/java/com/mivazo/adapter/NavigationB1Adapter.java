/*
 * Lists orders in the B1 state, with each row showing the customer name, the order total, the
 * distance and a head picture chosen by sex. getView inflates order_navigation1_list_item through
 * the supplied LayoutInflater when needed and caches the views in a ViewHolder tag. It then binds
 * the NavigationB1Info at that position. Money and distance text are produced by PbUtil.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivazo.bean.NavigationB1Info;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

import java.util.List;

/**
 * B1状态
 */
public class NavigationB1Adapter extends BaseAdapter {

	private List<NavigationB1Info> list;
	Context mContext;
	LayoutInflater inflater;

	public NavigationB1Adapter(List<NavigationB1Info> list,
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

			convertView = inflater.inflate(R.layout.order_navigation1_list_item,
					null);

			holder.nameTxt = convertView.findViewById(R.id.name_txt);
			holder.allmoneyTxt = convertView
					.findViewById(R.id.allmoney_txt);
			holder.distanceTxt = convertView
					.findViewById(R.id.distance_txt);
			holder.headImage = convertView
					.findViewById(R.id.head_img);
			holder.my_layout = convertView
					.findViewById(R.id.my_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTxt.setText(list.get(position).getUserName());
		// The total must be numeric text, since Double.valueOf throws on null or non-numeric input
		// before PbUtil.getFen runs.
		holder.allmoneyTxt.setText(PbUtil.getFen(Double.valueOf(list.get(
				position).getTotal())));
		// The distance string is parsed the same way and so also must be numeric.
		double distance = Double.valueOf(list.get(position).getDistence());
		// The cast truncates toward zero, so a distance of 152.9 becomes 152 before
		// PbUtil.getDis.
		long meters = (long) distance;
		// The text from PbUtil.getDis follows the fixed prefix "距离您".
		holder.distanceTxt.setText("距离您" + PbUtil.getDis(meters));

		// equals is called on getSex(), so a null sex throws. Any other value, including an empty
		// string, selects jpg_chakanyijiedan_1.
		if (list.get(position).getSex().equals("女")) {
			holder.headImage.setBackgroundResource(R.drawable.jpg_youke_person_a);
		} else {
			holder.headImage.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView nameTxt;
		public TextView allmoneyTxt;
		public TextView distanceTxt;
		public ImageView headImage;
		public RelativeLayout my_layout;
	}
}
