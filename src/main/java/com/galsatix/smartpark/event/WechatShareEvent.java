package com.galsatix.smartpark.event;

/** H5 asks to share to WeChat; shareData is the share JSON. */
public class WechatShareEvent {
    private String shareData;

    public WechatShareEvent(String shareData) {
        this.shareData = shareData;
    }

    public String getShareData() {
        return shareData;
    }
}
