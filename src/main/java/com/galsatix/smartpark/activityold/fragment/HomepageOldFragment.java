/*
 * Builds the older home page: initView binds views and registers with EventBus, and initData
 * creates the lists and adapters, loads banner ads and holds the version check back until the
 * privacy policy is accepted. Resumes and visibility changes re-query news, nearby car parks (once
 * a latitude is stored) and the user's parking records through HttpUtils. Each query reads the
 * reply on the callback thread, then parses it and updates views and the shared lists inside
 * runOnUiThread. onClick and the adapters read whatever the last reply left in those lists. A
 * Handler turns timer ticks into pager moves (what 1) or parking re-queries (what 2).
 */
package com.galsatix.smartpark.activityold.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.CaptureActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.adapter.HomeParkingAdapter;
import com.galsatix.smartpark.adapter.MainNewsAdapter;
import com.galsatix.smartpark.adapter.MainSuggestGoodsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.CompoundListView;
import com.galsatix.smartpark.view.ImageCycleView;
import com.galsatix.smartpark.view.JSGridView;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageOldFragment extends BaseJSJKFragment implements HomeParkingAdapter.OnHomeParkingOrderClickListener {
    private static String TAG = "HomepageOldFragment";
    /**
     * Application instance, set in initData and null before it, which is why onResume and
     * setUserVisibleHint test it before use. It also holds the shared state read here: login flag,
     * token, client id and the stored latitude, longitude and address.
     */
    private GlobalApplication mContext;

    private AlertDialog mUpdateDialog;
    private ScrollView mScrollHomePage;
    private ImageView mImgviewSingleAdView;
    private ImageCycleView mAdView;
    /**
     * Banners for the ad area. initAd fills it with INDEX-type entries only, or with one default
     * entry, so it is never left empty after initAd.
     */
    private ArrayList<BannerAdInfo> mBannerAdInfoList;
    private HttpPostRequestCommon mHttpPostRequestCommon;
    private BitmapFactory.Options mOptions;
    /**
     * The position is used directly as an index into mBannerAdInfoList, so it has to be below that
     * list's size or get throws.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            startAdActivity(mBannerAdInfoList.get(position));
        }
    };

    private RelativeLayout mRlOweOrderCell;
    private RelativeLayout mRlParkingStatus;
    private ViewPager mViewPageParkingStatus;
    private LinearLayout mLlParkingDot;
    private RelativeLayout mRlChargeStatus;
    private TextView mTvChargeTime;

    private ArrayList<MallChannelInfo> mSuggestGoodsInfoList;
    private MainSuggestGoodsAdapter mSuggestGoodsAdapter;
    private JSGridView mGirdSuggestGoodsView;

    private RelativeLayout mRlMainNews;
    private CompoundListView mListNewsView;
    private ArrayList<MainNewsInfo> mNewsInfoList;
    private MainNewsAdapter mNewsAdapter;

    /**
     * Current parking records. Each successful status reply replaces this field with a new
     * Gson-built list, so the adapter receives each replacement through setParkRecordList and does
     * not keep using the list it was built with.
     */
    private ArrayList<ParkRecord> mInParkingList;
    private HomeParkingAdapter mInParkingPagerAdapter;
    /**
     * One dot per parking record, rebuilt by setImageResources. onPageSelected indexes it by page
     * position, so it must be rebuilt whenever the record count changes.
     */
    private ImageView[] mParkingDotImg;
    // 使用Timer 轮循图片
    private Timer timer;
    /**
     * Timers and their tasks come in pairs. startTimer and startRefreshParkingDataTimer build a
     * pair only when both fields are null, and the stop methods clear both, so a running pair is
     * never duplicated.
     */
    private Timer freshTimer;
    /**
     * Page the next paging tick shows. After showing it, the handler advances it and wraps back to
     * 0 once it passes itemCount - 1.
     */
    private int mInParkingCurrentPosition;
    /**
     * Record count used for that wrap, taken from the last non-empty parking reply. While it is 0,
     * every tick wraps the index straight back to 0.
     */
    private int itemCount;

    private RelativeLayout mRlayoutParkingItem;
    private RelativeLayout mRlNearParkingItem;
    private TextView mTvNearParkInfo;
    private RelativeLayout mRlNearOtherParking;

    private ArrayList<ParkingStatusInfo> mInChargeList;

    private BitmapDescriptor mBdParkingEnoughUnselect;
    private BitmapDescriptor mBdParkingEmptyUnselect;
    private ArrayList<ParkingNewInfo> mParkinfoList;
    private ParkingAdapter mParkInfoAdapter;

    private CompoundListView mListParkInfoView;

    /**
     * Seconds that TimeUtils.subtractDateForSecond returns for the first charge order's in-time
     * and current time. showChargeDetail negates this value and scales it to milliseconds for the
     * counter.
     */
    private int intervalTimeStamp;

    /**
     * Order that queryParkpayssn reads. It must be non-null when that query runs, or building the
     * request throws and the outer catch only logs it.
     */
    private ParkingStatusInfo mParkOweInfo;
    /**
     * Chooses what a tap on the owing-order cell does: 1 starts the voucher query, a larger count
     * opens the record page with filter 04 and requires login, and 0 does nothing.
     */
    private int oweParkOrderNum = 0;

    private RelativeLayout mRlMainGoodsGuessYouLike;
    private Animation mQueryLocationAnimation;

    /**
     * Route ends captured when the navigation popup is created. The popup's item listener reads
     * them later.
     */
    private LatLonPointBean startBean = null, endBean = null;
    private NavigationPopupWindow navPop;
    private String startAdress;
    private String endAdress;

    /**
     * Outcome of the last location request, set by the annotated grant and deny methods.
     */
    private boolean permissionLocation = false;
    private boolean permissionAsked = false;

    /**
     * Marks the first resume while logged in. Only that resume leaves the owing-order and charging
     * cells as they are; every other resume hides both.
     */
    private int resumeAdded = 0;


    /**
     * Request codes passed to MPermissions. HomepageOldFragment$$PermissionProxy maps only code 0
     * to methods here, so the audio result calls nothing in this class.
     */
    private static final int REQUECT_CODE_LOCATION = 0;
    private static final int REQUECT_CODE_AUDIO = 1;
    TimerTask task;
    TimerTask freshTask;
    /**
     * Paging period for startTimer in milliseconds, that is 5 seconds.
     */
    private static final long TIME = 5000;
    /**
     * Refresh period: 5000 * 60 = 300000 ms, five minutes between parking-status queries.
     */
    private final static long REFRESH_PARKING_DATA_TIME = 5000 * 60;

    /**
     * Receives the ticks from the Timer threads so view work runs on this Handler's looper and not
     * on a timer thread. Message 1 shows page mInParkingCurrentPosition, moves the dots to it,
     * then advances the index; with itemCount 3 the pages go 0, 1, 2, 0. Message 2 repeats
     * queryParkingStatus.
     */
    Handler handler = new Handler() {

        @Override

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mViewPageParkingStatus.setCurrentItem(mInParkingCurrentPosition);
                setImageResources(mInParkingCurrentPosition);
                mInParkingCurrentPosition++;
                if (mInParkingCurrentPosition > itemCount - 1) {
                    mInParkingCurrentPosition = 0;
                }
            } else if (msg.what == 2) {
                queryParkingStatus();
            }

        }

    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Lets ParkingingEvent posts reach onEventMainThread, including the one TimerUpTask sends
        // when its count reaches zero.
        EventBus.getDefault().register(this);
        setCustomView(R.layout.activity_home_page_old);
        mScrollHomePage = (ScrollView) findContentViewById(R.id.scroll_home_page);

        mImgviewSingleAdView = (ImageView) findContentViewById(R.id.imgview_single_ad_view);
        mAdView = (ImageCycleView) findContentViewById(R.id.ad_view);

        mRlOweOrderCell = (RelativeLayout) findContentViewById(R.id.rl_owe_order_cell);

        mViewPageParkingStatus = (ViewPager) findContentViewById(R.id.vp_parking_status_detail);
        mRlParkingStatus = (RelativeLayout) findContentViewById(R.id.rl_parking_status);
        mLlParkingDot = (LinearLayout) findContentViewById(R.id.ll_parking_dot);

        mRlMainGoodsGuessYouLike = (RelativeLayout) findContentViewById(R.id.rl_main_guess_you_like);
        mGirdSuggestGoodsView = (JSGridView) findContentViewById(R.id.gird_main_guess_view);

        mRlMainNews = (RelativeLayout) findContentViewById(R.id.rl_main_news);
        mListNewsView = (CompoundListView) findContentViewById(R.id.list_main_news_view);

        mListParkInfoView = (CompoundListView) findContentViewById(R.id.list_main_owner_parking_view);

        // Each tile, the news link, both ad views and the owing-order cell route to onClick, which
        // branches on the view id.
        findContentViewById(R.id.rl_item_room_parking).setOnClickListener(this);
        findContentViewById(R.id.rl_item_parking_record).setOnClickListener(this);
        findContentViewById(R.id.rl_item_car_pay).setOnClickListener(this);
        findContentViewById(R.id.rl_item_scan).setOnClickListener(this);
        findContentViewById(R.id.tv_more_news).setOnClickListener(this);
        findContentViewById(R.id.rl_item_ele_invoice).setOnClickListener(this);
        mAdView.setOnClickListener(this);
        mImgviewSingleAdView.setOnClickListener(this);
        mRlOweOrderCell.setOnClickListener(this);
        initChargeView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The application context is cast to GlobalApplication. Every query below reads the token,
        // client id or location from it.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mHttpPostRequestCommon = new HttpPostRequestCommon(mContext);

        mBannerAdInfoList = new ArrayList<BannerAdInfo>();
        mParkinfoList = new ArrayList<>();

        mInParkingList = new ArrayList<>();
        // The adapter starts with the empty list object. Later replies hand it replacement lists,
        // and taps on its pages come back through onHomeParkingOrderClicked.
        mInParkingPagerAdapter = new HomeParkingAdapter(getActivity(), mInParkingList);
        mInParkingPagerAdapter.setHomeParkingOrderClickListener(this);
        mViewPageParkingStatus.setAdapter(mInParkingPagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        mViewPageParkingStatus.setOffscreenPageLimit(3);
        mViewPageParkingStatus.setOnPageChangeListener(new InParkingViewOnPageChangeListener());

        mInChargeList = new ArrayList<>();

        mSuggestGoodsInfoList = new ArrayList<MallChannelInfo>();
        mNewsInfoList = new ArrayList<MainNewsInfo>();

        mNewsAdapter = new MainNewsAdapter(getActivity(), mNewsInfoList);
        mListNewsView.setAdapter(mNewsAdapter);

        mParkInfoAdapter = new ParkingAdapter(mContext, mParkinfoList, getActivity());
        mListParkInfoView.setAdapter(mParkInfoAdapter);
        // The tapped row's position is used as an index into mParkinfoList, so the list rows and
        // that list must stay in the same order.
        mListParkInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startDetailActivity(i);
            }
        });


        mSuggestGoodsAdapter = new MainSuggestGoodsAdapter(getActivity(), mSuggestGoodsInfoList);
        mGirdSuggestGoodsView.setAdapter(mSuggestGoodsAdapter);

        // The order matters here. initAd may decode a local single banner with mOptions, so the
        // options must exist first; initParkingItemView binds the text that the nearby-park reply
        // writes to.
        initBitmapConfig();
        initAnim();
        initParkingItemView();
        mScrollHomePage.smoothScrollTo(0, 0);
        initAd();

        // The version query waits until the privacy policy is accepted. The dialog's accept button
        // then runs queryVersionInfo and records the acceptance.
        if (!GlobalApplication.isWhetherShowAppPrivacyPolicy()) {
            showUserPrivacyPolicyDialog();
        } else {
            queryVersionInfo();
        }
    }

    /**
     * Shows a consent dialog that cannot be cancelled. Characters 5 to 11 and 12 to 18 of
     * privacy_policy_second become coloured, clickable ranges, each opening an internal web page.
     * These offsets must fit the string's text in every locale, because setSpan throws when an end
     * passes the string length. Declining finishes the activity and ends the process; accepting
     * dismisses the dialog, starts the version check and stores the acceptance.
     */
    private void showUserPrivacyPolicyDialog() {
        final AlertDialog appPrivacyPolicyDialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_app_privacy_policy, null);
        appPrivacyPolicyDialog.setCancelable(false);
        final Button btnNegative = (Button) view.findViewById(R.id.btn_negative);
        final Button btnPositive = (Button) view.findViewById(R.id.btn_positive);
        final TextView tvDescFirst = (TextView) view.findViewById(R.id.dialog_desc_first);
        final TextView tvDescSecond = (TextView) view.findViewById(R.id.dialog_desc_second);
        String privacyPolicySecond = getResources().getString(R.string.privacy_policy_second);

        SpannableString spanString = new SpannableString(privacyPolicySecond);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE);
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(webViewIntent);
            }
        }, 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.PRIVACY_PROTOCOL_PAGE);
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(webViewIntent);
            }
        }, 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvDescSecond.setText(spanString);
        // LinkMovementMethod is what routes taps to the ClickableSpans. Without it the ranges are
        // only coloured.
        tvDescSecond.setMovementMethod(LinkMovementMethod.getInstance());

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                System.exit(0);
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appPrivacyPolicyDialog.dismiss();
                queryVersionInfo();
                mContext.setWhetherShowAppPrivacyPolicy(true);
            }
        });

        // setContentView comes after show(). show() installs the AlertDialog's own layout, which
        // would replace a view set before it.
        appPrivacyPolicyDialog.show();
        appPrivacyPolicyDialog.setContentView(view);

    }

    /**
     * Options for decoding a local banner. inSampleSize 4 keeps every fourth pixel in each
     * direction, so a 1200x800 image decodes at 300x200. RGB_565 uses 2 bytes per pixel, so that
     * image takes 300*200*2 = 120000 bytes. inTempStorage gives the decoder a 100 KB scratch
     * buffer.
     */
    private void initBitmapConfig() {
        mOptions = new BitmapFactory.Options();
        mOptions.inTempStorage = new byte[100 * 1024];
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true;
    }

    /**
     * A linear interpolator keeps the rotation speed constant through each turn instead of easing
     * in and out.
     */
    private void initAnim() {
        mQueryLocationAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mQueryLocationAnimation.setInterpolator(lin);
    }

    private void initChargeView() {
        mRlChargeStatus = (RelativeLayout) findContentViewById(R.id.rl_charge_status);
        mTvChargeTime = (TextView) findContentViewById(R.id.tv_charge_time);
        mRlChargeStatus.setOnClickListener(this);
    }

    /**
     * 首页附近车场
     */
    private void initParkingItemView() {
        mRlayoutParkingItem = (RelativeLayout) findContentViewById(R.id.rl_map_item_cell);
        mRlNearParkingItem = (RelativeLayout) findContentViewById(R.id.rl_near_parking_item);
        mTvNearParkInfo = (TextView) findContentViewById(R.id.tv_near_parking_num);
        mRlNearOtherParking = (RelativeLayout) findContentViewById(R.id.rl_near_other_parking);

        // Both cells go to onClick. The first opens the detail page for list item 0; the second
        // opens the MAIN_ROOM_PARKING page.
        mRlNearParkingItem.setOnClickListener(this);
        mRlNearOtherParking.setOnClickListener(this);
    }

    /**
     * Shows the charging cell for the first charge order and starts a one-second ticker for its
     * elapsed time; an empty list hides the cell. If a date does not parse, ParseException is
     * logged and the cell stays visible with no ticker.
     */
    private void showChargeDetail() {
        try {

            if (mInChargeList.size() > 0) {
                mRlChargeStatus.setVisibility(View.VISIBLE);
                Date currentTime = TimeUtils.stringFormatToDate(mInChargeList.get(0).getCurrentTime(),
                        TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                Date inTime = TimeUtils.stringFormatToDate(mInChargeList.get(0).getInTime(),
                        TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                intervalTimeStamp = TimeUtils.subtractDateForSecond(inTime, currentTime);

                ArrayList<TimerUpTask> timerUpList = new ArrayList<>();
                Timer timer = new Timer();
                // The seconds are negated and scaled to milliseconds in int arithmetic before
                // widening to long, so an interval above 2147483 seconds overflows.
                TimerUpTask timerUpTask = new TimerUpTask(intervalTimeStamp * 1000 * -1);
                // The first tick runs at once, then every 1000 ms on the Timer's own thread.
                timer.schedule(timerUpTask, 0, 1000);
                timerUpList.add(timerUpTask);
            } else {
                mRlChargeStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onHomeParkingOrderClicked(ParkRecord parkRecord) {
        if (parkRecord != null && parkRecord.getRecordId() != null) {
            startOrderDetailActivity(parkRecord);
        } else {
            T.showShort(mContext, "订单异常");
        }
    }

    /**
     * Elapsed-time counter for the charging cell. Each tick moves to the UI thread, shows the
     * value through getDateSub, then adds 1000 ms. A value that lands exactly on 0 posts
     * ParkingingEvent, and a value still below 0 after the step is set to 0. For example, -1000
     * steps to 0 and posts; -3000 steps to -2000, is raised to 0, then counts 1000, 2000 and so
     * on.
     */
    class TimerUpTask extends TimerTask {
        private long millisInfuture;

        public TimerUpTask(long millisInfuture) {
            this.millisInfuture = millisInfuture;
        }

        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTvChargeTime != null) {
                        mTvChargeTime.setText("充电时长:" + getDateSub(millisInfuture));
                    }

                    millisInfuture = millisInfuture + 1000;
                    if (millisInfuture == 0) {
                        EventBus.getDefault().post(new ParkingingEvent(true));
                    }
                    if (millisInfuture < 0) {
                        millisInfuture = 0;
                    }
                }
            });
        }
    }


    /**
     * Splits a millisecond count into days, hours, minutes and seconds by successive remainders.
     * With at least one whole day the long form is used: 90061000 ms is 1 day, 1 hour, 1 minute
     * and 1 second and gives 1天1小时1分, dropping the seconds. Below a day, 3661000 ms gives hour 1,
     * minute 1 and second 1, each passed through StringUtils.dataLong and joined with colons.
     * Negative input never has a positive day count, so it always takes the colon form, with parts
     * that may be negative.
     */
    private String getDateSub(long e) {
        long nd = 1000 * 24 * 60 * 60;//一天毫秒数
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        long day = e / nd;//相差的天数
        long hour = e % nd / nh;//相差的小时数
        long min = e % nd % nh / nm;//相差的分钟数
        long sec = e % nd % nh % nm / ns;//相差的秒数
        if (day > 0) {
            return day + "天" + hour + "小时" + min + "分";
        } else {
            return StringUtils.dataLong(hour) + ":" + StringUtils.dataLong(min) + ":" + StringUtils.dataLong(sec);
        }
    }


    /**
     * Rebuilds the dot row under the parking pager, one ImageView per record in mInParkingList,
     * and replaces mParkingDotImg. num 0 draws 15-pixel dots with the first one selected. A
     * positive num draws 10-pixel dots with dot num selected; with 3 records and num 2, the third
     * of three dots is selected. A num at or past the count selects no dot. A negative num leaves
     * the row empty and the array full of nulls.
     */
    private void setImageResources(int num) {
        // 将图片装载到数组中
        mLlParkingDot.removeAllViews();
        int imageCount = mInParkingList.size();
        mParkingDotImg = new ImageView[imageCount];
        ImageView imageView;
        LinearLayout.LayoutParams params;
        // 设置imageView的显示布局
        if (num == 0) {
            for (int i = 0; i < imageCount; i++) {
                imageView = new ImageView(mContext);
                params = new LinearLayout.LayoutParams(15, 15);
                params.leftMargin = 20;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                mParkingDotImg[i] = imageView;

                // 设置默认第一张图片选中状态

                if (i == 0) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_select);
                } else {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
                mLlParkingDot.addView(mParkingDotImg[i]);
            }
        } else if (num > 0) {
            for (int i = 0; i < imageCount; i++) {
                imageView = new ImageView(mContext);
                params = new LinearLayout.LayoutParams(10, 10);
                params.leftMargin = 20;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                mParkingDotImg[i] = imageView;
                if (i == num) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_select);
                } else {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
                mLlParkingDot.addView(mParkingDotImg[i]);
            }
        }
    }

    /**
     * Keeps the adapter's current index and the dot highlight in step with whichever page the user
     * or the handler moves to.
     */
    private class InParkingViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mInParkingPagerAdapter.updateCurrentIndex(position);
            // mParkingDotImg must have at least position + 1 entries here, so it has to match the
            // pager's current record count.
            mParkingDotImg[position].setBackgroundResource(R.drawable.ic_inparking_dot_select);
            for (int i = 0; i < mParkingDotImg.length; i++) {
                if (position != i) {
                    mParkingDotImg[i].setBackgroundResource(R.drawable.ic_inparking_dot_unselect);
                }
            }
        }
    }


    /**
     * Permissions are requested on the first resume only: closing the permission dialog resumes
     * the page again, and asking there again would ask without end. MPermissions calls back
     * through the annotated methods below.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        if (!permissionAsked) {
            permissionAsked = true;
            MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            MPermissions.requestPermissions(this, REQUECT_CODE_AUDIO, Manifest.permission.RECORD_AUDIO);
        }


        // News is re-queried on every resume, whether or not the user is logged in.
        queryNewsList();

        if (mContext != null) {
            // The nearby-park query runs 1000 ms later, and only if a nonzero latitude is stored
            // by then; a latitude of 0 counts as no location yet.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext.getLocationLatitude() != 0)
                        queryParkingInfoList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());

                }
            }, 1000);

            // The first resume while logged in only sets resumeAdded to 1. Any later resume, or
            // any resume while logged out, hides the owing-order and charging cells.
            if (mContext.isLogin() && resumeAdded == 0) {
                resumeAdded++;
            } else {

                mRlOweOrderCell.setVisibility(View.GONE);
                mRlChargeStatus.setVisibility(View.GONE);

            }
            // Parking status is queried on each resume, even when logged out. The reply alone
            // decides whether the parking pager shows.
            queryParkingStatus();
        }
    }

    /**
     * EventBus 2 calls methods named onEventMainThread on the main thread. Any ParkingingEvent,
     * such as the charge counter's zero post, re-queries parking status.
     */
    public void onEventMainThread(ParkingingEvent message) {
        queryParkingStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            queryNewsList();

            if (mContext != null && mContext.getLocationLatitude() != 0) {
                queryParkingInfoList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
            }

            if (mContext != null) {
                if (mContext.isLogin()) {
                    queryParkingStatus();
                    Log.e(TAG, "setUserVisibleHint: 我的车辆停车信息");
                } else {
                    mRlParkingStatus.setVisibility(View.GONE);
                    mRlOweOrderCell.setVisibility(View.GONE);
                    mRlChargeStatus.setVisibility(View.GONE);

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions is given the result first. It calls requestLocationSuccess or
        // requestLocationFailed for code 0 through HomepageOldFragment$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @PermissionGrant(REQUECT_CODE_LOCATION)
    public void requestLocationSuccess() {
        // After a grant, the last known fix is read only when no latitude is stored yet; a stored
        // nonzero latitude is kept.
        permissionLocation = true;
        if (mContext != null && mContext.getLocationLatitude() == 0) {
            getLocationData();
        }
    }

    @PermissionDenied(REQUECT_CODE_LOCATION)
    public void requestLocationFailed() {
        permissionLocation = false;
    }


    /**
     * 获取最近一次定位
     */
    public void getLocationData() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // Providers are listed with enabled-only set to true. The early return leaves the stored
        // location untouched when neither GPS nor network is enabled.
        String locationProvider = "";
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS定位
            locationProvider = LocationManager.GPS_PROVIDER;

        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是Network定位
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }

        // 获取Location
        Location location = locationManager.getLastKnownLocation(locationProvider);
        // getLastKnownLocation returns null when the provider has no cached fix, and the stored
        // location then stays as it was. The provider name, such as gps, is stored as the address,
        // and showNavigationSheetDialog later uses it as the start label.
        if (location != null) {
            mContext.setLocationLatitude(location.getLatitude());
            mContext.setLocationLongtitude(location.getLongitude());
            mContext.setLocationAddress(location.getProvider());
        }
    }

    /**
     * Fetches news and keeps at most three items. A failed call hides the news section. A reply
     * that is not 2xx throws from the callback and leaves the UI as it was. On the UI thread the
     * list is cleared before parsing; if data is missing or empty, the cleared list is left
     * without notifying the adapter or changing the section's visibility.
     */
    private void queryNewsList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "2");
            jsonObject.put("status", "1");
            // topAccount comes from app preferences with default 1, and every request body built
            // in this class sends it.
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HttpUtils.sendHttpRequest(Constants.QUERY_MAIN_NEWS_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRlMainNews.setVisibility(View.GONE);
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
                                mNewsInfoList.clear();

                                try {
                                    JSONObject responseObject = new JSONObject(responseData);
                                    JSONArray newsListArray = responseObject.optJSONArray("data");
                                    if (newsListArray != null && newsListArray.length() > 0) {
                                        // The loop stops at the array end or at index 3, whichever
                                        // comes first: 5 items give 3 entries, 2 items give 2.
                                        for (int i = 0; i < newsListArray.length() && i < 3; i++) {
                                            JSONObject newsObj = newsListArray.getJSONObject(i);
                                            MainNewsInfo mainNewsInfo = new MainNewsInfo();
                                            mainNewsInfo.setNewsId(newsObj.optString("newsNo"));
                                            mainNewsInfo.setNewsName(newsObj.optString("newsTitle"));
                                            mainNewsInfo.setNewsTime(newsObj.optString("createTime"));
                                            mainNewsInfo.setNewsPicture(newsObj.optString("coverImg"));
                                            mNewsInfoList.add(mainNewsInfo);
                                        }

                                        if (mNewsInfoList.size() > 0) {
                                            mRlMainNews.setVisibility(View.VISIBLE);
                                            mNewsAdapter.setmNewsInfoList(mNewsInfoList);

                                        } else {
                                            mRlMainNews.setVisibility(View.GONE);
                                        }
                                        mNewsAdapter.notifyDataSetChanged();
                                    }

                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRlMainNews.setVisibility(View.GONE);
                                        }
                                    });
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

    /**
     * Fetches the user's parking records, page 1 with up to 100 rows, sending the token both in
     * the body and as the SESSIONNO header. Call failures are ignored. A non-empty
     * parkingRecordBeanList replaces mInParkingList, sets itemCount for the paging handler and
     * rebuilds the dots; an empty or missing list hides the section. A missing data object makes
     * the optJSONArray call run on null, which throws inside the try and also hides the section.
     */
    private void queryParkingStatus() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");

            jsonObject.put("selectType", "2");
            jsonObject.put("orderStatus", "1");
            jsonObject.put("currentPage", "1");
            jsonObject.put("pageSize", "100");
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_PARKING_RECODE_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (getActivity() == null) {
                        return;
                    }

                    if (!response.isSuccessful()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mInParkingList.clear();
                                    JSONObject responseObject = new JSONObject(responseData);
                                    JSONObject dataBeanObject = responseObject.optJSONObject("data");

                                    JSONArray dataBeanArray = dataBeanObject.optJSONArray("parkingRecordBeanList");
                                    if (dataBeanArray != null && dataBeanArray.length() > 0) {

                                        // Gson builds a new list object here, which is why it is
                                        // passed to the adapter again below.
                                        mInParkingList = new Gson().fromJson(dataBeanArray.toString(), new TypeToken<List<ParkRecord>>() {
                                        }.getType());

                                        if (mInParkingList.size() > 0) {
                                            mInParkingPagerAdapter.setParkRecordList(mInParkingList);
                                            itemCount = mInParkingList.size();
                                            mRlParkingStatus.setVisibility(View.VISIBLE);
                                            mViewPageParkingStatus.setVisibility(View.VISIBLE);

                                            // The dots are rebuilt at 15 pixels with the first one
                                            // selected, matching the new record count.
                                            setImageResources(0);

                                        } else {
                                            mRlParkingStatus.setVisibility(View.GONE);
                                        }

                                    } else {
                                        mRlParkingStatus.setVisibility(View.GONE);
                                    }

                                } catch (final Exception e) {
                                    e.printStackTrace();

                                    mRlParkingStatus.setVisibility(View.GONE);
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

    /**
     * Fetches charge orders with ordstatus 3,4 and keeps only the first one. data and ordlist
     * arrive as JSON text and are parsed a second time. respTime and starttime are read only when
     * their names appear somewhere in the data text. An empty ordlist throws at getJSONObject(0)
     * after mInChargeList was cleared, so showChargeDetail is not called and the cell keeps its
     * previous visibility.
     */
    private void queryChargeStatus() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mContext.getToken());
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");

            jsonObject.put("ordstatus", "3,4");
            jsonObject.put("currentPage", "1");
            jsonObject.put("pageSize", "100");
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_CHARGE_STATUS, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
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
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mInChargeList.clear();
                                    JSONObject responseObject = new JSONObject(responseData);
                                    String responseDataStr = responseObject.getString("data");
                                    JSONObject responseData = new JSONObject(responseDataStr);
                                    String orderList = responseData.getString("ordlist");
                                    String currentTime = "";
                                    if (responseData.toString().contains("respTime")) {
                                        currentTime = responseData.getString("respTime");
                                    }


                                    JSONArray dataBeanArray = new JSONArray(orderList);
                                    ParkingStatusInfo parkingStatusInfo = new ParkingStatusInfo();
                                    JSONObject orderListObject = dataBeanArray.getJSONObject(0);

                                    parkingStatusInfo.setOrderId(orderListObject.getString("ordid"));
                                    parkingStatusInfo.setCurrentTime(currentTime);
                                    // The name test covers the whole data text, but the value is
                                    // read from the first order object.
                                    if (responseData.toString().contains("starttime")) {
                                        parkingStatusInfo.setInTime(orderListObject.getString("starttime"));
                                    }

                                    mInChargeList.add(parkingStatusInfo);
                                    showChargeDetail();
                                } catch (final Exception e) {
                                    e.printStackTrace();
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

    /**
     * Requests a payment voucher for mParkOweInfo with payreqtype 13. It then opens the
     * PARK_SMARTPAY_PAY_WAY page, passing the order id and the returned parkpayssn as its
     * parameter JSON. Empty data opens nothing, and a missing parkpayssn throws inside the try and
     * is only logged.
     */
    private void queryParkpayssn() {
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("token", mContext.getToken());
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");

            requestJsonObject.put("orderId", mParkOweInfo.getOrderId());
            requestJsonObject.put("payreqtype", "13");
            requestJsonObject.put("carSeatNo", mParkOweInfo.getCarNo());
            requestJsonObject.put("parktime", mParkOweInfo.getParkTime());
            requestJsonObject.put("amt", mParkOweInfo.getCurrentamt());
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_PARKING_VOUCHER, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {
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
                                    JSONObject responseObject = new JSONObject(responseData);
                                    String responseDataStr = responseObject.getString("data");

                                    if (!StringUtils.isEmpty(responseDataStr)) {
                                        JSONObject responseData = new JSONObject(responseDataStr);
                                        String parkpayssn = responseData.getString("parkpayssn");
                                        JSONObject requestJsonObject = new JSONObject();
                                        requestJsonObject.put("orderId", mParkOweInfo.getOrderId());
                                        requestJsonObject.put("parkpayssn", parkpayssn);
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        intent.putExtra("WEBVIEW_URL_INTENT", Constants.PARK_SMARTPAY_PAY_WAY);
                                        intent.putExtra("WEBVIEW_PARAM_INTENT", requestJsonObject.toString());
                                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getActivity().startActivity(intent);
                                    }


                                } catch (final Exception e) {
                                    e.printStackTrace();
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

    /**
     * Asks for the latest app version. With code 200 the update dialog is built from data.
     * Whatever the code, data's upgradeType then sets the local-HTML flag: 1 gives false, 2 or any
     * other value gives true. Because the dialog is shown first, a missing upgradeType still lets
     * it show but leaves the flag unchanged. A data field that is not JSON text stops both.
     */
    private void queryVersionInfo() {
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("appId", "JSTCAPP");
            requestJsonObject.put("version", Constants.APP_VERSION_CODE);
            requestJsonObject.put("osType", "1");
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");
            requestJsonObject.put("terminalType", "M");
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HttpUtils.sendHttpRequest(Constants.QUERY_VERSION_INFO, requestJsonObject.toString(), new CommonHttpCallback(getActivity()) {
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
                                    VersionInfo versionInfo = new VersionInfo();
                                    JSONObject responseObject = new JSONObject(responseData);
                                    String code = responseObject.getString("code");
                                    String responseDataStr = responseObject.getString("data");
                                    JSONObject responseDataObject = new JSONObject(responseDataStr);
                                    if (code.equals("200")) {
                                        versionInfo.setAppId(responseDataObject.getString("appId"));
                                        versionInfo.setAppLatestVersion(responseDataObject.getString("appLatestVersion"));
                                        versionInfo.setDownLoadUrl(responseDataObject.getString("downLoadUrl"));
                                        // Only the exact string 1 makes the update mandatory.
                                        versionInfo.setIsMandatory(responseDataObject.getString("isMandatory").equals("1") ? true : false);
                                        versionInfo.setVersionDesc(responseDataObject.getString("versionDesc"));

                                        showNewVersionDialog(versionInfo);
                                    }
                                    String upgradeType = responseDataObject.getString("upgradeType");
                                    switch (upgradeType) {
                                        case "1":
                                            mContext.setLocalLoadHtml(false);
                                            break;
                                        case "2":
                                            mContext.setLocalLoadHtml(true);
                                            break;
                                        default:
                                            mContext.setLocalLoadHtml(true);
                                            break;
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();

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

    /**
     * Builds an update dialog that cannot be cancelled. The description is split on the character
     * 。 and each piece becomes its own 15sp line. For example, a。b。c gives three lines, while a。b。
     * gives two, because String.split drops trailing empty pieces. A mandatory update hides the
     * close control. The update button only opens the download link, so the dialog stays up after
     * it is tapped.
     */
    private void showNewVersionDialog(final VersionInfo versionInfo) {
        mUpdateDialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_version_update, null);
        mUpdateDialog.setCancelable(false);
        RelativeLayout rlVersionClose = (RelativeLayout) view.findViewById(R.id.rl_version_close);
        LinearLayout llVersionDesc = (LinearLayout) view.findViewById(R.id.ll_desc_title);

        TextView tvVersionNum = (TextView) view.findViewById(R.id.tv_version_num);
        TextView tvOrdinaryUpdate = (TextView) view.findViewById(R.id.tv_ordinary_update);
        tvVersionNum.setText("发现新版本" + versionInfo.getAppLatestVersion());
        String[] versionDesc = versionInfo.getVersionDesc().split("。");
        for (int i = 0; i < versionDesc.length; i++) {
            TextView tvDesc = new TextView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            tvDesc.setLayoutParams(lp);
            tvDesc.setLineSpacing(1.2f, 1.2f);
            tvDesc.setTextColor(mContext.getResources().getColor(R.color.cl_333333));
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvDesc.setText(versionDesc[i]);
            // Inserting at index i keeps the lines in description order, ahead of any children the
            // layout already has.
            llVersionDesc.addView(tvDesc, i, lp);

        }

        if (versionInfo.getIsMandatory()) {
            rlVersionClose.setVisibility(View.GONE);
        } else {
            rlVersionClose.setVisibility(View.VISIBLE);
        }

        tvOrdinaryUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadNewVersion(versionInfo.getDownLoadUrl());
            }
        });

        rlVersionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });

        mUpdateDialog.show();
        mUpdateDialog.setContentView(view);
    }

    private void downLoadNewVersion(String downLoadUrl) {
        // The download URL goes to whichever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(downLoadUrl);
        Intent it = new Intent();
        it.setAction("android.intent.action.VIEW");
        it.setData(uri);
        startActivity(it);
    }

    /**
     * 智能推荐货品
     */
    private void queryGoodsGuessYouLike() {
        try {
            // Only the first channel's goodsList is used, and at most three goods. A code other
            // than 200 hides the section. Any missing field, including a stock that is not an int,
            // throws, and the catch hides the section.
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("isRecommend", "1");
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
                            mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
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
                                mSuggestGoodsInfoList.clear();
                                try {
                                    JSONObject responseObject = new JSONObject(responseData);

                                    if (StringUtils.isEquals(responseObject.getString("code"), "200")) {
                                        mRlMainGoodsGuessYouLike.setVisibility(View.VISIBLE);
                                        JSONArray dataListArry = new JSONArray(responseObject.getString("data"));
                                        JSONObject channelListItem = dataListArry.getJSONObject(0);
                                        JSONArray goodsListData = new JSONArray(channelListItem.getString("goodsList"));
                                        for (int j = 0; j < goodsListData.length() && j < 3; j++) {
                                            MallChannelInfo mallChannelInfo = new MallChannelInfo();
                                            JSONObject goodsListItem = goodsListData.getJSONObject(j);
                                            mallChannelInfo.setGoodsId(goodsListItem.getString("goodsId"));
                                            mallChannelInfo.setGoodsName(goodsListItem.getString("goodsName"));
                                            mallChannelInfo.setSellingPrice(goodsListItem.getString("sellingPrice"));
                                            mallChannelInfo.setGoodsPicture(goodsListItem.getString("goodsPicture"));
                                            mallChannelInfo.setShopType(goodsListItem.getString("shopType"));
                                            mallChannelInfo.setGoodsLable(goodsListItem.getString("goodsLable"));
                                            mallChannelInfo.setGoodsStock(goodsListItem.getInt("stock"));
                                            mSuggestGoodsInfoList.add(mallChannelInfo);
                                        }
                                        // The adapter is set on the grid again before notifying,
                                        // so the grid reads mSuggestGoodsInfoList from the start.
                                        mGirdSuggestGoodsView.setAdapter(mSuggestGoodsAdapter);
                                        mSuggestGoodsAdapter.notifyDataSetChanged();
                                    } else {
                                        mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                                    }

                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRlMainGoodsGuessYouLike.setVisibility(View.GONE);
                                        }
                                    });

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

    @Override
    public void onClick(View view) {
        // Each case only sets flags, and one of the two launches at the end opens the web view.
        // Cases that need a session add to isNeedLogin; cases that start a native screen or a
        // payment act directly and leave isStartWebviewActivity false. Any exception, such as an
        // empty list read by the navigation or charging case, is caught and logged.
        super.onClick(view);
        try {
            Intent webViewIntent;
            String startWebviewUrl = "";
            JSONObject requestJsonObject = new JSONObject();
            int isNeedLogin = 0;
            // Defaults for the web-view launch: a native title bar and an internal page, unless a
            // case changes them.
            boolean isStartWebviewActivity = false;
            boolean isHasNativeTitle = true;
            boolean isInternalH5Webview = true;
            switch (view.getId()) {
                case R.id.imgview_single_ad_view:
                    if (mBannerAdInfoList.size() == 1) {
                        startAdActivity(mBannerAdInfoList.get(0));
                    }
                    break;
                case R.id.rl_owe_order_cell:
                    if (oweParkOrderNum == 1) {
                        queryParkpayssn();
                    } else if (oweParkOrderNum > 1) {
                        isNeedLogin++;
                        isStartWebviewActivity = true;
                        requestJsonObject.put("filter", "04");
                        startWebviewUrl = Constants.USER_PARK_RECORD;
                    }
                    break;
                // Room parking, more news and other parks open without a login. The record, car
                // pay and e-invoice entries each add to isNeedLogin.
                case R.id.rl_item_room_parking:

                    isStartWebviewActivity = true;

                    startWebviewUrl = Constants.MAIN_ROOM_PARKING;

                    break;
                case R.id.rl_item_parking_record:
                    isStartWebviewActivity = true;
                    isNeedLogin++;
                    startWebviewUrl = Constants.USER_PARK_RECORD;
                    break;

                case R.id.rl_item_car_pay:
                    isStartWebviewActivity = true;
                    isNeedLogin++;
                    startWebviewUrl = Constants.MAIN_CAR_PAY;
                    break;
                case R.id.rl_item_ele_invoice:
                    isStartWebviewActivity = true;
                    isNeedLogin++;
                    startWebviewUrl = Constants.MY_ELE_INVOICE;
                    break;
                case R.id.rl_item_scan:
                    // Scanning opens CaptureActivity directly and needs no login.
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_more_news:
                    isStartWebviewActivity = true;
                    startWebviewUrl = Constants.MAIN_NEWS_LIST;
                    break;
                case R.id.rl_near_parking_item:
                    startDetailActivity(0);
                    break;
                case R.id.imgview_parking_navigation:
                    // This reads the first nearby park, so an empty mParkinfoList throws
                    // IndexOutOfBoundsException here, which the catch below logs.
                    showNavigationSheetDialog(mParkinfoList.get(0).getParkLatitude(), mParkinfoList.get(0).getParkLongtitude(), mParkinfoList.get(0).getAddress());
                    break;
                case R.id.rl_near_other_parking:
                    isStartWebviewActivity = true;
                    startWebviewUrl = Constants.MAIN_ROOM_PARKING;
                    break;
                case R.id.rl_charge_status:
                    isStartWebviewActivity = true;
                    // mInChargeList.get(0) needs at least one charge order; with none, the click
                    // ends in the catch.
                    requestJsonObject.put("orderId", mInChargeList.get(0).getOrderId());
                    isInternalH5Webview = true;

                    startWebviewUrl = Constants.SCAN_CHARGE_STATE;
                    break;
            }

            // The login check comes first, so a required session overrides every flag set above.
            // The login page receives the same parameter JSON.
            if (isNeedLogin > 0 && !mContext.isLogin()) {
                webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestJsonObject.toString());
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(webViewIntent);
            } else if (isStartWebviewActivity && !StringUtils.isEmpty(startWebviewUrl)) {
                webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("WEBVIEW_URL_INTENT", startWebviewUrl);
                webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestJsonObject.toString());
                webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", isInternalH5Webview);
                webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", isHasNativeTitle);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(webViewIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the car-park detail page for mParkinfoList item i. The park number, range, bill rule,
     * park type and gps go into the URL query, and i must be a valid index.
     */
    private void startDetailActivity(int i) {
        JSONObject requestParamObject = new JSONObject();
        Intent webViewIntent;
        String parkelecid = mParkinfoList.get(i).getParkNo();
        String range = mParkinfoList.get(i).getRange();
        String billRuleId = mParkinfoList.get(i).getBillRuleId();
        String gps = mParkinfoList.get(i).getGps();
        String parkType = mParkinfoList.get(i).getParkType();
        String webviewUrl = (Constants.PARK_PARK_INFO) + "?parkCode=" + parkelecid + "&distance=" + range + "&billRuleId=" + billRuleId + "&parkType=" + parkType + "&gps=" + gps;

        webViewIntent = new Intent();
        webViewIntent.setClass(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webViewIntent);
    }

    /**
     * Record type INDOOR selects PARKING_ORDER_DETAIL_OUTSIDE; any other or empty type selects
     * PARKING_ORDER_DETAIL. In both cases the record id is the only query parameter.
     */
    private void startOrderDetailActivity(ParkRecord parkRecord) {
        JSONObject requestParamObject = new JSONObject();
        Intent webViewIntent;
        String webviewUrl;
        String recordType = parkRecord.getRecordType();
        if (!StringUtils.isEmpty(recordType) && recordType.equals("INDOOR")) {
            webviewUrl = (Constants.PARKING_ORDER_DETAIL_OUTSIDE) + "?recordId=" + parkRecord.getRecordId();
        } else {
            webviewUrl = (Constants.PARKING_ORDER_DETAIL) + "?recordId=" + parkRecord.getRecordId();
        }

        webViewIntent = new Intent();
        webViewIntent.setClass(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webViewIntent);
    }


    /**
     * Creates a NavigationPopupWindow and stores the start (the stored location and address) and
     * the end (the given point and address) in fields. On each click, the item listener checks by
     * package name whether the chosen navigation app is installed. It launches the app if so, or
     * shows a long toast if not. The first option gets the raw points with mode driving; the other
     * two get both points converted by MapDecryptUtil.bd_decrypt. The close item dismisses the
     * popup.
     */
    void showNavigationSheetDialog(final Double endLat, final Double endLng, String endAddr) {
        navPop = new NavigationPopupWindow(getActivity());
        endBean = new LatLonPointBean(endLat, endLng);
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = endAddr;
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {

                TipBean start = new TipBean(startAdress, startBean);
                TipBean end = new TipBean(endAdress, endBean);

                TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean endGaode = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));
                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            MapDecryptUtil.jumpToBaiduMap(mContext, start, end, "driving");
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                            MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                        }
                        break;
                    case R.id.img_navi_close:
                        navPop.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Looks up car parks around a point. gps is sent as longitude, then latitude: latitude 30.2
     * and longitude 120.1 give 120.1,30.2. range comes from shared preferences with default 5000.
     * With code 200, data and queryParkListBeanList arrive as JSON text and are parsed in turn.
     * Other codes, empty lists, parse errors and replies that are not 2xx show the no-parks text;
     * a failed call only clears the list.
     */
    private void queryParkingInfoList(final double latitude, double longtitude) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("clientId", mContext.getClientId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("gps", longtitude + "," + latitude);
            jsonObject.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).getSPString(Constants.LOCATION_RANGE_KEY, "5000"));
            jsonObject.put("parkType", "");
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mParkinfoList.clear();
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

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvNearParkInfo.setText("附近暂无车场");
                                mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                            }
                        });
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!com.galsatix.jsjklibrary.utils.StringUtils.isEmpty(responseData)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mParkinfoList.clear();
                                    JSONObject responseObject = new JSONObject(responseData);
                                    if (StringUtils.isEquals(responseObject.getString("code"), "200")) {
                                        String responseData = responseObject.getString("data");
                                        String queryParkListBeanList = new JSONObject(responseData).getString("queryParkListBeanList");
                                        JSONArray dataBeanArray = new JSONArray(queryParkListBeanList);
                                        if (dataBeanArray.length() > 0) {
                                            // This replaces the mParkinfoList object, so the
                                            // adapter sees the new list only through
                                            // setHomeParkingList. onClick and startDetailActivity
                                            // read this new object.
                                            mParkinfoList = new Gson().fromJson(dataBeanArray
                                                    .toString(), new TypeToken<List<ParkingNewInfo>>() {
                                            }.getType());
                                            if (mParkinfoList.size() > 0) {
                                                mParkInfoAdapter.setHomeParkingList(mParkinfoList);
                                                mTvNearParkInfo.setText(String.format("查看附近%s个车场", mParkinfoList.size()));
                                                mTvNearParkInfo.setTextColor(getResources().getColor(R.color.main_color));
                                            } else {
                                                mTvNearParkInfo.setText("附近暂无车场");
                                                mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                            }
                                        } else {
                                            mTvNearParkInfo.setText("附近暂无车场");
                                            mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                        }
                                    } else {
                                        mTvNearParkInfo.setText("附近暂无车场");
                                        mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    mParkinfoList.clear();
                                    mTvNearParkInfo.setText("附近暂无车场");
                                    mTvNearParkInfo.setTextColor(getResources().getColor(R.color.font_gray));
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


    /**
     * Shows the first popup ad through the host activity, which must be a
     * HomepageFragmentOldActivity for the cast to succeed. It then copies the INDEX banners into
     * mBannerAdInfoList, reporting a view for each, and falls back to one default banner. Two or
     * more banners use the cycling view; exactly one uses the plain image.
     */
    private void initAd() {

        if (GlobalApplication.instance().getPopupWindowAdInfoList() != null && GlobalApplication.instance().getPopupWindowAdInfoList().size() > 0) {
            ((HomepageFragmentOldActivity) getActivity()).showAlertAd(GlobalApplication.instance().getPopupWindowAdInfoList().get(0));
        }

        List<BannerAdInfo> allAdList = GlobalApplication.instance().getBannerAdInfoList();
        if (allAdList != null && allAdList.size() > 0) {
            if (mBannerAdInfoList == null) {
                mBannerAdInfoList = new ArrayList<BannerAdInfo>();
            }
            for (BannerAdInfo adInfo : allAdList) {
                // Only banners whose type equals INDEX exactly, compared case-sensitively by
                // TextUtils.equals, are kept and counted as shown.
                if (TextUtils.equals("INDEX", adInfo.getAdType())) {
                    // 展示量统计
                    eventAdView(adInfo, 1);
                    mBannerAdInfoList.add(adInfo);
                }
            }

        }

        // mBannerAdInfoList未找到广告图片则显示默认的图片
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo pic1 = new BannerAdInfo();
            pic1.setResourceId(GlobalApplication.instance().getDefaultBanner());
            mBannerAdInfoList.add(pic1);
        }


        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);
        // The starting item is 100 times the banner count, for example 300 for three banners, so
        // it is far from item 0.
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);//循环播放最关键的一句话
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
     * Picks the tracking URL for eventType 1, 2 or 3 and sends a request to it with a default
     * callback. Any other type, or an empty URL, sends nothing.
     */
    private void eventAdView(BannerAdInfo adInfo, int eventType) {
        String url = "";
        if (eventType == 1) {
            // 展示量
            if (!StringUtils.isEmpty(adInfo.getEventShowUrl())) {
                url = adInfo.getEventShowUrl();
            }
        } else if (eventType == 2) {
            // 点击量
            if (!StringUtils.isEmpty(adInfo.getEventClickUrl())) {
                url = adInfo.getEventClickUrl();
            }

        } else if (eventType == 3) {
            // 下载量
            if (!StringUtils.isEmpty(adInfo.getEventDownloadUrl())) {
                url = adInfo.getEventDownloadUrl();
            }
        }

        if (!StringUtils.isEmpty(url)) {
            HttpUtils.sendHttpRequest(url, new CommonHttpCallback(getActivity()));
        }
    }


    /**
     * Without an image URL, the banner's resource id is shown; this is how the default banner from
     * initAd appears. Otherwise an existing file built from savePath and the banner name is
     * decoded with mOptions if it ends in .jpg, .png or .jpeg; a file with another extension
     * leaves the view unchanged. With no file, loadImageForSingleWithCache loads the image with
     * ic_menu_banner_1 as placeholder and error image, and both branches of the http test make the
     * same call.
     */
    private void loadSingleAdView(BannerAdInfo bannerAdInfo) {
        if (StringUtils.isEmpty(bannerAdInfo.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(bannerAdInfo.getResourceId());
        } else {

            String savePath = "";
            String path = savePath + bannerAdInfo.getBannerName();
            File file = new File(path);
            FileInputStream fis = null;
            if (file.exists()) {
                if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {
                    try {
                        fis = new FileInputStream(path);
                        Bitmap btp = BitmapFactory.decodeStream(fis, null, mOptions);
                        mImgviewSingleAdView.setImageBitmap(btp);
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
            } else {
                if (GeneralUtil.isHttpUrl(bannerAdInfo.getBannerImageUrl())) {
                    // 首页广告
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, savePath, bannerAdInfo.getBannerImageUrl());
                } else {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, bannerAdInfo.getBannerImageUrl(), R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, savePath, bannerAdInfo.getBannerImageUrl());
                }

            }
        }
    }

    private void startAdActivity(BannerAdInfo bannerAdInfo) {
        JSONObject requestParamObject = new JSONObject();

        // A banner without a deep link opens nothing. Otherwise the link opens in the web view
        // with a native title bar and the internal flag set to false.
        if (!StringUtils.isEmpty(bannerAdInfo.getInteractiondeepUrl())) {
            Intent webViewIntent;
            String webviewUrl = bannerAdInfo.getInteractiondeepUrl();
            boolean isHasNativeTitle = true;
            boolean isIntenalH5Webview = false;
            webViewIntent = new Intent();
            webViewIntent.setClass(getActivity(), WebViewActivity.class);
            webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
            webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
            webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", isHasNativeTitle);
            webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", isIntenalH5Webview);
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(webViewIntent);
        }
    }


    // 使用Timer定时器刷新数据
    private void startRefreshParkingDataTimer() {
        // Posts message 2 at once and then every five minutes, so queryParkingStatus runs on the
        // handler's thread. A second call while the pair exists does nothing.
        if (freshTimer == null && freshTask == null) {
            freshTimer = new Timer();
            freshTask = new java.util.TimerTask() {
                public void run() {

                    if (handler != null) {
                        android.os.Message message = new android.os.Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                }

            };
            freshTimer.schedule(freshTask, 0, REFRESH_PARKING_DATA_TIME);

        }
    }


    // 使用Timer 轮循图片
    private void startTimer() {
        // Posts message 1 at once and then every 5 seconds to page through the parking records. A
        // second call while the pair exists is ignored.
        if (timer == null && task == null) {
            timer = new Timer();
            task = new java.util.TimerTask() {
                public void run() {

                    if (handler != null) {
                        android.os.Message message = new android.os.Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                }

            };
            timer.schedule(task, 0, TIME);

        }

    }

    private void stopTimer() {

        // Cancelling stops future runs. Clearing the fields lets startTimer build a fresh pair
        // later.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the register in initView. The timers are stopped too, so no ticks reach the
        // handler after destruction; the pager destroys its parked-time pages, which stops theirs.
        EventBus.getDefault().unregister(this);
        stopTimer();
        stopRefreshParkingDataTimer();
        mViewPageParkingStatus.setAdapter(null);

    }


    private void stopRefreshParkingDataTimer() {
        // As with stopTimer, clearing both fields lets startRefreshParkingDataTimer start again
        // afterwards.
        if (freshTimer != null) {
            freshTimer.cancel();
            freshTimer = null;
        }
        if (freshTask != null) {
            freshTask.cancel();
            freshTask = null;
        }
    }


}
