// Stand-in for the Baidu map SDK's InfoWindow: only named as the type of an unused field.
package com.baidu.mapapi.map;

public class InfoWindow {
}
