/*
 * Builds the grid cells for a list of suggested goods: each cell gets a picture, a name, a price
 * shown according to shop type, label tags, and a sold-out overlay, and tapping the cell opens
 * that item's detail page in WebViewActivity. getView inflates a cell layout once and caches its
 * child views in a ViewHolder stored as the view's tag. Every visible field is rewritten on each
 * bind, so a recycled cell never keeps the previous item's state. Binding stops early while the
 * parent JSGridView reports it is measuring.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSGridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSuggestGoodsAdapter extends BaseAdapter {

    /**
     * Kept as passed rather than copied, so getCount, getItem and every bind read the caller's
     * current list; the caller must call notifyDataSetChanged after changing it.
     */
    private List<MallChannelInfo> mSuggestGoodsInfoList;
    /**
     * Used to inflate cells, create the tag TextViews, read colour resources and start the detail
     * page.
     */
    private Activity activity;

    public MainSuggestGoodsAdapter(Activity activity, List<MallChannelInfo> mSuggestGoodsInfoList) {
        this.mSuggestGoodsInfoList = mSuggestGoodsInfoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mSuggestGoodsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSuggestGoodsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the goods, when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // A new cell inflates the layout without attaching it to the parent and looks up its
        // children once. Recycled cells reuse the holder from the tag instead.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_main_suggest_item_goods, parent, false);
            mViewHolder.mIvGoodsImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_goods_img);
            mViewHolder.mTvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            mViewHolder.mTvGoodsPriceDispayNone = (TextView) convertView.findViewById(R.id.tv_goods_price_displaynone);
            mViewHolder.mTvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            mViewHolder.mRlItem = (RelativeLayout) convertView.findViewById(R.id.rl_channel_item);
            mViewHolder.mRlMallGoodsSellout = (RelativeLayout) convertView.findViewById(R.id.rl_goods_sellout);
            mViewHolder.mLlMallGoodsLabel = (LinearLayout) convertView.findViewById(R.id.ll_label);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The parent is cast to JSGridView, so this adapter only works inside one; any other
        // parent type throws ClassCastException. While that grid's isOnMeasure flag is set, the
        // cell is returned with its views found but no image, text, tags or listener bound.
        if (((JSGridView) parent).isOnMeasure) return convertView;
        Uri uri = Uri.parse(mSuggestGoodsInfoList.get(position).getGoodsPicture());
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        // Setting a new controller replaces the image request the recycled view had for its
        // earlier item, and auto-play starts animated pictures once they load.
        mViewHolder.mIvGoodsImg.setController(controller);
        mViewHolder.mTvGoodsName.setText(mSuggestGoodsInfoList.get(position).getGoodsName());
        // The selling price is converted for every item, even when neither price view ends up
        // visible.
        Double price = Double.valueOf(mSuggestGoodsInfoList.get(position).getSellingPrice());
        // Shop type "1" shows the numeric price and "2" shows the alternate price view. Any other
        // value shows neither view.
        mViewHolder.mTvGoodsPrice.setVisibility(View.GONE);
        mViewHolder.mTvGoodsPriceDispayNone.setVisibility(View.GONE);
        if (StringUtils.isEquals(mSuggestGoodsInfoList.get(position).getShopType(), "1")) {
            mViewHolder.mTvGoodsPrice.setVisibility(View.VISIBLE);
            // The value is divided by 100 and printed with two decimals, so 1999 shows as "￥19.99"
            // and 5 as "￥0.05".
            mViewHolder.mTvGoodsPrice.setText("￥" + String.format("%.2f", price / 100));

        } else if (StringUtils.isEquals(mSuggestGoodsInfoList.get(position).getShopType(), "2")) {
            mViewHolder.mTvGoodsPriceDispayNone.setVisibility(View.VISIBLE);
        }
        // Labels come as one semicolon-separated string, and each part becomes its own tag view,
        // e.g. "new;hot" gives two. String.split drops trailing empty parts, so "new;" gives one
        // tag. A recycled cell drops the tags of the goods it showed before.
        mViewHolder.mLlMallGoodsLabel.removeAllViews();
        if (!StringUtils.isEmpty(mSuggestGoodsInfoList.get(position).getGoodsLable())) {
            String label[] = mSuggestGoodsInfoList.get(position).getGoodsLable().split(";");
            // This check matters for inputs made only of separators: ";" or ";;" split to a
            // zero-length array, so no tags are added. A leading separator keeps an empty first
            // part, so ";hot" gives an empty padded tag and then "hot".
            if (label.length > 0) {
                for (int i = 0; i < label.length; i++){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView mTv = new TextView(activity);
                    // Margin and padding are raw pixels, so the 9px gap between tags looks smaller
                    // on denser screens.
                    params.setMargins(0, 0,9, 0);
                    mTv.setPadding(3, 3, 3, 3);
                    mTv.setLayoutParams(params);
                    mTv.setBackgroundResource(R.color.cl_FE5C38);
                    mTv.setTextColor(activity.getResources().getColor(R.color.cl_ffffff));
                    mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    mTv.setText(label[i]);
                    // Inserting at index i keeps tags in the same order as in the string.
                    mViewHolder.mLlMallGoodsLabel.addView(mTv, i, params);
                }
            }
        }
        //是否售空， 根据stock的数量显示是否售空
        if (mSuggestGoodsInfoList.get(position).getGoodsStock() <= 0) {
            mViewHolder.mRlMallGoodsSellout.setVisibility(View.VISIBLE);
            // setAlpha(int) takes 0 to 255, so 100 dims the picture to about 39% opacity. Both
            // branches set alpha and overlay visibility so that a recycled cell drops the other
            // state.
            mViewHolder.mIvGoodsImg.setAlpha(100);
        } else {
            mViewHolder.mRlMallGoodsSellout.setVisibility(View.GONE);
            mViewHolder.mIvGoodsImg.setAlpha(255);
        }
        // A new listener is set on every bind and replaces the one from the cell's earlier item.
        // It captures the position but reads the list when tapped, so it opens whatever item is at
        // that position then.
        mViewHolder.mRlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到商品详情
                try {
                    JSONObject requestParamObject = new JSONObject();
                    // The page parameters are a JSON object holding only the goods id, passed on
                    // as its string form.
                    requestParamObject.put("goodsId", mSuggestGoodsInfoList.get(position).getGoodsId());
                    String webviewUrl = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    Intent webViewIntent = new Intent();
                    webViewIntent.setClass(activity, WebViewActivity.class);
                    webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                    webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                    webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work even if the context is not an
                    // activity task.
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(webViewIntent);
                } catch (JSONException e) {
                    // If building the JSON fails, the trace is printed and no page opens.
                    e.printStackTrace();
                }
            }
        });


        return convertView;
    }

    /**
     * Holds the views looked up once per inflated cell, so rebinding avoids repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private SimpleDraweeView mIvGoodsImg;
        private TextView mTvGoodsName;
        private TextView mTvGoodsPrice;
        private TextView mTvGoodsPriceDispayNone;
        private RelativeLayout mRlItem;
        private RelativeLayout mRlMallGoodsSellout;
        private LinearLayout mLlMallGoodsLabel;
    }
}
