/*
 * Binds one customer-B row for a finished or cancelled order, built from R.layout.item_b_finish.
 * setCompleteTextAndColor switches the status label and icon between completed and cancelled, and
 * the text setters fill the order details while skipping empty strings. setPhone both shows the
 * number and tags the call button with it. setMainTag stores the order string on the body and the
 * delete icon, so the main and delete listeners can identify the order.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 顾客B用的条目，已完成信息
 * 
 */
public class OrderItemBFinish extends Widget {

	@XML(id = R.id.iv_delete)
	private ImageView		_iv_delete;
	@XML(id = R.id.tv_name)
	private TextView		_tv_name;
	@XML(id = R.id.tv_address)
	private TextView		_tv_address;
	@XML(id = R.id.tv_type)
	private TextView		_tv_type;
	@XML(id = R.id.iv_headImg)
	private ImageView		_iv_headImg;
	@XML(id = R.id.tv_phone)
	private TextView		_tv_phone;
	@XML(id = R.id.ly_main)
	private RelativeLayout	_ly_main;
	@XML(id = R.id.tv_orderNum)
	private TextView		_tv_orderNum;
	@XML(id = R.id.iv_type)
	private ImageView		_iv_type;
	@XML(id = R.id.tv_sendOrderTime)
	private TextView		_tv_sendOrderTime;
	@XML(id = R.id.tv_call)
	private TextView		_tv_call;

	public OrderItemBFinish(Context context, AttributeSet attrs) {
		super(context, R.layout.item_b_finish);
	}

	public void setCompleteTextAndColor(boolean isComplete) {
		// true shows "已完成" with icon_complete, and false shows "已取消" with icon_cancle; the colours
		// are the same opaque ARGB ints used in MyOrderItemA.
		if (isComplete) {
			_tv_type.setText("已完成");
			_tv_type.setTextColor(0xff59c48b);
			_iv_type.setBackgroundResource(R.drawable.icon_complete);
		} else {
			_tv_type.setText("已取消");
			_tv_type.setTextColor(0xff999999);
			_iv_type.setBackgroundResource(R.drawable.icon_cancle);
		}
	}

	public void setOrderNum(String orderNum) {
		if(!"".equals(orderNum)){
			_tv_orderNum.setText("订单号："+orderNum);
		}
	}

	public void setSendOrderTime(String time) {
		if(!"".equals(time)){
			_tv_sendOrderTime.setText("发单时间："+time);
		}
	}

	public void setPhone(String phone) {
		if(!"".equals(phone)){
			_tv_phone.setText("电话："+phone);
			// The tag holds the bare number without the "电话：" label that the visible text carries.
			_tv_call.setTag(phone);
		}
		
	}

	public void setAddress(String address) {
		if(!"".equals(address)){
			_tv_address.setText("地址："+address);
		}
		
	}

	public void setHeadBackground(int type) {
		// Types other than 1 and 2 leave the background as it was.
		if (type == 1) {
			_iv_headImg.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		} else if (type == 2) {
			_iv_headImg.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}

	public void setName(String name) {
		if(!"".equals(name)){
			_tv_name.setText(name);
		}
		
	}

	/**
	 * 设置主体内容Tag
	 */
	public void setMainTag(String tag) {
		if(!"".equals(tag)){
			_ly_main.setTag(tag);
			_iv_delete.setTag(tag);
		}
	}

	public void setMainClickListener(View.OnClickListener clickListener) {
		// Only the body takes the main listener; the delete and call views have their own setters.
		_ly_main.setOnClickListener(clickListener);
	}

	public void setDeleteClickListener(View.OnClickListener clickListener) {
		_iv_delete.setOnClickListener(clickListener);
	}
	
	public void setCallClickListener(View.OnClickListener clickListener) {
		_tv_call.setOnClickListener(clickListener);
	}
}
