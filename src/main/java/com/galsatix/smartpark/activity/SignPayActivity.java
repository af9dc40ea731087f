/*
 * Opens the URL from the launching intent through WebviewHelper and waits for the user to come
 * back. On the second onResume it sends a JsEvent of type 13 to the web view callback that
 * JsHelper holds. It then finishes and posts SignPayCloseEvent(true) on EventBus.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.SignPayCloseEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.JsonUtils;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import jst.com.paylibrary.helper.WebviewHelper;

import org.json.JSONArray;

public class SignPayActivity extends Activity {
    /**
     * The first resume follows onCreate; any later resume means the opened page has been left.
     */
    private boolean hasResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        L.d("TAG", "SignPayActivity:onCreate-open:" + url);
        WebviewHelper webviewHelper = new WebviewHelper(this);
        webviewHelper.openWindow(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("TAG", "PaymentActivity:onResume");
        if (hasResumed) {
            IWebview pWebview = JsHelper.getWebview();
            String mCallbackID = JsHelper.getCallBackID();
            if (pWebview != null) {
                JSONArray newArray = new JSONArray();
                JsEvent event = new JsEvent();
                // The event carries only its type, with no data.
                event.setType(13);
                String params = JsonUtils.toJson(event);
                newArray.put(params);
                L.e("TAG", "PaymentActivity:payResult():execCallback:" + event);
                JSUtil.execCallback(pWebview, mCallbackID, newArray, JSUtil.OK, false);
            }
            finish();
            // finish() only schedules closing, so this post still runs afterward.
            EventBus.getDefault().post(new SignPayCloseEvent(true));
        }
        hasResumed = true;
    }
}
