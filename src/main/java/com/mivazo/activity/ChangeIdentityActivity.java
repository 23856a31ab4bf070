/*
 * Shows the user's profile and the state of an identity-change request, and lets the user start a
 * change. onBindData registers a receiver for UPDATE, builds the dialogs and WebService, and picks
 * the user from the application or the local SQLite store. It then asks the server for the change
 * status, stores the reply in changeProcess, and initView draws the screen from it. Clicking the
 * change row opens InputAddressActivity for a B1 user, or a confirm dialog for a B2 user whose OK
 * sends a change to B1. Any UPDATE broadcast triggers the same status query, so other screens can
 * refresh this one.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.BObject;
import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeIdentityActivity extends BaseActivity {
	/**
	 * Action string for broadcasts that make this screen query the status again. The receiver is
	 * registered in onBindData and unregistered in onDestroy.
	 */
	public static String UPDATE = "ChangeIdentityActivity_UPDATE";

	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	@XML(id = R.id.ly_apartment)
	private LinearLayout _ly_apartment;
	@XML(id = R.id.ly_changeIdentity)
	private LinearLayout _ly_changeIdentity;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.tv_age)
	private TextView _tv_age;
	@XML(id = R.id.tv_apartment)
	private TextView _tv_apartment;
	@XML(id = R.id.tv_notice_message)
	private TextView _tv_notice_message;
	@XML(id = R.id.tv_name)
	private TextView _tv_name;
	@XML(id = R.id.tv_phone)
	private TextView _tv_phone;
	@XML(id = R.id.tv_sex)
	private TextView _tv_sex;
	private NomalDialog changeIdentityDialog;
	private WebService service;
	private BObject user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_change_identity);
	}

	private WaitDialog  waitDialog;
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onBindData. Without it Android reports a leaked receiver
		// once the activity is destroyed.
		unregisterReceiver(updateViewReceiver);
		super.onDestroy();
	}

	@Override
	public void onBindData() {
		IntentFilter filter= new IntentFilter(UPDATE);
		registerReceiver(updateViewReceiver, filter);
		waitDialog = new WaitDialog(this);
		changeIdentityDialog = new NomalDialog(this);
		changeIdentityDialog.setTitle("温馨提示");
		changeIdentityDialog.setContent("您确定要变更身份吗？");
		// Both dialogs are attached to the root layout here. Later code only shows or hides them.
		waitDialog.addTo(_ly_main);
		changeIdentityDialog.addTo(_ly_main);
		service = new WebService(this);
		// The in-memory user wins. When isNull reports it empty, the user row from the local
		// "cityMine_db" database is used instead.
		if (!CityMineApplication.user.isNull()) {
			user = CityMineApplication.user;
		} else {
			user = new SQlite(this, "cityMine_db").getUser();
		}
		// Must run after waitDialog and service are created above, because the query uses both.
		checkChangeIdentityProcess(user.getString("user_id"));
		super.onBindData();
	}

	// 0/2: no pending change, 1: under review, 3: rejected
	private int changeProcess=0;
	/**
	 * Reruns the startup status query, so an UPDATE broadcast redraws the screen with a fresh
	 * changeProcess.
	 */
	private BroadcastReceiver updateViewReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			checkChangeIdentityProcess(user.getString("user_id"));				
		}
	};
	/**
	 * Shows the wait dialog and hides it in both callbacks. On state 1 it copies data.passVerify
	 * into changeProcess and redraws. Any other state shows the server's msg and leaves the view
	 * as it was.
	 */
	private void checkChangeIdentityProcess(String user_id) {
		waitDialog.show();
		service.checkIdentityProcess(user_id, new OnWebCallback() {
			
			@Override
			public void onException() {
				PbUtil.showMsg(context(), "服务器出现问题");
				waitDialog.hide();
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					changeProcess=obj.getJSONObject("data").getInt("passVerify");
					initView();
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	/**
	 * The apartment row is visible only for type B2. The notice text is chosen by changeProcess;
	 * for example passVerify 1 shows the review text in orange. A value outside 0–3 leaves the
	 * notice unchanged, while the profile fields below are filled in every case.
	 */
	private void initView() {
		if (user.getString("type").equals("B2")) {
			_ly_apartment.setVisibility(View.VISIBLE);
			_tv_apartment.setText(user.getString("password"));

		} else if (user.getString("type").equals("B1")) {
			_ly_apartment.setVisibility(View.GONE);
		}
		if(changeProcess==0 ||changeProcess==2){
			if (user.getString("type").equals("B2")) {
				_tv_notice_message.setText("当前身份为社区回收商");
			} else if (user.getString("type").equals("B1")) {
				_tv_notice_message.setText("当前身份为流动回收商");
			}
		}else if(changeProcess==1){
			_tv_notice_message.setText("正在审核");
			_tv_notice_message.setTextColor(0xffff7b00);
			// Blocks another change request while one is under review.
			_ly_changeIdentity.setClickable(false);
		}else if (changeProcess==3) {
			_tv_notice_message.setText("未通过审核");
			_tv_notice_message.setTextColor(0xffff7b00);
		}
		_tv_name.setText(user.getString("nick_name"));
		_tv_age.setText(user.getString("age"));
		_tv_phone.setText(user.getString("telephone"));
		_tv_sex.setText(user.getString("sex"));
	}

	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Type B1 goes to InputAddressActivity, type B2 must confirm in the dialog, and any other
		// type does nothing.
		_ly_changeIdentity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (user.getString("type").equals("B1")) {
					Intent intent = new Intent(context(),
							InputAddressActivity.class);
					startActivity(intent);
				} else if (user.getString("type").equals("B2")) {
					changeIdentityDialog.show();
				}

			}
		});
		changeIdentityDialog.setNoBtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeIdentityDialog.hide();
			}
		});
		changeIdentityDialog.setOkBtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeIdentityDialog.hide();
				// Requests a switch to B1 with an empty village id, so no apartment is sent.
				changeIdentity(user.getString("user_id"), "", "B1");
			}
		});
		super.onBindListener();
	}
	/**
	 * On state 1 it shows a toast and reruns the status query, which redraws the screen in its
	 * review state. On failure it shows the server's msg.
	 */
	protected void changeIdentity(String userId, String villageId, String turnType) {
		waitDialog.show();
		service.changeIdentity(userId, villageId, turnType, new OnWebCallback() {
			
			@Override
			public void onException() {
				PbUtil.showMsg(context(), "服务器出现问题");
				waitDialog.hide();
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if (obj.getInt("state") == 1) {
					PbUtil.showMsg(context(), "变更成功，请等待后台审核！");
					checkChangeIdentityProcess(user.getString("user_id"));
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
}
