/*
 * Binds a list of ParkingNewInfo records to list rows that show each park's name, fee text, free
 * and total spaces, charging piles, distance and up to four label tags. getView reuses rows
 * through the MapParkingAdapter.ViewHolder stored as each view's tag, and wires each row's
 * navigation icon and booking button. The navigation icon opens a NavigationPopupWindow. Its item
 * clicks read the start and end points that showNavigationSheetDialog stored in shared fields,
 * then hand them to MapDecryptUtil to launch Baidu, Gaode or Tencent maps if that app is
 * installed. The booking button builds a query URL and a JSON parameter object for
 * WebViewActivity. Both flows use mActivity, which only the three-argument constructor sets.
 */
package com.galsatix.smartpark.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.NavigationPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：车场适配器
 */

public class ParkingAdapter extends BaseAdapter {
    /**
     * Tag backgrounds indexed by the tag's position in the row. It is kept parallel with
     * textcolor, and getView reads at most indexes 0 to 3.
     */
    private final int[] 	bgcolor	 	= {R.drawable.road_border_style, R.drawable.indoor_border_style, R.drawable.monthcard_border_style, R.drawable.charge_border_style,R.drawable.rent_border_style};
    /**
     * Tag text colours, parallel to bgcolor by index. Each entry goes through Color.parseColor, so
     * it must stay a valid colour string.
     */
    private final String[] 	textcolor 	= {"#09B89A", "#4173FF", "#666666", "#666666", "#666666"};
    /**
     * Application object used to inflate rows, create tag views, check installed apps and read the
     * device's current latitude, longitude and address.
     */
    private final GlobalApplication mContext;
    /**
     * Starts empty so getCount and getView work with the one-argument constructor. The setters and
     * the constructor store the caller's list reference instead of copying it.
     */
    private List<ParkingNewInfo> parkingList = new ArrayList<>();
    private Activity mActivity;
    private NavigationPopupWindow navPop;
    /**
     * Start and end points and addresses are written by showNavigationSheetDialog and read later
     * inside the popup's click listener.
     */
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private String startAdress;
    private String endAdress;

    /**
     * Leaves mActivity null, so the navigation popup and the booking page need the three-argument
     * constructor.
     */
    public ParkingAdapter(GlobalApplication context) {
        mContext = context;
    }

    public ParkingAdapter(GlobalApplication context, ArrayList<ParkingNewInfo> list, Activity activity) {
        mContext = context;
        parkingList = list;
        mActivity = activity;
    }

    public void setParkingList(List<ParkingNewInfo> list) {
        parkingList = list;
        notifyDataSetChanged();
    }

    /**
     * Keeps at most the first three parks. For example, with five entries the current backing list
     * is cleared in place and items 0, 1 and 2 are copied into it. That list may be one the caller
     * passed earlier. With three or fewer entries, the given list is adopted as it is.
     */
    public void setHomeParkingList(List<ParkingNewInfo> list) {
        if (list.size() > 3) {
            parkingList.clear();
            for (int i = 0; i < 3; i++) {
                parkingList.add(list.get(i));
            }
            notifyDataSetChanged();
        } else {
            parkingList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, since setParkingList accepts whatever reference it is
        // given.
        return parkingList == null ? 0 : parkingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the record. Code needing the park reads parkingList
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses the holder type and the item_map_parking layout of MapParkingAdapter.
        final MapParkingAdapter.ViewHolder viewHolder;
        final ParkingNewInfo parkingInfo = parkingList.get(position);
        List<String> labelList = parkingInfo.getLabelList();

        // A new row is inflated and its child views are looked up once. A recycled row gets its
        // holder back from the tag, so every field below must be reset on each bind.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_map_parking, null);
            viewHolder = new MapParkingAdapter.ViewHolder();
            viewHolder.mTvParkingName = (TextView) view.findViewById(R.id.tv_parking_name);
            viewHolder.mTvParkingDesc = (TextView) view.findViewById(R.id.tv_parking_desc);
            viewHolder.mTvLeftParkingCount = (TextView) view.findViewById(R.id.tv_left_parking_count);
            viewHolder.mTvAllParkingCount = (TextView) view.findViewById(R.id.tv_all_parking_count);
            viewHolder.mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
            viewHolder.mTvDistanceUnit = (TextView) view.findViewById(R.id.tv_distance_unit);
            viewHolder.mImgviewNavigation = (ImageView) view.findViewById(R.id.imgview_parking_navigation);
            // 剩余车位公司
            viewHolder.mTvLeftParkingCompany = (TextView) view.findViewById(R.id.tv_left_parking_company);
            viewHolder.mTvRecommendTip = (TextView) view.findViewById(R.id.tv_recommend_tip);
            viewHolder.mTvChargeStackInfo = (TextView) view.findViewById(R.id.tv_charge_stack_info);
            viewHolder.mTvChargeStackInfoTotal = (TextView) view.findViewById(R.id.tv_charge_stack_info1);
            viewHolder.mTvHxmzTip = (TextView) view.findViewById(R.id.tv_hxmz_tip);
            viewHolder.mViewLine = view.findViewById(R.id.view_line);
            viewHolder.mTvBootParking = (TextView) view.findViewById(R.id.tv_boot_parking);
            viewHolder.llParkingTags = (LinearLayout) view.findViewById(R.id.ll_parking_tags);
            viewHolder.tvWithholdingMore = (TextView) view.findViewById(R.id.tv_withholding_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MapParkingAdapter.ViewHolder) view.getTag();
        }
        viewHolder.mTvParkingName.setText(parkingInfo.getParkName());
        //免费时长
        if (Float.parseFloat(parkingInfo.getFreeTime()) > 0 && Float.parseFloat(parkingInfo.getFirstRoundFee()) > 0) {
            viewHolder.mTvParkingDesc.setText("免费时长" + parkingInfo.getFreeTime() + "分钟,起步价" + StringUtils.convertPenny(parkingInfo.getFirstRoundFee()));
        } else if (Float.parseFloat(parkingInfo.getFreeTime()) > 0) {
            viewHolder.mTvParkingDesc.setText("免费时长" + parkingInfo.getFreeTime() + "分钟");
        } else if (Float.parseFloat(parkingInfo.getFirstRoundFee()) > 0) {
            viewHolder.mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(parkingInfo.getFirstRoundFee()));
        } else {
            viewHolder.mTvParkingDesc.setText("");
        }
        viewHolder.mTvLeftParkingCount.setText(parkingInfo.getBalanceSpaceNum());
        viewHolder.mTvAllParkingCount.setText("空/共" + parkingInfo.getTotalSpaceNum() + "车位");

        //判断值为空 为null
        boolean isEmpty = TextUtils.isEmpty(parkingInfo.getTotalChargingPile());
        //判断值为空 为0
        boolean isZero = TextUtils.equals(parkingInfo.getTotalChargingPile(), "0");
        // Charging-pile views are hidden when the total is null, empty or exactly "0". Their text
        // is still set below, so a recycled row never keeps the previous park's numbers.
        if (isEmpty || isZero) {//如果值为空 为null或者为空 为0
            viewHolder.mTvChargeStackInfo.setVisibility(View.GONE);           //剩余充电桩数不显示
            viewHolder.mTvChargeStackInfoTotal.setVisibility(View.GONE);      //总充电桩数不显示
        } else {//其他情况
            viewHolder.mTvChargeStackInfo.setVisibility(View.VISIBLE);        //剩余充电桩数显示
            viewHolder.mTvChargeStackInfoTotal.setVisibility(View.VISIBLE);   //总充电桩数显示
        }
        viewHolder.mTvChargeStackInfo.setText(parkingInfo.getFreeChargingPile());
        viewHolder.mTvChargeStackInfoTotal.setText("空/共" + parkingInfo.getTotalChargingPile() + "充电桩");
        // Range is treated as metres and truncated to an int. For example, 1534.7 becomes 1534,
        // which is at least 1100, so 1.534 goes to DecimalFormatUtils.changeOneDecimalPoint with
        // unit km. Values from 1000 to 1099 show "1" km, and 850 shows "850" m. A null range
        // leaves the distance text as it was.
        if (parkingInfo.getRange() != null) {
            Double distanceValue = Double.valueOf(parkingInfo.getRange());
            int distance = distanceValue.intValue();
            if (distance >= 1100) {
                viewHolder.mTvDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distance / 1000.0));
                viewHolder.mTvDistanceUnit.setText("km");
            } else if ((distance >= 1000)) {
                viewHolder.mTvDistance.setText("1");
                viewHolder.mTvDistanceUnit.setText("km");
            } else {
                viewHolder.mTvDistance.setText("" + distance);
                viewHolder.mTvDistanceUnit.setText("m");
            }
        }
        if (TextUtils.equals(parkingInfo.getIfBook(), "1")) {
            viewHolder.mTvBootParking.setVisibility(View.GONE);
        } else {
            viewHolder.mTvBootParking.setVisibility(View.GONE);
        }
        // Tags added during a recycled row's earlier bind are removed before this park's tags are
        // added.
        viewHolder.llParkingTags.removeAllViews();
        // The "more" view appears only when there are more than four labels, because only the
        // first four are drawn.
        viewHolder.tvWithholdingMore.setVisibility(labelList != null && labelList.size() > 4 ? View.VISIBLE : View.GONE);
        if (labelList != null) {
            // Label i takes background bgcolor[i] and colour textcolor[i], which is why the loop
            // stops at four.
            for (int i = 0; i < Math.min(labelList.size(), 4); i++) {
                TextView textView = new TextView(mContext);
                textView.setPadding(5, 5, 5, 5);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(10);
                textView.setText(labelList.get(i));
                textView.setBackgroundResource(bgcolor[i]);
                textView.setTextColor(Color.parseColor(textcolor[i]));
                viewHolder.llParkingTags.addView(textView);
                // The child gets LinearLayout.LayoutParams only once addView has run, so the 5px
                // right margin can only be applied after adding it.
                TextView parkLabel = (TextView) viewHolder.llParkingTags.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parkLabel.getLayoutParams();
                params.setMargins(0, 0, 5, 0);
            }
        }

        // New listeners are attached on every bind so that they capture this row's parkingInfo and
        // position, not those of whichever park the recycled view showed before.
        viewHolder.mImgviewNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNavigationSheetDialog(parkingInfo);
            }
        });

        // 立即预订
        viewHolder.mTvBootParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBootH5Activity(position);
            }
        });

        // The divider is hidden only under the last row.
        if (position == parkingList.size() - 1) {
            viewHolder.mViewLine.setVisibility(View.GONE);
        } else {
            viewHolder.mViewLine.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Reads park number, range, billing rule, gps and park type at this position and concatenates
     * them, unencoded, into the booking URL. The park number goes in as both parkCode and parkNo.
     * The same two values plus the user id also travel as a JSON string in WEBVIEW_PARAM_INTENT. A
     * JSONException is only logged, and the page still opens.
     */
    private void startBootH5Activity(int position) {
        JSONObject requestParamObject = new JSONObject();
        Intent intent = new Intent();
        String parkNo = parkingList.get(position).getParkNo();
        String range = parkingList.get(position).getRange();
        String billRuleId = parkingList.get(position).getBillRuleId();
        String gps = parkingList.get(position).getGps();
        String parkType = parkingList.get(position).getParkType();
        String userId = GlobalApplication.instance().getLoginUserId();
        String url = Constants.PARK_BOOT_PARK_INFO + "?parkCode=" + parkNo + "&distance=" + range+"&parkNo="+parkNo+
                             "&billRuleId="+billRuleId+"&parkType="+parkType+"&gps="+gps+"&userId="+userId;
        try {
            requestParamObject.put("parkCode", parkNo);
            requestParamObject.put("parkNo", parkNo);
            requestParamObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.setClass(mActivity, WebViewActivity.class);
        intent.putExtra("", url);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        intent.putExtra("", true);
        // NEW_TASK lets the launch proceed however the calling context is set up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    //跳转百度导航
    private void turnUpBaiduNavigation(ParkingNewInfo parkingNewInfo) {
        // Shows a toast and stops if Baidu Maps is not installed. Otherwise it routes from the
        // app's current location to the park coordinates. Double.valueOf runs outside the try, so
        // a null or non-numeric latitude or longitude throws from here. Navigation failures are
        // only logged.
        double parkLatitude;
        double parkLongtitude;
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption para = new NaviParaOption();
        para.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
        para.startName(mContext.getLocationAddress());

        parkLongtitude = Double.valueOf(parkingNewInfo.getParkLongtitude());
        parkLatitude = Double.valueOf(parkingNewInfo.getParkLatitude());

        LatLng endPointLatLng = new LatLng(parkLatitude, parkLongtitude);
        para.endPoint(endPointLatLng);
        para.endName(parkingNewInfo.getAddress());

        try {
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 点击了图片
    void showNavigationSheetDialog(final ParkingNewInfo parkingNewInfo) {
        // Each tap creates a new popup and overwrites the shared start and end fields, so the
        // listener always reads the most recently tapped park.
        navPop = new NavigationPopupWindow(mActivity);

        endBean = new LatLonPointBean(parkingNewInfo.getParkLatitude(), parkingNewInfo.getParkLongtitude());
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = parkingNewInfo.getAddress();
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {

            @Override
            public void setOnItemClick(View v) {
                TipBean startBaidu;
                TipBean endBaidu;
                TipBean startGaode;
                TipBean endGaode;
                // The same start and end pair is wrapped for each app. Tencent reuses the Gaode
                // beans, which hold identical values.
                startBaidu = new TipBean(startAdress, startBean);
                endBaidu = new TipBean(endAdress, endBean);
                startGaode = new TipBean(startAdress, startBean);
                endGaode = new TipBean(endAdress, endBean);
                // Each map button checks that its package is installed before jumping to it and
                // shows a toast otherwise. The close button only dismisses the popup.
                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            MapDecryptUtil.jumpToBaiduMap(mContext, startBaidu, endBaidu, "driving");
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                            MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "");
                        }
                        break;
                    case R.id.img_navi_close:
                        navPop.dismiss();
                        break;
                }
            }
        });

    }

}
