/*
 * Fields are collected with put and the callback set with setOnWebCallback; post then starts a new
 * thread that encodes the fields, POSTs them and parses the reply as JSON. The parsed result, or
 * null after any failure, goes through a main-looper Handler, which chooses between onCallback and
 * onException. A List value becomes one field per element under the same key.
 */
package com.zaltalia.frame.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form POST (UTF-8) sent off the main thread. The JSON reply goes to onCallback on the main
 * thread; a network, HTTP or parse failure to onException.
 */
public class WebRequest {
	/**
	 * LinkedHashMap keeps fields in put order; putting a key again replaces its value but keeps
	 * its first position.
	 */
	private Map<String, Object> params = new LinkedHashMap<String, Object>();
	private OnWebCallback onWebCallback;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
	 * request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public void setOnWebCallback(OnWebCallback onWebCallback) {
		this.onWebCallback = onWebCallback;
	}

	public void post(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = null;
				try {
					obj = new JSONObject(send(url));
				} catch (Exception e) {
					Log.w("WebRequest", url, e);
				}
				final JSONObject result = obj;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// onWebCallback is read on the main thread when the reply arrives, so a
						// callback set after post still counts; with none set the result is
						// dropped.
						if (onWebCallback == null)
							return;
						if (result == null) {
							onWebCallback.onException();
							return;
						}
						try {
							onWebCallback.onCallback(result);
						} catch (JSONException e) {
							Log.w("WebRequest", url, e);
						}
					}
				});
			}
		}).start();
	}

	private String send(String url) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() instanceof List) {
				// For example ids=[1, 2] followed by page=3 encode as "ids=1&ids=2&page=3".
				for (Object item : (List<?>) entry.getValue())
					append(body, entry.getKey(), item);
			} else {
				append(body, entry.getKey(), entry.getValue());
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, including 201 and 204, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return bytes.toString("UTF-8");
		} finally {
			// disconnect runs after success and failure alike.
			conn.disconnect();
		}
	}

	private void append(StringBuilder body, String key, Object value) throws Exception {
		if (body.length() > 0)
			body.append('&');
		// URLEncoder writes spaces as '+', as form encoding requires; a null value sends the key
		// with an empty value, as in "k=".
		body.append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
	}
}
