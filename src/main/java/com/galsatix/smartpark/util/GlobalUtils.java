/*
 * Collects device, network and app identity values, mostly as JSONObjects. getDeviceInfo and
 * getNetWorkInfo each build a fresh object. On a JSONException they print it and still return the
 * partly filled object. getDeviceInfo relies on getDeviceId, which can fall back to a random id
 * kept in app preferences. getNetWorkInfo takes its ip from NetWorkUtils.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.common.Constants;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Device, network and app facts sent with requests. */
public class GlobalUtils {

    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        // Uses the JVM's http.agent property when it is set. Otherwise it builds a minimal
        // Mozilla-style string from the OS release and the device model.
        return TextUtils.isEmpty(ua) ? "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")" : ua;
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            device.put("os", "ANDROID");
            device.put("osVersion", Build.VERSION.RELEASE);
            device.put("vendor", Build.MANUFACTURER);
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            device.put("screenWidth", dm.widthPixels);
            device.put("screenHeight", dm.heightPixels);
            // density is the display scale factor (for example 3.0 on a 480 dpi screen), not the
            // dpi itself.
            device.put("density", dm.density);
            device.put("deviceId", getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }

    public static JSONObject getNetWorkInfo(Context context) {
        JSONObject network = new JSONObject();
        try {
            // NONE stays when there is no ConnectivityManager, no active network, or the active
            // network is not connected.
            String type = "NONE";
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Only Wi-Fi and mobile are told apart; any other connected type is reported as
                // OTHER.
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                        : info.getType() == ConnectivityManager.TYPE_MOBILE ? "CELLULAR" : "OTHER";
            }
            network.put("connectionType", type);
            network.put("ip", NetWorkUtils.getLocalIpAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return network;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // If the package info lookup throws, the compiled-in constant version name is returned
            // instead.
            return Constants.APP_VERSION_NAME;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** ANDROID_ID, or else a random id generated once and kept in the app preferences. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, the stored DEVICE_UUID is used instead. A new
        // 32-character hex UUID (dashes removed) is created and saved only when none is stored
        // yet, so later calls return the same value.
        if (TextUtils.isEmpty(id)) {
            id = PreferencesUtils.getAppString(context, "DEVICE_UUID");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferencesUtils.putAppString(context, "DEVICE_UUID", id);
            }
        }
        return id;
    }
}
