/*
 * Small checks on text and on the device's network: whether a string is blank, whether it uses
 * only the characters allowed for a tag or alias, and whether any network is connected.
 */
package com.mivazo.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks used when registering the push alias.
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		// Text made only of whitespace counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** Letters, digits, Chinese characters, '_' and @!#$&*+=.| only. */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && s.matches("[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+");
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, so that case reads as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
