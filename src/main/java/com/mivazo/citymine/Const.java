package com.mivazo.citymine;

import android.os.Environment;

public class Const {
	/** Image cache folder, ends with "/". */
	public static final String PATH_IMG = Environment.getExternalStorageDirectory() + "/citymine/img/";
	/** Camera output path, set before each shot. */
	public static String TMPFILE = PATH_IMG + "camera.jpg";
	/** Search radius of orders and people, in metres. */
	public static final String RADIUS = "5000";
	/** Seconds an order waits for a recycler. */
	public static final int TIME = 180;
	/** Message.what of the end of the SMS code countdown (the tick is 1001). */
	public static final int END_RUNNING = 1002;

	// SharedPreferences keys
	public static final String IS_LOGIN = "IS_LOGIN";
	public static final String IS_FINISH = "IS_FINISH";
	public static final String IS_RUNNING = "IS_RUNNING";
	public static final String IS_EDIT_INFO = "IS_EDIT_INFO";
	public static final String PARTMENT_ID = "PARTMENT_ID";

	// broadcast actions
	public static final String ACTIVITY_IS_OPEN = "com.mivazo.citymine.ACTIVITY_IS_OPEN";
	public static final String RESTART_LOCATION = "com.mivazo.citymine.RESTART_LOCATION";
	public static final String REGISTER_B1 = "com.mivazo.citymine.REGISTER_B1";
	public static final String REGISTER_B2 = "com.mivazo.citymine.REGISTER_B2";

	// intent extras
	public static final String PHONE = "PHONE";
	public static final String CODE = "CODE";

	// share accounts (placeholders)
	public static final String QQ_APP_ID = "100000000";
	public static final String QQ_APP_KEY = "qq-app-key";
	public static final String WECHART_APPID = "wx0000000000000000";
	public static final String WECHART_APPSECRET = "wechat-app-secret";
}
