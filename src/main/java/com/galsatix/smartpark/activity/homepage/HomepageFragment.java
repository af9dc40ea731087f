/*
 * Builds the home tab of a parking app. It shows a header that reflects login and arrears state, a
 * banner carousel, up to three news items, the nearby parks around the latest location fix, a
 * pager of the user's parked cars, and the live weather for the current city. initView binds views
 * and click listeners, initData creates the lists and adapters and starts the version check and
 * system location, and onResume or a visible setUserVisibleHint refreshes every section. Each HTTP
 * callback drops its result when the fragment has no activity and otherwise moves its UI work onto
 * the main thread. System location updates only rebuild the AMap client, whose fixes store
 * coordinates in mContext and trigger the weather and nearby-park queries.
 */
package com.galsatix.smartpark.activity.homepage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.JSUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.CaptureActivity;
import com.galsatix.smartpark.activity.FunctionDevolepingActivity;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragment;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.HomeParkingAdapter;
import com.galsatix.smartpark.adapter.MainNewsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.aop.AopOnclick;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.bean.UserPageInfo;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.GetLocationEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.listener.DialogListener;
import com.galsatix.smartpark.util.DialogUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.CompoundListView;
import com.galsatix.smartpark.view.ImageCycleView;
import com.galsatix.smartpark.view.MyScrollView;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.ReflectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the views registered in initView, and onClick
 * overrides the base class handler. It also receives taps on orders from the parked-car pager
 * adapter and live-weather results from AMap search.
 */
public class HomepageFragment extends BaseJSGoodFragment implements
        HomeParkingAdapter.OnHomeParkingOrderClickListener,
        WeatherSearch.OnWeatherSearchListener {

    private RelativeLayout mRlTitleNoLogin; // 未登录标题布局
    private RelativeLayout mRlTitleHasOrder; // 有欠费订单的登录用户标题布局
    private RelativeLayout mRlOrderMsgDot; // 消息红点
    private TextView mTvOrderCount; // 欠费记录
    private TextView mTvTitleUserMobile; // 用户手机号
    private ViewPager mViewPageParkingStatus; // 在场车辆信息View Pager
    private RelativeLayout mRlParkingStatus; // 在场信息父布局
    private MyScrollView mMyScrollViewContent; // 内容scrollview内容
    private RelativeLayout mRlHomeLocationClose; // 定位关闭访问那子布局
    private RelativeLayout mRlNoMoreParking;
    private ImageView mImgviewSingleAdView; // 仅一条广告显示
    private ImageCycleView mAdView; // 广告轮翻视图
    /**
     * Set only by requestGps and read again by onRequestPermissionsResult and onDestroy, so it
     * stays null if requestGps never ran.
     */
    private LocationManager mLocationManager;
    private LinearLayout mLlSurroundPark; // 附近停车父布局
    /**
     * Null until requestGps or the permission result finds an enabled provider, and never reset to
     * null afterwards, so a provider chosen once stays chosen.
     */
    private String mLocationProvider;
    private CompoundListView mListParkInfoView;
    private CompoundListView mListNewsView;
    private LinearLayout mLlNews;
    private RelativeLayout mRlGrayNewsBg; // 灰色新闻背景栏
    private TextView mTvGrayOrderCount; // 灰色新闻未读消息数
    private RelativeLayout mRlGrayNews; // 灰色新闻
    private RelativeLayout mRlParkingMore;
    private TextView mTvParkingMore;
    private View mViewLine2;
    private ImageView mImgParkingMore;
    private TextView mTvCityWeather; // 城市温度
    private ImageView mImgWeather; // 城市天气图
    private WeatherSearchQuery mWeatherQuery;
    private WeatherSearch mWeathersearch;
    /**
     * Replaced by a new instance on every initGaoDeLocation call, together with mLocationListener
     * and mLocationOption.
     */
    private AMapLocationClient mLocationClient;
    private GaoDeAMapLocationListener mLocationListener;
    private AMapLocationClientOption mLocationOption;
    /**
     * Location permission request code, handled in onRequestPermissionsResult in the same case as
     * SYS_LOCATION_CODE.
     */
    public static final int LOCATION_CODE = 301;
    /**
     * Request code 0 for the CALL_PHONE permission, distinct from 2, 18 and 301 so the switch in
     * onRequestPermissionsResult can tell the requests apart.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION = 0;

    private Button btnWhereYouWanto;

    //添加扫码
    private RelativeLayout rlScan;

    //购物
    private RelativeLayout rl_shopping;
    private View mViewLine4;
    private RelativeLayout reDebug;

    /**
     * Holds the number of parked records from the latest parked-car response.
     */
    private int itemCount;
    /**
     * Becomes true once initView has bound the views, so setUserVisibleHint does not touch null
     * views when it is called before the view exists.
     */
    private boolean isStartOnCreate = false;
    /**
     * Set to true in queryBannerAd when popup ads exist, and never set back to false in this
     * class, so it stays true for the fragment's lifetime.
     */
    private boolean isShowAd = false;

    /**
     * Runs before initData, which sets adapters on list views that are bound here. A view must be
     * looked up here before any method can use it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The content layout must be set before any findContentViewById call, or the lookups have
        // no layout to search.
        setCustomView(R.layout.activity_home_fragment);
        // Set before any query can run, so a later visibility change refreshes the data.
        isStartOnCreate = true;
        mMyScrollViewContent = (MyScrollView) findContentViewById(R.id.scrollview_content);

        mRlTitleNoLogin = (RelativeLayout) findContentViewById(R.id.rl_title_no_login);
        rl_shopping = (RelativeLayout) findContentViewById(R.id.rl_shopping);
        btnWhereYouWanto = (Button) findContentViewById(R.id.btn_where_you_wanto);
        rlScan = (RelativeLayout) findContentViewById(R.id.rl_scan);
        mRlTitleHasOrder = (RelativeLayout) findContentViewById(R.id.rl_title_has_arrears_order);
        mRlOrderMsgDot = (RelativeLayout) findContentViewById(R.id.rl_order_msg_dot);
        mTvTitleUserMobile = (TextView) findContentViewById(R.id.tv_title_user_mobile);
        mTvOrderCount = (TextView) findContentViewById(R.id.tv_title_order_count);
        mTvCityWeather = (TextView) findContentViewById(R.id.tv_city_weather);
        mImgWeather = (ImageView) findContentViewById(R.id.img_weather);
        mImgviewSingleAdView = (ImageView) findContentViewById(R.id.imgview_single_ad_view);
        mAdView = (ImageCycleView) findContentViewById(R.id.ad_view);
        mViewPageParkingStatus = (ViewPager) findContentViewById(R.id.vp_parking_status_detail);
        mRlParkingStatus = (RelativeLayout) findContentViewById(R.id.rl_parking_status);
        mRlNoMoreParking = (RelativeLayout) findContentViewById(R.id.rl_no_more_parking);
        mRlHomeLocationClose = (RelativeLayout) findContentViewById(R.id.rl_home_location_close);
        mLlSurroundPark = (LinearLayout) findContentViewById(R.id.ll_surround_park);
        mListParkInfoView = (CompoundListView) findContentViewById(R.id.list_main_owner_parking_view);
        mListNewsView = (CompoundListView) findContentViewById(R.id.list_main_news_view);
        mLlNews = (LinearLayout) findContentViewById(R.id.ll_news);
        mTvParkingMore = (TextView) findContentViewById(R.id.tv_parking_more);
        mTvGrayOrderCount = (TextView) findContentViewById(R.id.tv_top_order_count);
        mRlGrayNews = (RelativeLayout) findContentViewById(R.id.rl_gray_news);
        mRlGrayNewsBg = (RelativeLayout) findContentViewById(R.id.rl_gray_news_bg);
        mRlParkingMore = (RelativeLayout) findContentViewById(R.id.rl_parking_more);
        mViewLine2 = findContentViewById(R.id.view_line2);
        mViewLine4 = findContentViewById(R.id.view_line4);
        mImgParkingMore = (ImageView) findContentViewById(R.id.img_parking_more);
        reDebug = (RelativeLayout) findContentViewById(R.id.reDebug);


        /*
            添加点击事件
         */
        findContentViewById(R.id.btn_where_you_wanto).setOnClickListener(this);
        // Each view registered here is handled by onClick, which branches on the view id. A view
        // with no matching branch does nothing beyond super.onClick.
        findContentViewById(R.id.rl_scan).setOnClickListener(this);
        findContentViewById(R.id.rl_shopping).setOnClickListener(this);
        findContentViewById(R.id.rl_more_news).setOnClickListener(this);
        findContentViewById(R.id.rl_to_parking).setOnClickListener(this);
        findContentViewById(R.id.rl_car_no_pay).setOnClickListener(this);
        findContentViewById(R.id.rl_berth_pay).setOnClickListener(this);
        findContentViewById(R.id.rl_my_adviser).setOnClickListener(this);
        findContentViewById(R.id.rl_appoint_parking).setOnClickListener(this);
        findContentViewById(R.id.rl_my_car).setOnClickListener(this);
        findContentViewById(R.id.rl_ele_invoice).setOnClickListener(this);
        findContentViewById(R.id.rl_month_card).setOnClickListener(this);
        findContentViewById(R.id.rl_parking_record).setOnClickListener(this);
        findContentViewById(R.id.rl_open_location).setOnClickListener(this);
        findContentViewById(R.id.rl_moving_car).setOnClickListener(this);
        mRlParkingMore.setOnClickListener(this);
        mRlTitleNoLogin.setOnClickListener(this);
        mRlTitleHasOrder.setOnClickListener(this);
        mRlGrayNews.setOnClickListener(this);
        mImgviewSingleAdView.setOnClickListener(this);

        // 设置ScrollView滚动监听器
        mMyScrollViewContent.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The gray arrears bar only reacts to scrolling when the user is logged in and at
                // least one arrears record is loaded. Otherwise it keeps whatever visibility
                // clearUserInfo or the layout gave it.
                if (mContext.isLogin() && mArrearsInParkingList.size() > 0) {
                    // The fade range is twice the bar's measured height. For example, a 60 px bar
                    // gives a topHeight of 120 px.
                    int topHeight = mRlGrayNews.getMeasuredHeight() + mRlGrayNews.getMeasuredHeight();
                    if (scrollY <= 0) {
                        mRlGrayNews.setVisibility(View.GONE);
                        mRlGrayNews.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    } else if (scrollY > 0 && scrollY <= topHeight) {
                        mRlGrayNews.setVisibility(View.VISIBLE);
                        // The alpha ramps linearly across the fade range. With topHeight 120 and
                        // scrollY 60, the scale is 0.5 and the alpha is 88.5, which the int cast
                        // makes 88. At scrollY 120 the alpha reaches 177.
                        float scale = (float) scrollY / (float) topHeight;
                        float alpha = (177.0f * scale);
                        mRlGrayNews.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
                    } else {
                        // Past the fade range the bar stays visible with a fixed alpha of 170 over
                        // black.
                        mRlGrayNews.setVisibility(View.VISIBLE);
                        mRlGrayNews.setBackgroundColor(Color.argb(170, 0, 0, 0));
                    }
                }
            }
        });
        // The environment dialog on the debug view is only wired up in a debug build. In other
        // builds, taps on that view do nothing here.
        if (GlobalApplication.instance().isDebug()) {
            reDebug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApplication.instance().openEnvirDialog(getActivity(),
                            reDebug);
                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // All lists are created here, before onResume starts any request, because the response
        // handlers clear and fill these lists and would fail on null.
        mBannerAdInfoList = new ArrayList<BannerAdInfo>();
        mNewsInfoList = new ArrayList<MainNewsInfo>();
        mNewsAdapter = new MainNewsAdapter(getActivity(), mNewsInfoList);
        // The news adapter is bound to mNewsInfoList, which queryNewsList clears and refills in
        // place.
        mListNewsView.setAdapter(mNewsAdapter);
        mArrearsInParkingList = new ArrayList<ParkRecord>();
        mParkinfoList = new ArrayList<ParkingNewInfo>();
        mParkInfoAdapter = new ParkingAdapter(mContext, mParkinfoList, getActivity());
        mListParkInfoView.setAdapter(mParkInfoAdapter);
        // The position indexes mParkinfoList, and queryParkingInfoList keeps that list and the
        // adapter's rows in step through setHomeParkingList.
        mListParkInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDetailActivity(position);
            }
        });
        mInParkingList = new ArrayList<ParkRecord>();
        // The version check runs once per view creation. Its callbacks are the only place showAd
        // is called, so the popup ad is shown only after the version question has been settled.
        queryVersionInfo();
        // The system location is registered once here. The AMap client is restarted on each
        // resume.
        requestGps();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image helper is recreated on each resume and must exist before queryBannerAd,
        // because loadSingleAdView loads remote images through it.
        mHttpPostRequestCommon = new HttpPostRequestCommon(mContext);
        initGaoDeLocation();
        // mOptions must be built before queryBannerAd, because a locally saved single banner is
        // decoded with it.
        initBitmapConfig();
        queryBannerAd();
        queryNewsList();
        // The client created by initGaoDeLocation just above has already been started. This call
        // repeats the start on that same client.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
        // A null context or a logged-out user resets the header and clears stored preferences.
        // Only a logged-in user triggers the three account queries.
        if (mContext == null || !mContext.isLogin()) {
            clearUserInfo();
        } else {
            queryUserCenterInfo();
            queryArrearsOrder();
            queryParkingStatus();
        }
        // Uses the coordinates stored by the last AMap fix. A new fix reruns this query from the
        // location listener with fresh coordinates.
        queryParkingInfoList(GlobalApplication.instance().getLocationLatitude(),
                GlobalApplication.instance().getLocationLongtitude());
    }

    /**
     * Picks GPS before network as the provider. Only a provider that is currently enabled can be
     * chosen.
     */
    private void requestGps() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            mLocationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
        }
        // With no enabled provider, it returns without registering updates and without asking for
        // permission.
        if (mLocationProvider == null) {
            return;
        } else {
            // Below Android 6.0 there are no runtime permissions, so updates are registered
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Android6.0以下，注册listener，监听当用户关闭、打开定位权限时，获取经纬度
                // 每隔3秒就监听一次，移动位置1米以上才监听
                mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1, mGPSLocationListener);
                // 获取最新的已知位置，注册服务是耗时操作，所以一开始为空
                Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                // The last known location only serves as a trigger to restart the AMap client. Its
                // coordinates are never read.
                if (location != null){
                    initGaoDeLocation();
                }
            } else {
                // Updates are registered only when both the fine and the coarse permission are
                // granted. Otherwise the request below is sent.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission
                                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // 已经获取到了权限
                    mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1, mGPSLocationListener);
                    Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                    if (location != null){
                        initGaoDeLocation();
                    }
                } else {
                    // Requested through the fragment, so the answer arrives in this fragment's
                    // onRequestPermissionsResult under LOCATION_CODE, with fine at index 0 and
                    // coarse at index 1.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
                }
            }
        }
    }

    /**
     * Each call releases the previous client and creates a new client and listener and starts them
     * in low-power mode with address lookup every 60 000 ms. This runs from onResume, from
     * requestGps and on every system location update.
     */
    private void initGaoDeLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationListener = new GaoDeAMapLocationListener();
        // The client is built on the application context returned by ReflectUtils, not on the
        // fragment's activity.
        mLocationClient = new AMapLocationClient(ReflectUtils.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位间隔，单位是毫秒
        mLocationOption.setInterval(60000);//60秒获取一次定位哦
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Builds a fresh live-weather query for the given city each time. The asynchronous result is
     * delivered to onWeatherLiveSearched on this fragment.
     */
    private void getLocationWeather(String cityName) {
        mWeatherQuery = new WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_LIVE);
        mWeathersearch = new WeatherSearch(getActivity());
        mWeathersearch.setOnWeatherSearchListener(this);
        mWeathersearch.setQuery(mWeatherQuery);
        mWeathersearch.searchWeatherAsyn();//异步搜索
    }

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
        // Only result code 1000 updates the weather line. Any other code leaves the previous text
        // and icon in place.
        if (rCode == 1000) {
            if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                // With no district stored, the line shows the saved default city without a
                // temperature.
                if (TextUtils.isEmpty(mContext.getLocationDistrict())) {
                    mTvCityWeather.setText(SPManageUtils.getInstance(mContext).getSPString(Constants.CURRENT_DEFAULT_CITY, ""));
                } else {
                    // For example, district "D" with temperature "18" shows "D 18°C".
                    mTvCityWeather.setText(mContext.getLocationDistrict() + " " + weatherlive.getTemperature() + "°C");
                }
                showWeatherLogo(weatherlive.getWeather());
            }
        }
    }

    /**
     * The branches are tested top to bottom and the first match wins, so a value that contains
     * several keys gets the icon of the earliest matching branch. Any value that matches none of
     * them hides the icon.
     */
    private void showWeatherLogo(String weather) {
        mImgWeather.setVisibility(View.VISIBLE);
        // A value such as "晴间多云" matches here and gets the cloud icon, because the plain "晴" check
        // comes last.
        if (weather.contains("多云") || weather.contains("晴间多云") || weather.contains("少云")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_yun);
        } else if (weather.contains("小雨") || weather.contains("中雨") || weather.contains("大雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weaher_yu);
        } else if (weather.contains("小雪") || weather.contains("中雪") || weather.contains("大雪")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_xue);
        } else if (weather.contains("阵雨") || weather.contains("强阵雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_zhen_yu);
        } else if (weather.contains("雨夹雪") || weather.contains("雨雪")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_yu_xue);
        } else if (weather.contains("雷雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_lei_yu);
        } else if (weather.contains("暴雨") || weather.contains("大暴雨") || weather.contains("大雨-暴雨")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_over_baoyu);
        } else if (weather.contains("雾") || weather.contains("霾")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_mai);
        } else if (weather.contains("沙")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_sha);
        } else if (weather.contains("晴")) {
            mImgWeather.setBackgroundResource(R.drawable.ic_weather_qing);
        } else {
            mImgWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Only live weather is requested in getLocationWeather, so forecast results are not expected
     * and are ignored.
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

    }

    /**
     * Puts the header back in its logged-out state and hides the parked-car pager and the gray
     * bar. mArrearsInParkingList is left as it is, which is why onScroll also checks isLogin.
     */
    private void clearUserInfo() {
        // Clears the stored preferences through GlobalApplication before the views are reset.
        GlobalApplication.clearPreferences();
        mRlTitleHasOrder.setVisibility(View.GONE);
        mTvTitleUserMobile.setVisibility(View.GONE);
        mRlTitleNoLogin.setVisibility(View.VISIBLE);
        mRlParkingStatus.setVisibility(View.GONE);
        mRlGrayNews.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions must hold. Visibility hints that arrive before initView are ignored, and
        // so are hints that the fragment is hidden.
        if (isStartOnCreate && isVisibleToUser) {
            queryNewsList();
            // Nearby parks are refreshed only when mContext holds a nonzero latitude. The query
            // itself reads the coordinates from GlobalApplication.
            if (mContext != null && mContext.getLocationLatitude() != 0) {
                queryParkingInfoList(GlobalApplication.instance().getLocationLatitude(),
                        GlobalApplication.instance().getLocationLongtitude());
            }
            if (mContext == null || !mContext.isLogin()) {
                clearUserInfo();
            } else {
                queryUserCenterInfo();
                queryArrearsOrder();
                queryParkingStatus();
            }
        }
    }

    /**
     * Each branch either acts at once or sets the target URL and flags. The two launch blocks at
     * the end then open WebViewActivity, and loginCount decides whether the login page replaces
     * the target.
     */
    @AopOnclick
    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            String startWebviewUrl = "";
            JSONObject requestJsonObject = new JSONObject();
            // Every branch in this method leaves isHasNativeTitle and isInternalH5Webview at true,
            // so every page opened from here shows the native title bar and is marked as internal
            // H5.
            boolean isStartWebviewActivity = false; // 默认不需要跳转
            int loginCount = 0; // 0表示不需要登录
            boolean isHasNativeTitle = true;
            boolean isInternalH5Webview = true;
            int viewId = view.getId();
            // Tapping the logged-out title sets loginCount, so a logged-out user is sent to the
            // login page by the first launch block below.
            if (viewId == R.id.rl_title_no_login) {
                loginCount = loginCount + 1;
                isStartWebviewActivity = true;
                startWebviewUrl = Constants.MY_HOMEPAGE_LOGIN;
            } else if (viewId == R.id.rl_title_has_arrears_order || viewId == R.id.rl_gray_news) {
                // With exactly one arrears record, its detail opens directly. With more than one,
                // the overdue list opens, filtered with parkingRecordStatus "3". With none,
                // nothing happens.
                if (mArrearsInParkingList.size() == 1) {
                    startOrderDetailActivity(mArrearsInParkingList.get(0));
                } else if (mArrearsInParkingList.size() > 1) {
                    isStartWebviewActivity = true;
                    loginCount = loginCount + 1;
                    startWebviewUrl = Constants.OVERDUE_PAY;
                    requestJsonObject.put("parkingRecordStatus", "3");
                }
            } else if (viewId == R.id.imgview_single_ad_view) {
                // The single-banner image only handles taps when exactly one banner is loaded. The
                // carousel handles taps when there are more.
                if (mBannerAdInfoList.size() == 1) {
                    startAdActivity(mBannerAdInfoList.get(0));
                }
            } else if (viewId == R.id.rl_open_location) {
                // Retries the nearby-park query with the stored coordinates.
                queryParkingInfoList(GlobalApplication.instance().getLocationLatitude(),
                        GlobalApplication.instance().getLocationLongtitude());
            } else if (viewId == R.id.rl_to_parking) {
                isStartWebviewActivity = true;
                startWebviewUrl = Constants.MAIN_ROOM_PARKING;
            } else if (viewId == R.id.rl_parking_record) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.USER_PARK_RECORD;
            } else if (viewId == R.id.rl_car_no_pay) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.MAIN_CAR_PAY;
            } else if (viewId == R.id.rl_berth_pay) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.MAIN_BERTH_PAY;
            } else if (viewId == R.id.rl_appoint_parking) {
                // Returns at once so the web view launch blocks are skipped.
                FunctionDevolepingActivity.start();
                return;
            } else if (viewId == R.id.rl_my_adviser) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.USER_MY_FEEDBACK;
            } else if (viewId == R.id.rl_my_car) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.USER_MY_CAR;
            } else if (viewId == R.id.rl_ele_invoice) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.MY_ELE_INVOICE;
            } else if (viewId == R.id.rl_month_card) {
                isStartWebviewActivity = true;
                loginCount = loginCount + 1;
                startWebviewUrl = Constants.USER_MONTH_CARD;
            } else if (viewId == R.id.rl_near_parking_item) {
                // Opens the first nearby park. An empty list throws, and the catch at the end of
                // onClick absorbs the exception.
                startDetailActivity(0);
            } else if (viewId == R.id.rl_shopping) {
                // The WeChat package must be installed. Otherwise a long toast is shown and
                // nothing is launched.
                if (!CheckApkExistUtils.checkApkExist(GlobalApplication.instance(), "com.tencent.mm")) {
                    T.show(mContext, "抱歉,您还未安装微信", Toast.LENGTH_LONG);
                    return;
                }
                // Creates the WeChat API with the app id from the app config and asks it to open
                // the mini program page at the given path in its release build.
                IWXAPI api = WXAPIFactory.createWXAPI(GlobalApplication.instance(), GlobalApplication.instance().getAppConfig().getWxAppId());
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
                req.path = "pages/miniwx/miniwx";  //路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            } else if (viewId == R.id.imgview_parking_navigation) {
                // Navigates to the first park in mParkinfoList, using its latitude, longitude and
                // address.
                showNavigationSheetDialog(mParkinfoList.get(0).getParkLatitude(), mParkinfoList.get(0).getParkLongtitude(), mParkinfoList.get(0).getAddress());
            } else if (viewId == R.id.rl_parking_more) {
                isStartWebviewActivity = true;
                startWebviewUrl = Constants.MAIN_ROOM_PARKING;
            } else if (viewId == R.id.rl_more_news) {
                isStartWebviewActivity = true;
                startWebviewUrl = Constants.MAIN_NEWS_LIST;
            }
            //跳转到搜索附近页面
            else if (viewId == R.id.btn_where_you_wanto) {
                // The host must be a HomepageFragmentActivity. The early return skips the launch
                // blocks because the activity switches to the surround view itself.
                HomepageFragmentActivity homeActivity = (HomepageFragmentActivity) getActivity();
                homeActivity.setShowSurroundFragment(true);
                return;
            } else if (viewId == R.id.rl_scan) {
                // Without the camera permission the fragment requests it, and the scanner is
                // started later from onRequestPermissionsResult. With the permission it starts
                // right away.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                            REQUEST_CODE_PERMISSION_CAMERA);
                } else {
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                }
            } else if (viewId == R.id.rl_moving_car) {
                // An empty stored number or the literal text "null" counts as missing, and only a
                // toast is shown.
                String customTel = SPManageUtils.getInstance(mContext).getSPString(Constants.CUSTOM_TEL, "");
                if (TextUtils.isEmpty(customTel) || TextUtils.equals("null", customTel)) {
                    T.show(mContext, "抱歉,暂无挪车电话信息", Toast.LENGTH_LONG);
                    return;
                }
                // The dialog shows the stored number. Only confirm calls callPhone, and cancel
                // does nothing.
                DialogUtils.callPhoneDialog(getActivity(), SPManageUtils.getInstance(mContext).getSPString(Constants.CUSTOM_TEL, ""), new DialogListener() {
                    @Override
                    public void confirm() {
                        callPhone();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
            // Any branch that set loginCount sends a logged-out user to the login page instead of
            // its own target. The page receives the request parameters built by that branch and
            // opens without the native title bar.
            if (loginCount > 0 && !mContext.isLogin()) {
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestJsonObject.toString());
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(webViewIntent);
            } else if (isStartWebviewActivity && !StringUtils.isEmpty(startWebviewUrl)) {
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", startWebviewUrl);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestJsonObject.toString());
                // 判断是否是H5页面
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", isInternalH5Webview);
                // 判断是否需要显示原生导航条
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", isHasNativeTitle);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(webViewIntent);
            }
        } catch (Exception e) {
            // Any exception raised while handling a click is printed and dropped, so the click
            // just stops at that point.
            e.printStackTrace();
        }
    }

    /**
     * Places the call only when CALL_PHONE is granted. Otherwise it asks for the permission first.
     */
    private void callPhone() {
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 (REQUEST_CALL_PHONE_PERMISSION) is used for CALL_PHONE. The fragment's own
            // request brings a grant back to onRequestPermissionsResult, which calls callPhone again.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION);
        } else {
            // ACTION_CALL dials directly. The number is read from preferences again at this point,
            // so an empty value gives the URI "tel:".
            Intent intent = new Intent(Intent.ACTION_CALL);
            String tel = SPManageUtils.getInstance(getActivity()).getSPString(Constants.CUSTOM_TEL, "");
            Uri data = Uri.parse("tel:" + tel);
            intent.setData(data);
            startActivity(intent);
        }
    }

    /**
     * Request code for the settings screen opened by openLocationFun. onRequestPermissionsResult
     * also groups this code with LOCATION_CODE.
     */
    private static final int SYS_LOCATION_CODE = 2;

    /**
     * openLocationFun: 打开定位. <br/>
     */
    private void openLocationFun() {
        // The intent starts with the location-settings action. On Gingerbread and later, the
        // action and data are replaced, so the app-details page for this package opens instead,
        // with data like "package:" plus the package name.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    getActivity().getPackageName());
        }
        // Started for a result under SYS_LOCATION_CODE.
        startActivityForResult(intent, SYS_LOCATION_CODE);
    }

    /**
     * 地图导航选择逻辑
     */
    void showNavigationSheetDialog(final Double endLat, final Double endLng, final String endAddr) {
        // The start point and address are captured when this method is called, from mContext's
        // stored location. A later fix does not change a popup that is already open.
        final NavigationPopupWindow navPop = new NavigationPopupWindow(getActivity());
        final LatLonPointBean endBean = new LatLonPointBean(endLat, endLng);

        // The start point is the current stored location, and the end point is the selected park.
        final LatLonPointBean startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        final String startAdress = mContext.getLocationAddress();
        final String endAdress = endAddr;
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                TipBean startBaidu = new TipBean(startAdress, startBean);
                TipBean endBaidu = new TipBean(endAdress, endBean);

                // Baidu receives the stored coordinates as they are. Gaode and Tencent receive the
                // same points after MapDecryptUtil.bd_decrypt.
                TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean endGaode = new TipBean(endAdress,  MapDecryptUtil.bd_decrypt(endBean));

                int viewId = v.getId();
                // Each map option first checks that its app package is installed. A missing app
                // only produces a toast and the popup stays open.
                if (viewId == R.id.tv_open_baidu_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, startBaidu, endBaidu, "driving");
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (viewId == R.id.tv_open_gaode_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (viewId == R.id.tv_open_tencent_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (viewId == R.id.img_navi_close) {
                    // Only the close button dismisses the popup. The map options leave it open.
                    navPop.dismiss();

                }
            }
        });
    }

    /**
     * Builds the park detail URL from the item at the given position. The position must be a valid
     * index into mParkinfoList, or get throws.
     */
    private void startDetailActivity(int position) {
        JSONObject requestParamObject = new JSONObject();
        Intent webViewIntent = new Intent();
        String parkelecid = mParkinfoList.get(position).getParkNo();
        String range = mParkinfoList.get(position).getRange();
        String billRuleId = mParkinfoList.get(position).getBillRuleId();
        String gps = mParkinfoList.get(position).getGps();
        String parkType = mParkinfoList.get(position).getParkType();
        String parkAreaId = mParkinfoList.get(position).getParkAreaId();
        // For example, park "A1" at range "350" with gps "120.1,30.2" gives
        // "?parkCode=A1&distance=350&billRuleId=...&parkType=...&gps=120.1,30.2".
        // "&parkAreaId=..." is appended only when an area id is present.
        String webviewUrl = Constants.PARK_PARK_INFO + "?parkCode=" + parkelecid + "&distance=" + range +
                "&billRuleId=" + billRuleId + "&parkType=" + parkType + "&gps=" + gps +
                (TextUtils.isEmpty(parkAreaId) ? "" : "&parkAreaId=" + parkAreaId);
        webViewIntent.setClass(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webViewIntent);
    }

    /**
     * Fetches the user's profile and copies it into mUserPageInfo and mContext, then redraws the
     * header through showArrearsOrderDot. Any failure to parse the response logs the user out of
     * this view.
     */
    private void queryUserCenterInfo() {
        try {
            HashMap<String, String> header = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("token", mContext.getToken());
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            // The token is sent both in the body and as the SESSIONNO header.
            header.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(header, Constants.QUERY_MY_PAGE_USER_INFO_URL, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A response that arrives after the fragment has left its activity is dropped,
                    // because the UI thread is reached through getActivity.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.e("JS_PARKING_APP", "onFailure: " + e.getMessage());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    // A non-2xx status resets the header to logged out before the exception is
                    // thrown.
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearUserInfo();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        // An empty body changes nothing on screen.
                        if (!StringUtils.isEmpty(responseData)) {
                            Log.d("JS_PARKING_APP", "url -- > queryUserCenterInfo() data : " + responseData);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject responseObject = null;
                                    String code = "";
                                    try {
                                        responseObject = new JSONObject(responseData);
                                        code = responseObject.optString("code");
                                        if ("200".equals(code)) {
                                            String responseDataStr = responseObject.optString("data");
                                            // The user info object is created once and then
                                            // overwritten field by field on later responses.
                                            if (mUserPageInfo == null) {
                                                mUserPageInfo = new UserPageInfo();
                                            }
                                            JSONObject responseDataObject = new JSONObject(responseDataStr);
                                            mUserPageInfo.setCouponCount(responseDataObject.optString("couponCount"));  // 优惠券数目
                                            mUserPageInfo.setIntegralCount(responseDataObject.optString("accumPoints")); // 积分数目
                                            mUserPageInfo.setHeadPhoto(responseDataObject.optString("portrait")); // 头像

                                            String cerVerify = responseDataObject.optString("cerVerify");
                                            // Only the exact value "Y" marks the user as verified.
                                            // An empty value or any other value does not.
                                            if (!StringUtils.isEmpty(cerVerify)) {
                                                mUserPageInfo.setIsCerVerify(cerVerify.equals("Y") ? true : false);
                                            } else {
                                                mUserPageInfo.setIsCerVerify(false);
                                            }
                                            String balance = responseDataObject.optString("balance");
                                            if (!StringUtils.isEmpty(balance)) {
                                                // The balance arrives as an integer in cents. For
                                                // example, "1234" becomes "12.34". A value that is
                                                // not an integer throws, and the catch clears the
                                                // user info.
                                                mUserPageInfo.setUserBalance("" + (Integer.valueOf(balance) / 100.0)); // 用户余额
                                            }
                                            mUserPageInfo.setUserPhone(responseDataObject.optString("mobile"));
                                            mUserPageInfo.setNickName(responseDataObject.optString("userName"));
                                            // The parsed values are also stored in mContext so
                                            // that other screens can read them.
                                            mContext.setUserTel(mUserPageInfo.getUserPhone());
                                            mContext.setUserBalance(mUserPageInfo.getUserBalance());
                                            mContext.setUserCoupon(mUserPageInfo.getCouponCount());
                                            mContext.setUserIntegral(mUserPageInfo.getIntegralCount());
                                            mContext.setUserUnReadMsgCount(mUserPageInfo.getMsgUnReadCount());
                                            mContext.setUserNickName(mUserPageInfo.getNickName());
                                            // Listed arrears keep their badge; without them this
                                            // falls back to the user's name.
                                            showArrearsOrderDot();
                                        } else if ("MB100008".equals(code)) {
                                            // This response code is handled like a logged-out
                                            // session and resets the header.
                                            clearUserInfo();
                                        } else {
                                            String errmsg = responseObject.optString("msg");
                                            // Any other code shows the server's msg text as a
                                            // short toast.
                                            com.galsatix.smartpark.util.T.showShort(mContext, errmsg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any parse error, including bad JSON or a bad balance,
                                        // resets the header to its logged-out state.
                                        clearUserInfo();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A record of type "INDOOR" opens PARKING_ORDER_DETAIL_OUTSIDE and any other type opens
     * PARKING_ORDER_DETAIL. For example, id "R1" gives "?recordId=R1". The page always shows the
     * native title bar.
     */
    private void startOrderDetailActivity(ParkRecord parkRecord) {
        JSONObject requestParamObject = new JSONObject();
        Intent webViewIntent = new Intent();
        String webviewUrl = "";
        String recordType = parkRecord.getRecordType();
        if (!StringUtils.isEmpty(recordType) && recordType.equals("INDOOR")) {
            webviewUrl = Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=" + parkRecord.getRecordId();
        } else {
            webviewUrl = Constants.PARKING_ORDER_DETAIL + "?recordId=" + parkRecord.getRecordId();
        }
        webViewIntent.setClass(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        // 判断是否需要显示原生导航条
        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        // 判断是否是H5页面
        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webViewIntent);
    }

    /**
     * Recreated on each onResume, and used by loadSingleAdView for remote banner images.
     */
    private HttpPostRequestCommon mHttpPostRequestCommon; // 图片网络请求类
    /**
     * Decode options built by initBitmapConfig, and used only for banners saved as local files.
     */
    private BitmapFactory.Options mOptions;
    private ArrayList<BannerAdInfo> mBannerAdInfoList; // 广告轮翻列表
    private ArrayList<MainNewsInfo> mNewsInfoList; // 新闻消息列表
    private MainNewsAdapter mNewsAdapter;
    /**
     * Replaced by a new list from Gson on each successful arrears response, and cleared before
     * each parse. It is read by onScroll, onClick and showArrearsOrderDot.
     */
    private ArrayList<ParkRecord> mArrearsInParkingList; // 欠费在场车辆信息表
    private ArrayList<ParkRecord> mInParkingList; // 在场车辆信息表
    private ArrayList<ParkRecord> mshowParkingList;//展示的在场车辆信息
    private UserPageInfo mUserPageInfo; // 返回用户信息对象
    private HomeParkingAdapter mInParkingPagerAdapter;
    /**
     * Replaced by a new list from Gson on success and cleared on failure. The adapter is handed
     * each new list through setHomeParkingList, so row positions match the indexes used by
     * startDetailActivity.
     */
    private ArrayList<ParkingNewInfo> mParkinfoList; // 附近车场信息表
    private ParkingAdapter mParkInfoAdapter;

    // 系统定位位置发生改变时触发
    public LocationListener mGPSLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // With updates requested at 3000 ms and 1 m, this can rebuild the AMap client as often
            // as every three seconds while the device moves.
            if (location != null) {
                initGaoDeLocation();
            }
        }
    };

    //得到定位服务的AMapLocation对象，其内部包含地理位置
    private class GaoDeAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means a usable fix. Any other code, or a null location, shows the
                // location-closed row.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功
                    mRlHomeLocationClose.setVisibility(View.GONE);
                    mViewLine4.setVisibility(View.GONE);
                    // The coordinates, address, city and district are stored before the weather
                    // and park queries run, so those queries and the navigation popup read the new
                    // fix.
                    mContext.setLocationLatitude(amapLocation.getLatitude());
                    mContext.setLocationLongtitude(amapLocation.getLongitude());
                    mContext.setLocationAddress(amapLocation.getAddress());
                    mContext.setLocationCity(amapLocation.getCity());
                    mContext.setLocationDistrict(amapLocation.getDistrict());
                    getLocationWeather(amapLocation.getCity());
                    // Nearby parks follow the fix; onResume asked before the first one arrived.
                    queryParkingInfoList(amapLocation.getLatitude(), amapLocation.getLongitude());
                } else {
                    //显示定位失败
                    mRlHomeLocationClose.setVisibility(View.VISIBLE);
                    mViewLine4.setVisibility(View.VISIBLE);
                }
            } else {
                // A null location is treated the same as a failed fix.
                mRlHomeLocationClose.setVisibility(View.VISIBLE);
                mViewLine4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * inSampleSize 4 decodes at a quarter of each side. For example, a 1080×600 image becomes
     * 270×150, which at RGB_565's 2 bytes per pixel is 81,000 bytes. The temp buffer is 102,400
     * bytes.
     */
    private void initBitmapConfig() {
        mOptions = new BitmapFactory.Options();
        mOptions.inTempStorage = new byte[100 * 1024];
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true;
    }

    /**
     * Shows the first popup ad through the host activity. The list was non-empty when
     * queryBannerAd set isShowAd, and the host must be a HomepageFragmentActivity.
     */
    private void showAd(){
        Log.d("homexx","isShowAD = " + isShowAd);
        if (isShowAd){
            ((HomepageFragmentActivity)getActivity()).showAlertAd(GlobalApplication.instance().getPopupWindowAdInfoList().get(0));
        }
    }

    private void queryBannerAd() {
        // Only sets the flag to true. An empty popup list never clears a flag that is already set.
        if (GlobalApplication.instance().getPopupWindowAdInfoList() != null && GlobalApplication.instance().getPopupWindowAdInfoList().size() > 0){
            isShowAd = true;
        }
        // Keeps only the banners of type "INDEX" from the global ad list, in their original order.
        List<BannerAdInfo> allAdList = GlobalApplication.instance().getBannerAdInfoList();
        if (allAdList != null && allAdList.size() > 0) {
            if (mBannerAdInfoList == null) {
                mBannerAdInfoList = new ArrayList<BannerAdInfo>();
            }
            mBannerAdInfoList.clear();
            for (BannerAdInfo adInfo : allAdList) {
                if (TextUtils.equals("INDEX", adInfo.getAdType())) {
                    // Fires the show-tracking request for each index banner every time this method
                    // runs, which means on every onResume.
                    eventAdView(adInfo, 1);
                    mBannerAdInfoList.add(adInfo);
                }
            }
        }
        // With no index banner, a single default banner built from a local resource is used, so
        // the list is never empty below.
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo pic1 = new BannerAdInfo();
            pic1.setResourceId(GlobalApplication.instance().getDefaultBanner());
            mBannerAdInfoList.add(pic1);
        }
        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);
        // 实现广告无限轮翻效果
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);
        // More than one banner shows the carousel. Exactly one shows the single image view
        // instead.
        if (mBannerAdInfoList.size() > 1) {
            mAdView.setVisibility(View.VISIBLE);
            mImgviewSingleAdView.setVisibility(View.GONE);
        } else if (mBannerAdInfoList.size() == 1) {
            mAdView.setVisibility(View.GONE);
            mImgviewSingleAdView.setVisibility(View.VISIBLE);
            loadSingleAdView(mBannerAdInfoList.get(0));
        }
    }

    /**
     * 显示单张广告素材
     * @param bannerAdInfo
     */
    private void loadSingleAdView(BannerAdInfo bannerAdInfo) {
        // A banner without an image URL, such as the default banner, shows its resource id.
        if (StringUtils.isEmpty(bannerAdInfo.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(bannerAdInfo.getResourceId());
        } else {
            String savePath =  "";
            // With savePath empty, the file path is the banner name alone.
            String path = savePath + bannerAdInfo.getBannerName();
            File file = new File(path);
            if (file != null && file.exists()) {
                // Only files ending in .jpg, .png or .jpeg are decoded. An existing file with any
                // other extension leaves the view unchanged.
                if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(path);
                        // Decodes with the reduced options from initBitmapConfig, and the finally
                        // block closes the stream whether or not decoding succeeded.
                        Bitmap btp = BitmapFactory.decodeStream(fis, null, mOptions);
                        mImgviewSingleAdView.setImageBitmap(btp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // When no local file exists, the image is loaded through the cache helper, with
                // the default banner drawable used while loading and on error.
                if (GeneralUtil.isHttpUrl(bannerAdInfo.getBannerImageUrl())) {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, savePath, bannerAdInfo.getBannerImageUrl());
                } else {
                    String adImageUrl = bannerAdInfo.getBannerImageUrl();
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, adImageUrl, R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1,  savePath, bannerAdInfo.getBannerImageUrl());
                }
            }
        }
    }

    /**
     * The position indexes mBannerAdInfoList, which is the same list passed to setImageResources.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            startAdActivity(mBannerAdInfoList.get(position));
        }
    };

    /**
     * Opens the banner's deep link in the web view, marked as not internal H5 and with the native
     * title bar. A banner without a link, such as the default banner, does nothing.
     */
    private void startAdActivity(BannerAdInfo bannerAdInfo) {
        JSONObject requestParamObject = new JSONObject();
        if (!StringUtils.isEmpty(bannerAdInfo.getInteractiondeepUrl())) {
            String webviewUrl = bannerAdInfo.getInteractiondeepUrl();
            boolean isHasNativeTitle = true;
            boolean isIntenalH5Webview = false;
            Intent webViewIntent = new Intent();
            webViewIntent.setClass(getActivity(), WebViewActivity.class);
            webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
            webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
            // 判断是否需要显示原生导航条
            webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", isHasNativeTitle);
            // 判断是否是H5页面
            webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", isIntenalH5Webview);
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(webViewIntent);

        }
    }

    /**
     * Type 1 selects the show URL, type 2 the click URL and type 3 the download URL. Only type 1
     * is passed in this class. An empty or unknown selection sends nothing.
     */
    private void eventAdView(BannerAdInfo adInfo, int type) {
        String url = "";
        switch (type) {
            case 1:
                if (!StringUtils.isEmpty(adInfo.getEventShowUrl())) {
                    url = adInfo.getEventShowUrl();
                }
                break;
            case 2:
                if (!StringUtils.isEmpty(adInfo.getEventClickUrl())) {
                    url = adInfo.getEventClickUrl();
                }
                break;
            case 3:
                if (!StringUtils.isEmpty(adInfo.getEventDownloadUrl())) {
                    url = adInfo.getEventDownloadUrl();
                }
                break;
        }
        if (!StringUtils.isEmpty(url)) {
            // The callback adds no handling of its own, so the response is not used here.
            HttpUtils.sendHttpRequest(url, new CommonHttpCallback(getActivity()));
        }
    }

    /**
     * Fetches the news list and shows at most the first three items. The news block is hidden on a
     * network failure, on an empty list or on a parse error.
     */
    private void queryNewsList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body carries source "2", status "1" and the stored top account, which defaults
            // to "1".
            jsonObject.put("source", "2");
            jsonObject.put("status", "1");
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_MAIN_NEWS_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLlNews.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is cleared before parsing, so a failed parse leaves
                                    // no items from the previous response.
                                    mNewsInfoList.clear();
                                    try {
                                        JSONObject responseObject = new JSONObject(responseData);
                                        JSONArray newsListArray = responseObject.optJSONArray("data");
                                        if (newsListArray != null && newsListArray.length() > 0) {
                                            JSONObject newsObj;
                                            for (int i = 0; i < newsListArray.length(); i++) {
                                                // Stops after three items. For example, a data array
                                                // of five entries yields entries 0 to 2.
                                                if (i >= 3) {
                                                    break;
                                                } else {
                                                    newsObj = newsListArray.getJSONObject(i);
                                                    MainNewsInfo newsInfo = new MainNewsInfo();
                                                    newsInfo.setNewsId(newsObj.optString("newsNo"));
                                                    newsInfo.setNewsName(newsObj.optString("newsTitle"));
                                                    newsInfo.setNewsTime(newsObj.optString("createTime"));
                                                    newsInfo.setNewsPicture(newsObj.optString("coverImg"));
                                                    mNewsInfoList.add(newsInfo);
                                                }
                                            }
                                            if (mNewsInfoList.size() > 0) {
                                                mLlNews.setVisibility(View.VISIBLE);
                                                mNewsAdapter.setmNewsInfoList(mNewsInfoList);
                                            } else {
                                                mLlNews.setVisibility(View.GONE);
                                            }
                                            mNewsAdapter.notifyDataSetChanged();
                                        } else {
                                            mLlNews.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // This already runs on the UI thread, so the posted
                                        // runnable runs right away and hides the news block.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLlNews.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the parks within the stored range around the given point. On success it fills the
     * list and shows the "more" row with the count. Every empty, failed or unparseable result goes
     * through updateViewStatus.
     */
    private void queryParkingInfoList(double latitude, double longtitude) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            // The server expects longitude first. For example, latitude 30.2 and longitude 120.1
            // give "120.1,30.2".
            jsonObject.put("gps", longtitude + "," + latitude);
            // The search range comes from preferences and defaults to "5000".
            jsonObject.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).
                    getSPString(Constants.LOCATION_RANGE_KEY, "5000"));
            jsonObject.put("parkType", "");
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure clears the list, so the adapter receives an empty
                            // list through updateViewStatus.
                            mParkinfoList.clear();
                            updateViewStatus();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewStatus();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        if (!com.galsatix.jsjklibrary.utils.StringUtils.isEmpty(responseData)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mParkinfoList.clear();
                                        JSONObject responseObject = new JSONObject(responseData);
                                        // getString throws if code, data or queryParkListBeanList
                                        // is missing, and the catch clears the list and shows the
                                        // no-more row.
                                        if (StringUtils.isEquals(responseObject.getString("code"), "200")) {
                                            String responseDataStr = responseObject.getString("data");
                                            JSONObject responseDataObject = new JSONObject(responseDataStr);
                                            String parkListStr = responseDataObject.getString("queryParkListBeanList");
                                            JSONArray responseDataArray = new JSONArray(parkListStr);
                                            if (responseDataArray.length() > 0) {
                                                Gson gson = new Gson();
                                                // Gson builds a new list instead of filling the old
                                                // one, so it has to be handed to the adapter again
                                                // on the next line.
                                                mParkinfoList = gson.fromJson(responseDataArray.toString(), new TypeToken<List<ParkingNewInfo>>() {
                                                }.getType());
                                                if (mParkinfoList.size() > 0) {
                                                    mParkInfoAdapter.setHomeParkingList(mParkinfoList);
                                                    mLlSurroundPark.setVisibility(View.VISIBLE);
                                                    mViewLine2.setVisibility(View.VISIBLE);
                                                    mRlParkingMore.setVisibility(View.VISIBLE);
                                                    mImgParkingMore.setVisibility(View.VISIBLE);
                                                    // The park count fills the %s slot in the colored
                                                    // span. For example, seven parks show 7 highlighted
                                                    // in the middle of the text.
                                                    mTvParkingMore.setText(Html.fromHtml(String.format("查看附近<font color=\"#4173FF\"> %s </font>个车场", mParkinfoList.size())));
                                                    mTvParkingMore.setTextColor(getResources().getColor(R.color.cl_999999));
                                                    //设置没有更多文案不显示
                                                    mRlNoMoreParking.setVisibility(View.GONE);

                                                } else {
                                                    updateViewStatus();
                                                }
                                            } else {
                                                updateViewStatus();
                                            }
                                        } else {
                                            updateViewStatus();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mParkinfoList.clear();
                                        updateViewStatus();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The nearby section stays visible on every empty or failed result; only the "more" row is
     * swapped for the no-more row, and the rows follow mParkinfoList.
     */
    void updateViewStatus() {
        mParkInfoAdapter.setHomeParkingList(mParkinfoList);
        mLlSurroundPark.setVisibility(View.VISIBLE);
        mViewLine2.setVisibility(View.VISIBLE);
        mRlParkingMore.setVisibility(View.GONE);
        mRlNoMoreParking.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches up to 1000 arrears records in one page. It rebuilds mArrearsInParkingList and then
     * redraws the header with either the badge or the user's name.
     */
    private void queryArrearsOrder() {
        try {
            HashMap<String, String> headMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("selectType", "2");
            jsonObject.put("orderStatus", "3");
            jsonObject.put("currentPage", "1");
            jsonObject.put("pageSize", "1000"); // 设置加载查询的总条数为1000个
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            headMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_PARKING_RECODE_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    // A non-2xx status shows the user's name before the exception is thrown. The
                    // list keeps its previous contents.
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUserInfoMobile();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Cleared first, so any code other than 200 leaves an
                                        // empty list while the header stays as it was.
                                        mArrearsInParkingList.clear();
                                        JSONObject responseObject = new JSONObject(responseData);
                                        String code = responseObject.optString("code");
                                        if (TextUtils.equals("200", code)) {
                                            L.e("JS_PARKING_APP", "首页欠费订单列表:" + responseObject.toString());
                                            JSONObject dataObject = responseObject.optJSONObject("data");
                                            // A missing data object throws, and the catch shows
                                            // the user's name with the list left empty.
                                            JSONArray dataBeanArray = dataObject.optJSONArray("parkingRecordBeanList");
                                            if (dataBeanArray != null && dataBeanArray.length() > 0) {
                                                Gson gson = new Gson();
                                                mArrearsInParkingList = gson.fromJson(dataBeanArray.toString(), new TypeToken<List<ParkRecord>>() {
                                                }.getType());
                                                // The user-info response also goes through
                                                // showArrearsOrderDot, so the badge stays whichever
                                                // of the two is handled last.
                                                showArrearsOrderDot();
                                            } else {
                                                // An empty array leaves the list empty and shows the
                                                // user's name instead of the badge.
                                                showUserInfoMobile();
                                            }
                                        } // 欠费订单异常不进行任何处理
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showUserInfoMobile();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a user-info response has created mUserPageInfo, so the header keeps its
     * previous state before then.
     */
    private void showUserInfoMobile() {
        if (mUserPageInfo != null) {

            mRlTitleHasOrder.setVisibility(View.GONE);
            mRlTitleNoLogin.setVisibility(View.GONE);
            mTvTitleUserMobile.setVisibility(View.VISIBLE);

            // The nickname is preferred and the formatted phone number comes second. When both are
            // empty, the view is shown with whatever text it already had.
            if(!StringUtils.isEmpty(mUserPageInfo.getNickName())){
                mTvTitleUserMobile.setText(mUserPageInfo.getNickName() + ",欢迎您");
            }else if(!StringUtils.isEmpty(mUserPageInfo.getUserPhone())){
                mTvTitleUserMobile.setText(JSUtils.getDisplayPhoneNo(mUserPageInfo.getUserPhone()) + ",欢迎您");
            }
        }
    }

    /**
     * Fetches up to 100 parked records with orderStatus "1" and shows them in the pager. The pager
     * is hidden on an empty list, a non-2xx status or a parse error.
     */
    private void queryParkingStatus() {
        try {
            HashMap<String, String> headMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("selectType", "2");
            jsonObject.put("orderStatus", "1");
            jsonObject.put("currentPage", "1");
            jsonObject.put("pageSize", "100"); // 设置加载查询的总条数为100个
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            headMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_PARKING_RECODE_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRlParkingStatus.setVisibility(View.GONE);
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Cleared before parsing. A response without data throws
                                        // into the catch, which hides the pager.
                                        mInParkingList.clear();
                                        JSONObject responseObject = new JSONObject(responseData);
                                        JSONObject dataObject = responseObject.optJSONObject("data");
                                        JSONArray dataBeanArray = dataObject.optJSONArray("parkingRecordBeanList");
                                        if (dataBeanArray != null && dataBeanArray.length() > 0) {
                                            Gson gson = new Gson();
                                            mInParkingList = gson.fromJson(dataBeanArray.toString(), new TypeToken<List<ParkRecord>>() {
                                            }.getType());
                                            if (mInParkingList.size() > 0) {
                                                mshowParkingList = new ArrayList<ParkRecord>();
                                                // itemCount records how many records the latest
                                                // response returned, for example 3 for three parked
                                                // cars.
                                                itemCount = mInParkingList.size();

                                                // A new adapter is built for each response, and the
                                                // pager is given it along with a new page listener.
                                                mInParkingPagerAdapter = new HomeParkingAdapter(getActivity(), mInParkingList);
                                                mInParkingPagerAdapter.setHomeParkingOrderClickListener(HomepageFragment.this::onHomeParkingOrderClicked);
                                                mViewPageParkingStatus.setAdapter(mInParkingPagerAdapter);
                                                // A 30 px page margin, and up to three pages kept on
                                                // each side of the current one.
                                                mViewPageParkingStatus.setPageMargin(30);
                                                mViewPageParkingStatus.setOffscreenPageLimit(3);
                                                mViewPageParkingStatus.setOnPageChangeListener(new InParkingViewOnPageChangeListener());
                                                mRlParkingStatus.setVisibility(View.VISIBLE);
                                                mViewPageParkingStatus.setVisibility(View.VISIBLE);
                                            } else {
                                                mRlParkingStatus.setVisibility(View.GONE);
                                            }
                                        } else {
                                            mRlParkingStatus.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mRlParkingStatus.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the adapter which page is current on every page change. The scroll callbacks are not
     * used.
     */
    private class InParkingViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Passes the selected page index to the adapter.
            mInParkingPagerAdapter.updateCurrentIndex(position);
        }
    }

    /**
     * Always hides the logged-out title. With at least one arrears record it shows the badge on
     * both the header and the gray bar. With none it falls back to showUserInfoMobile.
     */
    private void showArrearsOrderDot() {
        mRlTitleNoLogin.setVisibility(View.GONE);
        if (mArrearsInParkingList.size() != 0) {
            mTvTitleUserMobile.setVisibility(View.GONE);
            mRlTitleHasOrder.setVisibility(View.VISIBLE);
            mRlOrderMsgDot.setVisibility(View.VISIBLE);
            // The count is capped for display. For example, 150 records show "99+" on the
            // rectangle shape, 12 show "12" and 5 show "5", both on the dot shape.
            if (mArrearsInParkingList.size() > 99) {
                mTvOrderCount.setText("99+");
                mTvGrayOrderCount.setText("99+");
                mRlOrderMsgDot.setBackgroundResource(R.drawable.shape_title_order_rectang_dot);
                mRlGrayNewsBg.setBackgroundResource(R.drawable.shape_title_order_rectang_dot);
            } else if (mArrearsInParkingList.size() > 9) {
                mTvOrderCount.setText(mArrearsInParkingList.size() + "");
                mTvGrayOrderCount.setText(mArrearsInParkingList.size() + "");
                mRlOrderMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
                mRlGrayNewsBg.setBackgroundResource(R.drawable.shape_title_order_dot);
            } else {
                mTvOrderCount.setText(mArrearsInParkingList.size() + "");
                mTvGrayOrderCount.setText(mArrearsInParkingList.size() + "");
                mRlOrderMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
                mRlGrayNewsBg.setBackgroundResource(R.drawable.shape_title_order_dot);
            }
        } else {
            showUserInfoMobile();
        }
    }

    /**
     * Request code for the camera permission, handled in onRequestPermissionsResult by starting
     * the scanner.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 18;
    private AlertDialog mUpdateDialog;

    /**
     * Compares the server's latest version with the installed one and offers an update dialog. It
     * also sets whether H5 pages load locally or from the server. Most outcomes end in showAd, so
     * the popup ad follows the version check.
     */
    private void queryVersionInfo() {
        try {
            JSONObject requestJsonObject = new JSONObject();
            // The body carries osType "1" and the stored top account.
            requestJsonObject.put("osType", "1");
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_VERSION_INFO, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure still shows the popup ad.
                            showAd();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        // A non-2xx status shows the ad before the exception is thrown.
                        getActivity().runOnUiThread(HomepageFragment.this::showAd);
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String responseData = response.body().string();
                        Log.d("homexx","responseData = " + responseData);
                        if (!StringUtils.isEmpty(responseData)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final VersionInfo versionInfo = new VersionInfo();
                                        JSONObject responseObject = new JSONObject(responseData);
                                        String code = responseObject.getString("code");
                                        String responseDataStr = responseObject.getString("data");
                                        // Empty data returns without a dialog, without the H5
                                        // switch and without showAd.
                                        if (TextUtils.isEmpty(responseDataStr)) return;
                                        JSONObject dataObject = new JSONObject(responseDataStr);
                                        if (code.equals("200")) {
                                            versionInfo.setAppLatestVersion(dataObject.getString("version"));
                                            versionInfo.setDownLoadUrl(dataObject.getString("downloadUrl"));
                                            // Only "Y" marks the update as mandatory.
                                            versionInfo.setIsMandatory("Y".equals(dataObject.getString("forcedUpdate")));
                                            versionInfo.setVersionDesc(dataObject.getString("remark"));
                                            // For example, server "2.4.0" offers the update to
                                            // local "2.3.1". A part that is not a number throws,
                                            // and the catch below turns that into showAd.
                                            if (StringUtils.compareVersion(GlobalApplication.getAppVersionName(), versionInfo.getAppLatestVersion()) < 0) {
                                                // Both confirm and cancel end in showAd. Confirm
                                                // first opens the download URL.
                                                DialogUtils.showNewVersionDialog(getActivity(), versionInfo, new DialogListener() {
                                                    @Override
                                                    public void confirm() {
                                                        downLoadNewVersion(versionInfo.getDownLoadUrl());
                                                        showAd();
                                                    }

                                                    @Override
                                                    public void cancel() {
                                                        showAd();
                                                    }
                                                });
                                            } else {
                                                showAd();
                                            }
                                        } else {
                                            showAd();
                                        }
                                        // 判断是否开启H5远程功能，默认使用本地H5
                                        String upgradeType = dataObject.getString("h5RemoteFuncSwitch");
                                        // Read after the version branch. "ON" loads H5 from the
                                        // server, while "OFF" or any other value loads it locally.
                                        // A missing key throws into the catch, which calls showAd.
                                        switch (upgradeType) {
                                            case "ON": // 开启H5远程功能
                                                mContext.setLocalLoadHtml(false);
                                                break;
                                            case "OFF": // 关闭H5远程功能
                                                mContext.setLocalLoadHtml(true);
                                                break;
                                            default:
                                                mContext.setLocalLoadHtml(true);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showAd();
                                    }
                                }
                            });
                        }else{
                            getActivity().runOnUiThread(HomepageFragment.this::showAd);
                        }
                    }
                }
            });
        } catch (Exception e) {
            showAd();
            e.printStackTrace();
        }
    }

    /**
     * 下载新版本应用
     *
     * @param downLoadUrl 下载的路径
     */
    private void downLoadNewVersion(String downLoadUrl) {
        // Opens the download URL with ACTION_VIEW in the default category, so whatever app handles
        // that URI, such as a browser, performs the download.
        Uri uri = Uri.parse(downLoadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    @Override
    public void onHomeParkingOrderClicked(ParkRecord record) {
        // A null record or a record without an id shows a short toast instead of opening the
        // detail page.
        if (record == null || record.getRecordId() == null) {
            T.showShort(getContext(), "订单异常");
            return;
        }
        startOrderDetailActivity(record);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatches on the request codes defined in this class. A code that matches none of them
        // is ignored.
        switch (requestCode) {
            case REQUEST_CALL_PHONE_PERMISSION:
                // The call is placed only when the first result is a grant. A denial or an empty
                // result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
            case REQUEST_CODE_PERMISSION_CAMERA:
                // If the camera is still not granted, the request is repeated through the
                // activity, so its answer goes to the activity rather than back here.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                    return;
                }
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            case LOCATION_CODE:
            case SYS_LOCATION_CODE:
                // Index 0 is read as the fine result and index 1 as the coarse result, matching
                // the order of the request in requestGps.
                if (grantResults.length > 0) {
                    int permission_fine = grantResults[0];
                    PackageManager pm = ReflectUtils.getApplicationContext().getPackageManager();
                    int permission_coarse = grantResults[1];
                    if (permission_fine == PackageManager.PERMISSION_GRANTED
                            && permission_coarse == PackageManager.PERMISSION_GRANTED) {
                        // Other subscribers are told that location is now allowed before this
                        // fragment registers its own updates.
                        EventBus.getDefault().post(new GetLocationEvent(true));
                        try {
                            // Network is preferred here over GPS, the reverse of the order used in
                            // requestGps. A provider set earlier is kept if neither is enabled
                            // now.
                            List<String> providers = mLocationManager.getProviders(true);
                            //优先使用网络定位
                            if (providers.contains(LocationManager.NETWORK_PROVIDER)){
                                mLocationProvider = LocationManager.NETWORK_PROVIDER;
                            } else if (providers.contains(LocationManager.GPS_PROVIDER)){
                                mLocationProvider = LocationManager.GPS_PROVIDER;
                            }
                            // With no provider at all, the user is asked by toast to turn location
                            // on and nothing is registered.
                            if (mLocationProvider == null){
                                Toast.makeText(getActivity(),"请打开手机定位功能",Toast.LENGTH_LONG).show();
                                return;
                            }
                            //每隔3秒就监听一次，移动位置1米以上才监听
                            mLocationManager.requestLocationUpdates(mLocationProvider, 3000, 1, mGPSLocationListener);
                            // 获取最新的已知位置，注册服务是耗时操作，所以一开始为空
                            Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                            // A cached location only serves as a trigger to restart the AMap
                            // client.
                            if (location != null)
                            initGaoDeLocation();

                        } catch (SecurityException e) {
                            // A missing permission at registration time is printed and the
                            // registration is skipped.
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Stops AMap updates while the fragment is hidden. onResume builds and starts a new client.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLocationClient != null)
            mLocationClient.stopLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Earlier clients were released when each was replaced.
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        // The system listener is removed so that later fixes cannot rebuild an AMap client after
        // the fragment is destroyed.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mGPSLocationListener);
        // The pager destroys its parked-time pages, which stops their timers.
        if (mViewPageParkingStatus != null)
            mViewPageParkingStatus.setAdapter(null);
    }
}
