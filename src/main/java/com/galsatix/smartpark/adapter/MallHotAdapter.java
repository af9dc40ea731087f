/*
 * Shows a list of hot banner ads as image cells. Tapping a banner opens the goods detail page in
 * WebViewActivity, with the banner's id as the goods id. The layout is inflated once per cell, and
 * its image view is cached in a ViewHolder tag for reuse.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.common.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MallHotAdapter extends BaseAdapter {

    /**
     * Held by reference, so size and items reflect the caller's list at each call.
     */
    private List<BannerAdInfo> mHotAdList;
    private Activity activity;

    public MallHotAdapter(Activity activity, List<BannerAdInfo> mHotAdList) {
        this.mHotAdList = mHotAdList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mHotAdList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHotAdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not banner ids.
        return position;
    }

    private class ViewHolder {
        private SimpleDraweeView mIvHotImg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_mall_hot_item, parent, false);
            // The image view is found once per inflated cell and reused through the tag
            // afterwards.
            mViewHolder.mIvHotImg  = (SimpleDraweeView) convertView.findViewById(R.id.simple_hot_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Each bind builds a new Fresco controller, replacing the recycled view's previous
        // request; animated banners play automatically.
        Uri uri = Uri.parse(mHotAdList.get(position).getBannerImageUrl());
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mViewHolder.mIvHotImg.setController(controller);
        // The listener is on the image, not the whole cell, and a new one replaces the recycled
        // view's old one on every bind.
        mViewHolder.mIvHotImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到商品详情
                try {
                    JSONObject requestParamObject = new JSONObject();
                    // The banner's own id is sent under the "goodsId" key, so the detail page
                    // treats it as a goods id.
                    requestParamObject.put("goodsId", mHotAdList.get(position).getId());
                    String webviewUrl = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    Intent webViewIntent = new Intent();
                    webViewIntent.setClass(activity, WebViewActivity.class);
                    webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                    webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                    webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Same launch as for goods cells: detail URL, JSON parameter string,
                    // internal-page flag, new-task flag.
                    activity.startActivity(webViewIntent);
                } catch (JSONException e) {
                    // If building the JSON fails, the error is printed and nothing opens.
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }
}
