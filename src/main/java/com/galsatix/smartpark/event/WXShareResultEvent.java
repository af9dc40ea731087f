package com.galsatix.smartpark.event;

/** A WeChat share has finished; shareResult is WeChat's answer code (0 shared, -2 cancelled). */
public class WXShareResultEvent {
    private String shareResult;

    public WXShareResultEvent(String shareResult) {
        this.shareResult = shareResult;
    }

    public String getShareResult() {
        return shareResult;
    }
}
