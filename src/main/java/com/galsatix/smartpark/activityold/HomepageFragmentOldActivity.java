/*
 * Hosts the app's main screen: a pager holding six fragments, switched from a bottom bar of four
 * tabs plus mall and Baidu-map entries, with each tab's icon and text color kept in step by
 * setGuide and setOtherGuide. initView binds the views and registers with EventBus. initData then
 * builds the pages, asks for push permissions, reads a last known location and queries the server
 * for a device or IP ban, showing a notice when one is reported. Tab clicks, the back key and
 * EventBus events all move the pager and then call setGuide, which relies on mPreClickPos holding
 * the previously highlighted tab. isShowSurroundFragment makes the back key return to the home
 * page instead of starting the double-press exit.
 */
package com.galsatix.smartpark.activityold;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.igexin.sdk.PushManager;
import com.galsatix.jsjklibrary.utils.NetUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.carservice.CarServicepageFragment;
import com.galsatix.smartpark.activity.mall.MallpageFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundGaoDeFragment;
import com.galsatix.smartpark.activity.userinfo.UserPageFragmentOld;
import com.galsatix.smartpark.activityold.fragment.HomepageOldFragment;
import com.galsatix.smartpark.adapter.FmtPagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.service.GTPushService;
import com.galsatix.smartpark.service.ReceiveGTIntentService;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.NetWorkUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.HomeAdShowView;
import com.galsatix.smartpark.view.MainCustomViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressWarnings({ "ResultOfMethodCallIgnored", "rawtypes" })
public class HomepageFragmentOldActivity extends BaseJSGoodFragmentActivity {
    // Tab indices. Each is also the pager index of that tab's fragment, and setGuide and
    // setOtherGuide switch on them, so they must match the list order built in initData.
    private final static int mHomepagePosition = 0;
    private final static int mSurroundPosition = 1;
    private final static int mCarServicePosition = 2;
    private final static int mUserpagePosition = 3;

    private MainCustomViewPager mViewpagerMain;
    private RelativeLayout mRlHomePage;
    private RelativeLayout mRlSurround;
    private RelativeLayout mRlCarService;
    private RelativeLayout mRlMy;
    private LinearLayout mLlBottom;
    private ImageView mImgHomepage;
    private ImageView mImgSurround;
    private ImageView mImgCarService;
    private RelativeLayout mRlayoutBottom;
    private HomeAdShowView homeAdShowView;
    private ImageView mImgMy;
    private FmtPagerAdapter mHomePagerAdapter;
    // Index of the currently highlighted page. setOtherGuide reads it to un-highlight the old tab,
    // so setGuide overwrites it only after that. It can also be 4 or 5 after the mall or Baidu
    // entries, which match no tab case.
    private int mPreClickPos = 0;
    // Time of the last back press that showed the exit hint. It starts at 0, so the first press
    // always shows the hint.
    private long mExitTime;
    private GlobalApplication mContext;
    private Class userPushService = GTPushService.class;

    private MapSurroundFragment mMapSurroundFragment;
    private MapSurroundGaoDeFragment mGaodeMapFragment;
    private HomepageOldFragment mHomePageOldFragment;
    private CarServicepageFragment mCarServicepageFragment;
    private UserPageFragmentOld mUserPageFragmentOld;
    private TextView mTvHomePage;
    private TextView mTvSurround;
    private TextView mTvCarService;
    private TextView mTvMy;

    // True while a map page is shown; the back key then returns to home instead of counting toward
    // exit.
    private boolean isShowSurroundFragment;
    private boolean hasToTop = false;

    //Tab图标
    private Drawable mHomePageUnselectDraw;
    private Drawable mSurroundUnselectDraw;
    private Drawable mCarServicePageUnselectDraw;
    private Drawable mUserPageUnselectDraw;
    private Drawable mHomePageSelectDraw;
    private Drawable mSurroundSelectDraw;
    private Drawable mCarServicePageSelectDraw;
    private Drawable mUserPageSelectDraw;

    private static final int REQUEST_PUSH_PERMISSION = 0;
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private ImageView mIvMyDot;

    //商城滚动到顶部监听
    public void setOnMallScrollToTopListener(
            OnMallScrollToTopListener onMallScrollToTopListener) {
        // Stores a single listener, replacing any earlier one.
        this.onMallScrollToTopListener = onMallScrollToTopListener;
    }

    public interface OnMallScrollToTopListener {
        void OnMallScrollToTop();
    }

    private OnMallScrollToTopListener onMallScrollToTopListener;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run before the lookups below, which search the layout set here.
        setCustomView(R.layout.activity_home_page_fragment_old);

        // Undone in onDestroy; while registered, the onEventMainThread methods receive posted
        // events on the main thread.
        EventBus.getDefault().register(this);

        //设置状态栏透明
        StatusBarUtil.transparencyBar(this);
        //设置状态栏深色浅色切换
        StatusBarUtil.StatusBarLightMode(this);

        mViewpagerMain = (MainCustomViewPager) findViewById(R.id.viewpager_main);
        mImgHomepage = (ImageView) findViewById(R.id.imgview_home_page);
        mImgSurround = (ImageView) findViewById(R.id.imgview_surround);
        mImgCarService = (ImageView) findViewById(R.id.imgview_car_service);
        mRlayoutBottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);
        mImgMy = (ImageView) findViewById(R.id.imgview_my);
        mRlHomePage = (RelativeLayout) findViewById(R.id.rlayout_home_page);
        mRlSurround = (RelativeLayout) findViewById(R.id.rlayout_surround);
        mRlCarService = (RelativeLayout) findViewById(R.id.rlayout_car_service);
        mRlMy = (RelativeLayout) findViewById(R.id.rlayout_my);
        mLlBottom = (LinearLayout) findViewById(R.id.llayout_bottom);
        homeAdShowView = (HomeAdShowView) findViewById(R.id.home_ad_dialog_view);

        // The activity itself is the click listener; onClick dispatches on the view id.
        mRlHomePage.setOnClickListener(this);
        mRlSurround.setOnClickListener(this);
        mRlCarService.setOnClickListener(this);
        mRlMy.setOnClickListener(this);

        mTvHomePage = (TextView) findViewById(R.id.tv_home_page);
        mTvSurround = (TextView) findViewById(R.id.tv_surround);
        mTvCarService = (TextView) findViewById(R.id.tv_car_service);
        mTvMy = (TextView) findViewById(R.id.tv_my);
        mIvMyDot = (ImageView) findViewById(R.id.imgview_my_dot);
        // Ban notice views, made visible by queryBanned when the server reports a ban.
        mRlBannedView = (RelativeLayout) findViewById(R.id.rl_banned_view);
        mTvBannedContent = (TextView) findViewById(R.id.tv_banned_content);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The application object doubles as shared state: location, the red-dot flag and resources
        // are read and written through it.
        mContext = (GlobalApplication) getApplicationContext();

        ArrayList baseFragments = new ArrayList<>();

        mHomePageOldFragment = new HomepageOldFragment();  //首页Fragment

        mMapSurroundFragment = new MapSurroundFragment();
        mGaodeMapFragment = new MapSurroundGaoDeFragment();
        mCarServicepageFragment = new CarServicepageFragment(); //车服Fragment
        mUserPageFragmentOld = new UserPageFragmentOld();  //我的Fragment

        // The order of this list sets which fragment each pager index shows: 0 is home, 1 the
        // Gaode map, 2 car service, 3 the user page, 4 the mall, 5 the Baidu map. The tab position
        // constants are used directly as these indices.
        baseFragments.add(mHomePageOldFragment);
        baseFragments.add(mGaodeMapFragment);
        baseFragments.add(mCarServicepageFragment);
        baseFragments.add(mUserPageFragmentOld);
        baseFragments.add(new MallpageFragment());
        baseFragments.add(mMapSurroundFragment);

        mHomePagerAdapter = new FmtPagerAdapter(getSupportFragmentManager(),
                baseFragments);

        mViewpagerMain.setAdapter(mHomePagerAdapter);
        mViewpagerMain.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit equal to the page count keeps every page's fragment alive, so switching tabs
        // does not recreate them.
        mViewpagerMain.setOffscreenPageLimit(baseFragments.size());
        mViewpagerMain.setSetNoScroll(true);
        // mPreClickPos is 0 here, so the pager opens on home, and a setGuide(0) at this point
        // changes nothing because it skips a position equal to mPreClickPos.
        mViewpagerMain.setCurrentItem(mPreClickPos);

        // setGuide and setOtherGuide read these drawables, so they are loaded before any tab
        // switch.
        initDrawableRes();

        initPushData();

        if (!NetUtils.isNetWorkConnected(mContext)) {
            T.showLong(mContext, "网络未开启,请开启网络");
        }

        //获取用户位置数据
        getLocationData();

        // The flag is set by the MyDotEvent handler, so once the dot is dismissed it stays hidden
        // while the application object lives.
        if (mContext.isHasDot()) { //没有消息，我的页面没有小红点提示
            mIvMyDot.setVisibility(View.GONE);
        }

        queryBanned();

    }

    // Reports this device's identifier, local IP and the stored TOP_ACCOUNT (default "1") to the
    // ban-query endpoint. The reply is handled asynchronously and only ever makes the ban notice
    // visible, never hides it.
    private void queryBanned() {
        try {

                JSONObject requestJsonObject = new JSONObject();
                requestJsonObject.put("deviceNo", IdentificationUtils.getPhoneSign(HomepageFragmentOldActivity.this));//设备号
                requestJsonObject.put("loginIP", NetWorkUtils.getLocalIpAddress(HomepageFragmentOldActivity.this));//ip地址
                requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

                HttpUtils.sendHttpRequest(Constants.QUERY_BANNED_INFO, requestJsonObject.toString(), new CommonHttpCallback(HomepageFragmentOldActivity.this) {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        // A non-2xx reply throws out of the callback, so nothing after it runs and
                        // no notice is shown.
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }

                        // The body is read on the callback thread; only the view updates are moved
                        // to the UI thread below.
                        final String responseData = response.body().string();
                        if (!StringUtils.isEmpty(responseData)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject responseObject = new JSONObject(responseData);
                                        String code = responseObject.getString("code");
                                        // data is read as text and parsed again into its own
                                        // object.
                                        String responseDataStr = responseObject.getString("data");
                                        // This local shadows the captured responseData only from
                                        // its declaration on, so the parse above still reads the
                                        // raw body.
                                        JSONObject responseData = new JSONObject(responseDataStr);

                                        // Only code "200" is acted on. A missing key in data
                                        // throws JSONException, which is caught below and leaves
                                        // the notice as it was.
                                        if (code.equals("200")) {
                                            String ipstatus = responseData.getString("ipstatus");
                                            String devicestatus = responseData.getString("deviceStatus");
                                            String helpPhone = responseData.getString("helpPhone");

                                            // The combined case is tested first; otherwise both
                                            // statuses at "2" would match the IP branch and show
                                            // only its message. Example: ipstatus "2",
                                            // deviceStatus "1" takes the second branch; any value
                                            // other than "2" counts as not banned.
                                            if (ipstatus.equals("2")&&devicestatus.equals("2")){//ip2和device2 都被封禁
                                                mRlBannedView.setVisibility(View.VISIBLE);
                                                // The help phone number is appended directly to each
                                                // message.
                                                String hint ="该设备和IP环境已被封禁，请联系客服进行处理"+helpPhone;
                                                mTvBannedContent.setText(StringUtils.ToDBC(hint));

                                            }else if (ipstatus.equals("2")){//IP2被封禁
                                                mRlBannedView.setVisibility(View.VISIBLE);
                                                String hint ="当前IP环境已被封禁，请联系客服进行处理"+helpPhone;
                                                mTvBannedContent.setText(StringUtils.ToDBC(hint));
                                            }else if(devicestatus.equals("2")){//device2被封禁
                                                mRlBannedView.setVisibility(View.VISIBLE);
                                                String hint ="该设备已被封禁，请联系客服进行处理"+helpPhone;
                                                mTvBannedContent.setText(StringUtils.ToDBC(hint));
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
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

    private RelativeLayout mRlBannedView;
    private TextView mTvBannedContent;

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onPause so Umeng analytics can measure the visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    //安卓6.0以上动态申请权限
    private void initPushData() {
        boolean hasWriteStoragePermission = false;
        boolean hasReadPhoneStatePermission = false;

        PackageManager pkgManager = getPackageManager();
        hasWriteStoragePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        hasReadPhoneStatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Because && binds tighter than ||, a missing phone-state permission triggers the request
        // on any SDK level, while a missing storage permission does so only on M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasWriteStoragePermission || !hasReadPhoneStatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext());
        }

        //注册推送 intentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ReceiveGTIntentService.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PUSH_PERMISSION: {
                // Push is initialized whether or not both permissions were granted; the two
                // branches make the same call.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    PushManager.getInstance().initialize(this.getApplicationContext());
                } else {
                    // Permission Denied
                    PushManager.getInstance().initialize(this.getApplicationContext());
                }
            }
            break;
            case REQUEST_LOCATION_PERMISSION: {
                // Stops at the first denied result; an all-granted or empty result falls through
                // to break. Neither path does more here.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                }

            }
            break;
            default: {
                // Other request codes are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    private void requestPermission() {
        // The code REQUEST_PUSH_PERMISSION routes the answer to the first case of
        // onRequestPermissionsResult, which expects two results in this order.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, REQUEST_PUSH_PERMISSION);
    }


    // Caches the selected and unselected icon of each of the four tabs so setGuide and
    // setOtherGuide can swap them without reloading.
    private void initDrawableRes() {
        mHomePageUnselectDraw = getResources().getDrawable(R.drawable.ic_home_tab_unselect);
        mSurroundUnselectDraw = getResources().getDrawable(R.drawable.ic_surround_tab_unselect);
        mCarServicePageUnselectDraw = getResources().getDrawable(R.drawable.ic_car_service_tab_unselect);
        mUserPageUnselectDraw = getResources().getDrawable(R.drawable.ic_my_tab_unselect);
        mHomePageSelectDraw = getResources().getDrawable(R.drawable.ic_tab_home_select);
        mSurroundSelectDraw = getResources().getDrawable(R.drawable.ic_surround_tab_select);
        mCarServicePageSelectDraw = getResources().getDrawable(R.drawable.ic_car_service_tab_select);
        mUserPageSelectDraw = getResources().getDrawable(R.drawable.ic_my_tab_select);

    }

    //返回键控制
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // On a map page the back press returns to home and shows the bottom bar, and the exit
            // timer is left untouched.
            if (isShowSurroundFragment) {
                isShowSurroundFragment = false;

                mRlayoutBottom.setVisibility(View.VISIBLE);
                mViewpagerMain.setCurrentItem(mHomepagePosition, false); //返回首页
                setGuide(mHomepagePosition);
            } else {
                // Two presses within 2000 ms exit. Example: a press at 10000 ms shows the hint and
                // stores 10000; a press at 11500 ms sees 1500, calls finish and ends the process
                // with System.exit(0); a press at 12500 ms would instead see 2500 and show the
                // hint again.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    T.showShort(mContext, "再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
            // Every back key-down is consumed here, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Object locationData;

    // Prefers GPS over network among the enabled providers and takes the last cached fix without
    // asking for a new one. If neither provider is enabled, or no fix is cached, the stored
    // location is left as it was. The provider name is what gets saved as the address.
    public void getLocationData() {
        String locationProvider = null;
        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            mContext.setLocationLatitude(location.getLatitude());
            mContext.setLocationLongtitude(location.getLongitude());
            mContext.setLocationAddress(location.getProvider());
        }

    }

    public void setLocationData(Object locationData) {
        this.locationData = locationData;
    }


    // Keeps the tab bar in step with the page the pager reports as selected.
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int page) {
            setGuide(page);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Returns an App Indexing view Action for the CarServicepageFragment Page.
     */
    public Action getIndexApiAction() {

        Thing object = new Thing.Builder().setName("CarServicepageFragment Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();

        return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Highlights the tab at position and un-highlights the one in mPreClickPos, then records
    // position. Example: on home (0), a call with 2 sets the car-service icon and color,
    // setOtherGuide resets home, and mPreClickPos becomes 2; a second call with 2 changes nothing.
    // Positions 4 and 5 match no case and only update mPreClickPos.
    public void setGuide(int position) {
        switch (position) {
            case mHomepagePosition:
                if (mPreClickPos != position) {
                    mImgHomepage.setImageDrawable(mHomePageSelectDraw);
                    mTvHomePage.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    // Must run before mPreClickPos is overwritten at the end, since it reads the
                    // old value.
                    setOtherGuide();
                }
                break;
            case mSurroundPosition:
                if (mPreClickPos != position) {
                    mImgSurround.setImageDrawable(mSurroundSelectDraw);
                    mTvSurround.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            case mCarServicePosition:  //暂定图标
                if (mPreClickPos != position) {
                    mImgCarService.setImageDrawable(mCarServicePageSelectDraw);
                    mTvCarService.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            case mUserpagePosition:
                if (mPreClickPos != position) {
                    mImgMy.setImageDrawable(mUserPageSelectDraw);
                    mTvMy.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
        }
        mPreClickPos = position;
    }

    // Resets the icon and text color of the tab recorded in mPreClickPos; for 4 or 5 it does
    // nothing.
    private void setOtherGuide() {
        switch (mPreClickPos) {
            case mHomepagePosition:
                mImgHomepage.setImageDrawable(mHomePageUnselectDraw);
                mTvHomePage.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            case mSurroundPosition:
                mImgSurround.setImageDrawable(mSurroundUnselectDraw);
                mTvSurround.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            case mCarServicePosition:
                mImgCarService.setImageDrawable(mCarServicePageUnselectDraw);
                mTvCarService.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
            case mUserpagePosition:
                mImgMy.setImageDrawable(mUserPageUnselectDraw);
                mTvMy.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_noselect));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_home_page://首页
                // The pager moves first and setGuide second; if the pager has already reported the
                // page through MyOnPageChangeListener, this call finds the position unchanged and
                // does nothing.
                mViewpagerMain.setCurrentItem(mHomepagePosition, false);
                setGuide(mHomepagePosition);
                isShowSurroundFragment = false;
                hasToTop = false;
                break;
            case R.id.rlayout_surround://附近
                mViewpagerMain.setCurrentItem(mSurroundPosition, false);
                setGuide(mSurroundPosition);
                isShowSurroundFragment = true;
                hasToTop = false;
                break;
            case R.id.rlayout_car_service:
                mViewpagerMain.setCurrentItem(mCarServicePosition, false);
                setGuide(mCarServicePosition);
                isShowSurroundFragment = false;
                break;
            case R.id.rlayout_my://我的
                mViewpagerMain.setCurrentItem(mUserpagePosition, false);
                setGuide(mUserpagePosition);
                isShowSurroundFragment = false;
                hasToTop = false;
                break;
            case R.id.rlayout_mall: //商城 (page 4)
            case R.id.rlayout_surround_baidu: //百度地图 (page 5)
                // Un-highlights the current tab before mPreClickPos becomes 4 or 5, since neither
                // page has a tab icon; a later setGuide from either page then highlights the new
                // tab and finds nothing to reset.
                setOtherGuide();
                mPreClickPos = v.getId() == R.id.rlayout_mall ? 4 : 5;
                mViewpagerMain.setCurrentItem(mPreClickPos, false);
                // Page 5 is also a map, so the back key returns home from it just as from page 1.
                isShowSurroundFragment = mPreClickPos == 5;
                break;
            default:
                break;
        }
    }

    // Shows the ad view only when the banner has an image URL; adInfo is dereferenced at once and
    // must not be null. When the view calls onLoadWebviewUrl, the deep link opens in
    // WebViewActivity, and an empty link does nothing.
    public void showAlertAd(final BannerAdInfo adInfo) {
        if (!StringUtils.isEmpty(adInfo.getBannerImageUrl())) {
            homeAdShowView.setVisibility(View.VISIBLE);
            homeAdShowView.setDialogAdView(adInfo);

            //点击层级交互
            homeAdShowView.setOnLoadWebviewUrlListener(new HomeAdShowView.OnLoadWebviewUrlListener() {
                @Override
                public void onLoadWebviewUrl() {

                    if (!StringUtils.isEmpty(adInfo.getInteractiondeepUrl())) {
                        JSONObject requestParamObject = new JSONObject();
                        String webviewUrl = adInfo.getInteractiondeepUrl();

                        Intent webViewIntent = new Intent();
                        webViewIntent.setClass(mContext, WebViewActivity.class);
                        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                        // The request parameters are an empty JSON object, so the page receives
                        // "{}".
                        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                        // Needed because the activity is started from the application context
                        // rather than from this activity.
                        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(webViewIntent);
                    }
                }
            });


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the register call in initView so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this); //注销

    }

    //----------EventBus---------------
    public void onEventMainThread(SurroundBackEvent event) {
        // Only a true flag acts, restoring the bottom bar and going home. Unlike the back key, it
        // leaves isShowSurroundFragment as it was.
        boolean isBack = event.getSurroundBack();
        if (isBack) {
            mRlayoutBottom.setVisibility(View.VISIBLE);
            mViewpagerMain.setCurrentItem(mHomepagePosition, false); //返回首页
            setGuide(mHomepagePosition);
        }
    }


    public void onEventMainThread(SurroundTabGoneEvent event) {
        event.getSurroundTabGone();
    }

    public void onEventMainThread(MyDotEvent event) { //隐藏消息小红点提示
        // A true flag hides the dot and records it in the application, which initData reads on its
        // next run; false leaves everything as it is.
        boolean hasDot = event.getMyDot();
        if (hasDot) {
            mIvMyDot.setVisibility(View.GONE);
            mContext.setHasDot(hasDot);
        }
    }

    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        //切换到附近页面
        isShowSurroundFragment = true;
        // The flag is set before switching, so a back press from here returns to home.
        mViewpagerMain.setCurrentItem(mSurroundPosition, false);
        setGuide(mSurroundPosition);
    }

}
