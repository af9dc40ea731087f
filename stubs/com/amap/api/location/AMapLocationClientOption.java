// Stands in for AMap location SDK's com.amap.api.location.AMapLocationClientOption (see AMapLocationClient for why).
// Mode, Wi-Fi scan, mock, HTTP timeout and cache settings have nothing to act on here and are not kept.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Hight_Accuracy }

    long mInterval = 2000;
    boolean mOnceLocation;
    boolean mNeedAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        mInterval = Math.max(1000, interval);
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
