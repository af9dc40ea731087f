package com.galsatix.smartpark.common;

import android.text.TextUtils;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.GlobalUtils;

/** Start-up work that may run only after the privacy policy has been accepted (SplashActivity). */
public class LateInitHelper {

    public static void lateInitComponent() {
        GlobalApplication app = GlobalApplication.instance();
        // The device id (header primaryMechineCode) is read only after consent; GlobalApplication
        // loads the stored "DEVICE_ID" on later starts.
        if (TextUtils.isEmpty(GlobalApplication.deviceId)) {
            GlobalApplication.deviceId = GlobalUtils.getDeviceId(app);
            PreferencesUtils.putAppString(app, "DEVICE_ID", GlobalApplication.deviceId);
        }
    }
}
