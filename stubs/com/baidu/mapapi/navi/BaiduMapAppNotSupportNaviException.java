// Stands in for Baidu map SDK's com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException: no Baidu Map app to navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
