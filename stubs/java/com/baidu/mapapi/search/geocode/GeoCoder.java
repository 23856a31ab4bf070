// Stand-in for the Baidu search SDK's GeoCoder: answers on the main thread; an empty address is not found, any other gets a point near the default location (citymine.lat/citymine.lng) derived from the hash of city and address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		String address = option.address == null ? "" : option.address.trim();
		if (address.length() == 0) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int h = (option.city + "|" + address).hashCode();
			double lat = Double.parseDouble(System.getProperty("citymine.lat", "39.0842"));
			double lng = Double.parseDouble(System.getProperty("citymine.lng", "117.2009"));
			result.location = new LatLng(lat + ((h & 0xffff) / 65535.0 - 0.5) * 0.1,
					lng + ((h >>> 16) / 65535.0 - 0.5) * 0.1);
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
