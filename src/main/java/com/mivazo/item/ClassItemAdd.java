/*
 * Shows one selectable second-level category with a name, a unit label, a check image and a
 * quantity stepper. The add and subtract images change the count text. After every change to that
 * text, whether from the stepper or from setCount, a text watcher sets the subtract image's
 * clickability and background. The selected flag changes only through setState, which also swaps
 * the check image.
 */
package com.mivazo.item;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * @类说明:二级分类item
 */
public class ClassItemAdd extends Widget {

	@XML(id = R.id.ly_main)
	private LinearLayout _ly_main;
	@XML(id = R.id.tv_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_count)
	private TextView _tv_count;
	@XML(id = R.id.tv_unit)
	private TextView _tv_unit;
	@XML(id = R.id.iv_choce)
	private ImageView _iv_choce;
	@XML(id = R.id.iv_sub)
	private ImageView _iv_sub;
	@XML(id = R.id.iv_add)
	private ImageView _iv_add;
	private boolean is_sel = false;

	public ClassItemAdd(Context context, AttributeSet attrs) {
		super(context, R.layout.item_add);
		// The watcher parses the whole text, so setCount with empty or non-numeric text throws
		// NumberFormatException.
		_tv_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// At exactly 1, subtract is disabled and given the bg_fabuxiaoxi_2 background; any
				// other value enables it again.
				if (Integer.valueOf(s.toString()) == 1) {
					_iv_sub.setClickable(false);
					_iv_sub.setBackgroundResource(R.drawable.bg_fabuxiaoxi_2);
				} else {
					_iv_sub.setClickable(true);
					_iv_sub.setBackgroundResource(R.drawable.bg_fabuxiaoxi_6);
				}
			}
		});
	}

	public void showUnit(boolean show) {
		if (show) {
			_tv_unit.setVisibility(View.VISIBLE);
		} else {
			_tv_unit.setVisibility(View.GONE);
		}
	}

	public void showChoce(boolean show) {
		if (show) {
			_iv_choce.setVisibility(View.VISIBLE);
		} else {
			_iv_choce.setVisibility(View.GONE);
		}
	}

	public void setName(String string) {
		_tv_name.setText(string);
	}

	public void setUnit(String string) {
		_tv_unit.setText("单位 :" + string);
	}

	public void setCount(String string) {
		_tv_count.setText(string);
	}

	public String getCount() {
		return _tv_count.getText().toString();
	}

	public void setMianTag(String string) {

		_ly_main.setTag(string);
	}

	public void setMainClick(View.OnClickListener clickListener) {
		_ly_main.setOnClickListener(clickListener);
	}

	public String getMainTag() {
		return _ly_main.getTag().toString();
	}

	public void setState(boolean bn) {
		is_sel = bn;
		if (bn) {
			_iv_choce.setBackgroundResource(R.drawable.bt_fabuxiaoxi_3);
		} else {
			_iv_choce.setBackgroundResource(R.drawable.bt_fabuxiaoxi_2);
		}
	}

	public boolean getState() {
		return is_sel;
	}

	@Override
	public void onBindListener() {
		_iv_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 数量最少为1
				if (!_tv_count.getText().toString().equals("1")) {
					_tv_count.setText((Integer.valueOf(_tv_count.getText()
							.toString()) - 1) + "");
				}
			}
		});
		_iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper limit is applied; each tap adds 1 to the parsed count.
				_tv_count.setText((Integer.valueOf(_tv_count.getText()
						.toString()) + 1) + "");
			}
		});
		// The superclass hook runs only after these listeners are set.
		super.onBindListener();
	}

}
