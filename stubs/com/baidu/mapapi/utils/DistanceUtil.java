// Stands in for Baidu map SDK's com.baidu.mapapi.utils.DistanceUtil: great-circle distance in metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    public static double getDistance(LatLng p1, LatLng p2) {
        double dLat = Math.toRadians(p2.latitude - p1.latitude);
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p1.latitude))
                * Math.cos(Math.toRadians(p2.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
