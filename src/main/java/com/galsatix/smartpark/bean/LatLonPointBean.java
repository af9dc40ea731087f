/*
 * Immutable latitude/longitude pair fixed in the constructor. There is no range check, so any
 * double, including NaN, is kept as given.
 */
package com.galsatix.smartpark.bean;

/** A latitude/longitude point. */
public class LatLonPointBean {
    private final double latitude;
    private final double longitude;

    public LatLonPointBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
