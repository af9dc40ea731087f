/*
 * Checks the splash screen as the launcher starts it, against a host with its own backend for each
 * test: the consent dialog and its two links, the countdown to Home, the report of the opening ad,
 * a tap on the ad, and the reports sent when a logged-in user starts the app. All tests but the
 * first set the privacy consent beforehand, so the splash screen skips its dialog. nextStarted()
 * takes the next intent from the app's started-activity queue and checks its class, so a test
 * calls it once for each screen the splash screen should have started, and in the order the queue
 * gives them.
 */
package com.galsatix.smartpark.jobs;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.AppHost;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.common.SplashActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.SPManageUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Built in setUp and stopped in tearDown; the tests read and change its backend's data through
     * host.backend.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new host and backend, so counts such as the ad reports start from the
        // backend's own data.
        host = new AppHost().withBackend();
    }

    @After
    public void tearDown() {
        // Stopped after each test, pairing with setUp.
        host.stop();
    }

    /** The consent dialog, its two links, and accepting it. */
    @Test
    public void privacyConsentOnFirstStart() {
        host.start(SplashActivity.class, null);
        // The consent dialog's second text holds two clickable spans, the agreement first and the
        // privacy policy second, which the index checks below rely on.
        TextView links = (TextView) host.find("dialog_desc_second");
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        // Each span starts a WebViewActivity with its own page constant.
        spans[0].onClick(links);
        assertEquals(Constants.AGREEMENT_PAGE, nextStarted(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT"));
        spans[1].onClick(links);
        assertEquals(Constants.PRIVACY_PROTOCOL_PAGE, nextStarted(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT"));

        // Accepting stores the consent; the 6 s that follow let the splash screen go on to Home.
        assertTrue(host.tap("btn_positive"));
        assertTrue(GlobalApplication.instance().isWhetherShowAppPrivacyPolicy());
        host.run(6000);
        nextStarted(HomepageFragmentActivity.class);
    }

    /** Start-up stores the app config, counts the opening ad down and opens Home once. */
    @Test
    public void startUpCountsDownToHomeOnce() {
        // Consent given beforehand, so no dialog stops the countdown.
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        SplashActivity splash = host.start(SplashActivity.class, null);
        host.run(2500);
        // After 2.5 s the skip button shows the seconds left.
        assertEquals("跳过3", ((TextView) host.find("delay_time_btn")).getText().toString());
        // The service number comes from the app config fetched at start-up and stored under
        // CUSTOM_TEL.
        assertEquals("0755-86001234", SPManageUtils.getInstance(splash).getSPString(Constants.CUSTOM_TEL, ""));
        // 6.5 s in all is past the end of the countdown; Home must have started, and no other
        // start may follow it.
        host.run(4000);
        nextStarted(HomepageFragmentActivity.class);
        assertEquals(null, shadowOf(host.app()).getNextStartedActivity());
    }

    /** Start-up through the older ad endpoint (switch "1"): the opening ad's show is reported once, not on every tick. */
    @Test
    public void openingAdShowReportedOnce() {
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        // Setting adSwitch to "1" in the backend's data makes start-up use the older ad endpoint.
        host.backend.data("ads").getAsJsonObject().addProperty("adSwitch", "1");
        host.start(SplashActivity.class, null);
        host.run(6000);
        // The backend counts the reported ad events by ad and kind; AD001/show must be 1 after 6 s
        // of countdown ticks.
        assertEquals(1, host.backend.data("adEvents").getAsJsonObject().get("AD001/show").getAsInt());
    }

    /** Tapping the opening ad opens Home and then the ad's page over it (the newest start comes first). */
    @Test
    public void tappingTheAdOpensItsPage() {
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        host.start(SplashActivity.class, null);
        host.run(2500);
        // The tap comes while the ad is still showing, 2.5 s in.
        assertTrue(host.tap("advert_img"));
        assertTrue(nextStarted(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT").endsWith("h5/pages/activity/open.html"));
        nextStarted(HomepageFragmentActivity.class);
    }

    /** Start-up logged in: the start reports the open (USER_OPENAPP_URL) and the app coming to the foreground (SAVE_USER_SOME_INFO). */
    @Test
    public void loggedInStartReportsTheOpenAndTheForeground() {
        GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
        // Token and user info are written before the splash screen starts and reloaded, so
        // start-up sees a logged-in user.
        PreferencesUtils.putAppString(host.app(), "TOKEN", "token-normal");
        PreferencesUtils.putAppString(host.app(), "USERINFO", "{\"userId\":\"U1001\",\"mobile\":\"13800138000\"}");
        GlobalApplication.reloadPreferences();
        host.start(SplashActivity.class, null);
        host.run(500);
        // The backend counts each report on the user's own entry; both counts must be exactly 1
        // after 500 ms.
        JsonObject user = host.backend.data("users").getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals(1, user.get("openCount").getAsInt());
        assertEquals(1, user.get("saveCount").getAsInt());
    }

    /**
     * Takes the next started intent and checks its class; if nothing was started, the intent is
     * null and getComponent() throws.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent i = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }
}
