/*
 * Routes permission results for SubstituteDrivingActivity by request code: code 1 calls
 * requestLocationSuccess when granted and requestLocationFailed when denied, and any other code is
 * ignored. No rationale callback is ever run, and needShowRationale returns false for every code.
 */
package com.galsatix.smartpark.activity;

import com.zhy.m.permission.PermissionProxy;

public class SubstituteDrivingActivity$$PermissionProxy implements PermissionProxy<SubstituteDrivingActivity> {

  @Override
  public void grant(SubstituteDrivingActivity target, int requestCode) {
    switch(requestCode) {
      case 1:
        target.requestLocationSuccess();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(SubstituteDrivingActivity target, int requestCode) {
    switch(requestCode) {
      case 1:
        target.requestLocationFailed();
        break;
      default:
        break;
    }
  }

  @Override
  public void rationale(SubstituteDrivingActivity target, int requestCode) {
    switch(requestCode) {
      default:
        break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch(requestCode) {
      default:
        break;
    }
    return false;
  }
}
