package com.galsatix.smartpark.activity.userinfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsatix.jsjklibrary.utils.JSUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragment;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.aop.AopOnclick;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.UserPageInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPageFragment extends BaseJSGoodFragment {

    final String TAG = getClass().getCanonicalName();

    private RelativeLayout mRlMsgDot;

    private TextView mTvCouponCount;
    private View mViewCouponCountLine;
    private TextView mTvParkingRecordCount;
    private View mViewParkingRecordLine;
    private TextView mTvCollectionCount;
    private View mViewCollectionCountLine;

    private TextView mTvMsgCount;
    private ImageView mImgUserLogo;
    private TextView mTvUserMobile;

    private UserPageInfo mUserPageInfo;

    private SharePopupWindow mSharePopWindow;


    @Override
    protected void initView(Bundle savedInstanceState) {

        setCustomView(R.layout.activity_user_fragment);

        EventBus.getDefault().register(this);

        mTvCouponCount = (TextView) findContentViewById(R.id.tv_coupon_count);
        mViewCouponCountLine = findContentViewById(R.id.view_coupon_count_line);
        mTvParkingRecordCount = (TextView) findContentViewById(R.id.tv_parking_record_count);
        mViewParkingRecordLine = findContentViewById(R.id.view_parking_record_line);
        mTvCollectionCount = (TextView) findContentViewById(R.id.tv_collection_count);
        mViewCollectionCountLine = findContentViewById(R.id.view_collection_count_line);

        mImgUserLogo = (ImageView) findContentViewById(R.id.img_user_logo);
        mTvUserMobile = (TextView) findContentViewById(R.id.tv_user_mobile);
        mTvMsgCount = (TextView) findContentViewById(R.id.tv_msg_count);
        mRlMsgDot = (RelativeLayout) findContentViewById(R.id.rlayout_my_msg_dot);

        findContentViewById(R.id.rl_user_info).setOnClickListener(this);
        findContentViewById(R.id.tv_user_share).setOnClickListener(this);

        findContentViewById(R.id.rlayout_parking_record).setOnClickListener(this);
        findContentViewById(R.id.rlayout_coupon).setOnClickListener(this);
        findContentViewById(R.id.rlayout_collection).setOnClickListener(this);
        findContentViewById(R.id.rlayout_msg).setOnClickListener(this);
        findContentViewById(R.id.rlayout_service).setOnClickListener(this);
        findContentViewById(R.id.rlayout_pay_inback).setOnClickListener(this);
        findContentViewById(R.id.rlayout_appoint_record).setOnClickListener(this);
        findContentViewById(R.id.rlayout_my_month_card).setOnClickListener(this);
        findContentViewById(R.id.rlayout_ele_invoice).setOnClickListener(this);
        findContentViewById(R.id.rlayout_order_complaint_list).setOnClickListener(this);
        findContentViewById(R.id.rlayout_setting_list).setOnClickListener(this);
        findContentViewById(R.id.rlayout_my_cars).setOnClickListener(this);
        findContentViewById(R.id.rlayout_boot_list).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        queryShareInfo();
        if (mContext.isLogin()) {
            showUserLoginInfo();
        } else {
            clearUserInfo();
        }
    }

    private String desc,title,href;
    /**
     * 请求分享域名的配置信息
     */
    private void queryShareInfo(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appType","0");
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            Map<String,String> stringHashMap=new HashMap<>();
            HttpUtils.sendHttpRequest(Constants.SHAREINFO_QUERY_URL, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    try {
                        if (response.isSuccessful()){
                            String responseData = response.body().string();
                            if (!StringUtils.isEmpty(responseData)){
                                JSONObject responseObject = new JSONObject(responseData);
                                if ("200".equals(responseObject.optString("code"))){
                                    JSONObject data=responseObject.optJSONObject("data");
                                    desc=data.optString("description");
                                    title=data.optString("title");
                                    href=data.optString("h5Url");
                                    Constants.SHARE_URL=href;
                                }else {
                                    Log.e(TAG,"code!= 200");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view is created; onResume refreshes the page then.
        if (isVisibleToUser && mRlMsgDot != null) {
            showNoReadMsg(PreferencesUtils.getAppBoolean(getActivity(), "IS_NO_READ_MSG"));
            if (mContext == null) {
                mContext = (GlobalApplication) getActivity().getApplicationContext();
            }

            if (mContext.isLogin()) {
                showUserLoginInfo();
            } else {
                clearUserInfo();
            }
        }
    }

    private void showNoReadMsg(boolean noReadMsg) {
        mRlMsgDot.setVisibility(noReadMsg ? View.VISIBLE : View.GONE);
        mContext.setHasDot(noReadMsg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext == null) {
            mContext = (GlobalApplication) getActivity().getApplicationContext();
        }

        if (mContext.isLogin()) {
            showUserLoginInfo();
        } else {
            clearUserInfo();
        }
    }

    private void showUserLoginInfo() {
        queryUserCenterInfo();
        queryMessageNotRead();
    }

    private void queryUserCenterInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mContext.getToken());
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("SESSIONNO", mContext.getToken());

            HttpUtils.sendHttpRequest(hashMap, Constants.QUERY_MY_PAGE_USER_INFO_URL, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // A network failure says nothing of the login, so the page and the login stay
                    // as they are.
                    Log.e("JS_PARKING_APP", "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // The page may have been left while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearUserInfo();
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }

                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        Log.d("JS_PARKING_APP", " queryUserCenterInfo resuly--> : " + responseData);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject responseObject;
                                try {
                                    responseObject = new JSONObject(responseData);
                                    mTvCouponCount.setVisibility(View.VISIBLE);
                                    mViewCouponCountLine.setVisibility(View.GONE);
                                    mTvCollectionCount.setVisibility(View.VISIBLE);
                                    mViewCollectionCountLine.setVisibility(View.GONE);
                                    mTvParkingRecordCount.setVisibility(View.VISIBLE);
                                    mViewParkingRecordLine.setVisibility(View.GONE);

                                    String code = responseObject.optString("code");
                                    if ("200".equals(code)) {
                                        String responseDataStr = responseObject.optString("data");

                                        if (mUserPageInfo == null) {
                                            mUserPageInfo = new UserPageInfo();
                                        }

                                        JSONObject responseDataObject = new JSONObject(responseDataStr);
                                        mUserPageInfo.setCouponCount(responseDataObject.optString("couponCount"));
                                        mUserPageInfo.setIntegralCount(responseDataObject.optString("accumPoints"));
                                        mUserPageInfo.setHeadPhoto(responseDataObject.optString("portrait"));
                                        String cerVerify = responseDataObject.optString("cerVerify");
                                        if (!StringUtils.isEmpty(cerVerify)) {
                                            mUserPageInfo.setIsCerVerify(cerVerify.equals("Y"));
                                        } else {
                                            mUserPageInfo.setIsCerVerify(false);
                                        }
                                        String balance = responseDataObject.optString("balance");
                                        if (!StringUtils.isEmpty(balance)) {
                                            mUserPageInfo.setUserBalance("" + (Integer.valueOf(balance) / 100.0));
                                        }

                                        mUserPageInfo.setUserPhone(responseDataObject.optString("mobile"));
                                        mUserPageInfo.setNickName(responseDataObject.optString("userName"));
                                        mContext.setUserTel(mUserPageInfo.getUserPhone());
                                        mContext.setUserBalance(mUserPageInfo.getUserBalance());
                                        mContext.setUserCoupon(mUserPageInfo.getCouponCount());
                                        mContext.setUserIntegral(mUserPageInfo.getIntegralCount());
                                        mContext.setUserUnReadMsgCount(mUserPageInfo.getMsgUnReadCount());
                                        mContext.setUserNickName(mUserPageInfo.getNickName());
                                        updateUserCenterInfo();
                                    } else if ("MB100008".equals(code)) {
                                        clearUserInfo();
                                    } else {
                                        String errmsg = responseObject.optString("msg");
                                        T.showShort(mContext, errmsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    clearUserInfo();
                                }
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryMessageNotRead() {
        JSONObject queryJson = new JSONObject();
        try {
            queryJson.put("token", mContext.getToken());
            queryJson.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_MESSAGE_NOTREAD, queryJson.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful() && getActivity() != null) {
                        String responseData = response.body().string();
                        try {
                            JSONObject dataJson = new JSONObject(responseData);
                            Log.e("message", "onResponse: " + responseData);
                            if (dataJson.optString("code").equals("200")) {
                                final String count = dataJson.optString("data");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMsgCount(Integer.valueOf(count));
                                    }
                                });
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

    private void showMsgCount(int count) {
        if (count != 0) {
            mRlMsgDot.setVisibility(View.VISIBLE);
            if (count > 99) {
                mTvMsgCount.setText("99+");
                mRlMsgDot.setBackgroundResource(R.drawable.shape_title_order_rectang_dot);
            } else if (count > 9) {
                mTvMsgCount.setText(count + "");
                mRlMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
            } else {
                mTvMsgCount.setText(count + "");
                mRlMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
            }

            EventBus.getDefault().post(new MyDotEvent(true));
        } else {
            mRlMsgDot.setVisibility(View.GONE);
            EventBus.getDefault().post(new MyDotEvent(false));
        }
    }

    public void onEventMainThread(MyDotEvent event) {
        showNoReadMsg(event.getMyDot());
    }

    private void updateUserCenterInfo() {

        if (!StringUtils.isEmpty(mUserPageInfo.getCouponCount())) {
            mTvCouponCount.setText(mUserPageInfo.getCouponCount());
            mTvCouponCount.setVisibility(View.VISIBLE);
            mViewCouponCountLine.setVisibility(View.GONE);
        } else {
            mTvCouponCount.setVisibility(View.GONE);
            mViewCouponCountLine.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(mUserPageInfo.getParkingCount())) {
            mTvParkingRecordCount.setText(mUserPageInfo.getParkingCount());
            mTvParkingRecordCount.setVisibility(View.VISIBLE);
            mViewParkingRecordLine.setVisibility(View.GONE);
        } else {
            mTvParkingRecordCount.setVisibility(View.GONE);
            mViewParkingRecordLine.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(mUserPageInfo.getCollectionCount())) {
            mTvCollectionCount.setText(mUserPageInfo.getCollectionCount());
            mTvCollectionCount.setVisibility(View.VISIBLE);
            mViewCollectionCountLine.setVisibility(View.GONE);
        } else {
            mTvCollectionCount.setVisibility(View.GONE);
            mViewCollectionCountLine.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(mUserPageInfo.getNickName())) {
            mTvUserMobile.setText(mUserPageInfo.getNickName());
        } else if (!StringUtils.isEmpty(mUserPageInfo.getUserPhone())) {
            mTvUserMobile.setText(JSUtils.getDisplayPhoneNo(mUserPageInfo.getUserPhone()));
        }

        Glide.with(mContext)
                .load(mUserPageInfo.getHeadPhoto())
                .asBitmap()
                .placeholder(R.drawable.ic_user_info_logo)
                .error(R.drawable.ic_user_info_logo)
                .into(mImgUserLogo);
    }

    /**
     * 用户未登录
     */
    private void clearUserInfo() {

        GlobalApplication.clearPreferences();

        mTvCouponCount.setVisibility(View.GONE);
        mViewCouponCountLine.setVisibility(View.GONE);
        mTvCollectionCount.setVisibility(View.GONE);
        mViewCollectionCountLine.setVisibility(View.GONE);
        mTvParkingRecordCount.setVisibility(View.GONE);
        mViewParkingRecordLine.setVisibility(View.GONE);
        mTvUserMobile.setText("登录体验更多功能");

        mRlMsgDot.setVisibility(View.GONE);
        EventBus.getDefault().post(new MyDotEvent(false));

        Glide.with(mContext)
                .load("")
                .asBitmap()
                .placeholder(R.drawable.ic_user_info_logo)
                .error(R.drawable.ic_user_info_logo)
                .into(mImgUserLogo);
    }

    @Override
    @AopOnclick
    public void onClick(View view) {
        super.onClick(view);
        try {
            String preWebviewUrl = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", mContext.getClientId());

            String webviewUrl = "";
            JSONObject requestParamObject = new JSONObject();
            boolean isHasNativeTitle = true;
            int loginCount = 0;

            switch (view.getId()) {
                case R.id.rl_user_info:
                    loginCount++;
                    preWebviewUrl = Constants.MY_SET_PERSONALINFORMATION;
                    break;
                case R.id.tv_user_share:
                    JSONObject shareData = new JSONObject();
                    if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(title) || TextUtils.isEmpty(href)) {
                        shareData.put("desc", "下载停车，带你开启智慧城市之旅");
                        shareData.put("title", "我正在使用" + getString(R.string.app_name) + "，你也来试试吧！");
                        shareData.put("href", Constants.SHARE_URL);
                    } else {
                        shareData.put("desc", desc);
                        shareData.put("title", title);
                        shareData.put("href", href);
                    }
                    if (mSharePopWindow != null && mSharePopWindow.isShowing())
                        mSharePopWindow.dismiss();
                    else {
                        mSharePopWindow = new SharePopupWindow(getActivity(), mContext, shareData.toString(), false);
                        // 显示窗口
                        mSharePopWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
                        mSharePopWindow.setClippingEnabled(false);
                        mSharePopWindow.show(mContentView);
                        mSharePopWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
                            @Override
                            public void onPopupWindowShare() {
                            }
                        });
                    }
                    break;
                case R.id.rlayout_parking_record:
                    loginCount++;
                    preWebviewUrl = Constants.USER_PARK_RECORD;
                    break;
                case R.id.rlayout_coupon:
                    loginCount++;
                    preWebviewUrl = Constants.USER_USER_COUPON;
                    break;
                case R.id.rlayout_collection:
                    loginCount++;
                    preWebviewUrl = Constants.USER_MY_COLLECTION;
                    break;
                case R.id.rlayout_msg:
                    EventBus.getDefault().post(new MyDotEvent(false));
                    showNoReadMsg(false);
                    PreferencesUtils.putAppBoolean(getActivity(), "IS_NO_READ_MSG", false);

                    loginCount++;
                    preWebviewUrl = Constants.USER_MSG_URL;
                    break;
                case R.id.rlayout_service:
                    loginCount++;
                    preWebviewUrl = Constants.USER_MY_FEEDBACK;
                    break;
                case R.id.rlayout_pay_inback:
                    preWebviewUrl = Constants.USER_NO_FEEL_PAY;
                    break;
                case R.id.rlayout_appoint_record:
                    break;
                case R.id.rlayout_ele_invoice:
                    loginCount++;
                    preWebviewUrl = Constants.MY_ELE_INVOICE;
                    break;
                case R.id.rlayout_my_month_card:
                    loginCount++;
                    preWebviewUrl = Constants.USER_MONTH_CARD;
                    break;
                case R.id.rlayout_order_complaint_list:
                    loginCount++;
                    preWebviewUrl = Constants.USER_ORDER_COMPLAINT_LIST;
                    break;
                case R.id.rlayout_setting_list:
                    requestParamObject.put("appVersion", Constants.APP_VERSION_NAME);
                    preWebviewUrl = Constants.USER_ACCOUNT_SET;
                    break;
                case R.id.rlayout_my_cars:
                    loginCount++;
                    preWebviewUrl = Constants.USER_MY_CAR;
                    break;
                case R.id.rlayout_boot_list:
                    loginCount++;
                    preWebviewUrl = Constants.USER_CAR_BOOT_RECORD;
                    break;
            }
            if (loginCount > 0 && !mContext.isLogin()) {
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webViewIntent);
                return;
            }
            if (!StringUtils.isEmpty(preWebviewUrl)) {
                webviewUrl = preWebviewUrl;
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", isHasNativeTitle);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webViewIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
