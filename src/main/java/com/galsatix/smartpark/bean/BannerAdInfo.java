/*
 * Plain data holder for one ad or banner entry, made of private string fields and one int, each
 * exposed through accessors. There is no logic. Any field left unset reads as null, or as 0 for
 * resourceId.
 */
package com.galsatix.smartpark.bean;

/** An ad or banner: splash, home carousel ("INDEX"), pop-up ("DIALOG") or mall banner. */
public class BannerAdInfo {
    private String id;
    /**
     * Compared as text: values such as "INDEX" and "DIALOG" are plain strings, so a change in case
     * or spelling in the data would not match.
     */
    private String adType;
    private String bannerImageUrl;
    private String bannerName;
    private String skipName;
    private String jumpType;
    private String shopId;
    /**
     * Because this is a primitive int, an unset value reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int resourceId;
    private String interactionUrl;
    private String interactionPackName;
    private String interactiondeepUrl;
    /**
     * The show, click and download event fields hold URLs as plain strings; nothing here checks or
     * encodes them.
     */
    private String eventShowUrl;
    private String eventClickUrl;
    private String eventDownloadUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getSkipName() {
        return skipName;
    }

    public void setSkipName(String skipName) {
        this.skipName = skipName;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getInteractionUrl() {
        return interactionUrl;
    }

    public void setInteractionUrl(String interactionUrl) {
        this.interactionUrl = interactionUrl;
    }

    public void setInteractionPackName(String interactionPackName) {
        this.interactionPackName = interactionPackName;
    }

    public String getInteractiondeepUrl() {
        return interactiondeepUrl;
    }

    public void setInteractiondeepUrl(String interactiondeepUrl) {
        this.interactiondeepUrl = interactiondeepUrl;
    }

    public String getEventShowUrl() {
        return eventShowUrl;
    }

    public void setEventShowUrl(String eventShowUrl) {
        this.eventShowUrl = eventShowUrl;
    }

    public String getEventClickUrl() {
        return eventClickUrl;
    }

    public void setEventClickUrl(String eventClickUrl) {
        this.eventClickUrl = eventClickUrl;
    }

    public String getEventDownloadUrl() {
        return eventDownloadUrl;
    }

    public void setEventDownloadUrl(String eventDownloadUrl) {
        this.eventDownloadUrl = eventDownloadUrl;
    }
}
