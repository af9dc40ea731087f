// Stands in for AMap location SDK's com.amap.api.location.AMapLocation (see AMapLocationClient for why): a fix with
// its address; error code 0 = located, 12 = no location permission, 13 = no fix (then latitude/longitude are 0).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int mErrorCode;
    String mAddress = "", mProvince = "", mCity = "", mDistrict = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
