/*
 * Second step of password recovery: reads the phone number passed as the Const.PHONE extra, checks
 * the two password entries locally, and sends the new password with that phone to the server. A
 * reply with state 1 opens LoginActivity, and any other state shows the server's msg text.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPWDTwoActivity extends BaseActivity {
	
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.et_pwd)
	private EditText _et_pwd;
	@XML(id = R.id.et_repwd)
	private EditText _et_repwd;
	@XML(id = R.id.btn_submit)
	private Button _btn_submit;
	@XML(id = R.id.ly_back)
	private LinearLayout _ly_back;
	
	private WebService service;
	private WaitDialog waitDialog;
	/**
	 * Filled from the Const.PHONE extra in onBindData and sent with the new password; it becomes
	 * null if the extra is absent.
	 */
	private String telephone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_getpassword_two);
	}
	
	@Override
	public void onBindData() {
		
		telephone = getIntent().getStringExtra(Const.PHONE);
		service = new WebService(this);
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		super.onBindData();
	}
	
	@Override
	public void onBindListener() {
		_ly_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		_btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				String pwd = _et_pwd.getText().toString().trim();
				String rePwd = _et_repwd.getText().toString().trim();
				// The checks run in the order empty, length, match, so only the first failing rule
				// is reported. Length counts the trimmed text, and both entries must be 6 to 20
				// characters: 5 fails, 6 and 20 pass, 21 fails.
				if ("".equals(pwd) || "".equals(rePwd)) {
					PbUtil.showMsg(context(), "请输入新密码！");
				} else if (pwd.length() < 6 || pwd.length() > 20
						|| rePwd.length() < 6 || rePwd.length() > 20) {
					PbUtil.showMsg(context(), "密码长度必须必须在6~20位之间！");
				} else if (!pwd.equals(rePwd)) {
					PbUtil.showMsg(context(), "两次输入的密码不匹配！");
				} else {
					getPWD(pwd);
				}
			}
		});
		
		super.onBindListener();
	}
	
	/**
	 * Sends telephone and the checked password. State 1 shows success and opens LoginActivity
	 * without finishing this screen; other states show the server's msg.
	 */
	protected void getPWD(String pwd) {
		waitDialog.show();
		service.getPWD(telephone, pwd, new OnWebCallback() {
			
			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "新密码设置成功！");
					Intent intent = new Intent(context(),LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	/**
	 * Hides the keyboard for both password fields before a message or navigation.
	 */
	private void hideSoftKeyBoard() {
		
		PbUtil.hideSoftInput(_et_pwd);
		PbUtil.hideSoftInput(_et_repwd);
	}
	
}
