// Stands in for Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration (how the location layer is shown).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    final LocationMode mMode;
    final boolean mEnableDirection;
    final BitmapDescriptor mCustomMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        mMode = mode;
        mEnableDirection = enableDirection;
        mCustomMarker = customMarker;
    }
}
