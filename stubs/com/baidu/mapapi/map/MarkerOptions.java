// Stands in for Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (the stand-in neither drags nor animates markers).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType { none, grow }

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private float mAnchorX = 0.5f, mAnchorY = 1f;
    private int mZIndex;

    public MarkerOptions anchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        Marker marker = new Marker();
        marker.mPosition = mPosition;
        marker.mIcon = mIcon;
        marker.mTitle = mTitle;
        marker.mAnchorX = mAnchorX;
        marker.mAnchorY = mAnchorY;
        marker.mZIndex = mZIndex;
        return marker;
    }
}
