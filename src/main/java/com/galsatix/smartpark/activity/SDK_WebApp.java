/*
 * Fragment that hosts the DCloud web app runtime in WEBAPP mode inside its FrameLayout.
 * onActivityCreated sets up EntryProxy once, with a WebappModeListener. When the core is ready,
 * the listener initializes the SDK. When core init ends, it starts the app in /apps/jstapp/ with a
 * JSON launch string built from the session fields of GlobalApplication. The app's main view is
 * attached hidden at index 0 and shown when the splash closes, which also dismisses the loading
 * dialog. The fragment forwards pause, resume, destroy, configuration and activity results to the
 * proxy.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONObject;

/**
 * webapp集成方式
 */
public class SDK_WebApp extends BaseJSJKFragment {

    /**
     * Null until onActivityCreated; the lifecycle and result overrides below use it without a null
     * check, so they rely on that call having run.
     */
    EntryProxy mEntryProxy = null;
    private FrameLayout view = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = (FrameLayout) inflater.inflate(R.layout.fragment_fl, null);
        // The application object must be a GlobalApplication, or this cast throws.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        return view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps a re-created view from initializing the runtime a second time.
        if (null == mEntryProxy) {
            WebappModeListener listener = new WebappModeListener(getActivity(), view);
            mEntryProxy = EntryProxy.init(getActivity(), listener);
            mEntryProxy.onCreate(getActivity(), savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
            // The dialog stays up until onCloseSplash dismisses it.
            showDefaultLoadingDialog("加载中...");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        mEntryProxy.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment stops the runtime through onStop.
        mEntryProxy.onStop(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // The orientation is read from the current resources rather than from newConfig, and
            // any exception here is caught and printed.
            int orientation = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(getActivity(), orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on as an onActivityResult system event with the arguments in the
        // order requestCode, resultCode, data; super is not called.
        mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    /**
     * Set in onCreateView; onCoreInitEnd reads the session fields from it.
     */
    private GlobalApplication mContext;

    //WEBAPP模式的启动回调
    class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {

        View splashView = null;
        IApp app = null;
        Activity activity = null;
        ViewGroup rootView = null;

        /**
         * rootView is the fragment's FrameLayout, which receives the app's main view.
         */
        public WebappModeListener(Activity activity, ViewGroup rootView) {
            this.activity = activity;
            this.rootView = rootView;
        }


        @Override
        public void onCoreInitEnd(ICore coreHandler) {
            try {
                // Launch arguments reach the web app as one JSON string. The session fields come
                // from the application object, and data is the jstExtraData PaySDK hands on ("" when none).
                JSONObject requestJsonObject = new JSONObject();
                requestJsonObject.put("loadModule", "smartpark");
                requestJsonObject.put("clientId", mContext.getClientId());
                requestJsonObject.put("token", mContext.getToken());
                requestJsonObject.put("md5key", mContext.getMd5Key());
                requestJsonObject.put("userInfo", mContext.getUserInfo());
                requestJsonObject.put("data", getArguments() == null ? "" : getArguments().getString("jstExtraData", ""));
                //使用/apps/jstapp/文件夹里的应用页面，在core初始化完成后回调中启动应用
                app = SDK.startWebApp(activity, "/apps/jstapp/", requestJsonObject.toString(), new IWebviewStateListener() {
                    @Override
                    public Object onCallBack(int i, Object o) {
                        // Only code -1 does anything, and its payload is cast to IWebview; code 3
                        // and all others are ignored.
                        switch (i) {
                            case 3:
                                break;
                            case -1:
                                //通过IWebView对象可以获取当前View，只需要将View加入ViewGroup即可
                                View view = ((IWebview) o).obtainApp().obtainWebAppRootView().obtainMainView();
                                // The view stays hidden until onCloseSplash makes it visible.
                                view.setVisibility(View.INVISIBLE);
                                // A View can have only one parent, and addView throws if the view
                                // is still attached elsewhere.
                                if (null != view.getParent()) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }
                                // Index 0 places the web view below any other children of the
                                // FrameLayout.
                                rootView.addView(view, 0);
                                break;
                        }
                        return null;
                    }

                }, this);

                app.setIAppStatusListener(new IApp.IAppStatusListener() {
                    @Override
                    public boolean onStop() {
                        //当应用关闭的时候执行该回调
                        rootView.removeView(app.obtainWebAppRootView().obtainMainView());
                        return false;
                    }

                    @Override
                    public void onStart() {
                        Log.i("JSTAPP", "start");
                    }

                    @Override
                    public void onPause(IApp iApp, IApp newApp) {
                        Log.i("JSTAPP", "onPause");
                    }

                    @Override
                    public String onStoped(boolean appStoped, String launchAppid) {
                        Log.i("JSTAPP", "onStoped");
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCoreReady(ICore iCore) {
            // 初始化SDK并申请全部特权功能
            SDK.initSDK(iCore);
            SDK.requestAllFeature();
        }

        @Override
        public boolean onCoreStop() {
            return false;
        }

        @Override
        public Object onCreateSplash(Context context) {
            Log.d("TGA", "onCreateSplash()----");
            // No dialog is shown while the host activity is finishing.
            if (!activity.isFinishing()) {
                showDefaultLoadingDialog("加载中...");
            }
            return null;
        }

        @Override
        public void onCloseSplash() {
            Log.d("TGA", "onCloseSplash()----dismiss()");
            dismissLoadingDialog();
            // app is set in onCoreInitEnd; its main view may not exist yet, so it is checked
            // before being shown.
            if (null != app.obtainWebAppRootView().obtainMainView()) {
                app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
            }
        }
    }
}
