/*
 * Turns each AddBCategoryInfo into one list row showing its id, name, editable price and unit
 * label. getView inflates a fresh row on every call and fills it from the item at that position.
 * getItemId is just the position, and the list is held by reference, so changes to it appear the
 * next time rows are requested.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.mivazo.bean.AddBCategoryInfo;
import com.mivazo.citymine.R;

import java.util.List;

/**
 * 回收员品类价格列表。Rows are built in normal mode: delete label gone, price views shown.
 */
public class AddBCategoryAdapter extends BaseAdapter {

	private List<AddBCategoryInfo> list;
	LayoutInflater inflater;

	public AddBCategoryAdapter(List<AddBCategoryInfo> list, LayoutInflater inflater, Context mContext) {
		this.list = list;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No recycling: AddBCategoryActivity reads the typed prices back from the row views.
		View view = inflater.inflate(R.layout.add_b_category_list_item, parent, false);
		AddBCategoryInfo info = list.get(position);
		((TextView) view.findViewById(R.id.id_txt)).setText(info.getId());
		((TextView) view.findViewById(R.id.second_category_txt)).setText(info.getName());
		((EditText) view.findViewById(R.id.price_etxt)).setText(info.getPrice());
		((TextView) view.findViewById(R.id.price_txt)).setText("元/" + info.getUnit());
		// The delete label is hidden on every row, whatever the row layout's default is.
		view.findViewById(R.id.delete_txt).setVisibility(View.GONE);
		return view;
	}
}
