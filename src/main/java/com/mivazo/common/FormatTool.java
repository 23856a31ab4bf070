package com.mivazo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivazo.citymine.WebService;
import com.zaltalia.frame.net.OnWebCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored settings (one SharedPreferences file), and a few checks.
 */
public class FormatTool {
	private static final String PREFS = "citymine";

	public interface GoodClassItemLoadFun {
		void loadOver();

		void loadFailed();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveBoolStatus(Context context, boolean value, String key) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** false when the key was never saved. */
	public static boolean getBoolStatus(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void saveString(Context context, String value, String key) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** "" when the key was never saved. */
	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/** A mainland mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * Fetches the points-mall categories ([{id, name}]) and stores them under "CLASS_ITEM_DATA".
	 */
	public static void loadGoodClassItem(final Context context, final GoodClassItemLoadFun fun) {
		new WebService(context).getGoodType(new OnWebCallback() {
			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				if (obj.getInt("state") == 1) {
					saveString(context, obj.getJSONArray("data").toString(), "CLASS_ITEM_DATA");
					fun.loadOver();
				} else {
					fun.loadFailed();
				}
			}

			@Override
			public void onException() {
				fun.loadFailed();
			}
		});
	}
}
