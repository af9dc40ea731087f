/*
 * Holder for one merchant's id, shop name, address, phone and range as strings, plus coordinates
 * as boxed Doubles, each with a getter and setter and no checks.
 */
package com.galsatix.smartpark.bean;

/** A merchant on the surround map. */
public class MerchatsNewInfo {
    private String merchatsId;
    private String shopName;
    private String shopAddress;
    private String contractTel;
    /**
     * range is text, not a number, so any comparison or sorting by it needs a parse first.
     */
    private String range;
    /**
     * Boxed Double: a missing coordinate reads as null, and passing it straight to a double
     * parameter throws NullPointerException on unboxing. Callers must check for null first.
     */
    private Double merchatsLatitude;
    private Double merchatsLongtitude;

    public String getMerchatsId() {
        return merchatsId;
    }

    public void setMerchatsId(String merchatsId) {
        this.merchatsId = merchatsId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getContractTel() {
        return contractTel;
    }

    public void setContractTel(String contractTel) {
        this.contractTel = contractTel;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public Double getMerchatsLatitude() {
        return merchatsLatitude;
    }

    public void setMerchatsLatitude(Double merchatsLatitude) {
        this.merchatsLatitude = merchatsLatitude;
    }

    public Double getMerchatsLongtitude() {
        return merchatsLongtitude;
    }

    public void setMerchatsLongtitude(Double merchatsLongtitude) {
        this.merchatsLongtitude = merchatsLongtitude;
    }
}
