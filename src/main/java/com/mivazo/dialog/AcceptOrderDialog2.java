/*
 * A smaller order dialog showing name, phone and address. Its close image blanks the accept
 * button's label and hides the dialog, while the accept listener comes from the caller. The button
 * label is set through setButtonShow and cleared by clearBtnText.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.mivazo.citymine.R;

public class AcceptOrderDialog2 extends WDialog{
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.head_dialog_img)
	private ImageView _head_dialog_img;
	@XML(id = R.id.tv_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_phone)
	private TextView _tv_phone;
	@XML(id = R.id.tv_address)
	private TextView _tv_address;
	
	@XML(id = R.id.accept_btn)
	private Button _accept_btn;
	@XML(id = R.id.back_btn)
	private ImageView _back_btn;
	
	public AcceptOrderDialog2(Context context, AttributeSet attrs) {
		super(context, R.layout.dialog_acceptorder, 0x70000000);
	}

	/**
	 * 根据性别设置头像
	 * */
	public void setHeadIamge(String sex) {
		// sex must not be null; only exactly "男" selects the first image.
		if (sex.equals("男")) {
			_head_dialog_img
			.setBackgroundResource(R.drawable.jpg_chakanyijiedan_1);
		} else {
			_head_dialog_img
					.setBackgroundResource(R.drawable.jpg_youke_person_a);
		}
	}

	/**
	 * 设置姓名
	 * */
	public void setPersonName(String personName) {
		// An empty string leaves the previous text, which can stay from an earlier order.
		if (!"".equals(personName)) {
			_tv_name.setText(personName);
		}
	}

	/**
	 * 设置手机号
	 * */
	public void setPhone(String phone) {
		// An empty phone keeps the old number on screen.
		if (!"".equals(phone)) {
			_tv_phone.setText(phone);
		}
	}

	/**
	 * 设置地址
	 * */
	public void setAddress(String address) {
		if (!"".equals(address)) {
			_tv_address.setText(address);
		}
	}

	

	public void setButtonShow(boolean pushToAround) {
		if (pushToAround) {
			_accept_btn.setText("抢    单");
		} else {
			_accept_btn.setText("确定接单");
		}
	}
	
	/**
	 * After this, or after closing, the button shows no label until setButtonShow is called again
	 * before the next show.
	 */
	public void clearBtnText(){
		_accept_btn.setText("");
	}
	
	@Override
	public void onBindListener() {
		_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is blanked on close too, so a reopened dialog needs setButtonShow
				// before it is shown.
				_accept_btn.setText("");
				hide();
			}
		});
		super.onBindListener();
	}

	/**
	 * 监听响应
	 * */
	public void setOkBtClick(View.OnClickListener click) {
		// Replaces any earlier accept listener.
		_accept_btn.setOnClickListener(click);
	}

}
