// Stand-in for the Baidu map SDK's Overlay: the type addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
