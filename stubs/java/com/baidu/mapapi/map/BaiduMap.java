// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, markers, my-location data and listeners of one MapView, which draws the markers.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target = new LatLng(39.0842, 117.2009);
	float zoom = 12;
	int mapType = MAP_TYPE_NORMAL;
	boolean myLocationEnabled;
	MyLocationConfiguration myLocationConfiguration;
	MyLocationData myLocationData;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		zoom = Math.max(3, Math.min(21, update.relative ? zoom + update.zoom : update.zoom));
		view.requestLayout();
	}

	/**
	 * The update is applied at once with no animation, unlike the Baidu SDK, which animates the
	 * change.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Only MarkerOptions are accepted here and any other overlay options throw
		// ClassCastException, whereas the Baidu SDK also adds polylines, circles and other
		// overlays.
		MarkerOptions o = (MarkerOptions) options;
		final Marker marker = new Marker();
		marker.position = o.position;
		ImageView icon = new ImageView(view.getContext());
		if (o.icon != null) {
			icon.setImageResource(o.icon.resId);
		}
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = icon;
		icon.setTag(marker);
		markers.add(marker);
		view.addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void clear() {
		for (Marker marker : markers) {
			view.removeView(marker.view);
		}
		markers.clear();
	}

	/** No info window is ever shown by the app, so there is nothing to hide. */
	public void hideInfoWindow() {
	}
}
