// Stand-in for a running DCloud web app: one WebView page with the plus.bridge script, calling the app's native plugins.
package io.dcloud.feature.internal.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebApp implements IApp, IWebAppRootView, IWebview {
    /** Page side of the bridge: plus.bridge.exec(feature, action, args), callbackId(ok, err), callbackFromNative; fires "plusready". */
    private static final String BRIDGE_JS = "(function(){if(window.plus&&plus.bridge)return;var cbs={},n=0;window.plus=window.plus||{};"
            + "plus.runtime={arguments:%s};plus.bridge={callbackId:function(ok,err){var id='plus'+(n++);cbs[id]={ok:ok,err:err};return id;},"
            + "exec:function(f,a,args){DCloudBridge.exec(f,a,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,r){var c=cbs[id];if(!c)return;if(!r.keepCallback)delete cbs[id];"
            + "var fn=r.status==" + JSUtil.OK + "?c.ok:c.err;if(fn)fn.apply(null,r.message);}};"
            + "document.dispatchEvent(new Event('plusready'));})();";

    final Activity mActivity;
    private final String mUrl;
    private final String mArgs;
    private final JSONObject mFeatureClasses;
    private final Map<String, StandardFeature> mFeatures = new HashMap<>();
    private final IWebviewStateListener mStateListener;
    private final IOnCreateSplashView mSplashView;
    private WebView mWebView;
    private IAppStatusListener mStatusListener;
    private boolean mLoaded;

    WebApp(Activity activity, String appPath, String args, IWebviewStateListener stateListener, IOnCreateSplashView splashView) {
        mActivity = activity;
        mArgs = args == null ? "" : args;
        mStateListener = stateListener;
        mSplashView = splashView;
        if (appPath.contains("://")) {
            mUrl = appPath;
            mFeatureClasses = new JSONObject();
        } else {
            String dir = appPath.replaceAll("^/+|/+$", "") + "/www/";
            JSONObject manifest = readManifest(dir + "manifest.json");
            mUrl = "file:///android_asset/" + dir + manifest.optString("launch_path", "index.html");
            mFeatureClasses = manifest.has("features") ? manifest.optJSONObject("features") : new JSONObject();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    void start() {
        if (mSplashView != null) {
            mSplashView.onCreateSplash(mActivity);
        }
        mWebView = new WebView(mActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(this, "DCloudBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                evalJS(String.format(BRIDGE_JS, JSONObject.quote(mArgs)));
                if (!mLoaded) {
                    mLoaded = true;
                    mStateListener.onCallBack(1, WebApp.this);
                    if (mSplashView != null) {
                        mSplashView.onCloseSplash();
                    }
                }
            }
        });
        mStateListener.onCallBack(-1, this);
        mWebView.post(() -> {
            if (mStatusListener != null) {
                mStatusListener.onStart();
            }
            mWebView.loadUrl(mUrl);
        });
    }

    /** Called by the page through plus.bridge.exec; the plugin method runs on the main thread as (IWebview, JSONArray). */
    @JavascriptInterface
    public void exec(final String feature, final String action, final String argsJson) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                StandardFeature plugin = mFeatures.get(feature);
                if (plugin == null) {
                    if (!SDK.sAllFeatures || !mFeatureClasses.has(feature)) {
                        return;
                    }
                    // In this stub, plugin class names come from the "features" object of the
                    // app's manifest.json, whereas the DCloud runtime registers plugins in
                    // assets/data/dcloud_properties.xml.
                    plugin = (StandardFeature) Class.forName(mFeatureClasses.getString(feature)).newInstance();
                    plugin.onStart(mActivity, null, new String[0]);
                    mFeatures.put(feature, plugin);
                }
                plugin.getClass().getMethod(action, IWebview.class, JSONArray.class).invoke(plugin, this, new JSONArray(argsJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private JSONObject readManifest(String path) {
        try (InputStream in = mActivity.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void pause() {
        mWebView.onPause();
    }

    public void resume() {
        mWebView.onResume();
    }

    public void stop() {
        SDK.sApps.remove(this);
        if (mStatusListener != null) {
            mStatusListener.onStop();
        }
        mWebView.destroy();
        if (mStatusListener != null) {
            mStatusListener.onStoped(true, null);
        }
    }

    @Override
    public void evalJS(String js) {
        mWebView.post(() -> mWebView.evaluateJavascript(js, null));
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public void setIAppStatusListener(IAppStatusListener listener) {
        mStatusListener = listener;
    }

    @Override
    public IWebAppRootView obtainWebAppRootView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return mWebView;
    }
}
