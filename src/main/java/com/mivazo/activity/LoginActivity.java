/*
 * Handles the login screen. It checks the username and password locally, then sends them to the
 * web service along with the device MAC (colons removed) and the current map position. On success
 * it stores the returned profile in SQLite and the password in preferences, then steps through
 * mHandler: message 1 reports a location, and that report's success posts message 2, which calls
 * wantQueryType, broadcasts to MapActivity and opens it. A "RE_LOGIN" broadcast, registered in
 * onBindData and unregistered in onDestroy, repeats the login using the stored telephone and
 * password.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Besides holding the layout, this is the container the wait dialog is added to in onBindData.
	 */
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;
	
	@XML(id = R.id.et_userName)
	private EditText _et_userName;
	
	@XML(id = R.id.et_pwd)
	private EditText _et_pwd;
	
	@XML(id = R.id.btn_login)
	private Button _btn_login;
	
	@XML(id = R.id.btn_register)
	private Button _btn_register;
	
	@XML(id = R.id.tv_forgot_pwd)
	private TextView _tv_forgot_pwd;
	
	private WaitDialog waitDialog;
	private WebService service;
	
	private SQlite sqlite;
	/**
	 * Set from the "no" field of a successful login response and never cleared, so a later
	 * response without "no" keeps the earlier value. Message 2 sends it to wantQueryType and
	 * checks whether it is empty before warning.
	 */
	private String myId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,R.layout.activity_login);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onBindData; Android throws if the receiver was never
		// registered, so onBindData must have run first.
		unregisterReceiver(reLogin);
		super.onDestroy();
	}
	 
	@Override
	public void onBindData() {
		IntentFilter filter = new IntentFilter("RE_LOGIN");
		registerReceiver(reLogin, filter);
		// This helper serves the login callback, which writes the profile, and reportLocation,
		// which reads back the stored macid.
		sqlite=new SQlite(this,"cityMine_db");
		waitDialog=new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		service=new WebService(this);
		super.onBindData();
	}
	
	@Override
	public void onBindListener() {
		_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				// Back does not simply pop this screen: it opens MapActivity and finishes the
				// login activity.
				startActivity(new Intent(context(), MapActivity.class));
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		_et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	boolean handled = false;
                // Only the Done action is consumed by returning true; any other action returns
                // false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 发送登录命令
                	hideSoftKeyBoard();
					String userName = _et_userName.getText().toString();
					// Only the password is trimmed, so a username of spaces passes the emptiness
					// check.
					String password = _et_pwd.getText().toString().trim();
					if ("".equals(inputError(userName, password))) {
						// 发送登录命令
						login(userName, password);
					} else {
						PbUtil.showMsg(context(), inputError(userName, password));
					}
					handled = true;
				}  
                return handled;  
            }

			
        });  
		_btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = _et_userName.getText().toString();
				String password = _et_pwd.getText().toString().trim();
				if ("".equals(inputError(userName, password))) {
					// 发送登录命令
					login(userName, password);
				} else {
					PbUtil.showMsg(context(), inputError(userName, password));
				}
			}
		});
		_btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				Intent intent=new Intent(context(), RegisterOneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.no_anim);
			}
		});
		_tv_forgot_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				Intent intent=new Intent(context(), GetPWDOneActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
			}
		});
		super.onBindListener();
	}
	
	public void hideSoftKeyBoard(){
		PbUtil.hideSoftInput(_et_pwd);
		PbUtil.hideSoftInput(_et_userName);
	}

	/**
	 * Returns "" when the input is valid, otherwise the first failing message. Examples: empty
	 * name or password gives the empty-field message; name "a" with password "12345" (length 5)
	 * gives the length message; "123456" returns "".
	 */
	public String inputError(String name, String pwd) {
		String msg = "";
		if ("".equals(name) || "".equals(pwd)) {
			msg = "用户名或密码不能为空！";
		} else if (pwd.length() < 6) {
			msg = "密码长度不能小于6位！";
		}
		return msg;
	}

	/**
	 * MapActivity.mylocation is read directly here, so it must already be set before login runs,
	 * including logins triggered by the RE_LOGIN broadcast.
	 */
	private void login(String userName, String password) {
		hideSoftKeyBoard();
		waitDialog.show();
		service.login(PbUtil.getMac(context()).replaceAll(":", ""), userName,
				password, MapActivity.mylocation.getLongitude(), MapActivity.mylocation.getLatitude(),
				new OnWebCallback() {
					
					@Override
					public void onException() {
						PbUtil.showMsg(context(), "服务器出现问题");
						waitDialog.hide();
					}
					
					@Override
					public void onCallback(JSONObject obj) throws JSONException {
						waitDialog.hide();
						// A state of 1 means success; any other value shows the server's "msg".
						if (obj.getInt("state") == 1) {
							JPushInterface.resumePush(getApplicationContext());
							String no="";
							JSONObject person=obj.getJSONObject("data");
							if(person.has("no")){
								no=person.getString("no");
								myId=no;
							}
							String type=person.getString("type");
							// For types A, B3 and C the stored number is blanked, but myId keeps
							// the value read above.
							if(type.equals("A")||type.equals("B3")||type.equals("C")){
								no="";
							}
							// Only B1 and B2 update IS_ACCEPTORDER: acceptOrder 1 stores true and
							// any other value stores false. Other types leave the previous flag
							// untouched.
							if(type.equals("B1")||type.equals("B2")){
								if(person.getInt("acceptOrder")==1){
									FormatTool.saveBoolStatus(context(), true, "IS_ACCEPTORDER");
								}else{
									FormatTool.saveBoolStatus(context(), false, "IS_ACCEPTORDER");
								}
							}
							// Every getString/getInt here throws JSONException if its key is
							// missing, which aborts the rest of the success path after the dialog
							// is already hidden.
							sqlite.insertMyInfo(person.getLong("uid")+"",person.getString("villageName"),person.getString("username"),person.getString("telephone"),
									person.getString("headImage"),no,person.getString("age"),person.getString("address"),person.getString("latitude"),person.getString("longitude"),
									person.getString("sex"),person.getString("workTime"),person.getString("pay_type"),person.getString("pay_timeline"),person.getString("company_area"),
									person.getString("company_name"),person.getString("company_property"),person.getString("company_type"),person.getString("company_fax"),person.getString("company_ticket"),
									person.getString("integration"),person.getString("type"),person.getInt("village")+"",person.getString("macId"));
							// Kept so the RE_LOGIN receiver can log in again without user input.
							FormatTool.saveString(context(), password, "PWD");
							FormatTool.saveBoolStatus(context(), false, "forcedOffline");
							// Reloaded from the database so reportLocation sees the profile just
							// inserted.
							CityMineApplication.user = sqlite.getUser();
							Message message=new Message();
							message.what=1;
							// The uid travels as a string and becomes the user_id passed to
							// reportLocation.
							message.obj=String.valueOf(person.getLong("uid"));
							mHandler.sendMessage(message);
						} else {
							waitDialog.hide();
							PbUtil.showMsg(context(), obj.getString("msg"));
						}
					}
				});
	}
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that builds this activity and
	 * runs its cases there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				reportLocation(msg.obj.toString());
				break;
			case 2:
				// Set before the query is sent, regardless of whether the query succeeds.
				FormatTool.saveBoolStatus(context(), true, "IS_START_LOCATION");
			    	service.wantQueryType(myId, "", "", new OnWebCallback() {
						
						@Override
						public void onException() {
							waitDialog.hide();
						    PbUtil.showMsg(context(), "服务器出现问题");
						}
						
						@Override
						public void onCallback(JSONObject obj) throws JSONException {
							waitDialog.hide();
							if (obj.getInt("state") == 1) {
								JSONArray dataArr=new JSONArray(obj.optString("data"));
								// Compares the array's string form with "[]", so the warning
								// appears only for a non-empty myId and an empty data array.
								if(!myId.equals("")&&(dataArr+"").equals("[]")){
									PbUtil.showMsg(context(), "您当前没有分类，请在18:00~22:00时提交分类");
								}
							}else{
								PbUtil.showMsg(context(), obj.getString("msg"));
							}
					       // Sent after both the success and failure states, but not on
					       // onException.
					       context().sendBroadcast(new Intent(MapActivity.BROAD));
						}
					});
				// These run right after the request is sent, without waiting for its reply.
				startActivity(new Intent(context(), MapActivity.class));
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				break;
			}
		}
	};

	/**
	 * Chooses which coordinates to report: with no stored user, the device position is used. B2
	 * users with village greater than 0 use their stored coordinates; for example, village "12"
	 * uses stored values while "0" uses the device. Type A uses stored coordinates only when the
	 * address is non-empty; every other type uses the device position.
	 */
	protected void reportLocation(String user_id) {
		// 向后台发送用户地理位置
		String lon="",lat="";
		if(CityMineApplication.user.isNull()){
			lon = MapActivity.mylocation.getLongitude()+"";
			lat = MapActivity.mylocation.getLatitude()+"";
		}else{
		if(CityMineApplication.user.getString("type").equals("B2")){
			// Integer.valueOf throws NumberFormatException if the stored village value is not
			// numeric.
			if(Integer.valueOf(CityMineApplication.user.getString("village"))>0){
                lon = CityMineApplication.user.getString("longitude");
				lat = CityMineApplication.user.getString("latitude");
			}else{
				lon = MapActivity.mylocation.getLongitude()+"";
				lat = MapActivity.mylocation.getLatitude()+"";
			}
		}else if(CityMineApplication.user.getString("type").equals("A")){
			if("".equals(CityMineApplication.user.getString("address"))){
				lon = MapActivity.mylocation.getLongitude()+"";
				lat = MapActivity.mylocation.getLatitude()+"";
			}else{
				lon = CityMineApplication.user.getString("longitude");
				lat = CityMineApplication.user.getString("latitude");
			}
		}else{
			lon = MapActivity.mylocation.getLongitude()+"";
			lat = MapActivity.mylocation.getLatitude()+"";
		}
		}
		// Latitude is passed before longitude here, the reverse of the order used by
		// service.login.
		service.reportLocation(user_id,lat, lon, "1", sqlite.getUser().getString("macid"),1,1,new OnWebCallback() {
			
			@Override
			public void onException() {
				 waitDialog.hide();
				 PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				int state=obj.getInt("state");
				if(state==1){
					// IS_LOGIN becomes "3" only after the location report succeeds; then message 2
					// continues the flow.
					FormatTool.saveString(context(), "3", Const.IS_LOGIN);
					mHandler.sendEmptyMessage(2);
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	private BroadcastReceiver reLogin = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The stored telephone is used as the username, with the password saved by the last
			// successful login.
			login(CityMineApplication.user.getString("telephone"), FormatTool.getStringValue(context, "PWD"));
		}
	};
}
