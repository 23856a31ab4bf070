/*
 * Splash screen with a four-second countdown: onBindData posts the first tick after one second.
 * Each tick in handler shows the seconds left, posts the next tick and replays the text animation,
 * until countDown reaches 0 and opens MapActivity. Tapping the time area removes pending ticks and
 * goes straight to MapActivity, and onDestroy removes them too, so no tick fires after the screen
 * is gone.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.R;

public class GuideActivity extends BaseActivity {
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;
	@XML(id = R.id.ly_time)
	private LinearLayout _ly_time;
	@XML(id = R.id.tv_time)
	private TextView _tv_time;
	@XML(id = R.id.tv_version)
	private TextView _tv_version;
	
	private Animation animation;
	/**
	 * Starts at 4, so the ticks show 3, 2 and 1, and at 0 MapActivity opens about four seconds
	 * after onBindData.
	 */
	private int secondsLeft = 4;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// countDown decrements secondsLeft and may start MapActivity, so call it exactly once
				// per tick.
				_tv_time.setText(countDown() + "");
				// keep counting down only until the countdown has finished
				if (secondsLeft != 0) {
					handler.sendEmptyMessageDelayed(0, 1000);
					animation.reset();
					_tv_time.startAnimation(animation);
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_guide);
	}
	
	@Override
	public void onBindData() {
		
		animation = AnimationUtils.loadAnimation(this,
				R.anim.animation_text);
		// The first tick comes one second after binding; later ticks are posted only from handler.
		handler.sendEmptyMessageDelayed(0, 1000);
		_tv_version.setText(getVersionName());
		super.onBindData();
	}
	
	
	@Override
	public void onBindListener() {
		
		_ly_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing pending ticks first stops a later tick from starting MapActivity a
				// second time.
				handler.removeMessages(0);
				Intent intent = new Intent(context(), MapActivity.class);
				startActivity(intent);
				finish();
			}
		});
		super.onBindListener();
	}
	
	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}
	
	private int countDown() {
		secondsLeft--;
		// This branch runs at most once, because handler stops posting ticks after secondsLeft
		// reaches 0.
		if (secondsLeft == 0) {
			Intent intent = new Intent(context(), MapActivity.class);
			startActivity(intent);
			finish();
		}
		
		return secondsLeft;
	}
	
}
