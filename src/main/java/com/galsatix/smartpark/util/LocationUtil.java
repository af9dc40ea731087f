/*
 * Keeps one shared AMap location client that, once started, reports a position every two minutes
 * and writes each successful fix into GlobalApplication. getLocation must be called first: it
 * builds the client and options, and until then start and stop do nothing. destroy releases the
 * client, and after that isDestroy reports true until getLocation builds a new one. Two static
 * helpers check whether GPS or network location is switched on and open the system location
 * settings.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galsatix.smartpark.base.GlobalApplication;

public class LocationUtil implements AMapLocationListener {

    private static LocationUtil mLocationUtil;

    private LatLng gaodeLatlng;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    /**
     * The instance is created lazily without locking, so the first call is expected to come from a
     * single thread.
     */
    public static LocationUtil instance() {
        if (mLocationUtil == null) {
            mLocationUtil = new LocationUtil();
        }
        return mLocationUtil;
    }

    /**
     * Each call creates a fresh option and client and replaces any earlier ones.
     */
    public void getLocation(Context context) {
        clientOption = new AMapLocationClientOption();
        locationClient = new AMapLocationClient(context);//定位服务的客户端。宿主程序在客户端声明此类，并为其设定参数。

        locationCity();
    }

    private void locationCity() {
        setClientOption();
        locationClient.setLocationOption(clientOption);

        // The listener is attached right after startLocation, and the first fix is delivered to
        // onLocationChanged.
        if (!locationClient.isStarted()) {
            locationClient.startLocation();
        }

        //获取回调
        locationClient.setLocationListener(this);
    }

    /**
     * The interval is 1000 × 60 × 2 = 120000 ms, which is two minutes, and the network timeout is
     * 1000 × 20 = 20000 ms. setOnceLocation(false) keeps fixes coming until stop or destroy.
     */
    private void setClientOption() {
        /* 配置定位参数。定位模式设置为低功耗模式  */
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        /* 设置是否只定位一次。*/
        clientOption.setOnceLocation(false);
        /* 设置发起连续定位请求的时间间隔。单位毫秒。  */
        clientOption.setInterval(1000 * 60 * 2);
        /* 设置联网超时时间。单位毫秒。 */
        clientOption.setHttpTimeOut(1000 * 20);
        /* 设置是否使用缓存定位模式。 */
        clientOption.setLocationCacheEnable(false);
    }

    public void start() {
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    public void destroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    public boolean isDestroy() {
        return locationClient == null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {

            // An error code of 0 marks a successful fix; any other result is ignored and the last
            // stored coordinates stay.
            if (aMapLocation.getErrorCode() == 0) {

                GlobalApplication.instance().setLocationLatitude(aMapLocation.getLatitude());
                GlobalApplication.instance().setLocationLongtitude(aMapLocation.getLongitude());

                Log.e("111111111111", "定位经纬度: " + aMapLocation.getLongitude() + "::" + aMapLocation.getLatitude());
            }
        }
    }

    /**
     * 判断定位服务（GPS或网络定位）是否开启，返回ture 或者false
     */
    public final static boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Returns true if either provider is enabled, even if the other is off.
        if (isGpsProvider || isNetWorkProvider) {
            return true;
        }
        return false;
    }

    /**
     * 打开系统定位设置页面
     */
    public static void openLocal(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
}
