/*
 * First step of password recovery: the user enters a phone number, asks the server for a
 * verification code, then submits the phone and code for checking. A successful code request
 * disables the code button and starts a RegisterCodeTimer, whose messages arrive in mCodeHandler
 * to update that button's text and later re-enable it. When the server accepts the code, the
 * fields are cleared and the phone and code are passed to GetPWDTwoActivity. Both server calls
 * show the shared WaitDialog and hide it again in each callback branch.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.common.RegisterCodeTimer;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPWDOneActivity extends BaseActivity {
	
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.et_phone)
	private EditText _et_phone;
	@XML(id = R.id.et_verif_code)
	private EditText _et_verif_code;
	@XML(id = R.id.iv_back_01)
	private ImageView _iv_back_01;
	@XML(id = R.id.btn_yanzhengma)
	private Button _btn_yanzhengma;
	@XML(id = R.id.btn_next)
	private Button _btn_next;
	
	/**
	 * Created in onBindData; onStart creates one only if none exists yet. Started after a
	 * successful code request, ended after a successful code check and cancelled in onDestroy.
	 */
	private RegisterCodeTimer registerCodeTimer;
	private WebService service;
	private WaitDialog waitDialog;
	
    /**
     * Timer messages land here on the main thread. What 1001 carries the countdown text in obj
     * while the button stays disabled. Const.END_RUNNING carries the label to restore and
     * re-enables the button so a new code can be requested.
     */
    Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				_btn_yanzhengma.setText(msg.obj.toString());
				_btn_yanzhengma.setTextColor(0xFFCDCCCC);
			} else if (msg.what == Const.END_RUNNING) {
				_btn_yanzhengma.setEnabled(true);
				_btn_yanzhengma.setText(msg.obj.toString());
				_btn_yanzhengma.setTextColor(0xFFFF7B00);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_getpassword_one);
	}
	
	@Override
	protected void onStart() {
		if (registerCodeTimer == null) {
			// The two strings are handed to the timer, which decides when each one appears on the
			// button through mCodeHandler.
			registerCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler, " s 后重发", "获取验证码");
		}
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// Stops the countdown so it no longer drives the button of a screen that is being
		// destroyed.
		registerCodeTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Hides the keyboard for both inputs before a message or navigation follows.
	 */
	public void hideSoftKeyBoard(){
		
		PbUtil.hideSoftInput(_et_phone);
		PbUtil.hideSoftInput(_et_verif_code);
	}
	@Override
	public void onBindData() {
		
		registerCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler, " s 后重发", "获取验证码");
		service = new WebService(this);
		
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		
		super.onBindData();
	}
	
	@Override
	public void onBindListener() {
		
		// Leaves this step without any server call, replacing the default transition with the
		// fade-out animation.
		_iv_back_01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		
		_btn_yanzhengma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				
				final String phone = _et_phone.getText().toString().trim();
				// An empty phone is rejected before the format check, so each case gets its own
				// message. Only a number that passes FormatTool.isMobileNO reaches the server.
				if ("".equals(phone)) {
					PbUtil.showMsg(context(), "请输入手机号");
				} else if (!FormatTool.isMobileNO(phone)) {
					PbUtil.showMsg(context(), "手机格式不正确");
				} else {
					getIdentifyCode(phone);
				}
			}
		});
		
		_btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				
				final String phone = _et_phone.getText().toString().trim();
				final String code = _et_verif_code.getText().toString().trim();
				
				// Only emptiness is checked here and the phone format is not checked again, so the
				// server decides whether the phone and code pair is valid.
				if ("".equals(phone)) {
					PbUtil.showMsg(context(), "请输入电话号码！");
				} else if ("".equals(code)) {
					PbUtil.showMsg(context(), "请输入验证码！");
				} else {
					isCorrectCode(phone, code);
				}
				
			}
		});
		
		super.onBindListener();
	}
	
	/**
	 * Asks the server whether code matches phone. State 1 means accepted; any other state shows
	 * the server's msg and keeps the user on this screen.
	 */
	protected void isCorrectCode(final String phone, final String code) {
		waitDialog.show();
		service.judgeIdentifyCode(phone, code, new OnWebCallback() {
			
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					// The fields are cleared before moving on, and this activity is not finished,
					// so going back to it shows an empty form. Phone and code travel to the next
					// step as extras.
					_et_phone.setText("");
					_et_verif_code.setText("");
					
					Intent intent = new Intent(context(),GetPWDTwoActivity.class);
					intent.putExtra(Const.PHONE, phone);
					intent.putExtra(Const.CODE, code);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
					hideSoftKeyBoard();
					// Ends the running countdown once the code has been accepted.
					registerCodeTimer.sendEndMessage();
				}else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
		
	}
	
	/**
	 * Requests a code for phone, passing "0" unchanged to WebService.getIdentifyCode. The button
	 * is disabled and the timer started only on state 1, so a failed request leaves the button
	 * usable for another try.
	 */
	protected void getIdentifyCode(String phone) {
		waitDialog.show();
		service.getIdentifyCode(phone, "0", new OnWebCallback() {
			
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "验证码获取成功！");
					_btn_yanzhengma.setEnabled(false);
					registerCodeTimer.start();
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
}
