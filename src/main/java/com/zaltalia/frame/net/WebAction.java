package com.zaltalia.frame.net;

import android.content.Context;

/**
 * Base of the app's web services: hands out one new request per call.
 */
public class WebAction {

	public WebAction(Context context) {
	}

	protected WebRequest getWebRequest() {
		return new WebRequest();
	}
}
