// Stands in for AMap 3D map SDK's com.amap.api.maps.model.Marker: an icon at a point, shown by MapView as a child view.
package com.amap.api.maps.model;

import android.widget.ImageView;

public class Marker {
    private final MarkerOptions mOptions;
    private ImageView mView;
    private Runnable mOnDestroy;

    /** Made by AMap.addMarker; onDestroy takes the marker off its map. */
    public Marker(MarkerOptions options, ImageView view, Runnable onDestroy) {
        mOptions = options;
        mView = view;
        mOnDestroy = onDestroy;
        setIcon(options.mIcon);
        view.setContentDescription(options.mTitle);
    }

    public void destroy() {
        if (mOnDestroy != null) {
            mOnDestroy.run();
            mOnDestroy = null;
            mView = null;
        }
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void setIcon(BitmapDescriptor icon) {
        mOptions.mIcon = icon;
        if (mView != null) {
            mView.setImageBitmap(icon == null ? null : icon.getBitmap());
        }
    }

    public void hideInfoWindow() {
        // no info window is ever shown
    }

    public void setInfoWindowEnable(boolean enable) {
        mOptions.mInfoWindowEnable = enable;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public float getAnchorU() {
        return mOptions.mAnchorX;
    }

    public float getAnchorV() {
        return mOptions.mAnchorY;
    }

    public float getZIndex() {
        return mOptions.mZIndex;
    }
}
