// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre (or none) and an absolute or relative zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final float zoom;
	final boolean relative;

	MapStatusUpdate(LatLng target, float zoom, boolean relative) {
		this.target = target;
		this.zoom = zoom;
		this.relative = relative;
	}
}
