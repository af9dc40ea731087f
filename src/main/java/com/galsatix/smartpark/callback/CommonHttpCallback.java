/*
 * Checks each HTTP response for account-level status values and wipes stored preferences when one
 * appears. onResponse buffers the whole body, reads a UTF-8 string from a clone of the buffer,
 * parses it as JSON, and takes "resType" and "code" when present. A resType of "09", or a code of
 * "2001" or "MB403", triggers GlobalApplication.clearPreferences(). "MB403" also shows a
 * frozen-account toast on the UI thread of the supplied activity.
 */
package com.galsatix.smartpark.callback;

import android.app.Activity;
import android.util.Log;

import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有请求的公共响应处理
 * 用于响应code为指定值的统一处理
 */
public class CommonHttpCallback implements Callback {

    /**
     * May be null; the toast is then skipped, but preferences are still cleared.
     */
    private Activity mActivity;

    public CommonHttpCallback(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Buffers the full body. Reading from buffer.clone() leaves the original bytes in the
            // buffer instead of consuming them.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset UTF8 = Charset.forName("UTF-8");
            String responseText = buffer.clone().readString(UTF8);

            JSONObject data = null;
            String resType = "";//返回数据类型
            String code = "";//用户账号异常返回码

            data = new JSONObject(responseText);
            // The substring test looks at the whole serialized object, so a nested key or value
            // can also match. optString then falls back when the top level lacks the key, and no
            // code value matches.
            if (data.toString().contains("resType")) {
                resType = data.optString("resType");
            }
            if (data.toString().contains("code")) {
                code = data.optString("code");
            }
            Log.d("JS_PARKING_APP", "onResponse: " + responseText);
            if (StringUtils.isEquals(resType, "09")
                    || StringUtils.isEquals(code, "2001")
                    || StringUtils.isEquals(code, "MB403")) {
                if (StringUtils.isEquals(code, "MB403")) {
                    if (null != mActivity) {
                        // OkHttp callbacks run off the main thread, so the toast is posted to the
                        // activity's UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(GlobalApplication.instance(), "账号已冻结，请联系客服人员反馈情况");
                            }
                        });
                    }
                }
                // Runs for all three values, including MB403, right after the toast is queued.
                GlobalApplication.clearPreferences();
            }
        } catch (JSONException e) {
            // A body that is not a JSON object is only logged; nothing is cleared in that case.
            e.printStackTrace();
        }
    }
}
