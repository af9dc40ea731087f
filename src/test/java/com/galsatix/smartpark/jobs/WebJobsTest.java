/*
 * Robolectric tests drive WebViewActivity the way an H5 page and Android would. Each test starts
 * the activity through open, whose intent extras choose the URL, whether the page is internal,
 * whether it has a native title bar, and an optional request parameter. It then sends bridge JSON
 * through js, which runs invokeNative on a separate JavaBridge thread and then lets the host run.
 * Results are read from the WebView's shadow, mostly the last loaded URL, where the activity's
 * replies appear as javascript:invokeJS(...) calls, or from the next started activity intent. An
 * AppHost is built before each test and stopped after it.
 */
package com.galsatix.smartpark.jobs;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.AppHost;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity, its URL rules and its jstwebview bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Built anew before every test and stopped after it, so no test reuses the host of another.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().withBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failed assertion, so a broken test still stops its host and
        // backend.
        host.stop();
    }

    /** Relative pages go to the H5 environment (or the local assets), with imei and, for internal pages, request=. */
    @Test
    public void urlAndRequestBuilding() throws Exception {
        // Login must come first, because the request= parameter carries the stored token and user
        // info checked below (token-normal, U1001).
        login();
        // The expected URLs are built from the same GlobalUtils device id the activity appends as
        // imei=.
        String imei = "imei=" + com.galsatix.smartpark.util.GlobalUtils.getDeviceId(host.app());
        // The relative internal page has its own query a=1, so imei is joined with & rather than
        // ?, and the param JSON becomes the request value.
        String url = url(open(host, Constants.SCAN_CHARGE_STATE + "?a=1", true, false, "{\"orderId\":\"CD1\"}"));
        assertTrue(url, url.startsWith(Constants.WEBVIEW_H5_URL_ENVIRONMENT + Constants.SCAN_CHARGE_STATE + "?a=1&" + imei + "&request="));
        // The request value is decoded from the query and parsed back to JSON, to check that the
        // page's orderId is kept and that token and userInfo were merged in.
        org.json.JSONObject request = new org.json.JSONObject(Uri.parse(url).getQueryParameter("request"));
        assertEquals("CD1", request.getString("orderId"));
        assertEquals("token-normal", request.getString("token"));
        assertTrue(request.getString("userInfo").contains("U1001"));

        // An absolute, non-internal URL gets only ?imei=... and no request= parameter, as the
        // exact equality shows.
        assertEquals("https://example.com/a?" + imei, url(open(host, "https://example.com/a", false, false, null)));
        // With local HTML loading on, internal pages are loaded from the app's assets folder
        // instead of the H5 environment.
        GlobalApplication.instance().setLocalLoadHtml(true);
        assertTrue(url(open(host, Constants.MY_HOMEPAGE_LOGIN, true, false, null))
                .startsWith("file:///android_asset/apps/jstapp/www/" + Constants.MY_HOMEPAGE_LOGIN + "?" + imei + "&request="));
    }

    /** Native title bar, menu set by 31, hidden by 32, shown again by 25; 38 hides/shows the bar; the menu calls the page. */
    @Test
    public void titleBarAndMenu() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        TextView menu = a.findViewById(R.id.tv_titlebar_menu);
        // Type 25 before any menu is set leaves the menu text empty.
        js(host, a, "{\"type\":25}");
        assertEquals("", menu.getText().toString());
        // menuList is a JSON string inside data, hence the double escaping. The first entry's
        // menuName becomes the menu text, and its callEvent is what a tap sends back.
        js(host, a, "{\"type\":31,\"data\":{\"menuType\":\"1\",\"menuList\":\"[{\\\"menuName\\\":\\\"说明\\\",\\\"menuIcon\\\":\\\"\\\",\\\"callEvent\\\":\\\"showHelp\\\"}]\"}}");
        assertEquals("说明", menu.getText().toString());
        // host.run lets the queued reply reach the WebView before its last URL is read.
        menu.performClick();
        host.run(100);
        assertEquals("javascript:invokeJS({\"type\":31,\"data\":{\"callEvent\":\"showHelp\"}})", url(a));
        // Type 32 hides the menu but keeps its entry, so the later type 25 brings back the same
        // text.
        js(host, a, "{\"type\":32}");
        assertEquals("", menu.getText().toString());
        js(host, a, "{\"type\":25}");
        assertEquals("说明", menu.getText().toString());
        // Type 38 data is a JSON string. show "0" hides the title bar, so the menu inside it is no
        // longer shown, and "1" shows it again.
        js(host, a, "{\"type\":38,\"data\":\"{\\\"show\\\":\\\"0\\\"}\"}");
        assertFalse(menu.isShown());
        js(host, a, "{\"type\":38,\"data\":\"{\\\"show\\\":\\\"1\\\"}\"}");
        assertTrue(menu.isShown());
        // Without a native title bar, a menu request must be ignored without closing the activity.
        WebViewActivity plain = open(host, Constants.SCAN_CHARGE_STATE, true, false, null);
        js(host, plain, "{\"type\":31,\"data\":{\"menuType\":\"1\",\"menuList\":\"[{\\\"menuName\\\":\\\"说明\\\",\\\"menuIcon\\\":\\\"\\\",\\\"callEvent\\\":\\\"showHelp\\\"}]\"}}");
        assertFalse(plain.isFinishing());
    }

    /** A page whose title tells of an error, and a load without network, show their views; refresh loads the page again. */
    @Test
    public void errorAndNoNetworkViewsWithRefresh() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        TextView title = a.findViewById(R.id.tv_titlebar_title);
        // load reports the URL as the page title, and this URL's title is what makes the activity
        // show its error view and title text.
        load(host, a, "about:neterror");
        assertEquals("出错了", title.getText().toString());
        // Refresh reloads the same URL and hides the rl_quest_out_time view.
        assertTrue(host.tap("btn_quest_refresh"));
        assertEquals("about:neterror", url(a));
        assertFalse(a.findViewById(R.id.rl_quest_out_time).isShown());

        String page = Constants.WEBVIEW_H5_URL_ENVIRONMENT + "pages/park/info.html";
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the next load counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        load(host, a, page);
        assertTrue(a.findViewById(R.id.rl_no_newtork).isShown());
        // While offline, the no-network view replaces the WebView instead of lying over it.
        assertFalse(web(a).isShown());
        // After a type 35 load of about:blank, refresh still reloads page rather than the last
        // link, as the assertion below shows.
        js(host, a, "{\"type\":35,\"data\":\"about:blank\"}");
        assertTrue(host.tap("btn_network_quest_refresh"));
        assertEquals(page, url(a));
        assertFalse(a.findViewById(R.id.rl_no_newtork).isShown());
    }

    /** tel: links dial; back is handed to the page once when it armed it (21), and a new page load disarms it. */
    @Test
    public void telLinksAndBackArmedByH5() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // Returning true means the WebView does not load the tel: URL itself. The activity starts
        // an intent carrying the same URI instead.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "tel:075586001234"));
        assertEquals(Uri.parse("tel:075586001234"), next(host).getData());

        // backType 2 arms the back key: the next back press goes to the page as the same JSON, and
        // the activity stays open.
        js(host, a, "{\"type\":21,\"backType\":\"2\"}");
        host.back();
        assertEquals("javascript:invokeJS({\"type\":21,\"backType\":\"2\"})", url(a));
        assertFalse(a.isFinishing());
        // From here back is no longer armed. The back button uses WebView history, calling goBack
        // once while the WebView can go back, and the activity closes once it cannot.
        js(host, a, "{\"type\":21}");
        load(host, a, Constants.WEBVIEW_H5_URL_ENVIRONMENT + "pages/park/info.html");
        shadowOf(web(a)).setCanGoBack(true);
        assertTrue(host.tap("iv_titlebar_back"));
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        host.back();
        assertTrue(a.isFinishing());
    }

    /** The page's file input: a chooser of camera or album; the picked image goes back to the page. */
    @Test
    public void fileChooserCameraAndAlbum() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // A one-element array lets the lambda store the Uri[] the activity hands back.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        // Opening the page's file input brings up the camera/album chooser once the host has run.
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), callback, null);
        host.run(100);
        assertTrue(host.tap("相册"));
        // Album starts an ACTION_PICK for result, and the data Uri it returns reaches the callback
        // unchanged.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, got[0][0]);

        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), callback, null);
        host.run(100);
        assertTrue(host.tap("相机"));
        // The permission result is delivered by hand with code 18 and a grant. After that the
        // activity starts ACTION_IMAGE_CAPTURE.
        shadowOf(a).grantPermissions(android.Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(18, new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the Uri given back is the activity's own photo
        // file, whose name ends in _upload.png.
        shadowOf(a).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertTrue(got[0][0].toString().endsWith("_upload.png"));

        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), callback, null);
        host.run(100);
        // A denied camera permission leads to a prompt with a 去设置 button instead of the camera.
        a.onRequestPermissionsResult(18, new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        host.run(100);
        assertNotNull(host.find("去设置"));
    }

    /** Bridge types 1 (location), 12 (distance), 26 (device sign), 39 (push key) and checkUserLoginValid answer the page. */
    @Test
    public void bridgeAnswersThePage() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // A known latitude lets the type 1 reply be checked by its exact prefix.
        GlobalApplication.instance().setLocationLatitude(22.5431);
        js(host, a, "{\"type\":1}");
        assertTrue(url(a), url(a).startsWith("javascript:invokeJS({\"type\":1,\"data\":{\"latitude\":22.5431,"));
        // The two points are 0.01 degrees of latitude apart on the same longitude: 0.01 × π/180 ×
        // 6371 km ≈ 1112 m, checked within 5 m.
        js(host, a, "{\"type\":12,\"data\":{\"start\":{\"latitude\":22.54,\"longitude\":113.93},\"end\":{\"latitude\":22.55,\"longitude\":113.93}}}");
        // The distance comes back as a quoted string in data, and the regex keeps only its digits.
        double d = Double.parseDouble(url(a).replaceAll(".*\"data\":\"([0-9.]+)\".*", "$1"));
        assertEquals(1112, d, 5);
        js(host, a, "{\"type\":26}");
        // Type 26 answers with identification, a single run of word characters, at the top level
        // rather than in data.
        assertTrue(url(a).matches("javascript:invokeJS\\(\\{\"type\":26,\"identification\":\"\\w+\"\\}\\)"));
        js(host, a, "{\"type\":39}");
        assertTrue(url(a).startsWith("javascript:invokeJS({\"type\":39,\"data\":"));
        // Called directly, not through invokeNative. This test never logs in, and the reply goes
        // to the CFBH5ThirdpartyJS callback named cb1 with isTimeout true.
        a.checkUserLoginValid("cb1");
        host.run(100);
        assertEquals("javascript:CFBH5ThirdpartyJS.callback(\"cb1\",{\"data\":{\"isTimeout\":true},\"responseCode\":\"CFBH5Thirdparty|000000\",\"responseMsg\":\"成功\"})", url(a));
    }

    /** Bridge type 15: the login page stores, reads and removes values (login state), but only pages of the H5 host may. */
    @Test
    public void bridgeStorageOnlyForInternalPages() throws Exception {
        WebViewActivity a = open(host, Constants.MY_HOMEPAGE_LOGIN, true, false, null);
        // Once both token and userInfo are stored through the bridge, isLogin reports true.
        js(host, a, "{\"type\":15,\"operation\":\"add\",\"key\":\"token\",\"value\":\"token-normal\"}");
        js(host, a, "{\"type\":15,\"operation\":\"add\",\"key\":\"userInfo\",\"value\":\"{\\\"userId\\\":\\\"U1001\\\",\\\"mobile\\\":\\\"13800138000\\\"}\"}");
        assertTrue(GlobalApplication.instance().isLogin());
        // A get replies with key and value at the top level of the JSON, not in data.
        js(host, a, "{\"type\":15,\"operation\":\"get\",\"key\":\"token\"}");
        assertEquals("javascript:invokeJS({\"type\":15,\"key\":\"token\",\"value\":\"token-normal\"})", url(a));
        // Removing the token alone ends the login state.
        js(host, a, "{\"type\":15,\"operation\":\"remove\",\"key\":\"token\"}");
        assertFalse(GlobalApplication.instance().isLogin());

        // The internal flag alone does not allow storage: a page on another host is refused, so
        // the stored TOKEN stays empty.
        WebViewActivity other = open(host, "https://example.com/login.html", true, false, null);
        js(host, other, "{\"type\":15,\"operation\":\"add\",\"key\":\"token\",\"value\":\"stolen\"}");
        assertEquals("", PreferencesUtils.getAppString(host.app(), "TOKEN"));
    }

    /** A page outside the app's H5 (an ad, a page the app's page went to) gets no bridge, nor a pay result another app sends; no mixed content. */
    @Test
    public void bridgeAndPayResultOnlyForTheAppsPages() throws Exception {
        // Logged in first, so a type 33 that got through would show as a lost login.
        login();
        WebViewActivity ad = open(host, "https://example.com/ad.html", false, true, null);
        String page = url(ad);
        js(host, ad, "{\"type\":26}");
        js(host, ad, "{\"type\":33}");
        // Neither bridge call replied or navigated, so the last loaded URL is still the ad page.
        assertEquals(page, url(ad));
        assertTrue(GlobalApplication.instance().isLogin());
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // The internal page forbids mixed content, so an https page cannot load http resources.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode());
        // Once the WebView starts a page on another host, the bridge refuses it, even though the
        // activity was opened as internal.
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), "https://example.com/b", null);
        js(host, a, "{\"type\":33}");
        assertTrue(GlobalApplication.instance().isLogin());

        // The pay result travels as a JSON string extra on the app's alipayresult broadcast.
        Intent paid = new Intent("com.galsatix.jstc.alipayresult").putExtra("PAY_RESULT", "{\"type\":8,\"payResult\":\"success\"}");
        // Sent from another installed package's context, the broadcast must not reach the page.
        // The same intent sent by the app itself does.
        host.install("com.other.app");
        host.app().createPackageContext("com.other.app", 0).sendBroadcast(paid);
        host.run(100);
        assertFalse(url(a).startsWith("javascript:"));
        host.app().sendBroadcast(paid);
        host.run(100);
        assertEquals("javascript:invokeJS({\"type\":8,\"payResult\":\"success\"})", url(a));
    }

    /** Bridge types 13, 14, 17, 18, 20, 28, 29, 34 and 36 (Alipay) open their screens with the page's data; 14 and 17 answer through events. */
    @Test
    public void bridgeOpensScreens() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // Type 13 starts a screen with data as its url extra.
        js(host, a, "{\"type\":13,\"data\":\"https://pay.example.com/sign\"}");
        assertEquals("https://pay.example.com/sign", next(host).getStringExtra("url"));
        // Type 14 starts a screen with action js. Its answer comes back as an EventBus
        // LocationInfo of type 14, which the activity turns into an invokeJS reply.
        js(host, a, "{\"type\":14}");
        assertEquals("js", next(host).getStringExtra("action"));
        com.galsatix.smartpark.bean.LocationInfo picked = new com.galsatix.smartpark.bean.LocationInfo();
        picked.setType(14);
        de.greenrobot.event.EventBus.getDefault().post(picked);
        host.run(100);
        assertEquals("javascript:invokeJS({\"type\":14})", url(a));
        // Type 17 opens SearchOpenRoadsActivity with searchType 00. A RoadsBackEvent of type 17
        // brings back its reply.
        js(host, a, "{\"type\":17}");
        Intent roads = next(host);
        assertEquals("com.galsatix.smartpark.activity.SearchOpenRoadsActivity", roads.getComponent().getClassName());
        assertEquals("00", roads.getStringExtra("searchType"));
        com.galsatix.smartpark.event.RoadsBackEvent road = new com.galsatix.smartpark.event.RoadsBackEvent();
        road.setType(17);
        de.greenrobot.event.EventBus.getDefault().post(road);
        host.run(100);
        assertEquals("javascript:invokeJS({\"type\":17})", url(a));
        // The page's data.type becomes the mapType extra.
        js(host, a, "{\"type\":18,\"data\":{\"type\":\"02\"}}");
        assertEquals("02", next(host).getStringExtra("mapType"));
        js(host, a, "{\"type\":20,\"data\":{\"latitude\":22.5,\"longitude\":113.9,\"address\":\"科技园\",\"name\":\"洗车店\",\"phone\":\"075500000000\",\"isAppScanPay\":\"1\"}}");
        Intent engaged = next(host);
        assertEquals("洗车店", engaged.getStringExtra("name"));
        assertEquals(22.5, engaged.getDoubleExtra("latitude", 0), 0);
        // Type 28 starts an intent whose data is the page's downLoadUrl.
        js(host, a, "{\"type\":28,\"data\":{\"downLoadUrl\":\"https://example.com/app.apk\"}}");
        assertEquals(Uri.parse("https://example.com/app.apk"), next(host).getData());
        js(host, a, "{\"type\":29,\"data\":{\"carNo\":\"粤B12345\"}}");
        assertEquals("粤B12345", next(host).getStringExtra("carNo"));
        // imgList is a JSON string. Index 1 is the second of two pictures, so the viewer shows
        // 2/2.
        js(host, a, "{\"type\":34,\"data\":{\"index\":1,\"imgList\":\"[\\\"https://example.com/1.png\\\",\\\"https://example.com/2.png\\\"]\"}}");
        assertEquals(1, host.follow());
        assertNotNull(host.find("2/2"));
        // Type 36 data is a JSON string. With dataType Alipay, its url is started as the intent's
        // data.
        js(host, a, "{\"type\":36,\"data\":\"{\\\"dataType\\\":\\\"Alipay\\\",\\\"carNo\\\":\\\"粤B12345\\\",\\\"signChannelId\\\":\\\"1\\\",\\\"jumpScene\\\":\\\"x\\\",\\\"url\\\":\\\"alipays://sign\\\"}\"}");
        assertEquals(Uri.parse("alipays://sign"), next(host).getData());
    }

    /** Bridge types 2 and 19: the navigation and share popups open over the page (built and shown on the UI thread). */
    @Test
    public void bridgeNavigationAndSharePopups() throws Exception {
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // Type 2 opens the navigation popup. With the Gaode map app not installed, tapping its
        // entry shows a toast instead of navigating.
        js(host, a, "{\"type\":2,\"data\":{\"start\":{\"latitude\":22.54,\"longitude\":113.93,\"address\":\"科技园\"},\"end\":{\"latitude\":22.55,\"longitude\":113.94,\"address\":\"海岸城\"}}}");
        assertTrue(host.tap("tv_open_gaode_navigation"));
        assertEquals("您未安装高德地图哦", ShadowToast.getTextOfLatestToast());
        assertNull(host.find("tv_open_baidu_navigation"));

        js(host, a, "{\"type\":19,\"data\":{\"title\":\"停车\",\"desc\":\"d\",\"href\":\"https://example.com/s\"}}");
        // Copy puts href on the clipboard and closes the share popup, so its copy entry is no
        // longer found.
        assertTrue(host.tap("tv_share_copy"));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) host.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/s", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(host.find("tv_share_copy"));
    }

    /** Bridge type 35 loads its link on the UI thread; 33 logs out and reopens the login page; 9 closes the page. */
    @Test
    public void bridgeLoadsLinksLogsOutAndCloses() throws Exception {
        login();
        WebViewActivity a = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // The call is made on the bridge thread without running the host. The load is posted to
        // the UI thread, so the URL has not changed yet.
        onBridgeThread(a, "{\"type\":35,\"data\":\"https://example.com/b\"}");
        assertFalse("https://example.com/b".equals(url(a)));
        host.run(100);
        assertEquals("https://example.com/b", url(a));

        // Type 33 clears the login, opens the login page by its relative URL and closes this
        // activity.
        js(host, a, "{\"type\":33}");
        assertFalse(GlobalApplication.instance().isLogin());
        assertEquals(Constants.MY_HOMEPAGE_LOGIN, next(host).getStringExtra("WEBVIEW_URL_INTENT"));
        assertTrue(a.isFinishing());
        WebViewActivity b = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // A second activity is needed because a is already finishing.
        js(host, b, "{\"type\":9}");
        assertTrue(b.isFinishing());
    }

    /** BaseWebAppFragment: its web app stops (and lets its views go) when the page is destroyed. */
    @Test
    public void webAppFragmentStopsItsAppWhenDestroyed() {
        // A bare FragmentActivity hosts the web app fragment from UserAndOldJobsTest.
        android.support.v4.app.FragmentActivity activity = host.start(android.support.v4.app.FragmentActivity.class, null);
        UserAndOldJobsTest.WebAppPage page = new UserAndOldJobsTest.WebAppPage();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The host runs before the count, so the fragment's start-up work has happened.
        host.run(300);
        assertEquals(1, io.dcloud.feature.internal.sdk.SDK.appsOf(activity).size());
        // commitNow removes the fragment at once, so its destroy path has run before the second
        // count.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertEquals(0, io.dcloud.feature.internal.sdk.SDK.appsOf(activity).size());
    }

    // ---- shared with PayScanJobsTest ----

    static void login() {
        // reloadPreferences is called after both writes so GlobalApplication picks up the stored
        // token and user info.
        PreferencesUtils.putAppString(GlobalApplication.instance(), "TOKEN", "token-normal");
        PreferencesUtils.putAppString(GlobalApplication.instance(), "USERINFO", "{\"userId\":\"U1001\",\"userName\":\"张三\",\"mobile\":\"13800138000\"}");
        GlobalApplication.reloadPreferences();
    }

    /**
     * The arguments map to the extras the activity reads: URL, internal H5 flag, native title bar
     * and request param, which may be null.
     */
    static WebViewActivity open(AppHost host, String url, boolean internal, boolean title, String param) {
        return host.start(WebViewActivity.class, new Intent(host.app(), WebViewActivity.class).putExtra("WEBVIEW_URL_INTENT", url)
                .putExtra("IS_INTERNAL_H5_WEBVIEW", internal).putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", title).putExtra("WEBVIEW_PARAM_INTENT", param));
    }

    static WebView web(WebViewActivity a) {
        return a.findViewById(R.id.webview);
    }

    /** The URL the page's WebView loaded last (a reply is "javascript:invokeJS(...)"). */
    static String url(WebViewActivity a) {
        // Only the last URL is kept, so each check must come straight after the action that loads
        // it.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** Calls the bridge as a page does, then lets the main thread run. */
    static void js(AppHost host, WebViewActivity a, String json) throws Exception {
        onBridgeThread(a, json);
        host.run(300);
    }

    /** invokeNative on the WebView's JavaBridge thread, as Android calls it. */
    static void onBridgeThread(WebViewActivity a, String json) throws Exception {
        // A new thread on each call makes invokeNative run off the main thread, as under Android's
        // JavaBridge. Anything it posts to the UI thread stays queued until the test runs the
        // host.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        CountDownLatch done = new CountDownLatch(1);
        // countDown sits in finally, so a throw inside invokeNative cannot leave the test waiting
        // forever.
        new Handler(bridge.getLooper()).post(() -> {
            try {
                a.invokeNative(json);
            } finally {
                done.countDown();
            }
        });
        // Waiting here makes the call synchronous for the test, and the thread is then quit.
        done.await();
        bridge.quit();
    }

    /** The WebView goes to url and reports the load to its clients (its title is the URL here). */
    static void load(AppHost host, WebViewActivity a, String url) throws Exception {
        // The shadow runs page-load client callbacks for this loadUrl only. The mode is switched
        // off again so later loads do not trigger them.
        shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks();
        web(a).loadUrl(url);
        shadowOf(web(a)).performNoPageLoadClientCallbacks();
        host.run(300);
    }

    static Intent next(AppHost host) {
        // Each call takes the next activity started through the application, so calls must follow
        // the order the intents were started.
        return shadowOf(host.app()).getNextStartedActivity();
    }
}
