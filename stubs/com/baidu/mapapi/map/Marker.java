// Stands in for Baidu map SDK's com.baidu.mapapi.map.Marker: an icon at a point, shown by MapView as a child view.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    String mTitle;
    float mAnchorX, mAnchorY;
    int mZIndex;
    ImageView mView;

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        if (mView != null) {
            mView.setImageBitmap(icon == null ? null : icon.mBitmap);
        }
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
