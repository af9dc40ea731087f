/*
 * Checks the pay web app and the JavaScript bridge end to end under Robolectric, against a host
 * with its own backend for each test. A test either starts the web app through webApp() and sends
 * plugin requests as JSON through host.plugin, or opens a WebViewActivity with the WebJobsTest
 * helpers and sends bridge requests through js. Plugin answers are read by callback() from the
 * last JavaScript evaluated on mPage, so callback() works only after webApp() has run in the same
 * test. Bridge answers are checked through url(page) against the expected javascript:invokeJS
 * call. Several tests wait with host.run so that posted work and broadcasts arrive before they
 * assert.
 */
package com.galsatix.smartpark.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galsatix.smartpark.AppHost;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.CaptureActivity;
import com.galsatix.smartpark.activity.CaptureResultActivity;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.SDK_WebView;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.helper.PaySDK;

import de.greenrobot.event.EventBus;

import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.internal.sdk.WebApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zbarcode.camera.CameraManager;

import static com.galsatix.smartpark.jobs.WebJobsTest.js;
import static com.galsatix.smartpark.jobs.WebJobsTest.login;
import static com.galsatix.smartpark.jobs.WebJobsTest.next;
import static com.galsatix.smartpark.jobs.WebJobsTest.open;
import static com.galsatix.smartpark.jobs.WebJobsTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DCloud web app and JsHelper, payments, signing, scanning, image picking and the shared popups. */
@RunWith(RobolectricTestRunner.class)
public class PayScanJobsTest {
    /**
     * Built fresh in setUp and stopped in tearDown, so each test starts with its own host and
     * backend.
     */
    private AppHost host;
    /**
     * The web app's main view, set by webApp(); callback() reads the last evaluated script from
     * it, so it stays null and callback() fails until webApp() has run.
     */
    private WebView mPage;
    /**
     * The SDK_WebView activity that webApp() started; plugin type 16 is checked by whether this
     * activity is finishing.
     */
    private Activity mWebAppActivity;

    @Before
    public void setUp() throws Exception {
        // Every test calls into the host and its backend from its first line, so both must exist
        // before any test runs.
        host = new AppHost().withBackend();
    }

    @After
    public void tearDown() {
        // Pairs with setUp, so that no host is left running into the next test.
        host.stop();
    }

    /** PaySDK opens the web app in its host activity; the page gets its launch data and the plugin answers it. */
    @Test
    public void payWebAppStartsAndJsHelperAnswers() throws Exception {
        // Logged in first, so that plugin type 15 below has a token to remove and isLogin() can
        // turn false.
        login();
        webApp();
        // Read right after webApp() and before any plugin call, because each answer replaces the
        // last evaluated script; the launch script must carry the runtime arguments, including the
        // order number PS1 that webApp() passed to PaySDK.pay.
        String started = shadowOf(mPage).getLastEvaluatedJavascript();
        assertTrue(started.contains("plus.runtime={arguments:") && started.contains("PS1"));
        assertTrue(mPage.isShown());
        // The stored latitude is set before type 1 so that the answer can be matched on 22.5431;
        // startsWith is used because more location fields follow it.
        GlobalApplication.instance().setLocationLatitude(22.5431);
        host.plugin("{\"type\":1}");
        assertTrue(callback().startsWith("{\"type\":1,\"data\":{\"latitude\":22.5431,"));
        // Type 12 measures the distance between two points that are 0.01 degrees of latitude apart
        // at the same longitude, which is about 1112 m at roughly 111.2 km per degree; the check
        // below allows 5 m either way.
        host.plugin("{\"type\":12,\"data\":{\"start\":{\"latitude\":22.54,\"longitude\":113.93},\"end\":{\"latitude\":22.55,\"longitude\":113.93}}}");
        assertEquals(1112, new org.json.JSONObject(callback()).getDouble("data"), 5);
        // Type 15 with operation remove and key token clears the login, so the app counts as
        // logged out afterwards.
        host.plugin("{\"type\":15,\"operation\":\"remove\",\"key\":\"token\"}");
        assertFalse(GlobalApplication.instance().isLogin());
        // Type 2 asks for navigation between two addresses; the Robolectric device has no map app
        // installed, so the answer is the toast named by toast_uninstall_baidu_map_app.
        host.plugin("{\"type\":2,\"data\":{\"start\":{\"latitude\":22.54,\"longitude\":113.93,\"address\":\"a\"},\"end\":{\"latitude\":22.55,\"longitude\":113.94,\"address\":\"b\"}}}");
        assertEquals(host.app().getString(com.galsatix.smartpark.R.string.toast_uninstall_baidu_map_app), ShadowToast.getTextOfLatestToast());
    }

    /** Plugin types 3, 4, 14, 20 and 24 open their screens; 16 closes the web app. */
    @Test
    public void jsHelperOpensScreensAndPostsEvents() throws Exception {
        // No login is needed here: none of these plugin types checks for a user.
        webApp();
        host.plugin("{\"type\":3,\"data\":{\"latitude\":22.5,\"longitude\":113.9}}");
        // next(host) takes the intent that the plugin request just started; type 3 starts it with
        // action event_indoor_action and passes the latitude on as a double extra.
        Intent indoor = next(host);
        assertEquals("event_indoor_action", indoor.getAction());
        assertEquals(22.5, indoor.getDoubleExtra("latitude", 0), 0);
        host.plugin("{\"type\":4,\"data\":{}}");
        assertEquals("event_outside_action", next(host).getAction());
        host.plugin("{\"type\":14}");
        // Type 14 starts a screen whose action extra reads js.
        assertEquals("js", next(host).getStringExtra("action"));
        host.plugin("{\"type\":20,\"data\":{\"latitude\":22.5,\"longitude\":113.9,\"address\":\"科技园\",\"name\":\"洗车店\",\"phone\":\"0755\",\"isAppScanPay\":\"0\"}}");
        assertEquals("洗车店", next(host).getStringExtra("name"));
        host.plugin("{\"type\":24,\"data\":{\"url\":\"https://example.com/a.pdf\"}}");
        // Type 24 starts a screen; follow() moves on to it, so that host.current() returns the
        // WebViewActivity that shows the PDF.
        host.follow();
        WebViewActivity pdf = (WebViewActivity) host.current();
        // The PDF address is not loaded directly: it is passed as the file parameter of the viewer
        // page in the app's assets.
        assertTrue(url(pdf).startsWith("file:///android_asset/viewer.html?file=https://example.com/a.pdf"));
        assertTrue(pdf.findViewById(com.galsatix.smartpark.R.id.tv_titlebar_title).isShown());

        // Type 16 is sent last because it finishes the web app's activity, after which later
        // plugin requests would have no page to answer.
        host.plugin("{\"type\":16}");
        assertTrue("16 closes the web app", mWebAppActivity.isFinishing());
    }

    /** Plugin types 6 and 7 show or hide the home's me-tab dot and tab bar, 17 switches its tab, 5 opens its map tab and answers. */
    @Test
    public void jsHelperChangesTheHome() throws Exception {
        // Home is started before the web app, so the plugin requests below change a
        // HomepageFragmentActivity that already exists.
        HomepageFragmentActivity home = host.start(HomepageFragmentActivity.class, null);
        webApp();
        android.support.v4.view.ViewPager tabs = home.findViewById(R.id.viewpager_main);
        host.plugin("{\"type\":6,\"show\":true}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgview_my_dot).getVisibility());
        // showTab false hides the bottom bar as GONE, not INVISIBLE, so the pages above it can
        // take its space.
        host.plugin("{\"type\":7,\"showTab\":false}");
        assertEquals(View.GONE, home.findViewById(R.id.rlayout_bottom).getVisibility());
        // The tab index arrives as the string "3" and still selects page 3 of the pager.
        host.plugin("{\"type\":17,\"index\":\"3\"}");
        assertEquals(3, tabs.getCurrentItem());
        // Type 5 selects page 1, the map tab, and answers the page with "true".
        host.plugin("{\"type\":5}");
        assertEquals(1, tabs.getCurrentItem());
        assertEquals("true", callback());
    }

    /** Plugin type 19 shows the share sheet over the web app; the channel the share was handed on answers the page. */
    @Test
    public void jsHelperSharesFromTheWebApp() throws Exception {
        webApp();
        // Type 19 shows the share sheet; tapping the copy channel puts the share's href on the
        // clipboard and answers the channel name COPY to the plugin callback.
        host.plugin("{\"type\":19,\"data\":{\"title\":\"月卡优惠\",\"href\":\"https://example.com/m\"}}");
        assertTrue(host.tap("tv_share_copy"));
        assertEquals("https://example.com/m", ((android.content.ClipboardManager) host.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("COPY", callback());
    }

    /** WeChat's answer to a share (WXEntryActivity) reaches the page that shared, as type 19. */
    @Test
    public void wechatShareAnswerReachesThePage() throws Exception {
        // Opens SCAN_CHARGE_STATE in a WebViewActivity through the WebJobsTest helper; the two
        // flags and the null are passed as they stand.
        WebViewActivity page = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // Sharing from this page makes it the page that WeChat's answer is delivered to.
        js(host, page, "{\"type\":19,\"data\":{\"title\":\"t\"}}");
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp shared = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        // The response code is handed to the page unchanged as the string result "-2", with an
        // empty source.
        shared.errCode = -2;
        // wechatAnswer builds the intent that carries the response to WXEntryActivity; the entry
        // screen finishes itself once it has passed the answer on, and run(100) lets that delivery
        // reach the page.
        Intent answer = host.wechatAnswer("WXEntryActivity", shared);
        Activity entry = host.start(com.galsatix.smartpark.wxapi.WXEntryActivity.class, answer);
        host.run(100);
        assertTrue(entry.isFinishing());
        assertEquals("javascript:invokeJS({\"type\":19,\"source\":\"\",\"result\":\"-2\"})", url(page));
    }

    /** Bridge types 8 and 30: payments answer unpaid (also WeChat's answer through WXPayEntryActivity); the result goes to the page that asked (broadcast or activity result to WebViewActivity, or the plugin callback); a second start within 500 ms is dropped. */
    @Test
    public void paymentsAnswerUnpaidToTheirPage() throws Exception {
        login();
        WebViewActivity page = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // The same type 8 request is sent twice in a row; only one payment screen may start,
        // because the second request comes within 500 ms of the first.
        js(host, page, "{\"type\":8,\"data\":\"{\\\"orderId\\\":\\\"R1003\\\"}\"}");
        js(host, page, "{\"type\":8,\"data\":\"{\\\"orderId\\\":\\\"R1003\\\"}\"}");
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertNull("a second start within 500 ms is dropped", shadowOf(page).getNextStartedActivityForResult());
        // The isFromWebview extra marks a payment that was asked for by a WebViewActivity, which
        // is what routes the result back to that page.
        assertTrue(pay.getBooleanExtra("isFromWebview", false));
        Activity payment = host.start(com.galsatix.smartpark.activity.PaymentActivity.class, pay);
        com.tencent.mm.opensdk.modelpay.PayResp unpaid = new com.tencent.mm.opensdk.modelpay.PayResp();
        // An error code of -1 stands for a payment that did not go through.
        unpaid.errCode = -1;
        Intent wechat = host.wechatAnswer("WXPayEntryActivity", unpaid);
        // Passing the answer through WXPayEntryActivity finishes the payment screen and, after 300
        // ms, sends the page payResult fail.
        host.start(com.galsatix.smartpark.wxapi.WXPayEntryActivity.class, wechat);
        host.run(300);
        assertTrue(payment.isFinishing());
        assertEquals("javascript:invokeJS({\"type\":8,\"payResult\":\"fail\"})", url(page));
        // Handing the payment screen's result code and intent to the page as an activity result
        // gives a second answer, reported as payResult "-1".
        shadowOf(page).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        host.run(100);
        assertEquals("javascript:invokeJS({\"type\":8,\"payResult\":\"-1\"})", url(page));
        // Waiting 600 ms moves past the 500 ms window, so the next type 8 request starts a payment
        // screen again, even with an empty order.
        host.run(600);
        js(host, page, "{\"type\":8,\"data\":\"{}\"}");
        assertNotNull(shadowOf(page).getNextStartedActivityForResult());
        // Type 30 answers the page with a type 30 call whose data is a string built from orderStr.
        js(host, page, "{\"type\":30,\"data\":{\"orderStr\":\"ORDER1\"}}");
        assertTrue(url(page).startsWith("javascript:invokeJS({\"type\":30,\"data\":\""));

        // The same payment through the plugin: follow() starts the payment screen, and after 300
        // ms the plugin callback gets payResult fail.
        webApp();
        host.plugin("{\"type\":8,\"data\":\"{\\\"orderId\\\":\\\"R1003\\\"}\"}");
        host.follow();
        host.run(300);
        assertEquals("{\"type\":8,\"payResult\":\"fail\"}", callback());
    }

    /** The sign window opens; on return type 13 goes to the page (bridge event, or plugin callback) and the screen closes. */
    @Test
    public void signPayReportsOnReturn() throws Exception {
        WebViewActivity page = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // Type 13 carries the sign address as its data; signAndReturn() then checks that the
        // address opens and simulates the user coming back.
        js(host, page, "{\"type\":13,\"data\":\"https://pay.example.com/sign\"}");
        Activity sign = signAndReturn();
        assertTrue(sign.isFinishing());
        // On return, the bridge page gets type 13 with data 1 and the sign screen finishes.
        assertEquals("javascript:invokeJS({\"type\":13,\"data\":1})", url(page));

        webApp();
        host.plugin("{\"type\":13,\"data\":\"https://pay.example.com/sign\"}");
        signAndReturn();
        // The plugin callback gets only the type, without data.
        assertEquals("{\"type\":13}", callback());
    }

    /** Plugin 10 picks from the gallery and 11 takes a photo (into a content URI), also when the picker is re-created meanwhile; the image path goes to the plugin callback. */
    @Test
    public void imagePickerHandsThePathBack() throws Exception {
        webApp();
        // Type 10 starts a picker screen, which asks for ACTION_PICK for a result.
        host.plugin("{\"type\":10}");
        host.follow();
        Activity picker = host.current();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result carries a file URI; the callback gets only its path,
        // /sdcard/DCIM/car.jpg.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/car.jpg")));
        host.run(100);
        assertEquals("{\"type\":10,\"data\":\"/sdcard/DCIM/car.jpg\"}", callback());

        host.plugin("{\"type\":11}");
        host.follow();
        picker = host.current();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Type 11 gives the camera a content URI as EXTRA_OUTPUT rather than a file URI.
        assertEquals("content", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        host.run(100);
        // The camera returns no data intent, so the path comes from the file the picker prepared:
        // an absolute path ending in .jpg.
        assertTrue(callback().matches("\\{\"type\":11,\"data\":\"/.+\\.jpg\"\\}"));

        // Kept so that the third capture can be shown to write a different file from this one.
        String first = callback();
        host.plugin("{\"type\":11}"); // the picker is re-created while the camera runs
        host.follow();
        picker = host.current();
        camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker is re-created after it has started the camera; the new instance must not
        // start the camera again, yet it must still take the camera's result and report a new
        // path.
        picker = host.started.get(host.started.size() - 1).recreate().get();
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        host.run(100);
        assertTrue(callback().matches("\\{\"type\":11,\"data\":\"/.+\\.jpg\"\\}"));
        assertFalse(first.equals(callback()));
    }

    /** A pile number starts charging (then 1438 while one is charging), a web address opens the scan-to-pay page. */
    @Test
    public void scanChargingAndScanToPay() throws Exception {
        CaptureActivity scan = host.start(CaptureActivity.class, null);
        // supplyScan feeds a decoded text to the open capture screen; logged out, a charging pile
        // number only gets the please-log-in toast.
        assertTrue(CameraManager.supplyScan("CP0001"));
        host.run(100);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login();
        scan = host.start(CaptureActivity.class, null);
        assertTrue(CameraManager.supplyScan("CP0001"));
        // Logged in, the charging order is created through the backend, so the test waits up to 3
        // s for a screen to start.
        assertTrue(host.until(() -> shadowOf(host.app()).peekNextStartedActivity() != null, 3000));
        Intent state = next(host);
        assertEquals(Constants.SCAN_CHARGE_STATE, state.getStringExtra("WEBVIEW_URL_INTENT"));
        // The started page is SCAN_CHARGE_STATE, with a JSON parameter whose orderId begins with
        // CD.
        assertTrue(state.getStringExtra("WEBVIEW_PARAM_INTENT").startsWith("{\"orderId\":\"CD"));
        scan = host.start(CaptureActivity.class, null);
        assertTrue(CameraManager.supplyScan("CP0002"));
        // A second pile while an order is charging gives the ongoing-order toast instead of a new
        // order.
        assertTrue(host.until(() -> "您有充电中的订单，请结束充电后在试！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The same capture screen still takes a scan after that toast.
        assertTrue("scanning again", CameraManager.supplyScan("https://pay.example.com/pay?parkNo=P001"));
        host.run(100);
        // A scanned pay address with parkNo gets fromType=app appended and closes the capture
        // screen.
        assertEquals("https://pay.example.com/pay?parkNo=P001&fromType=app", next(host).getStringExtra("WEBVIEW_URL_INTENT"));
        assertTrue(scan.isFinishing());
        host.start(CaptureActivity.class, null);
        CameraManager.supplyScan("https://pay.example.com/toPage?parkNo=P001");
        host.run(100);
        // This address is passed on unchanged, unlike the pay address above.
        assertEquals("https://pay.example.com/toPage?parkNo=P001", next(host).getStringExtra("WEBVIEW_URL_INTENT"));

        // CaptureResultActivity shows the text it receives under WEBVIEW_URL_INTENT.
        host.start(CaptureResultActivity.class, new Intent().putExtra("WEBVIEW_URL_INTENT", "CP0009"));
        assertNotNull(host.find("CP0009"));
    }

    /** The special service page and find my car show what the page sent; a frozen account is logged out. */
    @Test
    public void specialServiceFindCarAndFrozenAccount() throws Exception {
        // With isAppScanPay set to "1" the special service page offers the scan-to-pay button,
        // which opens CaptureActivity.
        host.start(com.galsatix.smartpark.activity.SpeciallyEngagedActivity.class, new Intent().putExtra("name", "洗车店")
                .putExtra("phone", "075500000000").putExtra("isAppScanPay", "1"));
        assertNotNull(host.find("075500000000"));
        assertTrue(host.tap("tv_engaged_scan_pay"));
        assertEquals(CaptureActivity.class.getName(), next(host).getComponent().getClassName());

        login();
        host.start(FindTheCarActivity.class, new Intent().putExtra("carNo", "粤B67890"));
        // The car's place comes from the backend, so the test waits up to 3 s for the text with
        // the car number.
        assertTrue(host.until(() -> host.find("车辆粤B67890停在") != null, 3000));

        // A token the backend answers as frozen; reloadPreferences() makes the app use it before
        // the screen asks.
        com.galsatix.jsjklibrary.utils.PreferencesUtils.putAppString(host.app(), "TOKEN", "token-frozen");
        GlobalApplication.reloadPreferences();
        host.start(FindTheCarActivity.class, new Intent().putExtra("carNo", ""));
        // The frozen answer logs the user out, then a toast tells them so.
        assertTrue(host.until(() -> !GlobalApplication.instance().isLogin(), 3000));
        host.run(100);
        assertEquals("账号已冻结，请联系客服人员反馈情况", ShadowToast.getTextOfLatestToast());
    }

    /** Third-party login and no-feel pay (WeChat) through the sign-in stand-ins: not available, told to the user. */
    @Test
    public void thirdPartyLoginAndNoFeelPayUnavailable() throws Exception {
        WebViewActivity page = open(host, Constants.MY_HOMEPAGE_LOGIN, true, false, null);
        // A weixin login through type 27 only gets the unavailable toast.
        js(host, page, "{\"type\":27,\"data\":\"{\\\"loginType\\\":\\\"weixin\\\"}\"}");
        assertEquals("第三方登录不可用", ShadowToast.getTextOfLatestToast());
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The progress dialog must have been attached to the page's window, which the non-null
        // token shows, and must be closed again by now.
        assertNotNull("shown in the page's window", progress.getWindow().getAttributes().token);
        assertFalse(progress.isShowing());
        js(host, page, "{\"type\":27,\"data\":\"{\\\"loginType\\\":\\\"alipay\\\"}\"}");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用支付登录失败"));
        // Cleared so that the next check can only see a toast raised by type 36.
        ShadowToast.reset();
        js(host, page, "{\"type\":36,\"data\":\"{\\\"dataType\\\":\\\"Wechat\\\",\\\"carNo\\\":\\\"粤B12345\\\",\\\"signChannelId\\\":\\\"1\\\",\\\"jumpScene\\\":\\\"x\\\",\\\"url\\\":\\\"\\\"}\"}");
        assertEquals("第三方登录不可用", ShadowToast.getTextOfLatestToast());
        // Type 40 checks for a new version through the backend, so the no-new-version toast may
        // take up to 3 s.
        js(host, page, "{\"type\":40}");
        assertTrue(host.until(() -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    /** A parking-overtime event shows its popup over the page when logged in; "知道了" closes it. */
    @Test
    public void parkingOvertimePopup() throws Exception {
        WebViewActivity page = open(host, Constants.SCAN_CHARGE_STATE, true, true, null);
        // Logged out, the overtime event shows no popup.
        EventBus.getDefault().post(new ParkingOverTimeEvent());
        host.run(100);
        assertNull(host.find("tv_ok"));
        login();
        EventBus.getDefault().post(new ParkingOverTimeEvent());
        host.run(100);
        // showTipOverTime reads false while the popup is up and turns true once it has been closed
        // with tv_ok.
        assertFalse(GlobalApplication.showTipOverTime);
        assertTrue(host.tap("tv_ok"));
        assertNull(host.find("tv_ok"));
        assertTrue(GlobalApplication.showTipOverTime);
    }

    /** SignPayActivity opens the sign window (the browser); the user comes back from it. */
    private Activity signAndReturn() {
        // SignPayActivity is started from the intent the page or plugin started; it then opens the
        // sign address in a browser intent whose data is checked below.
        Activity sign = host.start(com.galsatix.smartpark.activity.SignPayActivity.class, next(host));
        assertEquals(Uri.parse("https://pay.example.com/sign"), next(host).getData());
        // Pausing, stopping and bringing back the last started activity is how the user's return
        // from the browser is simulated; run(300) lets the screen report and close.
        host.started.get(host.started.size() - 1).pause().stop().restart().start().resume();
        host.run(300);
        return sign;
    }

    /** Starts the pay web app as PaySDK does and lets its page finish loading. */
    private void webApp() throws Exception {
        // An empty CaptureResultActivity serves as the activity that PaySDK.pay starts from.
        Activity from = host.start(CaptureResultActivity.class, new Intent());
        PaySDK.pay("{\"orderNo\":\"PS1\"}", from);
        // PaySDK.pay must start SDK_WebView; that intent is then started for real so the web app
        // can load.
        Intent start = next(host);
        assertEquals(SDK_WebView.class.getName(), start.getComponent().getClassName());
        mWebAppActivity = host.start(SDK_WebView.class, start);
        host.run(300);
        // The first web app of the activity holds the page; its main view becomes mPage for
        // callback().
        WebApp app = SDK.appsOf(mWebAppActivity).get(0);
        mPage = (WebView) app.obtainMainView();
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; that is what
        // evaluates the launch script checked in the first test.
        shadowOf(mPage).getWebViewClient().onPageFinished(mPage, shadowOf(mPage).getLastLoadedUrl());
        host.run(100);
    }

    /** The first value the plugin answered to the page's callback last. */
    private String callback() throws Exception {
        // The answer has the form plus.bridge.callbackFromNative("cb",{...}); the assertion shows
        // the actual script when it does not.
        String js = shadowOf(mPage).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("plus.bridge.callbackFromNative(\"cb\","));
        // Takes the text between the first comma and the last parenthesis as JSON and returns the
        // first string of its message array; for callbackFromNative("cb",{"message":["COPY"]})
        // that is COPY.
        return new org.json.JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')'))).getJSONArray("message").getString(0);
    }
}
