/*
 * Runs the launch screen. On first run it asks the user to accept the privacy policy and user
 * agreement. Once they are accepted, it fires the startup requests and a 2-second timer, which
 * then either shows a loaded opening ad with a skip countdown or goes straight to the home page.
 * queryAdControl reads a server switch to choose where ads come from: the older single request
 * (queryAdData) or three newer per-position requests. The opening ad is kept in bannerAdInfo and
 * drawn in the image view, while home-page banner and popup ads are only parsed and handed to
 * GlobalApplication. The shared state is hasAdvertising, which ad responses set and each countdown
 * tick reads, and isGoToMain, which the countdown checks and which the skip button, ad tap and
 * onDestroy set so the countdown does not open the home page again.
 */
package com.galsatix.smartpark.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.common.LateInitHelper;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.GlobalUtils;
import com.galsatix.smartpark.util.LogUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP启动页(如果有广告展示广告)
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Receives the opening ad's image through a Fresco controller; taps on it are routed to
     * onClick through the listener set in onCreate.
     */
    private SimpleDraweeView advertImg;
    /**
     * Ad container, hidden until a countdown tick finds an ad; the first tick that makes it
     * visible also sends the show report.
     */
    private RelativeLayout advertView;
    /**
     * Skip button: it shows the remaining seconds during the countdown, and a tap opens the home
     * page through the listener set in initListener.
     */
    private Button delayTimeBtn;
    /**
     * Seconds left on the skip countdown. Each tick shows the value and then decrements it, so 3
     * gives the labels 3, 2 and 1, and the fourth tick (value 0) opens the home page about three
     * seconds after the ad first appears.
     */
    private int delayTime = 3;
    private Activity mActivity;
    private Context mContext;
    private ArrayList<String> localAdvertPath = new ArrayList<String>();
    /**
     * Set once the home page has been opened by a tap or the activity is being destroyed; the
     * countdown checks it so startMain is not called a second time from a tick.
     */
    private boolean isGoToMain;
    /**
     * Schedules the first countdown tick, 2 seconds after initData takes the startup branch.
     */
    private Handler handler = null;
    /**
     * The opening ad. It starts as an empty BannerAdInfo and is replaced when queryAdData or
     * queryNewSplashAdData parses an OPEN ad; onClick, startAdActivity and the show report read
     * it.
     */
    private BannerAdInfo bannerAdInfo = null;
    /**
     * True once an opening ad has been parsed and its image handed to Fresco. Failed requests,
     * non-200 codes, parse errors and onResume set it back to false, and the countdown re-reads it
     * on every tick.
     */
    private boolean hasAdvertising = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        advertImg = (SimpleDraweeView) this.findViewById(R.id.advert_img);
        advertView = (RelativeLayout) this.findViewById(R.id.advert_view);
        delayTimeBtn = (Button) this.findViewById(R.id.delay_time_btn);

        // The tap listener is active before any ad has loaded, so a tap can arrive while
        // bannerAdInfo still holds the empty object created next.
        advertImg.setOnClickListener(this);
        // An empty info object gives onClick and eventAdView something to read until an ad
        // response replaces it.
        bannerAdInfo = new BannerAdInfo();
        mActivity = this;
        mContext = this;
        // Either starts the startup flow or, when the policy has not yet been accepted, only shows
        // the policy dialog; accepting it calls initData again.
        initData();
        initListener();
    }

    /**
     * 展示用户隐私政策和用户协议弹框
     */
    private void showUserPrivacyPolicyDialog() {
        // 首次弹框
        AlertDialog appPrivacyPolicyDialog = new AlertDialog.Builder(this).create();
        // Custom dialog body. It is installed after show() further down, because AlertDialog
        // builds its own layout when first shown and would replace a view set earlier.
        View appPrivacyPolicyView = View.inflate(this, R.layout.dialog_app_privacy_policy, null);
        //屏蔽物理返回键
        appPrivacyPolicyDialog.setCancelable(false);
        Button btnNegative = (Button) appPrivacyPolicyView.findViewById(R.id.btn_negative);
        Button btnPositive = (Button) appPrivacyPolicyView.findViewById(R.id.btn_positive);
        appPrivacyPolicyView.findViewById(R.id.dialog_desc_first);
        TextView tvDescSecond = (TextView) appPrivacyPolicyView.findViewById(R.id.dialog_desc_second);

        // The policy text is wrapped so parts of it can be made clickable. The ranges below are
        // fixed character offsets into this string resource, so editing the text means updating
        // them, and an end offset past the text length makes setSpan throw
        // IndexOutOfBoundsException.
        final SpannableString spanString = new SpannableString(getResources().getString(R.string.privacy_policy_second));
        // Offsets 6 up to 12 (end exclusive) open the agreement page in WebViewActivity as an
        // internal H5 page with a native title bar.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                // 该Flag用于表示：在一个新的task中总是显示一个webView,而不是复用以前的webView
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Offsets 13 up to 19 open the privacy protocol page with the same settings; the character
        // at offset 12, between the two ranges, stays plain and not clickable.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.PRIVACY_PROTOCOL_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                // 该Flag用于表示：在一个新的task中总是显示一个webView,而不是复用以前的webView
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The colour spans cover exactly the same ranges as the click spans, so the coloured text
        // is the tappable text.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvDescSecond.setText(spanString);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, and
        // the two links would not respond.
        tvDescSecond.setMovementMethod(LinkMovementMethod.getInstance());

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the screen and ends the process. The accepted flag is not set
                // on this path, so the app never reaches initData's startup branch.
                finish();
                System.exit(0);
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting records the choice and re-enters initData; with the flag now true it
                // schedules the countdown and sends the requests instead of showing this dialog
                // again.
                appPrivacyPolicyDialog.dismiss();
                GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
                initData();
            }
        });
        appPrivacyPolicyDialog.show();
        appPrivacyPolicyDialog.setContentView(appPrivacyPolicyView);
    }

    private void initData() {
        // All startup work waits for policy acceptance; until then this method does nothing but
        // show the dialog.
        if (GlobalApplication.instance().isWhetherShowAppPrivacyPolicy()) {
            handler = new Handler();
            // The first tick comes 2 seconds later, which gives the ad requests time to set
            // hasAdvertising. If no ad has arrived by then, that first tick goes straight to the
            // home page.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tick is posted to the button's queue and then run on the UI thread. Only
                    // the innermost Runnable repeats; the two outer ones run once.
                    delayTimeBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Read fresh on every tick. An ad that arrives within the
                                    // first 2 seconds is shown; one that arrives after the first
                                    // tick has already opened the home page is not used; and if
                                    // the flag is cleared mid-countdown, the next tick takes the
                                    // no-ad branch.
                                    if (hasAdvertising) {
                                        // The show event is reported once, on the tick that
                                        // first shows the ad.
                                        if (advertView.getVisibility() != View.VISIBLE) {
                                            eventAdView(bannerAdInfo, 1);
                                        }
                                        advertView.setVisibility(View.VISIBLE);
                                        delayTimeBtn.setVisibility(View.VISIBLE);
                                        // Trace with delayTime 3: the tick at 2 s shows 3, 3 s
                                        // shows 2, 4 s shows 1, and the tick at 5 s finds 0 and
                                        // opens the home page.
                                        if (delayTime > 0) {
                                            delayTimeBtn.setText(String.format("跳过%s", delayTime));
                                            delayTime--;
                                            // Here "this" is the innermost Runnable, so the same
                                            // tick reschedules itself one second later while time
                                            // remains.
                                            delayTimeBtn.postDelayed(this, 1000);
                                        } else {
                                            // Skips the start when a skip tap, ad tap or onDestroy
                                            // has already set isGoToMain.
                                            if (!isGoToMain) {
                                                startMain();
                                            }
                                        }
                                    } else {
                                        // No ad on this tick: the button is hidden and the home
                                        // page opens right away, about 2 seconds after startup
                                        // when this is the first tick.
                                        delayTimeBtn.setVisibility(View.GONE);
                                        if (!isGoToMain) {
                                            startMain();
                                        }
                                    }

                                }
                            });
                        }
                    });
                }
            }, 2 * 1000);

            // These requests are asynchronous, so their completion order is not fixed. Only the
            // path started by queryAdControl feeds hasAdvertising, which the countdown reads.
            queryAppConfig();
            // Runs only after policy acceptance, because this branch is reached only then.
            LateInitHelper.lateInitComponent();
            queryAdControl();
            //访问用户登录
            if (GlobalApplication.instance().isLogin()) {
                openApp();
            }
        } else {
            //如果没有展示过用户隐私政策和用户协议，则展示
            showUserPrivacyPolicyDialog();
        }
    }

    //用户登录事件
    void openApp() {
        try {
            L.d("JS_PARKING_APP", "访问用户登陆");
            // Body fields come from GlobalApplication. Any exception from building the JSON or
            // sending the request is caught and printed, so a failed report does not stop startup.
            JSONObject paramsjson = new JSONObject();
            paramsjson.put("userId", GlobalApplication.instance().getLoginUserId());
            paramsjson.put("token", GlobalApplication.instance().getToken());
            paramsjson.put("mobile", GlobalApplication.instance().getMobile());
            // The stock CommonHttpCallback is used with no override; nothing here reads the reply.
            HttpUtils.sendHttpRequest(Constants.USER_OPENAPP_URL,
                    paramsjson.toString(), new CommonHttpCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a tracking URL by event type: 1 is show, 2 is click and 3 is download. Any other type,
     * or an empty URL for the chosen type, leaves url empty and sends nothing. For example, a tap
     * (type 2) on an ad whose click URL is empty sends no request.
     */
    private void eventAdView(BannerAdInfo bannerAdInfo, int type) {
        String url = "";
        if (type == 1) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventShowUrl())) {
                url = bannerAdInfo.getEventShowUrl();
            }
        } else if (type == 2) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventClickUrl())) {
                url = bannerAdInfo.getEventClickUrl();
            }
        } else if (type == 3) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventDownloadUrl())) {
                url = bannerAdInfo.getEventDownloadUrl();
            }
        }

        // 上报广告事件
        if (!StringUtils.isEmpty(url)) {
            // The two-argument overload sends only the tracking URL; no JSON body is built for
            // these reports.
            HttpUtils.sendHttpRequest(url,
                    new CommonHttpCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the ad flag each time the screen returns to the foreground. On first launch this
        // normally runs before any ad response is handled. After returning from a page opened by a
        // jump-type "6" tap during the countdown, the next tick finds no ad and opens the home
        // page.
        hasAdvertising = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advert_img:
                // Jump type "6" keeps the splash running, so the countdown still goes on to the
                // home page. Any other type leaves now, and the home page is started first, so
                // every page the tap opens lies over it.
                boolean leaveSplash = !StringUtils.isEquals(bannerAdInfo.getJumpType(), "6");
                if (leaveSplash) {
                    // isGoToMain is set before startMain, so a countdown tick cannot start the
                    // home page again. startMain also finishes this activity, but the rest of this
                    // method still runs and its startActivity calls still open their pages.
                    isGoToMain = true;
                    startMain();
                }
                if (bannerAdInfo != null) {
                    // The click report is sent whether or not the ad carries a deep link.
                    eventAdView(bannerAdInfo, 2);
                    // 有深度链接时打开深度链接页面
                    if (!StringUtils.isEmpty(bannerAdInfo.getInteractiondeepUrl())) {
                        // The deep link opens in WebViewActivity in a new task, with an empty JSON
                        // object as its parameter string and both the internal-H5 and native-title
                        // flags false.
                        JSONObject paramsjson = new JSONObject();
                        String loadUrl = bannerAdInfo.getInteractiondeepUrl();
                        boolean internal_h5 = false;
                        boolean has_native_title = false;
                        Intent deepLinkIntent = new Intent();
                        deepLinkIntent.setClass(SplashActivity.this, WebViewActivity.class);
                        deepLinkIntent.putExtra("WEBVIEW_URL_INTENT", loadUrl);
                        deepLinkIntent.putExtra("WEBVIEW_PARAM_INTENT", paramsjson.toString());
                        deepLinkIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", internal_h5);
                        deepLinkIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", has_native_title);
                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(deepLinkIntent);
                    }
                }
                if (leaveSplash) {
                    // On jump type "6" only the deep link, if any, opens; the interaction page is
                    // opened only when the tap also leaves the splash.
                    startAdActivity();
                }
                break;
        }
    }

    /**
     * Opens the ad's interaction URL in WebViewActivity with the same extras as the deep link, and
     * does nothing when the URL is empty. queryAdData fills this URL, while queryNewSplashAdData
     * fills only the image and deep-link fields.
     */
    private void startAdActivity() {
        JSONObject paramsjson = new JSONObject();
        if (bannerAdInfo != null) {
            if (!StringUtils.isEmpty(bannerAdInfo.getInteractionUrl())) {
                String loadUrl = bannerAdInfo.getInteractionUrl();
                boolean internal_h5 = false;
                boolean has_native_title = false;
                Intent installApkIntent = new Intent();
                installApkIntent.setClass(SplashActivity.this, WebViewActivity.class);
                installApkIntent.putExtra("WEBVIEW_URL_INTENT", loadUrl);
                installApkIntent.putExtra("WEBVIEW_PARAM_INTENT", paramsjson.toString());
                installApkIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", internal_h5);
                installApkIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", has_native_title);
                // 该Flag用于表示：在一个新的task中总是显示一个webView,而不是复用以前的webView
                installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installApkIntent);
            }
        }
    }

    /**
     * 查询广告开关控制
     */
    private void queryAdControl() {
        try {
            // 查询广告开关控制
            JSONObject jsonSend = new JSONObject();

            // The switch query sends an empty JSON object as its body.
            HttpUtils.sendHttpRequest(Constants.QUERY_AD_CONTROL_URL, jsonSend.toString(),
                    new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // When the switch cannot be fetched because of a network failure, the
                            // older ad request is used, after the base callback's own failure
                            // handling.
                            super.onFailure(call, e);
                            queryAdData();
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            // A non-2xx reply ends here: no ad request is made, hasAdvertising
                            // stays false, and the countdown opens the home page on its first
                            // tick.
                            if (response.isSuccessful()) {
                                // The body is read on the callback thread, because string() does
                                // blocking I/O; only the resulting text is passed to the UI
                                // thread.
                                final String responseData = response.body().string();
                                L.d("");


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonReceive = new JSONObject(responseData);
                                            jsonReceive.getString("code");
                                            String data = jsonReceive.getString("data");
                                            // Example: {"code":"200","data":"1"} runs queryAdData,
                                            // while "data":"0" or any other string runs the three
                                            // new queries. A missing "data" key makes getString
                                            // throw JSONException, which is printed, and no ad
                                            // request follows.
                                            if (StringUtils.isEquals(data, "1")) {
                                                // 开关打开，调用老的
                                                queryAdData();
                                            } else {
                                                // 开关关闭，调用新的
                                                // 新接口,查询开屏广告
                                                queryNewSplashAdData();

                                                // 新接口,查询首页轮播广告
                                                queryMainBannerAdData();

                                                // 新接口,查询首页弹窗广告
                                                queryNewPopupWindowAdData();
                                            }

                                        } catch (JSONException e) {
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

    //查询开屏幕广告数据
    private void queryAdData() {
        try {

            JSONObject paramsjson = new JSONObject();

            // The older request describes the token, user agent, media type, device, network, app
            // version and package, and the user.
            paramsjson.put("token", GlobalApplication.instance().getToken());
            paramsjson.put("ua", GlobalUtils.getUserAgent());
            paramsjson.put("mediaType", "APP");

            //device对象
            paramsjson.put("device", GlobalUtils.getDeviceInfo(this));
            //network对象
            paramsjson.put("network", GlobalUtils.getNetWorkInfo(this));
            //app对象
            JSONObject appjson = new JSONObject();
            appjson.put("appVersion", GlobalUtils.getVersionName(this));
            appjson.put("packageName", GlobalUtils.getPackageName(this));

            paramsjson.put("app", appjson);

            //user对象
            JSONObject userjson = new JSONObject();
            // The user is identified by the device id, labelled with the type "IMEI".
            userjson.put("userId", GlobalUtils.getDeviceId(this));
            userjson.put("userIdType", "IMEI");
            paramsjson.put("user", userjson);


            HttpUtils.sendHttpRequest(Constants.QUERY_BANNER_DATA_URL, paramsjson.toString(),
                    new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // On failure the flag is cleared on the UI thread, where the countdown
                            // reads it; unlike queryAdControl, this override does not call
                            // super.onFailure.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hasAdvertising = false;
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            // A non-2xx status throws out of onResponse, so nothing below runs and
                            // hasAdvertising keeps its current value.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            L.d("httpx", "ad/queryAdInfo responseData = " + responseData);

                            L.e("url -- > queryUserCenterInfo() data : " + responseData);
                            // An empty body is skipped and also leaves the flag as it is.
                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonReceive = new JSONObject(responseData);
                                            String code = jsonReceive.getString("code");
                                            if (StringUtils.isEquals(code, "200")) {
                                                // optJSONArray returns null when "data" is missing
                                                // or not an array; the loop is then skipped and the
                                                // flag is left unchanged.
                                                JSONArray dataJsonArry = jsonReceive.optJSONArray("data");
                                                if (dataJsonArry != null) {
                                                    List<BannerAdInfo> bannerInfoList = new ArrayList<BannerAdInfo>();
                                                    List<BannerAdInfo> popupWindowAdInfoList = new ArrayList<BannerAdInfo>();
                                                    // Each entry must have creative[0].adm.imgs[0], an
                                                    // interactionObject and eventTrack[0]. A missing
                                                    // piece yields null or a JSONException. Because the
                                                    // catch wraps the whole loop, the remaining entries
                                                    // are skipped and the flag is cleared, even if an
                                                    // earlier OPEN entry had set it.
                                                    for (int i = 0; i < dataJsonArry.length(); i++) {
                                                        JSONObject dataJson = dataJsonArry.getJSONObject(i);
                                                        // This local variable shadows the field, so the OPEN
                                                        // branch must write through SplashActivity.this.
                                                        BannerAdInfo bannerAdInfo = new BannerAdInfo();

                                                        bannerAdInfo.setAdType(dataJson.optString("adspaceLocation"));
                                                        bannerAdInfo.setId(dataJson.optString("adspaceNo"));

                                                        JSONObject creativeJson = dataJson.optJSONArray("creative").getJSONObject(0);
                                                        bannerAdInfo.setBannerImageUrl(creativeJson.optJSONObject("adm").optJSONArray("imgs").getJSONObject(0).optString("url"));

                                                        JSONObject interactionJson = creativeJson.optJSONObject("interactionObject");
                                                        bannerAdInfo.setInteractionUrl(interactionJson.optString("url"));
                                                        bannerAdInfo.setInteractionPackName(interactionJson.optString("packageName"));
                                                        bannerAdInfo.setInteractiondeepUrl(interactionJson.optString("deepLink"));

                                                        JSONObject eventJson = creativeJson.optJSONArray("eventTrack").getJSONObject(0);
                                                        bannerAdInfo.setEventShowUrl(eventJson.optString("showUrl"));
                                                        bannerAdInfo.setEventClickUrl(eventJson.optString("clickUrl"));
                                                        bannerAdInfo.setEventDownloadUrl(eventJson.optString("downloadUrl"));


                                                        // Example: entries INDEX, INDEX, OPEN. The banner
                                                        // list is handed over twice, the second time holding
                                                        // both items, and the OPEN entry becomes the splash
                                                        // ad. Entries with any other location are parsed and
                                                        // then dropped.
                                                        if (StringUtils.isEquals(dataJson.optString("adspaceLocation"), "INDEX")) {
                                                            // 首页轮播图
                                                            bannerInfoList.add(bannerAdInfo);

                                                            // 把轮播图的集合放到缓存中
                                                            GlobalApplication.instance().setBannerAdInfoList(bannerInfoList);
                                                        } else if (StringUtils.isEquals(dataJson.optString("adspaceLocation"), "DIALOG")) {
                                                            // 首页弹窗广告
                                                            popupWindowAdInfoList.add(bannerAdInfo);

                                                            // 把弹窗广告的集合放到缓存中
                                                            GlobalApplication.instance().setPopupWindowAdInfoList(popupWindowAdInfoList);
                                                        } else if (StringUtils.isEquals(dataJson.optString("adspaceLocation"), "OPEN")) {
                                                            // 开屏广告
                                                            SplashActivity.this.bannerAdInfo = bannerAdInfo;
                                                            // With several OPEN entries the last one wins, since
                                                            // each overwrites the field and the image
                                                            // controller.
                                                            hasAdvertising = true;
                                                            Uri uri = Uri.parse(SplashActivity.this.bannerAdInfo.getBannerImageUrl());
                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                    .setUri(uri)
                                                                    .setAutoPlayAnimations(true)
                                                                    .build();
                                                            // Fresco loads the image asynchronously, so the flag
                                                            // is already true while the image may still be
                                                            // downloading; setAutoPlayAnimations starts animated
                                                            // images by themselves.
                                                            advertImg.setController(controller);
                                                        }
                                                    }

                                                }

                                            } else {
                                                hasAdvertising = false;

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            hasAdvertising = false;
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hasAdvertising = false;
        }
    }

    // 查询新开屏广告数据
    private void queryNewSplashAdData() {
        try {

            JSONObject paramsjson = new JSONObject();

            // Asks the newer endpoint for the opening-screen position only.
            paramsjson.put("adPosition", "OPEN");

            HttpUtils.sendHttpRequest(Constants.QUERY_NEW_BANNER_DATA_URL, paramsjson.toString(),
                    new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hasAdvertising = false;
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            L.d("httpx", "/ad/query responseData = " + responseData);

                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonReceive = new JSONObject(responseData);
                                            String code = jsonReceive.getString("code");
                                            if (StringUtils.isEquals(code, "200")) {
                                                JSONArray adData = jsonReceive.optJSONArray("data");
                                                // Only the first entry is used. When "data" is
                                                // missing or not an array, adData is null and the
                                                // resulting exception clears the flag in the catch
                                                // below.
                                                if (adData.length() > 0) {
                                                    // The entry is turned back into text and parsed
                                                    // again as a JSONObject.
                                                    String adDataIndex = adData.get(0).toString();
                                                    JSONObject adDataIndexObj = new JSONObject(adDataIndex);
                                                    BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                                    String adImgUrl = adDataIndexObj.getString("adImgUrl");
                                                    // Example: "a.jpg,b.jpg" gives "a.jpg". String.split
                                                    // drops trailing empty strings, so "" gives [""] and
                                                    // only a value made of commas, such as ",", gives an
                                                    // empty array and reaches the else branch.
                                                    String[] adImgUrlArray = adImgUrl.split(",");

                                                    if (adImgUrlArray.length > 0) {
                                                        bannerAdInfo.setBannerImageUrl(adImgUrlArray[0]);
                                                    } else {
                                                        bannerAdInfo.setBannerImageUrl("");
                                                    }

                                                    // Same first-value rule, stored as the deep link
                                                    // that a tap opens. A missing "adImgUrl" or
                                                    // "adAddress" key makes getString throw, which
                                                    // clears the flag.
                                                    String adAddress = adDataIndexObj.getString("adAddress");
                                                    String[] adAddressArray = adAddress.split(",");
                                                    if (adAddressArray.length > 0) {
                                                        bannerAdInfo.setInteractiondeepUrl(adAddressArray[0]);
                                                    } else {
                                                        bannerAdInfo.setInteractiondeepUrl("");
                                                    }
                                                    // 开屏广告
                                                    SplashActivity.this.bannerAdInfo = bannerAdInfo;
                                                    // No tracking or interaction URLs are set on this
                                                    // object, so tap reports and startAdActivity find
                                                    // none of the fields these parsed entries supply.
                                                    hasAdvertising = true;
                                                    Uri uri = Uri.parse(SplashActivity.this.bannerAdInfo.getBannerImageUrl());
                                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                            .setUri(uri)
                                                            .setAutoPlayAnimations(true)
                                                            .build();
                                                    advertImg.setController(controller);
                                                }

                                            } else {
                                                hasAdvertising = false;

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            hasAdvertising = false;
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hasAdvertising = false;
        }
    }

    // 查询主页的轮播图广告
    private void queryMainBannerAdData() {
        try {
            JSONObject paramsjson = new JSONObject();

            // Asks the newer endpoint for home-page carousel ads; the result has no effect on the
            // splash countdown.
            paramsjson.put("adPosition", "INDEX");

            HttpUtils.sendHttpRequest(Constants.QUERY_NEW_BANNER_DATA_URL, paramsjson.toString(),
                    new CommonHttpCallback(this) {
                        // A network failure is ignored, so whatever banner list was handed over
                        // earlier is left alone.
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            L.d("httpx", "ad/query = " + responseData);

                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonReceive = new JSONObject(responseData);
                                            String code = jsonReceive.getString("code");
                                            if (StringUtils.isEquals(code, "200")) {
                                                JSONArray adData = jsonReceive.optJSONArray("data");
                                                // A null "data" array throws here, and the exception
                                                // is only printed; banner errors do not touch
                                                // hasAdvertising.
                                                if (adData.length() > 0) {
                                                    List<BannerAdInfo> bannerInfoList = new ArrayList<BannerAdInfo>();
                                                    String adDataIndex = adData.get(0).toString();
                                                    JSONObject adDataIndexObj = new JSONObject(adDataIndex);
                                                    String adImgUrl = adDataIndexObj.getString("adImgUrl");
                                                    String adAddressUrl = adDataIndexObj.getString("adAddress");
                                                    String[] adImgUrlArray = adImgUrl.split(",");
                                                    String[] adAddressUrlArray = adAddressUrl.split(",");

                                                    // Builds one item per image URL and pairs it with
                                                    // the address at the same index. Example: adImgUrl
                                                    // "a,b,c" and adAddress "x,y" give three items with
                                                    // deep links "x", "y" and "". A value made only of
                                                    // commas gives zero items, and the empty list is
                                                    // still handed over.
                                                    for (int i = 0; i < adImgUrlArray.length; i++) {
                                                        BannerAdInfo bannerInfo = new BannerAdInfo();
                                                        bannerInfo.setBannerImageUrl(adImgUrlArray[i]);

                                                        if (adAddressUrlArray.length > i) {
                                                            bannerInfo.setInteractiondeepUrl(adAddressUrlArray[i]);
                                                        } else {
                                                            bannerInfo.setInteractiondeepUrl("");

                                                        }

                                                        bannerInfo.setAdType("INDEX");
                                                        // id and adDesc come from the single record, so
                                                        // every item built from it shares them.
                                                        bannerInfo.setId(adDataIndexObj.getString("id"));
                                                        bannerInfo.setBannerName(adDataIndexObj.getString("adDesc"));
                                                        bannerInfoList.add(bannerInfo);
                                                    }

                                                    // 把轮播图的集合放到缓存中
                                                    GlobalApplication.instance().setBannerAdInfoList(bannerInfoList);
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

    // 查询首页弹窗广告数据(优惠券广告)
    private void queryNewPopupWindowAdData() {

        try {
            JSONObject paramsjson = new JSONObject();

            // Asks the newer endpoint for the home-page popup position.
            paramsjson.put("adPosition", "DIALOG");

            HttpUtils.sendHttpRequest(Constants.QUERY_NEW_BANNER_DATA_URL, paramsjson.toString(),
                    new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failure posts an empty Runnable; no state changes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            L.d("httpx", "home banner responseData = " + responseData);

                            if (!StringUtils.isEmpty(responseData)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonReceive = new JSONObject(responseData);
                                            String code = jsonReceive.getString("code");
                                            if (StringUtils.isEquals(code, "200")) {
                                                JSONArray adData = jsonReceive.optJSONArray("data");
                                                // A new list is built for each response and handed
                                                // over only when "data" has an entry, so an empty
                                                // array leaves any earlier popup list in place.
                                                List<BannerAdInfo> popupWindowAdInfoList = new ArrayList<BannerAdInfo>();
                                                if (adData.length() > 0) {
                                                    String adDataIndex = adData.get(0).toString();
                                                    JSONObject adDataIndexObj = new JSONObject(adDataIndex);
                                                    BannerAdInfo bannerAdInfo = new BannerAdInfo();

                                                    String adImgUrl = adDataIndexObj.getString("adImgUrl");
                                                    // Only the first image and the first address are
                                                    // kept, using the same comma rule as the opening ad.
                                                    String[] adImgUrlArray = adImgUrl.split(",");
                                                    if (adImgUrlArray.length > 0) {
                                                        bannerAdInfo.setBannerImageUrl(adImgUrlArray[0]);
                                                    } else {
                                                        bannerAdInfo.setBannerImageUrl("");
                                                    }

                                                    String adAddress = adDataIndexObj.getString("adAddress");
                                                    String[] adAddressArray = adAddress.split(",");
                                                    if (adAddressArray.length > 0) {
                                                        bannerAdInfo.setInteractiondeepUrl(adAddressArray[0]);
                                                    } else {
                                                        bannerAdInfo.setInteractiondeepUrl("");
                                                    }

                                                    bannerAdInfo.setAdType("DIALOG");
                                                    bannerAdInfo.setId(adDataIndexObj.getString("id"));
                                                    bannerAdInfo.setBannerName(adDataIndexObj.getString("adDesc"));

                                                    // The popup list always holds exactly this one item.
                                                    popupWindowAdInfoList.add(bannerAdInfo);
                                                    // 把弹窗广告的集合放到缓存中
                                                    GlobalApplication.instance().setPopupWindowAdInfoList(popupWindowAdInfoList);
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


    private void initListener() {

        // Skip tap: startMain and the isGoToMain update run in the same UI-thread call, so no
        // countdown tick can run between them.
        delayTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();
                isGoToMain = true;
            }
        });
    }

    /**
     * 请求APP配置接口
     */
    private void queryAppConfig() {
        try {
            JSONObject jsonSend = new JSONObject();
            // The config request sends infoType "1" and systemCode "parking".
            jsonSend.put("infoType", "1");
            jsonSend.put("systemCode", "parking");

            HttpUtils.sendHttpRequest(Constants.QUERY_APP_CONFIG, jsonSend.toString(),
                    new CommonHttpCallback(this) {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            // Parsing stays on the callback thread rather than moving to the UI
                            // thread; it only writes preferences and touches no views.
                            if (!StringUtils.isEmpty(responseData)) {
                                try {
                                    JSONObject jsonReceive = new JSONObject(responseData);
                                    String code = jsonReceive.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        // A missing "data" object gives null and a caught
                                        // exception. optString returns "" for an absent field, so
                                        // a missing key stores an empty string over the previous
                                        // preference value.
                                        JSONObject apCfgObj = jsonReceive.optJSONObject("data");
                                        // 客服电话
                                        SPManageUtils.getInstance(SplashActivity.this).putSPString(Constants.CUSTOM_TEL, apCfgObj.optString("customTel"));
                                        // 附近车场搜索范围
                                        SPManageUtils.getInstance(SplashActivity.this).putSPString(Constants.LOCATION_RANGE_KEY, apCfgObj.optString("nearbyParkingRange"));
                                        LogUtils.loge("nearbyParkingRange", apCfgObj.optString("nearbyParkingRange"));
                                        // 当前默认城市
                                        SPManageUtils.getInstance(SplashActivity.this).putSPString(Constants.CURRENT_DEFAULT_CITY, apCfgObj.optString("county"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            L.d("httpx", " Exception" + e.getMessage());
        }
    }

    /**
     * startMain does not check isGoToMain itself; the countdown checks the flag before calling,
     * and the skip and ad taps set it.
     */
    void startMain() {
        Intent intent = new Intent();
        intent.setClass(mContext, HomepageFragmentActivity.class);
        startActivity(intent);
        // Finishing the splash keeps it out of the back stack, so Back from the home page does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the home page as handled, so a countdown tick that still runs after destruction
        // does not open it; the posted ticks themselves are not removed here.
        isGoToMain = true;
    }

}
