/*
 * Routes permission results from the permission library to the map fragment by request code: code
 * 1 goes to requestLocationSuccess or requestLocationFailed, code 3 to
 * requestAccessLocationSuccess or requestAccessLocationFailed, and any other code is ignored.
 * Rationale handling is empty and needShowRationale returns false, so no rationale step runs.
 */
package com.galsatix.smartpark.activity.surround;

import com.zhy.m.permission.PermissionProxy;

public class MapSurroundGaoDeFragment$$PermissionProxy implements PermissionProxy<MapSurroundGaoDeFragment> {
    @Override
    public void grant(MapSurroundGaoDeFragment source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestLocationSuccess();
                break;
            case 3:
                source.requestAccessLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(MapSurroundGaoDeFragment source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestLocationFailed();
                break;
            case 3:
                source.requestAccessLocationFailed();
                break;
        }
    }

    @Override
    public void rationale(MapSurroundGaoDeFragment source, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
