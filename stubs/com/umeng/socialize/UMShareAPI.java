// Stand-in for Umeng share's UMShareAPI (sign-in through WeChat/QQ needs their apps and the vendor's service):
// sign-in is not available here, so every request starts and then ends in onError (callbacks on the main thread).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI sInstance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        unavailable(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        unavailable(platform, ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no sign-in screen is ever opened, so no result belongs to this API
    }

    private void unavailable(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onError(platform, action, new Throwable("第三方登录不可用"));
        });
    }
}
