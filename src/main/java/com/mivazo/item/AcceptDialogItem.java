/*
 * A row view built from the accept_orders_list_item layout that shows a category's name, number
 * and money as text, and ignores empty strings.
 */
package com.mivazo.item;

import android.content.Context;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

public class AcceptDialogItem extends Widget {

	/**
	 * Each text field is tagged with a view id from the row layout that the constructor passes to
	 * the superclass.
	 */
	@XML(id = R.id.category_name_txt)
	private TextView _category_name_txt;

	@XML(id = R.id.category_number_txt)
	private TextView _category_number_txt;

	@XML(id = R.id.category_money_txt)
	private TextView _category_money_txt;
	
	public AcceptDialogItem(Context context) {
		super(context, R.layout.accept_orders_list_item);
	}

	public void setName(String value) {
		// An empty string skips the update, so the view keeps its earlier text; null is not equal
		// to "" and is passed on to setText.
		if (!"".equals(value))
			_category_name_txt.setText(value);
	}

	public void setNumber(String value) {
		if (!"".equals(value))
			_category_number_txt.setText(value);
	}

	public void setMoney(String value) {
		if (!"".equals(value))
			_category_money_txt.setText(value);
	}
}
