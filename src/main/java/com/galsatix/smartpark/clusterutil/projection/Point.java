package com.galsatix.smartpark.clusterutil.projection;

/**
 * A point in projected (world) coordinates.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
