/*
 * Startup router that shows a wait dialog and decides what to check before always ending at
 * MapActivity and finishing. Without a network, or without a user stored in the "cityMine_db"
 * SQLite database, it goes straight on. Otherwise it asks the server through WebService.isLogin
 * whether the stored user and device are still logged in, and saves the answer before moving on.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.R;
import com.mivazo.citymine.SQlite;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitActivity extends BaseActivity {

	@XML(id = R.id.main_ly)
	private FrameLayout _ly_main;
	
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_transit);
	}

	@Override
	public void onBindData() {
		waitDialog = new WaitDialog(this);
		waitDialog.addTo(_ly_main);
		waitDialog.show();
		// A network type of -1 counts as no connection, so the server check is skipped.
		if (PbUtil.getNetworkType(context()) == -1) {
			PbUtil.showMsg(context(), "当前没有可用的网络，请检查！");
			Intent intent = new Intent(context(), MapActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
			finish();
			waitDialog.hide();
		} else {

			SQlite sQlite = new SQlite(this, "cityMine_db");
			// Without a stored user there is nothing to check, so the map opens at once.
			if (sQlite.getUser().isNull()) {
				waitDialog.hide();
				Intent intent = new Intent(context(),
						MapActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				finish();
			} else {
				isLogin(sQlite.getUser().getString("user_id"),
						sQlite.getUser().getString("macid"));
			}
		}

		super.onBindData();
	}

	private void isLogin(String user_id, String macID) {
		new WebService(context()).isLogin(user_id, macID, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
				Intent intent = new Intent(context(),
						MapActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				finish();
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				// State 1 is success: loginState is saved as text under Const.IS_LOGIN, and any
				// value other than 1 also saves loginDate under "LOGIN_TIME"; otherwise the
				// server's message is shown.
				if (obj.getInt("state") == 1) {
					JSONObject data = obj.getJSONObject("data");
					FormatTool.saveString(context(), data.getInt("loginState")
							+ "", Const.IS_LOGIN);
					if (data.getInt("loginState") != 1) {
						FormatTool.saveString(context(),
								data.getString("loginDate"), "LOGIN_TIME");
					}
				} else {
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
				
				// Success and error replies both end here, so the map always opens once a reply
				// arrives.
				Intent intent = new Intent(context(),
						  MapActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				finish();
			}
		});
	}

}
