// Stands in for Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a camera change (a status or bounds to fit).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus mStatus;
    final LatLngBounds mBounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        mStatus = status;
        mBounds = bounds;
    }
}
