/*
 * Geometry helpers for Baidu LatLng values: a haversine distance, and the GCJ-02 to BD-09
 * conversion, which roughly reverses MapDecryptUtil.bd_decrypt.
 */
package com.galsatix.smartpark.util;

import com.baidu.mapapi.model.LatLng;

/** Baidu LatLng helpers. */
public class MapUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** Great-circle distance in metres. */
    public static double getLatLngDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Multiplies by a mean Earth radius of 6371008.8 m. For example, one degree of latitude
        // along a meridian gives about 111,195 m.
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** AMap (GCJ-02) coordinates to Baidu BD-09. */
    public static LatLng convertAmpToBaiduLoc(LatLng amap) {
        double x = amap.longitude;
        double y = amap.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // The angular correction is added before the fixed offsets, the reverse of the order used
        // when decoding.
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
