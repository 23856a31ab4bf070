package com.mivazo.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class OpenVoiceService extends Service {

	/** 播放声音 */
	private PlayNoticeVoice playNoticeVoice;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// 取消此定时器
		while (!mTimerTask.cancel()) {

		}
		mTimer.cancel();
		playNoticeVoice.stop();
		playNoticeVoice.release();
		stopSelf();
	}

	@Override
	public void onCreate() {
		// The sound is loaded for the playType of each start again in onStart.
		playNoticeVoice = new PlayNoticeVoice(this, playType);
		super.onCreate();
	}

	/** 播放声音的类型标示 -1无需播放,1为新订单,2为通知提示 */
	public static int playType = -1;

	private TimerTask mTimerTask;

	private Timer mTimer = new Timer(true);

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start loads the sound of the playType set for it, and takes a new timer, since a play
		// of type 1 or 2 has cancelled the timer of the last start.
		playNoticeVoice.release();
		playNoticeVoice = new PlayNoticeVoice(this, playType);
		mTimer.cancel();
		mTimer = new Timer(true);

		// 设置此定时器
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (playType == -1) {
					playNoticeVoice.stop();
				} else {
					playNoticeVoice.start();
					if (playType == 1 || playType == 2) {
						mTimer.cancel();
					}
				}
			}
		};

		// First run comes after 1000 ms, then every 30000000 ms (about 8.3 hours). Types 1 and 2
		// cancel the whole timer after the first play.
		mTimer.schedule(mTimerTask, 1000, 30000000);

	}
}
