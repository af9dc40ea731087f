/*
 * Routes permission results for MapSurroundFragment by request code. A grant of code 1 calls
 * requestLocationSuccess and a denial calls requestLocationFailed on the fragment passed in.
 * rationale has an empty body and needShowRationale returns false for every code.
 */
package com.galsatix.smartpark.activity.surround;

import com.zhy.m.permission.PermissionProxy;

/**
 * Maps request codes to the annotated handlers: 1 is REQUECT_CODE_LOCATION. Other codes are
 * ignored.
 */
public class MapSurroundFragment$$PermissionProxy implements PermissionProxy<MapSurroundFragment> {
    @Override
    public void grant(MapSurroundFragment source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(MapSurroundFragment source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestLocationFailed();
                break;
        }
    }

    @Override
    public void rationale(MapSurroundFragment source, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
