package com.galsatix.smartpark.wxapi;

import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.event.WXPayResultEvent;
import com.galsatix.smartpark.util.JsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * WeChat starts this activity with its answer to a payment (handled as in WXEntryActivity); the
 * answer code goes to PaymentActivity (WXPayResultEvent) as the type 8 result the page reads.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        JsEvent event = new JsEvent();
        event.setType(8);
        event.setPayResult(String.valueOf(baseResp.errCode));
        EventBus.getDefault().post(new WXPayResultEvent(JsonUtils.toJson(event)));
    }
}
