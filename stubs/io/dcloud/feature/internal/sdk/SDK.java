// Stand-in for DCloud's SDK facade: starts a web app (a WebView over the app's www/ in assets, or a URL).
package io.dcloud.feature.internal.sdk;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.util.ArrayList;
import java.util.List;

public class SDK {
    public enum IntegratedMode { WEBAPP }

    static ICore sCore;
    static boolean sAllFeatures;
    static final List<WebApp> sApps = new ArrayList<>();

    public static void initSDK(ICore core) {
        sCore = core;
    }

    /** Lets pages call every native plugin the app's manifest.json lists under "features". */
    public static void requestAllFeature() {
        sAllFeatures = true;
    }

    public static IApp startWebApp(Activity activity, String appPath, String args, IWebviewStateListener stateListener, IOnCreateSplashView splashView) {
        WebApp app = new WebApp(activity, appPath, args, stateListener, splashView);
        sApps.add(app);
        app.start();
        return app;
    }

    public static List<WebApp> appsOf(Activity activity) {
        List<WebApp> apps = new ArrayList<>();
        for (WebApp app : sApps) {
            if (app.mActivity == activity) {
                apps.add(app);
            }
        }
        return apps;
    }
}
