/*
 * Fills a news list in which each row shows a picture loaded by a Fresco SimpleDraweeView, plus a
 * title and a time. Tapping a row opens WebViewActivity on the news-detail page for that item's
 * id, with the native title bar shown and an empty JSON parameter. setmNewsInfoList swaps in a new
 * list and redraws.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class MainNewsAdapter extends BaseAdapter {
    private List<MainNewsInfo> mNewsInfoList;
    private Activity activity;

    public MainNewsAdapter(Activity activity, List<MainNewsInfo> mNewsInfoList) {
        this.mNewsInfoList = mNewsInfoList;
        this.activity = activity;
    }

    /**
     * Replaces the list by reference; notifyDataSetChanged makes the ListView call getView again
     * for the new data.
     */
    public void setmNewsInfoList(List<MainNewsInfo> list) {
        this.mNewsInfoList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // Recycled rows reuse the holder stored in their tag instead of repeating the findViewById
        // lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_main_news_item, parent, false);
            mViewHolder.mIvNewsImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_news_img);
            mViewHolder.mTvNewsName = (TextView) convertView.findViewById(R.id.tv_news_title);
            mViewHolder.mTvNewsTime = (TextView) convertView.findViewById(R.id.tv_news_time);
            mViewHolder.mRlNewsItem = (RelativeLayout) convertView.findViewById(R.id.rl_news_item);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty picture sets a null URI, so a recycled row does not keep showing the previous
        // item's image.
        if (!StringUtils.isEmpty(mNewsInfoList.get(position).getNewsPicture())) {
            mViewHolder.mIvNewsImg.setImageURI(mNewsInfoList.get(position).getNewsPicture());
        } else {
            mViewHolder.mIvNewsImg.setImageURI((String) null);
        }

        mViewHolder.mTvNewsName.setText(mNewsInfoList.get(position).getNewsName());
        mViewHolder.mTvNewsTime.setText(mNewsInfoList.get(position).getNewsTime());

        // The list is read again when the row is tapped, so the tap uses whatever list is current
        // at that moment, at the captured position.
        mViewHolder.mRlNewsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing is added to this object, so the parameter extra is always the string
                // "{}".
                JSONObject requestParamObject = new JSONObject();
                String newsNo = mNewsInfoList.get(position).getNewsId();
                // For example, a news id of "123" gives MAIN_NEWS_DETAIL followed by
                // "?newsNo=123".
                String webviewUrl = Constants.MAIN_NEWS_DETAIL + "?newsNo=" + newsNo;
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(activity, WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(webViewIntent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private SimpleDraweeView mIvNewsImg;
        private TextView mTvNewsName;
        private TextView mTvNewsTime;
        private RelativeLayout mRlNewsItem;
    }
}
