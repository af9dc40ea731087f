/*
 * Checks the me and car service tabs of the current home, the older home
 * (HomepageFragmentOldActivity) with its tabs, mall and Baidu map page, and several adapters and
 * pages used on their own, against a host with its own backend for each test. setUp gives each
 * test a fixed location, accepted consent and a set of permissions, so that no screen stops at a
 * dialog unless the test asks for one. The helpers work together: tab() taps a bottom tab, waits
 * for its data and returns the fragment the pager now shows; click() and text() act on a
 * fragment's views; opened() drains the app's started-activity queue, returns the page URL and
 * keeps the intent in mLast for further checks. login() writes a token and user info into
 * preferences and reloads them.
 */
package com.galsatix.smartpark.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.AppHost;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.FunctionDevolepingActivity;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.SubstituteDrivingActivity;
import com.galsatix.smartpark.activity.SubwayRouteActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.mall.MallpageFragment;
import com.galsatix.smartpark.activity.surround.MapSurroundFragment;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.util.SPManageUtils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.widget.FrameLayout;
import com.galsatix.smartpark.activity.base.BaseWebAppFragment;
import com.galsatix.smartpark.adapter.InParkingAdapter;
import com.galsatix.smartpark.adapter.MainSuggestGoodsAdapter;
import com.galsatix.smartpark.adapter.MallChannelAdapter;
import com.galsatix.smartpark.adapter.MerchantAdapter;
import com.galsatix.smartpark.adapter.ParkingPagerAdapter;
import com.galsatix.smartpark.adapter.ParkingPagerNewAdapter;
import com.galsatix.smartpark.adapter.SurroundMerchantPagerAdapter;
import com.galsatix.smartpark.base.BaseFragment;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.bean.MerchantInfo;
import com.galsatix.smartpark.bean.ParkingInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.broadcast.JsCmdBroadcast;
import com.galsatix.smartpark.clusterutil.ui.TestMapClusterFragment;
import com.galsatix.smartpark.util.LocationUtil;
import com.galsatix.smartpark.view.JSGridView;
import com.google.gson.Gson;
import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.feature.internal.sdk.SDK;
import backend.BackendServer;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me and car service tabs, and the older screens (through the activity that hosts each). */
@RunWith(RobolectricTestRunner.class)
public class UserAndOldJobsTest {
    /**
     * Built in setUp and stopped in tearDown; some tests stop, restart or replace its backend.
     */
    private AppHost host;
    /**
     * Holds the rewritten backend data that badgeRanges() serves.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The intent opened() kept last; tests read its action, data, component or parameter right
     * after calling opened().
     */
    private Intent mLast;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().withBackend();
        // The map tests measure park distances from this point, so their counts and units depend
        // on it.
        host.locate(22.5431, 113.9365);
        // Accepted consent keeps the home screens from showing their consent dialog, except where
        // a test sets it back to false.
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        // Granted up front, so the screens do not ask for these permissions while a test runs;
        // tests that need a denial or CALL_PHONE change this themselves.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The me tab shows the user, the unread badge and dots, shares the server's share link; a failed user-info request keeps the login. */
    @Test
    public void meTabShowsTheUserAndShares() {
        login();
        HomepageFragmentActivity home = host.start(HomepageFragmentActivity.class, null);
        Fragment me = tab("rlayout_my");
        // The user field shows the userName written by login().
        assertEquals("张三", text(me, R.id.tv_user_mobile));
        assertEquals("2", text(me, R.id.tv_coupon_count));
        assertEquals("2", text(me, R.id.tv_msg_count));
        assertTrue(me.getView().findViewById(R.id.rlayout_my_msg_dot).isShown());
        // Unread messages also show a dot on Home's me tab, outside the fragment.
        assertTrue(home.findViewById(R.id.imgview_my_dot).isShown());

        click(me, R.id.tv_user_share);
        assertTrue(host.tap("tv_share_copy"));
        ClipboardManager clip = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The share link is built on the host's backend address, so it contains the port the
        // backend runs on.
        assertEquals("http://localhost:" + host.port + "/h5/pages/share/index.html", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // With the backend stopped, leaving the me tab and coming back makes it ask for the user
        // info again, and the failed request must not log the user out.
        host.backend.stop(); // no network: the user info request fails, and the user stays logged in
        tab("rlayout_home_page");
        tab("rlayout_my");
        assertTrue(GlobalApplication.instance().isLogin());
    }

    /** The me pages, the mall and both home pages, left while their requests run, crash nothing when the answers come. */
    @Test
    @SuppressWarnings("unchecked")
    public void pagesLeftWhileTheirRequestsRunCrashNothing() throws Exception {
        login();
        // uncaught() collects the exceptions thrown on any thread while the block runs; the list
        // must stay empty.
        assertEquals("[]", host.uncaught(() -> {
            // A socket on a free port accepts connections but never answers by itself, so the
            // pages' requests stay open until the test answers them after the page is gone.
            try (java.net.ServerSocket held = new java.net.ServerSocket(0)) {
                List<java.net.Socket> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
                // Collects every connection until the socket closes at the end of the try block;
                // accept() then throws and the loop ends.
                new Thread(() -> {
                    try {
                        while (true) asked.add(held.accept());
                    } catch (java.io.IOException e) {
                        // closed
                    }
                }).start();
                // Pairs of home activity and the tab whose page makes requests.
                Object[][] pages = {{HomepageFragmentActivity.class, "rlayout_my"}, {HomepageFragmentOldActivity.class, "rlayout_my"}, {HomepageFragmentOldActivity.class, "rlayout_mall"},
                        {HomepageFragmentActivity.class, "rlayout_home_page"}, {HomepageFragmentOldActivity.class, "rlayout_home_page"}};
                for (Object[] page : pages) {
                    host.start((Class<? extends Activity>) page[0], null);
                    // Showing another tab first makes the tap below show the page again, so its
                    // requests go out to the held socket.
                    host.tap("rlayout_car_service"); // away from the page, so that the tap below shows it again
                    host.run(1000);
                    // The server address is re-read by Constants.init, so changing ENVIR_URL alone
                    // would not move the requests.
                    PreferencesUtils.putAppString(host.app(), "ENVIR_URL", "http://localhost:" + held.getLocalPort() + "/");
                    Constants.init(host.app());
                    assertTrue(host.tap((String) page[1]));
                    host.run(300);
                    // The activity is destroyed while its requests are still waiting for an
                    // answer.
                    host.started.get(host.started.size() - 1).pause().stop().destroy();
                    assertFalse(asked.isEmpty());
                    for (java.net.Socket request : asked) {
                        // The request is read first, up to 64 KiB, then answered with 200 and a
                        // two-byte body "{}"; shutdownOutput ends the answer, so the client sees
                        // it complete.
                        request.getInputStream().read(new byte[65536]);
                        request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
                        request.shutdownOutput();
                    }
                    asked.clear();
                    // Gives the answers half a second to reach the destroyed page's callbacks.
                    Thread.sleep(500);
                    // Points the app back at the host's backend before the next pair starts.
                    PreferencesUtils.putAppString(host.app(), "ENVIR_URL", "http://localhost:" + host.port + "/");
                    Constants.init(host.app());
                }
            }
        }).toString());
    }

    /** Me tab rows: logged out, the rows that need a login open the login page and the others their page; logged in, each its page. */
    @Test
    public void meTabRowsOpenTheirPagesBehindTheLoginGate() {
        host.start(HomepageFragmentActivity.class, null);
        Fragment me = tab("rlayout_my");
        assertEquals("登录体验更多功能", text(me, R.id.tv_user_mobile));
        // Each row: the view id, the page it opens, and whether it needs a login.
        Object[][] rows = {{R.id.rl_user_info, Constants.MY_SET_PERSONALINFORMATION, true}, {R.id.rlayout_parking_record, Constants.USER_PARK_RECORD, true},
                {R.id.rlayout_coupon, Constants.USER_USER_COUPON, true}, {R.id.rlayout_collection, Constants.USER_MY_COLLECTION, true},
                {R.id.rlayout_msg, Constants.USER_MSG_URL, true}, {R.id.rlayout_service, Constants.USER_MY_FEEDBACK, true},
                {R.id.rlayout_pay_inback, Constants.USER_NO_FEEL_PAY, false}, {R.id.rlayout_ele_invoice, Constants.MY_ELE_INVOICE, true},
                {R.id.rlayout_my_month_card, Constants.USER_MONTH_CARD, true}, {R.id.rlayout_order_complaint_list, Constants.USER_ORDER_COMPLAINT_LIST, true},
                {R.id.rlayout_setting_list, Constants.USER_ACCOUNT_SET, false}, {R.id.rlayout_my_cars, Constants.USER_MY_CAR, true},
                {R.id.rlayout_boot_list, Constants.USER_CAR_BOOT_RECORD, true}};
        for (Object[] row : rows) {
            click(me, (Integer) row[0]);
            // Logged out, a row that needs a login opens the login page and any other row opens
            // its own page.
            assertEquals((Boolean) row[2] ? Constants.MY_HOMEPAGE_LOGIN : row[1], opened());
        }
        // The appointment record row starts nothing at all, logged out.
        click(me, R.id.rlayout_appoint_record);
        assertNull(opened());
        login();
        for (Object[] row : rows) {
            click(me, (Integer) row[0]);
            assertEquals(row[1], opened());
            // Logged in, the settings row passes the app version as its parameter; every other row
            // passes "{}".
            assertEquals(row[0].equals(R.id.rlayout_setting_list) ? "{\"appVersion\":\"" + Constants.APP_VERSION_NAME + "\"}" : "{}", mLast.getStringExtra("WEBVIEW_PARAM_INTENT"));
        }
    }

    /** Car service: 查违章 needs a login; 挪车 asks to call the service number, and the call follows the permission grant; no number gives a toast. */
    @Test
    public void carServiceGatesPeccancyAndCallsForTheMovingCar() {
        SPManageUtils.getInstance(host.app()).putSPString(Constants.CUSTOM_TEL, "0755-86001234");
        HomepageFragmentActivity home = host.start(HomepageFragmentActivity.class, null);
        Fragment car = tab("rlayout_car_service");
        // The first car service item opens the login page while logged out.
        serviceItem(car, 0).performClick();
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, opened());
        login();
        serviceItem(car, 0).performClick();
        assertEquals(Constants.CAR_SERVICE_PECCANCY, opened());

        serviceItem(car, 1).performClick();
        assertEquals("呼叫0755-86001234车主挪车", ((TextView) host.find("dialog_title")).getText().toString());
        // Confirming the call dialog asks for CALL_PHONE before calling.
        assertTrue(host.tap("btn_positive"));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests, so the grant is delivered to the
        // activity by hand with the request's own code.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // opened() keeps ACTION_CALL intents even though they have no component, so mLast is the
        // call here.
        opened();
        assertEquals(Intent.ACTION_CALL, mLast.getAction());
        assertEquals("tel:0755-86001234", mLast.getDataString());

        // With an empty service number, confirming gives the no-number toast instead of a call.
        SPManageUtils.getInstance(host.app()).putSPString(Constants.CUSTOM_TEL, "");
        host.start(HomepageFragmentActivity.class, null);
        serviceItem(tab("rlayout_car_service"), 1).performClick();
        assertTrue(host.tap("btn_positive"));
        assertEquals("抱歉,暂无挪车电话信息", ShadowToast.getTextOfLatestToast());
    }

    /** The old home's no-network toast, the ban check, its tabs and their pages, the me-tab dot, back from the map, the popup ad. */
    @Test
    public void oldHomeTabsBanCheckDotBackAndPopupAd() {
        // A device id the backend treats as banned, so the ban view covers the home.
        GlobalApplication.deviceId = "BANNED-DEVICE-0001";
        BannerAdInfo ad = new BannerAdInfo();
        ad.setBannerImageUrl("http://localhost:" + host.port + "/img/dialog.png");
        ad.setInteractiondeepUrl("h5/pages/activity/dialog.html");
        // One popup ad, shown once the home starts while the device is not banned.
        GlobalApplication.instance().setPopupWindowAdInfoList(new ArrayList<>(Arrays.asList(ad)));
        // No active network, so the home shows the no-network toast as it starts.
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomepageFragmentOldActivity old = host.start(HomepageFragmentOldActivity.class, null);
        assertEquals("网络未开启,请开启网络", ShadowToast.getTextOfLatestToast());
        host.run(1000);
        assertEquals("该设备已被封禁,请联系客服进行处理0755-86001234", ((TextView) old.findViewById(R.id.tv_banned_content)).getText().toString());
        // The ban view takes the tap on the me tab, so the pager stays on page 0.
        assertTrue(host.tap("rlayout_my")); // the ban view takes the tap
        assertEquals(0, pager().getCurrentItem());
        old.finish();
        // Cleared so the second home is not banned.
        GlobalApplication.deviceId = "";
        old = host.start(HomepageFragmentOldActivity.class, null);
        host.run(1000);
        assertTrue(host.tap("iv_home_ad"));
        assertEquals("h5/pages/activity/dialog.html", opened());

        String[] tabs = {"rlayout_home_page", "rlayout_surround", "rlayout_car_service", "rlayout_my", "rlayout_mall", "rlayout_surround_baidu"};
        String[] pages = {"HomepageOldFragment", "MapSurroundGaoDeFragment", "CarServicepageFragment", "UserPageFragmentOld", "MallpageFragment", "MapSurroundFragment"};
        // The tabs are tapped from last to first, so every tap moves the pager and each tab is
        // checked against its page class; the loop ends on the home page tab, whose colors are
        // checked next.
        for (int i = tabs.length - 1; i >= 0; i--) {
            assertEquals(pages[i], tab(tabs[i]).getClass().getSimpleName());
        }
        assertEquals(old.getResources().getColor(R.color.navigation_bar_select), ((TextView) old.findViewById(R.id.tv_home_page)).getCurrentTextColor());
        assertEquals(old.getResources().getColor(R.color.navigation_bar_noselect), ((TextView) old.findViewById(R.id.tv_my)).getCurrentTextColor());

        assertTrue(old.findViewById(R.id.imgview_my_dot).isShown());
        // Posting MyDotEvent with true hides the dot and sets hasDot in GlobalApplication.
        EventBus.getDefault().post(new MyDotEvent(true));
        assertFalse(old.findViewById(R.id.imgview_my_dot).isShown());
        assertTrue(GlobalApplication.instance().isHasDot());

        tab("rlayout_surround");
        // Back on the surround tab returns the pager to page 0.
        host.back();
        assertEquals(0, pager().getCurrentItem());
    }

    /** The old home page: consent, old version check, banners, news, cars parked, nearby parks, tiles, scan. */
    @Test
    public void oldHomePageShowsItsSectionsAndOpensItsTiles() {
        // Consent unset, so the old home shows its consent dialog this time.
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(false);
        List<BannerAdInfo> banners = new ArrayList<>();
        for (String name : new String[]{"banner1", "banner2"}) {
            BannerAdInfo banner = new BannerAdInfo();
            // Both banners are of type INDEX.
            banner.setAdType("INDEX");
            banner.setBannerImageUrl("http://localhost:" + host.port + "/img/" + name + ".png");
            banners.add(banner);
        }
        GlobalApplication.instance().setBannerAdInfoList(banners);
        login();
        HomepageFragmentOldActivity old = host.start(HomepageFragmentOldActivity.class, null);
        host.run(1500);
        // Until consent is accepted, isLocalLoadHtml stays false; accepting sets it together with
        // the consent.
        assertFalse(GlobalApplication.instance().isLocalLoadHtml());
        assertTrue(host.tap("btn_positive"));
        host.run(500);
        assertTrue(GlobalApplication.isWhetherShowAppPrivacyPolicy());
        assertTrue(GlobalApplication.instance().isLocalLoadHtml());

        Fragment home = tab("rlayout_home_page");
        assertTrue(home.getView().findViewById(R.id.ad_view).isShown());
        AdapterView<?> news = (AdapterView<?>) home.getView().findViewById(R.id.list_main_news_view);
        // The news list, the parked cars and the nearby park count all come from the backend.
        assertEquals(3, news.getCount());
        ViewPager cars = (ViewPager) home.getView().findViewById(R.id.vp_parking_status_detail);
        assertEquals(2, cars.getAdapter().getCount());
        assertEquals("查看附近5个车场", text(home, R.id.tv_near_parking_num));
        click(home, R.id.rl_item_room_parking);
        assertEquals(Constants.MAIN_ROOM_PARKING, opened());
        click(home, R.id.rl_item_car_pay);
        assertEquals(Constants.MAIN_CAR_PAY, opened());
        // The scan tile starts CaptureActivity without a page URL, so its class is read from
        // mLast.
        click(home, R.id.rl_item_scan);
        opened();
        assertEquals("com.galsatix.smartpark.activity.CaptureActivity", mLast.getComponent().getClassName());
    }

    /** The old home page asks for the microphone once; denied, the resume that follows the permission dialog asks no more. */
    @Test
    public void oldHomePageAsksForPermissionsOnce() {
        // The microphone is denied, so the old home asks for it once.
        shadowOf(host.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        host.start(HomepageFragmentOldActivity.class, null);
        host.run(500);
        // screen() shows the permission dialog as an [asks] line.
        assertTrue(host.screen().contains("[asks] android.permission.RECORD_AUDIO"));
        host.back();
        // Pausing and resuming the first started activity is the resume that follows the dialog;
        // it must not ask again.
        host.started.get(0).pause().resume();
        host.run(500);
        assertFalse(host.screen().contains("[asks]"));
    }

    /** The old me page shows balance, coupons, points and the unread badge; rows open their pages; invite shares. */
    @Test
    public void oldMePageShowsTheAccountAndOpensItsRows() {
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment me = tab("rlayout_my");
        // Logged out, the balance shows a placeholder and the balance row opens the login page.
        assertEquals("- -", text(me, R.id.tv_balance));
        click(me, R.id.rlayout_balance);
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, opened());
        // The no-feel pay row opens its page without a login.
        click(me, R.id.rlayout_pay_inback);
        assertEquals(Constants.USER_NO_FEEL_PAY, opened());

        login();
        // Leaving the me tab and coming back makes it load the account of the now logged-in user.
        tab("rlayout_home_page");
        me = tab("rlayout_my");
        assertEquals("¥125.5", text(me, R.id.tv_balance));
        assertEquals("2", text(me, R.id.tv_coupon_count));
        assertEquals("120", text(me, R.id.tv_integral_count));
        assertEquals("2", text(me, R.id.tv_unread_msg_count));
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****8000", text(me, R.id.tv_user_tel));
        click(me, R.id.rlayout_balance);
        assertEquals(Constants.USER_MY_RECHARGE, opened());
        click(me, R.id.rlayout_integral);
        assertEquals(Constants.USER_USER_INTEGRAL, opened());
        click(me, R.id.rlayout_app_invited);
        assertNotNull(host.find("tv_share_wechat"));
    }

    /** Badge rules: 120 unread show "99+" on both me pages, a cart of 12 the wide badge. */
    @Test
    public void badgeRanges() throws Exception {
        // Copies every backend data file into a temporary folder: messages.json is replaced by 120
        // unread messages for U1001, and in every other file each "num": 2 becomes "num": 11.
        File data = temp.newFolder();
        for (File f : new File(System.getProperty("stubs.dir", "stubs"), "backend/data").listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            StringBuilder unread = new StringBuilder("{\"messages\": [");
            for (int i = 0; i < 120; i++) unread.append(i > 0 ? "," : "").append("{\"userId\": \"U1001\", \"read\": false}");
            text = f.getName().equals("messages.json") ? unread + "], \"replies\": []}" : text.replace("\"num\": 2", "\"num\": 11");
            Files.write(new File(data, f.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        // A new backend serves the copied data on a free port; ENVIR_URL and Constants.init point
        // the app at it.
        host.backend.stop();
        host.backend = new BackendServer(data);
        PreferencesUtils.putAppString(host.app(), "ENVIR_URL", "http://localhost:" + host.backend.start(0) + "/");
        Constants.init(host.app());
        login();
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment me = tab("rlayout_my");
        // 120 unread is more than 99, so the badge reads 99+; the same holds on the current home's
        // me tab below.
        assertEquals("99+", text(me, R.id.tv_unread_msg_count));
        Fragment mall = tab("rlayout_mall");
        // A two-digit cart count shows in the wide badge, and the round badge stays hidden.
        assertEquals("12", text(mall, R.id.tv_mall_cart_num_ellipse));
        assertFalse(mall.getView().findViewById(R.id.rl_cart_num_round).isShown());
        host.start(HomepageFragmentActivity.class, null);
        assertEquals("99+", text(tab("rlayout_my"), R.id.tv_msg_count));
    }

    /** The mall page shows banners, hot goods, categories, channels with prices and stock, and the cart badge. */
    @Test
    public void mallPageShowsItsGoodsAndOpensThem() {
        login();
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment mall = tab("rlayout_mall");
        assertTrue(mall instanceof MallpageFragment);
        // A one-digit cart count shows in the round badge, and the wide one stays hidden.
        assertEquals("3", text(mall, R.id.tv_mall_cart_num_round));
        assertFalse(mall.getView().findViewById(R.id.rl_cart_num_ellipse).isShown());

        ViewGroup banners = (ViewGroup) mall.getView().findViewById(R.id.vp_image_cycle);
        Set<String> bannerPages = new HashSet<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            opened();
            // Each banner is stored as its page plus its parameter, and they are compared as a
            // set, so the order the pager keeps its children in does not matter.
            bannerPages.add(mLast.getStringExtra("WEBVIEW_URL_INTENT") + mLast.getStringExtra("WEBVIEW_PARAM_INTENT"));
        }
        assertEquals(new HashSet<>(Arrays.asList(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL + "{\"goodsId\":\"G001\"}",
                Constants.MALL_HOMEPAGE_CHANNEL_MORE + "{\"channelName\":\"白酒专区\",\"channelId\":\"C001\"}")), bannerPages);

        AdapterView<?> hot = (AdapterView<?>) mall.getView().findViewById(R.id.grid_mall_hot_view);
        assertEquals(2, hot.getCount());
        // The second hot item opens the detail page with its own goodsId.
        hot.getChildAt(1).findViewById(R.id.simple_hot_img).performClick();
        assertEquals(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL, opened());
        assertEquals("{\"goodsId\":\"G004\"}", mLast.getStringExtra("WEBVIEW_PARAM_INTENT"));

        assertEquals("洋酒", text(mall, R.id.tv_classification2));
        click(mall, R.id.rl_mall_classification2);
        assertEquals(Constants.MALL_HOMEPAGE_CLASSIFICATION_LIST, opened());
        assertEquals("{\"categoryName\":\"洋酒\",\"categoryId\":\"CAT02\"}", mLast.getStringExtra("WEBVIEW_PARAM_INTENT"));
        click(mall, R.id.rl_mall_search_cell);
        assertEquals(Constants.MALL_HOMEPAGE_SEARCH, opened());
    }

    /** Mall rules: shop type 1 shows the price in yuan from fen, type 2 hides it; no stock shows 售罄; logged out the cart badge stays hidden; a single banner opens its goods. */
    @Test
    public void mallPriceStockAndCartBadgeRules() {
        // Leaves one banner, so the mall shows the single ad view instead of the pager.
        host.backend.data("mall").getAsJsonObject().getAsJsonArray("banners").remove(1); // one banner (type 2) left
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment mall = tab("rlayout_mall");
        click(mall, R.id.imgview_single_ad_view);
        assertEquals(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL, opened());
        // Logged out, the round cart badge is hidden.
        assertFalse(mall.getView().findViewById(R.id.rl_cart_num_round).isShown());
        AdapterView<?> channels = (AdapterView<?>) mall.getView().findViewById(R.id.st_mall_channel_content);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            View goods = channels.getChildAt(i);
            // Children without a goods name view are not goods and are left out.
            if (goods.findViewById(R.id.tv_goods_name) == null) continue;
            shown.add(((TextView) goods.findViewById(R.id.tv_goods_name)).getText() + "|"
                    + (goods.findViewById(R.id.tv_goods_price).isShown() ? ((TextView) goods.findViewById(R.id.tv_goods_price)).getText() : "-")
                    + "|" + goods.findViewById(R.id.tv_goods_price_displaynone).isShown() + "|" + goods.findViewById(R.id.rl_goods_sellout).isShown());
        }
        // Each entry reads name, shown price or -, whether the price-hidden view shows, and
        // whether the sold-out view shows: type 1 shows the fen price divided by 100 with two
        // decimals (29800 fen would read ￥298.00), type 2 hides it, and a sold-out item shows the
        // sold-out view.
        assertEquals(Arrays.asList("五粮液52度 500ml|￥1099.00|false|false", "泸州老窖特曲 500ml|￥298.00|false|true",
                "轩尼诗VSOP 700ml|-|true|false", "拉菲传奇波尔多红酒 750ml|-|true|false", "奔富Bin389 750ml|-|true|false"), shown);
    }

    /** Goods cells (the old home's suggested goods, the mall's channels): a cell recycled for other goods shows only their price view, labels and opacity. */
    @Test
    public void recycledGoodsCellsShowOnlyTheirOwnGoods() {
        FragmentActivity activity = host.start(FragmentActivity.class, null);
        Gson gson = new Gson();
        // The first goods: shop type 2, two labels, no stock; the second: shop type 1, one label,
        // five in stock.
        List<MallChannelInfo> goods = Arrays.asList(gson.fromJson("{goodsPicture:'',shopType:'2',sellingPrice:'0',goodsLable:'新品;热卖',goodsStock:0}", MallChannelInfo.class),
                gson.fromJson("{goodsPicture:'',shopType:'1',sellingPrice:'1999',goodsLable:'包邮',goodsStock:5}", MallChannelInfo.class));
        JSGridView grid = new JSGridView(activity, null);
        for (BaseAdapter adapter : new BaseAdapter[]{new MainSuggestGoodsAdapter(activity, goods), new MallChannelAdapter(activity, goods, null)}) {
            for (int shown = 0; shown < 2; shown++) {
                // Each cell is built for one position and then reused for the other one, so any
                // view state left from the other goods would show in the result.
                View cell = adapter.getView(shown, adapter.getView(1 - shown, null, grid), grid);
                // Position 0 must hide the price, show the price-hidden view, have two labels and
                // an image alpha of 100 for the out-of-stock goods; position 1 must show the
                // price, one label and full alpha 255.
                assertEquals(shown == 0 ? "false|true|2|100" : "true|false|1|255", (cell.findViewById(R.id.tv_goods_price).getVisibility() == View.VISIBLE)
                        + "|" + (cell.findViewById(R.id.tv_goods_price_displaynone).getVisibility() == View.VISIBLE) + "|"
                        + ((ViewGroup) cell.findViewById(R.id.ll_label)).getChildCount() + "|" + ((ImageView) cell.findViewById(R.id.iv_goods_img)).getImageAlpha());
            }
        }
    }

    /** The Baidu map shows the parks, a marker opens its card, the card its page, a map tap closes it; reverse geocoding names the city. */
    @Test
    public void baiduMapShowsParksAndTheirCards() {
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment map = tab("rlayout_surround_baidu");
        assertTrue(map instanceof MapSurroundFragment);
        // The location from setUp gives five parks nearby, one marker each.
        assertEquals("“5个”", text(map, R.id.tv_query_result));
        assertFalse(GlobalApplication.instance().getLocationCity().isEmpty());
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview_surround);
        assertEquals(5, mapView.getChildCount());
        View card = map.getView().findViewById(R.id.rlayout_parking_item);
        boolean charging = false, tagDropped = false;
        // Markers are tapped forward and back, so each card is shown after one of its neighbors.
        for (int i : new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0}) {
            mapView.getChildAt(i).performClick();
            assertTrue(card.isShown());
            boolean tag = card.findViewById(R.id.tv_charge_tip).isShown();
            // tagDropped turns true once a card without the charging tag follows one that had it,
            // which shows that the tag is set for each park anew.
            tagDropped |= charging && !tag;
            charging |= tag;
        }
        assertTrue(tagDropped);
        click(map, R.id.rlayout_parking_item);
        // The card opens the park info page with the park's code as a parameter.
        assertTrue(opened().startsWith(Constants.PARK_PARK_INFO + "?parkCode=P"));
        // A down and an up on the map make a tap, which closes the card and shows the scrolling
        // list.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.onTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        assertFalse(card.isShown());
        assertTrue(map.getView().findViewById(R.id.scroll_down_layout).isShown());
    }

    /** The Baidu map's card: its distance unit and its 预约 tag (bookable parks) are the park's own, whichever card came before. */
    @Test
    public void baiduMapCardShowsItsOwnUnitAndBookingTag() {
        // From this point, some parks lie beyond 1 km and some within it, so both units appear.
        host.locate(22.53, 113.93);
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment map = tab("rlayout_surround_baidu");
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview_surround);
        View card = map.getView().findViewById(R.id.rlayout_parking_item);
        Set<String> units = new HashSet<>();
        for (int i : new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0}) {
            mapView.getChildAt(i).performClick();
            String name = ((TextView) card.findViewById(R.id.tv_parking_name)).getText().toString();
            String distance = ((TextView) card.findViewById(R.id.tv_distance)).getText().toString();
            String unit = ((TextView) card.findViewById(R.id.tv_distance_unit)).getText().toString();
            // A distance with a decimal point, or exactly "1", is in km; any other is in m.
            assertEquals(name, distance.contains(".") || distance.equals("1") ? "km" : "m", unit);
            // The booking tag shows only for the two bookable parks.
            assertEquals(name, name.equals("科技园停车场") || name.equals("前海合作区停车场"), card.findViewById(R.id.tv_rent_tip).isShown());
            units.add(unit);
        }
        assertEquals(2, units.size());
    }

    /** The Baidu map: a type lists only its own parks, not those listed before; a failed query empties the map, and the next answer lists the parks again. */
    @Test
    public void baiduMapListAfterAFilterOrAFailure() throws Exception {
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment map = tab("rlayout_surround_baidu");
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview_surround);
        click(map, R.id.btn_all);
        // Choosing the side-street type must list its two parks only, not the five listed before.
        click(map, R.id.iv_parking_type_side);
        host.run(1000);
        assertEquals("“2个”", text(map, R.id.tv_query_result));
        assertEquals(2, mapView.getChildCount());
        click(map, R.id.btn_all);
        click(map, R.id.iv_parking_type_all);
        host.run(1000);
        assertEquals("“5个”", text(map, R.id.tv_query_result));
        // With the backend down, relocating fails and the map is left with no markers.
        host.backend.stop();
        click(map, R.id.rl_relocation);
        host.run(1000);
        assertEquals(0, mapView.getChildCount());
        // Restarted on the same port, so the app's stored address reaches it again.
        host.backend.start(host.port);
        click(map, R.id.rl_relocation);
        host.run(1000);
        assertEquals("“5个”", text(map, R.id.tv_query_result));
        assertEquals(5, mapView.getChildCount());
    }

    /** When the screen stops, the Baidu map stops locating and its compass; back again, it takes them up and relocates to where the device is now. */
    @Test
    public void baiduMapLocatesAgainWhenBack() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) host.app().getSystemService(Context.SENSOR_SERVICE);
        // Without an orientation sensor the compass could not register a listener to check.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment map = tab("rlayout_surround_baidu");
        // The compass listener is a private field, read by reflection.
        android.hardware.SensorEventListener compass = org.robolectric.util.ReflectionHelpers.getField(map, "mMyOrientationListener");
        host.started.get(0).pause().stop();
        assertFalse(shadowOf(sensors).hasListener(compass));
        // The device moves while the screen is stopped; on return, the map must center on the new
        // place.
        host.locate(22.56, 113.88);
        host.started.get(0).restart().resume();
        host.run(500);
        assertTrue(shadowOf(sensors).hasListener(compass));
        click(map, R.id.rl_relocation);
        host.run(500);
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview_surround);
        // The expected center is the new place converted by MapUtils into the map's coordinates,
        // compared to within 1e-6 degrees.
        com.baidu.mapapi.model.LatLng now = com.galsatix.smartpark.util.MapUtils.convertAmpToBaiduLoc(new com.baidu.mapapi.model.LatLng(22.56, 113.88));
        assertEquals(now.latitude, mapView.getMap().getMapStatus().target.latitude, 1e-6);
    }

    /** The old home is left while the Baidu map's query is on its way: the answer is dropped, nothing crashes. */
    @Test
    public void baiduMapAnswerAfterTheScreenIsGone() throws Exception {
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment map = tab("rlayout_surround_baidu");
        assertEquals(new ArrayList<>(), host.uncaught(() -> {
            // The tap and the destroy both happen while the backend's monitor is held.
            synchronized (host.backend) { // the backend answers once the screen is gone
                click(map, R.id.iv_parking_type_side);
                host.started.get(0).pause().stop().destroy();
            }
            // Run after the monitor is released, so the answer reaches a screen that is already
            // gone.
            host.run(1000);
        }));
    }

    /** Cluster rule: near parks group into one marker when zoomed out; tapping a group zooms in until its parks show apart. */
    @Test
    public void baiduMapGroupsNearParksIntoClusters() {
        host.start(HomepageFragmentOldActivity.class, null);
        Fragment map = tab("rlayout_surround_baidu");
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview_surround);
        // At zoom 11 the near parks are grouped, so fewer than five markers show.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(11).build()));
        host.run(100);
        int grouped = mapView.getChildCount();
        assertTrue(grouped < 5);
        // Markers are tapped until the zoom changes; a tap on a group zooms in, so more markers
        // show afterwards.
        for (int i = 0; i < mapView.getChildCount() && mapView.getMap().getMapStatus().zoom == 11; i++) {
            mapView.getChildAt(i).performClick();
            host.run(100);
        }
        assertTrue(mapView.getMap().getMapStatus().zoom > 11);
        assertTrue(mapView.getChildCount() > grouped);
    }

    /** The valet order form needs both places before it submits, locates again when back on screen and ends its compass with it; the subway map and the developing page close with back. */
    @Test
    public void valetOrderSubwayRouteAndDevelopingPage() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) host.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        SubstituteDrivingActivity valet = host.start(SubstituteDrivingActivity.class, null);
        // With no places chosen, ordering gives the choose-your-place toast.
        host.tap("btn_place_order");
        assertEquals("请先选择您的当前位置，再进行下单~", ShadowToast.getTextOfLatestToast());
        for (String field : new String[]{"tv_current_location", "tv_dest_location"}) {
            host.run(500);
            host.tap(field);
            opened();
            assertEquals("com.galsatix.smartpark.activity.SearchParkingActivity", mLast.getComponent().getClassName());
            // Each place is picked through SearchParkingActivity, and its result fills the tapped
            // field with the park's name.
            shadowOf(valet).receiveResult(mLast, Activity.RESULT_OK, new Intent().putExtra("name", "科技园停车场"));
            assertEquals("科技园停车场", ((TextView) host.find(field)).getText().toString());
            host.tap("btn_place_order");
        }
        assertEquals("订单已提交~", ShadowToast.getTextOfLatestToast());
        // Brings the form back on screen, as after the search screen; it then locates again.
        host.started.get(0).pause().stop().restart().resume(); // as after the search screen that covered it
        host.locate(39.9042, 116.4074);
        host.run(6000);
        // After 6 s the stored location has moved to the new place, within 0.05 degrees.
        assertEquals(39.9, GlobalApplication.instance().getLocationLatitude(), 0.05);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // The compass listeners stay registered while the form lives and are all gone once it is
        // destroyed.
        host.started.get(0).pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        SubwayRouteActivity subway = host.start(SubwayRouteActivity.class, null);
        assertEquals("地铁线路图", ((TextView) host.find("tv_titlebar_title")).getText().toString());
        host.tap("iv_titlebar_back");
        assertTrue(subway.isFinishing());
        // start() only starts the page; opened() picks up that intent, so the screen can then be
        // started for real with it.
        FunctionDevolepingActivity.start();
        opened();
        FunctionDevolepingActivity developing = host.start(FunctionDevolepingActivity.class, mLast);
        assertEquals("预约停车", ((TextView) host.find("tv_titlebar_title")).getText().toString());
        host.tap("iv_titlebar_back");
        assertTrue(developing.isFinishing());
    }

    /** The test cluster page groups its ten sample parks into one marker whose tap names the count. */
    @Test
    public void testClusterPageGroupsItsSampleParks() {
        FragmentActivity activity = host.start(FragmentActivity.class, null);
        // The test cluster page shows its ten sample parks as one marker, and the marker's tap
        // toasts the count.
        Fragment page = add(activity, new TestMapClusterFragment());
        MapView mapView = (MapView) page.getView().findViewById(R.id.baidu_map);
        assertEquals(1, mapView.getChildCount());
        mapView.getChildAt(0).performClick();
        assertEquals("有10个点", ShadowToast.getTextOfLatestToast());
    }

    /** The parts nothing calls work through their own API. */
    @Test
    public void partsWithNoCallerWorkThroughTheirOwnApi() throws Exception {
        FragmentActivity activity = host.start(FragmentActivity.class, null);
        GlobalApplication app = GlobalApplication.instance();
        FrameLayout parent = new FrameLayout(activity);
        Gson gson = new Gson();
        // A range of 1560 m shows as 1.6, that is 1560 / 1000 rounded to one decimal, in both
        // pager adapters.
        ParkingInfo.ParkingDetail park = gson.fromJson("{name:'科技园停车场',carseatleft:'46',carseatsum:'320',range:'1560',type:'02'}", ParkingInfo.ParkingDetail.class);
        for (PagerAdapter pager : new PagerAdapter[]{new ParkingPagerAdapter(Arrays.asList(park), app, activity), new ParkingPagerNewAdapter(Arrays.asList(park), app, activity)}) {
            View item = (View) pager.instantiateItem(parent, 0);
            assertEquals("科技园停车场", ((TextView) item.findViewById(R.id.tv_vp_item_parking_address)).getText().toString());
            assertEquals("1.6", ((TextView) item.findViewById(R.id.tv_vp_item_distance)).getText().toString());
        }
        MerchantInfo shop = gson.fromJson("{merchantName:'科技园洗车中心',merchantAddre:'科苑路18号',merchantDistance:'860',merchantTel:'0755-86001234'}", MerchantInfo.class);
        View row = new MerchantAdapter(app, new ArrayList<>(Arrays.asList(shop)), null, null).getView(0, null, parent);
        // The merchant list shows the distance in m with a prefix; the merchant pager shows the
        // bare number.
        assertEquals("距您860m", ((TextView) row.findViewById(R.id.imgview_merchant_distance)).getText().toString());
        View shopPage = (View) new SurroundMerchantPagerAdapter(Arrays.asList(shop), app, activity, null).instantiateItem(parent, 0);
        assertEquals("科技园洗车中心", ((TextView) shopPage.findViewById(R.id.ralyout_merchant_name)).getText().toString());
        assertEquals("860", ((TextView) shopPage.findViewById(R.id.imgview_merchant_distance)).getText().toString());
        shadowOf(host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        shopPage.findViewById(R.id.imgview_merchant_tel_logo).performClick();
        // The dash of the merchant's number is removed in the tel URI.
        assertEquals("tel:075586001234", shadowOf(host.app()).getNextStartedActivity().getDataString());
        ParkingStatusInfo parked = gson.fromJson("{orderType:'INDDOR_PARKING',currentamt:1250,carNo:'粤B12345',parkName:'科技园停车场',isAuth:'1',iflockcar:'0',outValidTime:'null'}", ParkingStatusInfo.class);
        View card = (View) new InParkingAdapter(new ArrayList<>(Arrays.asList(parked)), app, activity).instantiateItem(parent, 0);
        // currentamt is in fen: 1250 shows as ￥12.50.
        assertEquals("￥12.50", ((TextView) card.findViewById(R.id.tv_car_parking_price)).getText().toString());

        // LocationUtil stores the location that host.locate set in setUp.
        LocationUtil.instance().getLocation(app);
        host.run(100);
        assertEquals(22.5431, app.getLocationLatitude(), 1e-6);
        assertTrue(LocationUtil.isOpen(app));
        Intent command = new Intent().setClassName(app, JsCmdBroadcast.class.getName());
        // Only checks that the receiver is declared in the manifest.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(command, 0).size()); // declared; its onReceive shows nothing

        // GlobalModeListener has a non-public constructor, reached by reflection and used as the
        // core status listener when EntryProxy starts the SDK in WEBAPP mode, which creates one
        // web app.
        java.lang.reflect.Constructor<?> modes = Class.forName("com.galsatix.smartpark.activity.GlobalModeListener").getDeclaredConstructor(Activity.class);
        modes.setAccessible(true);
        EntryProxy.init(activity, (ICore.ICoreStatusListener) modes.newInstance(activity)).onCreate(activity, null, SDK.IntegratedMode.WEBAPP, null);
        host.run(100);
        assertEquals(1, SDK.appsOf(activity).size());
        WebAppPage web = add(activity, new WebAppPage());
        // WebAppPage's frame must hold the web app's view.
        assertTrue(((ViewGroup) web.getView().findViewById(R.id.flayout_webapp)).getChildCount() > 0);
        LazyPage lazy = add(activity, new LazyPage());
        // Becoming visible shows its data once.
        lazy.setUserVisibleHint(true);
        assertEquals(1, lazy.shown);
        activity.getSupportFragmentManager().beginTransaction().detach(lazy).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(lazy).commitNow(); // a new view gets its bars again
        // After detach and attach, the new view must have its title bar and bottom view added
        // again.
        for (int bar : new int[]{R.id.ll_titlebar, R.id.ll_bottom}) {
            assertTrue(((ViewGroup) lazy.getView().findViewById(bar)).getChildAt(0).isShown());
        }
    }

    /** InParkingAdapter: a page keeps its own order's timer when an earlier entry's times don't parse; the timers stop with the activity. */
    @Test
    public void parkingPagesKeepTheirTimersAndStopWithTheActivity() throws Exception {
        FragmentActivity activity = host.start(FragmentActivity.class, null);
        Gson gson = new Gson();
        // The first entry has an exit time that the timer code does not parse; the second has none
        // and a stay of 60 seconds.
        List<ParkingStatusInfo> parked = new ArrayList<>(Arrays.asList(gson.fromJson("{outValidTime:'2026-12-17'}", ParkingStatusInfo.class),
                gson.fromJson("{outValidTime:'null',intervalTimeStamp:60}", ParkingStatusInfo.class)));
        // Only the second page is built, so it must keep its own order's timer whatever the first
        // entry held.
        View card = (View) new InParkingAdapter(parked, GlobalApplication.instance(), activity).instantiateItem(new FrameLayout(activity), 1);
        TextView time = (TextView) card.findViewById(R.id.tv_parking_time);
        // 60 seconds read as 00:01:00.
        assertEquals("停车计时:00:01:00", time.getText().toString());
        activity.finish();
        // Each real 1.1 s wait is longer than the one-second steps the text shows, so a running
        // timer would change it between the two reads.
        Thread.sleep(1100);
        host.run(10);
        String stopped = time.getText().toString();
        Thread.sleep(1100);
        host.run(10);
        assertEquals(stopped, time.getText().toString());
    }

    /** A web app page as a subclass gives it. */
    public static class WebAppPage extends BaseWebAppFragment {
        @Override
        protected void setWebAppUrlAndParam() {
            // BaseWebAppFragment loads the web app from this path with an empty parameter.
            mWebAppUrl = "/apps/jstapp";
            mWebAppParam = "";
        }
    }

    /** A lazily loaded page with a title bar and a bottom view that counts how often its data is shown. */
    public static class LazyPage extends BaseFragment {
        /**
         * How often show() ran.
         */
        int shown;

        @Override
        protected void initView(Bundle savedInstanceState) {
            // The title bar and the bottom view that the attach test expects to find again.
            setCustomTitleBar(R.layout.view_titlebar);
            setCustomBottomView(R.layout.item_envir);
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }

        @Override
        protected void show() {
            shown++;
        }
    }

    private <T extends Fragment> T add(FragmentActivity activity, T fragment) {
        // commitNow so that the fragment's view exists when this returns; run(300) lets its posted
        // work finish.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.run(300);
        return fragment;
    }

    private void login() {
        // Writes a normal token and a user name, then reloads, so GlobalApplication counts the
        // user as logged in.
        PreferencesUtils.putAppString(host.app(), "TOKEN", "token-normal");
        PreferencesUtils.putAppString(host.app(), "USERINFO", "{\"userName\":\"张三\"}");
        GlobalApplication.reloadPreferences();
    }

    private ViewPager pager() {
        // Both homes keep their pages in viewpager_main.
        return (ViewPager) host.current().findViewById(R.id.viewpager_main);
    }

    /** Taps the tab and returns the page it shows, once its data came. */
    private Fragment tab(String id) {
        assertTrue(host.tap(id));
        host.run(1000);
        // Asks the adapter for the item at the current position, which gives back the page the
        // pager shows.
        return (Fragment) pager().getAdapter().instantiateItem(pager(), pager().getCurrentItem());
    }

    private View serviceItem(Fragment car, int i) {
        // Item i of the car service grid, at its clickable row.
        return ((ViewGroup) car.getView().findViewById(R.id.grid_main_item)).getChildAt(i).findViewById(R.id.rl_service_item);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // run(100) lets the click's posted work and starts happen before the test reads them.
        host.run(100);
    }

    /** The page URL of the last activity the app started since the previous call (null if none). */
    private String opened() {
        String url = null;
        Intent i;
        while ((i = shadowOf(host.app()).getNextStartedActivity()) != null) {
            // Intents with no component are skipped, unless they are calls, so mLast and the
            // returned URL belong to the last app screen or call drained.
            if (i.getComponent() == null && !Intent.ACTION_CALL.equals(i.getAction())) continue;
            mLast = i;
            // The URL comes from the last kept intent only, so it is null when that intent has no
            // page URL, even if an earlier one had.
            url = i.getStringExtra("WEBVIEW_URL_INTENT");
        }
        return url;
    }
}
