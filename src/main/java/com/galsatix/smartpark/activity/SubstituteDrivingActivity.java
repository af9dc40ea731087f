/*
 * Shows a Baidu map centred on the device and lets the user pick a start and a destination through
 * a search screen before placing an order. Once location permission is granted, LocationClient
 * sends a fix every 5000 ms to MyLocationListener. The listener converts each fix, draws the
 * user's dot, stores the position on the application object and, on a suitable fix,
 * reverse-geocodes it and moves the camera to it. The flags isFirstLocate and isMapStatusChange
 * are shared by the listener, the relocate button and the map callbacks, and decide whether a fix
 * may move the camera. Location updates follow onStart and onStop, and onDestroy stops the client,
 * destroys the map view and unregisters from EventBus.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.activity.surround.MyOrientationListener;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.T;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 代客泊车
 */
public class SubstituteDrivingActivity extends BaseJSGoodActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMapClickListener,OnGetGeoCoderResultListener,View.OnClickListener{

    /**
     * MPermissions passes this code back, and the permission proxy maps code 1 to
     * requestLocationSuccess and requestLocationFailed, so the two values must stay equal.
     */
    private static final int REQUECT_CODE_LOCATION = 1;
    private MapView mMapView;
    private TextView mTvCurrentLocation;
    private TextView mTvDestLocation;
    private BaiduMap mBaiduMap;
    private GlobalApplication mContext;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private LocationClient mLocationClient;
    /**
     * This instance is registered only when the relocate branch builds a new LocationClient;
     * initMapViewData registers a separate MyLocationListener instance.
     */
    private BDLocationListener mMyLocListener = new MyLocationListener();
    private MyOrientationListener mMyOrientationListener;
    /**
     * Latest heading from the orientation listener, copied into each location dot as its
     * direction.
     */
    private float mCurrentX;
    private RelativeLayout mRlRelocation;
    /**
     * Last fix in Baidu coordinates; it stays null until the first location arrives, and the
     * relocate button checks for that.
     */
    private LatLng baiduLatLng;
    /**
     * While true, the next suitable fix centres the map and reverse-geocodes it. The listener and
     * the geocode result clear it, and the relocate button sets it again.
     */
    private boolean isFirstLocate = true;
    /**
     * Set once the map starts changing, which stops later fixes from re-centring the map; onResume
     * and the relocate button clear it.
     */
    private boolean isMapStatusChange;
    private GeoCoder mSearch = null;
    private List<Text> mTextMarkerList = new ArrayList<>();
    private List<Marker> mMarkerList = new ArrayList<>();
    private int mLastBeforeIndex = -1;
    private LatLng mLastCenterLatLng =null;
    /**
     * Zoom used both for the first-fix camera move and for relocation; it lies inside the 3 to 21
     * range set on the map.
     */
    private float zoomNum = 17.0f;
    /**
     * Request codes that tell onActivityResult which text view receives the place name picked on
     * the search screen.
     */
    private static final int CODE_RESULT_FOR_CURRENT_SEARCH =  100;
    private static final int CODE_RESULT_FOR_DEST_SEARCH =  200;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_substitute_driving);
        mMapView =findViewById(R.id.mapview_surround);
        mRlRelocation = findViewById(R.id.rl_relocation);
        mTvCurrentLocation = findViewById(R.id.tv_current_location);
        mTvDestLocation = findViewById(R.id.tv_dest_location);
        mTvCurrentLocation.setOnClickListener(this);
        mTvDestLocation.setOnClickListener(this);

        mRlRelocation.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_place_order).setOnClickListener(this);
        mContext = (GlobalApplication) getApplicationContext();
        initMapViewData();
        // Requested after initMapViewData so that mLocationClient already exists when the grant
        // callback starts it.
        MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Builds the geocoder, map, location client, orientation listener and map listeners in that
     * order. It configures location requests but does not start them; they start only after
     * permission is granted.
     */
    private void initMapViewData(){
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // The client is set up here, but requestLocationSuccess or onStart starts it only once
        // location permission is held.
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(new MyLocationListener());
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);

        //关闭地图自带放大缩小按钮
        mMapView.showZoomControls(false);
        //设置地图放大缩小范围
        mBaiduMap.setMaxAndMinZoomLevel(21f, 3f);

        LocationClientOption option = new LocationClientOption();
        //打开GPS
        option.setOpenGps(true);
        //设置坐标类型
        option.setCoorType("bd09ll");

        //可选，默认0，即仅定位一次，设置发起定位请求的间隔时间为5000ms
        option.setScanSpan(5000);

        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode with direction off and the default icon: the dot is drawn but the map does
        // not follow it, so every camera move is made in code.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));

        //传感器监听初始化
        mMyOrientationListener = new MyOrientationListener(this);
        mMyOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
        // Started here so mCurrentX already holds a heading by the time fixes arrive.
        mMyOrientationListener.start();

        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Clearing the flag lets a later fix re-centre the map after returning to this screen, but
        // only while isFirstLocate is still true.
        isMapStatusChange=false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result reads "name"; a cancelled search leaves both texts as they
        // were, and an unknown request code is ignored.
        if(resultCode==Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            switch (requestCode){
                case CODE_RESULT_FOR_CURRENT_SEARCH:
                    mTvCurrentLocation.setText(name);
                    break;
                case CODE_RESULT_FOR_DEST_SEARCH:
                    mTvDestLocation.setText(name);
                    break;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the outcome through the permission proxy to the annotated
        // methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     *  使用权限
     */
    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        // Location updates start here, and again in onStart after onStop stopped them.
        mLocationClient.start();
    }

    /**
     *  拒绝权限
     */
    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The permission check keeps updates from starting before the user grants location; on the
        // first launch the grant callback starts them instead.
        if (mLocationClient != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationClient.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLocationClient != null) {
            // Updates stop while the screen is not visible; onStart starts them again.
            mLocationClient.stop();
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or empty reverse geocode leaves the stored city and isFirstLocate unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        String city = result.getAddressDetail().city;//获取市
        mContext.setLocationCity(city);

        LatLng location = result.getLocation();
        // Marks the first locate as done so later fixes leave the camera alone until the relocate
        // button re-arms it.
        isFirstLocate = false;
    }

    @Override
    public void onMapClick(LatLng mapLatLng) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * 在地图状态改变开始时调用此接口。
     *
     * @param mapStatus 地图状态改变开始时的地图状态
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
          // From the moment any map status change starts, fixes no longer move the camera.
          isMapStatusChange=true;
    }

    /**
     * 在地图状态改变开始时调用此接口。
     *
     * @param mapStatus    地图状态改变开始时的地图状态
     * @param reason 地图状态改变的原因
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    /**
     * 地图状态变化中
     *
     * @param mapStatus 当前地图状态
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        T.showShort(mContext,"");
    }

    /**
     *地图状态改变结束
     * @param mapStatus 地图状态改变结束后的地图状态
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    /**
     * 用户点击标注物的回调
     *
     * @param marker 被点击的标注物
     * @return true 如果停止事件传递给下一个监听者，否则 false
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_place_order:
                // A field that still shows "搜索目的地看看" counts as not chosen; the current location is
                // checked before the destination, so only one prompt is shown.
                if (mTvCurrentLocation.getText().equals("搜索目的地看看")){
                    T.showShort(mContext,"请先选择您的当前位置，再进行下单~");
                }else if (mTvDestLocation.getText().equals("搜索目的地看看")){
                    T.showShort(mContext,"请先选择您的目的地，再进行下单~");
                }else{
                    // With both fields set, the user only sees a confirmation toast.
                    T.showShort(mContext,"订单已提交~");
                }
                break;
            case R.id.rl_relocation:
                // 如果第一次定位失败则不执行动画
                if (baiduLatLng == null) {
                    if (mLocationClient == null) {
                        mLocationClient = new LocationClient(mContext);
                        mLocationClient.registerLocationListener(mMyLocListener);
                    }

                } else {
                    // Moves the camera back to the last fix at zoomNum (17 by default) and
                    // reverse-geocodes that point again.
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(baiduLatLng).zoom(zoomNum);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(baiduLatLng));
                    mLastCenterLatLng = baiduLatLng;
                    // Re-arms the listener's first-locate branch: isFirstLocate set to true and
                    // isMapStatusChange set to false let a later fix centre and geocode again.
                    isFirstLocate=true;
                    isMapStatusChange=false;
                }
                break;
            case R.id.tv_current_location:
                // Both fields open the same search screen; only the request code differs, and
                // onActivityResult uses it to pick the text view.
                Intent currentIntent = new Intent(SubstituteDrivingActivity.this,SearchParkingActivity.class);
                startActivityForResult(currentIntent,CODE_RESULT_FOR_CURRENT_SEARCH);
                break;
            case R.id.tv_dest_location:
                Intent destIntent = new Intent(SubstituteDrivingActivity.this,SearchParkingActivity.class);
                startActivityForResult(destIntent,CODE_RESULT_FOR_DEST_SEARCH);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        if (mMapView != null) {
            mMapView.onDestroy();
            // MyLocationListener checks for this null and drops fixes that arrive after the view
            // is destroyed.
            mMapView = null;
        }
        mBaiduMap.setMyLocationEnabled(false);
        ((SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE)).unregisterListener(mMyOrientationListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * For each fix, converts the coordinates with MapUtils.convertAmpToBaiduLoc and updates the
     * dot with the accuracy radius and mCurrentX. It stores the latitude, longitude, address and
     * region on the application object, then may centre the map once.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The converted point feeds the dot, the stored values and the camera; the raw
            // longitude is used only in the check below.
            baiduLatLng = MapUtils.convertAmpToBaiduLoc(new LatLng(location.getLatitude(), location.getLongitude()));
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(mCurrentX).latitude(baiduLatLng.latitude)
                    .longitude(baiduLatLng.longitude).build();
            mBaiduMap.setMyLocationData(locData);
            mContext.setLocationLatitude(baiduLatLng.latitude);
            mContext.setLocationLongtitude(baiduLatLng.longitude);
            mContext.setLocationAddress(location.getAddrStr());
            // Region is the province followed by the city, joined with no separator.
            mContext.setLocationRegion(location.getProvince()+location.getCity());
            // The map is centred only when the user has not moved it, a first locate is pending,
            // and the raw longitude is above 1.0. For example, a fix with longitude 0.0 or exactly
            // 1.0 is skipped, and the next fix 5000 ms later is tried again.
            if (!isMapStatusChange && isFirstLocate
                    && (Double.compare(location.getLongitude(), 1.0) > 0)) {
                mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(baiduLatLng));
                // Cleared at once rather than in the geocode callback, so fixes that arrive before
                // the result comes back do not send repeat requests.
                isFirstLocate = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(baiduLatLng).zoom(zoomNum);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

    }

}
