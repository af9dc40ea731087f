// Stand-in for DCloud's EntryProxy: starts the web runtime core for a host activity and forwards its lifecycle.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.internal.sdk.WebApp;

public class EntryProxy {
    private final ICore.ICoreStatusListener mListener;
    private final ICore mCore = new ICore() {
    };

    private EntryProxy(ICore.ICoreStatusListener listener) {
        mListener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(listener);
    }

    /** The core comes up after the host's current step: onCoreReady, then onCoreInitEnd. */
    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splashView) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onCoreReady(mCore);
            mListener.onCoreInitEnd(mCore);
        });
    }

    public void onPause(Activity activity) {
        for (WebApp app : SDK.appsOf(activity)) {
            app.pause();
        }
    }

    public void onResume(Activity activity) {
        for (WebApp app : SDK.appsOf(activity)) {
            app.resume();
        }
    }

    public void onStop(Activity activity) {
        for (WebApp app : SDK.appsOf(activity)) {
            app.stop();
        }
        mListener.onCoreStop();
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
        // the web view lays itself out again; nothing else in the runtime depends on orientation
    }

    /** No plugin of this app listens for system events, so none is consumed. */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        return false;
    }
}
