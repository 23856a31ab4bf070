// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: only a callback parameter type; the app never reverse-geocodes.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
