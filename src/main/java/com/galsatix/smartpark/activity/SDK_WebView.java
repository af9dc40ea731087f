package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.event.WebAppCloseEvent;
import com.galsatix.smartpark.event.WechatShareEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

/**
 * Host activity of the DCloud web app fragment SDK_WebApp; the intent's extras are handed to the
 * fragment as its arguments. Closes when the page asks to close the web app (JsHelper type 16),
 * and shows the share sheet when it asks to share (JsHelper type 19).
 */
public class SDK_WebView extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_webview);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            SDK_WebApp webApp = new SDK_WebApp();
            webApp.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_sdk_webview, webApp).commit();
        }
    }

    public void onEventMainThread(WebAppCloseEvent event) {
        finish();
    }

    /**
     * The share sheet, as WebViewActivity's bridge type 19 shows it; once a share is handed on, the
     * page's callback gets the channel (e.g. WEIXIN).
     */
    public void onEventMainThread(WechatShareEvent event) {
        final SharePopupWindow sharePopWindow = new SharePopupWindow(this, getApplicationContext(), event.getShareData(), false);
        sharePopWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
            @Override
            public void onPopupWindowShare() {
                JSUtil.execCallback(JsHelper.getWxShareWebView(), JsHelper.getWxSharecallBackID(),
                        new JSONArray().put(sharePopWindow.getmShareType()), JSUtil.OK, false);
            }
        });
        sharePopWindow.show(findViewById(R.id.fl_sdk_webview));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
