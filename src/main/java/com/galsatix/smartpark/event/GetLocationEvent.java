/*
 * Event carrying whether location permission was granted, fixed when built and read through
 * isHasLocationPermission.
 */
package com.galsatix.smartpark.event;

public class GetLocationEvent {
    private boolean hasLocationPermission;

    public GetLocationEvent(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }

    public boolean isHasLocationPermission() {
        return hasLocationPermission;
    }
}
