/*
 * Shows nearby parking on an AMap map with a draggable list sheet, fed by continuous location
 * fixes. The first valid fix centers the camera and calls queryParkingInfoList, which posts the
 * position and filters to the server, refills mParkingList on the main thread and redraws one
 * marker per park through drawParkingMarkerStateIcon and addMarkers. mParkingList, mMarkerList and
 * mSelectPosition share indexes: marker titles hold list positions, and list taps, marker taps,
 * the card, the detail page and the navigation popup all read the park at that index. Camera moves
 * of 2500 m or more, filter taps and onResume start new queries.
 */
package com.galsatix.smartpark.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.ScreenUtil;
import com.galsatix.jsjklibrary.utils.ScreenUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.MapParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.ScrollLayout;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jst.com.paylibrary.utils.T;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the map's LocationSource and receives location fixes, marker taps and camera events
 * itself. The lifecycle overrides below forward onCreate, onResume, onPause, onSaveInstanceState
 * and onDestroy to gaodeMapView, as the AMap MapView expects.
 */
public class ParkingShowActivity extends BaseJSGoodActivity implements View.OnClickListener, LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {
    /**
     * onActivityResult acts only on results that carry this code together with RESULT_OK.
     */
    private static final int CODE_RESULT_FOR_PARKING_SEARCH = 100;
    //位置权限
    private static final int REQUECT_CODE_LOCATION = 1;
    //---地图
    private MapView gaodeMapView;
    /**
     * Taken from gaodeMapView in initMapViewData; it stays null until that runs.
     */
    private AMap gaodeMap;
    private boolean isMapStatusChange;
    /**
     * Started in initMapViewData with a 2000 ms interval and destroyed in onDestroy; each fix it
     * delivers goes to onLocationChanged.
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    //声明定位回调监听器
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * Holds one marker per mParkingList entry in the same order; marker i carries the title "i",
     * which onMarkerClick parses back into list index i.
     */
    private List<Marker> mMarkerList = new ArrayList<>();//地图上的标记

    /**
     * Last valid fix; the relocate button centers the camera on it and does nothing while it is
     * null.
     */
    private LatLng gaodeLatlng;
    private float zoomNum = 17;
    /**
     * True until the first valid fix; only that fix moves the camera and starts a query from
     * onLocationChanged.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    /**
     * Application object cast in initData; onLocationChanged stores each fix on it, and
     * showNavigationSheetDialog reads that stored fix and address as the route start.
     */
    private GlobalApplication mContext;
    private MyLocationStyle myLocationStyle;
    /**
     * True while a marker's card is showing; onCameraChangeFinish keeps the card only while this
     * is set, and searches, redraws, onResume and new camera-driven queries reset it.
     */
    private boolean isClickMarker = false;//是否点击了附近查询到的停车场标记
    /**
     * Records the outcome of the location permission request, written only by the two MPermissions
     * callbacks.
     */
    private boolean permissionLocation = false;//位置权限获取情况
    private RelativeLayout mRlRelocation; //定位回到当前位置按钮
    private RelativeLayout mRlSurroundBack; //返回按钮
    private RelativeLayout mRlSurroundSearch;
    private RelativeLayout mRlCloseParklist;
    private RelativeLayout mLayoutType;
    private RelativeLayout mLayoutCharge;
    private TextView mTvDataResult;
    private TextView mTvDataQueryType, mTvQueryErrorToast;
    private ImageView mIvSurroundBack;
    private Button mBtnParkingTypeShow;
    private TextView mTvParkingTypeAll;
    private TextView mTvRoadsideParkingType;
    private TextView mTvIndoorParkingType;
    private TextView mTvChargeName;
    private ImageView mIvChargeTip;
    private TextView mTvSearch;
    /**
     * Center used by filter taps, the charge toggle and the onResume query. Each valid fix writes
     * it, and so does a search result; while neither has happened those paths send no query.
     */
    private LatLng mCurrentLocation;

    private static final String TAG = "JS_PARKING_APP";

    /**
     * Filtered rows of the latest query. The adapter, the markers, the card and the detail page
     * all index into this one list.
     */
    private ArrayList<ParkingNewInfo> mParkingList;//停车场

    private RelativeLayout mRlNoParkData;
    private RelativeLayout mRalyoutDataResult;
    private RelativeLayout mRalyoutResult;

    private ScrollLayout mScrollDown;

    private ContentListView mListView;
    /**
     * Index into mParkingList of the park last tapped in the list or on the map;
     * startDetailActivity and the navigation icon read it.
     */
    private int mSelectPosition;
    private MapParkingAdapter mParkingAdapter;

    private LinearLayout mllTotalParkCount;
    private TextView mTvParkingDistance;
    private TextView mTvParkingDistanceUnit;
    private TextView mTvRecommendTip, mTvIndoorTip, mTvRoadTip, mTvChargeTip, mTvWithholdingTip, mTvMonthcardTip, mTvRentTip;

    /**
     * Set true when the latest query failed or kept no rows, and false when rows were shown.
     */
    private boolean isQueryDataNull;
    /**
     * Records whether the sheet last moved to its closed state; a query result shows the close
     * button only while this is true, and onResume resets it to false.
     */
    private boolean isScrollToClose;
    /**
     * Icon of the highlighted marker from before it was highlighted, saved so
     * switchDynamicMarkerDisplay can restore it when another marker is chosen; onDestroy recycles
     * it.
     */
    private BitmapDescriptor mLastBitmapDescriptor;
    private String searchParkType;
    private String searchPoiName;
    /**
     * Set from ShowSurrounFragmentEvent. When it is true and the charge filter is "0", only rows
     * whose JSON has isRecommend "1" are kept.
     */
    private boolean isShowRecommendParking;//是否只显示推荐的停车场

    private View mViewParkUnderLine;
    private NavigationPopupWindow navPop;
    /**
     * Type filter sent as parkType: "" goes with the all button, "01" with the roadside button and
     * "02" with the indoor button; showParkingType highlights the matching icon.
     */
    private String parkingTypeSelect = "";
    /**
     * Either "0" or "1", flipped by the charge button; with "1", a query keeps only rows whose
     * ifFav is "1".
     */
    private String chargingTypeSelect = "0";

    /**
     * Binds views and listeners. gaodeMapView.onCreate receives savedInstanceState before the map
     * is used, and the EventBus registration made here is undone in onDestroy.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_parking_map);

        gaodeMapView = (MapView) findViewById(R.id.gaode_mapview);
        gaodeMapView.onCreate(savedInstanceState);

        mTvQueryErrorToast = (TextView) findViewById(R.id.tv_query_error_toast);
        mRlRelocation = (RelativeLayout) findViewById(R.id.rl_relocation);
        mRlSurroundBack = (RelativeLayout) findViewById(R.id.rl_surround_back);
        mRlSurroundSearch = (RelativeLayout) findViewById(R.id.rl_surround_search);
        mTvSearch = (TextView) findViewById(R.id.tv_surround_search_text);
        mScrollDown = (ScrollLayout) findViewById(R.id.scroll_down_layout);
        mListView = (ContentListView) findViewById(R.id.list_view);
        mRalyoutDataResult = (RelativeLayout) findViewById(R.id.rlayout_query_data_result);
        mRalyoutResult = (RelativeLayout) findViewById(R.id.ralyout_query_result);
        mRlNoParkData = (RelativeLayout) findViewById(R.id.rl_no_parking_data);
        mTvDataResult = (TextView) findViewById(R.id.tv_query_result);
        mTvDataQueryType = (TextView) findViewById(R.id.tv_query_type);
        mBtnParkingTypeShow = (Button) findViewById(R.id.btn_all);
        mTvParkingTypeAll = (TextView) findViewById(R.id.tv_parking_type_all);
        mTvRoadsideParkingType = (TextView) findViewById(R.id.tv_parking_type_side);
        mTvIndoorParkingType = (TextView) findViewById(R.id.tv_parking_type_indoor);
        mIvSurroundBack = (ImageView) findViewById(R.id.imgview_surround_back);
        mLayoutType = (RelativeLayout) findViewById(R.id.layout_type_parking);
        mRlCloseParklist = (RelativeLayout) findViewById(R.id.rl_close_parklist);
        mllTotalParkCount = (LinearLayout) findViewById(R.id.ll_total_park_count);
        mLayoutCharge = (RelativeLayout) findViewById(R.id.rl_charge);
        mTvChargeName = (TextView) findViewById(R.id.tv_charge_name);
        mIvChargeTip = (ImageView) findViewById(R.id.iv_charge_tip);
        mViewParkUnderLine = findViewById(R.id.view_park_query_underline);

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
        findViewById(R.id.iv_speech_recognition).setOnClickListener(this);
        findViewById(R.id.rl_close_parklist).setOnClickListener(this);
        initParkingItemView();
        // Registering enables onEventMainThread, which sets the recommend-only flag read by later
        // query results.
        EventBus.getDefault().register(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is given mParkingList itself, so the tapped position is used
                // directly as the list index.
                mSelectPosition = position;
                startDetailActivity();
            }
        });
        // Each sheet state sets the result header, the underline, the close button and the sheet's
        // top margin together. isScrollToClose records the closed state so later query results can
        // show the close button.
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
                    // The open and exit states leave 120 dp above the sheet; the closed state
                    // below uses 20 dp.
                    setScrollMarginsTop(ScreenUtils.dip2px(ParkingShowActivity.this, 120));
                }
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_CLOSE.name())) {
                    L.i("tag", "ON_MOVE_TO_CLOSE");
                    isScrollToClose = true;
                    mRalyoutDataResult.setVisibility(View.GONE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.VISIBLE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
                    // The sheet is pulled up to a 20 dp margin while the close button takes over
                    // from the result header.
                    setScrollMarginsTop(ScreenUtils.dip2px(ParkingShowActivity.this, 20));
                }
                if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_EXIT.name())) {
                    L.i("tag", "ON_MOVE_TO_EXIT");
                    isScrollToClose = false;
                    mRalyoutDataResult.setVisibility(View.VISIBLE);
                    mViewParkUnderLine.setVisibility(View.GONE);
                    mRlCloseParklist.setVisibility(View.GONE);
                    mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));

                    setScrollMarginsTop(ScreenUtils.dip2px(ParkingShowActivity.this, 120));
                }
            }
        });
        // Starts in the exit state; the sheet opens only after a query returns rows.
        mScrollDown.setToExit();
    }

    private void setMarginsTop(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mllTotalParkCount.getLayoutParams();
        params.topMargin = topMargin;
        mllTotalParkCount.setLayoutParams(params);
    }

    /**
     * Changes the sheet's top margin in place. The cast requires the sheet's layout params to be
     * RelativeLayout.LayoutParams, or a ClassCastException is thrown.
     */
    private void setScrollMarginsTop(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollDown.getLayoutParams();
        params.topMargin = topMargin;
        mScrollDown.setLayoutParams(params);
    }

    /**
     * The list and adapter are created before initMapViewData starts location, because the first
     * fix triggers a query that fills them.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) getApplicationContext();
        mParkingList = new ArrayList<>();
        // The adapter is built around mParkingList itself; later setParkingList calls pass that
        // same object.
        mParkingAdapter = new MapParkingAdapter(mContext, mParkingList, this);
        initMapViewData();
        initScrollLayoutData();
    }

    //初始化地图相关
    private void initMapViewData() {
        // A repeated call reuses the AMap instance already taken from the view.
        if (gaodeMap == null) {
            gaodeMap = gaodeMapView.getMap();
        }

        // Registering the source makes the map call activate with the listener that later receives
        // the first fix.
        gaodeMap.setLocationSource(this);// 设置定位监听
        //默认的定位图标
        myLocationStyle = new MyLocationStyle();
        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(2000);
        // 设置定位蓝点的展现模式
        myLocationStyle.myLocationType(4);
        //显示定位蓝点
        myLocationStyle.showMyLocation(true);
        //不显示定位圆圈边框
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //不显示定位圆圈
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        //定位图标锚点位置，(0.5f,0.5f)表示采用图标中心点为锚点
        myLocationStyle.anchor(0.5f, 0.576f);
        //设置定位蓝点的Style
        gaodeMap.setMyLocationStyle(myLocationStyle);
        // Enabling the location layer is what makes the map call activate on the source set above.
        gaodeMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置

        // 定位服务数据--------------------------------------
        mLocationClient = new AMapLocationClient(mContext);
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // Continuous mode with a 2000 ms interval and address lookup on. onLocationChanged reads
        // the address, province and city from each fix, so address lookup supplies those fields.
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 定位
        mLocationClient.startLocation();
        // Marker taps go to onMarkerClick, and camera movement goes to onCameraChange and
        // onCameraChangeFinish.
        gaodeMap.setOnMarkerClickListener(this);
        gaodeMap.setOnCameraChangeListener(this);
    }

    //激活地图
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Only keeps the listener. Fixes come from mLocationClient, and onLocationChanged passes
        // the first valid one on.
        mListener = listener;

    }

    //停止定位
    @Override
    public void deactivate() {
        // Drops the listener handed over in activate.
        mListener = null;
    }

    /**
     * AMapLocation
     *定位监听获得新位置经纬度
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //判断当前定位信息是否为空; a failed fix (error code set, at 0,0) is not a position
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            return;
        }
        // Each valid fix replaces both gaodeLatlng and mCurrentLocation, so a search target stored
        // in mCurrentLocation by onActivityResult is overwritten by the next fix.
        gaodeLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        mCurrentLocation = gaodeLatlng;

        // Publishes the fix on the application object. The region string is the province followed
        // directly by the city, with no separator.
        mContext.setLocationLatitude(gaodeLatlng.latitude);
        mContext.setLocationLongtitude(gaodeLatlng.longitude);
        mContext.setLocationAddress(aMapLocation.getAddress());
        mContext.setLocationRegion(aMapLocation.getProvince() + aMapLocation.getCity());
        //首次定位
        if (isFirstLoc) {
            // Both camera moves are instant: the zoom goes to level 18 first, then the view
            // centers on the fix.
            gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            gaodeMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
            //显示系统小蓝点
            mListener.onLocationChanged(aMapLocation);
            // Cleared before the query, so later fixes only refresh the stored location and never
            // move the camera or query again.
            isFirstLoc = false;
            // Uses the current type filter, which is still "" unless a type button was tapped
            // before the first fix.
            queryParkingInfoList(aMapLocation.getLatitude(), aMapLocation.getLongitude(), parkingTypeSelect);
        }
    }

    /**
     * Sets the sheet's limits: 70 dp scroll length, minimum offset 0, maximum offset half the
     * screen height (960 px on a 1920 px tall screen) and a 50 dp exit offset, with exit allowed.
     */
    private void initScrollLayoutData() {
        mScrollDown.setScrollLength(ScreenUtils.dip2px(this, 70));
        mScrollDown.setMinOffset(0);
        mScrollDown.setMaxOffset((int) (ScreenUtil.getScreenHeight(this) * 0.5));
        mScrollDown.setExitOffset(ScreenUtil.dip2px(this, 50));
        //是否支持退出
        mScrollDown.setIsSupportExit(true);
        //是否支持横向滚动
        mScrollDown.setAllowHorizontalScroll(true);
        //设置监听器，可以监听滚动状态
        mScrollDown.setOnScrollChangedListener(mOnScrollChangedListener);
        //设置Scrollview默认状态
        mScrollDown.setToExit();
        // Makes the sheet's own background fully transparent, so only the list's drawable shows.
        mScrollDown.getBackground().setAlpha(0);
        mScrollDown.setmListView(mListView);
    }

    /**
     * ScrollLayout监听事件
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        // All three callbacks are empty; the sheet's visible state is handled by the
        // OnMoveActionListener set in initView.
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
     * Opens the web detail page for the park at mSelectPosition. Values are appended without
     * encoding, and string concatenation turns a null field into the text "null" in the query
     * string.
     */
    private void startDetailActivity() {
        String url = "";
        JSONObject params = new JSONObject();
        //跳转
        Intent detailIntent = new Intent();

        // Each read uses mSelectPosition, so an index outside the current list throws
        // IndexOutOfBoundsException before any intent is started.
        String parkelecid = mParkingList.get(mSelectPosition).getParkNo();//停车场id
        String range = mParkingList.get(mSelectPosition).getRange();
        String billRuleId = mParkingList.get(mSelectPosition).getBillRuleId();
        String gps = mParkingList.get(mSelectPosition).getGps();
        String parkType = mParkingList.get(mSelectPosition).getParkType();
        // Example: parkNo P1, range 350, billRuleId B2, parkType 1 and gps "lng,lat" give
        // PARK_PARK_INFO?parkCode=P1&distance=350&billRuleId=B2&parkType=1&gps=lng,lat.
        url = Constants.PARK_PARK_INFO +
                "?parkCode=" + parkelecid +
                "&distance=" + range +
                "&billRuleId=" + billRuleId +
                "&parkType=" + parkType +
                "&gps=" + gps;
        detailIntent.setClass(this, WebViewActivity.class);
        detailIntent.putExtra("WEBVIEW_URL_INTENT", url);
        // params never receives an entry, so this extra is the string "{}".
        detailIntent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
        detailIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        detailIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(detailIntent);
    }

    /**
     * Views of the single-park card shown after a marker tap; showParkingDetail fills them.
     */
    private RelativeLayout mRlayoutParkingItem;//停车场

    private TextView mTvParkingName;
    private TextView mTvLeftParkingCompany;//剩余车位单位
    private TextView mTvParkingDesc;
    private TextView mTvParkingLeft;//剩余车位
    private TextView mTvParkingAll;//总车位
    private ImageView mImgviewParkingNavigation;

    /**
     * Binds the card. Tapping the card opens the detail page, and tapping the navigation icon
     * builds the navigation popup, both for the park at mSelectPosition.
     */
    private void initParkingItemView() {
        mRlayoutParkingItem = (RelativeLayout) findViewById(R.id.rlayout_parking_item);
        mTvParkingName = (TextView) findViewById(R.id.tv_parking_name);
        mTvLeftParkingCompany = (TextView) findViewById(R.id.tv_left_parking_company);
        mTvParkingDesc = (TextView) findViewById(R.id.tv_parking_desc);
        mTvParkingLeft = (TextView) findViewById(R.id.tv_left_parking_count);
        mTvParkingAll = (TextView) findViewById(R.id.tv_all_parking_count);
        mTvParkingDistance = (TextView) findViewById(R.id.tv_distance);
        mTvParkingDistanceUnit = (TextView) findViewById(R.id.tv_distance_unit);
        mImgviewParkingNavigation = (ImageView) findViewById(R.id.imgview_parking_navigation);
        mTvRecommendTip = (TextView) findViewById(R.id.tv_recommend_tip);
        mTvIndoorTip = (TextView) findViewById(R.id.tv_indoor_tip);
        mTvRoadTip = (TextView) findViewById(R.id.tv_road_tip);
        mTvChargeTip = (TextView) findViewById(R.id.tv_charge_tip);
        mTvWithholdingTip = (TextView) findViewById(R.id.tv_withholding_tip);
        mTvMonthcardTip = (TextView) findViewById(R.id.tv_monthcard_tip);
        mTvRentTip = (TextView) findViewById(R.id.tv_rent_tip);
        mRlayoutParkingItem.setOnClickListener(this);
        mImgviewParkingNavigation.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // The base class sees every click first. The chain below matches view ids, so an id that
        // matches none is handled only by the base class.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.rl_surround_back) {
            finish();
        } else if (viewId == R.id.rl_close_parklist) {
            // Reopens the sheet from its closed state, setting the same views as the
            // ON_MOVE_TO_OPEN branch before calling setToOpen.
            mRalyoutDataResult.setVisibility(View.VISIBLE);
            mViewParkUnderLine.setVisibility(View.VISIBLE);
            mRlCloseParklist.setVisibility(View.GONE);
            mListView.setBackground(getResources().getDrawable(R.drawable.shape_top_radius_style));
            mListView.setBackground(getResources().getDrawable(R.drawable.shape_white));
            mScrollDown.setToOpen();
        } else if (viewId == R.id.iv_speech_recognition) {//语音识别
            //隐藏底部停车场信息的item
            mRlayoutParkingItem.setVisibility(View.GONE);
            // Both search entries hide the card, clear isClickMarker and wait for
            // onActivityResult; this entry also adds isSpeechRecognition=true to the intent.
            isClickMarker = false;
            Intent parkingSearchIntent = new Intent(this, SearchParkingActivity.class);
            parkingSearchIntent.putExtra("isSpeechRecognition", true);
            startActivityForResult(parkingSearchIntent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (viewId == R.id.rl_relocation) {
            // Does nothing until a valid fix has arrived, because gaodeLatlng is null before then.
            if (null != gaodeLatlng) {
                gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(gaodeLatlng));
                isMapStatusChange = false;
            }

        } else if (viewId == R.id.rlayout_query_data_result) {
            mScrollDown.setToOpen();

        } else if (viewId == R.id.rl_surround_search) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            isClickMarker = false;
            Intent parkingSearchIntent = new Intent(this, SearchParkingActivity.class);
            startActivityForResult(parkingSearchIntent, CODE_RESULT_FOR_PARKING_SEARCH);
        } else if (viewId == R.id.rlayout_parking_item) {
            startDetailActivity();

        } else if (viewId == R.id.rlayout_merchats_item) {
            startDetailActivity();

        } else if (viewId == R.id.imgview_parking_navigation) {
            // Passes the latitude, longitude and address of the park at mSelectPosition as the
            // route destination.
            showNavigationSheetDialog(mParkingList.get(mSelectPosition).getParkLatitude(), mParkingList.get(mSelectPosition).getParkLongtitude(), mParkingList.get(mSelectPosition).getAddress());

        } else if (viewId == R.id.btn_all) {
            // Opens the type panel and highlights the icon that matches the current
            // parkingTypeSelect.
            showParkingType(true);

        } else if (viewId == R.id.tv_parking_type_all) {
            // Each type button hides the card, closes the panel, relabels the button and queries
            // around mCurrentLocation when it is known. It then stores the type code even when no
            // query ran, so the next query uses it.
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("全部");
            if (mCurrentLocation != null) {
                queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "");
            }
            parkingTypeSelect = "";

        } else if (viewId == R.id.tv_parking_type_side) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("路边");
            if (mCurrentLocation != null) {
                queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "01");
            }
            parkingTypeSelect = "01";

        } else if (viewId == R.id.tv_parking_type_indoor) {
            mRlayoutParkingItem.setVisibility(View.GONE);
            showParkingType(false);
            mBtnParkingTypeShow.setText("车场");
            if (mCurrentLocation != null) {
                queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
            }
            parkingTypeSelect = "02";
        } else if (viewId == R.id.layout_type_parking) {
            // Tapping the panel itself closes it without changing the filter.
            showParkingType(false);

        } else if (viewId == R.id.rl_charge) {

            // Flips the value: "0" becomes "1", and any other value becomes "0".
            if (StringUtils.isEquals(chargingTypeSelect, "0")) {
                chargingTypeSelect = "1";
            } else {
                chargingTypeSelect = "0";
            }
            showChargingTypeSelected(chargingTypeSelect);
            // Re-queries with the unchanged type filter so the charge toggle takes effect; nothing
            // is sent while mCurrentLocation is null.
            if (StringUtils.isEquals(parkingTypeSelect, "01")) {//路边
                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "01");
                }
            } else if (StringUtils.isEquals(parkingTypeSelect, "02")) {//场内
                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
                }
            } else if (StringUtils.isEquals(parkingTypeSelect, "")) {//全部
                if (mCurrentLocation != null) {
                    queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "");
                }
            }
        }
    }

    /**
     * onActivityResult
     *搜索停车场返回的结果数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or a result for another request code, changes nothing here.
        if (RESULT_OK == resultCode &&
                CODE_RESULT_FOR_PARKING_SEARCH == requestCode) {
            try {
                // Posts SurroundTabGoneEvent(true) to EventBus before the result is read.
                EventBus.getDefault().post(new SurroundTabGoneEvent(true));
                // A missing coordinate extra defaults to 0.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longtitude = data.getDoubleExtra("longtitude", 0);
                searchParkType = data.getStringExtra("parktype");
                searchPoiName = data.getStringExtra("name");
                mMoveToLatLng = new LatLng(latitude, longtitude);
                // Set before animating so the camera settle does not query there a second time.
                mLastCenterLatLng = mMoveToLatLng;
                gaodeMap.animateCamera(CameraUpdateFactory.changeLatLng(mMoveToLatLng));
                // The sheet stays hidden until the results arrive. onResume, which runs next,
                // queries around mCurrentLocation, so the search target becomes that location.
                mScrollDown.scrollToExit();
                mCurrentLocation = mMoveToLatLng;
            } catch (Exception e) {
                // A null data intent throws at getDoubleExtra after the event has already been
                // posted; the exception is printed, and the camera and mCurrentLocation stay as
                // they were.
                e.printStackTrace();
            }
        }

    }

    /**
     * "1" shows the charge button as active, with the cl_09B89A text color and the active icon;
     * "0" shows the plain color and icon; any other value leaves both unchanged.
     */
    private void showChargingTypeSelected(String selection) {
        switch (selection) {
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
     * Route endpoints are kept in fields, so the popup's click listener reads the values from the
     * latest showNavigationSheetDialog call.
     */
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private String startAdress;//开始的详细地址
    private String endAdress;//目的地详细地址

    //导航弹框，有三种导航方式
    void showNavigationSheetDialog(final Double endLat, final Double endLng, final String endAddr) {
        // Builds a fresh popup on each call and wires its options. The start is the application's
        // last stored fix and address, and the end is the given park. The first option uses the
        // raw coordinates, and the other two use the values returned by MapDecryptUtil.bd_decrypt.
        // Each option first checks by package name that its app is installed and otherwise shows a
        // message.
        navPop = new NavigationPopupWindow(this);

        endBean = new LatLonPointBean(endLat, endLng);
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());

        startAdress = mContext.getLocationAddress();
        endAdress = endAddr;
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                // All four TipBeans are built on every tap, including the close tap.
                TipBean startBaidu = new TipBean(startAdress, startBean);
                TipBean endBaidu = new TipBean(endAdress,endBean);
                TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean endGaode = new TipBean(endAdress,MapDecryptUtil.bd_decrypt(endBean));
                int viewId = v.getId();
                if (viewId == R.id.tv_open_baidu_navigation) {
                    //检查是否安装百度地图
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, startBaidu, endBaidu, "driving");
                    } else {
                        T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (viewId == R.id.tv_open_gaode_navigation) {
                    //检查是否安装高德地图
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                    } else {
                        T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (viewId == R.id.tv_open_tencent_navigation) {
                    //检查是否安装腾讯地图
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                    } else {
                        T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (viewId == R.id.img_navi_close) {
                    navPop.dismiss();
                }
            }
        });
    }

    /**
     * With show true, opens the type panel and gives the icon matching parkingTypeSelect its
     * _select drawable while the other two get the plain one; with false, it only hides the panel.
     * setBounds to the minimum size is needed because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, draws each drawable with its current bounds.
     */
    private void showParkingType(boolean show) {
        if (show) {
            mLayoutType.setVisibility(View.VISIBLE);

            // A parkingTypeSelect other than "", "01" or "02" leaves all three icons unchanged.
            switch (parkingTypeSelect) {
                case "":
                    Drawable drawableAll = getResources().getDrawable(R.drawable.ic_map_park_all_select);
                    drawableAll.setBounds(0, 0, drawableAll.getMinimumWidth(), drawableAll.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAll, null, null);
                    Drawable drawableSide = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableSide.setBounds(0, 0, drawableSide.getMinimumWidth(), drawableSide.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSide, null, null);
                    Drawable drawableIndoor = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableIndoor.setBounds(0, 0, drawableIndoor.getMinimumWidth(), drawableIndoor.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor, null, null);
                    break;
                case "01":
                    Drawable drawableAll1 = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableAll1.setBounds(0, 0, drawableAll1.getMinimumWidth(), drawableAll1.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAll1, null, null);
                    Drawable drawableSide1 = getResources().getDrawable(R.drawable.ic_map_park_side_select);
                    drawableSide1.setBounds(0, 0, drawableSide1.getMinimumWidth(), drawableSide1.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSide1, null, null);
                    Drawable drawableIndoor1 = getResources().getDrawable(R.drawable.ic_map_park_indoor);
                    drawableIndoor1.setBounds(0, 0, drawableIndoor1.getMinimumWidth(), drawableIndoor1.getMinimumHeight());
                    mTvIndoorParkingType.setCompoundDrawables(null, drawableIndoor1, null, null);
                    break;
                case "02":
                    Drawable drawableAll2 = getResources().getDrawable(R.drawable.ic_map_park_all);
                    drawableAll2.setBounds(0, 0, drawableAll2.getMinimumWidth(), drawableAll2.getMinimumHeight());
                    mTvParkingTypeAll.setCompoundDrawables(null, drawableAll2, null, null);
                    Drawable drawableSide2 = getResources().getDrawable(R.drawable.ic_map_park_side);
                    drawableSide2.setBounds(0, 0, drawableSide2.getMinimumWidth(), drawableSide2.getMinimumHeight());
                    mTvRoadsideParkingType.setCompoundDrawables(null, drawableSide2, null, null);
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
     * 根据经纬度查询停车列表
     */
    private void queryParkingInfoList(final double latitude, final double longtitude, String preferType) {
        // Posts one query for parks around the point and rebuilds the list, markers and sheet from
        // the reply, with every view change posted through runOnUiThread. The empty state (no-data
        // view shown, sheet and result header hidden) appears on network failure, a non-success
        // status, a reply that keeps no rows, or a parse exception; an empty body changes nothing.
        // Each reply clears the list before filling it, so the reply that arrives last decides
        // what is shown, whatever order the requests were sent in.
        try {
            JSONObject params = new JSONObject();
            params.put("appVersion", Constants.APP_VERSION_NAME);
            params.put("clientId", mContext.getClientId());
            params.put("deviceType", "1");
            // gps goes longitude first: latitude 31.2 and longitude 121.4 give "121.4,31.2".
            // addMarkers reads each park's gps in the same order.
            params.put("gps", longtitude + "," + latitude);
            // The search radius is read from shared preferences under LOCATION_RANGE_KEY and falls
            // back to "5000" when unset; it is sent as a string.
            params.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).getSPString(Constants.LOCATION_RANGE_KEY, "5000"));
            params.put("parkType", preferType);
            // topAccount falls back to "1" when the preference is missing.
            params.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, params.toString(),
                    new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The list is cleared and the markers are redrawn from the empty list,
                            // so no markers from an earlier result stay on the map.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mParkingList.clear();
                                    isQueryDataNull = true;
                                    mRlNoParkData.setVisibility(View.VISIBLE);
                                    mRalyoutResult.setVisibility(View.GONE);
                                    mRlCloseParklist.setVisibility(View.GONE);
                                    mListView.setAdapter(mParkingAdapter);
                                    mParkingAdapter.notifyDataSetChanged();
                                    mScrollDown.setVisibility(View.GONE);
                                    drawParkingMarkerStateIcon(mParkingList);
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The base callback sees the response before the status check below.
                            super.onResponse(call, response);
                            // On a non-success status, the empty-state views are shown while
                            // mParkingList, the markers and the adapter keep the previous result;
                            // the IOException is then thrown out of onResponse.
                            if (!response.isSuccessful()) {
                                runOnUiThread(new Runnable() {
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
                            // The body is read once here and handed to the runnable as this final
                            // string.
                            final String responseData = response.body().string();

                            // An empty body posts nothing, so the previous list, markers and views
                            // stay as they are.
                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mParkingList.clear();
                                            Log.d(TAG, "responseData:" + responseData);
                                            //解析开始
                                            String data = new JSONObject(responseData).getString("data");
                                            // The data field holds JSON as a string, so it is
                                            // parsed a second time. If queryParkListBeanList is
                                            // missing, optJSONArray returns null, the loop throws,
                                            // and control lands in the catch below.
                                            JSONObject dataObject = new JSONObject(data);
                                            JSONArray parkListArray = dataObject.optJSONArray("queryParkListBeanList");
                                            for (int i = 0; i < parkListArray.length(); i++) {
                                                JSONObject jsonObject = parkListArray.getJSONObject(i);
                                                ParkingNewInfo parkingInfo = new Gson().fromJson(jsonObject.toString(), new TypeToken<ParkingNewInfo>() {
                                                }.getType());
                                                // Each row is stamped with the list size before
                                                // filtering, which equals its index when it is kept:
                                                // rows A (kept), B (dropped) and C (kept) get 0, 1
                                                // and 1, and A and C sit at 0 and 1.
                                                parkingInfo.setParkInListIndex(mParkingList.size());
                                                // The charge filter wins: with "1", only rows whose
                                                // ifFav is "1" are kept, and the recommend switch is
                                                // ignored.
                                                if (StringUtils.isEquals(chargingTypeSelect, "1")) {//只展示ifFav为1的停车场
                                                    if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
                                                        mParkingList.add(parkingInfo);
                                                    }
                                                } else {
                                                    if (isShowRecommendParking) {//如果是推荐的停车场开关，只展示推荐的停车场
                                                        // The recommend test reads isRecommend from the raw
                                                        // JSON rather than from the parsed bean.
                                                        if (StringUtils.isEquals(jsonObject.optString("isRecommend"), "1")) {
                                                            mParkingList.add(parkingInfo);
                                                        }

                                                    } else {
                                                        mParkingList.add(parkingInfo);
                                                    }

                                                }

                                            }
                                            //添加停车场数据完成后，显示页面
                                            mScrollDown.setVisibility(View.VISIBLE);
                                            // The close button follows the sheet's last state as
                                            // recorded by the OnMove listener.
                                            if (isScrollToClose) {
                                                mRlCloseParklist.setVisibility(View.VISIBLE);
                                            } else {
                                                mRlCloseParklist.setVisibility(View.GONE);

                                            }
                                            // If no rows were kept, the sheet is hidden again
                                            // right after being shown above, and the count is set
                                            // to "0".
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
                                                // Opens the sheet and shows the count: 7 kept rows
                                                // show "7" followed by 个车场.
                                                mScrollDown.scrollToOpen();
                                                mTvDataQueryType.setText("个车场");
                                                mTvDataResult.setText("" + mParkingList.size());
                                            }
                                            // Markers are redrawn before the adapter is
                                            // reattached; both read mParkingList.
                                            drawParkingMarkerStateIcon(mParkingList);
                                            mListView.setAdapter(mParkingAdapter);
                                            mParkingAdapter.setParkingList(mParkingList);

                                        } catch (Exception e) {
                                            // Any failure lands here, including a non-numeric
                                            // space count or a malformed gps hit while drawing
                                            // markers. The list is cleared and the empty state
                                            // shown, and redrawing from the empty list destroys
                                            // the markers added before the failure.
                                            e.printStackTrace();
                                            mParkingList.clear();
                                            isQueryDataNull = true;
                                            mRlNoParkData.setVisibility(View.VISIBLE);
                                            mRlCloseParklist.setVisibility(View.GONE);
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
            // Only failures while building the params or starting the request reach this catch;
            // they are printed and the screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Index of the marker treated as selected; each redraw resets it to 0.
     */
    private int mItemPosition = 0;
    /**
     * Index of the marker whose saved icon must be restored on the next switch; -1 until the first
     * redraw, then 0 after each redraw.
     */
    private int mLastBeforeIndex = -1;

    //重新添加停车场Marker，并默认选中第一个
    private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingList) {
        // Destroys the old markers, adds one per park, passes the list to the adapter and resets
        // the selection tracking to index 0, saving marker 0's icon as the one to restore. With an
        // empty list no markers are added and no icon is saved, but both indexes are still reset
        // to 0.
        if (!ListUtils.isEmpty(mMarkerList)) {
            for (Marker marker : mMarkerList) {
                // destroy takes each marker off the map; clearing the list afterwards keeps
                // mMarkerList matched to what is drawn.
                marker.destroy();
            }
            mMarkerList.clear();
            isClickMarker = false;
        }
        // addMarkers walks mParkingList, not the parkingList argument. Callers always pass
        // mParkingList, which keeps marker i paired with list entry i.
        addMarkers();
        mItemPosition = 0;
        mLastBeforeIndex = 0;
        mParkingAdapter.setParkingList(parkingList);
        mLastBeforeIndex = mItemPosition; //mLastBeforeIndex对应mItemPosition
        if (mMarkerList.size() > 0) {
            mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getOptions().getIcon();
        }
        if (mParkingList.size() > 0) {
            getSelectMarker(mItemPosition, true);
        }
    }

    /**
     * 地图上添加marker 停车场
     */
    private void addMarkers() {
        // Adds one marker per park in list order. A park with empty gps is placed at 0,0. Each
        // title holds the running index, and zIndex is twice that index, so later parks draw above
        // earlier ones (index 3 gets zIndex 6).
        int tempIndex = 0;
        for (ParkingNewInfo parkingInfo : mParkingList) {
            if (parkingInfo.getBalanceSpaceNum() == "null") ;
            double longitude = 0;
            double latitude = 0;
            if (!StringUtils.isEmpty(parkingInfo.getGps())) {
                // "121.47,31.23" gives longitude 121.47 and latitude 31.23; a value without a
                // comma throws ArrayIndexOutOfBoundsException, and a non-number throws
                // NumberFormatException.
                longitude = Double.valueOf(parkingInfo.getGps().split(",")[0]);
                latitude = Double.valueOf(parkingInfo.getGps().split(",")[1]);
            }
            LatLng destLatLng = new LatLng(latitude, longitude);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated for each marker because its bitmap is taken from that
            // view's drawing cache.
            View view = inflater.inflate(R.layout.view_map_unselect_marker, null);
            ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
            TextView tvCarseatleftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);

            ivMarker.setImageDrawable(getMarkerDrawable(parkingInfo, tvCarseatleftNum, false));
            // The anchor sits at the horizontal center, 20% down from the icon's top, and the icon
            // is the unselected layout rendered to a bitmap.
            Marker marker = gaodeMap.addMarker(new MarkerOptions()
                    .position(destLatLng)
                    .anchor(0.5f, 0.2f)
                    .draggable(false)
                    .zIndex(tempIndex * 2)
                    .infoWindowEnable(false)
                    .title("" + tempIndex)
                    .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view))));
            //隐藏infowindow
            marker.hideInfoWindow();
            // Info windows are turned off both in the options and on the marker, so a tap opens no
            // info window.
            marker.setInfoWindowEnable(false);

            mMarkerList.add(marker);
            tempIndex++;
        }
    }

    /**
     * 返回要显示的marker
     *
     * @param index  选中哪一个
     * @param select 是否是选中状态
     */
    private BitmapDescriptor getSelectMarker(int index, boolean select) {
        // Renders the park at index as a marker icon: the select layout when select is true, the
        // unselect layout otherwise, with the drawable and count text chosen by getMarkerDrawable.
        // It returns null when index is greater than the list size.
        if (mParkingList.size() < index) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (select) {
            view = inflater.inflate(R.layout.view_map_select_marker, null);
        } else {
            view = inflater.inflate(R.layout.view_map_unselect_marker, null);
        }
        ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
        TextView tvCarseatleftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
        ivMarker.setImageDrawable(getMarkerDrawable(mParkingList.get(index), tvCarseatleftNum, select));
        return BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
    }

    /**
     * Turns an unattached view into a bitmap. It drops any old cache, measures with no size limit
     * so the view takes its content size, lays it out at the origin, then builds the drawing cache
     * and returns it. Passing View.MeasureSpec.UNSPECIFIED as the height spec equals
     * makeMeasureSpec(0, UNSPECIFIED), since both are 0.
     */
    private Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    /**
     * 根据空位百分比获取marker图标，并设置剩余车位文字
     */
    private Drawable getMarkerDrawable(ParkingNewInfo parkingNewInfo, TextView tvParkCount, boolean isSelect) {
        // Picks the marker drawable from spacePercentage and writes the free count into
        // tvParkCount. A spacePercentage of 0.6 takes the first branch, 0.03 the second, 0 the
        // third and 0.3 the last. Every branch except 0 shows the free count, capped as "99+"
        // above 99 (120 free shows "99+"). An ifFav other than "0" or "1" leaves the drawable
        // null, and a non-integer count throws NumberFormatException.
        Drawable markerDrawable = null;
        int carseatLeft = Integer.parseInt(parkingNewInfo.getBalanceSpaceNum());
        int leftNum = Integer.parseInt(parkingNewInfo.getBalanceSpaceNum());
        int totalNum = Integer.parseInt(parkingNewInfo.getTotalSpaceNum());
        double spacePercentage;

        // A total of 0 or less forces spacePercentage to 0, so the park shows "满" with the full
        // icon whatever its free count.
        if (totalNum <= 0) {
            spacePercentage = 0;
        } else {
            spacePercentage = MathematicsUtils.integerDivision(leftNum, totalNum, 2);
        }

        // Both ifFav values map to the same pair of drawables; only the selected flag changes the
        // icon.
        if (spacePercentage > 0.5 && spacePercentage <= 1) {//车位充足 50%-100%
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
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

        } else if (spacePercentage <= 0.05 && spacePercentage > 0) {//车位几乎满了
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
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

        } else if (spacePercentage == 0) {//车位满了
            // Only a spacePercentage of exactly 0 gets the full icon and the text "满" instead of a
            // count.
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
                }
            }
            tvParkCount.setText("满");

        } else {
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "0")) {
                if (isSelect) {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
                } else {
                    markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(), "1")) {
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
     * 销毁时处理一些事件
     */
    @Override
    public void onDestroy() {
        // Releases the map view, the location client, the saved marker icon and the EventBus
        // registration made in initView.
        super.onDestroy();
        gaodeMapView.onDestroy();
        // The continuous location started in initMapViewData ends with the screen.
        mLocationClient.onDestroy();


        // Only the single saved descriptor is recycled here.
        if (null != mLastBitmapDescriptor) {
            mLastBitmapDescriptor.recycle();
        }
        //解除EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
        // Resets the screen on every return: the sheet goes to exit, the card and close button are
        // hidden, the markers are dropped, the type filter goes back to all, and location
        // permission is requested again. The charge toggle is left as it was. While no fix or
        // search has set mCurrentLocation, no query runs here, and the first query comes from
        // onLocationChanged instead.
        super.onResume();
        isScrollToClose = false;
        gaodeMapView.onResume();
        mScrollDown.setToExit();
        mRlayoutParkingItem.setVisibility(View.GONE);
        mRlCloseParklist.setVisibility(View.GONE);
        isClickMarker = false;
        // Only the list is emptied here; gaodeMap.clear below removes the drawn markers from the
        // map.
        mMarkerList.clear();
        searchPoiName = "";
        mTvSearch.setText(searchPoiName);
        if (null != gaodeMap) {
            gaodeMap.clear();
        }
        // Permission is requested on every resume. The outcome goes through
        // onRequestPermissionsResult and ParkingShowActivity$$PermissionProxy to
        // requestLocationSuccess or requestLocationFailed.
        MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (mParkingList != null)
            mParkingList.clear();
        // The type filter is set to "" before the query and again afterwards, so the query always
        // sends "".
        parkingTypeSelect = "";
        if (mCurrentLocation != null) {
            queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, parkingTypeSelect);
        }
        mBtnParkingTypeShow.setText("全部");
        parkingTypeSelect = "";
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
     * 接收是否只显示推荐停车场的状态
     *
     * @param event
     */
    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        // EventBus delivers this on the main thread by method name; the flag affects only query
        // results parsed after it is set.
        isShowRecommendParking = event.isRecommendParking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches to the annotated methods first, then the platform callback runs.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //请求定位权限
    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        permissionLocation = true;
    }

    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The title holds the marker's list index, so "2" selects the third park. The card is
        // filled and the marker highlighted before mSelectPosition is updated, and the sheet is
        // hidden while the card shows. Returning false also lets the map run its own default tap
        // handling.
        if (!ListUtils.isEmpty(mParkingList)) {
            mRlayoutParkingItem.setVisibility(View.VISIBLE);
            isClickMarker = true;
            // Integer.valueOf throws if a title is not a number; addMarkers writes only the
            // numeric index there.
            showParkingDetail(Integer.valueOf(marker.getTitle()));
            mSelectPosition = Integer.valueOf(marker.getTitle());
            mScrollDown.setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * Fills the card for park number, then highlights its marker. The fee line shows
     * "免费时长30分钟,起步价" plus the converted fee when both free time and first-round fee are above 0,
     * only the part that is above 0 when just one is, and nothing when neither is. A non-numeric
     * free time or fee throws before any tag is touched.
     */
    private void showParkingDetail(int number) {
        // The first visible tag keeps its layout style; any type, charge, withhold or month tag
        // after it, and the rent tag when one came before, is restyled with the gray border and
        // cl_888888 text.
        boolean isTagItemAppeared = false;

        if (mParkingList.get(number) != null) {
            mTvParkingName.setText(mParkingList.get(number).getParkName());

            if (Float.valueOf(mParkingList.get(number).getFreeTime()) > 0 &&
                    Float.valueOf(mParkingList.get(number).getFirstRoundFee()) > 0) {
                mTvParkingDesc.setText("免费时长" + mParkingList.get(number).getFreeTime() + "分钟,起步价" +
                        StringUtils.convertPenny(mParkingList.get(number).getFirstRoundFee()));
            } else if (Float.valueOf(mParkingList.get(number).getFreeTime()) > 0) {
                mTvParkingDesc.setText("免费时长" + mParkingList.get(number).getFreeTime() + "分钟");
            } else if (Float.valueOf(mParkingList.get(number).getFirstRoundFee()) > 0) {
                mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(mParkingList.get(number).getFirstRoundFee()));
            } else {
                mTvParkingDesc.setText("");
            }

            mTvParkingLeft.setText(mParkingList.get(number).getBalanceSpaceNum());
            // A total of 200 shows "空/共200车位" next to the free count.
            mTvParkingAll.setText("空/共" + mParkingList.get(number).getTotalSpaceNum() + "车位");

            // The range is parsed as a double and truncated: "1249.8" becomes 1249.
            Double doubleDistance = Double.valueOf(mParkingList.get(number).getRange());
            int intDistance = doubleDistance.intValue();
            // The optional tags of the previous card are hidden; this park's own are shown below.
            for (View tag : new View[]{mTvChargeTip, mTvWithholdingTip, mTvMonthcardTip, mTvRentTip}) {
                tag.setVisibility(View.GONE);
            }
            // parkType "1" shows the road tag and "2" the indoor tag; any other value leaves both
            // as the previous card set them.
            if (mParkingList.get(number).getParkType().equals("1")) {
                if (isTagItemAppeared) {
                    mTvRoadTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvRoadTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvRoadTip.setVisibility(View.VISIBLE);
                mTvIndoorTip.setVisibility(View.GONE);

            } else if (mParkingList.get(number).getParkType().equals("2")) {
                if (isTagItemAppeared) {
                    mTvIndoorTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvIndoorTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvRoadTip.setVisibility(View.GONE);
                mTvIndoorTip.setVisibility(View.VISIBLE);
            }

            // .equals is called on each field, so a null ifFav, ifHold, ifMonth or ifBook throws
            // NullPointerException here.
            if (mParkingList.get(number).getIfFav().equals("1")) {
                if (isTagItemAppeared) {
                    mTvChargeTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvChargeTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvChargeTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(number).getIfHold().equals("1")) {
                if (isTagItemAppeared) {
                    mTvWithholdingTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvWithholdingTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvWithholdingTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(number).getIfMonth().equals("1")) {
                if (isTagItemAppeared) {
                    mTvMonthcardTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvMonthcardTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                } else {
                    isTagItemAppeared = true;
                }
                mTvMonthcardTip.setVisibility(View.VISIBLE);
            }
            if (mParkingList.get(number).getIfBook().equals("1")) {
                if (isTagItemAppeared) {
                    mTvRentTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                    mTvRentTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                }
                mTvRentTip.setVisibility(View.VISIBLE);
            }


            // 1249 passes 1.249 to DecimalFormatUtils.changeOneDecimalPoint with the unit km, 1000
            // to 1099 show "1" km, and anything below 1000 shows whole meters, such as "850" m.
            if (intDistance >= 1100) {
                mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(intDistance / 1000.0));
                mTvParkingDistanceUnit.setText("km");

            } else if (intDistance >= 1000 && intDistance < 1100) {
                mTvParkingDistance.setText("1");
                mTvParkingDistanceUnit.setText("km");
            } else {
                mTvParkingDistance.setText(intDistance + "");
                mTvParkingDistanceUnit.setText("m");
            }
            if (StringUtils.isEquals(mParkingList.get(number).getIfRecommend(), "1")) {//推荐
                mTvRecommendTip.setVisibility(View.VISIBLE);
            } else {
                mTvRecommendTip.setVisibility(View.GONE);
            }

            // A free count above 0 colors the count and its unit cl_333333; 0 or less uses
            // cl_999999. parseInt throws on a non-integer count.
            if (Integer.parseInt(mParkingList.get(number).getBalanceSpaceNum()) > 0) {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
            } else {
                mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
                mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
            }

            // Highlighting runs last, only after every text field was set without throwing.
            switchDynamicMarkerDisplay(number);
        }
    }

    /**
     * 展示动态的markder
     *
     * @param position
     */
    private void switchDynamicMarkerDisplay(int position) {
        // Moves the highlight to position. The previously highlighted marker gets back its saved
        // icon, the new marker's icon read from its options is saved, and then a freshly rendered
        // selected icon is set on it. Example: highlight on 0, tap 3: marker 0 is restored, marker
        // 3's icon is saved and replaced, and mLastBeforeIndex becomes 3.
        mItemPosition = position;
        // Tapping the highlighted marker again skips the swap, so its saved icon is kept and only
        // the selected icon is re-rendered.
        if (mLastBeforeIndex != position) {
            mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
            mLastBitmapDescriptor = mMarkerList.get(position).getOptions().getIcon();
        }
        mMarkerList.get(position).setIcon(getSelectMarker(position, true));
        mLastBeforeIndex = position;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Fires while the camera moves and only logs; queries wait for onCameraChangeFinish.
        Log.d(TAG, "onCameraChange is run");
    }

    /**
     * Target coordinates returned by the search screen.
     */
    private LatLng mMoveToLatLng;
    /**
     * Center of the last camera-driven or search query, null until the first camera settle;
     * onCameraChangeFinish measures moves from here.
     */
    private LatLng mLastCenterLatLng = null;

    /**
     * 移动地图结束事件的回调
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The card survives a camera settle only while a marker tap is active.
        if (!isClickMarker) {
            mRlayoutParkingItem.setVisibility(View.GONE);
        }
        // Queries on the first settle, or when the new center is at least 2500 m from
        // mLastCenterLatLng, measured in meters by AMapUtils.calculateLineDistance. A 3 km pan
        // queries, while a 1 km pan does not and leaves the reference point where it was, so
        // several short pans adding up past 2500 m also trigger a query. Each query records the
        // new center and closes the card.
        if (mLastCenterLatLng == null || (mLastCenterLatLng != null &&
                Float.compare(AMapUtils.calculateLineDistance(cameraPosition.target, mLastCenterLatLng), 2500) >= 0)
                ) {
            queryParkingInfoList(cameraPosition.target.latitude, cameraPosition.target.longitude, parkingTypeSelect);
            mLastCenterLatLng = cameraPosition.target;
            isClickMarker = false;
            mRlayoutParkingItem.setVisibility(View.GONE);
        }

    }
}
