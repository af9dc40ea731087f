/*
 * Base Application class that sets up the local database, image loaders, a JS helper context and a
 * push message handler when the process starts. It then caches login credentials and configuration
 * flags from app preferences in fields, many of them static, so any code can reach them through
 * instance(). Login state is derived from the stored user info and token, and the lifecycle
 * callback uses it to post device and account details when a logged-in user brings the app to the
 * foreground. Push payloads reach an inner Handler through sendMessage, which stores a client id
 * or turns a JSON payload into a web view launch or an EventBus event. Subclasses supply the
 * build-specific pieces: the debug flag, resources, the environment dialog and AppConfigImpl.
 */
package com.galsatix.smartpark.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.ParkingDetailInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.AppConfigImpl;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.NewYearRedEnvelopesEvent;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.helper.PicImageLoader;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.NetWorkUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import io.dcloud.application.DCloudApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public abstract class GlobalApplication extends DCloudApplication {
    /**
     * Ad lists are only stored and returned here. The popup getter replaces a null or empty list
     * with a fresh empty one.
     */
    private List<BannerAdInfo> bannerAdInfoList;
    private List<BannerAdInfo> popupWindowAdInfoList;
    private double roadsLatitude;
    private double roadsLongtitude;


    /**
     * Credential cache shared by every caller. These fields stay empty until reloadPreferences
     * copies them from preferences, and clientId can also be replaced by a push message of type 1.
     */
    private static String clientId = "";
    private static String token = "";
    private static String md5Key = "";
    private static String userInfo = "";
    /**
     * Has no initializer, so it stays null until reloadPreferences runs.
     */
    private static String loginParameter;
    /**
     * Static and created once in onCreate. sendMessage depends on it, so it must not be called
     * before onCreate has run.
     */
    private static DemoHandler handler;
    /**
     * Recomputed by every reloadPreferences call, so a value set through setIsLogin lasts only
     * until the next reload.
     */
    private static boolean isLogin = false;// 标志位:true为已登录.false为用户未登录
    /**
     * Assigned in onCreate. Until then instance() returns null, and the static helpers that pass
     * instance() as a context have none.
     */
    private static GlobalApplication INSTANCE = null;
    public static IWXAPI api;//微信openApi

    /**
     * Gates the 40001 push code in doMsgCode: when false, that message is ignored.
     */
    public static boolean isClose = true;//流星是否打开，默认打开
    public static boolean showTipOverTime = true;//停车超时提示，默认显示
    /**
     * Both flags are loaded in readConfigurations, and their setters write the new value back to
     * preferences.
     */
    public static boolean whetherShowAppPrivacyPolicy; //是否展示隐私政策, 默认false
    public static boolean whetherLoadConfiguration; //是否读取过本地配置, 默认false
    public static boolean isOpenMall = false;//默认不开通礼品商场
    public static boolean isLoadingLogin = false;
    /**
     * Read from the DEVICE_ID preference at start-up. Nothing in this class writes it back.
     */
    public static String deviceId = "";
    /**
     * 地址定位
     */
    private String locationAddress = "";
    private String locationRegion = "";
    /***
     * 城市region
     */
    public String locationCity = "";

    private String locationDistrict = "";
    private ParkingDetailInfo mEndParkInfo;
    public double locationLatitude;
    public double locationLongtitude;
    private String serachLocationAddress = "";
    /**
     * Starting value of the cache behind getLoginUserId. It is returned until a userId has been
     * parsed from userInfo once.
     */
    private String userId = "noLoginUserId";

    /****** 判断app是否在停车状态 ****/
    private boolean isParking = false;

    private String cftH5Url = "";
    /**
     * Shared by getMobile, which overwrites it from userInfo, and by setUserTel.
     */
    private String userTel = "";
    private String userMoneyCount = "";
    private String userMoneyLevel = "";
    private String customTel = "";
    private String userBalance = "";
    private String UserCoupon = "";
    private String UserIntegral= "";
    private String UserUnReadMsgCount= "";
    private String userNickName="";

    private static final String TAG = "ToolUtils";
    /**
     * Passed as the debug argument when crash reporting is initialised.
     */
    private boolean isDebug = true;

    private String appID = "YOUR_BUGLY_APP_ID";
    /**
     * Number of started activities minus stopped ones. Zero means no activity is visible, so a
     * change from 0 to 1 marks a return to the foreground.
     */
    private int mFinalCount = 0;
    /**
     * Cache filled by getUserName. It keeps the last parsed name when parsing fails.
     */
    private String userName = "";

    //判断是否出现小红点
    private boolean hasDot = false;

    //停车超时退出当前获取的订单信息
    private String parkingOverTimeOrderId="";
    //是否读取本地H5
    private boolean isLocalLoadHtml = true;

    public String getCustomTel() {
        return customTel;
    }

    public void setCustomTel(String customTel) {
        this.customTel = customTel;
    }

    public abstract boolean isDebug();

    public abstract int getLoadingBg();

    public abstract int getDefaultBanner();
    /**
     * Subclasses show their own environment dialog here, anchored to the given activity and
     * trigger view.
     */
    public abstract void openEnvirDialog(Activity mActivity,View vTriggerBtn);

    public static IWXAPI getApi() {
        return api;
    }

    /**
     * 得到Application实例
     *
     * @return Application
     */
    public static GlobalApplication instance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // LitePal must be initialised before any database access elsewhere in the app.
        LitePal.initialize(this);

        JsHelper.setContext(this);

        initImageLoader();

        Fresco.initialize(this);


        // The static handler is created without a Looper argument, so it binds to the thread
        // running onCreate, which is the main thread.
        if (handler == null)
            handler = new DemoHandler();
        // Must come before reloadPreferences and readConfigurations, which both pass instance() as
        // the preferences context. Moving it later would hand them null.
        INSTANCE = this;

        // 先重加载用户偏好列表
        reloadPreferences();
        listernLifecycle();

        //自定义配置文件
        readConfigurations();

        // Gives the preview library its image loading through PicImageLoader. Universal Image
        // Loader is already initialised above, so this call comes after it.
        ZoomMediaLoader.getInstance().init(new PicImageLoader());//初始化ImageLoader图片加载器


        //未设置时写入默认的顶级account
        if (TextUtils.isEmpty(PreferencesUtils.getAppString(instance(), "TOP_ACCOUNT"))) {
            PreferencesUtils.putAppString(instance(), "TOP_ACCOUNT", getAppConfig().getTopAccount());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate uses them.
        super.attachBaseContext(base);
        // 在Application的 attachBaseContext 加载Dex.
        MultiDex.install(this);
    }

    private void readConfigurations() {
        hasDot = PreferencesUtils.getAppBoolean(this,"IS_NO_READ_MSG",false);

        parkingOverTimeOrderId = PreferencesUtils.getAppString(this,"PARKING_OVER_TIME_ORDERID","");

        //app启动的时候清空新年红包
        PreferencesUtils.putAppBoolean(this,"NEW_YEAR_RED_ENVELOPES_STATUS",false);
        whetherLoadConfiguration = PreferencesUtils.getAppBoolean(this, "WHETHERORNOT_LOAD_CONFIGURATION", false);

        // Stored value defaults to false when the key is missing.
        isLocalLoadHtml = PreferencesUtils.getAppBoolean(this,"IS_LOCAL_LOAD_HTML",false);
        deviceId = PreferencesUtils.getAppString(instance(), "DEVICE_ID", "");

        whetherShowAppPrivacyPolicy = PreferencesUtils.getAppBoolean(instance(), "WHETHER_SHOW_APPPRIVACYPOLICY", false);

    }

    /**
     * Static so login and logout code can refresh the cache without an instance. isLogin becomes
     * true only when userInfo and token are both non-empty; for example, token "abc" with an empty
     * userInfo gives false.
     */
    public static void reloadPreferences() {
        clientId = PreferencesUtils.getAppString(instance(), "PUSH_CLIENTID_FLAG");
        md5Key = PreferencesUtils.getAppString(instance(), "MD5KEY");
        token = PreferencesUtils.getAppString(instance(), "TOKEN");
        userInfo = PreferencesUtils.getAppString(instance(), "USERINFO");
        loginParameter = PreferencesUtils.getAppString(instance(), "LOGINPARAMETER");


        isLogin = !StringUtils.isEmpty(userInfo) && !StringUtils.isEmpty(token);
    }

    /**
     * userInfo is parsed again on every call. If it is empty, not JSON or has no userName, the
     * exception is printed and the last cached name is returned, which starts as "".
     */
    public String getUserName() {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            userName = jsonObject.getString("userName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * Blanks the four login keys but keeps PUSH_CLIENTID_FLAG. The following reload therefore
     * leaves clientId intact and sets isLogin to false.
     */
    public static void clearPreferences() {
        PreferencesUtils.putAppString(instance(), "MD5KEY", "");
        PreferencesUtils.putAppString(instance(), "TOKEN", "");
        PreferencesUtils.putAppString(instance(), "USERINFO", "");
        PreferencesUtils.putAppString(instance(), "LOGINPARAMETER", "");
        reloadPreferences();
    }

    /***
     * 监听Application是否为前台
     */
    private void listernLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Incremented before the check, so the first activity start after the count
                // reaches 0 takes the foreground branch.
                mFinalCount++;
                Log.e("onActivityStarted", mFinalCount + "");
                //如果mFinalCount ==1，说明是从后台到前台
                if (mFinalCount == 1) {
                    // Reads the static login flag set by reloadPreferences, so a logged-out user
                    // triggers no upload.
                    if (isLogin) {
                        SaveUserSomeInfo();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Paired with the increment in onActivityStarted. The next start at zero counts as
                // a return to the foreground.
                mFinalCount--;
                Log.i("onActivityStopped", mFinalCount + "");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    /****
     * App启动保存用户某些信息
     */
    public void SaveUserSomeInfo() {
        // Builds a JSON body of user id, mobile, local IP, device model and device sign, and sends
        // it with the token as SESSIONNO. Any exception while building it is printed and
        // swallowed, so this call never throws to the lifecycle callback.
        try {
            JSONObject object = new JSONObject();
            object.put("userId", getLoginUserId());
            object.put("userAccount", getMobile());
            object.put("loginIP", NetWorkUtils.getLocalIpAddress(this));
            object.put("deviceModel", Build.MODEL);
            object.put("deviceNo", IdentificationUtils.getPhoneSign(this));
            // Falls back to "1" when TOP_ACCOUNT is missing, although onCreate normally seeds it
            // from the config.
            object.put("topAccount", PreferencesUtils.getAppString(instance(), "TOP_ACCOUNT", "1"));

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("SESSIONNO", getToken());
            HttpUtils.sendHttpRequest(params, Constants.SAVE_USER_SOME_INFO, object.toString(), new CommonHttpCallback(null) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx status throws before the body is read, so only successful replies
                    // are logged.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    String result = response.body().string();
                    Log.d("JS_PARKING_APP", "onResponse: " + result);
                    StringUtils.isEmpty(result);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询设备当前的位置坐标信息
     */
    @SuppressWarnings("ResourceType")
    private void queryLocationData() {
        // Only enabled providers are considered, with GPS chosen ahead of network. If neither is
        // enabled, the method returns and the location fields are left unchanged.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;

        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // 没有可用的位置提供器时直接返回
            return;
        }
        // The last known fix can be null, for example when the provider has never produced one. In
        // that case the stored coordinates stay as they were.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            // 记录当前设备的位置信息
            locationLatitude = location.getLatitude();
            locationLongtitude = location.getLongitude();
            locationCity = location.getProvider();
        }
    }


    public List<BannerAdInfo> getBannerAdInfoList() {
        return bannerAdInfoList;
    }

    public void setBannerAdInfoList(List<BannerAdInfo> bannerAdInfoList) {
        this.bannerAdInfoList = bannerAdInfoList;
    }

    public List<BannerAdInfo> getPopupWindowAdInfoList() {
        // Callers get an empty list rather than null, but items added to that fresh list are not
        // stored in the field.
        return ListUtils.isNotEmpty(popupWindowAdInfoList) ? popupWindowAdInfoList : new ArrayList<BannerAdInfo>();
    }

    public void setPopupWindowAdInfoList(List<BannerAdInfo> popupWindowAdInfoList) {
        this.popupWindowAdInfoList = popupWindowAdInfoList;
    }

    public double getRoadsLatitude() {
        return roadsLatitude;
    }

    public void setRoadsLatitude(double roadsLatitude) {
        this.roadsLatitude = roadsLatitude;
    }

    public double getRoadsLongtitude() {
        return roadsLongtitude;
    }

    public void setRoadsLongtitude(double roadsLongtitude) {
        this.roadsLongtitude = roadsLongtitude;
    }


    public String getParkingOverTimeOrderId() {
        return parkingOverTimeOrderId;
    }

    /**
     * 设置停车超时的orderId并同步到SP
     * @param parkingOverTimeOrderId
     */
    public void setParkingOverTimeOrderId(String parkingOverTimeOrderId) {
        this.parkingOverTimeOrderId = parkingOverTimeOrderId;
        // readConfigurations restores this value on the next launch.
        PreferencesUtils.putAppString(this, "PARKING_OVER_TIME_ORDERID", parkingOverTimeOrderId);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        // Writes the static flag shared by all callers. The next reloadPreferences recomputes it
        // from stored preferences.
        this.isLogin = isLogin;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public double getLocationLongtitude() {
        return locationLongtitude;
    }

    public void setLocationLongtitude(double locationLongtitude) {
        this.locationLongtitude = locationLongtitude;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationRegion() {
        return locationRegion;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    /**
     * Same pattern as getUserName. For example, userInfo {"userId":"42"} returns "42", and a parse
     * failure returns the last value parsed, or noLoginUserId if none has been.
     */
    public String getLoginUserId() {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Overwrites userTel as a side effect, so getUserTel afterwards returns the parsed mobile.
     */
    public String getMobile() {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            userTel = jsonObject.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userTel;

    }

    public ParkingDetailInfo getmEndParkInfo() {
        return mEndParkInfo;
    }

    public String getClientId() {
        return clientId;
    }
    /**
     * The getter is static, but the setter needs an instance because it persists through this
     * context.
     */
    public static boolean isWhetherShowAppPrivacyPolicy(){
        return whetherShowAppPrivacyPolicy;
    }
    public void setWhetherShowAppPrivacyPolicy(boolean isWhetherShowAppPrivacyPolicy) {
        whetherShowAppPrivacyPolicy = isWhetherShowAppPrivacyPolicy;
        PreferencesUtils.putAppBoolean(this, "WHETHER_SHOW_APPPRIVACYPOLICY", whetherShowAppPrivacyPolicy);

    }

    public void setClientId(String mClientId) {
        clientId = mClientId;
    }

    public String getToken() {
        return token;
    }

    public String getMd5Key() {
        return md5Key;
    }

    /**
     * Static entry point for push code. Use what 1 with a client id string in obj, or what 0 with
     * a JSON payload string; other values are ignored.
     */
    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }


    public String getSerachLocationAddress() {
        return serachLocationAddress;
    }

    public void setSerachLocationAddress(String serachLocationAddress) {
        this.serachLocationAddress = serachLocationAddress;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public abstract AppConfigImpl getAppConfig();

    /**
     * Inner class, so it can reach doMsgCode and the instance that created it. Messages are
     * handled on the thread whose Looper it was bound to.
     */
    public class DemoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 绑定cid
                    clientId = (String) msg.obj;
                    break;
                case 0:
                    // The payload must carry string fields msgCode and msgId. A bad cast,
                    // malformed JSON or a missing key is printed and the message is dropped.
                    try {
                        String pushMessage = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(pushMessage);
                        String msgCode = jsonObject.getString("msgCode");
                        String msgId = jsonObject.getString("msgId");
                        doMsgCode(msgCode, msgId);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    public boolean isParking() {
        return isParking;
    }

    public String getLoginParameter() {
        return loginParameter;
    }

    public void setLoginParamter(String loginParamter) {
        this.loginParameter = loginParamter;
    }


    public void setIsParking(boolean isParking) {
        this.isParking = isParking;
    }

    public String getCftH5Url() {
        return cftH5Url;
    }

    public void setCftH5Url(String cftH5Url) {
        this.cftH5Url = cftH5Url;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserMoneyLevel() {
        return userMoneyLevel;
    }

    public void setUserMoneyLevel(String userMoneyLevel) {
        this.userMoneyLevel = userMoneyLevel;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getUserCoupon() {
        return UserCoupon;
    }

    public void setUserCoupon(String userCoupon) {
        UserCoupon = userCoupon;
    }

    public String getUserMoneyCount() {
        return userMoneyCount;
    }

    public void setUserMoneyCount(String userMoneyCount) {
        this.userMoneyCount = userMoneyCount;
    }

    public String getLocationDistrict() {
        return locationDistrict;
    }

    public void setLocationDistrict(String locationDistrict) {
        this.locationDistrict = locationDistrict;
    }

    public String getUserUnReadMsgCount() {
        return UserUnReadMsgCount;
    }

    public void setUserUnReadMsgCount(String userUnReadMsgCount) {
        UserUnReadMsgCount = userUnReadMsgCount;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public boolean isHasDot() {
        return hasDot;
    }

    /**
     * Persisted under IS_NO_READ_MSG, which readConfigurations reads at start-up and the home
     * activity reads on resume.
     */
    public void setHasDot(boolean hasDot) {
        this.hasDot = hasDot;
        PreferencesUtils.putAppBoolean(this,"IS_NO_READ_MSG",hasDot);
    }

    public  static boolean isWhetherLoadConfiguration() {
        return whetherLoadConfiguration;
    }

    public  void setWhetherLoadConfiguration(boolean isLoadConfiguration) {
        whetherLoadConfiguration = isLoadConfiguration;
        PreferencesUtils.putAppBoolean(this, "WHETHERORNOT_LOAD_CONFIGURATION", whetherLoadConfiguration);
    }

    public String getUserIntegral() {
        return UserIntegral;
    }

    public void setUserIntegral(String userIntegral) {
        UserIntegral = userIntegral;
    }

    public boolean isLocalLoadHtml() {
        return isLocalLoadHtml;
    }

    public void setLocalLoadHtml(boolean localLoadHtml) {
        isLocalLoadHtml = localLoadHtml;
        PreferencesUtils.putAppBoolean(this, "IS_LOCAL_LOAD_HTML",localLoadHtml);
    }

    /**
     * 对推送的消息类型做不同的处理
     *
     * @param msgCode 消息类型
     */
    private void doMsgCode(String msgCode, String msgId) {
        // Unknown codes fall through the switch with no effect. msgId is used as the push number
        // for 6000 and as recordId for 6005 and 6006.
        switch (msgCode) {
            case "6000":
                // 点击进去(6000: 系统消息)
                String url = Constants.WEBVIEW_MSG_URL + "pushNo=" + msgId + "&token=" + token + "&md5key=" + md5Key;
                Intent messageIntent = new Intent();
                messageIntent.setClass(this, WebViewActivity.class);
                messageIntent.putExtra("WEBVIEW_URL_INTENT", url);
                messageIntent.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                messageIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
                // Application context rather than from an activity.
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(messageIntent);
                break;
            case "6001":
                EventBus.getDefault().post(new ParkingingEvent(true));  //停车中
                break;
            case "6004":
                EventBus.getDefault().post(new ParkingingEvent(false)); //停车结束
                break;
            case "6005":
                // For example, msgId "88" opens PARKING_ORDER_DETAIL with "?recordId=88" appended.
                String parkingRoadUrl = Constants.PARKING_ORDER_DETAIL + "?recordId=" + msgId;
                Intent parkingRoadintent = new Intent();
                parkingRoadintent.setClass(getApplicationContext(), WebViewActivity.class);
                parkingRoadintent.putExtra("WEBVIEW_URL_INTENT", parkingRoadUrl);
                parkingRoadintent.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                parkingRoadintent.putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
                parkingRoadintent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                parkingRoadintent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                parkingRoadintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(parkingRoadintent);
                break;
            case "6006":
                // Same intent extras as the 6005 case, but the base URL is
                // PARKING_ORDER_DETAIL_OUTSIDE.
                String parkingRoadOutsideUrl = Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=" + msgId;
                Intent parkingRoadOutsideIntent = new Intent();
                parkingRoadOutsideIntent.setClass(getApplicationContext(), WebViewActivity.class);
                parkingRoadOutsideIntent.putExtra("WEBVIEW_URL_INTENT", parkingRoadOutsideUrl);
                parkingRoadOutsideIntent.putExtra("WEBVIEW_CAN_BANCK_INTENT", false);
                parkingRoadOutsideIntent.putExtra("WEBVIEW_UPDATE_TITLE_NAME", true);
                parkingRoadOutsideIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                parkingRoadOutsideIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                parkingRoadOutsideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(parkingRoadOutsideIntent);
                break;
            case "40001":
                // Only when isClose is true, the persisted status is set first and then the event
                // is posted, so a subscriber that reads the preference already sees true.
                if (isClose) {
                    PreferencesUtils.putAppBoolean(this, "NEW_YEAR_RED_ENVELOPES_STATUS", true);

                    //通知开始红包流星
                    EventBus.getDefault().post(new NewYearRedEnvelopesEvent(true));
                }
                break;

        }
    }

    /**
     * 添加UIL初始化
     */
    private void initImageLoader() {
        // Memory cache is capped at 2 MB and disc cache at 50 MB or 100 files, with MD5 file
        // names. Three loader threads run below normal priority, LIFO ordering serves the newest
        // requests first, and the downloader uses 5 s connect and 30 s read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 初始化bugly(腾讯Crash上报)===================
     */
    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash upload is enabled only when the process name equals the package name or cannot be
        // read. For example, a process named package + ":push" gets false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, appID, isDebug, strategy);
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL separators. String.trim strips
            // characters at or below U+0020, which includes the trailing NULs.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, so callers get null when /proc cannot be read.
        return null;
    }

    /**
     * 获取当前应用versionName
     *
     * @return versionName
     */
    public static String getAppVersionName() {
        // Returned unchanged if the lookup throws, including when instance() is still null,
        // because that NullPointerException is caught by the empty catch as well.
        String version = "1.0.0";
        try {
            PackageManager manager = instance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(instance().getPackageName(), 0);
            version = info.versionName;
            Log.i("TAG", "版本号" + version);
        } catch (Exception e) {
        }
        return version;
    }

}
