/*
 * Binds one customer-B row for an order that is waiting to be accepted, built from
 * R.layout.item_b_accept. Setters fill name, address, order number, send time and avatar, and skip
 * empty strings. setPhone stores the number on the call button, and setMainTag stores one order
 * string on the body sections and the accept button. The listeners from setCallClickListener,
 * setAcceptClickListener and setMainClickLitener can read those tags back from the clicked view.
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
 * 顾客B用的条目，等待接单也用这个
 */


public class OrderItemBCanAccept extends Widget
{

	@XML(id=R.id.ly_top)
	private LinearLayout _ly_top;
	
	@XML(id=R.id.tv_call)
	private TextView _tv_call;
	
	@XML(id=R.id.tv_address)
	private TextView _tv_address;
	
	@XML(id=R.id.tv_orderNum)
	private TextView _tv_orderNum;
	
	@XML(id=R.id.tv_sendOrderTime)
	private TextView _tv_sendOrderTime;
	
	@XML(id=R.id.iv_headImg)
	private ImageView _iv_headImg;
	
	@XML(id=R.id.tv_name)
	private TextView _tv_name;

	@XML(id=R.id.ly_mid)
	private LinearLayout _ly_mid;
	
	@XML(id=R.id.tv_phone)
	private TextView _tv_phone;
	
	@XML(id=R.id.tv_accept)
	private TextView _tv_accept;
	
	@XML(id=R.id.ly_main)
	private RelativeLayout _ly_main;
	
	public OrderItemBCanAccept(Context context,AttributeSet attrs)
	{
		super(context, R.layout.item_b_accept);
	}
	
	public void setName(String name){
		if(!"".equals(name)){
			_tv_name.setText(name);
		}
	}
	
	public void setAddress(String address){
		if(!"".equals(address)){
			_tv_address.setText("地址:"+address);
		}
	}
	
	public void setTradeNumber(String tradeNumber){
		if(!"".equals(tradeNumber)){
			_tv_orderNum.setText("订单号："+tradeNumber);
		}
	}
	
	public void setSendOrderTime(String time){
		if(!"".equals(time)){
			// The time is appended right after the label, with no separator and no trimming.
			_tv_sendOrderTime.setText("发单时间"+time);
		}
	}
	
	/**
	 * 设置头像背景
	 * */
	public void setHeadBackground(int type){
		// Other types leave the background unchanged.
		if(type==1){
			_iv_headImg.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		}else if(type==2){
			_iv_headImg.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}
	
	public void setPhone(String phone){
		if(!"".equals(phone)){
			// The number is stored only as the call button's tag; _tv_phone is never written by
			// this class.
			_tv_call.setTag(phone);
		}
	}
	
	/**
	 * 设置条目的Tag，用于按钮的点击事件
	 */
	public void setMainTag(String tag){
		if(!"".equals(tag)){
			_ly_main.setTag(tag);
			_ly_mid.setTag(tag);
			_ly_top.setTag(tag);
			// _tv_call is not tagged here, so its listener sees the phone number from setPhone
			// rather than the order tag.
			_tv_accept.setTag(tag);
		}
	}
	
	public void setMainClickLitener(View.OnClickListener clickListener){
		_ly_main.setOnClickListener(clickListener);
		_ly_mid.setOnClickListener(clickListener);
		_ly_top.setOnClickListener(clickListener);
	}
	
	public void setCallClickListener(View.OnClickListener clickListener){
		_tv_call.setOnClickListener(clickListener);
	}
	
	public void setAcceptClickListener(View.OnClickListener clickListener){
		_tv_accept.setOnClickListener(clickListener);
	}
}
