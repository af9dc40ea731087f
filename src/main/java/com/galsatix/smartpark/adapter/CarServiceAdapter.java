/*
 * Fills a list of car-service tiles, where each item's type string picks an icon, a label and the
 * URL to open. Tapping a tile opens that URL in WebViewActivity, except type "4", which calls the
 * OnMovingCarClick callback registered by the caller instead. Types "0" to "2" get the app token
 * appended as a query parameter, while "3" and "4" use the item URL unchanged. Every recognised
 * type requires login, so a user who is not logged in is sent to the login page instead of the
 * service page.
 */
package com.galsatix.smartpark.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.CarServiceItemInfo;
import com.galsatix.smartpark.common.Constants;

import java.util.List;

public class CarServiceAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller's list is what getCount and getView read on every layout
     * pass.
     */
    private List<CarServiceItemInfo> mCarServiceList;
    private GlobalApplication mContext;
    private  String phoneNumber;

    public CarServiceAdapter(GlobalApplication context, List<CarServiceItemInfo> mCarServiceList) {
        this.mCarServiceList = mCarServiceList;
        mContext=context;
    }

    @Override
    public int getCount() {
        return mCarServiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Inflation only happens when the ListView has no recycled row; the holder stored in the
        // tag lets recycled rows skip the findViewById lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_car_service_item, parent, false);
            mViewHolder.mRlServiceItem = (RelativeLayout) convertView.findViewById(R.id.rl_service_item);
            mViewHolder.mIvServiceItemImg = (ImageView) convertView.findViewById(R.id.iv_service_item_img);
            mViewHolder.mTvServiceItemName = (TextView) convertView.findViewById(R.id.tv_service_item_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Never reassigned, so service pages always open without the native title bar.
        boolean hasNativeTitle = false;
        String url = mCarServiceList.get(position).getItemUrl();
        String webviewUrl ="";
        // Each recognised type adds exactly one, so this is 1 for "0" to "4" and 0 for any other
        // type; the click handler treats it as a "login required" flag.
        int loginCount = 0;

        // A switch on a String compares with equals, so a null item type throws
        // NullPointerException here.
        switch (mCarServiceList.get(position).getItemType()) {
            case "0":
                mViewHolder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_wash));
                mViewHolder.mTvServiceItemName.setText("去洗车");
                // For example, an item URL ".../wash" and token "abc" give ".../wash?token=abc".
                webviewUrl = url + "?token=" + mContext.getToken();
                loginCount++;
                break;
            case "1":
                mViewHolder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_tire));
                mViewHolder.mTvServiceItemName.setText("轮胎");
                webviewUrl = url + "?token=" + mContext.getToken();
                loginCount++;
                break;
            case "2":
                mViewHolder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_maintenance));
                mViewHolder.mTvServiceItemName.setText("做保养");
                webviewUrl = url + "?token=" + mContext.getToken();
                loginCount++;
                break;
            case "3":
                mViewHolder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_illegal));
                mViewHolder.mTvServiceItemName.setText("查违章");
                webviewUrl = url;
                loginCount++;
                break;
            case "4":
                mViewHolder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_movecar));
                mViewHolder.mTvServiceItemName.setText("挪车");
                webviewUrl = url;
                loginCount++;
                break;
            default:
                break;
        }

        // The anonymous listener can only capture final locals, so the computed values are copied
        // here.
        final String finalWebviewUrl = webviewUrl;
        final int finalLoginCount = loginCount;
        // Type "4" never starts a web view; if no callback has been set, the tap does nothing.
        if ("4".equals(mCarServiceList.get(position).getItemType())) {
            mViewHolder.mRlServiceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMovingCarClick != null)
                        onMovingCarClick.call();
                }
            });
        } else{
            // A new listener is set on every bind, which replaces any listener left on a recycled
            // row.
            mViewHolder.mRlServiceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent webViewIntent = new Intent();
                    webViewIntent.setClass(mContext, WebViewActivity.class);
                    // When login is required and the user is not logged in, the login page is
                    // loaded instead of finalWebviewUrl.
                    if(finalLoginCount>0 && !mContext.isLogin()) {
                        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                        webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                    }else{
                        webViewIntent.putExtra("WEBVIEW_URL_INTENT", finalWebviewUrl);
                        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    }
                    webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR",hasNativeTitle);
                    // mContext is the application object rather than an activity, so starting an
                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(webViewIntent);
                }
            });}


        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout mRlServiceItem;
        private ImageView mIvServiceItemImg;
        private TextView mTvServiceItemName;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber=phoneNumber;

    }
    /**
     * Null until setOnMovingCarClick is called; the type "4" listener checks for null on each tap.
     */
    private OnMovingCarClick onMovingCarClick;
    public void setOnMovingCarClick(OnMovingCarClick click){
        onMovingCarClick=click;
    }

    public interface OnMovingCarClick{
        public void call();
    }

}
