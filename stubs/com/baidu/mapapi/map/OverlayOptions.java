// Stands in for Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: what BaiduMap.addOverlay builds from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
