/*
 * Read-only holder for one merchant: seven private string fields with getters, and no setters or
 * constructor arguments. Values can therefore only arrive through something that writes fields
 * directly, such as reflection-based parsing.
 */
package com.galsatix.smartpark.bean;

/** A merchant near a park (read by MerchantAdapter / SurroundMerchantPagerAdapter). */
public class MerchantInfo {
    private String merchantName;
    private String merchantAddre;
    private String merchantTel;
    private String merchantPic;
    /**
     * Distance and both coordinates are strings, so readers must parse them and handle null or
     * blank text.
     */
    private String merchantDistance;
    private String merchantLatitude;
    private String merchantLongtitude;

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantAddre() {
        return merchantAddre;
    }

    public String getMerchantTel() {
        return merchantTel;
    }

    public String getMerchantPic() {
        return merchantPic;
    }

    public String getMerchantDistance() {
        return merchantDistance;
    }

    public String getMerchantLatitude() {
        return merchantLatitude;
    }

    public String getMerchantLongtitude() {
        return merchantLongtitude;
    }
}
