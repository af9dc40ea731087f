package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.event.WebAppCloseEvent;

import de.greenrobot.event.EventBus;

/**
 * Host activity of the DCloud web app fragment SDK_WebApp; the intent's extras are handed to the
 * fragment as its arguments. Closes when the page asks to close the web app (JsHelper type 16).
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

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
