package com.galsatix.smartpark.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.AppHost;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.CaptureActivity;
import com.galsatix.smartpark.activity.FunctionDevolepingActivity;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.common.SplashActivity;
import com.galsatix.smartpark.activity.homepage.HomepageFragment;
import com.galsatix.smartpark.adapter.EnvirAdapter;
import com.galsatix.smartpark.adapter.HomeParkingAdapter;
import com.galsatix.smartpark.adapter.MainNewsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.EnvirEntity;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home activity and its home tab, logged out and logged in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static final String USER = "{\"userId\":\"U1001\",\"mobile\":\"13800138000\",\"userName\":\"张三\"}";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().withBackend();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** What the login page stores through bridge type 15. */
    private void login(String token) {
        PreferencesUtils.putAppString(host.app(), "TOKEN", token);
        PreferencesUtils.putAppString(host.app(), "USERINFO", USER);
        GlobalApplication.reloadPreferences();
    }

    /** Home, with the location that it asks for at start granted. */
    private HomepageFragmentActivity home() {
        HomepageFragmentActivity a = host.start(HomepageFragmentActivity.class, null);
        host.grant(a);
        host.run(1000);
        return a;
    }

    /** From the launcher: the splash (consent given on an earlier start) counts down to Home. */
    private HomepageFragmentActivity launch() {
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        host.start(SplashActivity.class, null);
        host.run(6000);
        assertEquals(1, host.follow());
        host.grant(host.current());
        host.run(1000);
        return (HomepageFragmentActivity) host.current();
    }

    private void resume() {
        host.started.get(host.started.size() - 1).pause().resume();
        host.run(1000);
    }

    private JsonArray data(String file, String key) {
        return host.backend.data(file).getAsJsonObject().getAsJsonArray(key);
    }

    private void drain() {
        while (shadowOf(host.app()).getNextStartedActivity() != null) { }
    }

    private Intent next(Class<?> cls) {
        Intent i = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The page the tap opens in WebViewActivity. */
    private String page(String key) {
        drain();
        assertTrue(key, host.tap(key));
        return next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT");
    }

    private String text(String key) {
        return ((TextView) host.find(key)).getText().toString();
    }

    /** The view with that id in the topmost activity. */
    private View view(String id) {
        return host.current().findViewById(host.app().getResources().getIdentifier(id, "id", host.app().getPackageName()));
    }

    private boolean shown(String id) {
        return view(id) != null && view(id).isShown();
    }

    /** Four tabs with selected colours; back on the map tab returns Home; back twice exits. */
    @Test
    public void tabsAndBackTwiceExits() {
        HomepageFragmentActivity a = home();
        ViewPager pager = (ViewPager) host.find("viewpager_main");
        int select = a.getResources().getColor(R.color.navigation_bar_select);
        int gray = a.getResources().getColor(R.color.weight_gray);
        String[] tabs = {"rlayout_home_page", "rlayout_surround", "rlayout_car_service", "rlayout_my"};
        String[] labels = {"tv_home_page", "tv_surround", "tv_car_service", "tv_my"};
        for (int i : new int[]{1, 2, 3, 0}) {
            assertTrue(host.tap(tabs[i]));
            assertEquals(i, pager.getCurrentItem());
            for (int k = 0; k < 4; k++) {
                assertEquals(labels[k], k == i ? select : gray, ((TextView) view(labels[k])).getCurrentTextColor());
            }
        }
        host.tap("rlayout_surround");
        host.back();
        assertEquals(0, pager.getCurrentItem());
        host.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            host.back();
            fail("no exit");
        } catch (SecurityException e) {
            assertTrue(a.isFinishing());
        } finally {
            System.setSecurityManager(sm);
        }
    }

    /** The scan buttons ask for the camera (after the location asked at start), and open the scanner once it is granted. */
    @Test
    public void scanAsksForTheCameraThenOpensTheScanner() {
        HomepageFragmentActivity a = home();
        drain();
        assertTrue(host.tap("rlayout_scan"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        host.grant(a);
        next(CaptureActivity.class);
        assertTrue(host.tap("rl_scan"));
        next(CaptureActivity.class);
    }

    /**
     * Push starts with the permissions granted, stores the client id and handles messages.
     * Run as a new process would (a sandbox of its own: no other test instruments the push stand-in's
     * package), so the static push handler is the one this application's start-up creates.
     */
    @Test
    @Config(instrumentedPackages = "com.igexin")
    public void pushStartsAndHandlesMessages() throws Exception {
        home();
        String cid = PreferencesUtils.getAppString(host.app(), "PUSH_CLIENTID_FLAG");
        assertEquals(32, cid.length());
        assertEquals(cid, GlobalApplication.instance().getClientId());
        drain();
        PushManager.sendMessage("{\"msgCode\":\"6005\",\"msgId\":\"R1002\"}");
        PushManager.sendMessage("{\"msgCode\":\"6006\",\"msgId\":\"R1001\"}");
        host.run(300);
        assertEquals(Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=R1001", next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT"));
        assertEquals(Constants.PARKING_ORDER_DETAIL + "?recordId=R1002", next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT"));
    }

    /** A banned device sees the banned view with the help phone. */
    @Test
    public void bannedDeviceSeesTheBannedView() {
        String device = GlobalApplication.deviceId;
        GlobalApplication.deviceId = "BANNED-DEVICE-0001";
        try {
            home();
            assertTrue(text("tv_banned_content").startsWith("该设备已被封禁"));
            assertTrue(text("tv_banned_content").endsWith("0755-86001234"));
        } finally {
            GlobalApplication.deviceId = device;
        }
    }

    /** The "me" dot shows the unread count, the messages row clears it, MyDotEvent sets it and its stored state. */
    @Test
    public void meDotShownAndCleared() {
        login("token-normal");
        home();
        assertTrue(shown("imgview_my_dot"));
        host.tap("rlayout_my");
        host.run(500); // the me tab's own unread query answers first
        assertTrue(page("rlayout_msg").startsWith(Constants.USER_MSG_URL));
        assertFalse(shown("imgview_my_dot"));
        assertFalse(shown("rlayout_my_msg_dot"));
        EventBus.getDefault().post(new MyDotEvent(true));
        host.run(100);
        assertTrue(shown("imgview_my_dot"));
        assertTrue(PreferencesUtils.getAppBoolean(host.app(), "IS_NO_READ_MSG"));
        for (JsonElement m : data("messages", "messages")) m.getAsJsonObject().addProperty("read", true);
        resume();
        assertFalse(shown("imgview_my_dot"));
    }

    /** After the version check (answered, failing with HTTP 500, or answered with an empty body) the popup ad shows; a tap opens its page. */
    @Test
    public void popupAdAfterTheVersionCheck() throws Exception {
        launch();
        assertTrue(shown("home_ad_dialog_view"));
        assertTrue(page("iv_home_ad").endsWith("h5/pages/activity/coupon.html"));
        assertFalse(shown("home_ad_dialog_view"));
        data("versions", "versions").set(0, new com.google.gson.JsonPrimitive("broken"));
        home();
        assertTrue(shown("home_ad_dialog_view"));

        assertEquals("[]", host.uncaught(() -> {
            try (java.net.ServerSocket empty = new java.net.ServerSocket(0)) { // every answer an empty body
                new Thread(() -> {
                    try {
                        while (true) {
                            java.net.Socket request = empty.accept();
                            request.getInputStream().read(new byte[65536]);
                            request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                            request.shutdownOutput();
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }).start();
                PreferencesUtils.putAppString(host.app(), "ENVIR_URL", "http://localhost:" + empty.getLocalPort() + "/");
                Constants.init(host.app());
                home();
                assertTrue(shown("home_ad_dialog_view"));
            }
        }).toString());
    }

    /** The title greets a logged-in user (nickname, else the masked phone), invites to log in otherwise, and MB100008 logs out. */
    @Test
    public void titleFollowsTheUser() {
        home();
        assertTrue(shown("rl_title_no_login"));
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, page("rl_title_no_login"));
        for (JsonElement r : data("records", "records")) r.getAsJsonObject().addProperty("orderStatus", "2");
        login("token-normal");
        resume();
        assertEquals("张三,欢迎您", text("tv_title_user_mobile"));
        assertEquals("125.5", GlobalApplication.instance().getUserBalance());
        data("users", "users").get(0).getAsJsonObject().addProperty("userName", "");
        resume();
        assertEquals("138****8000,欢迎您", text("tv_title_user_mobile"));
        login("token-expired");
        resume();
        assertFalse(GlobalApplication.instance().isLogin());
        assertTrue(shown("rl_title_no_login"));
        assertFalse(shown("tv_title_user_mobile"));
    }

    /** The arrears badge counts orderStatus 3 records (99+ above 99); a tap opens the one order or the overdue list. */
    @Test
    public void arrearsBadge() throws Exception {
        login("token-normal");
        HomepageFragmentActivity home = home();
        assertEquals("2", text("tv_title_order_count"));
        // The user info answering after the arrears keeps the badge.
        java.lang.reflect.Method userInfo = HomepageFragment.class.getDeclaredMethod("queryUserCenterInfo");
        userInfo.setAccessible(true);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomepageFragment) userInfo.invoke(f);
        }
        host.run(1000);
        assertTrue(shown("rl_title_has_arrears_order"));
        assertFalse(shown("tv_title_user_mobile"));
        assertEquals(Constants.OVERDUE_PAY, page("rl_title_has_arrears_order"));
        JsonArray records = data("records", "records");
        records.get(3).getAsJsonObject().addProperty("orderStatus", "2");
        resume();
        assertEquals("1", text("tv_title_order_count"));
        assertEquals(Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=R1003", page("rl_title_has_arrears_order"));
        for (int i = 0; i < 120; i++) {
            JsonObject r = records.get(2).getAsJsonObject().deepCopy();
            r.addProperty("recordId", "X" + i);
            records.add(r);
        }
        resume();
        assertEquals("99+", text("tv_title_order_count"));
    }

    /** Parked cars in a pager with a parked time ticking once a second; a tap opens the order (INDOOR: outside detail). */
    @Test
    public void parkedCarsTickAndOpenTheirOrder() {
        login("token-normal");
        home();
        ViewGroup pager = (ViewGroup) host.find("vp_parking_status_detail");
        assertEquals(2, pager.getChildCount());
        HashMap<String, View> pages = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            pages.put(((ParkRecord) pager.getChildAt(i).getTag()).getRecordId(), pager.getChildAt(i));
        }
        TextView time = (TextView) pages.get("R1002").findViewById(R.id.tv_parking_time);
        long t0 = seconds(time.getText().toString());
        assertEquals(40, t0 / 60);
        host.run(3000);
        assertEquals(3, seconds(time.getText().toString()) - t0);
        assertEquals("6.00", ((TextView) pages.get("R1002").findViewById(R.id.tv_car_parking_price)).getText().toString());
        assertEquals("15.00", ((TextView) pages.get("R1001").findViewById(R.id.tv_car_parking_price)).getText().toString());
        drain();
        pages.get("R1002").performClick();
        assertEquals(Constants.PARKING_ORDER_DETAIL + "?recordId=R1002", next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT"));
        pages.get("R1001").performClick();
        assertEquals(Constants.PARKING_ORDER_DETAIL_OUTSIDE + "?recordId=R1001", next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT"));
    }

    /** Pages built again for new records tick once a second, the pages they replace stop ticking, and so do all once Home is closed. */
    @Test
    public void parkedTimeTicksOnceAfterThePagesAreBuiltAgain() {
        login("token-normal");
        home();
        ViewPager pager = (ViewPager) host.find("vp_parking_status_detail");
        List<ParkRecord> records = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) records.add((ParkRecord) pager.getChildAt(i).getTag());
        TextView old = (TextView) pager.getChildAt(0).findViewById(R.id.tv_parking_time);
        ((HomeParkingAdapter) pager.getAdapter()).setParkRecordList(records);
        host.run(100);
        String was = old.getText().toString();
        TextView time = (TextView) pager.getChildAt(0).findViewById(R.id.tv_parking_time);
        long t0 = seconds(time.getText().toString());
        host.run(3000);
        assertEquals(3, seconds(time.getText().toString()) - t0);
        assertEquals(was, old.getText().toString());
        host.started.get(host.started.size() - 1).pause().stop().destroy();
        was = time.getText().toString();
        host.run(3000);
        assertEquals(was, time.getText().toString()); // the closed screen's pages tick no more
    }

    /** No INDEX ad gives the default banner; the splash's ads cycle, send their show events and open their page. */
    @Test
    public void banners() {
        home();
        assertTrue(shown("imgview_single_ad_view"));
        assertFalse(shown("ad_view"));
        host.backend.data("ads").getAsJsonObject().addProperty("adSwitch", "1");
        launch();
        assertTrue(shown("ad_view"));
        assertFalse(shown("imgview_single_ad_view"));
        assertTrue(host.backend.data("adEvents").getAsJsonObject().get("AD002/show").getAsInt() >= 2);
        drain();
        ViewGroup cycle = (ViewGroup) ((ViewGroup) host.find("ad_view")).getChildAt(0);
        cycle.getChildAt(0).performClick();
        assertTrue(next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT").contains("h5/pages/activity/"));
    }

    /** At most three news rows; a row opens its detail, more opens the list. */
    @Test
    public void news() {
        home();
        assertEquals(3, ((ViewGroup) host.find("list_main_news_view")).getChildCount());
        host.scroll(1); // the news lie below the nearby parks
        host.scroll(1);
        assertEquals(Constants.MAIN_NEWS_DETAIL + "?newsNo=N001", page("南山区新增路边泊位300个"));
        assertEquals(Constants.MAIN_NEWS_LIST, page("rl_more_news"));
    }

    /** The parks around the fix with the configured range: count, rows with labels, a row and more open their pages; none far away. */
    @Test
    public void nearbyParks() {
        host.locate(22.5431, 113.9365);
        launch();
        assertTrue(host.tap("关闭")); // the popup ad
        host.run(1000);
        assertEquals("查看附近 5 个车场", text("tv_parking_more"));
        android.widget.ListView list = (android.widget.ListView) host.find("list_main_owner_parking_view");
        assertEquals(3, list.getChildCount());
        TextView label = (TextView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_parking_tags)).getChildAt(0);
        assertEquals(0xFF09B89A, label.getCurrentTextColor());
        drain();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(next(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT").startsWith(Constants.PARK_PARK_INFO + "?parkCode=P002&distance="));
        host.scroll(1); // more lies below the parks
        host.scroll(1);
        assertEquals(Constants.MAIN_ROOM_PARKING, page("rl_parking_more"));
        host.locate(39.9042, 116.4074);
        host.run(1000);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(shown("rl_no_more_parking"));
    }

    /** Rows (news, nearby parks, environments): a news row recycled for news without a picture drops the old one; a park row built without an activity shows its labels, fees, spaces and distance with their words and unit; an environment row recycled for an unselected one loses the highlight. */
    @Test
    public void rowsShowOnlyTheirOwnItem() {
        Activity a = host.start(FragmentActivity.class, null);
        FrameLayout parent = new FrameLayout(a);
        Gson gson = new Gson();
        MainNewsAdapter news = new MainNewsAdapter(a, Arrays.asList(gson.fromJson("{newsPicture:'res:///" + R.drawable.ic_merchant_pic + "'}", MainNewsInfo.class), new MainNewsInfo()));
        assertNull(((ImageView) news.getView(1, news.getView(0, null, parent), parent).findViewById(R.id.iv_news_img)).getDrawable());
        ParkingAdapter parks = new ParkingAdapter(GlobalApplication.instance());
        parks.setParkingList(Arrays.asList(gson.fromJson("{freeTime:'15',firstRoundFee:'1000',totalSpaceNum:'320',range:'2157',labelList:['路边']}", ParkingNewInfo.class)));
        View park = parks.getView(0, null, parent);
        assertEquals(1, ((ViewGroup) park.findViewById(R.id.ll_parking_tags)).getChildCount());
        assertEquals("免费时长15分钟,起步价10元|空/共320车位|2.2km", ((TextView) park.findViewById(R.id.tv_parking_desc)).getText() + "|"
                + ((TextView) park.findViewById(R.id.tv_all_parking_count)).getText() + "|" + ((TextView) park.findViewById(R.id.tv_distance)).getText()
                + ((TextView) park.findViewById(R.id.tv_distance_unit)).getText());
        EnvirAdapter envirs = new EnvirAdapter(R.layout.item_envir, Arrays.asList(new EnvirEntity("本机开发", "", true), new EnvirEntity("测试", "", false)));
        BaseViewHolder row = envirs.onCreateViewHolder(parent, 0);
        envirs.onBindViewHolder(row, 0);
        envirs.onBindViewHolder(row, 1);
        assertEquals(0xFF333333, ((TextView) row.itemView).getCurrentTextColor());
    }

    /** Without a fix the location error view shows; once located and granted, the weather label shows. */
    @Test
    public void locationAndWeather() {
        HomepageFragmentActivity a = host.start(HomepageFragmentActivity.class, null);
        host.run(1000);
        assertTrue(shown("rl_home_location_close"));
        host.locate(22.5431, 113.9365);
        host.grant(a);
        host.run(1000);
        assertFalse(shown("rl_home_location_close"));
        assertEquals("南山区 26°C", text("tv_city_weather"));
    }

    /** The home tab's location ends with it: a resume replaces its client, and once Home is stopped and gone no fix reaches it. */
    @Test
    public void locationEndsWithTheHomeTab() {
        host.locate(22.5431, 113.9365);
        home();
        resume();
        android.widget.ListView parks = (android.widget.ListView) host.find("list_main_owner_parking_view");
        TextView weather = (TextView) host.find("tv_city_weather");
        host.started.get(0).pause().stop();
        android.location.Location far = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        far.setLatitude(39.9042);
        far.setLongitude(116.4074);
        far.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) host.app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, far);
        host.run(61000); // a client left running would report the far place, where no park lies
        assertEquals(3, parks.getAdapter().getCount());
        host.started.get(0).destroy();
        host.locate(39.9042, 116.4074); // a system update after the end starts no client
        host.run(1000);
        assertEquals("南山区 26°C", weather.getText().toString());
    }

    /** The shortcut grid, logged in and out; move car calls the configured number; the debug build switches the server. */
    @Test
    public void shortcuts() {
        login("token-normal");
        HomepageFragmentActivity a = launch();
        assertTrue(host.tap("关闭")); // the popup ad
        String[][] pages = {{"rl_parking_record", Constants.USER_PARK_RECORD}, {"rl_car_no_pay", Constants.MAIN_CAR_PAY},
                {"rl_berth_pay", Constants.MAIN_BERTH_PAY}, {"rl_my_adviser", Constants.USER_MY_FEEDBACK}, {"rl_my_car", Constants.USER_MY_CAR},
                {"rl_ele_invoice", Constants.MY_ELE_INVOICE}, {"rl_month_card", Constants.USER_MONTH_CARD}, {"rl_to_parking", Constants.MAIN_ROOM_PARKING}};
        for (String[] p : pages) assertEquals(p[1], page(p[0]));
        GlobalApplication.clearPreferences();
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, page("rl_month_card"));
        assertTrue(host.tap("rl_appoint_parking"));
        next(FunctionDevolepingActivity.class);
        assertTrue(host.tap("rl_shopping"));
        assertEquals("抱歉,您还未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(host.tap("rl_moving_car"));
        assertEquals("呼叫0755-86001234车主挪车", text("dialog_title"));
        assertTrue(host.tap("btn_positive"));
        host.grant(a);
        Intent call = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0755-86001234", call.getAction() + " " + call.getData());
        assertTrue(host.tap("btn_where_you_wanto"));
        assertEquals(1, ((ViewPager) host.find("viewpager_main")).getCurrentItem());
        host.tap("rlayout_home_page");
        assertTrue(host.tap("reDebug"));
        assertTrue(host.tap("测试"));
        assertEquals("http://localhost:8081/", PreferencesUtils.getAppString(host.app(), "ENVIR_URL"));
        assertTrue(Constants.QUERY_VERSION_INFO.startsWith("http://localhost:8081/"));
    }

    /** A newer server version offers the update (mandatory hides close), download opens its URL; the H5 switch picks local or remote pages. */
    @Test
    public void versionCheck() {
        home();
        assertNull(host.find("tv_version_num"));
        shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(host.app().getPackageName()).versionName = "0.10.0";
        GlobalApplication.instance().setLocalLoadHtml(false);
        home();
        assertEquals("发现新版本1.0.0", text("tv_version_num"));
        assertTrue(host.find("rl_version_close") != null);
        assertTrue(GlobalApplication.instance().isLocalLoadHtml());
        drain();
        assertTrue(host.tap("rl_update_version"));
        assertEquals(Uri.parse("http://localhost:" + host.port + "/download/smartpark-1.0.0.apk"), shadowOf(host.app()).getNextStartedActivity().getData());
        JsonObject v = data("versions", "versions").get(0).getAsJsonObject();
        v.addProperty("forcedUpdate", "Y");
        v.addProperty("h5RemoteFuncSwitch", "ON");
        home();
        assertNull(host.find("rl_version_close"));
        assertFalse(GlobalApplication.instance().isLocalLoadHtml());
    }

    /** Countdown and skip: skipping during the opening ad opens Home once, and the countdown's end opens no second one. */
    @Test
    public void skipDuringTheCountdownOpensHomeOnce() {
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        host.start(SplashActivity.class, null);
        host.run(2500);
        assertEquals("跳过3", text("delay_time_btn"));
        assertTrue(host.tap("delay_time_btn"));
        next(HomepageFragmentActivity.class);
        host.run(4000);
        assertNull(shadowOf(host.app()).getNextStartedActivity());
    }

    /** Requests are signed (the backend checks it) and carry the SESSIONNO header; answers with resType 09 or code 2001 log out (MB403: see the frozen account in PayScanJobsTest). */
    @Test
    public void requestsAreSignedAndAccountCodesLogOut() throws Exception {
        final String[] answer = new String[1];
        HashMap<String, String> header = new HashMap<>();
        header.put("SESSIONNO", "token-normal");
        HttpUtils.sendHttpRequest(header, Constants.QUERY_MY_PAGE_USER_INFO_URL, "{}", new CommonHttpCallback(null) {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer[0] = response.body().string();
            }
        });
        assertTrue(host.until(() -> answer[0] != null, 5000));
        assertTrue(answer[0], answer[0].contains("\"userId\":\"U1001\""));
        String[][] answers = {{"{\"resType\":\"09\"}", "false"}, {"{\"code\":\"2001\"}", "false"}, {"{\"code\":\"200\",\"data\":{\"resType\":\"09\"}}", "true"}};
        for (String[] a : answers) {
            login("token-normal");
            Request request = new Request.Builder().url(Constants.QUERY_APP_CONFIG).build();
            new CommonHttpCallback(null).onResponse(null, new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), a[0])).build());
            assertEquals(a[0], Boolean.parseBoolean(a[1]), GlobalApplication.instance().isLogin());
        }
    }

    private static long seconds(String parked) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:(\\d+)小时)?(\\d+)分(\\d+)秒").matcher(parked);
        assertTrue(parked, m.find());
        return (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 3600) + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }
}
