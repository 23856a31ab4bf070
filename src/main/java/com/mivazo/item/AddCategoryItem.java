/*
 * Holds one second-level category row with a name, an editable price and its unit, and a delete
 * label that takes the price row's place when showDelete(true) is called. The text setters ignore
 * empty strings. The string given to setMainTag is stored on both the row and the delete label, so
 * the delete handler can tell which row was tapped.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;

/**
 * 二级分类Item
 */
public class AddCategoryItem extends Widget {
	@XML(id = R.id.second_category_txt)
	private TextView _tv_name;
	@XML(id = R.id.price_etxt)
	private EditText _et_price;
	@XML(id = R.id.price_txt)
	private TextView _tv_unit;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.delete_txt)
	private TextView _tv_delete;
	@XML(id = R.id.ly_price)
	private LinearLayout _ly_price;

	public AddCategoryItem(Context context, AttributeSet attrs) {
		super(context, R.layout.add_b_category_item);
		// The price field is configured through PbUtil.setRegin before any setter runs.
		PbUtil.setRegin(1, this.context, _et_price, 1000d, 0, null);
	}

	public void setName(String string) {
		if (!"".equals(string)) {
			_tv_name.setText(string);
		}
	}

	public void showDelete(boolean b) {
		if (b) {
			_ly_price.setVisibility(View.GONE);
			_tv_delete.setVisibility(View.VISIBLE);
		} else {
			_ly_price.setVisibility(View.VISIBLE);
			_tv_delete.setVisibility(View.GONE);
		}
	}

	public void setPrice(String string) {
		if (!"".equals(string)) {
			_et_price.setText(string);
		}
	}

	public void setHintPrice(String string) {
		if (!"".equals(string)) {
			_et_price.setHint(string);
			_et_price.setFocusable(true);
		}
	}

	public String getName() {
		return _tv_name.getText().toString().trim();
	}

	public void setUnit(String string) {
		if (!"".equals(string)) {
			_tv_unit.setText(string);
		}
	}

	public void setMainTag(String string) {
		if (!"".equals(string)) {
			_ly_main.setTag(string);
			_tv_delete.setTag(string);
		}
	}

	public double getPrice() {
		// Empty input counts as 0; otherwise the trimmed text is parsed, so "12.5" gives 12.5, and
		// text that is not a number throws NumberFormatException.
		return "".equals(_et_price.getText().toString().trim()) ? 0 : Double
				.valueOf(_et_price.getText().toString().trim()).doubleValue();
	}

	public String getMainTag() {
		// Depends on a tag stored by setMainTag; calling setMainTag with an empty string stores
		// nothing.
		return _ly_main.getTag().toString();
	}

	public void setDeleteClickListener(View.OnClickListener onClickListener) {
		_tv_delete.setOnClickListener(onClickListener);

	}

}
