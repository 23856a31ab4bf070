// Stand-in for the Baidu location SDK's LocationClient: each start() delivers one fix on the main thread, taken from system properties citymine.lat/lng/radius/province/city/district (default Nankai, Tianjin).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable deliver = new Runnable() {

		@Override
		public void run() {
			BDLocation location = new BDLocation();
			location.latitude = Double.parseDouble(System.getProperty("citymine.lat", "39.0842"));
			location.longitude = Double.parseDouble(System.getProperty("citymine.lng", "117.2009"));
			location.radius = Float.parseFloat(System.getProperty("citymine.radius", "30"));
			location.province = System.getProperty("citymine.province", "天津市");
			location.city = System.getProperty("citymine.city", "天津市");
			location.district = System.getProperty("citymine.district", "南开区");
			// a listener may stop or restart the client while it is told
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a new fix, also when already started. */
	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
