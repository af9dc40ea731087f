// Stand-in for Alipay's OpenAuthTask (account sign-in needs the Alipay app): sign-in is not available here,
// the callback gets a code other than 9000 (success).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    private static final int NOT_INSTALLED = 4001;

    public enum BizType { AccountAuth }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bizContent);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean isShowLoading) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(NOT_INSTALLED, "支付宝登录不可用", new Bundle()));
    }
}
