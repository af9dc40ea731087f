/*
 * Routes MPermissions results to ParkingShowActivity: request code 1 calls requestLocationSuccess
 * when granted and requestLocationFailed when denied. needShowRationale returns false for every
 * code, and rationale does nothing.
 */
package com.galsatix.smartpark.activity;

import com.zhy.m.permission.PermissionProxy;

public class ParkingShowActivity$$PermissionProxy implements PermissionProxy<ParkingShowActivity> {
    @Override
    public void grant(ParkingShowActivity source, int requestCode) {
            if (requestCode == 1) {
                source.requestLocationSuccess(); // @PermissionGrant
            }
    }

    @Override
    public void denied(ParkingShowActivity source, int requestCode) {
            if (requestCode == 1) {
                source.requestLocationFailed(); // @PermissionDenied
            }
    }

    @Override
    public void rationale(ParkingShowActivity source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
