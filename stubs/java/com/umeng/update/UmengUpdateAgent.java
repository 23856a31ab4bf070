// Stand-in for the Umeng update SDK's UmengUpdateAgent: no server; update() answers on the main thread with the status in system property citymine.update.status (default 1, no newer version).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				int status = Integer.getInteger("citymine.update.status", 1);
				UpdateResponse response = new UpdateResponse();
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (status == 0 && autoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton(android.R.string.ok, null).show();
	}
}
