/*
 * Lists the per-category lines of an accepted order, with one AcceptOrdersInfo per row. getCount
 * takes its size from the supplied list. getView inflates accept_orders_list_item only when no
 * view is offered for reuse and caches its four TextViews in a ViewHolder stored as the view's
 * tag. It then fills them from the entry at that position on every call.
 */
package com.mivazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivazo.bean.AcceptOrdersInfo;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

import java.util.List;

/**
 * 品类列表 订单详情
 */
public class AcceptOrdersAdpter extends BaseAdapter {

	/**
	 * The caller's list itself is stored, so its contents are what getCount and getView read each
	 * time.
	 */
	private List<AcceptOrdersInfo> list;
	Context mContext;
	LayoutInflater inflater;

	public AcceptOrdersAdpter(List<AcceptOrdersInfo> list,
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

			// Inflating with a null parent means the root's layout params are not resolved against
			// the ListView.
			convertView = inflater.inflate(R.layout.accept_orders_list_item,
					null);

			holder.categoryNameTxt = convertView
					.findViewById(R.id.category_name_txt);
			holder.categoryNumberTxt = convertView
					.findViewById(R.id.category_number_txt);
			holder.categoryMoneyTxt = convertView
					.findViewById(R.id.category_money_txt);
			holder.categoryCompanyTxt = convertView
					.findViewById(R.id.category_company_txt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.categoryNameTxt.setText(list.get(position)
				.getCategoryNameStr());
		holder.categoryNumberTxt.setText(list.get(position)
				.getCategoryNumberStr());
		// The money text must be numeric: Double.valueOf throws on null or non-numeric text before
		// PbUtil.getFen is reached, so such an entry fails the whole row.
		holder.categoryMoneyTxt.setText(PbUtil.getFen(Double.valueOf(list
				.get(position).getCategoryMoneyStr())));
		// The unit label "元" is rewritten on every bind.
		holder.categoryCompanyTxt.setText("元");
		return convertView;
	}

	class ViewHolder {
		public TextView categoryNameTxt;
		public TextView categoryNumberTxt;
		public TextView categoryMoneyTxt;
		public TextView categoryCompanyTxt;
	}
}
