package com.galsatix.smartpark.activityold.fragment;

import com.zhy.m.permission.PermissionProxy;

/**
 * do not edit me!
 */
public class HomepageOldFragment$$PermissionProxy implements PermissionProxy<HomepageOldFragment> {

    @Override
    public void grant(HomepageOldFragment target, int requestCode) {
        switch (requestCode) {
            case 0:
                target.requestLocationSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(HomepageOldFragment target, int requestCode) {
        switch (requestCode) {
            case 0:
                target.requestLocationFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(HomepageOldFragment target, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
