/*
 * Renders the first-level category list, with each FirstBCategoryInfo shown as a row holding a
 * name, a network image and a striped background. getView inflates first_category_item through
 * View.inflate with the stored Context when no recycled view is given. It keeps the looked-up
 * views in a ViewHolder set as the view's tag and binds the entry at the position on each call.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.ui.UIImage;
import com.mivazo.bean.FirstBCategoryInfo;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;

import java.util.List;

public class FirstBCategoryAdapter extends BaseAdapter {

	private List<FirstBCategoryInfo> list;

	private LayoutInflater inflater;

	private Context mContext;

	public FirstBCategoryAdapter(List<FirstBCategoryInfo> list, Context context) {

		this.list = list;
		this.mContext = context;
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

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			// Inflation goes through View.inflate with mContext, since no LayoutInflater is set by
			// the constructor.
			convertView = View.inflate(mContext, R.layout.first_category_item,
					null);

			holder.firstCategoryImg = convertView
					.findViewById(R.id.first_category_img);
			holder.firstCategoryTxt = convertView
					.findViewById(R.id.first_category_txt);
			holder.firstCategoryLayout = convertView
					.findViewById(R.id.first_category_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.firstCategoryTxt.setText(list.get(position).getName());

		// The holder records the id of the entry it currently displays; a recycled view's id is
		// overwritten whenever it is rebound to another position.
		holder.id = list.get(position).getId();

		// UIImage.setNetImage receives the entry's image path and Const.PATH_IMG; the new Handler
		// is bound to the calling thread's Looper, which here is the UI thread running getView.
		UIImage.setNetImage(mContext, holder.firstCategoryImg, list
				.get(position).getImage(), Const.PATH_IMG, new Handler());

		// Even positions (0, 2, 4, ...) get the grey #eeeeee background; odd positions get the
		// layout's white back, which a recycled even row would otherwise keep.
		if (position % 2 == 0) {
			holder.firstCategoryLayout.setBackgroundColor(Color
					.parseColor("#eeeeee"));
		} else {
			holder.firstCategoryLayout.setBackgroundColor(Color
					.parseColor("#ffffff"));
		}

		return convertView;
	}

	class ViewHolder {

		public RelativeLayout firstCategoryLayout;
		public TextView firstCategoryTxt;
		public ImageView firstCategoryImg;
		public String id;
	}
}
