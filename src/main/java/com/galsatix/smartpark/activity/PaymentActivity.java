/*
 * Starts a payment with the charge JSON from the launching intent, then reports the result that
 * PayHelper hands to payResult. The result goes out as a broadcast when isFromWebview is true, and
 * otherwise as a callback to the payment web view that JsHelper holds. Either way it is a JsEvent
 * of type 8. The activity registers on EventBus in onCreate and unregisters in onDestroy, so it
 * can receive WXPayResultEvent and store it as its activity result. It finishes after payResult,
 * or on its second resume if no result came.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.JsonUtils;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.helper.PayHelper;

import org.json.JSONArray;

public class PaymentActivity extends Activity implements PayResultCallBack {
    /**
     * True sends the result by broadcast; false sends it through the JsHelper web view callback.
     */
    private boolean isFromWebview;
    private boolean hasResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_wx);
        Intent intent = getIntent();
        String chargeJson = intent.getStringExtra("chargeJson");
        isFromWebview = intent.getBooleanExtra("isFromWebview", false);
        PayHelper payHelper = new PayHelper(this);
        payHelper.doPay(chargeJson);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("TAG", "PaymentActivity:onResume");
        // A second resume means the user came back from the payment screen; if payResult has not
        // run, the activity closes without reporting anything.
        if (hasResumed) {
            finish();
        }
        hasResumed = true;
    }

    @Override
    public void payResult(String result) {
        L.i("TAG", "PaymentActivity:payResult():" + result);
        if (isFromWebview) {
            JsEvent event = new JsEvent();
            event.setType(8);
            event.setPayResult(result);
            String params = JsonUtils.toJson(event);
            Intent intent = new Intent();
            // Receivers of this action find the serialized JsEvent in the PAY_RESULT extra.
            intent.setAction("com.galsatix.jstc.alipayresult");
            intent.putExtra("PAY_RESULT", params);
            sendBroadcast(intent);
        } else {
            IWebview pWebview = JsHelper.getPaymentWebview();
            String mCallbackID = JsHelper.getPaymentCallBackID();
            if (pWebview != null) {
                JSONArray newArray = new JSONArray();
                JsEvent event = new JsEvent();
                event.setType(8);
                event.setPayResult(result);
                String params = JsonUtils.toJson(event);
                newArray.put(params);
                L.e("TAG", "PaymentActivity:payResult():execCallback:" + event);
                JSUtil.execCallback(pWebview, mCallbackID, newArray, JSUtil.OK, false);
            }
        }
        finish();
    }

    /**
     * EventBus calls this by its name on the main thread. The raw WX result is set as this
     * activity's result and is only delivered to the caller once the activity finishes.
     */
    public void onEventMainThread(WXPayResultEvent e) {
        try {
            String payResult = e.getWxPayResult();
            Intent intent = new Intent();
            intent.putExtra("PAY_RESULT", payResult);
            setResult(Activity.RESULT_OK, intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
