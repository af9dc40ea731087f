// Stands in for Baidu map SDK's com.baidu.mapapi.map.MapPoi: a tapped map POI (the stand-in's map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
