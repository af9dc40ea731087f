// Stands in for AMap 3D map SDK's com.amap.api.maps.AMapUtils: great-circle distance in metres.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    public static float calculateLineDistance(LatLng p1, LatLng p2) {
        double dLat = Math.toRadians(p2.latitude - p1.latitude);
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p1.latitude))
                * Math.cos(Math.toRadians(p2.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return (float) (2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(a))));
    }
}
