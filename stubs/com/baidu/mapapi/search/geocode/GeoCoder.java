// Stands in for Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder: reverse geocoding from stubs/data/places.json
// (the city of the nearest place within 100 km, else RESULT_NOT_FOUND), answered on the main looper.
package com.baidu.mapapi.search.geocode;

import com.amap.api.services.core.StubPlaces;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class GeoCoder {
    private static final double MAX_DISTANCE = 100000;
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.mLocation == null) {
            return false;
        }
        final LatLng at = option.mLocation;
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                JSONObject nearest = StubPlaces.nearest(at.latitude, at.longitude, MAX_DISTANCE);
                ReverseGeoCodeResult.AddressComponent address = null;
                if (nearest != null) {
                    address = new ReverseGeoCodeResult.AddressComponent();
                    address.city = nearest.optString("city");
                }
                mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(at, address));
            }
        });
        return true;
    }
}
