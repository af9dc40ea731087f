/*
 * Builds the mall home screen: a banner carousel or single banner, three category shortcuts, a
 * hot-sell grid, a channel grid with sticky headers, and a cart-count badge. loadMallHomePageData
 * fires five independent JSON POST requests through HttpUtils, and each section has its own
 * request. Each callback reads the body, then parses it on the UI thread and refills a list shared
 * with an adapter, or sets view visibility directly. The full reload runs from initData, onResume
 * and setUserVisibleHint. Taps on the banner, the category slots, search, "other" and the cart all
 * open WebViewActivity with a page URL and a JSON parameter string as extras.
 */
package com.galsatix.smartpark.activity.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.adapter.MallChannelAdapter;
import com.galsatix.smartpark.adapter.MallHotAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ListViewUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.ImageCycleView;
import com.galsatix.smartpark.view.ObservableScrollView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the BaseJSJKFragment hooks: initView binds views from the inflated layout, and initData
 * creates state and starts loading. The fragment is also the click listener registered in
 * initView, so those clicks arrive in onClick.
 */
public class MallpageFragment extends BaseJSJKFragment {

    /**
     * The application context cast to GlobalApplication; it supplies the token and client id sent
     * with the classification, channel and cart requests.
     */
    private GlobalApplication mContext;

    /**
     * Used only by loadSingleAdView, to fetch the single banner image with caching when no local
     * file is found.
     */
    private HttpPostRequestCommon mHttpPostRequestCommon;
    /**
     * Decode settings for a banner read from a local file; they are filled by initBitmapConfig,
     * which must run before any banner is drawn.
     */
    private BitmapFactory.Options mOptions;

    private ObservableScrollView mMallScrollView;

    /**
     * The carousel is shown when there are two or more banners, and the plain image view below it
     * when there is exactly one; initAd switches between them.
     */
    private ImageCycleView mAdView;
    private ImageView mImgviewSingleAdView;

    private RelativeLayout mRlClassification;
    private RelativeLayout mRlClassification1;
    private RelativeLayout mRlClassification2;
    private RelativeLayout mRlClassification3;
    private RelativeLayout mRlClassificationOther;

    /**
     * Wraps the hot-sell grid; it is hidden when the hot-item request returns no items or a
     * non-"200" code.
     */
    private RelativeLayout mRlMallHotSell;
    private GridView mGridMallHotView;

    /**
     * These two are toggled together: the no-data panel shows when the channel request returns a
     * non-"200" code, and the sticky grid shows otherwise.
     */
    private RelativeLayout mRlChannelNoData;
    private StickyGridHeadersGridView mStMallChannelGridView;

    private RelativeLayout mRlMallSearchCell;
    /**
     * The cart badge has two forms: the round one holds counts from 1 to 9 and the ellipse holds
     * larger counts. queryCartNum shows at most one of them.
     */
    private TextView mTvMallCartNumRound;
    private TextView mTvMallCartNumEllipse;
    private RelativeLayout mRlMallCartNumRound;
    private RelativeLayout mRlMallCartNumEllipse;
    private ImageView mIvMallCartTip;

    private ImageView mIvClassification1;
    private TextView mTvClassification1;

    private ImageView mIvClassification2;
    private TextView mTvClassification2;

    private ImageView mIvClassification3;
    private TextView mTvClassification3;

    /**
     * Banner ads (request type "2"). The type-"2" callback, initAd, onClick, the carousel listener
     * and the single-view path all read or change this list, and it can hold a single placeholder
     * entry when no banners were loaded.
     */
    private ArrayList<BannerAdInfo> mBannerAdInfoList;
    /**
     * Hot-sell ads (request type "3"), capped at three. The same list instance is given to
     * MallHotAdapter and is refilled in place before notifyDataSetChanged.
     */
    private ArrayList<BannerAdInfo> mHotAdInfoList;
    /**
     * A flat list with one entry per goods item; each entry repeats its channel's id, name and
     * header index, so the sticky grid can group items under channel headers.
     */
    private ArrayList<MallChannelInfo> mMallChannelInfoList;
    private MallHotAdapter mMallHotAdapter;
    private MallChannelAdapter mMallChannelAdapter;

    private static final long TIME = 5*1000;

    /**
     * Inflates the mall layout with setCustomView and binds every view the callbacks later touch.
     * Only four views are routed to onClick; the three category slots get their own listeners
     * later, in setClassificationDrawable.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_mall_homepage);
        mAdView = (ImageCycleView) findContentViewById(R.id.ad_view);
        mImgviewSingleAdView = (ImageView) findContentViewById(R.id.imgview_single_ad_view);
        mMallScrollView = (ObservableScrollView) findContentViewById(R.id.scrollview_mall);
        mRlClassification = (RelativeLayout) findContentViewById(R.id.rl_mall_classification);
        mRlClassification1 = (RelativeLayout) findContentViewById(R.id.rl_mall_classification1);
        mRlClassification2 = (RelativeLayout) findContentViewById(R.id.rl_mall_classification2);
        mRlClassification3 = (RelativeLayout) findContentViewById(R.id.rl_mall_classification3);
        mRlClassificationOther = (RelativeLayout) findContentViewById(R.id.rl_mall_classification_other);
        mIvClassification1 = (ImageView) findContentViewById(R.id.iv_classification1);
        mTvClassification1 = (TextView) findContentViewById(R.id.tv_classification1);
        mIvClassification2 = (ImageView) findContentViewById(R.id.iv_classification2);
        mTvClassification2 = (TextView) findContentViewById(R.id.tv_classification2);
        mIvClassification3 = (ImageView) findContentViewById(R.id.iv_classification3);
        mTvClassification3 = (TextView) findContentViewById(R.id.tv_classification3);
        mRlMallHotSell = (RelativeLayout) findContentViewById(R.id.rl_mall_hot_sell);
        mGridMallHotView = (GridView) findContentViewById(R.id.grid_mall_hot_view);
        mRlChannelNoData = (RelativeLayout) findContentViewById(R.id.rl_channel_no_data);
        mStMallChannelGridView = (StickyGridHeadersGridView) findContentViewById(R.id.st_mall_channel_content);
        mRlMallSearchCell = (RelativeLayout) findContentViewById(R.id.rl_mall_search_cell);
        mTvMallCartNumRound = (TextView) findContentViewById(R.id.tv_mall_cart_num_round);
        mTvMallCartNumEllipse = (TextView) findContentViewById(R.id.tv_mall_cart_num_ellipse);
        mIvMallCartTip = (ImageView) findContentViewById(R.id.iv_cart_tip);
        mRlMallCartNumRound = (RelativeLayout) findContentViewById(R.id.rl_cart_num_round);
        mRlMallCartNumEllipse = (RelativeLayout) findContentViewById(R.id.rl_cart_num_ellipse);

        // The single banner view only reacts in onClick when the banner list holds exactly one
        // entry; carousel taps go through mAdCycleViewListener.
        mImgviewSingleAdView.setOnClickListener(this);
        mRlMallSearchCell.setOnClickListener(this);
        mRlClassificationOther.setOnClickListener(this);
        mIvMallCartTip.setOnClickListener(this);
    }

    /**
     * Creates the shared lists and adapters, sets up the decode options and starts the first load.
     * The host activity must be a HomepageFragmentOldActivity, because it is cast to that type to
     * register the scroll-to-top listener; another host would throw ClassCastException.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Assumes the application object is a GlobalApplication; the three mall queries read the
        // token and client id from it.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mHttpPostRequestCommon = new HttpPostRequestCommon(mContext);

        // The ad lists and the hot adapter are created before loadMallHomePageData, because the ad
        // callbacks clear and fill these exact instances.
        mBannerAdInfoList = new ArrayList<>();
        mHotAdInfoList = new ArrayList<>();
        mMallHotAdapter = new MallHotAdapter(getActivity(), mHotAdInfoList);
        // mOptions must exist before a banner can be decoded from a file in loadSingleAdView, so
        // it is set up ahead of the load.
        initBitmapConfig();
        loadMallHomePageData();

        mMallScrollView.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            }
        });
        ((HomepageFragmentOldActivity)getActivity()).setOnMallScrollToTopListener(new HomepageFragmentOldActivity.OnMallScrollToTopListener() {
            @Override
            public void OnMallScrollToTop() {
                // Runs when the host activity calls the registered listener; fullScroll(FOCUS_UP)
                // jumps the scroll view to its top, in the same way as the public
                // OnMallScrollToTop method.
                mMallScrollView.fullScroll(View.FOCUS_UP);
            }
        });

        // The channel list and adapter are created here, and queryChannel's callback clears and
        // refills the same list on each response.
        mMallChannelInfoList = new ArrayList<>();
        mMallChannelAdapter = new MallChannelAdapter(getActivity(), mMallChannelInfoList, new CallbackBundle<Bundle>() {
            @Override
            public void callback(Bundle result) {

            }
        });
        // The adapter is attached while the list is still empty; queryChannel attaches it again
        // after filling the list and resizing the grid.
        mStMallChannelGridView.setAdapter(mMallChannelAdapter);
        mMallChannelAdapter.notifyDataSetChanged();
        mStMallChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            }
        });
    }

    /**
     * Starts five requests that do not wait for each other, so responses can arrive in any order.
     * Each callback updates only its own section, except that ad type "2", and a failure of either
     * ad request, redraw the banner through initAd.
     */
    private void loadMallHomePageData(){
        queryClassification();
        queryChannel();
        queryCartNum();
        queryAdData("2");
        queryAdData("3");
    }

    /**
     * Settings used when a banner is decoded from a local file with BitmapFactory.decodeStream.
     */
    private void initBitmapConfig() {
        mOptions = new BitmapFactory.Options();
        // Scratch buffer for decoding: 100 * 1024 = 102400 bytes.
        mOptions.inTempStorage = new byte[100 * 1024];
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888's 4 bytes.
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        // A sample size of 4 divides width and height by 4, for example 1200x800 decodes to
        // 300x200, which is 1/16 of the pixels.
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true;
    }

    /**
     * Refreshes every section each time the fragment resumes, so the cart count and ads reflect
     * changes made in the web pages it opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryAdData("2");
        queryAdData("3");
        loadMallHomePageData();
    }

    /**
     * Pagers call this when the page becomes visible or hidden; only the visible case triggers a
     * reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //如果fragment界面可见则重新加载商城首页数据
            loadMallHomePageData();
        }
    }

    /**
     * Public form of the scroll-to-top action; it does the same as the listener registered in
     * initData.
     */
    public void OnMallScrollToTop() {
        mMallScrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Loads one ad list: type "2" fills the banner list and redraws the carousel, and type "3"
     * fills the hot-sell grid with at most three items. Both types go to the same endpoint and
     * differ only in the "type" field and in how the callback uses the result.
     */
    private void queryAdData(final String adType) {
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("type", adType);
            // topAccount comes from app preferences under "TOP_ACCOUNT", with "1" if it was never
            // stored; every request in this class sends it.
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_BANNER_DATA_URL, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {

                @Override
                public void onFailure(Call call, IOException e) {
                    // The page may have been left while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAd();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    // isSuccessful covers HTTP 200 to 299; any other status throws here, before
                    // any view is changed.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read once into a string before posting, since an OkHttp response
                    // body can be consumed only once. If the body is empty nothing is posted, and
                    // the banner is not redrawn.
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The envelope holds a "code" and a "data" field, and inside
                                    // data an "advertList". Both inner values are read as strings
                                    // and parsed again into objects or arrays.
                                    final JSONObject responseObject = new JSONObject(responseData);
                                    final String code = responseObject.getString("code");
                                    // Only the string "200" counts as success. On any other code
                                    // the type-"2" list is kept unchanged and is redrawn below,
                                    // and the type-"3" section is hidden.
                                    if (StringUtils.isEquals(code, "200")) {
                                        final String responseDataStr = responseObject.getString("data");
                                        final JSONObject responseData;
                                        responseData = new JSONObject(responseDataStr);
                                        final JSONArray advertListDataArray = new JSONArray(responseData.getString("advertList"));
                                        if (StringUtils.isEquals(adType, "2")) {
                                            // Clearing drops the previous banners, including any
                                            // placeholder that initAd added, so a reload replaces
                                            // the list rather than adding to it.
                                            mBannerAdInfoList.clear();
                                            for (int i = 0; i < advertListDataArray.length(); i++) {
                                                JSONObject responseDataObject = advertListDataArray.getJSONObject(i);
                                                BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                                // Every key is required: a missing key throws a
                                                // JSONException that ends the loop, and the entries
                                                // already added stay in the list and are still drawn
                                                // by initAd below.
                                                bannerAdInfo.setBannerImageUrl(responseDataObject.getString("picUrl"));
                                                bannerAdInfo.setBannerName(responseDataObject.getString("name"));
                                                bannerAdInfo.setId(responseDataObject.getString("id"));
                                                bannerAdInfo.setSkipName(responseDataObject.getString("skipName"));
                                                bannerAdInfo.setJumpType(responseDataObject.getString("type"));
                                                bannerAdInfo.setShopId(responseDataObject.getString("shopId"));
                                                mBannerAdInfoList.add(bannerAdInfo);
                                            }
                                        } else if (StringUtils.isEquals(adType, "3")) {
                                            mHotAdInfoList.clear();
                                            // With an empty advertList the whole hot-sell section
                                            // is hidden, instead of showing an empty grid.
                                            if (advertListDataArray.length() <= 0) {
                                                mRlMallHotSell.setVisibility(View.GONE);
                                            } else {
                                                mRlMallHotSell.setVisibility(View.VISIBLE);
                                                for (int i = 0; i < advertListDataArray.length(); i++) {
                                                    // The break on i > 2 keeps only indices 0, 1 and 2,
                                                    // so five ads yield three items.
                                                    if(i > 2){
                                                        break;
                                                    }
                                                    JSONObject responseDataObject = advertListDataArray.getJSONObject(i);
                                                    BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                                    bannerAdInfo.setBannerImageUrl(responseDataObject.getString("picUrl"));
                                                    bannerAdInfo.setBannerName(responseDataObject.getString("name"));
                                                    bannerAdInfo.setId(responseDataObject.getString("id"));
                                                    bannerAdInfo.setSkipName(responseDataObject.getString("skipName"));
                                                    bannerAdInfo.setJumpType(responseDataObject.getString("type"));
                                                    bannerAdInfo.setShopId(responseDataObject.getString("shopId"));
                                                    mHotAdInfoList.add(bannerAdInfo);
                                                }
                                                // The adapter is attached again after the list is
                                                // refilled, then notified to redraw.
                                                mGridMallHotView.setAdapter(mMallHotAdapter);
                                                mMallHotAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        if (StringUtils.isEquals(adType,"3")){
                                            mRlMallHotSell.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                                // This sits outside the try, so the banner is redrawn for type "2"
                                // even when parsing threw; initAd then falls back to the
                                // placeholder if the list ended up empty.
                                if (StringUtils.isEquals(adType, "2")) {
                                    initAd();
                                }
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Fills the three category shortcut slots from the classification endpoint. The request body
     * carries the token, app version, client id, device type, app id and topAccount.
     */
    private void queryClassification() {
        try {
            final JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("token", mContext.getToken());
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");
            requestJsonObject.put("appId", "YOUR_APP_ID");
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_MALL_CLASSIFICATION, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject responseObject = new JSONObject(responseData);
                                    final String code = responseObject.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        // The category row is shown as soon as the code is "200",
                                        // before the list is parsed.
                                        mRlClassification.setVisibility(View.VISIBLE);
                                        final String responseDataStr = responseObject.getString("data");
                                        final JSONObject responseData = new JSONObject(responseDataStr);
                                        final JSONArray classificationData = new JSONArray(responseData.getString("classifyList"));
                                        // Reads exactly indices 0 to 2. If classifyList has fewer
                                        // than three entries, getJSONObject throws at the first
                                        // missing index and the catch ends the loop; slots filled
                                        // before that keep their new text, and later slots keep
                                        // what they showed before.
                                        for (int i = 0; i < 3; i++) {
                                            JSONObject responseDataObject = classificationData.getJSONObject(i);
                                            setClassificationDrawable(responseDataObject.getString("categoryName"), i, responseDataObject.getString("id"));
                                        }
                                    } else {
                                        // A non-"200" code hides the whole category row.
                                        mRlClassification.setVisibility(View.GONE);
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Puts a category's name and icon into one of three fixed slots and makes that slot open the
     * category page. order selects the slot: 0, 1 or 2.
     */
    public void setClassificationDrawable(final String categoryName, int order, final String categoryNo) {
        Drawable classificationIcon = null;
        // Only three category names have bundled icons. Any other name leaves the drawable null,
        // and setImageDrawable(null) then clears that slot's icon while the name is still shown.
        switch (categoryName) {
            case "白酒":
                classificationIcon = getResources().getDrawable(R.drawable.ic_mall_classification_liquor);
                break;
            case "洋酒":
                classificationIcon = getResources().getDrawable(R.drawable.ic_mall_classification_foreignwine);
                break;
            case "葡萄酒":
                classificationIcon = getResources().getDrawable(R.drawable.ic_mall_classification_wine);
                break;
            default:
                break;
        }
        // Any order outside 0 to 2 changes nothing. Each call replaces the slot's click listener,
        // so after a reload the slot opens the newest category name and id, which the listener
        // captures.
        switch (order) {
            case 0:
                mTvClassification1.setText(categoryName);
                mIvClassification1.setImageDrawable(classificationIcon);
                mRlClassification1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToH5(categoryName, categoryNo);
                    }
                });
                break;
            case 1:
                mTvClassification2.setText(categoryName);
                mIvClassification2.setImageDrawable(classificationIcon);
                mRlClassification2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToH5(categoryName, categoryNo);
                    }
                });
                break;
            case 2:
                mTvClassification3.setText(categoryName);
                mIvClassification3.setImageDrawable(classificationIcon);
                mRlClassification3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToH5(categoryName, categoryNo);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Opens the category list page in WebViewActivity, passing the name and id as a JSON string.
     * The extras use the same three keys as onClick and startAdActivity.
     */
    private void jumpToH5(String categoryName, String categoryId){
        try{
            JSONObject requestParamObject = new JSONObject();
            requestParamObject.put("categoryName",categoryName);
            requestParamObject.put("categoryId",categoryId);
            String webviewUrl = Constants.MALL_HOMEPAGE_CLASSIFICATION_LIST;

            Intent webViewIntent = new Intent();
            webViewIntent.setClass(getActivity(), WebViewActivity.class);
            webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
            webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
            webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
            // FLAG_ACTIVITY_NEW_TASK is set on every WebViewActivity launch in this class.
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(webViewIntent);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the channel grid: each channel becomes a sticky header followed by up to four goods,
     * and the grid's height is set from the number of rows those goods need.
     */
    private void queryChannel() {
        try {
            final JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("token", mContext.getToken());
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");
            requestJsonObject.put("appId", "YOUR_APP_ID");
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_MALL_CHANNEL, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // heightNum adds up grid rows over all channels, with two goods
                                // per row and at most two rows per channel.
                                int heightNum = 0;
                                // Cleared at the start of every response, so a reload replaces the
                                // channel items instead of appending to them.
                                mMallChannelInfoList.clear();
                                try {
                                    final JSONObject responseObject = new JSONObject(responseData);
                                    final String code = responseObject.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        mRlChannelNoData.setVisibility(View.GONE);
                                        mStMallChannelGridView.setVisibility(View.VISIBLE);

                                        // Unlike the other endpoints, this "data" value is the
                                        // channel array itself and has no wrapping object.
                                        JSONArray dataListArry = new JSONArray(responseObject.getString("data"));
                                        for (int i = 0; i < dataListArry.length(); i++) {
                                            JSONObject channelListItem = dataListArry.getJSONObject(i);
                                            String channelName = channelListItem.getString("channelName");
                                            JSONArray goodsListData = new JSONArray(channelListItem.getString("goodsList"));
                                            for (int j = 0; j < goodsListData.length(); j++) {
                                                // The break on j > 3 keeps indices 0 to 3, so each
                                                // channel contributes at most four goods.
                                                if (j > 3){
                                                    break;
                                                }
                                                MallChannelInfo mallChannelInfo = new MallChannelInfo();
                                                mallChannelInfo.setChannelId(channelListItem.getString("id"));
                                                mallChannelInfo.setChannelName(channelName);
                                                // The channel's index in the response becomes the
                                                // header id, which groups all of its goods under one
                                                // sticky header.
                                                mallChannelInfo.setHeaderId(i);
                                                JSONObject goodsListItem = goodsListData.getJSONObject(j);
                                                mallChannelInfo.setGoodsId(goodsListItem.getString("goodsId"));
                                                mallChannelInfo.setGoodsName(goodsListItem.getString("goodsName"));
                                                mallChannelInfo.setSellingPrice(goodsListItem.getString("sellingPrice"));
                                                mallChannelInfo.setGoodsPicture(goodsListItem.getString("goodsPicture"));
                                                mallChannelInfo.setShopType(goodsListItem.getString("shopType"));
                                                mallChannelInfo.setGoodsLable(goodsListItem.getString("goodsLable"));
                                                // Stock is read with getInt, so a stock value that
                                                // cannot be read as a number throws, and the catch
                                                // ends the parse with the items added so far.
                                                mallChannelInfo.setGoodsStock(goodsListItem.getInt("stock"));
                                                mMallChannelInfoList.add(mallChannelInfo);
                                            }
                                            // 每两件商品占一行
                                            for(int h=0; h < goodsListData.length(); h=h+2){
                                                // h runs 0, 2 and stops at 4, so it adds one row per
                                                // pair of goods and at most two per channel. For
                                                // example, 1 item gives 1 row, 3 items give 2 rows,
                                                // and 7 items give 2 rows, which matches the
                                                // four-item cap above.
                                                if (h > 3){
                                                    break;
                                                }
                                                heightNum++;
                                            }
                                        }
                                        // Attached again after filling, then sized with the
                                        // channel count (one header each) and the row total, and
                                        // finally notified to redraw.
                                        mStMallChannelGridView.setAdapter(mMallChannelAdapter);
                                        ListViewUtils.setGridViewHeight(mStMallChannelGridView, mMallChannelAdapter, dataListArry.length(), heightNum);
                                        mMallChannelAdapter.notifyDataSetChanged();
                                    } else {
                                        // A non-"200" code swaps the grid for the no-data panel;
                                        // the list has already been cleared above.
                                        mRlChannelNoData.setVisibility(View.VISIBLE);
                                        mStMallChannelGridView.setVisibility(View.GONE);
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Fetches the number of items in the cart and shows it on the badge. This request also sends
     * the token as a SESSIONNO header.
     */
    private void queryCartNum() {
        try {
            final JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("token", mContext.getToken());
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");
            requestJsonObject.put("appId", "YOUR_APP_ID");
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            // The token goes both in the JSON body and in the SESSIONNO header passed to the
            // header-taking sendHttpRequest overload.
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("SESSIONNO",mContext.getToken());

            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_MALL_CART_NUM, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject responseObject = new JSONObject(responseData);
                                    // No "code" check here: the count is read straight from
                                    // data.total, and a missing or non-numeric total throws into
                                    // the catch and leaves the badge as it was.
                                    final String responseDataStr = responseObject.getString("data");
                                    final JSONObject responseData = new JSONObject(responseDataStr);
                                        // A total of 0 or less hides both badges, 1 to 9 uses the
                                        // round badge, and 10 or more uses the ellipse badge. For
                                        // example, 5 shows "5" in the round badge and 12 shows
                                        // "12" in the ellipse badge.
                                        if (responseData.getInt("total") > 0) {
                                            if (responseData.getInt("total") > 9) {
                                                mRlMallCartNumEllipse.setVisibility(View.VISIBLE);
                                                mRlMallCartNumRound.setVisibility(View.GONE);
                                                mTvMallCartNumEllipse.setText(responseData.getInt("total") + "");
                                            } else {
                                                mRlMallCartNumRound.setVisibility(View.VISIBLE);
                                                mRlMallCartNumEllipse.setVisibility(View.GONE);
                                                mTvMallCartNumRound.setText(responseData.getInt("total") + "");
                                            }
                                        } else {
                                            mRlMallCartNumRound.setVisibility(View.GONE);
                                            mRlMallCartNumEllipse.setVisibility(View.GONE);
                                        }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            Intent webViewIntent = new Intent();
            boolean isStartWebviewActivity = false;
            String webviewUrl = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", mContext.getClientId());
            JSONObject requestParamObject = new JSONObject();
            int viewId = v.getId();
            if (viewId == R.id.imgview_single_ad_view) {
                // Acts only when exactly one banner exists, matching initAd, which shows this view
                // only in that case. It reads the list entry itself, which may be the placeholder.
                if (mBannerAdInfoList.size() == 1) {
                    startAdActivity(mBannerAdInfoList.get(0));
                }
            } else if (viewId == R.id.rl_mall_search_cell) {
                isStartWebviewActivity = true;
                webviewUrl = Constants.MALL_HOMEPAGE_SEARCH;
            } else if (viewId == R.id.rl_mall_classification_other) {
                isStartWebviewActivity = true;
                webviewUrl = Constants.MALL_HOMEPAGE_CLASSIFICATION_SELECT;
            } else if (viewId == R.id.iv_cart_tip) {
                isStartWebviewActivity = true;
                webviewUrl = Constants.MALL_HOMEPAGE_CART;
            }
            // Only search, "other categories" and cart set the flag, so an unmatched view id or
            // the banner tap opens no web page here.
            if (isStartWebviewActivity) {
                if (!StringUtils.isEmpty(webviewUrl)) {
                    webViewIntent = new Intent();
                    webViewIntent.setClass(getActivity(), WebViewActivity.class);
                    webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                    // requestParamObject is never filled in this method, so these three pages
                    // always receive "{}" as their parameter string.
                    webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                    webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webViewIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the banner area from mBannerAdInfoList. An empty list first gets one placeholder entry
     * that holds only a bundled drawable id; because of that, the list always has at least one
     * entry when the size checks below run.
     */
    private void initAd() {
        L.i(getClass(), "更新图片信息！===========");
        // The placeholder is added only when the list is empty, so repeated calls never stack
        // placeholders. A later successful type-"2" response clears it.
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo pic1 = new BannerAdInfo();
            pic1.setResourceId(R.drawable.ic_mall_banner);
            mBannerAdInfoList.add(pic1);
        }
        // 设置轮播
        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);
        // The starting index is the list size times 100; for example, 3 banners give 300, which is
        // a multiple of 3.
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);
        // Two or more entries use the carousel and hide the single image; exactly one entry hides
        // the carousel and loads the single image.
        if (mBannerAdInfoList.size() > 1) {
            mAdView.setVisibility(View.VISIBLE);
            mImgviewSingleAdView.setVisibility(View.GONE);
        } else if (mBannerAdInfoList.size() == 1) {
            mAdView.setVisibility(View.GONE);
            mImgviewSingleAdView.setVisibility(View.VISIBLE);
            loadSingleAdView(mBannerAdInfoList.get(0));
        }
    }


    /**
     * Handles carousel taps by looking up the entry at position in mBannerAdInfoList, then opening
     * its target through startAdActivity.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            // 启动广告详情页
            startAdActivity(mBannerAdInfoList.get(position));
        }

    };

    /**
     * Shows one banner in the plain image view. Without an image URL it uses the entry's drawable
     * id; otherwise it prefers a readable local file named after the banner and falls back to the
     * cached network loader.
     */
    private void loadSingleAdView(BannerAdInfo bannerAdInfo) {
        if (StringUtils.isEmpty(bannerAdInfo.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(bannerAdInfo.getResourceId());
        } else {
            String savePath = "";
            // The local path is savePath followed by the banner name; a file at that path is
            // decoded only if its name ends in .jpg, .png or .jpeg, and any other existing file
            // leaves the view unchanged.
            String path = savePath + bannerAdInfo.getBannerName();
            File file = new File(path);
            FileInputStream fis = null;
            try {
                if (file.exists()) {
                    // 将图片显示到ImageView中
                    if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {
                        fis = new FileInputStream(path);
                        // Decoded with mOptions, so the bitmap is downsampled 4x per side and
                        // stored as RGB_565.
                        Bitmap btp = BitmapFactory.decodeStream(fis, null, mOptions);
                        mImgviewSingleAdView.setImageBitmap(btp);
                    }
                } else {
                    if (GeneralUtil.isHttpUrl(bannerAdInfo.getBannerImageUrl())) {
                        // No local file: the image URL is passed to loadImageForSingleWithCache
                        // together with a drawable, savePath and the URL again.
                        mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, savePath, bannerAdInfo.getBannerImageUrl());
                    } else {
                        mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, savePath, bannerAdInfo.getBannerImageUrl());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
    
    /**
     * Opens a banner's target in WebViewActivity. The jump type picks the page URL and which
     * fields go into the JSON parameters, and the ad's id serves as goods, channel or shop id
     * depending on the type.
     */
    private void startAdActivity(BannerAdInfo bannerAdInfo) {
        try{
            JSONObject requestParamObject = new JSONObject();
            String webviewUrl = "";
            boolean isWebViewJump = false;
            boolean isIntenalH5Webview = false;
            switch (bannerAdInfo.getJumpType()){
                // Type "1" opens a goods detail page, with the ad id sent as goodsId.
                case "1":
                    requestParamObject.put("goodsId",bannerAdInfo.getId());
                    webviewUrl = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    isWebViewJump = true;
                    isIntenalH5Webview = true;
                    break;
                // Type "2" opens a channel's full list, with skipName as channelName and the id as
                // channelId.
                case "2":
                    requestParamObject.put("channelName",bannerAdInfo.getSkipName());
                    requestParamObject.put("channelId",bannerAdInfo.getId());
                    webviewUrl = Constants.MALL_HOMEPAGE_CHANNEL_MORE;
                    isWebViewJump = true;
                    isIntenalH5Webview = true;
                    break;
                // Type "3" opens a shop info page, with the ad id sent as shopId.
                case "3":
                    requestParamObject.put("shopId",bannerAdInfo.getId());
                    webviewUrl = Constants.PARK_SHOP_INFO;
                    isWebViewJump = true;
                    isIntenalH5Webview = true;
                    break;
                // Type "4" opens a channel inside a shop: skipName is the search value, and both
                // the id and the shopId are sent.
                case "4":
                    requestParamObject.put("searchValue",bannerAdInfo.getSkipName());
                    requestParamObject.put("channelId",bannerAdInfo.getId());
                    requestParamObject.put("shopId",bannerAdInfo.getShopId());
                    webviewUrl = Constants.MAIN_MALL_SHOP_CHANNEL;
                    isWebViewJump = true;
                    isIntenalH5Webview = true;
                    break;
                // Type "5" treats skipName itself as the URL and marks the page as not internal,
                // with an empty parameter object.
                case "5":
                    isIntenalH5Webview = false;
                    webviewUrl = bannerAdInfo.getSkipName();
                    isWebViewJump = true;
                    break;
            }
            // Any jump type other than "1" to "5" leaves the flag false, so tapping such a banner
            // does nothing.
            if(isWebViewJump){
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", isIntenalH5Webview);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starts the activity through the host activity, with the same extras and NEW_TASK
                // flag as the other web page launches.
                getActivity().startActivity(webViewIntent);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
