/*
 * Event carrying a WeChat payment result string, fixed when built and read through getWxPayResult.
 */
package com.galsatix.smartpark.event;

/** Result of a WeChat payment. */
public class WXPayResultEvent {
    private String wxPayResult;

    public WXPayResultEvent(String wxPayResult) {
        this.wxPayResult = wxPayResult;
    }

    public String getWxPayResult() {
        return wxPayResult;
    }
}
