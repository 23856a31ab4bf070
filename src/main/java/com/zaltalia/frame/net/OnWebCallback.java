package com.zaltalia.frame.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a WebRequest, delivered on the main thread.
 */
public interface OnWebCallback {
	void onCallback(JSONObject obj) throws JSONException;

	void onException();
}
