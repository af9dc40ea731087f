/*
 * Shows a map of nearby parking in a fragment, fed by continuous AMap location updates, and lists
 * the parks returned by a server query both in a draggable bottom sheet and as map markers. The
 * first usable fix, the visibility reset, search results, type and charging filter taps, and
 * camera moves of 2500 m or more each call queryParkingInfoList, whose callback refills
 * mParkingList on the UI thread and rebuilds the markers through drawParkingMarkerStateIcon.
 * Marker titles carry list indexes, so mParkingList, mMarkerList and the adapter rows share one
 * order. Tapping a marker or a list row selects an index that the detail card, the web detail page
 * and navigation all read.
 */
package com.galsatix.smartpark.activity.surround;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.ScreenUtil;
import com.galsatix.jsjklibrary.utils.ScreenUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.MapParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSLocationSysSetDialog;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.ScrollLayout;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import jst.com.paylibrary.utils.T;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图找车位
 *
 */
public class  MapSurroundGaoDeFragment extends BaseJSJKFragment implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener,AMap.OnCameraChangeListener {

    /**
     * Request code for SearchParkingActivity; onActivityResult reads the latitude, longtitude,
     * parktype and name extras back under it.
     */
    private final static int CODE_RESULT_FOR_PARKING_SEARCH = 100;
    private final static int SYS_LOCATION_CODE = 2; //定位设置界面
    /**
     * Request codes 1 and 3 reach the annotated grant and denied methods through the permission
     * proxy; checkLocationPermission is the only place in this class that issues a request, and it
     * uses code 3.
     */
    private final static int REQUECT_CODE_LOCATION = 1;
    private final static int WRITE_COARSE_LOCATION_REQUEST_CODE = 3;

    private MapView gaodeMapView;
    private GlobalApplication mContext;
    private AMap gaodeMap;
    /**
     * Unselected icon of the marker at mLastBeforeIndex, saved before that marker is given its
     * selected icon so that switchDynamicMarkerDisplay can put it back.
     */
    private BitmapDescriptor mLastBitmapDescriptor;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Set by the map through activate and cleared by deactivate; onLocationChanged hands it only
     * the first usable fix after isFirstLoc is set.
     */
    private OnLocationChangedListener mListener = null;
    /**
     * Park markers in the same order as mParkingList; the marker at index i carries the title "i",
     * so a title parses straight back to a list position.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    private float zoomNum = 17;
    private MyLocationStyle myLocationStyle;
    /**
     * Latest update from the location client, with or without an error; it stays null until the
     * first callback, which the relocation button treats as not yet located.
     */
    private LatLng gaodeLatlng;
    /**
     * Centre used by the type and charging filters and by setUserVisibleHint; every usable fix and
     * every finished camera move overwrite it, so whichever came last wins.
     */
    private LatLng mCurrentLocation;
    /**
     * Point returned by SearchParkingActivity; the search marker is placed here and the camera is
     * moved to it.
     */
    private LatLng mMoveToLatLng;

    private ScrollLayout mScrollDown;
    private ContentListView mListView;
    private MapParkingAdapter mParkingAdapter;
    private RelativeLayout mRalyoutResult;
    private ImageView mIvChargeTip;
    private RelativeLayout mRlNoParkData;
    private RelativeLayout mRlSurroundBack;
    private ImageView mIvSurroundBack;
    private ImageView mImgviewParkingNavigation;
    private RelativeLayout mLayoutType;
    private RelativeLayout mRlayoutParkingItem;
    private TextView mTvParkingDistanceUnit;
    /**
     * Marker for the searched place. It has an empty title, so onMarkerClick ignores it, and it is
     * destroyed before each new search and on every relocation tap.
     */
    private Marker searchMarker;
    private RelativeLayout mRlCloseParklist;
    private RelativeLayout mRlRelocation;
    private TextView mTvSearch;
    private RelativeLayout mRlSurroundSearch;
    private TextView mTvParkingName;
    private TextView mTvParkingLeft;
    private TextView mTvParkingAll;
    private TextView mTvDataResult;
    private TextView mTvDataQueryType;
    private TextView mTvParkingDistance;
    private TextView mTvParkingDesc;
    private TextView mTvLeftParkingCompany;
    private TextView mTvQueryErrorToast;

    /**
     * Parks kept from the latest query after filtering. The same list is given to mParkingAdapter,
     * and its indexes match the marker titles and the list rows.
     */
    private ArrayList<ParkingNewInfo> mParkingList;
    private NavigationPopupWindow navPop;

    private boolean isClickMarker = false; //true 点击标记，scrollDown保持在scrollToExit状态
    private boolean permissionLocation = false;
    /**
     * Set after each query: true when the kept list came back empty or the query failed, false
     * when parks were found.
     */
    private boolean isQueryDataNull;
    /**
     * Index into mParkingList chosen by a list row tap or a marker tap; startDetailActivity and
     * the navigation button both read it.
     */
    private int mSelectPosition;

    private ArrayList<ParkingNewInfo> mParkingListRemovedDuplicated = new ArrayList<>();
    /**
     * parkingTypeSelect holds the active type filter: "" for all, "01" for the 路边 button and "02"
     * for the 车场 button. It is sent as parkType with each query.
     */
    private String searchPoiName, searchParkType, parkingTypeSelect = "";
    private Button mBtnParkingTypeShow;

    //All parking type
    private TextView mTvParkingTypeAll;
    private TextView mTvRoadsideParkingType;
    private TextView mTvIndoorParkingType;
    private RelativeLayout mRalyoutDataResult;
    private RelativeLayout mLayoutCharge;
    private TextView mTvChargeName;

    /**
     * When true, the next usable fix centres and zooms the map and runs a query. It is set back to
     * true when the fragment becomes visible or the code 3 permission is granted.
     */
    private boolean isFirstLoc = true;
    /**
     * Charging filter, toggled by rl_charge between "0" and "1"; while it is "1", the response
     * loop keeps only parks whose ifFav is "1".
     */
    private String chargingTypeSelect = "0";
    /**
     * True while the sheet is in its close state; a query response reads it to decide whether the
     * close-list bar stays visible.
     */
    private boolean isScrollToClose;
    private View mViewParkUnderLine;
    private TextView mTvChargeTip;
    private TextView mTvRecommendTip;
    private TextView mTvIndoorTip;
    private TextView mTvRoadTip;
    private TextView mTvWithholdingTip;
    private TextView mTvMonthcardTip;
    private TextView mTvRentTip;
    /**
     * Set from ShowSurrounFragmentEvent and cleared when the fragment is hidden; when it is true
     * and the charging filter is off, only parks with isRecommend "1" are kept.
     */
    private boolean isShowRecommendParking;
    /**
     * Route ends captured by showNavigationSheetDialog for its popup listener: the start is the
     * app-wide last location and the end is the chosen park.
     */
    private LatLonPointBean startPoint = null;
    private LatLonPointBean endPoint = null;
    private String startAdress;
    private String endAdress;
    private LinearLayout mllTotalParkCount;

    /**
     * Binds the map, search bar, type picker, charge toggle, result header and bottom sheet, and
     * makes this fragment the click handler for each of them. The sheet's drag callbacks keep the
     * header's visibility and margins in step with its open, close or exit state.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_gaode_map_surround_fragment);
        gaodeMapView = (MapView) findContentViewById(R.id.gaode_mapview);
        // The map view follows the fragment lifecycle: onCreate here receives the saved bundle,
        // and resume, pause, state saving and destroy are forwarded at the end of the class.
        gaodeMapView.onCreate(savedInstanceState);
        mTvQueryErrorToast = (TextView) findContentViewById(R.id.tv_query_error_toast);
        mRlRelocation = (RelativeLayout) findContentViewById(R.id.rl_relocation);
        mRlSurroundBack = (RelativeLayout) findContentViewById(R.id.rl_surround_back);
        mRlSurroundSearch = (RelativeLayout) findContentViewById(R.id.rl_surround_search);
        mTvSearch = (TextView) findContentViewById(R.id.tv_surround_search_text);
        mScrollDown = (ScrollLayout) findContentViewById(R.id.scroll_down_layout);
        mListView = (ContentListView) findContentViewById(R.id.list_view);
        mRalyoutDataResult = (RelativeLayout) findContentViewById(R.id.rlayout_query_data_result);
        mRalyoutResult = (RelativeLayout) findContentViewById(R.id.ralyout_query_result);
        mRlNoParkData = (RelativeLayout) findContentViewById(R.id.rl_no_parking_data);
        mTvDataResult = (TextView) findContentViewById(R.id.tv_query_result);
        mTvDataQueryType = (TextView) findContentViewById(R.id.tv_query_type);
        mBtnParkingTypeShow = (Button) findContentViewById(R.id.btn_all);
        mTvParkingTypeAll = (TextView) findContentViewById(R.id.tv_parking_type_all);
        mTvRoadsideParkingType = (TextView) findContentViewById(R.id.tv_parking_type_side);
        mTvIndoorParkingType = (TextView) findContentViewById(R.id.tv_parking_type_indoor);
        mIvSurroundBack = (ImageView) findContentViewById(R.id.imgview_surround_back);
        mLayoutType = (RelativeLayout) findContentViewById(R.id.layout_type_parking);
        mllTotalParkCount = (LinearLayout) findContentViewById(R.id.ll_total_park_count);
        mRlCloseParklist = (RelativeLayout) findContentViewById(R.id.rl_close_parklist);

        mLayoutCharge = (RelativeLayout) findContentViewById(R.id.rl_charge);
        mTvChargeName = (TextView) findContentViewById(R.id.tv_charge_name);
        mIvChargeTip = (ImageView) findContentViewById(R.id.iv_charge_tip);
        mViewParkUnderLine = findContentViewById(R.id.view_park_query_underline);
        mLayoutCharge.setOnClickListener(this);
        mLayoutType.setOnClickListener(this);
        mTvParkingTypeAll.setOnClickListener(this);
        mTvRoadsideParkingType.setOnClickListener(this);
        mTvIndoorParkingType.setOnClickListener(this);
        mBtnParkingTypeShow.setOnClickListener(this);

        mRlSurroundBack.setOnClickListener(this);
        mRlRelocation.setOnClickListener(this);
        mRlSurroundSearch.setOnClickListener(this);
        mRalyoutDataResult.setOnClickListener(this);
        mRlSurroundBack.setVisibility(View.GONE);
        findContentViewById(R.id.iv_speech_recognition).setOnClickListener(this);
        findContentViewById(R.id.rl_close_parklist).setOnClickListener(this);
        // Binds the parking card that onMarkerClick shows and showParkingDetail fills.
        initParkingItemView();
        // Registration lets onEventMainThread receive ShowSurrounFragmentEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // A row tap records its position and opens the detail page for mParkingList at that index;
        // the rows follow list order because the adapter is given mParkingList.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                startDetailActivity();
            }
        });

        // Each drag state sets its own header visibility and margins. setMarginsTop takes raw
        // pixels (70 or 12), while the scroll margin is converted from dp first.
        mScrollDown.setOnMoveActionListener(new ScrollLayout.OnMoveActionListener() {
            @Override
            public void OnMove(String onMoveType) {
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_OPEN.name())) {
                    L.i("tag", "ON_MOVE_TO_OPEN");
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.VISIBLE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
                    setMarginsTop(70);
                    setScrollMarginsTop(ScreenUtils.dip2px(getContext(),120));
                }
                // The close state shows the close-list bar and sets isScrollToClose, so later
                // query responses keep that bar visible.
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_CLOSE.name())) {
                    L.i("tag", "ON_MOVE_TO_CLOSE");
                    isScrollToClose = true;
                    mRalyoutDataResult.setVisibility(View.GONE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.VISIBLE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
                    setMarginsTop(70);
                    setScrollMarginsTop(ScreenUtils.dip2px(getContext(),20));
                }
                // The exit state, which setToExit at the end of this method and marker taps also
                // produce, hides the close bar and uses the smaller 12 px count margin.
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_EXIT.name())) {
                    L.i("tag", "ON_MOVE_TO_EXIT");
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
                    setMarginsTop(12);
                    setScrollMarginsTop(ScreenUtils.dip2px(getContext(),80));
                }
            }
        });
        // The sheet starts in its exit position; initScrollLayoutData sets that again once it has
        // configured the offsets.
        mScrollDown.setToExit();
    }

    /**
     * Moves the parking count row. Its layout params must be RelativeLayout params, or the cast
     * throws ClassCastException.
     */
    private void setMarginsTop(int marginTop){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mllTotalParkCount.getLayoutParams();
        params.topMargin =marginTop;
        mllTotalParkCount.setLayoutParams(params);
    }

    /**
     * Moves the sheet itself. The value is in pixels, so callers convert from dp first.
     */
    private void setScrollMarginsTop(int marginTop){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mScrollDown.getLayoutParams();
        params.topMargin = marginTop;
        mScrollDown.setLayoutParams(params);
    }


    /**
     * Each time the fragment becomes visible it resets the search, filters, markers and sheet,
     * queries around mCurrentLocation if one is known, and sets isFirstLoc again so the next
     * usable fix recentres the map and queries. If the views are not bound yet, the
     * NullPointerException that follows is caught and only printed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.d("cxd", "---setUserVisibleHint---");
        try {
            if (isVisibleToUser) {
                isScrollToClose = false;
                // The sheet goes to its exit state and the card hides before the query, so a fresh
                // non-empty response can open the sheet again.
                mScrollDown.setToExit();
                mRlayoutParkingItem.setVisibility(View.GONE);
                mRlCloseParklist.setVisibility(View.GONE);
                isClickMarker = false;
                mMarkerList.clear();
                searchPoiName = "";
                mTvSearch.setText(searchPoiName);

                if (gaodeMap != null) {
                    gaodeMap.clear();
                }
                if (mParkingList != null) {
                    mParkingList.clear();
                }
                // The query below sends this empty type, so a reshown fragment always starts from
                // the all-types list.
                parkingTypeSelect = "";

                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, parkingTypeSelect);
                }
                mBtnParkingTypeShow.setText("全部");
                parkingTypeSelect = "";
                isFirstLoc = true;
                // Requests location permission if either coarse or fine access is missing; a grant
                // restarts location through requestAccessLocationSuccess.
                checkLocationPermission();
            } else {
                // Hiding the fragment drops the recommend-only filter, so the next response keeps
                // every park unless a new event sets the filter again.
                isShowRecommendParking = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the list and the adapter before initMapViewData, because the location and camera
     * callbacks registered there call queryParkingInfoList, whose response writes into both.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mParkingList = new ArrayList<>();
        mParkingAdapter = new MapParkingAdapter(mContext, mParkingList, getActivity()
        );
        initMapViewData();
        initScrollLayoutData();
    }

    /**
     * Makes this fragment the map's location source, then starts a continuous high-accuracy
     * location client with 2000 ms updates that arrive in onLocationChanged. Two camera listeners
     * are set: this fragment, whose onCameraChangeFinish decides on a requery, and an anonymous
     * one that tracks the centre in mCurrentLocation.
     */
    private void initMapViewData() {
        if (gaodeMap == null) {
            gaodeMap = gaodeMapView.getMap();
        }

        // 设置定位监听
        gaodeMap.setLocationSource(this);
        //设置 定位蓝点的Style
        myLocationStyle = new MyLocationStyle();
        // The location layer refreshes every 2000 ms, the same interval as the client below.
        myLocationStyle.interval(2000);
        // Alpha 0 in both colours hides the accuracy circle around the location dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        gaodeMap.setMyLocationStyle(myLocationStyle);
        // 设置是否可触发定位并显示定位层
        gaodeMap.setMyLocationEnabled(true);

        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);// 设置是否返回地址信息（需配合使用逆地理编码）
        // Continuous mode keeps onLocationChanged firing until onDestroy, but only the first
        // usable fix after isFirstLoc is set moves the map.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);// 设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setMockEnable(false);// 设置是否允许模拟位置
        mLocationOption.setInterval(2000);// 设置定位间隔
        mLocationClient.setLocationOption(mLocationOption);
        // Starts without checking permission here; if permission is missing, the grant handler for
        // code 3 starts it again.
        mLocationClient.startLocation();

        gaodeMap.setOnMarkerClickListener(this);  //设置marker的点击事件
        gaodeMap.setOnCameraChangeListener(this);

        //地图移动事件，返回最后的目标点，
        gaodeMap.addOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Every finished move, whether from a pan or from code, replaces the centre that
                // the type filters query around.
                mCurrentLocation = cameraPosition.target;

            }
        });
    }

    /**
     * Restarts the location client if initMapViewData has created it; called after the code 3
     * permission is granted.
     */
    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stores the listener that the map hands over through LocationSource; onLocationChanged
        // passes the first usable fix to it.
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Runs on every location update. A usable fix publishes its coordinates, address and province
     * plus city to the application object, and showNavigationSheetDialog later reads these as the
     * route start. The map is moved and queried only for the first usable fix after isFirstLoc is
     * set.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix also arrives here, at 0,0; it is kept only for the relocation button, which
        // treats coordinates 0,0 as a failed fix. The map waits for a real fix.
        L.d("cxd", "onLocationChanged **** isFirstLoc = " + isFirstLoc);
        if (aMapLocation == null) {
            return;
        }

        gaodeLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        // Every real fix overwrites mCurrentLocation, which the type filter buttons query around.
        mCurrentLocation = gaodeLatlng;
        mContext.setLocationLatitude(gaodeLatlng.latitude); //回调获取纬度
        mContext.setLocationLongtitude(gaodeLatlng.longitude); //回调获取经度
        mContext.setLocationAddress(aMapLocation.getAddress()); //当前位置名称，逆地理编码
        mContext.setLocationRegion(aMapLocation.getProvince() + aMapLocation.getCity());//获取定位市区

        if (isFirstLoc) {
            // Zoom is set before the centre, so the map ends at level 18 on the fix.
            gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
            gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
            // Only this first fix is passed to the map's location listener; later fixes only
            // update the fields above.
            mListener.onLocationChanged(aMapLocation);
            // Cleared before the query, so later updates in continuous mode skip this block and
            // leave the user's view where it is.
            isFirstLoc = false;
            queryParkingInfoList(aMapLocation.getLatitude(), aMapLocation.getLongitude(), parkingTypeSelect);
        }
    }


    /**
     * Requests both location permissions under code 3 when either is missing; if both are already
     * granted, nothing happens and the client started in initMapViewData keeps running.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MPermissions.requestPermissions(this, WRITE_COARSE_LOCATION_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        }
    }

    /**
     * 定位失败时 提示打开GPS/WIFI获取当期位置
     */
    private void checkGPSIsOpen() {
        // Shown by the relocation button when the last update is at 0,0. The positive button
        // builds a location-settings intent, but on API 9 and above its action and data are
        // replaced so it opens this app's details screen; the FROYO branch is reached only below
        // API 9. The result comes back to onActivityResult under SYS_LOCATION_CODE, and the
        // negative button only dismisses the dialog.
        JSLocationSysSetDialog.Builder builder = new JSLocationSysSetDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
                }
                startActivityForResult(intent, SYS_LOCATION_CODE);
                dialog.dismiss();
            }

        }).setNegativeButton("不了，谢谢", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    private void initScrollLayoutData() {
        mScrollDown.setScrollLength(ScreenUtils.dip2px(getActivity(), 70)); //滑动的位置，距离topView底部的距离(用于控制列表的最小可见距离)或者距离mMinOffset的距离
        mScrollDown.setMinOffset(0);
        // Half the screen height in pixels, e.g. 960 on a screen 1920 pixels tall.
        mScrollDown.setMaxOffset((int) (ScreenUtil.getScreenHeight(getActivity()) * 0.5));
        mScrollDown.setExitOffset(ScreenUtil.dip2px(getActivity(), 50));
        mScrollDown.setIsSupportExit(true);
        mScrollDown.setAllowHorizontalScroll(true);
        mScrollDown.setOnScrollChangedListener(mOnScrollChangedListener);
        mScrollDown.setToExit();
        // Alpha 0 makes the sheet's own background transparent; its visible look comes from the
        // list backgrounds that the drag states swap.
        mScrollDown.getBackground().setAlpha(0);
        mScrollDown.setmListView(mListView);
    }

    /**
     * The hooks are left empty; drag state changes are handled by the OnMoveActionListener set in
     * initView.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float currentProgress) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {

        }

        @Override
        public void onChildScroll(int top) {
        }
    };

    /**
     * Opens the park detail page in WebViewActivity for mParkingList at mSelectPosition, passing
     * park code, distance, bill rule, type and gps as query parameters; parkAreaId is appended
     * only when it is non-empty. The values are concatenated as they are, so the gps keeps its
     * comma.
     */
    private void startDetailActivity() {
        JSONObject requestParamObject = new JSONObject();

        Intent webViewIntent = new Intent();
        String parkelecid = mParkingList.get(mSelectPosition).getParkNo();
        String range = mParkingList.get(mSelectPosition).getRange();
        String billRuleId = mParkingList.get(mSelectPosition).getBillRuleId();
        String gps = mParkingList.get(mSelectPosition).getGps();
        String parkType = mParkingList.get(mSelectPosition).getParkType();
        String parkAreaId = mParkingList.get(mSelectPosition).getParkAreaId();

        // Example: parkCode P1, range 350, billRuleId 7, parkType 1, gps 120.1,30.2 and no area id
        // give ?parkCode=P1&distance=350&billRuleId=7&parkType=1&gps=120.1,30.2.
        String webviewUrl = Constants.PARK_PARK_INFO + "?parkCode=" + parkelecid + "&distance=" + range + "&billRuleId=" +
                billRuleId + "&parkType=" + parkType + "&gps=" + gps + (TextUtils.isEmpty(parkAreaId) ? "" : "&parkAreaId=" + parkAreaId);
        webViewIntent.setClass(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
        // The JSONObject is never filled, so the page receives "{}" as its parameters.
        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true); //非外部的网页
        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webViewIntent);
    }


    /**
     * Binds the single parking card that is reused for every marker tap; showParkingDetail refills
     * its texts and tags each time.
     */
    private void initParkingItemView() {
        mRlayoutParkingItem = (RelativeLayout) findContentViewById(R.id.rlayout_parking_item);

        mTvParkingName = (TextView) findContentViewById(R.id.tv_parking_name);
        mTvLeftParkingCompany = (TextView) findContentViewById(R.id.tv_left_parking_company);
        mTvParkingDesc = (TextView) findContentViewById(R.id.tv_parking_desc);
        mTvParkingLeft = (TextView) findContentViewById(R.id.tv_left_parking_count);
        mTvParkingAll = (TextView) findContentViewById(R.id.tv_all_parking_count);
        mTvParkingDistance = (TextView) findContentViewById(R.id.tv_distance);
        mTvParkingDistanceUnit = (TextView) findContentViewById(R.id.tv_distance_unit);
        mImgviewParkingNavigation = (ImageView) findContentViewById(R.id.imgview_parking_navigation);
        mTvRecommendTip = (TextView) findContentViewById(R.id.tv_recommend_tip);
        mTvIndoorTip = (TextView) findContentViewById(R.id.tv_indoor_tip);
        mTvRoadTip = (TextView) findContentViewById(R.id.tv_road_tip);
        mTvChargeTip = (TextView) findContentViewById(R.id.tv_charge_tip);
        mTvWithholdingTip = (TextView) findContentViewById(R.id.tv_withholding_tip);
        mTvMonthcardTip = (TextView) findContentViewById(R.id.tv_monthcard_tip);
        mTvRentTip = (TextView) findContentViewById(R.id.tv_rent_tip);

        // Tapping the card opens the detail page and the arrow opens navigation, both for
        // mSelectPosition.
        mRlayoutParkingItem.setOnClickListener(this);
        mImgviewParkingNavigation.setOnClickListener(this);
    }

    /**
     * Dispatches every registered view by id. The three type buttons hide the card, close the
     * picker, relabel the button and query the current centre with their type code before storing
     * that code in parkingTypeSelect; rl_charge flips the charging flag and requeries with the
     * stored type.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_surround_back:
                EventBus.getDefault().post(new SurroundBackEvent(true));
                break;
            // Reopens the sheet from its close state with the same header setup as the open drag
            // state.
            case R.id.rl_close_parklist:
                mRalyoutDataResult.setVisibility(View.VISIBLE);
                mViewParkUnderLine.setVisibility(View.VISIBLE);
                mRlCloseParklist.setVisibility(View.GONE);
                mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
                mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
                mScrollDown.setToOpen();
                break;
            case R.id.iv_speech_recognition:
                mRlayoutParkingItem.setVisibility(View.GONE);
                isClickMarker = false;
                Intent speechIntent = new Intent(getActivity(), SearchParkingActivity.class);
                speechIntent.putExtra("isSpeechRecognition", true);
                startActivityForResult(speechIntent, CODE_RESULT_FOR_PARKING_SEARCH);
                break;
            // Null means no update has come yet, so nothing moves; 0,0 offers the settings dialog.
            // Otherwise the camera flies back to the fix, and that finished move requeries only if
            // it is 2500 m or more from the last query centre.
            case R.id.rl_relocation:
                if (gaodeLatlng == null) {
                    // 尚未定位，不做处理
                } else if (gaodeLatlng.latitude == 0 && gaodeLatlng.longitude == 0) {
                    checkGPSIsOpen();
                } else {
                    gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(gaodeLatlng));
                    isMapStatusChange = false;
                }
                // The search marker is removed in every branch, even when the camera does not
                // move.
                if (searchMarker != null) {
                    searchMarker.destroy();
                }
                break;
            case R.id.rlayout_query_data_result:
               mScrollDown.setToOpen();
                break;
            case R.id.rl_surround_search:
                mRlayoutParkingItem.setVisibility(View.GONE);
                isClickMarker = false;
                Intent intent = new Intent(getActivity(), SearchParkingActivity.class);
                startActivityForResult(intent, CODE_RESULT_FOR_PARKING_SEARCH);
                break;
            case R.id.rlayout_parking_item:
            case R.id.rlayout_merchats_item:
                startDetailActivity();
                break;
            case R.id.imgview_parking_navigation:
                // Navigation targets the park at mSelectPosition, which the last marker or row tap
                // set.
                showNavigationSheetDialog(mParkingList.get(mSelectPosition).getParkLatitude(),
                        mParkingList.get(mSelectPosition).getParkLongtitude(), mParkingList.get(mSelectPosition).getAddress());
                break;
            case R.id.btn_all:
                showParkingType(true);
                break;
            case R.id.tv_parking_type_all:
                mRlayoutParkingItem.setVisibility(View.GONE);
                showParkingType(false);
                mBtnParkingTypeShow.setText("全部");
                // If no centre is known yet, the label and the stored type still change, but
                // nothing is queried now.
                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "");
                }
                parkingTypeSelect = "";
                break;
            case R.id.tv_parking_type_side:
                mRlayoutParkingItem.setVisibility(View.GONE);
                showParkingType(false);
                mBtnParkingTypeShow.setText("路边");
                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "01");
                }
                parkingTypeSelect = "01";
                break;
            case R.id.tv_parking_type_indoor:
                mRlayoutParkingItem.setVisibility(View.GONE);
                showParkingType(false);
                mBtnParkingTypeShow.setText("车场");
                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
                }
                parkingTypeSelect = "02";
                break;
            // Tapping the picker background closes it without changing the filter.
            case R.id.layout_type_parking:
                showParkingType(false);
                break;
            case R.id.rl_charge:
                // Toggles between "0" and "1"; the response loop reads this flag, so the requery
                // below applies it.
                if (StringUtils.isEquals(chargingTypeSelect, "0")) {
                    chargingTypeSelect = "1";
                } else {
                    chargingTypeSelect = "0";
                }
                showChargingTypeSelected(chargingTypeSelect);

                // The requery uses the stored type; these three branches cover every value that
                // this class assigns to parkingTypeSelect.
                if(StringUtils.isEquals(parkingTypeSelect,"01")){
                    if (mCurrentLocation != null) {
                        queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "01");
                    }
                }else if(StringUtils.isEquals(parkingTypeSelect,"02")){
                    if (mCurrentLocation != null) {
                        queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
                    }
                }else if(StringUtils.isEquals(parkingTypeSelect,"")){
                    if (mCurrentLocation != null) {
                        queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "");
                    }
                }

                break;
        }
    }

    /**
     * Clears the search text on every result, a cancelled one included. Only RESULT_OK goes on:
     * the settings and permission codes restart location, and a search result moves the camera to
     * the chosen point, places a fresh search marker and queries parks there with the current
     * type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTvSearch.setText("");

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SYS_LOCATION_CODE:
            case WRITE_COARSE_LOCATION_REQUEST_CODE:
                if (mLocationClient != null) {
                    mLocationClient.startLocation();
                }
                break;
            case CODE_RESULT_FOR_PARKING_SEARCH:
                try {
                    // Posted before the extras are read, so the event still fires if reading the
                    // result throws afterwards.
                    EventBus.getDefault().post(new SurroundTabGoneEvent(true));
                    // Missing extras default to 0, which puts the marker and the query at 0,0.
                    double lat = data.getDoubleExtra("latitude", 0);
                    double lng = data.getDoubleExtra("longtitude", 0);
                    searchParkType = data.getStringExtra("parktype");
                    searchPoiName = data.getStringExtra("name");

                    if (!StringUtils.isEmpty(searchPoiName)) {
                        mTvSearch.setText(searchPoiName);
                    } else {
                        mTvSearch.setText("");
                    }

                    mMoveToLatLng = new LatLng(lat, lng);
                    // With mLastCenterLatLng set to the search point, the camera move that follows
                    // ends 0 m from it, so onCameraChangeFinish does not query a second time; the
                    // explicit query below covers that point.
                    mLastCenterLatLng = mMoveToLatLng;
                    gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(mMoveToLatLng));
                    if (searchMarker != null) {
                        searchMarker.destroy();
                    }
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.view_map_current_marker, null);
                    ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
                    TextView tvCarseatLeftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
                    ivMarker.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_navigation));

                    // The empty title makes onMarkerClick ignore this marker. Its zIndex 2 equals
                    // that of the park marker at index 1, because addMarkers uses 2 times the
                    // index.
                    searchMarker = gaodeMap.addMarker(new MarkerOptions().position(mMoveToLatLng)
                            .anchor(0.5f, 0.2f)
                            .draggable(false)
                            .zIndex(2)  //若有多个Marker重叠，zIndex更大的会覆盖在较小的之上
                            .infoWindowEnable(false)
                            .title("")
                            .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view))));

                    // The exit state keeps the sheet out of the way while the query runs; the
                    // response opens it again if parks are found.
                    mScrollDown.scrollToExit();
                    queryParkingInfoList(lat, lng, parkingTypeSelect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    //充电选择
    private void showChargingTypeSelected(String type) {
        // Only "0" and "1" change the charge button; any other value leaves it as it is.
        switch (type) {
            case "0":
                mTvChargeName.setTextColor(getResources().getColor(R.color.cl_333333));
                mIvChargeTip.setImageResource(R.drawable.ic_map_charge);
                break;
            case "1":
                mTvChargeName.setTextColor(getResources().getColor(R.color.cl_09B89A));
                mIvChargeTip.setImageResource(R.drawable.ic_map_charge_active);
                break;
        }
    }

    /**
     * Builds a navigation popup from the app-wide last location to the given park and wires up its
     * buttons. The points and addresses are kept in fields, so the listener uses the values from
     * this call. Each app button checks for an installed package before handing over start and
     * end; the first button passes the raw points, the other two pass the points after
     * MapDecryptUtil.bd_decrypt.
     */
    void showNavigationSheetDialog(Double endLat, Double endLng, String endAddr) {
        navPop = new NavigationPopupWindow(getActivity());

        endPoint = new LatLonPointBean(endLat, endLng);
        // The start comes from the application object that onLocationChanged fills, not from the
        // camera centre.
        startPoint = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = endAddr;

        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                TipBean startBaidu = new TipBean(startAdress, startPoint);
                TipBean endBaidu = new TipBean(endAdress, endPoint);
                TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startPoint));
                TipBean endGaode = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endPoint));

                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            //开启百度地图app
                            MapDecryptUtil.jumpToBaiduMap(mContext, startBaidu, endBaidu, "driving");
                        } else {
                            T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            //开启高德地图app
                            MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                        } else {
                            T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                            //开启腾讯地图app
                            MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                        } else {
                            T.showLong(mContext, "您未安装腾讯地图哦～");
                        }
                        break;
                    // Within this listener, the close button is the only one that dismisses the
                    // popup.
                    case R.id.img_navi_close:
                        navPop.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the type picker with the current parkingTypeSelect drawn as selected and the other two
     * plain, or hides the picker when isShow is false. setCompoundDrawables uses each drawable's
     * bounds, so every drawable is first sized to its minimum width and height.
     */
    private void showParkingType(boolean isShow) {
        if (isShow) {
            mLayoutType.setVisibility(View.VISIBLE);
            switch (parkingTypeSelect) {
                case "":
                    Drawable drawableAllSelect = getResources().getDrawable(R.drawable.ic_map_park_all_select);
                    drawableAllSelect.setBounds(0, 0, drawableAllSelect.getMinimumWidth(), drawableAllSelect.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAllSelect, null, null);
                    Drawable drawableSide = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableSide.setBounds(0, 0, drawableSide.getMinimumWidth(), drawableSide.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSide, null, null);
                    Drawable drawableIndoor = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableIndoor.setBounds(0, 0, drawableIndoor.getMinimumWidth(), drawableIndoor.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor, null, null);
                    break;
                case "01":  //路边车位
                    Drawable drawableAll = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableAll.setBounds(0, 0, drawableAll.getMinimumWidth(), drawableAll.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAll, null, null);
                    Drawable drawableSideSelect = getResources().getDrawable(R.drawable.ic_map_park_side_select);
                    drawableSideSelect.setBounds(0, 0, drawableSideSelect.getMinimumWidth(), drawableSideSelect.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSideSelect, null, null);
                    Drawable drawableIndoor1 = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableIndoor1.setBounds(0, 0, drawableIndoor1.getMinimumWidth(), drawableIndoor1.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor1, null, null);
                    break;
                case "02":  //车场车位
                    Drawable drawableAll1 = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableAll1.setBounds(0, 0, drawableAll1.getMinimumWidth(), drawableAll1.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAll1, null, null);
                    Drawable drawableSide1 = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableSide1.setBounds(0, 0, drawableSide1.getMinimumWidth(), drawableSide1.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSide1, null, null);
                    Drawable drawableIndoor2 = getResources().getDrawable(R.drawable.ic_map_park_indoor_select);
                    drawableIndoor2.setBounds(0, 0, drawableIndoor2.getMinimumWidth(), drawableIndoor2.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor2, null, null);
                    break;
            }
        } else {
            mLayoutType.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a JSON request with app version, client id, device type "1", gps, search range, park
     * type and top account. Results are applied inside runOnUiThread and skipped when the fragment
     * has no activity. A failure or a body that cannot be parsed clears the list and markers and
     * shows the no-data view; a non-2xx reply only switches the views to that state before
     * throwing.
     */
    private void queryParkingInfoList(double latitude, double longtitude, String parkType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            // Longitude comes first, e.g. latitude 30.25 and longitude 120.16 give "120.16,30.25";
            // addMarkers reads park gps in the same order.
            jsonObject.put("gps", longtitude + "," + latitude);
            // The range comes from preferences under LOCATION_RANGE_KEY, with "5000" when it is
            // unset.
            jsonObject.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).getSPString(Constants.LOCATION_RANGE_KEY, "5000"));
            jsonObject.put("parkType", parkType);
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(),
                    new CommonHttpCallback(getActivity()) {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // No activity: the screen is gone, and nothing is shown.
                            final Activity activity = MapSurroundGaoDeFragment.this.getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                                    mParkingList.clear();
                                    isQueryDataNull = true;
                                    mRlNoParkData.setVisibility(View.VISIBLE);
                                    mRalyoutResult.setVisibility(View.GONE);
                                    mRlCloseParklist.setVisibility(View.GONE);
                                    // The adapter is set again after the list is cleared so the
                                    // list view drops its old rows, and drawParkingMarkerStateIcon
                                    // removes the old markers for the now empty list.
                                    mListView.setAdapter(mParkingAdapter);
                                    mParkingAdapter.notifyDataSetChanged();
                                    mScrollDown.setVisibility(View.GONE);
                                    drawParkingMarkerStateIcon(mParkingList);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            // No activity: the screen is gone, and the answer is not shown.
                            final Activity activity = MapSurroundGaoDeFragment.this.getActivity();
                            // A non-2xx reply switches to the no-data view but leaves mParkingList
                            // and the markers as they were, then throws an IOException out of
                            // onResponse.
                            if (!response.isSuccessful()) {
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isQueryDataNull = true;
                                        mRlNoParkData.setVisibility(View.VISIBLE);
                                        mRalyoutResult.setVisibility(View.GONE);
                                        mScrollDown.setVisibility(View.GONE);
                                        mRlCloseParklist.setVisibility(View.GONE);
                                    }
                                });
                                throw new IOException("Unexpected code " + response);
                            }

                            // The body is read on the callback thread; an empty body, or no
                            // activity, leaves the current list and markers untouched.
                            final String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData) && activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // "data" is read as a string and parsed again as an
                                            // object holding queryParkListBeanList; a missing
                                            // array gives an empty list, while a missing "data"
                                            // key throws into the catch below.
                                            mParkingList.clear();
                                            L.e("JS_PARKING_APP", "responseData:" + responseData);
                                            JSONObject responseDataJsonObject = new JSONObject(responseData);
                                            String responseDataStr = responseDataJsonObject.getString("data");
                                            JSONObject responseDataObject = new JSONObject(responseDataStr);
                                            JSONArray responseDataArray = responseDataObject.optJSONArray("queryParkListBeanList");
                                            if (responseDataArray != null) {
                                                for (int i = 0; i < responseDataArray.length(); i++) {
                                                    JSONObject parkObject = responseDataArray.getJSONObject(i);
                                                    ParkingNewInfo parkingNewInfo = new Gson().fromJson(parkObject.toString(), new TypeToken<ParkingNewInfo>() {
                                                    }.getType());
                                                    // The index is the list size before any add, so each
                                                    // kept park's index equals its position; e.g. if the
                                                    // first of three parks is filtered out, the next
                                                    // kept park still gets 0.
                                                    parkingNewInfo.setParkInListIndex(mParkingList.size()); //刷新Marker使用此索引值
                                                    // The filters exclude each other: with charging on,
                                                    // only ifFav "1" parks are kept and the recommend
                                                    // flag is ignored; otherwise the recommend flag,
                                                    // when set, keeps only parks with isRecommend "1" in
                                                    // the raw JSON.
                                                    if (StringUtils.isEquals(chargingTypeSelect, "1")) { //充电选择
                                                        if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                                                            mParkingList.add(parkingNewInfo);
                                                        }
                                                    } else {
                                                        if (isShowRecommendParking) {
                                                            if (StringUtils.isEquals(parkObject.optString("isRecommend"), "1")) {
                                                                mParkingList.add(parkingNewInfo);
                                                            }
                                                        } else {
                                                            mParkingList.add(parkingNewInfo);
                                                        }
                                                    }
                                                }
                                            }

                                            mScrollDown.setVisibility(View.VISIBLE);
                                            // The close bar follows the sheet's last drag state,
                                            // so a refresh while the sheet is closed keeps the
                                            // bar.
                                            if(isScrollToClose){
                                                mRlCloseParklist.setVisibility(View.VISIBLE);
                                            }else{
                                                mRlCloseParklist.setVisibility(View.GONE);
                                            }

                                            // An empty result hides the sheet and shows the
                                            // no-data view with a count of "0"; otherwise the
                                            // sheet opens and the count shows the kept parks, e.g.
                                            // 7 parks show "7" followed by "个车场".
                                            if (ListUtils.isEmpty(mParkingList)) {
                                                isQueryDataNull = true;
                                                mRlNoParkData.setVisibility(View.VISIBLE);
                                                mRalyoutResult.setVisibility(View.GONE);
                                                mScrollDown.setVisibility(View.GONE);
                                                mTvDataResult.setText("0");
                                            } else {
                                                isQueryDataNull = false;
                                                mRlNoParkData.setVisibility(View.GONE);
                                                mRalyoutResult.setVisibility(View.VISIBLE);
                                                mScrollDown.setVisibility(View.VISIBLE);
                                                mScrollDown.scrollToOpen();
                                                mTvDataQueryType.setText("个车场");
                                                mTvDataResult.setText("" + mParkingList.size());
                                            }
                                            // The markers are rebuilt before the adapter is set;
                                            // drawParkingMarkerStateIcon also passes the list to
                                            // the adapter.
                                            drawParkingMarkerStateIcon(mParkingList);
                                            mListView.setAdapter(mParkingAdapter);
                                            mParkingAdapter.setParkingList(mParkingList);
                                        } catch (Exception e) {
                                            // Any error in parsing or drawing markers falls back
                                            // to the same empty state as a network failure.
                                            e.printStackTrace();
                                            mParkingList.clear();
                                            isQueryDataNull = true;
                                            mRlCloseParklist.setVisibility(View.GONE);
                                            mRlNoParkData.setVisibility(View.VISIBLE);
                                            mScrollDown.setVisibility(View.GONE);
                                            mRalyoutResult.setVisibility(View.GONE);
                                            mListView.setAdapter(mParkingAdapter);
                                            mParkingAdapter.setParkingList(mParkingList);
                                            drawParkingMarkerStateIcon(mParkingList);
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制车位的Marker
     */
    private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingList) {
        // Replaces every park marker with new ones built from mParkingList, resets the selection
        // to index 0 and caches marker 0's unselected icon for the first
        // switchDynamicMarkerDisplay. The parameter is only passed to the adapter; every caller
        // passes mParkingList.
        if (!ListUtils.isEmpty(mMarkerList)) {
            for (Marker marker : mMarkerList) {  //循环遍历移除Marker
                marker.destroy();
            }

            //清除已存在的所有Marker
            mMarkerList.clear();
            // With the old markers gone, no marker selection holds, so the next finished camera
            // move hides the card.
            isClickMarker = false;
        }

        addMarkers();
        // Selection state restarts at index 0 for the new markers.
        mItemPosition = 0;
        mLastBeforeIndex = 0;
        mParkingAdapter.setParkingList(parkingList);

        // Marker 0's unselected icon is cached, so the first switchDynamicMarkerDisplay can restore
        // it; this also replaces the -1 start value of mLastBeforeIndex.
        mLastBeforeIndex = mItemPosition;  //记下当前Marker位置
        if (mMarkerList.size() > 0) {
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getOptions().getIcon();
        }
        if (mParkingList.size() > 0) {
            getSelectMarker(mItemPosition, true);
        }

    }

    /**
     * 添加地图标记
     */
    private void addMarkers() {
        // First shifts each park's gps by a random amount, then adds one marker per park from the
        // shifted values, titled with its list index and stacked by zIndex 2 times the index so
        // later parks draw on top. The shift is written back into each ParkingNewInfo, so
        // startDetailActivity sends the shifted gps. Each gps must be two comma-separated numbers,
        // or split or parsing throws here and ends in the query's catch.
        int tempIndex = 0;

        // 给每个车场坐标加上随机的微小偏移
        for (ParkingNewInfo parkingNewInfo : mParkingList) {
            Double gpsBegin = Double.valueOf(parkingNewInfo.getGps().split(",")[0]);
            Double gpsEnd = Double.valueOf(parkingNewInfo.getGps().split(",")[1]);
            // nextInt(5) gives 0 to 4, so the offset is 1 to 5 divided by 100000, e.g. 3 gives
            // 0.00004; the same offset is added to both coordinates.
            double randomCount = (Double.valueOf(new SecureRandom().nextInt(5)) + 1.0) / 100000.0;  //随机生成
            parkingNewInfo.setGps(String.format("%s,%s", gpsBegin + randomCount, gpsEnd + randomCount));
        }

        //循环添加Marker
        for (ParkingNewInfo parkingInfo : mParkingList) {
            if (parkingInfo.getBalanceSpaceNum() == "null") {

            }

            double lngValue = 0;
            double latValue = 0;
            if (!StringUtils.isEmpty(parkingInfo.getGps())) {
                lngValue = Double.valueOf(parkingInfo.getGps().split(",")[0]);
                latValue = Double.valueOf(parkingInfo.getGps().split(",")[1]);
            }
            // LatLng takes latitude first, so the second gps field is passed first here.
            LatLng destLatLng = new LatLng(latValue, lngValue);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_map_unselect_marker, null);
            ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
            TextView tvCarseatleftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
            // getMarkerDrawable also writes the free-space text into tvCarseatleftNum, and the
            // whole inflated view is then rendered to a bitmap for the icon.
            ivMarker.setImageDrawable(getMarkerDrawable(parkingInfo, tvCarseatleftNum, false));

            // The title is the list index as text, which onMarkerClick parses back into a list
            // position.
            Marker marker = gaodeMap.addMarker(new MarkerOptions().position(destLatLng)
                    .anchor(0.5f, 0.2f)
                    .draggable(false)
                    .zIndex(2 * tempIndex)  //若有多个Marker重叠，zIndex更大的会覆盖在较小的之上
                    .infoWindowEnable(false)
                    .title("" + tempIndex)
                    .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view)))); //设置图标

            // Info windows are turned off both in the options and on the marker, so a tap opens no
            // map info window.
            marker.hideInfoWindow();
            marker.setInfoWindowEnable(false);
            mMarkerList.add(marker);
            tempIndex++;
        }
    }

    /**
     * 获取点击Marker
     */
    private BitmapDescriptor getSelectMarker(int position, boolean isSelect) {
        // Renders the park at position into a selected or unselected marker icon from the matching
        // layout. Returns null only when position is greater than the list size.
        if (mParkingList.size() < position) return null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (isSelect) {
            view = inflater.inflate(R.layout.view_map_select_marker, null);
        } else {
            view = inflater.inflate(R.layout.view_map_unselect_marker, null);
        }
        ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
        TextView tvCarseatleftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
        ivMarker.setImageDrawable(getMarkerDrawable(mParkingList.get(position), tvCarseatleftNum, isSelect));
        return BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
    }

    /**
     * 将view转化为bitmap
     **/
    private Bitmap getBitmapFromView(View view) {
        // Measures the detached view at its natural size with UNSPECIFIED specs, lays it out at
        // 0,0 and returns its drawing cache as the bitmap. The old cache is destroyed first so the
        // bitmap shows the current text and image.
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    /**
     * 地图图标绘制
     */
    private Drawable getMarkerDrawable(ParkingNewInfo parkingInfo, TextView tvParkCount, boolean isSelect) {
        // Picks the marker image from the free to total ratio and writes the free count into
        // tvParkCount, shown as "99+" above 99. A ratio of exactly 0 gives the full image and "满";
        // every other ratio, including values above 1, gets the enough image, and an ifFav other
        // than "0" or "1" leaves the drawable null. E.g. 60 free of 100 shows "60", 150 of 200
        // shows "99+", and 0 of 100 shows "满". Both counts must parse as integers or parseInt
        // throws.
        Drawable markerDrawable = null;

        //剩余车位
        int carseatLeft = Integer.parseInt(parkingInfo.getBalanceSpaceNum());
        int leftNum = Integer.parseInt(parkingInfo.getBalanceSpaceNum());
        int totalNum = Integer.parseInt(parkingInfo.getTotalSpaceNum());
        // A total of 0 or less counts as ratio 0, so there is no division by zero and the park
        // shows as full.
        double rate = totalNum <= 0 ? 0.00 : MathematicsUtils.integerDivision(leftNum, totalNum, 2);

        //车位充足
        if (rate > 0.50 && rate <= 1.00) {
            if (StringUtils.isEquals(parkingInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            }

            if (carseatLeft > 99) {
                tvParkCount.setText("99+");
            } else {
                tvParkCount.setText("" + carseatLeft);
            }
        }

        //车位告急
        else if (rate <= 0.05 && rate > 0) {
            if (StringUtils.isEquals(parkingInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            }

            if (carseatLeft > 99) {
                tvParkCount.setText("99+");
            } else {
                tvParkCount.setText("" + carseatLeft);
            }
        }

        //车位已满
        else if (rate == 0) {
            if (StringUtils.isEquals(parkingInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
                }
            } else if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
                }
            }
            tvParkCount.setText("满");
        }

        //车位紧张
        else {
            if (StringUtils.isEquals(parkingInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            }

            if (carseatLeft > 99) {
                tvParkCount.setText("99+");
            } else {
                tvParkCount.setText("" + carseatLeft);
            }
        }
        return markerDrawable;
    }

    /**
     * Releases the map view, the location client and the cached unselected icon, and unregisters
     * from EventBus to match the registration in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        gaodeMapView.onDestroy();
        // The continuous location started in initMapViewData ends with the fragment.
        mLocationClient.onDestroy();

        // Null until a park list with at least one marker has been drawn.
        if(mLastBitmapDescriptor != null){
            mLastBitmapDescriptor.recycle();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The map view also needs resume, pause and state saving forwarded from the fragment, like
     * onCreate in initView and onDestroy above.
     */
    @Override
    public void onResume() {
        super.onResume();
        gaodeMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        gaodeMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        gaodeMapView.onSaveInstanceState(outState);
    }

    /**
     * EventBus calls this on the main thread by its method name; it sets the recommend-only filter
     * used by the next query response.
     */
    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        isShowRecommendParking = event.isRecommendParking();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions calls the permission proxy, which in turn calls the @PermissionGrant or
        // @PermissionDenied method for the request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isMapStatusChange;

    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        permissionLocation = true;
    }

    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
    }

    /**
     * A grant for code 3 restarts the location client and sets isFirstLoc again, so the next
     * usable fix recentres the map and queries.
     */
    @PermissionGrant(WRITE_COARSE_LOCATION_REQUEST_CODE)
    public void requestAccessLocationSuccess() {
        L.d("cxd", "requestAccessLocationSuccess");
        startLocation();
        isFirstLoc = true;
    }

    @PermissionDenied(WRITE_COARSE_LOCATION_REQUEST_CODE)
    public void requestAccessLocationFailed() {
        L.d("cxd", "requestAccessLocationFailed");
        permissionLocation = false;
    }


    /**
     * mItemPosition is the selected marker index, and mLastBeforeIndex is the marker whose icon
     * mLastBitmapDescriptor restores; each redraw sets both to 0.
     */
    private int mItemPosition = 0;
    private int mLastBeforeIndex = -1;

    /**
     * Only park markers act, and only while the list is non-empty and the marker has a title. A
     * tap opens the detail card, moves the sheet to exit and then hides it, and selects the park;
     * returning false leaves the map's default marker handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        L.d("cxd", "onMarkerClick ****");
        if (!ListUtils.isEmpty(mParkingList) && !StringUtils.isEmpty(marker.getTitle())) {
            mRlayoutParkingItem.setVisibility(View.VISIBLE);
            isClickMarker = true;
            mScrollDown.setToExit();
            // The marker title is the list index written in addMarkers; the search marker has none.
            showParkingDetail(Integer.valueOf(marker.getTitle()));
            // Set after showParkingDetail, which works from its argument; the card's detail and
            // navigation buttons read this field later.
            mSelectPosition = Integer.valueOf(marker.getTitle());
            mScrollDown.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Fills the card for one park (name, fee text, free and total spaces, type and feature tags,
     * distance, recommend tag), then switches the selected marker. The fee text shows freeTime in
     * minutes and firstRoundFee through convertPenny, each only when it parses above 0, e.g.
     * freeTime 15 with fee 0 gives "免费时长15分钟". The numeric fields must parse, or Float.valueOf,
     * Double.valueOf or parseInt throws.
     */
    private void showParkingDetail(int position) {
        // Up to four tags are counted: the first one shown keeps its layout style, and each later
        // one is restyled with a border, grey for most and the month-card style for
        // mTvMonthcardTip.
        boolean isTagItemAppeared = false; //默认没有一个标签出现
        int tagItem = 0;
        if (mParkingList.get(position) != null) {
            mTvParkingName.setText(mParkingList.get(position).getParkName());
            if (Float.valueOf(mParkingList.get(position).getFreeTime()) > 0 && Float.valueOf(mParkingList.get(position).getFirstRoundFee()) > 0) {
                mTvParkingDesc.setText("免费时长" + mParkingList.get(position).getFreeTime() + "分钟,起步价" + StringUtils.convertPenny(mParkingList.get(position).getFirstRoundFee()));
            } else if (Float.valueOf(mParkingList.get(position).getFreeTime()) > 0) {
                mTvParkingDesc.setText("免费时长" + mParkingList.get(position).getFreeTime() + "分钟");
            } else if (Float.valueOf(mParkingList.get(position).getFirstRoundFee()) > 0) {
                mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(mParkingList.get(position).getFirstRoundFee()));
            } else {
                mTvParkingDesc.setText("");
            }
            mTvParkingLeft.setText(mParkingList.get(position).getBalanceSpaceNum());
            mTvParkingAll.setText("空/共" + mParkingList.get(position).getTotalSpaceNum() + "车位");
            // The range is parsed as a double and truncated, e.g. 1234.9 becomes 1234.
            Double distance = Double.valueOf(mParkingList.get(position).getRange());
            int distanceInt = distance.intValue();
            // The optional tags of the previous card are hidden; this park's own are shown below.
            for (View tag : new View[]{mTvChargeTip, mTvWithholdingTip, mTvMonthcardTip, mTvRentTip}) {
                tag.setVisibility(View.GONE);
            }

            // parkType "1" shows the road tag and "2" the indoor tag; any other value leaves both
            // as they were.
            if (mParkingList.get(position).getParkType().equals("1") && !(tagItem >= 4)) {
                tagItem += 1;
                if (isTagItemAppeared) {
                    mTvRoadTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvRoadTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvRoadTip.setVisibility(View.VISIBLE);
                mTvIndoorTip.setVisibility(View.GONE);
            } else if (mParkingList.get(position).getParkType().equals("2") && !(tagItem >= 4)) {
                tagItem += 1;
                if (isTagItemAppeared) {
                    mTvIndoorTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvIndoorTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvRoadTip.setVisibility(View.GONE);
                mTvIndoorTip.setVisibility(View.VISIBLE);
            }

            // Feature tags follow in a fixed order (mTvChargeTip, mTvWithholdingTip,
            // mTvMonthcardTip, mTvRentTip), each counted only while fewer than four tags are
            // shown, so a fifth qualifying tag stays hidden.
            if (mParkingList.get(position).getIfFav().equals("1") && !(tagItem >= 4)) {
                tagItem += 1;
                if (isTagItemAppeared) {
                    mTvChargeTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvChargeTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvChargeTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(position).getIfHold().equals("1") && !(tagItem >= 4)) {
                tagItem += 1;
                if (isTagItemAppeared) {
                    mTvWithholdingTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvWithholdingTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvWithholdingTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(position).getIfMonth().equals("1") && !(tagItem >= 4)) {
                tagItem += 1;
                if (isTagItemAppeared) {
                    mTvMonthcardTip.setBackground(mContext.getResources().getDrawable(R.drawable.monthcard_border_style));
                    mTvMonthcardTip.setTextColor(mContext.getResources().getColor(R.color.cl_5494FF));
                } else {
                    isTagItemAppeared = true;
                }
                mTvMonthcardTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(position).getIfBook().equals("1") && !(tagItem >= 4)) {
                tagItem += 1;
                if (isTagItemAppeared) {
                    mTvRentTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvRentTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvRentTip.setVisibility(View.VISIBLE);
            }
            // Range is in metres. 1100 and above show one decimal of km (2345 passes 2.345); 1000
            // to 1099 shows "1" km; below 1000 shows the whole number of m.
            if (distanceInt >= 1100) {
                mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distanceInt / 1000.0));
                mTvParkingDistanceUnit.setText("km");
            } else if (distanceInt >= 1000 && distanceInt < 1100) {
                mTvParkingDistance.setText("1");
                mTvParkingDistanceUnit.setText("km");
            } else {
                mTvParkingDistance.setText("" + distanceInt);
                mTvParkingDistanceUnit.setText("m");
            }

            //推荐车场标签显示
            if (StringUtils.isEquals(mParkingList.get(position).getIfRecommend(), "1")) {
                mTvRecommendTip.setVisibility(View.VISIBLE);
            } else {
                mTvRecommendTip.setVisibility(View.GONE);
            }

            // Zero or fewer free spaces switch the count and its label to cl_999999; a positive
            // count uses cl_333333.
            if (Integer.parseInt(mParkingList.get(position).getBalanceSpaceNum()) > 0) {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
            } else {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
            }
            // Runs last, so the marker changes only after the card is filled.
            switchDynamicMarkerDisplay(position);
        }
    }

    /**
     * 动态改变当前Marker显示
     *
     * @param position 当前Marker位置
     */
    private void switchDynamicMarkerDisplay(int position) {
        // Restores the previously selected marker to its saved icon, saves the new marker's
        // current icon, then gives the new marker a freshly built selected icon. Tapping the same
        // marker twice skips the restore and the save. Example: selecting 2 after 0 gives marker 0
        // its cached icon back, caches marker 2's icon, and then marks marker 2 as selected.
        mItemPosition = position;
        if (mLastBeforeIndex != position) {
            mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor); //还原
            mLastBitmapDescriptor = mMarkerList.get(position).getOptions().getIcon(); //记住当前
        }
        // getSelectMarker builds a new bitmap on each tap from the current list data.
        mMarkerList.get(position).setIcon(getSelectMarker(position, true)); //设置当前的Marker状态

        mLastBeforeIndex = position;  //记住当前位置
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("JS_PARKING_APP", "onCameraChange is run");

    }

    /**
     * Centre of the last query started by a camera move or a search; while it is null, the first
     * finished move queries.
     */
    private LatLng mLastCenterLatLng = null;

    /**
     * Hides the card after a move unless a marker tap opened it, and requeries when the centre is
     * 2500 m or more from mLastCenterLatLng, e.g. a move of 1800 m keeps the current list while
     * 3000 m reloads it around the new centre. A requery also clears isClickMarker and hides the
     * card in every case.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!isClickMarker) {
            mRlayoutParkingItem.setVisibility(View.GONE);
        }

        // 首次或中心点移动超过2500米时重新查询
        if (mLastCenterLatLng == null
                || Float.compare(AMapUtils.calculateLineDistance(cameraPosition.target, mLastCenterLatLng), 2500) >= 0) {
            queryParkingInfoList(cameraPosition.target.latitude, cameraPosition.target.longitude, parkingTypeSelect);
            // The new centre becomes the reference point for the next 2500 m check.
            mLastCenterLatLng = cameraPosition.target;
            isClickMarker = false;
            mRlayoutParkingItem.setVisibility(View.GONE);
        }
    }

}
