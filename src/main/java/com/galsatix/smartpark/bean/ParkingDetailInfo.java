/*
 * LitePal model for one history entry, with each field stored as its own column: user id, name,
 * address, coordinates, a type and a search mark. userId can be written but not read back through
 * this class.
 */
package com.galsatix.smartpark.bean;

import org.litepal.crud.DataSupport;

/** LitePal table of search history entries (parks from the server, POIs from the map search). */
public class ParkingDetailInfo extends DataSupport {
    private String userId;
    private String name;
    private String address;
    /**
     * These are primitive doubles, so an entry saved without coordinates reads back as 0.0 rather
     * than null.
     */
    private double latitude;
    private double longtitude;
    /**
     * type and searchmark are free text, and nothing here limits their values.
     */
    private String type;
    private String searchmark;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchmark() {
        return searchmark;
    }

    public void setSearchmark(String searchmark) {
        this.searchmark = searchmark;
    }
}
