// Stands in for Baidu map SDK's com.baidu.mapapi.navi.NaviParaOption: start and end of a navigation.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    LatLng mStartPoint, mEndPoint;
    String mStartName, mEndName;

    public NaviParaOption startPoint(LatLng point) {
        mStartPoint = point;
        return this;
    }

    public NaviParaOption startName(String name) {
        mStartName = name;
        return this;
    }

    public NaviParaOption endPoint(LatLng point) {
        mEndPoint = point;
        return this;
    }

    public NaviParaOption endName(String name) {
        mEndName = name;
        return this;
    }
}
