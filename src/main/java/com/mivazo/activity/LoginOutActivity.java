/*
 * Shows a forced-offline notice in a dialog over this screen, then sends the user on according to
 * a saved "forcedOffline" flag and the IS_LOGIN string. Back and the log-out button both set the
 * flag, broadcast LOGIN_OUT and finish; log-out always opens LoginActivity, while Back opens it
 * only when IS_LOGIN is not "0" or "-1". The log-in-again button calls login with the stored
 * telephone and password. On success the profile is saved to SQLite and mHandler chains
 * reportLocation (message 1), then a category query and a map refresh broadcast (message 2) before
 * the screen closes.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.OffLineDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被迫下线通知界面
 */
public class LoginOutActivity extends BaseActivity{

	@XML(id=R.id.ly_main)
	private RelativeLayout _ly_main;
	
	private SQlite sqlite;
	private OffLineDialog offLineDialog;
	/**
	 * Holds the number from the last successful login response; while it is empty, message 2 skips
	 * the category query and broadcasts the refresh at once.
	 */
	private String myId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,R.layout.activity_loginout);
	}
	
	@Override
	public void onBindData() {
		
		// The login callback writes the profile into this database, and reportLocation reads macid
		// back from it.
		sqlite = new SQlite(this, "cityMine_db");
		
		offLineDialog = new OffLineDialog(context());
		offLineDialog.setTitle("下线通知");
		offLineDialog.addTo(_ly_main);
		
		//判断是否曾被动下线，如果未曾下线，则弹出被迫下线对话框
		if(!FormatTool.getBoolStatus(context(), "forcedOffline")){
			String time = getIntent().getStringExtra("forcedOfflineData");
			offLineDialog.setContent("您的账号于"+time+"在另一台移动设备上登录。如非本人操作，则密码可能已泄露，建议重新登录并修改密码,如有疑问请拨打400-000-0000客服热线咨询详情");
			offLineDialog.show();
		}

		super.onBindData();
	}
	
	
	//重写BACK事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press of a held Back key runs this branch;
		// repeats go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			offLineDialog.hide();
			FormatTool.saveBoolStatus(context(), true, "forcedOffline");
			// For IS_LOGIN "0" or "-1" the value becomes "3" and no login screen is opened; any
			// other value also starts LoginActivity.
			if(FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("0") || 
					FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("-1")){
				FormatTool.saveString(context(), "3", Const.IS_LOGIN);
				//发广播 在地图上退出
				sendBroadcast(new Intent("LOGIN_OUT"));
			}else{
				//发广播 在地图上退出
				sendBroadcast(new Intent("LOGIN_OUT"));
				//跳回登录界面
				startActivity(new Intent(context(), LoginActivity.class));
			}
			this.finish();
			// Returning true consumes the key so the base class does not handle Back a second
			// time.
			return true;
			
		} else {
			return super.onKeyDown(keyCode, event);
		} 
	}
	
	
	@Override
	public void onBindListener() {
		offLineDialog.setLoginOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offLineDialog.hide();
				// Unlike the Back path, this button opens LoginActivity whatever IS_LOGIN held.
				FormatTool.saveBoolStatus(context(), true, "forcedOffline");
				//发广播 在地图上退出
				sendBroadcast(new Intent("LOGIN_OUT"));
				if(FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("0") || 
						FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("-1")){
					FormatTool.saveString(context(), "3", Const.IS_LOGIN);
				}
				//跳回登录界面
				startActivity(new Intent(context(), LoginActivity.class));
				LoginOutActivity.this.finish();
			}
		});
		
		offLineDialog.setLoginAgainClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offLineDialog.hide();
				// Both branches call login with the same arguments; only a value of "0" or "-1" is
				// first rewritten to "3".
				if(FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("0") || 
						FormatTool.getStringValue(context(), Const.IS_LOGIN).equals("-1")){
					FormatTool.saveString(context(), "3", Const.IS_LOGIN);
					login(CityMineApplication.user.getString("telephone"), 
							FormatTool.getStringValue(context(), "PWD"));
				}else{
					login(CityMineApplication.user.getString("telephone"), 
							FormatTool.getStringValue(context(), "PWD"));
				}
			}
		});
		super.onBindListener();
	}
	
	
	/**
	 * 登陆
	 * @param name 手机号
	 * @param pwd 密码
	 */
	private void login(final String name,final String pwd) {
		// The MAC address is sent with its colons removed (e.g. "0a:1b:2c" becomes "0a1b2c"),
		// together with the coordinates held in the static MapActivity.mylocation.
		service.login(PbUtil.getMac(context()).replaceAll(":",""), name, pwd,
				MapActivity.mylocation.getLongitude(),
				MapActivity.mylocation.getLatitude(), new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						// A state of 1 means success; any other state shows the server's msg and
						// leaves the screen open.
						if(obj.getInt("state")==1){
							//登录成功后，开启极光推送服务
							JPushInterface.resumePush(getApplicationContext());
							
							String no = "";

							JSONObject person = obj.getJSONObject("data");
							// myId changes only when the response has "no"; otherwise it keeps its
							// earlier value.
							if(person.has("no")){
								no = person.getString("no");
								myId = no;//赋值我的编号
							}
							String type = person.getString("type");
							// Types A, B3 and C are stored with an empty number, although myId
							// still keeps the number from the response.
							if(type.equals("A") || type.equals("B3") || type.equals("C")){
								no = "";
							}
							// A failed insert is only printed, so the code still goes on to read
							// the user back from SQLite.
							try {
								sqlite.insertMyInfo(
										String.valueOf(person.getLong("uid")),
										" ",
										person.getString("username"),
										person.getString("telephone"), 
										person.getString("headImage"),
										no,
										person.getString("age"),
										person.getString("address"),
										person.getString("latitude"),
										person.getString("longitude"),
										person.getString("sex"),
										person.getString("workTime"),
										person.getString("pay_type"),
										person.getString("pay_timeline"),
										person.getString("company_area"),
										person.getString("company_name"),
										person.getString("company_property"),
										person.getString("company_type"),
										person.getString("company_fax"),
										person.getString("company_ticket"),
										person.getString("integration"),
										person.getString("type"),
										person.getInt("village")+"",
										person.getString("macId")
										);
							} catch (Exception e) {
								e.printStackTrace();
							}
							

							// The password is stored only after a successful login, so the next
							// log-in-again reuses it.
							FormatTool.saveString(context(), pwd, "PWD");// 保存密码
							// 赋值我的个人信息
							CityMineApplication.user = sqlite.getUser();

							//发消息 上传自己位置
							Message message = new Message();
							message.what = 1;
							message.obj = String.valueOf(person.getLong("uid"));
							// The upload runs through mHandler as message 1, with the uid passed
							// as text in obj.
							mHandler.sendMessage(message);
							
						}else{
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}
	
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is sent by a successful login and message 2 by a successful location
			// report, so the steps always run in that order.
			switch (msg.what) {
			case 1:
				// 上传自己位置
				reportLocation(msg.obj.toString());
				break;
			case 2:
				FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
				
				// With a number, the refresh broadcast is sent after the category query answers;
				// finish still runs right away and does not wait for it.
				if (!myId.equals("")) {// 有编号
					service.wantQueryType(myId, "", "", new OnWebCallback() {

						@Override
						public void onException() {
							PbUtil.showMsg(context(), "服务器出现问题");
						}

						@Override
						public void onCallback(JSONObject obj) throws JSONException {
							if(obj.getInt("state")==1){// 成功返回

								JSONArray dataArr = new JSONArray(obj.optString("data"));

								// An empty result is detected by comparing the array's text with
								// "[]", and the user is prompted to submit a category.
								if((dataArr+"").equals("[]")){
									PbUtil.showMsg(context(), "您当前没有分类，请在18:00~22:00时提交分类");
								}

							}else{
								PbUtil.showMsg(context(), "服务器出现问题");
							}

							//发广播 主界面刷新
							context().sendBroadcast(new Intent(MapActivity.BROAD));
						}
					});
				} else {
					//发广播 主界面刷新
					context().sendBroadcast(new Intent(MapActivity.BROAD));
				}
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 上报自己的位置
	 * @param user_id 用户id
	 */
	protected void reportLocation(String user_id) {
		String lon, lat;
		// Saved coordinates are used for B2 users with village above 0 and for A users with a
		// non-empty address; everyone else sends the live location. For example, type B2 with
		// village "0" sends mylocation.
		if (CityMineApplication.user.isNull()) {
			// 用户不存在
			lon = String.valueOf(MapActivity.mylocation.getLongitude());
			lat = String.valueOf(MapActivity.mylocation.getLatitude());
		} else {
			if (CityMineApplication.user.getString("type").equals("B2")) {
				if (Integer.valueOf(CityMineApplication.user
						.getString("village")) > 0) {// 存在小区时上传保存的地址
					lon = CityMineApplication.user.getString("longitude");
					lat = CityMineApplication.user.getString("latitude");
				} else {
					lon = String.valueOf(MapActivity.mylocation.getLongitude());
					lat = String.valueOf(MapActivity.mylocation.getLatitude());
				}
			} else if (CityMineApplication.user.getString("type").equals("A")) {
				if ("".equals(CityMineApplication.user.getString("address"))) {
					lon = String.valueOf(MapActivity.mylocation.getLongitude());
					lat = String.valueOf(MapActivity.mylocation.getLatitude());
				} else {
					lon = CityMineApplication.user.getString("longitude");
					lat = CityMineApplication.user.getString("latitude");
				}
			} else {
				lon = String.valueOf(MapActivity.mylocation.getLongitude());
				lat = String.valueOf(MapActivity.mylocation.getLatitude());
			}
		}
		// The macid is read from the record that login has just written.
		service.reportLocation(user_id, lat, lon,
				"1", 	sqlite.getUser().getString("macid"),
				1, 
				1, 
				new OnWebCallback() {

					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
					}

					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						// Only success moves IS_LOGIN to "3" and sends message 2; on failure the
						// chain stops and the screen stays open.
						if (obj.getInt("state") == 1) {// 成功
							FormatTool.saveString(context(), "3", Const.IS_LOGIN);
							mHandler.sendEmptyMessage(2);
						}
					}
				});
	}

}
