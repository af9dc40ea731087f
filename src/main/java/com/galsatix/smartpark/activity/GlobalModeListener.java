/*
 * Drives the DCloud SDK core lifecycle for one activity. onCoreReady initializes the SDK with the
 * core and requests all feature modules. onCoreInitEnd then starts the web app at "/apps/jstapp"
 * in that activity and attaches a status listener to it. The same object also serves as the
 * splash-view callback and returns no view.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

class GlobalModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
    Activity activity;
    /**
     * Stays null until onCoreInitEnd stores the started app.
     */
    IApp app = null;

    public GlobalModeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        String appid = "/apps/jstapp";
        String argument = "";
        app = SDK.startWebApp(activity, appid, argument,
                new IWebviewStateListener() {
                    @Override
                    public Object onCallBack(int pType, Object pArgs) {
                        // Every callback type, including 3, returns null without further action.
                        switch (pType) {
                            case 3:
                                break;
                        }
                        return null;
                    }
                }, this);
        app.setIAppStatusListener(new IApp.IAppStatusListener() {
            @Override
            public boolean onStop() {
                return false;
            }

            @Override
            public void onStart() {
                int index = 0;
                int x = index + 1;
            }

            @Override
            public void onPause(IApp pApp, IApp pNewPause) {

            }

            @Override
            public String onStoped(boolean callback, String url) {
                return null;
            }
        });
    }

    /**
     * 引擎初始化完毕后，会回调此方法。
     *
     * @param pCore 内核
     */
    @Override
    public void onCoreReady(ICore pCore) {
        // The SDK is initialized with the core before any feature modules are requested.
        SDK.initSDK(pCore);
        // 请求全部功能模块
        SDK.requestAllFeature();
    }

    /**
     * 引擎停止运行时，将回调此方法。
     */
    @Override
    public boolean onCoreStop() {
        return false;
    }

    @Override
    public Object onCreateSplash(Context pContextWrapper) {
        return null;
    }

    @Override
    public void onCloseSplash() {
    }

}
