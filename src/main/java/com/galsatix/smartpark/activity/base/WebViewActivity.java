/*
 * Hosts an H5 page in a WebView and bridges its script to native features. initData builds the
 * page URL (adding an imei parameter and, for internal pages, a URL-encoded JSON "request"
 * parameter with session fields), configures the WebView, installs both clients and exposes this
 * activity to script as "jstwebview". The page calls invokeNative with a JSON whose "type" picks
 * an action, and native results go back by loading "javascript:invokeJS(...)" in the WebView,
 * mostly via mWebView.post. mCurrentUrl is kept current by MyWebViewClient and checked by
 * isAppH5Page before any invokeNative action runs. isH5Back and backType are set by page type 21
 * and consumed by the back button or key, while the two upload callbacks are filled by the file
 * chooser and emptied in onActivityResult. EventBus is registered in initView and the pay-result
 * receiver in initData, and both are released in onDestroy.
 */
package com.galsatix.smartpark.activity.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.OpenAuthTask;
import com.baidu.mapapi.model.LatLng;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.NetUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.jsjklibrary.utils.StringUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.ParkingShowActivity;
import com.galsatix.smartpark.activity.PaymentActivity;
import com.galsatix.smartpark.activity.SearchOpenRoadsActivity;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.SignPayActivity;
import com.galsatix.smartpark.activity.SpeciallyEngagedActivity;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.LocationInfo;
import com.galsatix.smartpark.bean.PicLookInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.bean.WebviewMenuInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ReceiveGTIntentDataEvent;
import com.galsatix.smartpark.event.RoadsBackEvent;
import com.galsatix.smartpark.event.SignPayCloseEvent;
import com.galsatix.smartpark.event.WXShareResultEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.listener.DialogListener;
import com.galsatix.smartpark.util.DialogUtils;
import com.galsatix.smartpark.util.GlobalUtils;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.JsonUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.SharePopupWindow;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import de.greenrobot.event.EventBus;

import io.dcloud.common.util.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的webview
 */
public class WebViewActivity extends BaseJSGoodActivity {
    /**
     * Request codes used to tell results apart in onActivityResult: 0 and 1 go to the scan and pay
     * branches, 16 and 17 to the image-upload branch, and any other code is handed to UMShareAPI.
     * 18 is only matched in onRequestPermissionsResult for the camera permission.
     */
    private final static int START_ACTIVITY_SCAN_FLAG = 0;
    private final static int START_PAY_ACTIVITY_FLAG = 1;
    private static final int REQUEST_CODE_ALBUM = 16;
    private static final int REQUEST_CODE_CAMERA = 17;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 18;
    /**
     * Reassigned by chooseAlbumPic to a fixed "compress.png" path under external storage; no other
     * method in this class reads it.
     */
    String compressPath = "";
    /**
     * -------------------------------------初始化控件-------------------------------------
     */
    private WebView mWebView;
    /**
     * mRlNoNetwork is shown when a page reports a title while the device is offline;
     * mRlQuestOuttime is shown when the title reads like an error page. Each has a refresh button
     * handled in onClick.
     */
    private RelativeLayout mRlNoNetwork, mRlQuestOuttime;
    private ProgressBar mPgLoadingWebview;
    /**
     * -------------------------------------初始化数据-------------------------------------
     */
    private GlobalApplication mContext;
    /**
     * -------------------------------------本类的功能属性-------------------------------------
     */
    private boolean isHasNativeTitle;
    /**
     * Absolute path of the file the camera was told to write to; takePhoto sets it before
     * launching the camera so onActivityResult can find the picture.
     */
    private String mCurrentPhotoPath;
    private String mLastPhotoPath;//上一次拍照的照片路径
    /**
     * Thread whose only work is to send message 0, so takePhoto itself still runs on the main
     * thread through mHandler.
     */
    private Thread mThread;
    /**
     * -------------------------------------Webview打开H5-------------------------------------
     */
    private String mCurrentUrl;
    /**
     * Read from the IS_INTERNAL_H5_WEBVIEW extra; when true, initData appends the session fields
     * as the "request" query parameter.
     */
    private boolean isInternalH5Webview;
    private String webviewParam;
    /**
     * WebView passed to the most recent client callback; the timeout refresh button reloads
     * mCurrentUrl through it, and onPageFinished sets it before that overlay can become visible.
     */
    private WebView mReceiveErrorView;
    private RelativeLayout mRlCommonTitle;
    private TextView mTvTitle, mTvTitlebarMenu;
    /**
     * Filled by page type 31; only the first entry is ever shown on the title bar or sent back
     * when the menu is tapped.
     */
    private List<WebviewMenuInfo> mWebviewMenuList;
    private SharePopupWindow mSharePopWindow;
    /**
     * Pending chooser callbacks: uploadMessage comes from the older openFileChooser and
     * uploadMessageAboveL from onShowFileChooser. Each is answered once, with a Uri or null, and
     * then cleared, either in the picker dialog's onCancel or in onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ProgressDialog dialog;
    /**
     * Receiver for the pay-result broadcast; kept so onDestroy can unregister it.
     */
    private ZFBPayReceiver mZFBPayReceiver;
    private String shareResultTypeStr;
    /**
     * Scene value from page type 36, sent by queryFeelPayInfo together with mNoFeelPayCarNo and
     * mSignChannelId.
     */
    private String mJumpScene;
    /**
     * Gate in onProgressChanged so that isH5Back is cleared once at the start of each load, not on
     * every progress step.
     */
    private boolean canResetValue = true;

    /**
     * Created during activity construction on the main thread, so handleMessage runs there.
     * Message 0 takes a photo, 1 shows the first custom menu name and 2 clears the menu text;
     * invokeNative, which runs off the main thread, uses messages 1 and 2 to touch the title bar.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 拍照
                    takePhoto();
                    break;
                case 1:
                    // 显示自定义菜单
                    if (mTvTitlebarMenu != null && !mWebviewMenuList.isEmpty()) {
                        mTvTitlebarMenu.setText(mWebviewMenuList.get(0).getMenuName());
                    }
                    break;
                case 2:
                    // 隐藏自定义菜单
                    if (mTvTitlebarMenu != null) {
                        mTvTitlebarMenu.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_normal_webview);
        EventBus.getDefault().register(this);
        mWebView = (WebView) findViewById(R.id.webview);
        mPgLoadingWebview = (ProgressBar) findViewById(R.id.pg_loading_webview);
        mRlNoNetwork = (RelativeLayout) findViewById(R.id.rl_no_newtork);
        mRlQuestOuttime = (RelativeLayout) findViewById(R.id.rl_quest_out_time);
        findViewById(R.id.btn_quest_refresh).setOnClickListener(this);
        findViewById(R.id.btn_network_quest_refresh).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //注册支付宝支付回调
        registerZFBPayReceive();
        mContext = (GlobalApplication) getApplicationContext();
        // The extras bundle and WEBVIEW_URL_INTENT must be present: getExtras() returning null, or
        // a null URL reaching contains(), throws before the page loads.
        String webviewUrl = getIntent().getExtras().getString(
                "WEBVIEW_URL_INTENT");
        isHasNativeTitle = getIntent().getExtras().getBoolean(
                "WEBVIEW_HAS_NATIVE_TITLEBAR");
        isInternalH5Webview = getIntent().getExtras().getBoolean(
                "IS_INTERNAL_H5_WEBVIEW");
        webviewParam = getIntent().getExtras().getString(
                "WEBVIEW_PARAM_INTENT");
        // Opening the login page sets the application-wide isLoadingLogin flag.
        if (webviewUrl.contains(Constants.MY_HOMEPAGE_LOGIN)) {
            GlobalApplication.isLoadingLogin = true;
        }
        // 如果url后面已经有参数 那么再传imei的时候就是&imei
        if (StringUtils.getParameters(webviewUrl).size() > 0) {
            // For example "page.html?a=1" becomes "page.html?a=1&imei=<id>", while "page.html"
            // becomes "page.html?imei=<id>".
            webviewUrl += "&imei=" + GlobalUtils.getDeviceId(GlobalApplication.instance());
        } else {
            webviewUrl += "?imei=" + GlobalUtils.getDeviceId(GlobalApplication.instance());
        }
        if (webviewUrl.startsWith("http://") || webviewUrl.startsWith("https://")
                || webviewUrl.startsWith("file://")) {
            mCurrentUrl = webviewUrl;
        } else {
            if (mContext.isLocalLoadHtml()) {
                mCurrentUrl = "file:///android_asset/apps/jstapp/www/" + webviewUrl;
            } else {
                mCurrentUrl = Constants.WEBVIEW_H5_URL_ENVIRONMENT + webviewUrl;
            }
        }

        if (isInternalH5Webview) {
            // Starts from the caller's WEBVIEW_PARAM_INTENT JSON (or an empty object) and then
            // writes the session fields, so a caller key with the same name as one of them is
            // overwritten.
            JSONObject requestParamObject = null;
            try {
                if (StringUtils.isEmpty(webviewParam)) {
                    requestParamObject = new JSONObject();
                } else {
                    requestParamObject = new JSONObject(webviewParam);
                }
                requestParamObject.put("clientId", mContext.getClientId());
                requestParamObject.put("token", mContext.getToken());
                requestParamObject.put("primaryMechineCode", GlobalApplication.deviceId);
                requestParamObject.put("md5key", mContext.getMd5Key());
                requestParamObject.put("userInfo", mContext.getUserInfo());
                requestParamObject.put("loginParameter", mContext.getLoginParameter());
                requestParamObject.put("imei", GlobalUtils.getDeviceId(GlobalApplication.instance()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String utf8Param = "";
            try {
                // Encoding keeps the whole JSON in one query value; for example {"a":1} is sent as
                // %7B%22a%22%3A1%7D.
                utf8Param = URLEncoder.encode(requestParamObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 如果url后面已经有参数 那么再传request参数就是&request
            if (mCurrentUrl.contains("?")) {
                mCurrentUrl += "&request=" + utf8Param;
            } else {
                mCurrentUrl += "?request=" + utf8Param;
            }
        }
        // The title bar views are only looked up in this branch, so mTvTitle, mTvTitlebarMenu and
        // mRlCommonTitle stay null without a native title bar; other code guards their use with
        // isHasNativeTitle or a null check.
        if (isHasNativeTitle) {
            // 初始化TitleBar
            setCustomTitleBar(R.layout.view_webview_titlebar);
            mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
            mTvTitlebarMenu = (TextView) findViewById(R.id.tv_titlebar_menu);
            mRlCommonTitle = (RelativeLayout) findViewById(R.id.rlayout_common_title);
            findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
            mTvTitlebarMenu.setOnClickListener(this);
        }
        // The menu list is created here, after initView, and before any page can send type 31 or
        // trigger handler message 1.
        mWebviewMenuList = new ArrayList<>();
        dialog = new ProgressDialog(this);
        // 设置状态栏透明，相当于去掉状态栏，但是不能去处导航栏，比较鸡肋
        StatusBarUtil.transparencyBar(this);
        // 设置状态栏字体为深色
        StatusBarUtil.StatusBarLightMode(this);
        // Marks the first child of the content frame to fit system windows, so its content is
        // padded clear of the transparent status bar set just above.
        View mChildView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewCompat.setFitsSystemWindows(mChildView, true);
        // Settings and both clients are installed before loadUrl, so the first load already uses
        // the extended user agent and JavaScript, and reports to MyWebViewClient and
        // MyWebChromeClient.
        initWebviewSettingParams();
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        if (!StringUtils.isEmpty(mCurrentUrl)) {
            mWebView.loadUrl(mCurrentUrl);
            // 只打印路径，不打印带登录参数的查询串
            Log.e("JS_PARKING_APP", "initData: " + Uri.parse(mCurrentUrl).getPath());
        }
    }

    private void initWebviewSettingParams() {
        WebView.setWebContentsDebuggingEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //在原UA后追加平台标识/版本号
        webSettings.setUserAgentString(userAgent + "jst-jhy/" + Constants.APP_VERSION_NAME);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.addJavascriptInterface(this, "jstwebview");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                //提示用户在系统设置页面打开
                AlertDialog ad = new AlertDialog.Builder(this)
                        .setTitle("无法拍照")
                        .setMessage("您未授予拍照权限")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent settingsIntent = new Intent();
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.fromParts("package",
                                        getPackageName(), null));
                                startActivity(settingsIntent);
                            }
                        }).create();
                ad.show();
            }
        }
    }

    /**
     * Called by the chrome client once it has stored a chooser callback, and offers camera or
     * album. Cancelling the dialog answers any pending callback with null. The camera and album
     * choices leave the answer to onActivityResult once the started activity returns.
     */
    public void uploadPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择图片上传方式");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });
        builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When an earlier capture succeeded, the permission check is skipped and message 0
                // is sent from a new thread; otherwise the permission is checked and requested if
                // needed, and onRequestPermissionsResult continues the flow.
                if (!TextUtils.isEmpty(mLastPhotoPath)) {
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                    mThread.start();
                } else {
                    if (ActivityCompat.checkSelfPermission(mContext,
                            android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        takePhoto();
                    } else {
                        ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                    }
                }
            }
        });
        builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseAlbumPic();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each capture gets a new UUID-named file in the app's external pictures directory. From API
     * 24 the camera receives a FileProvider content URI with authority "<real package>.provider"
     * and read permission, and below that a plain file URI. If getUriForFile throws, the exception
     * is printed and the intent is still started, only without EXTRA_OUTPUT.
     */
    private void takePhoto() {
        // 调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 随机产生文件名称
        String uuid = String.valueOf(UUID.randomUUID());
        File tempFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uuid + "_upload.png");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(mContext,
                        GlobalApplication.instance().getAppConfig().getRealPackageName() + ".provider",
                        tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        mCurrentPhotoPath = tempFile.getAbsolutePath();
        // 设置照片的输出路径及相机请求码为REQUEST_CODE_CAMERA
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 去相册中选取图片
     */
    private void chooseAlbumPic() {
        compressPath = Environment.getExternalStorageDirectory()
                .getPath() + "/QWB/temp";
        File file = new File(compressPath);
        if (!file.exists())
            file.mkdirs();
        compressPath = compressPath + File.separator + "compress.png";
        File image = new File(compressPath);
        if (image.exists())
            image.delete();
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }


    /**
     * --------------------------------------业务逻辑--------------------------------------
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_titlebar_back) {
            // 返回
            if (isH5Back) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject backObj = new JSONObject();
                            backObj.put("type", 21);
                            backObj.put("backType",
                                    backType);
                            mWebView.loadUrl("javascript:invokeJS("
                                    + backObj + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                isH5Back = false;
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        } else if (id == R.id.btn_quest_refresh) {
            // Reloads through the WebView remembered by the client callbacks and hides the timeout
            // overlay; the WebView itself becomes visible again only when the reload finishes with
            // a normal title.
            if (!StringUtils.isEmpty(mCurrentUrl)) {
                mReceiveErrorView.loadUrl(mCurrentUrl);
                mRlQuestOuttime.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_network_quest_refresh) {
            if (!StringUtils.isEmpty(mCurrentUrl)) {
                mWebView.loadUrl(mCurrentUrl);
                mRlNoNetwork.setVisibility(View.GONE);
            }
            // After the reload, it also sends the first menu's callEvent as type 31. With an empty
            // menu list, get(0) throws and the catch swallows it, so nothing is sent.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("callEvent", mWebviewMenuList.get(0)
                                .getCallEvent());
                        JSONObject menuInvokeObj = new JSONObject();
                        menuInvokeObj.put("type", 31);
                        menuInvokeObj.put("data",
                                dataObj);
                        mWebView.loadUrl("javascript:invokeJS("
                                + menuInvokeObj.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (id == R.id.tv_titlebar_menu) {
            // Sends {"type":31,"data":{"callEvent":...}} for the first menu item, which is the
            // only one shown on the title bar.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("callEvent", mWebviewMenuList.get(0)
                                .getCallEvent());
                        JSONObject menuInvokeObj = new JSONObject();
                        menuInvokeObj.put("type", 31);
                        menuInvokeObj.put("data",
                                dataObj);
                        mWebView.loadUrl("javascript:invokeJS("
                                + menuInvokeObj.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Set by page type 21 so the next back press is forwarded to the page; onProgressChanged
     * clears it at the start of each page load, and one forwarded press also clears it. backType
     * defaults to "1" and is re-sent with the type 21 reply.
     */
    private boolean isH5Back;
    private String backType = "1";

    /**
     * 供H5调用native界面事件
     *
     * @param json
     */
    @JavascriptInterface
    public void invokeNative(final String json) {
        try {
            Log.d("JS_PARKING_APP", "h5ToNative---->" + json);
            // mCurrentUrl is updated in shouldOverrideUrlLoading, onPageStarted and
            // onPageFinished, so the check is made against the page currently loading or shown.
            if (!isAppH5Page(mCurrentUrl)) {
                // 只有本应用的H5页面（H5环境或本地H5包）可以调用原生
                return;
            }
            JSONObject obj = new JSONObject(json);
            switch (obj.getInt("type")) {
                case 1:
                    // 当前位置
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LocationInfo locationInfo = new LocationInfo();
                                locationInfo.setType(1);

                                LocationInfo.Data data = locationInfo.new Data();
                                data.setLatitude(mContext.getLocationLatitude());
                                data.setLongitude(mContext.getLocationLongtitude());
                                data.setAddress(mContext.getLocationAddress());

                                locationInfo.setData(data);
                                String params = JsonUtils.toJson(locationInfo);
                                L.e("TAG", "locationInfo.toString():" + params);
                                mWebView.loadUrl("javascript:invokeJS(" + params + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 2:
                    //原生地图导航
                    /* 调用H5传过来的经纬度数据, 拉取第三方地图导航页面 */
                    L.e("TAG", "objType.getString(\"data\"):" + obj.getString("data"));
                    // The navigation popup needs the main thread. optString yields an empty string
                    // when "data" is missing, which then fails to parse inside
                    // showNavigationSheetDialog.
                    runOnUiThread(() -> showNavigationSheetDialog(obj.optString("data")));
                    break;
                case 8:
                    // Opens PaymentActivity for a result under request code 1; its PAY_RESULT
                    // string is forwarded to the page in onActivityResult.
                    String chargeJson = obj.getString("data");
                    L.e("TAG", "objType.getString(\"data\"):" + chargeJson);
                    Intent payIntent = new Intent(mContext, PaymentActivity.class);
                    payIntent.putExtra("chargeJson", chargeJson);
                    payIntent.putExtra("isFromWebview", true);
                    startActivityForResult(payIntent, START_PAY_ACTIVITY_FLAG);
                    break;
                case 9:
                    finish();
                    break;
                case 12:
                    // 计算两点直线距离
                    final JSONObject poiData = obj.getJSONObject("data");
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject poiStart = poiData.getJSONObject("start");
                                JSONObject poiEnd = poiData.getJSONObject("end");
                                LatLng startLng = new LatLng(poiStart.getDouble("latitude"), poiStart.getDouble("longitude"));
                                LatLng endLng = new LatLng(poiEnd.getDouble("latitude"), poiEnd.getDouble("longitude"));
                                double distance = MapUtils.getLatLngDistance(startLng, endLng);
                                JSONObject distanceBackObj = new JSONObject();
                                distanceBackObj.put("type", 12);
                                distanceBackObj.put("data", String.valueOf(distance));
                                mWebView.loadUrl("javascript:invokeJS(" + distanceBackObj.toString() + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 13:
                    //跳转到免密支付开通页面
                    Intent signPayIntent = new Intent(mContext, SignPayActivity.class);
                    signPayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    signPayIntent.putExtra("url", obj.getString("data"));
                    mContext.startActivity(signPayIntent);
                    break;
                case 14:
                    // The "js" action extra is passed to the search screen.
                    Intent searchIntent = new Intent(mContext, SearchParkingActivity.class);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    searchIntent.putExtra("action", "js");
                    mContext.startActivity(searchIntent);
                    break;
                case 15:
                    try {
                        // Key-value storage shared with the page, allowed only when the page host
                        // equals the environment host, or the asset base's host when loading
                        // locally. Keys are stored upper-cased, so "token" reads and writes
                        // "TOKEN"; a "get" replies with the key in its original case and the
                        // stored value.
                        URL h5UrlHostURL = new URL(mCurrentUrl);
                        String h5UrlHost = h5UrlHostURL.getHost();
                        String environmentUrlHost;
                        if (mContext.isLocalLoadHtml()) {
                            URL environmentUrlHostURL = new URL("file:///android_asset/apps/jstapp/www/");
                            environmentUrlHost = environmentUrlHostURL.getHost();
                        } else {
                            URL environmentUrlHostURL = new URL(Constants.WEBVIEW_H5_URL_ENVIRONMENT);
                            environmentUrlHost = environmentUrlHostURL.getHost();
                        }
                        if (StringUtils.isEquals(h5UrlHost, environmentUrlHost)) {
                            final String getDataKey = obj.getString("key");
                            final String getDataKeyUpperCase = getDataKey.toUpperCase();
                            String value = "";
                            if (obj.has("value")) {
                                value = obj.getString("value");
                            }
                            final String getDataValue;
                            switch (obj.getString("operation")) {
                                case "get":
                                    getDataValue = PreferencesUtils.getAppString(mContext,
                                            getDataKeyUpperCase);
                                    mWebView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject backObj = new JSONObject();
                                                backObj.put("type", 15);
                                                backObj.put("key",
                                                        getDataKey);
                                                backObj.put("value",
                                                        getDataValue);
                                                mWebView.loadUrl("javascript:invokeJS("
                                                        + backObj + ")");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                                // "add" and "update" both write the value, which is an empty
                                // string when the message has none; "remove" writes an empty
                                // string rather than deleting the key.
                                case "add":
                                case "update":
                                    PreferencesUtils.putAppString(mContext,
                                            getDataKeyUpperCase, value);
                                    break;
                                case "remove":
                                    PreferencesUtils.putAppString(mContext,
                                            getDataKeyUpperCase, "");
                                    break;
                                default:
                                    break;
                            }
                            // 重新读取用户登录信息并存储
                            GlobalApplication.reloadPreferences();
                            if (mContext.isLogin()) {
                                mContext.SaveUserSomeInfo();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 17:
                    //跳转到附近可停车离开路段页面
                    Intent roadSearchIntent = new Intent(mContext, SearchOpenRoadsActivity.class);
                    roadSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    roadSearchIntent.putExtra("action", "js");
                    roadSearchIntent.putExtra("searchType", "00");
                    mContext.startActivity(roadSearchIntent);
                    break;
                case 18:
                    // 打开地图
                    try {
                        // data.type is passed as the map screen's mapType; a missing field aborts
                        // before anything is started.
                        JSONObject mapData = obj.getJSONObject("data");

                        Intent mapIntent = new Intent(mContext, ParkingShowActivity.class);
                        String mapType = mapData.getString("type");
                        mapIntent.putExtra("mapType", mapType);
                        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mapIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    // Calling this while the popup is showing only dismisses it, so two calls in a
                    // row open and then close it. The popup stays in mSharePopWindow because
                    // updateShareResultToH5 reads its share type when the share result arrives.
                    JSONObject shareData = obj.getJSONObject("data");
                    runOnUiThread(() -> {
                        if (mSharePopWindow != null && mSharePopWindow.isShowing()) {
                            mSharePopWindow.dismiss();
                            return;
                        }
                        mSharePopWindow = new SharePopupWindow(this, mContext, shareData.toString(), true);
                        mSharePopWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
                        mSharePopWindow.setClippingEnabled(false);

                        mSharePopWindow.show(mContentView);
                        mSharePopWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
                            @Override
                            public void onPopupWindowShare() {

                            }

                        });
                    });
                    break;
                case 20://跳转特约服务
                    try {
                        // Any missing field among latitude, longitude, address, name, phone and
                        // isAppScanPay throws, and no activity is started.
                        JSONObject engagedData = obj.getJSONObject("data");
                        Intent engagedIntent = new Intent(mContext, SpeciallyEngagedActivity.class);
                        double engagedLatitude = engagedData.getDouble("latitude");
                        double engagedLongitude = engagedData.getDouble("longitude");
                        engagedIntent.putExtra("latitude", engagedLatitude);
                        engagedIntent.putExtra("longitude", engagedLongitude);
                        engagedIntent.putExtra("address", engagedData.getString("address"));
                        engagedIntent.putExtra("name", engagedData.getString("name"));
                        engagedIntent.putExtra("phone", engagedData.getString("phone"));
                        engagedIntent.putExtra("isAppScanPay", engagedData.getString("isAppScanPay"));
                        engagedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(engagedIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 21:
                    isH5Back = true;
                    // When no backType is given it resets to "1", so a value from an earlier call
                    // does not carry over.
                    if (obj.toString().contains("backType")) {
                        backType = obj.getString("backType");
                    } else {
                        backType = "1";
                    }
                    break;
                case 25:
                    //刷新自定义菜单
                    mHandler.sendEmptyMessage(1);
                    break;
                case 26:
                    //设备标识
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String identification = IdentificationUtils.getPhoneSign(mContext);
                                JSONObject identificationBackObj = new JSONObject();
                                identificationBackObj.put("type", 26);
                                identificationBackObj.put("identification", identification);
                                mWebView.loadUrl("javascript:invokeJS(" + identificationBackObj.toString() + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 27:
                    //第三方登录
                    final String data = obj.getString("data");
                    JSONObject loginTypeObj = new JSONObject(data);
                    String loginType = loginTypeObj.getString("loginType");
                    authorization(loginType);
                    break;
                case 28:
                    //跳浏览器下载新版本
                    final JSONObject updateVersion = obj.getJSONObject("data");
                    String downLoadUrl = updateVersion.getString("downLoadUrl");
                    downLoadNewVersion(downLoadUrl);
                    break;
                case 29:
                    //跳转车辆寻车页面
                    try {
                        // carNo is required: a missing key makes getString throw, and the catch
                        // skips starting the screen.
                        JSONObject findCarObj = obj.getJSONObject("data");
                        String carNo = "";
                        if (!StringUtils.isEmpty(findCarObj.getString("carNo"))) {
                            carNo = findCarObj.getString("carNo");
                        } else {
                            carNo = "";
                        }

                        Intent findCarIntent = new Intent(mContext, FindTheCarActivity.class);
                        findCarIntent.putExtra("carNo", carNo);
                        findCarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(findCarIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 30:
                    //唤起建行支付
                    try {
                        // orderStr comes from data when present, otherwise an empty string goes to
                        // the pay platform. Success replies with type 30 and the result map as a
                        // JSON object; failure shows the message in a toast and replies with type
                        // 30 and that message as a plain string.
                        JSONObject ccbPayObj = obj.getJSONObject("data");
                        String orderStr = "";
                        if (ccbPayObj.toString().contains("orderStr")) {
                            orderStr = ccbPayObj.getString("orderStr");
                        }
                        Platform ccbPayPlatform = new CcbPayPlatform.Builder().setActivity(this)
                                .setListener(new CcbPayResultListener() {
                                    @Override
                                    public void onSuccess(Map<String, String> map) {
                                        try {
                                            JSONObject ccbReturnData = new JSONObject();
                                            JSONObject data = new JSONObject(map);
                                            ccbReturnData.put("type", 30);
                                            ccbReturnData.put("data", data);
                                            L.d("ccbPayPlatform", ccbReturnData.toString());
                                            //建行支付成功回调
                                            mWebView.loadUrl("javascript:invokeJS("
                                                    + ccbReturnData + ")");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String s) {
                                        try {
                                            T.showLong(mContext, s);
                                            JSONObject ccbReturnData = new JSONObject();
                                            ccbReturnData.put("type", 30);
                                            ccbReturnData.put("data", s);
                                            L.d("ccbPayPlatform", ccbReturnData.toString());
                                            //建行支付失败回调
                                            mWebView.loadUrl("javascript:invokeJS("
                                                    + ccbReturnData + ")");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setParams(orderStr).setPayStyle(Platform.PayStyle.APP_OR_H5_PAY).build();
                        ccbPayPlatform.pay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //自定义H5头部内容
                case 31:
                    // The list is cleared first and rebuilt from data.menuList, which arrives as a
                    // JSON string holding an array. menuType must be present, and each item needs
                    // menuName, menuIcon and callEvent; a missing field throws, which leaves the
                    // items added so far and sends no message 1.
                    mWebviewMenuList.clear();
                    JSONObject headerObj = obj.getJSONObject("data");
                    headerObj.getString("menuType");
                    JSONArray menuListArray = new JSONArray(headerObj.getString("menuList"));
                    for (int i = 0; i < menuListArray.length(); i++) {
                        JSONObject menuItemObj = menuListArray.getJSONObject(i);
                        WebviewMenuInfo webviewMenuInfo = new WebviewMenuInfo();
                        webviewMenuInfo.setMenuName(menuItemObj.getString("menuName"));
                        webviewMenuInfo.setMenuIcon(menuItemObj.getString("menuIcon"));
                        webviewMenuInfo.setCallEvent(menuItemObj.getString("callEvent"));
                        mWebviewMenuList.add(webviewMenuInfo);
                    }
                    mHandler.sendEmptyMessage(1);
                    break;
                case 32:
                    //隐藏自定义按钮
                    mHandler.sendEmptyMessage(2);
                    break;
                case 33://返回登录页面
                    //清除用户登录数据
                    GlobalApplication.clearPreferences();
                    //重新打开登录页
                    Intent webViewIntent = new Intent();
                    webViewIntent.setClass(this, WebViewActivity.class);
                    webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                    webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(webViewIntent);
                    finish();
                    break;
                case 34://图片查看
                    // imgList is a JSON string holding an array of picture strings, and index is
                    // the picture shown first, with a number indicator and dragging enabled.
                    final JSONObject picData = obj.getJSONObject("data");
                    int index = picData.getInt("index");
                    JSONArray picArray = new JSONArray(picData.getString("imgList"));
                    List<PicLookInfo> picList = new ArrayList<>();
                    for (int i = 0; i < picArray.length(); i++) {
                        String pic = picArray.get(i).toString();
                        PicLookInfo picLookInfo = new PicLookInfo(pic);
                        picList.add(picLookInfo);
                    }
                    GPreviewBuilder.from(this)
                            .setData(picList)
                            .setCurrentIndex(index)
                            .setSingleFling(false)
                            .setDrag(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                    break;
                case 35://加载指定链接
                    // optString gives an empty string when data is missing. The load runs on the
                    // UI thread, and the new page then becomes mCurrentUrl for later isAppH5Page
                    // checks.
                    final String url = obj.optString("data");
                    mWebView.post(() -> mWebView.loadUrl(url));
                    break;
                case 36://开通免密支付
                    String noFeelPayDataStr = obj.optString("data");
                    // All five fields are required; because carNo, signChannelId and jumpScene are
                    // stored before url is read, a message missing only url still overwrites them.
                    // "Wechat" starts the OAuth that ends in queryFeelPayInfo, "Alipay" opens url
                    // in a VIEW intent, and any other dataType does nothing more.
                    JSONObject noFeelPayObj = new JSONObject(noFeelPayDataStr);
                    String dataType = noFeelPayObj.getString("dataType");//值可以是Wechat（微信）和Alipay(支付宝)
                    mNoFeelPayCarNo = noFeelPayObj.getString("carNo");//车牌号
                    mSignChannelId = noFeelPayObj.getString("signChannelId");//签约渠道
                    mJumpScene = noFeelPayObj.getString("jumpScene");
                    String alipayUrl = noFeelPayObj.getString("url");//支付宝链接
                    if (StringUtils.isEquals(dataType, "Wechat")) {//微信
                        weixinAuthorization();
                    } else if (StringUtils.isEquals(dataType, "Alipay")) {//支付宝
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(alipayUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case 38://显示/隐藏原生标题
                    // data is a JSON string whose "show" value "1" shows the native title bar; any
                    // other value hides it.
                    runOnUiThread(() -> {
                        try {
                            String dataStr = obj.getString("data");
                            JSONObject dataObj = new JSONObject(dataStr);
                            String show = dataObj.getString("show");

                            if (StringUtils.isEquals(show, "1")) {
                                showTitleBar();
                            } else {
                                hideTitleBar();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case 39:
                    // Replies with type 39 and a constant string in "data".
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject pushObj = new JSONObject();
                                pushObj.put("type", 39);
                                pushObj.put("data", "YOUR_PUSH_APP_KEY");
                                mWebView.loadUrl("javascript:invokeJS("
                                        + pushObj.toString() + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 40:
                    // Queries the server for a newer version and reports the outcome in a toast or
                    // dialog.
                    queryVersionInfo();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String mNoFeelPayCarNo;
    private String mSignChannelId;

    /**
     * 页面是否是H5环境（同协议、主机、端口）或本地H5包中的页面
     */
    private boolean isAppH5Page(String url) {
        Uri page = Uri.parse(url);
        Uri h5 = Uri.parse(Constants.WEBVIEW_H5_URL_ENVIRONMENT);
        return url.startsWith("file:///android_asset/apps/jstapp/www/")
                || (StringUtils.isEquals(page.getScheme(), h5.getScheme())
                && StringUtils.isEquals(page.getHost(), h5.getHost()) && page.getPort() == h5.getPort());
    }

    /**
     * Runs Umeng OAuth for WEIXIN with the progress dialog shown meanwhile. On completion the
     * "openid" entry goes to queryFeelPayInfo; an error shows the exception message; cancelling
     * only closes the dialog.
     */
    private void weixinAuthorization() {
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        UMShareAPI.get(this).doOauthVerify(this, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                SocializeUtils.safeShowDialog(dialog);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                SocializeUtils.safeCloseDialog(dialog);
                String openId = map.get("openid");
                queryFeelPayInfo(openId);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                String errorMsg = throwable.getMessage();
                T.showShort(mContext, errorMsg);
                SocializeUtils.safeCloseDialog(dialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                SocializeUtils.safeCloseDialog(dialog);
                return;
            }
        });
    }

    /**
     * Called from initData and paired with unregisterReceiver in onDestroy; the action string must
     * match the one the pay result is broadcast with.
     */
    private void registerZFBPayReceive() {
        mZFBPayReceiver = new ZFBPayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galsatix.jstc.alipayresult");
        // 只收持有本应用签名权限的发送方（本应用的支付页）的广播
        registerReceiver(mZFBPayReceiver, filter, "com.galsatix.smartpark.permission.PAY_RESULT", null);
    }

    /**
     * Forwards the PAY_RESULT string to the page as JSON, in the same form as the pay branch of
     * onActivityResult, so the page gets one message shape whichever way the result arrives.
     */
    private class ZFBPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String payResult = intent.getStringExtra("PAY_RESULT");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:invokeJS("
                                + JSONUtil.createJSONObject(payResult) + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hands the URL to whatever app handles VIEW for it; startActivity throws
     * ActivityNotFoundException when no app can.
     */
    private void downLoadNewVersion(final String downLoadUrl) {
        Uri uri = Uri.parse(downLoadUrl);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * EventBus 接受微信分享回调
     */
    public void onEventMainThread(WXShareResultEvent shareEvent) {
        // The result is sent to the page as type 19 with the share channel from the popup.
        updateShareResultToH5(shareEvent.getShareResult());
    }

    /**
     * EventBus 接受推送回调
     */
    public void onEventMainThread(ReceiveGTIntentDataEvent pushData) {
        // Push messages reach the page as type 3, with the raw message string in "data".
        final String pushMsg = pushData.getPushMsg();
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pushObj = new JSONObject();
                    pushObj.put("type", 3);
                    pushObj.put("data", pushMsg);
                    mWebView.loadUrl("javascript:invokeJS("
                            + pushObj.toString() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * EventBus 接免密支付回调
     */
    public void onEventMainThread(SignPayCloseEvent event) {
        // Replies with type 13 and data 1, answering the sign-pay screen opened by page type 13.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject withholdingUrlBackObj = new JSONObject();
                    withholdingUrlBackObj
                            .put("type", 13);
                    withholdingUrlBackObj.put("data", 1);
                    mWebView.loadUrl("javascript:invokeJS("
                            + withholdingUrlBackObj.toString() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * EventBus 接路段返回数据
     */
    public void onEventMainThread(final RoadsBackEvent event) {
        // The event object is serialized whole by JsonUtils, so its own fields, including any type
        // value, make up the message.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String params = JsonUtils.toJson(event);
                    mWebView.loadUrl("javascript:invokeJS(" + params + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 接受返回当前定位地址
     */
    public void onEventMainThread(final LocationInfo event) {
        // Serialized the same way as the reply to page type 1, so the page handles both with one
        // message shape.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String params = JsonUtils.toJson(event);
                    mWebView.loadUrl("javascript:invokeJS(" + params + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新分享结果类型（渠道）到H5
     */
    private void updateShareResultToH5(final String shareResult) {
        // Reads the share channel from mSharePopWindow; when no popup was ever created, the
        // NullPointerException lands in the catch and nothing is sent.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject shareResultObj = new JSONObject();
                    shareResultObj.put("type", 19);
                    shareResultObj.put("source", mSharePopWindow.getmShareType());
                    shareResultObj.put("result", shareResult);
                    mWebView.loadUrl("javascript:invokeJS(" + shareResultObj + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检测用户登录是否有效，供H5调用
     *
     * @param callbackData 登录有效不成功都需要回调
     */
    @JavascriptInterface
    public void checkUserLoginValid(final String callbackData) {
        // Reports whether the session is missing or expired by calling CFBH5ThirdpartyJS.callback
        // with callbackData quoted as the first argument and a fixed success envelope. For a
        // logged-in user the data holds isTimeout false, and for a logged-out one true.
        JSONObject dataObject = new JSONObject();
        final JSONObject responseObject = new JSONObject();
        try {
            dataObject.put("isTimeout", !mContext.isLogin());
            responseObject.put("data", dataObject);
            responseObject.put("responseCode", "CFBH5Thirdparty|000000");
            responseObject.put("responseMsg", "成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:CFBH5ThirdpartyJS.callback(\"" + callbackData
                        + "\"," + responseObject.toString()
                        + ")");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_ACTIVITY_SCAN_FLAG && data != null) {
            // 扫描二维码回调
            final String scanResult = data.getStringExtra("SCAN_RESULT");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject scanResultObj = new JSONObject(scanResult);
                        mWebView.loadUrl("javascript:invokeJS(" + scanResultObj + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (requestCode == START_PAY_ACTIVITY_FLAG && data != null) {
            // 充值回调
            final String payResult = data.getStringExtra("PAY_RESULT");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:invokeJS("
                                + JSONUtil.createJSONObject(payResult) + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
            // Without a waiting chooser callback there is nothing to answer, so the image result
            // is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            // Any result other than RESULT_OK, such as the user backing out of the camera, answers
            // null and clears the callbacks, so the page's file input finishes empty.
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
            if (resultCode == RESULT_OK) {
                Uri imageUri = null;
                switch (requestCode) {
                    case REQUEST_CODE_ALBUM:
                        if (data != null) {
                            imageUri = data.getData();
                        }
                        break;
                    case REQUEST_CODE_CAMERA:
                        // The camera returns no data Uri when EXTRA_OUTPUT is used, so the file
                        // written at mCurrentPhotoPath is used instead. A media-scan broadcast is
                        // sent first, and mLastPhotoPath then lets the next camera choice skip the
                        // permission check.
                        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                            final File file = new File(mCurrentPhotoPath);
                            Log.d("REQUEST_CODE_CAMERA ", "file.length-->" + file.length());
                            Uri fileUri = Uri.fromFile(file);
                            Intent scanIntent = new Intent(
                                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                    fileUri);
                            sendBroadcast(scanIntent);
                            imageUri = Uri.fromFile(file);
                            mLastPhotoPath = mCurrentPhotoPath;
                            break;
                        }
                }
                // imageUri stays null when the album result has no data or no photo path was
                // recorded, and that null is passed on as it is.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(imageUri);
                    uploadMessage = null;
                }

                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                    uploadMessageAboveL = null;
                }
            }
        } else {
            // 交给友盟处理回调
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Tracks the current URL and error view for the rest of the activity, and picks which overlay
     * to show when a page finishes.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links are handed to the dialer through a VIEW intent and never loaded; any
            // other URL is recorded and then loaded by the WebView, since the superclass returns
            // false.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(url));
                startActivity(intent);
                return true;
            }
            mCurrentUrl = url;
            mReceiveErrorView = view;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 页面脚本运行前记下当前页面，原生接口据此判断来源
            mCurrentUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mReceiveErrorView = view;
            mCurrentUrl = url;
            try {
                if (!TextUtils.isEmpty(view.getTitle())) {
                    if (!NetUtils.isNetWorkConnected(mContext)) {
                        if (isHasNativeTitle) {
                            mTvTitle.setText("出错了");
                        }
                        mWebView.setVisibility(View.GONE);
                        mRlNoNetwork.setVisibility(View.VISIBLE);
                    } else {
                        if (view.getTitle().toLowerCase().contains("error") || view.getTitle().toLowerCase().contains("网页无法打开")) {
                            if (!view.getTitle().toLowerCase().contains("http") && !view.getTitle().contains(new URL(Constants.WEBVIEW_H5_URL_ENVIRONMENT).getHost()) && !view.getTitle().contains("file:///android_asset/apps/jstapp/www/")) {
                                mReceiveErrorView = view;
                                if (isHasNativeTitle) {
                                    mTvTitle.setText("出错了");
                                }
                                mWebView.setVisibility(View.GONE);
                                mRlQuestOuttime.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (isHasNativeTitle) {
                                if (isHasNativeTitle && (view.getTitle().toLowerCase().contains("http") || view.getTitle().contains(new URL(Constants.WEBVIEW_H5_URL_ENVIRONMENT).getHost()) || view.getTitle().contains("file:///android_asset/apps/jstapp/www/"))) {
                                    mTvTitle.setText("");
                                } else {
                                    mTvTitle.setText(view.getTitle());
                                }
                            }
                            mWebView.setVisibility(View.VISIBLE);
                            mRlQuestOuttime.setVisibility(View.GONE);
                            mWebView.setVisibility(View.VISIBLE);
                            mRlQuestOuttime.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only remembers the view; whether an overlay appears is decided by the title checks,
            // not by this error.
            mReceiveErrorView = view;
        }

    }

    /**
     * Mirrors the title logic of onPageFinished, because a title can arrive before or after the
     * page finishes, and drives the progress bar and the per-load reset of isH5Back.
     */
    class MyWebChromeClient extends WebChromeClient {
        private String mPreUrl;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                if (!TextUtils.isEmpty(view.getTitle())) {
                    if (!NetUtils.isNetWorkConnected(mContext)) {
                        if (isHasNativeTitle) {
                            mTvTitle.setText("出错了");
                        }
                        mWebView.setVisibility(View.GONE);
                        mRlNoNetwork.setVisibility(View.VISIBLE);
                    } else {
                        if (view.getTitle().toLowerCase().contains("error") || view.getTitle().toLowerCase().contains("网页无法打开")) {
                            if (!view.getTitle().toLowerCase().contains("http") && !view.getTitle().contains(new URL(Constants.WEBVIEW_H5_URL_ENVIRONMENT).getHost()) && !view.getTitle().contains("file:///android_asset/apps/jstapp/www/")) {
                                mReceiveErrorView = view;
                                if (isHasNativeTitle) {
                                    mTvTitle.setText("出错了");
                                }
                                mWebView.setVisibility(View.GONE);
                                mRlQuestOuttime.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (isHasNativeTitle) {
                                // Unlike onPageFinished, this check and the displayed text use the
                                // title parameter for the host and display, and view.getTitle()
                                // for the other checks.
                                if (view.getTitle().toLowerCase().contains("http") || title.contains(new URL(Constants.WEBVIEW_H5_URL_ENVIRONMENT).getHost()) || view.getTitle().contains("file:///android_asset/apps/jstapp/www/")) {
                                    mTvTitle.setText("");
                                } else {
                                    mTvTitle.setText(title);
                                }
                            }
                            mWebView.setVisibility(View.VISIBLE);
                            mRlQuestOuttime.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (canResetValue) {
                isH5Back = false;
                canResetValue = false;
            }
            if (newProgress == 100) {
                mPgLoadingWebview.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canResetValue = true;
                    }
                }, 200);
            } else {
                mPgLoadingWebview.setVisibility(View.VISIBLE);
                mPgLoadingWebview.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            uploadPicture();
            return true;
        }

        // 旧版本系统选择文件时调用
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Stored separately from the array callback so onActivityResult can answer it with a
            // single Uri.
            uploadMessage = uploadMsg;
            uploadPicture();
        }
    }

    @Override
    protected void setStatusBar() {

    }

    @Override
    protected void doBack() {
        super.doBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and nulled, and the pay receiver and EventBus registrations
        // made in initData and initView are released here.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (mZFBPayReceiver != null) {
            unregisterReceiver(mZFBPayReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * --------------------------------------导航--------------------------------------
     */
    private String startAdress, endAdress;
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private NavigationPopupWindow navPop;

    /**
     * 显示底部三方导航选择框
     */
    void showNavigationSheetDialog(String data) {
        navPop = new NavigationPopupWindow(this);
        //从H5传过来的数据中获取到经纬度与地址
        try {
            JSONObject objData = new JSONObject(data);
            JSONObject objStart = objData.getJSONObject("start");
            JSONObject objEnd = objData.getJSONObject("end");
            startBean = new LatLonPointBean(objStart.getDouble("latitude"), objStart.getDouble("longitude"));
            endBean = new LatLonPointBean(objEnd.getDouble("latitude"), objEnd.getDouble("longitude"));
            startAdress = objStart.getString("address");
            endAdress = objEnd.getString("address");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                TipBean startBaidu = new TipBean(startAdress, startBean);
                TipBean endBaidu = new TipBean(endAdress, endBean);
                TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean endGaode = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));

                int id = v.getId();
                if (id == R.id.tv_open_baidu_navigation) {
                    //百度导航
                    boolean isBaiduMapInstalled = MapDecryptUtil.checkApkExist(getApplicationContext(), "com.baidu.BaiduMap");
                    if (isBaiduMapInstalled) {
                        MapDecryptUtil.jumpToBaiduMap(getApplicationContext(), startBaidu, endBaidu, "driving");
                    } else {
                        T.showLong(getApplicationContext(), "您未安装百度地图哦～");
                    }
                } else if (id == R.id.tv_open_gaode_navigation) {
                    //高德导航
                    boolean isGaodeMapInstalled = MapDecryptUtil.checkApkExist(getApplicationContext(), "com.autonavi.minimap");
                    if (isGaodeMapInstalled) {
                        MapDecryptUtil.jumpToGaodeMap(getApplicationContext(), startGaode, endGaode, 0);
                    } else {
                        T.showLong(getApplicationContext(), "您未安装高德地图哦");
                    }
                } else if (id == R.id.tv_open_tencent_navigation) {
                    //腾讯导航
                    boolean isTencentMapInstalled = MapDecryptUtil.checkApkExist(mContext, "com.tencent.map");
                    if (isTencentMapInstalled) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (id == R.id.img_navi_close) {
                    navPop.dismiss();
                }
            }
        });
    }


    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back key-down, so the activity never falls through to the default back
        // handling; page-claimed back, history back and finish follow the same order as the title
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isH5Back) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject backObj = new JSONObject();
                            backObj.put("type", 21);
                            backObj.put("backType",
                                    backType);
                            mWebView.loadUrl("javascript:invokeJS("
                                    + backObj + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                isH5Back = false;
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "weixin" and "qq" go through Umeng OAuth followed by getPlatformInfo. Any other value, not
     * only "alipay", leaves isUMShare false and goes to openAuthScheme; for example, "sina" also
     * opens the OpenAuthTask flow.
     */
    private void authorization(String loginType) {
        boolean isUMShare = false;
        SHARE_MEDIA share_media = null;
        switch (loginType) {
            case "weixin":
                isUMShare = true;
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case "qq":
                isUMShare = true;
                share_media = SHARE_MEDIA.QQ;
                break;
            case "alipay":
                isUMShare = false;
                break;
            default:
                break;
        }
        if (isUMShare) {
            UMShareAPI.get(this).doOauthVerify(this, share_media, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    SocializeUtils.safeShowDialog(dialog);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    SocializeUtils.safeCloseDialog(dialog);
                    getPlatformInfo(share_media);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    // Only weixin and qq reach this listener, so the toast always carries the
                    // exception message.
                    String errorMsg = "";
                    switch (loginType) {
                        case "weixin":
                            errorMsg = throwable.getMessage();
                            break;
                        case "qq":
                            errorMsg = throwable.getMessage();
                            break;
                        default:
                            break;
                    }
                    T.showShort(mContext, errorMsg);
                    SocializeUtils.safeCloseDialog(dialog);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    SocializeUtils.safeCloseDialog(dialog);
                    return;
                }
            });
        } else {
            openAuthScheme();
        }
    }

    /**
     * Reads the login URL and scheme from the app config and starts an account-auth task; the
     * outcome arrives in openAuthCallback.
     */
    public void openAuthScheme() {
        Map<String, String> bizParams = new HashMap<String, String>();
        bizParams.put("url", GlobalApplication.instance().getAppConfig().getZfbLoginUrl());
        String scheme = GlobalApplication.instance().getAppConfig().getZfbScheme();

        OpenAuthTask task = new OpenAuthTask(this);
        task.execute(scheme, OpenAuthTask.BizType.AccountAuth,
                bizParams, openAuthCallback, true);
    }

    /**
     * Any code other than 9000 shows a toast containing the code and sends nothing to the page.
     * Otherwise it replies {"type":27,"code":<auth_code>}, the same shape getPlatformInfo uses for
     * the Umeng path.
     */
    final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {

        @Override
        public void onResult(int code, String msg, final Bundle bundle) {
            if (code != 9000) {
                T.showLong(WebViewActivity.this,
                        String.format("调用支付登录失败,错误码: %s", code));
                return;
            }

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject loginBackObj = new JSONObject();
                        loginBackObj.put("type", 27);
                        loginBackObj.put("code",
                                bundle.getString("auth_code"));
                        mWebView.loadUrl("javascript:invokeJS("
                                + loginBackObj.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Formats one "key=>value" line per entry, so a bundle holding a=1 gives "a=>1\n"; a null
     * bundle gives the text "null".
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (final String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }

        return sb.toString();
    }

    /**
     * Replies to the page with type 27 and the profile's "uid" as code; an error or cancel sends
     * nothing, so the page receives no answer in those cases.
     */
    private void getPlatformInfo(SHARE_MEDIA share_media) {
        UMShareAPI.get(this).getPlatformInfo(this, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject loginBackObj = new JSONObject();
                            loginBackObj.put("type", 27);
                            loginBackObj.put("code",
                                    map.get("uid"));
                            mWebView.loadUrl("javascript:invokeJS("
                                    + loginBackObj.toString() + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Sends osType "1" and the stored TOP_ACCOUNT (default "1"). The body is read on the HTTP
     * callback thread and parsed on the UI thread. The update dialog appears only when code is
     * "200" and compareVersion(installed, latest) is negative; forcedUpdate "Y" marks the update
     * mandatory, and confirming opens the download URL. Every other path shows "暂无新版本", except a
     * successful response with an empty body, which shows nothing.
     */
    private void queryVersionInfo() {
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("osType", "1");
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HttpUtils.sendHttpRequest(Constants.QUERY_VERSION_INFO,
                    requestJsonObject.toString(), new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            T.showShort(WebViewActivity.this, "暂无新版本");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            if (response.isSuccessful()) {
                                final String responseData = response.body().string();
                                if (!com.galsatix.smartpark.util.StringUtils.isEmpty(responseData)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                VersionInfo versionInfo = new VersionInfo();
                                                JSONObject responseObject = new JSONObject(responseData);
                                                String code = responseObject.getString("code");
                                                String responseDataStr = responseObject.optString("data");
                                                if (code.equals("200")) {
                                                    JSONObject versionData = new JSONObject(responseDataStr);
                                                    versionInfo.setAppLatestVersion(versionData.getString("version"));
                                                    versionInfo.setDownLoadUrl(versionData.getString("downloadUrl"));
                                                    versionInfo.setIsMandatory(versionData.getString("forcedUpdate").equals("Y"));
                                                    versionInfo.setVersionDesc(versionData.getString("remark"));
                                                    if (com.galsatix.smartpark.util.StringUtils.compareVersion(GlobalApplication.getAppVersionName(), versionInfo.getAppLatestVersion()) < 0) {
                                                        DialogUtils.showNewVersionDialog(WebViewActivity.this, versionInfo, new DialogListener() {
                                                            @Override
                                                            public void confirm() {
                                                                downLoadNewVersion(versionInfo.getDownLoadUrl());
                                                            }

                                                            @Override
                                                            public void cancel() {
                                                            }
                                                        });
                                                    } else {
                                                        T.showShort(WebViewActivity.this, "暂无新版本");
                                                    }
                                                } else {
                                                    T.showShort(WebViewActivity.this, "暂无新版本");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                T.showShort(WebViewActivity.this, "暂无新版本");
                                            }
                                        }
                                    });
                                }
                            } else {
                                T.showShort(WebViewActivity.this, "暂无新版本");
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(this, "暂无新版本");
        }
    }

    /**
     * 微信小程序跳转免密开通
     */
    private void queryFeelPayInfo(String openId) {
        JSONObject queryJson = new JSONObject();
        try {
            queryJson.put("signChannelId", mSignChannelId);
            queryJson.put("carNo", mNoFeelPayCarNo);
            queryJson.put("openId", openId);
            queryJson.put("jumpScene", mJumpScene);
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_NO_FEEL_PAY_MERCHANT,
                    queryJson.toString(), new CommonHttpCallback(this) {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            super.onFailure(call, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            if (response.isSuccessful()) {
                                String responseData = response.body().string();
                                try {
                                    JSONObject dataJson = new JSONObject(responseData);
                                    Log.e("message", "onResponse: " + responseData);
                                    if ("200".equals(dataJson.optString("code"))) {
                                        String data = dataJson.optString("data");
                                        JSONObject dataObj = new JSONObject(data);
                                        String signUrl = dataObj.optString("signUrl");
                                        String signDataVO = dataObj.optString("signDataVO");
                                        JSONObject signDataVOObj = new JSONObject(signDataVO);
                                        String mchId = signDataVOObj.optString("mchId");
                                        String appId = signDataVOObj.optString("appId");
                                        String subMchId = signDataVOObj.optString("subMchId");
                                        String subAppId = signDataVOObj.optString("subAppId");
                                        String nonceStr = signDataVOObj.optString("nonceStr");
                                        String tradeScene = signDataVOObj.optString("tradeScene");
                                        String subOpenId = signDataVOObj.optString("subOpenId");
                                        String signType = signDataVOObj.optString("signType");
                                        String sign = signDataVOObj.optString("sign");
                                        String path = signDataVOObj.optString("path");
                                        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                                        String baseUrl = "/pages/route/index?extraData=";
                                        JSONObject weixinParamsObj = new JSONObject();
                                        weixinParamsObj.put("appid", appId);
                                        weixinParamsObj.put("mch_id", mchId);
                                        weixinParamsObj.put("sub_appid", subAppId);
                                        weixinParamsObj.put("sub_mch_id", subMchId);
                                        weixinParamsObj.put("nonce_str", nonceStr);
                                        weixinParamsObj.put("sign_type", signType);
                                        weixinParamsObj.put("trade_scene", tradeScene);
                                        weixinParamsObj.put("sub_openid", openId);
                                        weixinParamsObj.put("plate_number", mNoFeelPayCarNo);
                                        weixinParamsObj.put("sign", sign);
                                        req.path = baseUrl + weixinParamsObj.toString();
                                        Log.d("JS_PARKING_APP", "reqPath-->" + req.path);
                                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                        api.sendReq(req);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
