package com.zaltalia.progess.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.zaltalia.progess.Pidget;

import java.io.File;

@SuppressLint("HandlerLeak")
public class DownloadPidget extends Pidget {
	private RemoteViews rv;
	private int iconID;
	private NotificationManager manage;
	private Notification notification;

	/** 下载路径*/
	private String url;

	/** 下载文件存储路径*/
	private String path;

	/** 下载操作类*/
	private FileDownload download;

	/** 操作标记*/
	private boolean downloading;

	/**
	 * Sets up the notification layout with the app name, a progress bar at 0 of 100 and the
	 * launcher icon; nothing is posted until showNotification.
	 */
	public DownloadPidget(Context context, int iconID, String appname) {
		super(context);

		// 初始化悬浮条
		this.iconID = iconID;
		rv = new RemoteViews(context.getPackageName(),
				com.mivazo.citymine.R.layout.notice_download);
		rv.setCharSequence(com.mivazo.citymine.R.id.name_xt, "setText", appname);
		rv.setProgressBar(com.mivazo.citymine.R.id.wait_pr, 100, 0, false);
		rv.setImageViewResource(com.mivazo.citymine.R.id.icon_im, com.mivazo.citymine.R.drawable.ic_launcher);
	}

	// 获取下载功能启动参数
	public void setDownload(String url, String path) {
		this.url = url;
		this.path = path;
	}

	// 显示悬浮条
	public void showNotification(String hint) {
		// downloading stays true while a download runs, so a second call during a download neither
		// reposts the notification nor starts another download.
		if (!downloading) {
			manage = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(iconID, hint, System
					.currentTimeMillis());
			notification.contentView = rv;
			// FLAG_NO_CLEAR keeps the bar from being swiped away; only cancel(100) in onComplete or
			// stopDownload removes it.
			notification.flags=Notification.FLAG_NO_CLEAR;
			// The id 100 must match the one used by the progress update and by cancel.
			manage.notify(100, notification);

			startDownload(url, path);
		}
	}

	// 停止下载
	public void stopDownload() {
		downloading = false;
		download.stop();
		manage.cancel(100);
	}

	// 开始下载
	protected void startDownload(String url, String path) {
		downloading = true;

		download = new FileDownload(url, path);
		// The download runs on its own thread, so progress is handed to the handler as a Message
		// rather than updating the notification here.
		download.setOnDownloadListener(new OnDownloadListener() {
			public void onDownload(long downsize, long maxsize) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putLong("downsize", downsize);
				data.putLong("maxsize", maxsize);
				msg.setData(data);
				handler.sendMessage(msg);
			}

			public void onComplete(String filepath) {
				downloading = false;
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
				context.startActivity(intent);
				
				// Cancelled on the main thread, after the progress messages still queued there.
				handler.post(new Runnable() {
					public void run() {
						manage.cancel(100);
					}
				});
			}
		});
		new Thread(download).start();
	}

	private Handler handler = new Handler() {
		private int lastProgress;

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			long downsize = data.getLong("downsize");
			long maxsize = data.getLong("maxsize");
			// Multiplies before dividing so whole percents survive: 512 of 2048 bytes gives 51200
			// / 2048 = 25.
			int progress = (int) (downsize * 100 / maxsize);

			// The notification is reposted only while the download runs and when the whole percent
			// changes, at most about 101 times per download.
			if (downloading && progress != lastProgress) {
				rv.setProgressBar(com.mivazo.citymine.R.id.wait_pr, 100, progress, false);
				lastProgress = progress;

				notification.contentView = rv;
				manage.notify(100, notification);
			}
		}
	};
}
