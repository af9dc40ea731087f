/*
 * Receives commands from a web page through PluginTestFunction, which takes a callback ID and a
 * JSON command from the argument array and branches on the command's integer "type". Some commands
 * answer at once through JSUtil.execCallback; others start an activity from the application
 * context, post an EventBus event or write app preferences. For types whose result is not returned
 * in the same call, the calling webview and callback ID are kept in static fields, and code
 * outside this method can read them through the getters. setContext must run before any command
 * that uses the application context, and each later call of the same kind overwrites the stored
 * pair.
 */
package com.galsatix.smartpark.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.ImagePickerActivity;
import com.galsatix.smartpark.activity.ParkingShowActivity;
import com.galsatix.smartpark.activity.PaymentActivity;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.SignPayActivity;
import com.galsatix.smartpark.activity.SpeciallyEngagedActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.bean.LocationInfo;
import com.galsatix.smartpark.event.MoreCloseEvent;
import com.galsatix.smartpark.event.WebAppCloseEvent;
import com.galsatix.smartpark.event.WechatShareEvent;
import com.galsatix.smartpark.util.JsonUtils;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.T;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance shares the stored webviews and callback IDs.
 */
public class JsHelper extends StandardFeature {

    /**
     * Null until setContext is called, so branches that start activities, show toasts, read the
     * location or touch preferences fail before then.
     */
    private static GlobalApplication mContext;
    /**
     * Set only by types 3, 4, 13 and 14, while mCallBackID changes on every call, so getWebview
     * and getCallBackID can return values from different calls.
     */
    private static IWebview mWebview;
    /**
     * Set together with launchCallBackID, only by type 5.
     */
    private static IWebview launchWebview;
    private static IWebview wxShareWebView;
    /**
     * Set with paymentCallBackID only by type 8, just before PaymentActivity starts.
     */
    private static IWebview paymentWebview;
    private static IWebview imagePickerWebview;
    /**
     * Set by type 20 before any of its data is read, so it changes even when that branch then
     * fails.
     */
    private static IWebview engagedWebview;
    private static String mCallBackID;
    private static String launchCallBackID;
    private static String wxSharecallBackID;
    private static String paymentCallBackID;
    private static String imagePickerCallBackID;
    /**
     * Must run before PluginTestFunction handles any type that uses the context; the application
     * is kept statically for all instances.
     */
    public static void setContext(GlobalApplication context) {
        mContext = context;
    }

    public static IWebview getWebview() {
        return mWebview;
    }

    public static String getCallBackID() {
        return mCallBackID;
    }

    public static IWebview getLaunchWebview() {
        return launchWebview;
    }

    public static String getLaunchCallBackID() {
        return launchCallBackID;
    }

    public static IWebview getPaymentWebview() {
        return paymentWebview;
    }

    public static String getPaymentCallBackID() {
        return paymentCallBackID;
    }

    public static IWebview getImagePickerWebview() {
        return imagePickerWebview;
    }

    public static String getImagePickerCallBackID() {
        return imagePickerCallBackID;
    }

    /**
     * Does no setup; all state comes from setContext and from the commands themselves.
     */
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    public static IWebview getWxShareWebView() {
        return wxShareWebView;
    }

    public static String getWxSharecallBackID() {
        return wxSharecallBackID;
    }

    /**
     * Takes the callback ID at index 0 and the command JSON text at index 1. optString gives an
     * empty string for a missing entry, and parsing that throws JSONException, which the outer
     * catch logs, so nothing is sent back. A type with no case, such as 9 or 18, also returns
     * without a callback.
     */
    public void PluginTestFunction(IWebview pWebview, JSONArray array) {
        String callBackID = array.optString(0);
        // Overwritten on every call, whatever the type, so it always holds the latest call's
        // callback ID.
        mCallBackID = callBackID;
        L.e("TAG", "JsHelper.pWebview:" + pWebview + "      JsHelper.callBackID:" + callBackID);
        L.e("TAG", "array.optString(1):" + array.optString(1));
        String str = array.optString(1);
        try {
            JSONObject obj = new JSONObject(str);
            // getInt throws when "type" is missing or not numeric, ending in the outer catch; a
            // numeric string such as "3" is coerced to 3.
            int type = obj.getInt("type");
            L.e("TAG", "objType.getInt()  type:" + type);
            switch (type) {
                case 1:// 获取用户当前位置，回调返回经纬度和地址字符串
                    JSONArray newArray = new JSONArray();
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setType(type);
                    LocationInfo.Data data = locationInfo.new Data();
                    data.setLatitude(mContext.getLocationLatitude());
                    data.setLongitude(mContext.getLocationLongtitude());
                    data.setAddress(mContext.getLocationAddress());
                    locationInfo.setData(data);
                    // The reply array holds one element, the location serialized to a JSON string,
                    // so the page receives text it must parse, not an object.
                    String params = JsonUtils.toJson(locationInfo);
                    L.e("TAG", "locationInfo.toString():" + params);
                    newArray.put(params);
                    JSUtil.execCallback(pWebview, callBackID, newArray, JSUtil.OK, false);
                    break;
                case 2:// 导航到目的地
                    L.e("TAG", "objType.getString(\"data\"):" + obj.getString("data"));
                    JSONObject naviData = obj.getJSONObject("data");
                    JSONArray naviResult = new JSONArray();
                    JSONObject objStart = naviData.getJSONObject("start");
                    JSONObject objEnd = naviData.getJSONObject("end");
                    NaviParaOption paraOption = new NaviParaOption();
                    // LatLng takes latitude first, then longitude; a missing start or end field
                    // throws before the installed check and ends the call in the outer catch with
                    // no callback.
                    paraOption.startPoint(new LatLng(objStart.getDouble("latitude"), objStart.getDouble("longitude")));
                    paraOption.startName(objStart.getString("address"));
                    paraOption.endPoint(new LatLng(objEnd.getDouble("latitude"), objEnd.getDouble("longitude")));
                    paraOption.endName(objEnd.getString("address"));
                    try {
                        // If the package "com.baidu.BaiduMap" is not installed, only a toast is
                        // shown and the method returns without calling back to the page.
                        boolean isInstalled = CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap");
                        if (!isInstalled) {
                            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
                            return;
                        }
                        // On success the page gets [true] with OK; if navigation throws, either
                        // catch sends [false] with ERROR.
                        BaiduMapNavigation.openBaiduMapNavi(paraOption, mContext);
                        naviResult.put(true);
                        JSUtil.execCallback(pWebview, callBackID, naviResult, JSUtil.OK, false);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        e.printStackTrace();
                        naviResult.put(false);
                        JSUtil.execCallback(pWebview, callBackID, naviResult, JSUtil.ERROR, false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        naviResult.put(false);
                        JSUtil.execCallback(pWebview, callBackID, naviResult, JSUtil.ERROR, false);
                    }
                    break;
                case 3:// 跳转到室内地图
                    mWebview = pWebview;
                    JSONObject indoorData = obj.getJSONObject("data");
                    Intent intent = new Intent(mContext, ParkingShowActivity.class);
                    // Coordinates are copied only when both words appear somewhere in the command
                    // text. "data" itself is required by the line above, and getDouble throws if a
                    // value is absent from it, so the activity then does not start.
                    if (obj.toString().contains("latitude") && obj.toString().contains("longitude")) {
                        double latitude = indoorData.getDouble("latitude");
                        double longitude = indoorData.getDouble("longitude");
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                    }
                    // This action string is what separates the type 3 launch from type 4, which
                    // starts the same ParkingShowActivity with a different action.
                    intent.setAction("event_indoor_action");
                    // Required because the activity is started from the application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                case 4:// 跳转到室外地图
                    mWebview = pWebview;
                    JSONObject outsideData = obj.getJSONObject("data");
                    Intent intentOutSide = new Intent(mContext, ParkingShowActivity.class);
                    if (obj.toString().contains("latitude") && obj.toString().contains("longitude")) {
                        double latitude = outsideData.getDouble("latitude");
                        double longitude = outsideData.getDouble("longitude");
                        intentOutSide.putExtra("latitude", latitude);
                        intentOutSide.putExtra("longitude", longitude);
                    }
                    // Same flow as type 3; only the action differs.
                    intentOutSide.setAction("event_outside_action");
                    intentOutSide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentOutSide);
                    break;
                case 5:// 打开地图
                    launchWebview = pWebview;
                    launchCallBackID = callBackID;
                    JsEvent event = new JsEvent();
                    // Posts the same event name as type 7 but leaves showTab at JsEvent's default,
                    // so subscribers cannot tell the two apart by name alone.
                    event.setEvent("event_visibility_action");
                    EventBus.getDefault().post(event);
                    break;
                case 6:// 控制红点显示
                    // "show" is read from the top level of the command, not from "data"; a missing
                    // value throws into the outer catch and nothing is posted.
                    boolean show = obj.getBoolean("show");
                    JsEvent redPointEvent = new JsEvent();
                    redPointEvent.setEvent("event_red_point_visibility_action");
                    redPointEvent.setShow(show);
                    EventBus.getDefault().post(redPointEvent);
                    break;
                case 7://改变主页底部的Tab栏状态
                    JsEvent tabEvent = new JsEvent();
                    tabEvent.setEvent("event_visibility_action");
                    tabEvent.setShowTab(obj.getBoolean("showTab"));
                    EventBus.getDefault().post(tabEvent);
                    break;
                case 8://进入支付界面
                    paymentWebview = pWebview;
                    paymentCallBackID = callBackID;
                    // getString returns the text of "data" even when it is a JSON object, so
                    // PaymentActivity receives it unparsed in the "chargeJson" extra.
                    String chargeJson = obj.getString("data");
                    L.e("TAG", "objType.getString(\"data\"):" + chargeJson);
                    Intent payIntent = new Intent(mContext, PaymentActivity.class);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    payIntent.putExtra("chargeJson", chargeJson);
                    mContext.startActivity(payIntent);
                    break;
                case 10:
                case 11:
                    // Types 10 and 11 share this branch; the type number, passed on unchanged as
                    // the "type" extra, is the only difference between them here.
                    imagePickerCallBackID = callBackID;
                    imagePickerWebview = pWebview;
                    Intent imagePickerIntent = new Intent(mContext, ImagePickerActivity.class);
                    imagePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imagePickerIntent.putExtra("type", type);
                    mContext.startActivity(imagePickerIntent);
                    break;
                case 12://获取2个坐标之间的距离
                    try {
                        L.e("TAG", "objType.getString(\"data\"):" + obj.getString("data"));
                        JSONArray distanceArray = new JSONArray();
                        JSONObject distanceData = obj.getJSONObject("data");
                        JSONObject distanceStart = distanceData.getJSONObject("start");
                        JSONObject distanceEnd = distanceData.getJSONObject("end");
                        LatLng start = new LatLng(distanceStart.getDouble("latitude"), distanceStart.getDouble("longitude"));
                        LatLng end = new LatLng(distanceEnd.getDouble("latitude"), distanceEnd.getDouble("longitude"));
                        // Both points are built latitude first. The result is turned into text
                        // with String.valueOf, so 1234.5 becomes "1234.5", then wrapped in a
                        // JsEvent and serialized to a JSON string as the single reply element.
                        double distance = MapUtils.getLatLngDistance(start, end);
                        JsEvent callbackData = new JsEvent();
                        callbackData.setData(String.valueOf(distance));
                        distanceArray.put(JsonUtils.toJson(callbackData));
                        JSUtil.execCallback(pWebview, callBackID, distanceArray, JSUtil.OK, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:// 打开预授权页面
                    mWebview = pWebview;
                    L.e("TAG", "objType.getString(\"data\"):" + obj.getString("data"));
                    Intent signPayIntent = new Intent(mContext, SignPayActivity.class);
                    signPayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The text of "data" reaches SignPayActivity in the "url" extra; apart from
                    // mWebview, only the shared mCallBackID is kept for this type.
                    signPayIntent.putExtra("url", obj.getString("data"));
                    mContext.startActivity(signPayIntent);
                    break;
                case 14:// 打开停车场搜索界面
                    mWebview = pWebview;
                    Intent searchIntent = new Intent(mContext, SearchParkingActivity.class);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The only extra is "action" set to "js"; nothing else from the command is
                    // passed to SearchParkingActivity.
                    searchIntent.putExtra("action", "js");
                    mContext.startActivity(searchIntent);
                    break;
                case 15:// 操作preference文件
                    // "key" and "operation" are required: a missing one makes getString throw into
                    // the outer catch, so nothing is written and reloadPreferences is skipped.
                    // "value" is optional and defaults to an empty string, so "add" without it
                    // stores "".
                    String key = obj.getString("key");
                    String operation = obj.getString("operation");
                    String value = "";
                    if (obj.has("value")) {
                        value = obj.getString("value");
                    }
                    if (operation == null || key == null) {
                        return;
                    }
                    // Keys are stored upper-cased, so "token" and "Token" both map to "TOKEN".
                    key = key.toUpperCase();
                    switch (operation) {
                        case "add":
                        case "update":
                            PreferencesUtils.putAppString(mContext, key, value);
                            break;
                        case "remove":
                            // Removal writes an empty string instead of deleting the entry and
                            // clears the login flag, whatever key was given.
                            PreferencesUtils.putAppString(mContext, key, "");
                            mContext.setIsLogin(false);
                            break;
                        // "get" writes nothing and sends no callback, so the page receives no
                        // value from it.
                        case "get":
                            break;
                    }
                    // Runs after every operation that reaches the switch, including "get" and
                    // unknown operation names.
                    GlobalApplication.reloadPreferences();
                    break;
                case 16: //关闭webApp
                    EventBus.getDefault().post(new WebAppCloseEvent(true));
                    break;
                case 17: //切换 Tab
                    String index = obj.getString("index");
                    // The index arrives as a string, for example "2", and is parsed to 2 for
                    // MoreCloseEvent.
                    EventBus.getDefault().post(new MoreCloseEvent(Integer.valueOf(index)));
                    break;
                case 19:// 分享到微信
                    wxShareWebView = pWebview;
                    wxSharecallBackID = callBackID;
                    JSONObject shareData = obj.getJSONObject("data");

                    // "data" must be a JSON object, or getJSONObject throws before the event is
                    // posted; the object is turned back into text for the event.
                    EventBus.getDefault().post(new WechatShareEvent(shareData.toString()));
                    break;
                case 20:// 跳转到专属活动页面
                    try {
                        engagedWebview = pWebview;
                        JSONObject engagedData = obj.getJSONObject("data");
                        Intent engagedIntent = new Intent(mContext, SpeciallyEngagedActivity.class);
                        // All six fields of "data" are required; a missing one throws, is caught
                        // below, and the activity is not started, with no callback in either case.
                        // "isAppScanPay" is read as a string, so a JSON true arrives as "true".
                        double latitude = engagedData.getDouble("latitude");
                        double longitude = engagedData.getDouble("longitude");
                        engagedIntent.putExtra("latitude", latitude);
                        engagedIntent.putExtra("longitude", longitude);
                        engagedIntent.putExtra("address", engagedData.getString("address"));
                        engagedIntent.putExtra("name", engagedData.getString("name"));
                        engagedIntent.putExtra("phone", engagedData.getString("phone"));
                        engagedIntent.putExtra("isAppScanPay", engagedData.getString("isAppScanPay"));
                        engagedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(engagedIntent);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 24://pdf预览
                    JSONObject pdfObj=obj.getJSONObject("data");
                    String pdfUrl= pdfObj.getString("url");
                    // The url is appended as-is, without encoding, as the "file" parameter of the
                    // viewer page bundled in the app's assets.
                    String pdfFilePath="file:///android_asset/viewer.html?file="+pdfUrl;
                    Intent pdfIntent=new Intent();
                    pdfIntent.setClass(mContext, WebViewActivity.class);
                    pdfIntent.putExtra("WEBVIEW_URL_INTENT", pdfFilePath);
                    pdfIntent.putExtra("WEBVIEW_CAN_BANCK_INTENT",false);
                    pdfIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR",true);
                    // setFlags replaces any earlier flags, leaving only the new-task flag needed
                    // when starting from the application context.
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(pdfIntent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
