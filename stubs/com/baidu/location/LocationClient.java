// Stands in for Baidu location SDK's com.baidu.location.LocationClient: reports the device's fix through the AMap
// location stand-in (LocationManager's last known GPS/NETWORK fix and its address; 0, 0 when there is none).
package com.baidu.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final AMapLocationClient mClient;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption;

    public LocationClient(Context context) {
        mClient = new AMapLocationClient(context);
        mClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation fix) {
                // A failed fix (error code 12 or 13) still reaches listeners, at 0, 0 and without
                // address, and no location type is given, unlike Baidu's BDLocation with its
                // getLocType.
                boolean address = mOption.mIsNeedAddress && fix.getErrorCode() == 0;
                BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
                        address ? fix.getAddress() : null, address ? fix.getProvince() : null, address ? fix.getCity() : null);
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        setLocOption(new LocationClientOption());
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
        mClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(option.mScanSpan < 1000)
                .setInterval(Math.max(1000, option.mScanSpan)).setNeedAddress(option.mIsNeedAddress));
    }

    public void start() {
        mClient.startLocation();
    }

    public void stop() {
        mClient.stopLocation();
    }
}
