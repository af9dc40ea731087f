// Stand-in for DCloud's JSUtil: delivers a plugin result to the page's plus.bridge callback.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", status);
            result.put("message", message);
            result.put("keepCallback", keepCallback);
            webview.evalJS("plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId) + "," + result + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
