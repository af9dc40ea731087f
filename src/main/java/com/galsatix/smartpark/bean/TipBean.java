package com.galsatix.smartpark.bean;

/** A named point for route planning in the map apps. */
public class TipBean {
    private final String name;
    private final LatLonPointBean point;

    public TipBean(String name, LatLonPointBean point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public LatLonPointBean getPoint() {
        return point;
    }
}
