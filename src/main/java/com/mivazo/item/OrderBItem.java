/*
 * Binds one customer-B order row built from R.layout.item_order_b_three. Text setters fill name,
 * address, order number, date and phone, setHeadBackground picks the avatar, and setBottomViewShow
 * reveals one action button for the order state. setMainTag and setPhone put strings on the
 * clickable views, so the listeners registered through the click setters can read which order or
 * number was tapped. Every text setter skips an empty string and leaves the view's previous
 * content.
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
 * 顾客B用的订单条目，订单列表用
 * 
 */
public class OrderBItem extends Widget {

	@XML(id = R.id.ly_top)
	private LinearLayout	_ly_top;
	@XML(id = R.id.ly_waiting_ensure)
	private LinearLayout	_ly_waiting_ensure;
	@XML(id = R.id.ly_call)
	private LinearLayout	_ly_call;
	@XML(id = R.id.ly_ensure_accept)
	private LinearLayout	_ly_ensure_accept;
	@XML(id = R.id.tv_address)
	private TextView		_tv_address;
	@XML(id = R.id.tv_orderNum)
	private TextView		_tv_orderNum;
	@XML(id = R.id.ly_ensure_finish)
	private LinearLayout	_ly_ensure_finish;
	@XML(id = R.id.tv_sendOrderTime)
	private TextView		_tv_sendOrderTime;
	@XML(id = R.id.iv_headImg)
	private ImageView		_iv_headImg;
	@XML(id = R.id.tv_name)
	private TextView		_tv_name;
	@XML(id = R.id.ly_mid)
	private LinearLayout	_ly_mid;
	@XML(id = R.id.tv_phone)
	private TextView		_tv_phone;
	@XML(id = R.id.ly_main)
	private RelativeLayout	_ly_main;

	/**
	 * The AttributeSet is not forwarded; the superclass gets only the context and the layout id.
	 */
	public OrderBItem(Context context, AttributeSet attrs) {
		super(context, R.layout.item_order_b_three);
	}

	public void setName(String name) {
		if(!"".equals(name)){
			_tv_name.setText(name);
		}
	}

	public void setBottomViewShow(String orderStatus) {
		// Each recognised state makes exactly one button visible: "start" the accept button,
		// "processing" the waiting button, and "afinish" the confirm-finish button. Nothing is
		// hidden, and a null status throws NullPointerException.
		if (orderStatus.equals("start")) {
			_ly_ensure_accept.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("processing")) {
			_ly_waiting_ensure.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("afinish")) {
			_ly_ensure_finish.setVisibility(View.VISIBLE);
		}
	}

	public void setAddress(String address) {
		if(!"".equals(address)){
			_tv_address.setText("地址:" + address);
		}
	}

	public void setWaitEnsureClickListener(View.OnClickListener clickListener) {
		_ly_waiting_ensure.setOnClickListener(clickListener);
	}

	public void setTradeNumber(String tradeNumber) {
		if(!"".equals(tradeNumber)){
			_tv_orderNum.setText("订单号:"+tradeNumber);
		}
	}

	public void setSendOrderTime(String time) {
		if(!"".equals(time)){
			_tv_sendOrderTime.setText("下单日期:" + time);
		}
	}

	/**
	 * 设置头像背景
	 * */
	public void setHeadBackground(int type) {
		// Types other than 1 and 2 leave the current background unchanged.
		if (type == 1) {
			_iv_headImg.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		} else if (type == 2) {
			_iv_headImg.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}

	public void setPhone(String phone) {
		if(!"".equals(phone)){
			// The bare number goes into the call button's tag for its listener and is also shown
			// in the phone text.
			_ly_call.setTag(phone);
			_tv_phone.setText(phone);
		}
	}

	/**
	 * 设置主体的Tag，点击事件时用到
	 */
	public void setMainTag(String tag) {
		// _ly_waiting_ensure and _ly_call are not tagged here; _ly_call gets the phone number from
		// setPhone instead.
		if(!"".equals(tag)){
			_ly_main.setTag(tag);
			_ly_mid.setTag(tag);
			_ly_top.setTag(tag);
			_ly_ensure_accept.setTag(tag);
			_ly_ensure_finish.setTag(tag);
		}
	}

	public void setMainClickLitener(View.OnClickListener clickListener) {
		// These three views share the main listener; the action buttons and the call button get
		// their own listeners from the setters below.
		_ly_main.setOnClickListener(clickListener);
		_ly_mid.setOnClickListener(clickListener);
		_ly_top.setOnClickListener(clickListener);
	}

	public void setCallClickListener(View.OnClickListener clickListener) {
		_ly_call.setOnClickListener(clickListener);
	}

	public void setAcceptClickListener(View.OnClickListener clickListener) {
		_ly_ensure_accept.setOnClickListener(clickListener);
	}

	public void setFinishClickListener(View.OnClickListener clickListener) {
		_ly_ensure_finish.setOnClickListener(clickListener);
	}
}
