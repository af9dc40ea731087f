/*
 * Fragment that hosts a DCloud web app inside its layout. initView inflates the page and finds the
 * container frame, and initData shows a loading dialog and asks the subclass to fill mWebAppUrl
 * and mWebAppParam. onActivityCreated hands both values and the container to a WebappModeListener,
 * then starts EntryProxy in web-app mode. The SDK then calls the listener: it initialises the SDK,
 * starts the web app, adds the web app's view hidden and shows it after the page loads. onDestroy
 * stops the proxy, and configuration changes and activity results are forwarded to it.
 */
package com.galsatix.smartpark.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;

import io.dcloud.EntryProxy;
import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public abstract class BaseWebAppFragment extends BaseJSJKFragment {


    /**
     * Created once per fragment instance, because onActivityCreated skips setup when it is already
     * set. onDestroy and onActivityResult call it without a null check, so they rely on
     * onActivityCreated having run.
     */
    public EntryProxy mEntryProxy = null;
    public WebappModeListener mWebappModeListener;
    /**
     * Both values are copied into the listener in onActivityCreated, so setWebAppUrlAndParam must
     * assign them before that call; later changes do not reach the running web app.
     */
    public String mWebAppUrl;
    public String mWebAppParam;
    private Bundle savedInstanceState;
    private FrameLayout mFlayoutWebappView;
    private FrameLayout flayout;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_webapp);
        mFlayoutWebappView = (FrameLayout) findContentViewById(R.id.flayout_webapp);
        L.i("info", "BaseWebAppFragment initView");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        showDefaultLoadingDialog("加载中...");
        L.i("info", "BaseWebAppFragment initData");
        //数据设置
        setWebAppUrlAndParam();

    }

    @Override
    public void onResume() {
        super.onResume();
        L.i("info", "BaseWebAppFragment onResume");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mEntryProxy == null) {
            flayout = new FrameLayout(getActivity());
            mWebappModeListener = new WebappModeListener(getActivity(), mFlayoutWebappView,mWebAppUrl,mWebAppParam);
            mEntryProxy = EntryProxy.init(getActivity(), mWebappModeListener);
            mEntryProxy.onCreate(getActivity(), savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
        }
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("info", "BaseWebAppFragment onDestroy");
        // 页面销毁时停止web应用，释放它的webview
        mEntryProxy.onStop(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Orientation is read from the current resources, not from newConfig. Any exception,
            // including one from the superclass call, is printed and swallowed.
            Configuration cf = this.getResources().getConfiguration(); //获取设置的配置信息
            int orientation = cf.orientation;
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
        // Arguments are packed as requestCode, resultCode, data, in that order. super is not
        // called, so only the web app receives the result.
        mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }


    /**
     * Subclasses set mWebAppUrl and mWebAppParam here; initData calls it after showing the loading
     * dialog.
     */
    protected abstract void setWebAppUrlAndParam();


    class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
        private Activity activity;
        private ViewGroup rootView;
        private IApp mWebApp;
        private String webappUrl;
        private String webappParam;
        private FrameLayout mSplashView;

        /**
         * Leaves webappUrl and webappParam null; only the four-argument form is used in this
         * class.
         */
        public WebappModeListener(Activity activity, ViewGroup rootView) {
            this.activity = activity;
            this.rootView = rootView;
        }
        public WebappModeListener(Activity activity, ViewGroup rootView,String webappUrl, String webappParam) {
            this.activity = activity;
            this.rootView = rootView;
            this.webappUrl = webappUrl;
            this.webappParam =webappParam;
        }

        @Override
        public void onCoreReady(ICore iCore) {
            SDK.initSDK(iCore);
            SDK.requestAllFeature();
        }

        @Override
        public void onCoreInitEnd(ICore iCore) {
            // Passing this as the last argument makes this listener the splash provider, so
            // onCreateSplash and onCloseSplash act on the same container.
            mWebApp = SDK.startWebApp(activity, webappUrl, webappParam, new IWebviewStateListener() {
                @Override
                public Object onCallBack(int pType, Object pArgs) {
                    switch (pType) {
                        // 页面加载完成
                        case 1:
                            dismissLoadingDialog();
                            // Reveals the view that the -1 case added invisibly.
                            mWebApp.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
                            break;
                        // webview 就绪，先隐藏加入根布局
                        case -1:
                            View view = (((IWebview) pArgs).obtainApp().obtainWebAppRootView().obtainMainView());
                            view.setVisibility(View.INVISIBLE);
                            if (rootView != null) {
                                // Index 0 puts the web view beneath later children, such as the
                                // splash frame that onCreateSplash appends, so the splash stays on
                                // top until it is removed.
                                rootView.addView(view, 0);
                            }
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            }, this);
            mWebApp.setIAppStatusListener(new IApp.IAppStatusListener() {
                @Override
                public void onStart() {
                }

                @Override
                public boolean onStop() {
                    // When the web app stops, its main view is detached from the container.
                    rootView.removeView(mWebApp.obtainWebAppRootView().obtainMainView());
                    return false;
                }

                @Override
                public void onPause(IApp iApp, IApp iApp1) {

                }

                @Override
                public String onStoped(boolean isKeyDown, String prompt) {
                    Log.i("JSTAPP", "onStoped");
                    return null;
                }
            });


        }

        @Override
        public boolean onCoreStop() {
            return false;
        }


        @Override
        public Object onCreateSplash(Context context) {
            // The splash is a plain frame with the SDK's splash drawable, appended on top of the
            // container. It is kept in mSplashView so onCloseSplash can remove it, and null is
            // returned to the SDK.
            mSplashView = new FrameLayout(activity);
            mSplashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
            rootView.addView(mSplashView);
            return null;
        }

        public void onCloseSplash() {
            rootView.removeView(mSplashView);
        }

    }


}
