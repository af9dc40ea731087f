/*
 * Handles a code decoded by the scanning base class: it turns the flashlight off, then branches on
 * the type. Type "0" sends the text as a charging pile serial, but only for a logged-in user. A
 * 200 reply opens the charging-state web page for the returned order, and other replies show a
 * toast and restart scanning. Type "1" opens the text as a payment URL in the web view and closes
 * this screen. UI work from the HTTP callbacks is posted with runOnUiThread.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import zbarcode.camera.CameraManager;

/**
 * 扫描界面
 */
public class CaptureActivity extends CaptureBaseActivity {
    /**
     * Set on each result. It supplies the login check, the session token and the context that
     * starts the web view.
     */
    private GlobalApplication mContext;

    @Override
    public void activityResult(String result, String type) {
        mContext = (GlobalApplication) this.getApplicationContext();
        findViewById(R.id.image_lamp).setBackgroundResource(R.drawable.ic_light_close);
        CameraManager cameraManager = new CameraManager(this);
        cameraManager.offLight();
        // A type other than "0" or "1" matches neither branch, so nothing more happens.
        if (StringUtils.isEquals(type, "0")) { // 充电桩
            if (mContext.isLogin()) {
                queryChargeScan(result);
            } else {
                // No request is sent and scanning is not restarted.
                T.showLong(mContext, "请先登录");
            }
        } else if (StringUtils.isEquals(type, "1")) { // 扫码支付
            scanPay(result);
        }
    }

    private void queryChargeScan(String result) {
        try {
            JSONObject requestParam = new JSONObject();
            requestParam.put("sn", result);
            HashMap<String, String> headParam = new HashMap<>();
            headParam.put("SESSIONNO", mContext.getToken());
            // Falls back to "1" when no TOP_ACCOUNT preference is stored.
            requestParam.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(headParam, Constants.QUERY_SCAN_CHARGE, requestParam.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // A failure only logs and then restarts scanning on the main thread.
                    L.e(getClass(), "查询扫码结果失败,请重试");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanAgain();
                        }
                    });
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-successful status throws here, so no toast or rescan follows.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // Read here on the callback thread, before posting, because an OkHttp body can
                    // be consumed only once.
                    final String responseData = response.body().string();
                    L.e(getClass(), "接收返回的数据：" + responseData);
                    // An empty body is dropped without any feedback.
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObject = new JSONObject(responseData);
                                    // "data" is parsed before the code is checked, so a reply
                                    // without an object there reaches the catch below whatever its
                                    // code.
                                    String data = responseObject.getString("data");
                                    JSONObject objectData = new JSONObject(data);
                                    String msg = responseObject.getString("msg");
                                    // getString coerces a numeric code, so 200 becomes "200" and
                                    // matches.
                                    if (StringUtils.isEquals(responseObject.getString("code"), "200")) {
                                        String ordid = objectData.getString("ordid");
                                        JSONObject requestParam = new JSONObject();
                                        requestParam.put("orderId", ordid);
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, WebViewActivity.class);
                                        intent.putExtra("WEBVIEW_URL_INTENT", Constants.SCAN_CHARGE_STATE);
                                        intent.putExtra("WEBVIEW_PARAM_INTENT", requestParam.toString());
                                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                                        // NEW_TASK is required because the start goes through the
                                        // application context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    } else if (StringUtils.isEquals(responseObject.getString("code"), "1438")) {
                                        T.showShort(CaptureActivity.this, "您有充电中的订单，请结束充电后在试！");
                                        scanAgain();
                                    } else {
                                        T.showShort(CaptureActivity.this, msg);
                                        scanAgain();
                                    }
                                } catch (JSONException e) {
                                    // Missing fields or bad JSON are reported as a charge failure,
                                    // and scanning restarts.
                                    T.showShort(CaptureActivity.this, "充电失败");
                                    scanAgain();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void scanPay(String result) {
        String url = result;
        // Unless "toPage?" occurs, "&fromType=app" is appended, e.g. "pay?id=5" becomes
        // "pay?id=5&fromType=app".
        if (!result.contains("toPage?")) {
            url = result + "&fromType=app";
        }
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Unlike the charging path, the scanner closes once the payment page launches.
        finish();
    }


}
