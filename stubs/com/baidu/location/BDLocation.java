// Stands in for Baidu location SDK's com.baidu.location.BDLocation: one fix (0, 0 and no address when there is none).
package com.baidu.location;

/**
 * Fixed at construction, with no setters, unlike Baidu's BDLocation, which has setLatitude and
 * others.
 */
public class BDLocation {
    private final double mLatitude, mLongitude;
    private final float mRadius;
    private final String mAddrStr, mProvince, mCity;

    BDLocation(double latitude, double longitude, float radius, String addrStr, String province, String city) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mAddrStr = addrStr;
        mProvince = province;
        mCity = city;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
