package com.mivazo.citymine;

import android.app.Application;
import android.util.DisplayMetrics;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.zaltalia.frame.BObject;
import com.zaltalia.system.SystemParams;

import java.io.File;

public class CityMineApplication extends Application {
	/** The logged-in user; empty (isNull) when nobody is logged in. */
	public static BObject user = new BObject();
	public static LocationClientOption option;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SystemParams.SCREEN_WIDTH = dm.widthPixels;
		SystemParams.SCREEN_HEIGHT = dm.heightPixels;
		SystemParams.DENSITY = dm.density;
		SystemParams.PACKAGE_NAME = getPackageName();
		new File(Const.PATH_IMG).mkdirs();
		user = new SQlite(this, "cityMine_db").getUser();
		SDKInitializer.initialize(getApplicationContext());
		// One fix per start() (the map stops the client on each fix), in Baidu coordinates,
		// with the address.
		option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
	}
}
