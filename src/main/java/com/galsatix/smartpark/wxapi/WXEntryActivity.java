package com.galsatix.smartpark.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.WXShareResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat starts this activity with its answer to a share; the answer code goes to the page that
 * shared (WXShareResultEvent), and the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        EventBus.getDefault().post(new WXShareResultEvent(String.valueOf(baseResp.errCode)));
    }
}
