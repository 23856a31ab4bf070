// Stand-in for the Baidu map SDK's OverlayOptions: the type addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
