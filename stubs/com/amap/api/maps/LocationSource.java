// Stands in for AMap 3D map SDK's com.amap.api.maps.LocationSource: the app feeds fixes to the map's location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
