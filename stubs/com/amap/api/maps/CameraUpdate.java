// Stands in for AMap 3D map SDK's com.amap.api.maps.CameraUpdate: a new centre and/or zoom level.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
