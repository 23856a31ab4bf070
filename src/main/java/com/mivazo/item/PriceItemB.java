/*
 * Fills one price row built from R.layout.item_price. Name and price are written as given, the
 * count view is hidden when the count is empty, and a non-empty unit is shown after a currency
 * prefix.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 用户B价格的item
 * 
 */
public class PriceItemB extends Widget
{
	@XML(id=R.id.tv_class_name)
	private TextView _tv_class_name;
	
	@XML(id=R.id.tv_class_price)
	private TextView _tv_class_price;
	
	@XML(id=R.id.tv_class_unit)
	private TextView _tv_class_unit;
	
	@XML(id=R.id.tv_count)
	private TextView _tv_count;
	
	public PriceItemB(Context context, AttributeSet attrs)
	{
		super(context, R.layout.item_price);
	}
	
	public void setName(String name){
		// Written without an empty check, so an empty name clears the view.
		_tv_class_name.setText(name);
	}
	
	public void setCount(String count){
		// An empty count hides the view, and any other value makes it visible again, so a count
		// set after an empty one shows correctly.
		if("".equals(count)){
			_tv_count.setVisibility(View.GONE);
		}else
		{
			_tv_count.setVisibility(View.VISIBLE);
			_tv_count.setText(count);
		}
	}
	
	public void setPrice(String price){
		_tv_class_price.setText(price);
	}
	
	public void setUnit(String unit){
		if(!"".equals(unit)){
			// For example, unit "kg" becomes "元/kg"; an empty unit leaves the previous text in
			// place.
			_tv_class_unit.setText("元/"+unit);
		}
	}

}
