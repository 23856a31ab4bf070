/*
 * Shows a web image in an ImageView without blocking the caller. The public entry points start a
 * background thread, which reuses a file in the cache folder named after the URL's hash code or
 * downloads it there first. The thread then decodes the file and posts the bitmap through the
 * given Handler, so the view is changed only on that handler's thread. Failures are logged and
 * leave whatever image the view already had.
 */
package com.zaltalia.frame.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a web image into an ImageView, keeping the download in a cache folder.
 */
public class UIImage {

	public static void setNetImage(Context context, ImageView view, String url, String cacheDir,
			int defaultResId, Handler handler) {
		// The placeholder is set at once on the caller's thread, so it stays until the background
		// load posts a bitmap; with a null or empty url it is never replaced.
		view.setImageResource(defaultResId);
		setNetImage(context, view, url, cacheDir, handler);
	}

	public static void setNetImage(Context context, final ImageView view, final String url,
			final String cacheDir, final Handler handler) {
		if (url == null || url.length() == 0)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(cacheDir, String.valueOf(url.hashCode()));
					if (!file.exists())
						download(url, file);
					// decodeFile returns null when the cached bytes are not an image, and then
					// nothing is posted.
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap == null)
						return;
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.w("UIImage", url, e);
				}
			}
		}).start();
	}

	private static void download(String url, File file) throws Exception {
		file.getParentFile().mkdirs();
		// The body is copied into a .part file and renamed only after the copy finishes, so an
		// interrupted download leaves no file under the final name for the exists check to reuse.
		File tmp = new File(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 throws before the temporary file is opened, and the
			// caller's catch logs it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
		tmp.renameTo(file);
	}
}
