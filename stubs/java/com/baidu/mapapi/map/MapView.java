// Stand-in for the Baidu map SDK's MapView: a FrameLayout that shows each marker of its BaiduMap as an ImageView, placed by projecting its LatLng around the map status centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Pixels per degree at the current zoom (256-pixel world tile at zoom 0). */
	private double scale() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (Marker marker : map.markers) {
			View v = marker.view;
			int w = v.getMeasuredWidth();
			int x = (int) (getWidth() / 2 + (marker.position.longitude - map.target.longitude) * scale());
			int y = (int) (getHeight() / 2 - (marker.position.latitude - map.target.latitude) * scale());
			// the icon's bottom centre sits on the point
			v.layout(x - w / 2, y - v.getMeasuredHeight(), x - w / 2 + w, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
			map.mapClickListener.onMapClick(new LatLng(map.target.latitude - (event.getY() - getHeight() / 2) / scale(),
					map.target.longitude + (event.getX() - getWidth() / 2) / scale()));
		}
		return true;
	}
}
