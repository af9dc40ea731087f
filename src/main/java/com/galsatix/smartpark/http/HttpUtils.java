/*
 * Sends JSON POSTs and plain GETs through OkHttp and hands each response to a CommonHttpCallback.
 * For a POST, the caller's JSON string is parsed, then stamped with a time-based reqId (and, in
 * the first overload, the app version). The stamped object is passed to SignMapUtils for a "sign"
 * field, and the result is posted with the device and account headers. Every call builds its own
 * client and enqueues asynchronously, so the callback runs later, off the calling thread. If
 * params is not valid JSON, the exception is printed, nothing is sent and the callback is never
 * called.
 */
package com.galsatix.smartpark.http;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.util.GlobalUtils;
import com.galsatix.smartpark.util.SignMapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8;");

    /**
     * reqId and appVersion are put before getSignature is called, so the signature is computed
     * from a JSON object that already holds both fields.
     */
    public static void sendHttpRequest(String address, String params, CommonHttpCallback callback){
        try {
            OkHttpClient client = new OkHttpClient();
            JSONObject requestJson = new JSONObject(params);
            requestJson.put("reqId",System.currentTimeMillis());
            requestJson.put("appVersion",GlobalUtils.getVersionName(GlobalApplication.instance()));
            requestJson.put("sign", SignMapUtils.getSignature(requestJson));

            L.d("JS_PARKING_APP"," url--> "+address+"  params-->  "+requestJson.toString());

            RequestBody body = RequestBody.create(JSON, requestJson.toString());

            // topAccount falls back to "1" when no TOP_ACCOUNT preference has been stored.
            Request request = new Request.Builder()
                    .addHeader("primaryMechineCode", GlobalApplication.deviceId)
                    .addHeader("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(),"TOP_ACCOUNT","1"))
                    .url(address).post(body).build();
            Call call = client.newCall(request);
            // enqueue returns at once, and OkHttp later calls the callback with the response or
            // the failure.
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends a GET with only the device header, with no topAccount header, no body, no reqId and no
     * signature.
     */
    public static void sendHttpRequest(String address, CommonHttpCallback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("primaryMechineCode", GlobalApplication.deviceId)
                .url(address).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }


    /**
     * Works like the first POST overload, but it also sends one header taken from headMap and puts
     * no appVersion into the body.
     */
    public static void sendHttpRequest(HashMap<String,String> headMap, String address, String params, CommonHttpCallback callback){
        try {
            OkHttpClient client = new OkHttpClient();
            String keyStr = "";
            Set<String> set = headMap.keySet();
            // The loop keeps overwriting keyStr, so it ends holding the key the iterator returns
            // last, and only that entry is sent as a header.
            for (Iterator iter = set.iterator();iter.hasNext();) {
                keyStr = (String) iter.next();
            }

            JSONObject requestJson = new JSONObject(params);
            requestJson.put("reqId",System.currentTimeMillis());
            requestJson.put("sign", SignMapUtils.getSignature(requestJson));

            L.d("JS_PARKING_APP"," url--> "+address+"  params-->  "+requestJson.toString());

            RequestBody body = RequestBody.create(JSON, requestJson.toString());

            Request request = new Request.Builder().addHeader(keyStr,headMap.get(keyStr))
                    .addHeader("primaryMechineCode", GlobalApplication.deviceId)
                    .addHeader("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(),"TOP_ACCOUNT","1"))
                    .url(address).post(body).build();
            Call call = client.newCall(request);
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
