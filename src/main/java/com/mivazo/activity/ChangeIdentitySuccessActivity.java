/*
 * Tells the user the identity change was approved and forces them to log in again. The notice
 * dialog appears as soon as data is bound. Its OK button and the first Back press run the same
 * steps: clear is_CHANGE_IDENTITY_LOGINOUT, set forcedOffline, broadcast LOGIN_OUT, open
 * LoginActivity and finish.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.common.FormatTool;
import com.mivazo.dialog.NoticeDialog;

public class ChangeIdentitySuccessActivity extends BaseActivity {
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	private NoticeDialog noticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_change_identity_success);
	}

	@Override
	public void onBindData() {
		noticeDialog=new NoticeDialog(this);
		noticeDialog.setTitle("温馨提示");
		noticeDialog.setContent("您的身份变更已通过审核，请重新登录!");
		noticeDialog.addTo(_ly_main);
		noticeDialog.show();
		super.onBindData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the handled Back press, so the default Back handling is skipped. Other
		// keys return whatever super returns.
		boolean result = true;
		// A repeat count of 0 limits this to the first press of a held key, so the logout steps
		// run once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// back key logs the user out just like the dialog's OK button
			FormatTool.saveBoolStatus(context(),false,"is_CHANGE_IDENTITY_LOGINOUT");
			noticeDialog.hide();
			FormatTool.saveBoolStatus(context(), true, "forcedOffline");
			sendBroadcast(new Intent("LOGIN_OUT"));
			startActivity(new Intent(context(), LoginActivity.class));
			finish();		
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onBindListener() {
		noticeDialog.setOkBtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the Back handler in onKeyDown. A change to one must be made in the
				// other as well.
				FormatTool.saveBoolStatus(context(),false,"is_CHANGE_IDENTITY_LOGINOUT");
				noticeDialog.hide();
				FormatTool.saveBoolStatus(context(), true, "forcedOffline");
				sendBroadcast(new Intent("LOGIN_OUT"));
				startActivity(new Intent(context(), LoginActivity.class));
				finish();		
			}
		});
		super.onBindListener();
	}

}
