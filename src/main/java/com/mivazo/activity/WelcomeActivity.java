/*
 * Splash screen: it records the "isFirstIn" flag, then opens GuideActivity after two seconds and
 * finishes itself.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.common.FormatTool;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
	public static String isNewOpen = "isNewOpen";
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_welcome);
	}

	@Override
	public void onBindData() {
		FormatTool.saveBoolStatus(context(), true, "isFirstIn");
		timer = new Timer();
		// The TimerTask runs on the Timer's own background thread after 2000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				openGuide();
			}
		}, 2000);
		super.onBindData();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps the guide from opening after this screen has been destroyed.
		timer.cancel();
		super.onDestroy();
	}

	protected void openGuide() {
		Intent intent = new Intent(context(), GuideActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
		finish();
	}

}
