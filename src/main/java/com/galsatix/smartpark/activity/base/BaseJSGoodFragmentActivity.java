/*
 * Base fragment-activity with the same foreground tracking and parking-overtime popup as the plain
 * base activity, plus a restart rule in initBaseData. After caching the application object it logs
 * the login state. When no user is logged in and the page is being rebuilt from saved state, it
 * opens the app's launch intent.
 */
package com.galsatix.smartpark.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragmentActivity;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.view.ParkingOverTimePopupWindow;

/**
 * 优化层页面的基类
 */
public abstract class BaseJSGoodFragmentActivity extends BaseJSJKFragmentActivity {
    protected GlobalApplication mContext;
    private boolean isFront;
    protected void initBaseView(Bundle savedInstanceState) {
        super.initBaseView(savedInstanceState);
    }

    /**
     * The body is empty, so this class builds no views of its own.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        super.initBaseData(savedInstanceState);
        mContext = (GlobalApplication) getApplicationContext();
        L.d(getClass(), "context = " + mContext + ", isLogin=" + (mContext == null ? " not login " : mContext.isLogin()) + ", savedInstanceState = " + savedInstanceState);

        // 未登录且由系统恢复时，重新启动应用入口
        if (mContext == null || !mContext.isLogin()) {
            if (savedInstanceState != null) {
                // A non-null savedInstanceState means the system is restoring this page rather
                // than the user opening it fresh. CLEAR_TOP closes activities above the launch
                // activity if it is already in the task.
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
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
        isFront = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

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

}
