/*
 * Forwards each custom push message, with its extras, to MapActivity's broadcast, then starts the
 * alert sound when the extras name a new order.
 */
package com.mivazo.citymine;

import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.mivazo.activity.MapActivity;
import com.mivazo.common.OpenVoiceService;

/**
 * 接收极光推送的自定义消息，转发给地图页；新订单时播放提示音
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent with any other action returns before anything is sent.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		Intent msgIntent = new Intent(MapActivity.MESSAGE_RECEIVED_ACTION);
		msgIntent.putExtra(MapActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		msgIntent.putExtra(MapActivity.KEY_EXTRAS, extras);
		context.sendBroadcast(msgIntent);
		// The forward has already been sent, so extras that are missing or not valid JSON only
		// skip the sound, and the exception is logged.
		try {
			if ("pushOrder".equals(new JSONObject(extras).optString("view"))) {
				// 新订单提示音，类型由服务的静态字段决定
				OpenVoiceService.playType = 1;
				context.startService(new Intent(context, OpenVoiceService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
