// Stands in for AMap location SDK's com.amap.api.location.AMapLocationListener (see AMapLocationClient for why).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
