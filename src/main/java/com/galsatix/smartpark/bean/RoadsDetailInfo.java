/*
 * Plain data holder for one road-side parking section: an id, the operator, a name, an address and
 * a coordinate pair. Each field is set and read through its own accessor, and nothing is computed
 * or checked here.
 */
package com.galsatix.smartpark.bean;

/** A road-side parking section (month-card roads search). */
public class RoadsDetailInfo {
    /**
     * Same id that RoadsBackEvent.Data carries along with name and carrieroperator when a section
     * is picked.
     */
    private String parkelecid;
    private String carrieroperator;
    private String name;
    private String address;
    /**
     * Boxed Double, so latitude and longtitude stay null until set; unboxing them without a null
     * check throws NullPointerException.
     */
    private Double latitude;
    private Double longtitude;

    public String getParkelecid() {
        return parkelecid;
    }

    public void setParkelecid(String parkelecid) {
        this.parkelecid = parkelecid;
    }

    public String getCarrieroperator() {
        return carrieroperator;
    }

    public void setCarrieroperator(String carrieroperator) {
        this.carrieroperator = carrieroperator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Double longtitude) {
        this.longtitude = longtitude;
    }
}
