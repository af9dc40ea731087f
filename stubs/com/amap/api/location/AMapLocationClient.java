// Stands in for AMap location SDK's com.amap.api.location.AMapLocationClient. The served jar
// (com.amap.api:location:3.8.0) cannot locate on the JVM under Robolectric: it asks AMap's network service with cell
// and Wi-Fi data, so even with a GPS fix set in LocationManager it answers error 13 ("网络定位失败 ... #1302") at 0,0,
// and its worker thread throws NullPointerExceptions (no package signature, no bound APSService).
// This stand-in reports the fix Android's LocationManager holds (the newer of getLastKnownLocation for GPS and
// NETWORK; the host sets it), with address, province, city and district from android.location.Geocoder; when the
// Geocoder has no answer (Robolectric's has none unless its per-instance shadow is fed), from the nearest place of
// stubs/data/places.json within 100 km, else empty strings. Fixes go out on the main looper: at once, then every
// interval unless onceLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPlaces;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (mOption.mOnceLocation) {
                mStarted = false;
            } else {
                mHandler.postDelayed(this, mOption.mInterval);
            }
            AMapLocation location = locate();
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mStarted = true;
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        Location fix = null;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            } catch (SecurityException e) {
                AMapLocation denied = new AMapLocation("lbs");
                denied.mErrorCode = 12;
                return denied;
            } catch (IllegalArgumentException e) {
                // no such provider on this device
            }
        }
        if (fix == null) {
            AMapLocation none = new AMapLocation("lbs");
            none.mErrorCode = 13;
            return none;
        }
        AMapLocation location = new AMapLocation(fix);
        if (!mOption.mNeedAddress) {
            return location;
        }
        List<Address> found = null;
        try {
            found = new Geocoder(mContext, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
        } catch (Exception e) {
            // no geocoder service
        }
        if (found != null && !found.isEmpty()) {
            Address a = found.get(0);
            location.mAddress = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
            location.mProvince = text(a.getAdminArea());
            location.mCity = text(a.getLocality());
            location.mDistrict = text(a.getSubLocality());
        } else {
            JSONObject place = StubPlaces.nearest(fix.getLatitude(), fix.getLongitude(), 100000);
            if (place != null) {
                location.mProvince = place.optString("province");
                location.mCity = place.optString("city");
                location.mDistrict = place.optString("district");
                location.mAddress = location.mProvince + location.mCity + location.mDistrict + place.optString("address");
            }
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
