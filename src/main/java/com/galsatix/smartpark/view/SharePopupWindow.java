/*
 * The share JSON is parsed once in the constructor into title, description and link. One click
 * handler serves all six views of a full-screen popup. A click records the channel in mShareType,
 * hands the link on and always dismisses the popup, then calls the listener only when the hand-off
 * went through.
 */
package com.galsatix.smartpark.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Share sheet for a link (share JSON: title, desc, href): WeChat friends or moments (WeChat
 * OpenSDK), QQ (system share to the QQ app), or copy the link. The chosen channel is kept in
 * getmShareType() and the listener is called after a share was handed on.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnPopupWindowShareListener {
        void onPopupWindowShare();
    }

    private final Activity mActivity;
    private final Context mContext;
    private String mTitle, mDesc, mHref;
    /**
     * Empty until a channel is tapped; the root and cancel views leave it unchanged.
     */
    private String mShareType = "";
    private OnPopupWindowShareListener mListener;

    public SharePopupWindow(Activity activity, Context context, String shareJson, boolean fromWebView) {
        mActivity = activity;
        mContext = context;
        JSONObject share;
        // Input that does not parse as a JSON object falls back to an empty one, so each field
        // becomes an empty string.
        try {
            share = new JSONObject(shareJson);
        } catch (Exception e) {
            share = new JSONObject();
        }
        mTitle = share.optString("title");
        mDesc = share.optString("desc");
        mHref = share.optString("href");
        // Inflated without a parent; the popup's own size, MATCH_PARENT both ways, decides its
        // extent.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The root and cancel views match no branch in onClick, so tapping them only dismisses the
        // popup.
        for (int id : new int[]{R.id.fl_share_root, R.id.tv_share_wechat, R.id.tv_share_moments, R.id.tv_share_qq, R.id.tv_share_copy, R.id.tv_share_cancel}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnPopupWindowShareListener(OnPopupWindowShareListener listener) {
        mListener = listener;
    }

    public String getmShareType() {
        return mShareType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean shared = false;
        if (id == R.id.tv_share_wechat || id == R.id.tv_share_moments) {
            mShareType = id == R.id.tv_share_wechat ? "WEIXIN" : "WEIXIN_CIRCLE";
            // Both WeChat buttons take one path: WXSceneSession sends to a chat, WXSceneTimeline
            // to moments.
            shared = shareToWechat(id == R.id.tv_share_wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        } else if (id == R.id.tv_share_qq) {
            mShareType = "QQ";
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq")
                    .putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, mTitle + "\n" + mDesc + "\n" + mHref);
            // QQ is launched only if an activity in its package accepts plain-text ACTION_SEND.
            // Otherwise a toast says QQ is missing and the listener is skipped.
            shared = intent.resolveActivity(mActivity.getPackageManager()) != null;
            if (shared) {
                mActivity.startActivity(intent);
            } else {
                Toast.makeText(mContext, "抱歉,您还未安装QQ", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_share_copy) {
            mShareType = "COPY";
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is labelled with the title and holds only the link.
            clipboard.setPrimaryClip(ClipData.newPlainText(mTitle, mHref));
            Toast.makeText(mContext, "链接已复制", Toast.LENGTH_SHORT).show();
            shared = true;
        }
        // Dismissed for every click, before the listener runs.
        dismiss();
        // For WeChat, success means sendReq accepted the request, not that the user shared;
        // WXEntryActivity receives WeChat's answer later.
        if (shared && mListener != null) {
            mListener.onPopupWindowShare();
        }
    }

    private boolean shareToWechat(int scene) {
        // A new API object is created for each share, using the app id from the application's
        // config.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, GlobalApplication.instance().getAppConfig().getWxAppId());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mContext, "抱歉,您还未安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mHref;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = mTitle;
        message.description = mDesc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is made distinct per request with the current time in
        // milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
