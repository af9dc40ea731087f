// Stands in for Baidu location SDK's com.baidu.location.LocationClientOption (GPS use and coordinate type are not
// choices here: the stand-in reports the device's fix as it is).
package com.baidu.location;

public class LocationClientOption {
    int mScanSpan;
    boolean mIsNeedAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 means a single fix. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
