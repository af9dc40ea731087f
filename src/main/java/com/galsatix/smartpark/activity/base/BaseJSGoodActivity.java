/*
 * Base activity that caches the application object, tracks whether the page is in front, and
 * filters app-wide events and launches. initBaseData stores the application in mContext, which
 * onEventMainThread reads to check login. onResume and onStop toggle isFront, so the
 * parking-overtime popup opens only on the page the user can see. Each launch that reaches
 * startActivityForResult first passes checkDoubleClick, which keeps mClickTime and
 * mActivityJumpTag across calls.
 */
package com.galsatix.smartpark.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galsatix.jsjklibrary.activity.BaseJSJKActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.view.ParkingOverTimePopupWindow;

/**
 * 优化层页面的基类
 */
public abstract class BaseJSGoodActivity extends BaseJSJKActivity {
    protected GlobalApplication mContext;
    private boolean isFront;

    private long mClickTime;
    private String mActivityJumpTag;

    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        super.initBaseView(savedInstanceState);
    }

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        super.initBaseData(savedInstanceState);
        mContext = (GlobalApplication) getApplicationContext();
    }

    public void onEventMainThread(ParkingOverTimeEvent event) {
        // 没有登陆或者当前activity没有处于前台(处于后台)时，不弹窗
        if (!mContext.isLogin() || !isFront) {
            return;
        }
        new ParkingOverTimePopupWindow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFront stays true through onPause and clears only in onStop, so a page still visible
        // behind a dialog counts as in front.
        isFront = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    protected boolean checkDoubleClick(Intent intent) {

        String tag;
        if (intent.getComponent() != null) {
            tag = intent.getComponent().getClassName();
        } else {
            if (intent.getAction() != null) {
                tag = intent.getAction();
            } else {
                // Intents with neither a component nor an action are never throttled, and they
                // leave the stored tag and time untouched.
                return true;
            }
        }
        boolean result = true;
        // Example with the same target: a launch at uptime 1000 then one at 1300 gives 1000 >=
        // 800, so the second is blocked. The time is still updated, so a third at 1600 compares
        // against 1300 and is blocked too.
        if (tag.equals(mActivityJumpTag)) {
            //点击间隔少于500毫秒
            if (mClickTime >= SystemClock.uptimeMillis() - 500) {
                result = false;
                Log.e("111111111", "checkDoubleClick: 点击频繁");
            }
        }

        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return result;
    }

}
