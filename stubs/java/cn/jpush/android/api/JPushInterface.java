// Stand-in for the JPush SDK's JPushInterface: keeps this device's alias, tags and stopped state; deliver(), called by the backend stand-in, broadcasts a custom message to the app when the alias matches.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static volatile Context app;
	private static volatile String alias;
	private static volatile Set<String> tags;
	private static volatile boolean stopped;

	public static void init(Context context) {
		app = context.getApplicationContext();
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** The tags that this device has set last, or null. */
	public static Set<String> getTags() {
		return tags;
	}

	/** Pushes a custom message to the device whose alias is given; called from any thread. */
	public static void deliver(final String alias, final String message, final String extras) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (app == null || stopped || alias == null || !alias.equals(JPushInterface.alias)) {
					return;
				}
				Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
				intent.putExtra(EXTRA_MESSAGE, message);
				intent.putExtra(EXTRA_EXTRA, extras);
				intent.setPackage(app.getPackageName());
				app.sendBroadcast(intent);
			}
		});
	}
}
