// Stands in for AMap search SDK's com.amap.api.services.core.PoiItem: one place found.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint mPoint;
    private final String mTitle, mSnippet;
    private String mAdName;

    /**
     * Takes no POI id, unlike AMap's PoiItem constructor, which takes one first.
     */
    public PoiItem(LatLonPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public void setAdName(String adName) {
        mAdName = adName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAdName() {
        return mAdName;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }
}
