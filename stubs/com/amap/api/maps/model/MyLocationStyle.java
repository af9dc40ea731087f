// Stands in for AMap 3D map SDK's com.amap.api.maps.model.MyLocationStyle: how the location dot is drawn
// (the stand-in draws a dot and the accuracy circle; it does not follow or rotate with the fix).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int mStrokeColor = 0xFF3385FF, mRadiusFillColor = 0x223385FF;
    private boolean mShowMyLocation = true;

    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        mShowMyLocation = show;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        return this;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getRadiusFillColor() {
        return mRadiusFillColor;
    }

    public boolean isMyLocationShowing() {
        return mShowMyLocation;
    }
}
