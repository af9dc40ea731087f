package com.galsatix.smartpark.bean;

/** A car service tile: type "0".."4" and its H5 page. */
public class CarServiceItemInfo {
    private String itemType;
    private String itemUrl;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }
}
