/*
 * Shows points-mall goods held as JSONObjects, reading thumbnailURL, title and intePrice for each
 * row. getView inflates good_item with a ViewHolder tag so rows can be recycled. dataChange swaps
 * in a new list and calls notifyDataSetChanged, so the ListView asks getCount again and rebinds
 * visible rows.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalia.frame.ui.UIImage;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;

import java.util.List;

import org.json.JSONObject;

public class IntegraMallAdapter extends BaseAdapter {

	private List<JSONObject> goodslist;

	private Context context;

	/**
	 * Shared across calls but reset at the start of each getView, so it only refers to the holder
	 * of the row currently being bound.
	 */
	private ViewHolder holder = null;

	public IntegraMallAdapter(Context context, List<JSONObject> goodslist) {
		this.context = context;
		this.goodslist = goodslist;
	}

	@Override
	public int getCount() {
		return goodslist.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.good_item, null);
			holder = new ViewHolder();

			holder._iv_good_picture = convertView
					.findViewById(R.id.iv_good_picture);
			holder._tv_good_des = convertView
					.findViewById(R.id.tv_good_des);
			holder._tv_good_cost = convertView
					.findViewById(R.id.tv_good_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips all binding, leaving a recycled view showing its previous goods.
		if (goodslist.get(index) != null) {
			try {

				// getString throws JSONException when a key is absent, and the catch then skips
				// the remaining setters; for example, a missing title leaves the description and
				// cost as the recycled view had them.
				UIImage.setNetImage(context, holder._iv_good_picture,
						goodslist.get(index).getString("thumbnailURL"),
						Const.PATH_IMG, R.drawable.integral_image,
						new Handler());
				holder._tv_good_des.setText(goodslist.get(index).getString(
						"title"));
				holder._tv_good_cost.setText(goodslist.get(index).getString(
						"intePrice"));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}

	/**
	 * The new list replaces the old reference, and only the notify call makes the ListView pick up
	 * its size and contents.
	 */
	public void dataChange(List<JSONObject> goodslist) {
		this.goodslist = goodslist;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		private ImageView _iv_good_picture;
		private TextView _tv_good_des;
		private TextView _tv_good_cost;

	}
}
