package com.galsatix.smartpark.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.util.JsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat starts this activity with its answer to a payment; the answer code goes to
 * PaymentActivity (WXPayResultEvent) as the type 8 result the page reads, and the activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, GlobalApplication.instance().getAppConfig().getWxAppId()).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        JsEvent event = new JsEvent();
        event.setType(8);
        event.setPayResult(String.valueOf(baseResp.errCode));
        EventBus.getDefault().post(new WXPayResultEvent(JsonUtils.toJson(event)));
    }
}
