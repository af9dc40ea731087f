// Stands in for Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (address search; never asked here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
