/*
 * Carries a single boolean flag, named for showing an ad, which setShowAd can change after
 * construction.
 */
package com.galsatix.smartpark.event;

public class ShowAdEvent {
    private boolean isShowAd;

    public ShowAdEvent(boolean isShowAd){
        this.isShowAd=isShowAd;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    public void setShowAd(boolean showAd) {
        isShowAd = showAd;
    }
}
