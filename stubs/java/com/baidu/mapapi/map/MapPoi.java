// Stand-in for the Baidu map SDK's MapPoi: only the parameter type of OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public class MapPoi {
}
