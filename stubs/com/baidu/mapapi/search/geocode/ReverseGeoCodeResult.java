// Stands in for Baidu map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the city at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    /**
     * Only city is kept here; the SDK's AddressComponent also has province, district and street.
     */
    public static class AddressComponent {
        public String city;
    }

    private final LatLng mLocation;
    private final AddressComponent mAddressDetail;

    ReverseGeoCodeResult(LatLng location, AddressComponent addressDetail) {
        mLocation = location;
        mAddressDetail = addressDetail;
        error = addressDetail == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
