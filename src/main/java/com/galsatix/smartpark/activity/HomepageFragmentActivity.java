package com.galsatix.smartpark.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.carservice.CarServicepageFragment;
import com.galsatix.smartpark.activity.homepage.HomepageFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundGaoDeFragment;
import com.galsatix.smartpark.activity.userinfo.UserPageFragment;
import com.galsatix.smartpark.adapter.FmtPagerAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.GetLocationEvent;
import com.galsatix.smartpark.event.MoreCloseEvent;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.event.ShowAdEvent;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.service.ReceiveGTIntentService;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.NetWorkUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.HomeAdShowView;
import com.galsatix.smartpark.view.MainCustomViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.JSUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen with four tabs (Home, Surround, Car service, Me) in a ViewPager, plus a scan button.
 * It also starts push, runs the ban check and shows the home-page ad.
 */
public class HomepageFragmentActivity extends BaseJSGoodFragmentActivity {


    // 首页
    private static final int mHomepagePosition = 0;
    // 周边
    private static final int mSurroundPosition = 1;
    // 车服务
    private static final int mCarServicePosition = 2;
    // 个人中心
    private static final int mUserpagePosition = 3;
    /**
     * Request codes tell apart which permission request a result belongs to.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 0x12;
    private static final int REQUEST_PUSH_PERMISSION=0;
    private long mExitTime;
    private boolean isShowSurroundFragment;
    private MainCustomViewPager mViewpagerMain;
    private ImageView mImgHomepage;
    private ImageView mImgSurround;
    private ImageView mImgScan;
    private ImageView mImgCarService;
    private TextView mTvCarService;
    private ImageView mImgMy;
    private RelativeLayout mRlHomePage;
    private RelativeLayout mRlSurround;
    private RelativeLayout mRlScan;
    private RelativeLayout mRlCarService;
    private TextView mTvHomePage;
    private TextView mTvSurround;
    private TextView mTvScan;
    private TextView mTvMy;
    private ImageView mIvMyDot;
    private RelativeLayout mRlMy;

    private Drawable mHomePageUnselectDraw;
    private Drawable mSurroundUnselectDraw;
    private Drawable mCarServicePageUnselectDraw;
    private Drawable mUserPageUnselectDraw;

    private Drawable mHomePageSelectDraw;
    private Drawable mSurroundSelectDraw;
    private Drawable mCarServicePageSelectDraw;
    private Drawable mUserPageSelectDraw;

    private int mPreClickPos=0;

    private FmtPagerAdapter mHomePagerAdapter;

    private HomepageFragment mHomePageFragment;
    private UserPageFragment mUserPageFragment;
    private CarServicepageFragment mCarServicepageFragment;
    private MapSurroundGaoDeFragment mGaodeMapFragment;
    private RelativeLayout mRlayoutBottom;
    private RelativeLayout mRlBannedView;
    private TextView mTvBannedContent;
    private static final int SYS_LOCATION_CODE = 2;
    private HomeAdShowView homeAdShowView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setCustomView(R.layout.activity_home_page);
        // Registered here and unregistered in onDestroy, so events reach this activity for its
        // whole lifetime.
        EventBus.getDefault().register(this);

        mViewpagerMain= (MainCustomViewPager) findViewById(R.id.viewpager_main);
        mImgHomepage= (ImageView) findViewById(R.id.imgview_home_page);
        mImgSurround= (ImageView) findViewById(R.id.imgview_surround);
        mImgScan= (ImageView) findViewById(R.id.imgview_scan);
        mImgCarService= (ImageView) findViewById(R.id.imgview_car_service);
        mTvCarService= (TextView) findViewById(R.id.tv_car_service);
        mImgMy= (ImageView) findViewById(R.id.imgview_my);

        mRlHomePage= (RelativeLayout) findViewById(R.id.rlayout_home_page);
        mRlSurround= (RelativeLayout) findViewById(R.id.rlayout_surround);
        mRlScan= (RelativeLayout) findViewById(R.id.rlayout_scan);
        mRlCarService= (RelativeLayout) findViewById(R.id.rlayout_car_service);
        mRlMy= (RelativeLayout) findViewById(R.id.rlayout_my);
        homeAdShowView = (HomeAdShowView) findViewById(R.id.home_ad_dialog_view);

        mRlHomePage.setOnClickListener(this);
        mRlSurround.setOnClickListener(this);
        mRlCarService.setOnClickListener(this);
        mRlScan.setOnClickListener(this);
        mRlMy.setOnClickListener(this);

        mTvHomePage= (TextView) findViewById(R.id.tv_home_page);
        mTvSurround= (TextView) findViewById(R.id.tv_surround);
        mTvScan= (TextView) findViewById(R.id.tv_scan);
        mTvMy= (TextView) findViewById(R.id.tv_my);
        mIvMyDot= (ImageView) findViewById(R.id.imgview_my_dot);

        mRlBannedView = (RelativeLayout) findViewById(R.id.rl_banned_view);
        mTvBannedContent = (TextView) findViewById(R.id.tv_banned_content);
        mRlayoutBottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        ArrayList baseFragments = new ArrayList<>();
        mHomePageFragment = new HomepageFragment();
        mGaodeMapFragment = new MapSurroundGaoDeFragment();
        mCarServicepageFragment = new CarServicepageFragment();

        mUserPageFragment = new UserPageFragment();

        // The order of adds defines the page indexes; it must match mHomepagePosition through
        // mUserpagePosition (0 to 3).
        baseFragments.add(mHomePageFragment);
        baseFragments.add(mGaodeMapFragment);
        baseFragments.add(mCarServicepageFragment);

        baseFragments.add(mUserPageFragment);

        mHomePagerAdapter = new FmtPagerAdapter(getSupportFragmentManager(), baseFragments);
        mViewpagerMain.setAdapter(mHomePagerAdapter);
        // Swipe changes update the bottom bar the same way as taps on the tab buttons.
        mViewpagerMain.setOnPageChangeListener(new FragmentOnPageChangeListener());
        // A limit equal to the page count keeps all four fragments alive, so switching tabs does
        // not recreate them or lose their state.
        mViewpagerMain.setOffscreenPageLimit(baseFragments.size());
        mViewpagerMain.setSetNoScroll(true);
        // mPreClickPos starts at 0, so the app opens on Home.
        mViewpagerMain.setCurrentItem(mPreClickPos);
        initDrawableRes();

        initPushData();
        queryBanned();
        //未登录隐藏消息红点
        if (!mContext.isLogin()) {
            mIvMyDot.setVisibility(View.GONE);
        }
    }

    private void queryNoReadMsg() {
        JSONObject queryJson = new JSONObject();
        try {
            // Unread count is asked for with the current token and the saved top account,
            // defaulting to "1".
            queryJson.put("token",mContext.getToken());
            queryJson.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT","1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_MESSAGE_NOTREAD, queryJson.toString(), new CommonHttpCallback(this) {

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        try {
                            JSONObject dataJson = new JSONObject(responseData);
                            Log.d("message", "onResponse: "+responseData);
                            // Only code "200" updates the dot. It is shown when the count in
                            // "data" is above zero.
                            if (dataJson.optString("code").equals("200")) {
                                final String count = dataJson.optString("data");
                                // The dot is a view, so its visibility is changed on the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIvMyDot.setVisibility(Integer.valueOf(count)>0?View.VISIBLE:View.GONE);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so that analytics sessions open and close with the
        // activity.
        MobclickAgent.onResume(this);
        // The dot follows the saved IS_NO_READ_MSG flag each time the screen comes back, then the
        // unread count of a logged-in user.
        showNoReadMsg(PreferencesUtils.getAppBoolean(this, "IS_NO_READ_MSG"));
        if (mContext.isLogin()) {
            queryNoReadMsg();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initDrawableRes() {
        mHomePageUnselectDraw=getResources().getDrawable(R.drawable.ic_tab_home_unselect);
        mSurroundUnselectDraw=getResources().getDrawable(R.drawable.ic_tab_surround_unselect);
        mCarServicePageUnselectDraw=getResources().getDrawable(R.drawable.ic_tab_car_service_unselect);
        mUserPageUnselectDraw=getResources().getDrawable(R.drawable.ic_tab_my_unselect);

        mHomePageSelectDraw=getResources().getDrawable(R.drawable.ic_tab_home_select);
        mSurroundSelectDraw=getResources().getDrawable(R.drawable.ic_tab_surround_select);
        mCarServicePageSelectDraw=getResources().getDrawable(R.drawable.ic_tab_car_service_select);
        mUserPageSelectDraw=getResources().getDrawable(R.drawable.ic_tab_my_select);

    }

    private void initPushData()
    {
        //获取权限
        PackageManager pkgManager = getPackageManager();
        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // && binds tighter than ||, so this asks when storage is missing on M or newer, or when
        // phone state is missing on any version; otherwise push starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneStatePermission) {
            requestPermission();
        }else {
            PushManager.getInstance().initialize(getApplicationContext());
        }
        // Runs on both paths, so the receiving service is registered even while the permission
        // request is still open.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), ReceiveGTIntentService.class);

    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PUSH_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PUSH_PERMISSION:
                if (grantResults.length == 2 &&grantResults[0]== PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED) {
                    // Both branches initialize push, so push starts once the user answers,
                    // whatever was granted.
                    PushManager.getInstance().initialize(getApplicationContext());
                }else {
                    PushManager.getInstance().initialize(getApplicationContext());
                }

                break;
            case REQUEST_CODE_PERMISSION_CAMERA:
                // The scanner opens once the user grants the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, CaptureActivity.class));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 查询IP和设备是否已被封禁
     */
    private void queryBanned() {
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("deviceNo", IdentificationUtils.getPhoneSign(this));
            requestJsonObject.put("loginIP", NetWorkUtils.getLocalIpAddress(this));
            // "1" is used for topAccount when TOP_ACCOUNT has not been saved.
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT","1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_BANNED_INFO, requestJsonObject.toString(), new CommonHttpCallback(this) {

                @Override
                public void onFailure(Call call, IOException e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx reply is thrown as an IOException and the banned view stays
                    // hidden.
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                    // The body is read on the callback thread; parsing and view changes happen
                    // inside runOnUiThread.
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObject = new JSONObject(responseData);
                                    String code = responseObject.getString("code");
                                    String responseDataStr = responseObject.getString("data");
                                    JSONObject responseData = new JSONObject(responseDataStr);
                                    if (code.equals("200")) {
                                        String ipstatus = responseData.getString("ipstatus");
                                        String devicestatus = responseData.getString("deviceStatus");
                                        String helpPhone = responseData.getString("helpPhone");
                                        // A status of "2" means banned. The combined case is
                                        // checked first so that it wins over the single IP or
                                        // device message.
                                        if (ipstatus.equals("2") && devicestatus.equals("2")) {
                                            //设备和IP封禁
                                            mRlBannedView.setVisibility(View.VISIBLE);
                                            String hint = "该设备和IP环境已被封禁，请联系客服进行处理"+helpPhone;
                                            mTvBannedContent.setText(StringUtils.ToDBC(hint));

                                        } else if (ipstatus.equals("2")) {
                                            //IP封禁
                                            mRlBannedView.setVisibility(View.VISIBLE);
                                            String hint = "当前IP环境已被封禁，请联系客服进行处理"+helpPhone;
                                            mTvBannedContent.setText(StringUtils.ToDBC(hint));

                                        } else if (devicestatus.equals("2")) {
                                            //设备封禁
                                            mRlBannedView.setVisibility(View.VISIBLE);
                                            String hint = "该设备已被封禁，请联系客服进行处理"+helpPhone;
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

    public void setGuide(int position){
        switch (position) {
            case mHomepagePosition: // Home
                // Selecting the tab that is already current changes nothing, so repeated calls
                // from onClick and onPageSelected for the same page are harmless.
                if (mPreClickPos != position) {
                    mImgHomepage.setImageDrawable(mHomePageSelectDraw);
                    mTvHomePage.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }

                break;
            case mSurroundPosition: // Surround
                if (mPreClickPos != position) {
                    mImgSurround.setImageDrawable(mSurroundSelectDraw);
                    mTvSurround.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            case mCarServicePosition: // Car service
                if (mPreClickPos != position) {
                    mImgCarService.setImageDrawable(mCarServicePageSelectDraw);
                    mTvCarService.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }

                break;
            case mUserpagePosition: // Me
                if (mPreClickPos != position) {
                    mImgMy.setImageDrawable(mUserPageSelectDraw);
                    mTvMy.setTextColor(mContext.getResources().getColor(R.color.navigation_bar_select));
                    setOtherGuide();
                }
                break;
            default:
                break;
        }
        // Must run after setOtherGuide, which reads mPreClickPos to find the tab to grey out;
        // updating it first would reset the tab just selected.
        mPreClickPos=position;
    }

    /**
     * Always opens Surround through the same path as a tab tap; the isShow argument is not read.
     */
    public void setShowSurroundFragment(boolean isShow){
        onClick(mRlSurround);
    }
    private void setOtherGuide()
    {
        // Only the previously selected tab is reset; the other tabs are assumed to be grey
        // already.
        switch (mPreClickPos) {
            case mHomepagePosition:
                mImgHomepage.setImageDrawable(mHomePageUnselectDraw);
                mTvHomePage.setTextColor(mContext.getResources().getColor(R.color.weight_gray));
                break;
            case mSurroundPosition:
                mImgSurround.setImageDrawable(mSurroundUnselectDraw);
                mTvSurround.setTextColor(mContext.getResources().getColor(R.color.weight_gray));
                break;
            case mCarServicePosition:
                mImgCarService.setImageDrawable(mCarServicePageUnselectDraw);
                mTvCarService.setTextColor(mContext.getResources().getColor(R.color.weight_gray));
                break;
            case mUserpagePosition:
                mImgMy.setImageDrawable(mUserPageUnselectDraw);
                mTvMy.setTextColor(mContext.getResources().getColor(R.color.weight_gray));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlayout_home_page: // Home
                // setCurrentItem can also trigger onPageSelected, which calls setGuide; the second
                // call finds mPreClickPos equal to the position and does nothing.
                mViewpagerMain.setCurrentItem(mHomepagePosition, false);
                setGuide(mHomepagePosition);
                isShowSurroundFragment = false;
                break;
            case R.id.rlayout_surround: // Surround
                mViewpagerMain.setCurrentItem(mSurroundPosition,false);
                setGuide(mSurroundPosition);
                isShowSurroundFragment = true;
                break;
            case R.id.rlayout_car_service: // Service
                mViewpagerMain.setCurrentItem(mCarServicePosition, false);
                setGuide(mCarServicePosition);
                isShowSurroundFragment = false;
                break;
            case R.id.rlayout_my: // Me
                mViewpagerMain.setCurrentItem(mUserpagePosition, false);
                setGuide(mUserpagePosition);
                isShowSurroundFragment = false;
                break;
            case R.id.rlayout_scan:
                // The scanner opens only once the camera permission is granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                } else {
                    startActivity(new Intent(this, CaptureActivity.class));
                }
                break;
        }
    }

    public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            setGuide(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the Surround tab, back returns to Home and shows the bottom bar instead of
            // counting toward exit.
            if (isShowSurroundFragment) {
                isShowSurroundFragment=false;
                mRlayoutBottom.setVisibility(View.VISIBLE);
                mViewpagerMain.setCurrentItem(mHomepagePosition, false);
                setGuide(mHomepagePosition);
            }else {
                // Exit needs two back presses within 2000 ms. mExitTime starts at 0, so the first
                // press always shows the hint and records the time.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    T.showShort(mContext, "再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }


            // The back key is always consumed here, so super never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *  首页广告显示
     * @param adInfo
     */
    public void showAlertAd(final BannerAdInfo adInfo) {
        // The ad is shown only when it has an image URL.
        if (!StringUtils.isEmpty(adInfo.getBannerImageUrl())) {
            homeAdShowView.setVisibility(View.VISIBLE);
            homeAdShowView.setDialogAdView(adInfo);
            homeAdShowView.setOnLoadWebviewUrlListener(new HomeAdShowView.OnLoadWebviewUrlListener() {
                @Override
                public void onLoadWebviewUrl() {
                    // A tap opens the web view only when a deep link is set; otherwise the tap
                    // does nothing.
                    if (!StringUtils.isEmpty(adInfo.getInteractiondeepUrl())) {
                        JSONObject requestParamObject = new JSONObject();
                        String webviewUrl = adInfo.getInteractiondeepUrl();
                        Intent webViewIntent = new Intent();
                        webViewIntent.setClass(mContext, WebViewActivity.class);
                        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                        // The parameter is an empty JSON object, sent as "{}".
                        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(webViewIntent);
                    }
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // On return, the camera permission is checked again: the scanner opens if it is
                // granted, otherwise it is requested again.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                } else {
                    startActivity(new Intent(this, CaptureActivity.class));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called on the main thread by EventBus. Returns to Home and restores the bottom bar only when
     * the event carries true.
     */
    public void onEventMainThread(SurroundBackEvent event) {
        boolean isBack = event.getSurroundBack();
        if (isBack) {
            mRlayoutBottom.setVisibility(View.VISIBLE);
            mViewpagerMain.setCurrentItem(mHomepagePosition, false);
            setGuide(mHomepagePosition);
        }
    }

    public void onEventMainThread(ShowSurrounFragmentEvent event) {
        isShowSurroundFragment=true;
        mViewpagerMain.setCurrentItem(mSurroundPosition, false);
        setGuide(mSurroundPosition);
    }

    public void onEventMainThread(GetLocationEvent event) {
        if (event.isHasLocationPermission()) {
            mGaodeMapFragment.startLocation();
        }

    }

    public void onEventMainThread(ShowAdEvent event) {
        event.isShowAd();

    }

    /**
     * Called on the main thread by EventBus. It updates both the dot view and the dot flag held on
     * mContext.
     */
    public void onEventMainThread(MyDotEvent event) {
        showNoReadMsg(event.getMyDot());
    }

    /**
     * Called on the main thread by EventBus for the web app's JsHelper types 5 (open the map tab,
     * answering the page's callback), 6 (the me-tab dot) and 7 (the bottom tab bar).
     */
    public void onEventMainThread(JsEvent event) {
        if ("event_red_point_visibility_action".equals(event.getEvent())) {
            showNoReadMsg(event.getShow());
        } else if ("event_visibility_action".equals(event.getEvent())) {
            if (event.getShowTab() != null) {
                mRlayoutBottom.setVisibility(event.getShowTab() ? View.VISIBLE : View.GONE);
            } else {
                setShowSurroundFragment(true);
                JSUtil.execCallback(JsHelper.getLaunchWebview(), JsHelper.getLaunchCallBackID(), new JSONArray().put(true), JSUtil.OK, false);
            }
        }
    }

    /**
     * Called on the main thread by EventBus for the web app's JsHelper type 17: switches to the
     * tab at that index, as a tap on it does.
     */
    public void onEventMainThread(MoreCloseEvent event) {
        onClick(new View[]{mRlHomePage, mRlSurround, mRlCarService, mRlMy}[event.getTabIndex()]);
    }

    private void showNoReadMsg(boolean ishasDot) {
        mIvMyDot.setVisibility(ishasDot?View.VISIBLE:View.GONE);
        // The dot state is also kept on mContext, so that other screens can read it.
        mContext.setHasDot(ishasDot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
