/*
 * Binds one customer-B row for an order in progress, built from R.layout.item_b_prodessing. The
 * text setters fill name, order number, send time, phone and address, each skipping an empty
 * string, and setHeadBackground picks the avatar for types 1 and 2. setMainTag puts the order
 * string on the body, the top and middle sections and the complete button. setPhone puts the
 * number on the call button, so the main, phone and complete listeners can each read the tag of
 * the clicked view.
 */
package com.mivazo.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.Widget;
import com.mivazo.citymine.R;

/**
 * 顾客B用的条目，处理中信息
 * 
 */
public class OrderItemBProcessing extends Widget {

	@XML(id = R.id.ly_mid)
	private LinearLayout	_ly_mid;
	@XML(id = R.id.tv_complete)
	private TextView		_tv_complete;
	@XML(id = R.id.tv_orderNum)
	private TextView		_tv_orderNum;
	@XML(id = R.id.tv_name)
	private TextView		_tv_name;
	@XML(id = R.id.tv_address)
	private TextView		_tv_address;
	@XML(id = R.id.tv_sendOrderTime)
	private TextView		_tv_sendOrderTime;
	@XML(id = R.id.iv_headImg)
	private ImageView		_iv_headImg;
	@XML(id = R.id.tv_phone)
	private TextView		_tv_phone;
	@XML(id = R.id.ly_top)
	private LinearLayout	_ly_top;
	@XML(id = R.id.ly_main)
	private RelativeLayout	_ly_main;
	@XML(id = R.id.tv_call)
	private TextView		_tv_call;

	public OrderItemBProcessing(Context context, AttributeSet attrs) {
		super(context, R.layout.item_b_prodessing);
	}

	public void setName(String name) {
		if(!"".equals(name)){
			_tv_name.setText(name);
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

	/**
	 * 设置头像背景
	 * */
	public void setHeadBackground(int type) {
		// Types other than 1 and 2 leave the background unchanged.
		if (type == 1) {
			_iv_headImg.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		} else if (type == 2) {
			_iv_headImg.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}

	public void setPhone(String phone) {
		if(!"".equals(phone)){
			_tv_phone.setText("电话："+phone);
			// The visible text carries the "电话：" label, while the tag keeps only the bare number
			// for the call listener.
			_tv_call.setTag(phone);
		}
		
	}

	public void setAddress(String address) {
		if(!"".equals(address)){
			_tv_address.setText("地址："+address);
		}
		
	}

	public void setMainTag(String tag) {
		if(!"".equals(tag)){
			_ly_main.setTag(tag);
			// The complete button carries the order tag, but its listener is registered separately
			// through setCompleteClickListener.
			_tv_complete.setTag(tag);
			_ly_mid.setTag(tag);
			_ly_top.setTag(tag);
		}
	}

	public void setMainClickListener(View.OnClickListener clickListener) {
		// The body, top and middle sections share one listener; the call and complete buttons are
		// excluded and get their own.
		_ly_main.setOnClickListener(clickListener);
		_ly_top.setOnClickListener(clickListener);
		_ly_mid.setOnClickListener(clickListener);
	}

	public void setPhoneClickListener(View.OnClickListener phoneClickListener) {
		_tv_call.setOnClickListener(phoneClickListener);
	}

	public void setCompleteClickListener(View.OnClickListener completeClickListener) {
		_tv_complete.setOnClickListener(completeClickListener);
	}
}
