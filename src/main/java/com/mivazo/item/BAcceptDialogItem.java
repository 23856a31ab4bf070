/*
 * Shows one order line with name, quantity and amount texts from accept_orders_list_item. Each
 * setter fills its own text view and skips empty strings, so passing "" keeps whatever the layout
 * or an earlier call put there.
 */
package com.mivazo.item;

import android.content.Context;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 首页接收订单
 */
public class BAcceptDialogItem extends Widget {

	@XML(id = R.id.category_name_txt)
	private TextView _category_name_txt;
	@XML(id = R.id.category_number_txt)
	private TextView _category_number_txt;
	@XML(id = R.id.category_money_txt)
	private TextView _category_money_txt;

	public BAcceptDialogItem(Context context) {
		super(context, R.layout.accept_orders_list_item);
	}


	public void setName(String string) {
		if (!"".equals(string)) {
			_category_name_txt.setText(string);
		}
	}

	public void setNumber(String string) {
		if (!"".equals(string)) {
			_category_number_txt.setText(string);
		}

	}

	public void setMoney(String string) {
		if (!"".equals(string)) {
			_category_money_txt.setText(string);
		}

	}
}
