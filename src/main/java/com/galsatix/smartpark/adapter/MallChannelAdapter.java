/*
 * Feeds a sticky-header goods grid in which each item belongs to a mall channel. getHeaderId
 * groups positions by their header id. getHeaderView labels a header with the channel of the item
 * at the given position and links its "more" area to the channel's list page. getView binds each
 * goods cell with its picture, name, price by shop type, label tags and sold-out state, and sends
 * a tap to the goods detail page; recycled views are reset on every bind. Both kinds of view are
 * opened in WebViewActivity with a JSON string of parameters. A separate map records a running
 * flag per position through setRunning and initRuning and is handed out by getRuningMap.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.StringUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MallChannelAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Created once from the activity and shared by header and cell inflation.
     */
    private LayoutInflater mInflater;
    private List<MallChannelInfo> mallChannelInfoList;
    private CallbackBundle<Bundle> callbackBundle;
    private Activity activity;
    /**
     * Position-to-flag map, filled only through initRuning and setRunning. Writing a position
     * again overwrites its earlier flag.
     */
    private WeakHashMap<Integer, Boolean> mRunningMap;

    public MallChannelAdapter(Activity activity, List<MallChannelInfo> mallChannelInfoList, CallbackBundle<Bundle> callbackBundle) {
        mInflater = LayoutInflater.from(activity);
        this.mallChannelInfoList = mallChannelInfoList;
        this.callbackBundle = callbackBundle;
        this.mRunningMap = new WeakHashMap<>();
        this.activity = activity;
    }

    @Override
    public long getHeaderId(int position) {
        // The grid library puts all positions that return the same id under one header, so items
        // of one channel carry the same header id.
        return mallChannelInfoList.get(position).getHeaderId();
    }

    /**
     * Has the same effect as setRunning(position, false).
     */
    public void initRuning(int position){
        mRunningMap.put(position, false);
    }

    public void setRunning(int position, boolean isRunning){
        mRunningMap.put(position, isRunning);
    }

    /**
     * Returns the map itself, not a copy, so a caller's reads and writes go straight to the
     * adapter's state.
     */
    public WeakHashMap<Integer, Boolean> getRuningMap(){
        return mRunningMap;
    }

    @Override
    public int getCount() {
        return mallChannelInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mallChannelInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and so are not stable when the list changes.
        return position;
    }

    /**
     * Caches the channel title and the "more" area of a header view.
     */
    private class HeaderViewHolder {
        private TextView mTvChannelName;
        private RelativeLayout mRlChannelMore;

    }

    /**
     * Caches each goods cell's child views so a rebind skips findViewById.
     */
    private class ViewHolder {
        private SimpleDraweeView mIvMallChannelGoodsImg;
        private TextView mTvMallChannelGoodsName;
        private TextView mTvMallChannelGoodsPrice;
        private TextView mTvMallChannelGoodsPriceDispayNone;
        private RelativeLayout mRlMallChannelItem;
        private RelativeLayout mRlMallGoodsSellout;
        private LinearLayout mLlMallGoodsLabel;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder mHeaderHolder;
        // A header is inflated and its holder cached only the first time; later calls reuse the
        // holder from the tag.
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.view_mall_channel_header, viewGroup, false);
            mHeaderHolder.mTvChannelName = (TextView) convertView.findViewById(R.id.tv_mall_channel_name);
            mHeaderHolder.mRlChannelMore = (RelativeLayout) convertView.findViewById(R.id.rl_mall_channel_more);
            convertView.setTag(mHeaderHolder);

        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The header is built from whichever item position it is given, so that item's channel
        // name titles the whole group.
        mHeaderHolder.mTvChannelName.setText(mallChannelInfoList.get(position).getChannelName());
        // Replaced on each bind, so a recycled header links to its current channel. The position
        // is captured, and the list is read at tap time.
        mHeaderHolder.mRlChannelMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject requestParamObject = new JSONObject();
                    // The channel page receives both the display name and the id, for example
                    // {"channelName": ..., "channelId": ...} as a string.
                    requestParamObject.put("channelName", mallChannelInfoList.get(position).getChannelName());
                    requestParamObject.put("channelId", mallChannelInfoList.get(position).getChannelId());
                    // The "more" link uses the channel list page; goods taps use the detail page
                    // instead.
                    String webviewUrl = Constants.MALL_HOMEPAGE_CHANNEL_MORE;
                    Intent webViewIntent = new Intent();
                    webViewIntent.setClass(activity, WebViewActivity.class);
                    webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                    webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                    webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    // FLAG_ACTIVITY_NEW_TASK allows the start even when the context is outside an
                    // activity task.
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(webViewIntent);
                } catch (JSONException e) {
                    // A JSON failure is only printed, and no page opens.
                    e.printStackTrace();
                }
            }
        });



        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Uses the shared inflater; the layout is not attached to the parent here, because the
        // grid adds it.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_mall_channel_item_goods, parent, false);
            mViewHolder.mIvMallChannelGoodsImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_goods_img);
            mViewHolder.mTvMallChannelGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            mViewHolder.mTvMallChannelGoodsPriceDispayNone = (TextView) convertView.findViewById(R.id.tv_goods_price_displaynone);
            mViewHolder.mTvMallChannelGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            mViewHolder.mRlMallChannelItem = (RelativeLayout) convertView.findViewById(R.id.rl_channel_item);
            mViewHolder.mRlMallGoodsSellout = (RelativeLayout) convertView.findViewById(R.id.rl_goods_sellout);
            mViewHolder.mLlMallGoodsLabel = (LinearLayout) convertView.findViewById(R.id.ll_label);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        Uri uri = Uri.parse(mallChannelInfoList.get(position).getGoodsPicture());
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        // The new controller replaces the previous image request on a recycled view; animated
        // pictures play once loaded.
        mViewHolder.mIvMallChannelGoodsImg.setController(controller);
        mViewHolder.mTvMallChannelGoodsName.setText(mallChannelInfoList.get(position).getGoodsName());
        // Converted for every item, whether or not a price view is shown.
        Double price = Double.valueOf(mallChannelInfoList.get(position).getSellingPrice());
        // Shop type "1" shows the numeric price and "2" shows the alternate price view. Other
        // values show neither.
        mViewHolder.mTvMallChannelGoodsPrice.setVisibility(View.GONE);
        mViewHolder.mTvMallChannelGoodsPriceDispayNone.setVisibility(View.GONE);
        if (StringUtils.isEquals(mallChannelInfoList.get(position).getShopType(), "1")) {
            mViewHolder.mTvMallChannelGoodsPrice.setVisibility(View.VISIBLE);
            // Divided by 100 and formatted to two decimals, so 250 becomes "￥2.50" and 1999
            // becomes "￥19.99".
            mViewHolder.mTvMallChannelGoodsPrice.setText("￥" + String.format("%.2f", price / 100));

        } else if (StringUtils.isEquals(mallChannelInfoList.get(position).getShopType(), "2")) {
            mViewHolder.mTvMallChannelGoodsPriceDispayNone.setVisibility(View.VISIBLE);
        }

        // Semicolon-separated labels each become a tag, in string order. Trailing empty parts are
        // dropped by split, and pixel margins sit beside 10sp text. A recycled cell drops its old tags.
        mViewHolder.mLlMallGoodsLabel.removeAllViews();
        if (!StringUtils.isEmpty(mallChannelInfoList.get(position).getGoodsLable())) {
            String label[] = mallChannelInfoList.get(position).getGoodsLable().split(";");
            // Guards strings made only of separators: ";" splits to zero parts and yields no tags.
            // A leading empty part, as in ";new", still makes a blank first tag.
            if (label.length > 0) {
                for (int i = 0; i < label.length; i++){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView mTv = new TextView(activity);
                    params.setMargins(0, 0,9, 0);
                    mTv.setPadding(3, 3, 3, 3);
                    mTv.setLayoutParams(params);
                    mTv.setBackgroundResource(R.color.cl_FE5C38);
                    mTv.setTextColor(activity.getResources().getColor(R.color.cl_ffffff));
                    mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    mTv.setText(label[i]);
                    // Insertion at index i preserves string order.
                    mViewHolder.mLlMallGoodsLabel.addView(mTv, i, params);
                }
            }
        }
        //是否售空， 根据stock的数量显示是否售空
        if (mallChannelInfoList.get(position).getGoodsStock() <= 0) {
            mViewHolder.mRlMallGoodsSellout.setVisibility(View.VISIBLE);
            // On the 0 to 255 scale, 100 leaves the picture at about 39% opacity. The else branch
            // restores 255 and hides the overlay, so recycled cells don't stay dimmed.
            mViewHolder.mIvMallChannelGoodsImg.setAlpha(100);
        } else {
            mViewHolder.mRlMallGoodsSellout.setVisibility(View.GONE);
            mViewHolder.mIvMallChannelGoodsImg.setAlpha(255);
        }
        // Rebound each time, replacing the recycled cell's old listener; it reads the item at the
        // captured position when tapped.
        mViewHolder.mRlMallChannelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到商品详情
                try {
                    JSONObject requestParamObject = new JSONObject();
                    // Only the goods id is sent to the detail page.
                    requestParamObject.put("goodsId", mallChannelInfoList.get(position).getGoodsId());
                    String webviewUrl = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    Intent webViewIntent = new Intent();
                    webViewIntent.setClass(activity, WebViewActivity.class);
                    webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                    webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                    webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(webViewIntent);
                } catch (JSONException e) {
                    // On a JSON error the trace is printed and navigation is skipped.
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
}
