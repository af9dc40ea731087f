/*
 * Converts between map coordinates and points on a square of side mWorldWidth using the spherical
 * Mercator projection. toPoint and toLatLng undo each other.
 */
package com.galsatix.smartpark.clusterutil.projection;

import com.baidu.mapapi.model.LatLng;

public class SphericalMercatorProjection {

    final double mWorldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        mWorldWidth = worldWidth;
    }

    /**
     * @param latlng latlng
     * @return 使用球体墨卡托投影转化点
     */
    public Point toPoint(LatLng latlng) {
        // Longitude -180 to 180 maps to x from 0 to 1; for example, 0 degrees gives 0.5 before
        // scaling.
        double x = latlng.longitude / 360 + .5;

        double siny = Math.sin(Math.toRadians(latlng.latitude));
        // The sign flip makes y grow southward: the equator gives 0.5, and northern latitudes give
        // less than 0.5.
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;

        return new Point(x * mWorldWidth, y * mWorldWidth);
    }

    /**
     * @param point point
     * @return 使用球体墨卡托投影转换为经纬度
     */
    public LatLng toLatLng(Point point) {
        double x = point.x / mWorldWidth - 0.5;
        double lng = x * 360;

        double y = 0.5 - (point.y / mWorldWidth);
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);

        return new LatLng(lat, lng);
    }
}
