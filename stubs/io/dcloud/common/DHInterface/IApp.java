// Stand-in for DCloud's IApp: a running web app.
package io.dcloud.common.DHInterface;

public interface IApp {
    void setIAppStatusListener(IAppStatusListener listener);

    IWebAppRootView obtainWebAppRootView();

    interface IAppStatusListener {
        boolean onStop();

        void onStart();

        void onPause(IApp app, IApp newApp);

        String onStoped(boolean stoped, String launchAppid);
    }
}
