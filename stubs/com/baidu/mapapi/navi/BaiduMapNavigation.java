// Stands in for Baidu map SDK's com.baidu.mapapi.navi.BaiduMapNavigation: opens the Baidu Map app's driving route
// through its baidumap:// URI; throws BaiduMapAppNotSupportNaviException when no activity takes that URI.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option == null || option.mEndPoint == null) {
            throw new IllegalArgumentException("the end point of the navigation is missing");
        }
        String uri = "baidumap://map/direction?"
                + (option.mStartPoint == null ? "" : "origin=" + place(option.mStartPoint, option.mStartName) + "&")
                + "destination=" + place(option.mEndPoint, option.mEndName)
                + "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed or does not support navigation");
        }
        context.startActivity(intent);
        return true;
    }

    private static String place(LatLng point, String name) {
        return Uri.encode("latlng:" + point.latitude + "," + point.longitude + (name == null ? "" : "|name:" + name), ":,|");
    }
}
