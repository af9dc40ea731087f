// Stands in for AMap search SDK's com.amap.api.services.core.LatLonPoint: a point in degrees.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double mLatitude, mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
