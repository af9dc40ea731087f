/*
 * Converts Baidu coordinates to GCJ-02 and opens route planning in one of three external map apps.
 * Each jump method builds an app-specific URI, URL-encoding the names with enc and taking
 * coordinates from the TipBean points. open then fires an ACTION_VIEW intent limited to that app's
 * package. open does not check that the app is installed, and startActivity throws
 * ActivityNotFoundException when the package is absent, so checkApkExist is the guard to call
 * first.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.TipBean;

import java.net.URLEncoder;

/** Coordinate conversion and route planning in the Baidu, Gaode and Tencent map apps. */
public class MapDecryptUtil {

    /**
     * π·3000/180, the scale applied inside the sine and cosine correction terms of the conversion.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** Baidu BD-09 to GCJ-02 (used by Gaode and Tencent). */
    public static LatLonPointBean bd_decrypt(LatLonPointBean bd) {
        // The fixed BD-09 offsets are removed first, then the radius and angle are corrected in
        // polar form.
        double x = bd.getLongitude() - 0.0065;
        double y = bd.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // z·sin θ is the latitude and z·cos θ the longitude, passed in that order, matching x as
        // longitude and y as latitude above.
        return new LatLonPointBean(z * Math.sin(theta), z * Math.cos(theta));
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty package names return false without asking the PackageManager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Route in the Baidu map app; points are BD-09, mode e.g. "driving". */
    public static void jumpToBaiduMap(Context context, TipBean start, TipBean end, String mode) {
        // Baidu takes latitude,longitude pairs with coord_type=bd09ll, so both points must be
        // BD-09. mode is inserted without URL-encoding.
        String uri = "baidumap://map/direction?origin=name:" + enc(start.getName()) + "|latlng:" + latLng(start)
                + "&destination=name:" + enc(end.getName()) + "|latlng:" + latLng(end)
                + "&coord_type=bd09ll&mode=" + mode + "&src=andr." + context.getPackageName();
        open(context, uri, "com.baidu.BaiduMap");
    }

    /** Route in the Gaode map app; points are GCJ-02, t is the route type (0 = driving). */
    public static void jumpToGaodeMap(Context context, TipBean start, TipBean end, int t) {
        // Gaode takes separate slat/slon and dlat/dlon fields. The coordinates are plain decimal
        // doubles, while the names and the source package are URL-encoded.
        String uri = "amapuri://route/plan/?sourceApplication=" + enc(context.getPackageName())
                + "&slat=" + start.getPoint().getLatitude() + "&slon=" + start.getPoint().getLongitude() + "&sname=" + enc(start.getName())
                + "&dlat=" + end.getPoint().getLatitude() + "&dlon=" + end.getPoint().getLongitude() + "&dname=" + enc(end.getName())
                + "&dev=0&t=" + t;
        open(context, uri, "com.autonavi.minimap");
    }

    /** Driving route in the Tencent map app; points are GCJ-02. */
    public static void jumpToTengxunMap(Context context, TipBean start, TipBean end) {
        // Tencent takes latitude,longitude pairs like Baidu but has no coordinate type parameter.
        String uri = "qqmap://map/routeplan?type=drive&from=" + enc(start.getName()) + "&fromcoord=" + latLng(start)
                + "&to=" + enc(end.getName()) + "&tocoord=" + latLng(end) + "&referer=" + enc(context.getPackageName());
        open(context, uri, "com.tencent.map");
    }

    private static void open(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage pins the intent to one app, so no app chooser is shown.
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-Activity context, such as the application, start the map app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String latLng(TipBean tip) {
        return tip.getPoint().getLatitude() + "," + tip.getPoint().getLongitude();
    }

    /**
     * A null name becomes empty. URLEncoder form-encodes the text, so a space becomes "+".
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
