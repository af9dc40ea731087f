package com.galsatix.smartpark.event;

/** H5 asks to close the web app. */
public class WebAppCloseEvent {
    private boolean closeWebApp;

    public WebAppCloseEvent(boolean closeWebApp) {
        this.closeWebApp = closeWebApp;
    }
}
