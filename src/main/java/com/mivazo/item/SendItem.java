/*
 * A list row for one ordered item, showing its name, count and unit. Each setter puts its string
 * unchanged into one TextView, named by an id from the item_send layout.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 下单品类item：名称、数量、单位（不含价格）
 */
public class SendItem extends Widget {

	@XML(id = R.id.tv_send_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_send_count)
	private TextView _tv_count;
	@XML(id = R.id.tv_send_unit)
	private TextView _tv_unit;

	public SendItem(Context context, AttributeSet attrs) {
		// attrs is not passed on; the row's views come from the item_send layout.
		super(context, R.layout.item_send);
	}

	public void setName(String name) {
		_tv_name.setText(name);
	}

	public void setCount(String count) {
		_tv_count.setText(count);
	}

	public void setUnit(String unit) {
		_tv_unit.setText(unit);
	}
}
