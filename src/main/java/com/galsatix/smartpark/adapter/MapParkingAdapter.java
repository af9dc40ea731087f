/*
 * Binds a list of ParkingNewInfo records to item_map_parking rows. Each row shows the name, a fee
 * text, free and total space counts, charging-pile counts, a distance in m or km and up to four
 * colored label tags. Rows are recycled through a ViewHolder kept as the view's tag. The
 * navigation icon builds a NavigationPopupWindow whose item clicks pass the stored start and end
 * points to MapDecryptUtil. The booking text starts WebViewActivity with a URL and JSON parameters
 * taken from the row; both click paths use mActivity, which only the three-argument constructor
 * sets.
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

public class MapParkingAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so setHomeParkingList can clear and refill it. setParkingList, the
     * three-argument constructor and the small-list branch of setHomeParkingList replace the
     * reference with the caller's own list object, so a later clear() and add() act on that
     * object.
     */
    private List<ParkingNewInfo> parkingList = new ArrayList<>();
    /**
     * Application object used to inflate rows, create tag views, show toasts and read the current
     * location and address.
     */
    private final GlobalApplication mContext;
    /**
     * Set only by the three-argument constructor; the popup and the booking intent are both built
     * from it.
     */
    private Activity mActivity;
    private NavigationPopupWindow navPop;
    /**
     * The four start/end fields are written by showNavigationSheetDialog and read later inside the
     * popup listener, so they hold the points of the row whose navigation icon was tapped last.
     */
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private String startAdress;
    private String endAdress;
    /**
     * Tag background by tag index: indexes 0 and 1 have their own drawables and indexes 2 to 4
     * share one. getView reads indexes 0 to 3 only.
     */
    private final int[] bgcolor = new int[]{R.drawable.road_border_style, R.drawable.indoor_border_style, R.drawable.charge_border_style, R.drawable.charge_border_style, R.drawable.charge_border_style};
    /**
     * Tag text colors, paired index by index with bgcolor.
     */
    private final String[] textcolor = new String[]{"#09B89A", "#4173FF", "#666666", "#666666", "#666666"};

    /**
     * Leaves parkingList empty and mActivity null, so the click handlers here would receive a null
     * Activity.
     */
    public MapParkingAdapter(GlobalApplication context) {
        mContext = context;
    }

    public MapParkingAdapter(GlobalApplication context, ArrayList<ParkingNewInfo> parkingList, Activity activity){
        this.mContext = context;
        this.parkingList = parkingList;
        this.mActivity = activity;
    }

    /**
     * Replaces the list reference and redraws; a null list is allowed because getCount then
     * reports zero rows.
     */
    public void setParkingList(List<ParkingNewInfo> parkingList){
        this.parkingList = parkingList;
        this.notifyDataSetChanged();
    }

    /**
     * Shows at most the first three entries. With five items the held list is cleared and items 0,
     * 1 and 2 are copied in, giving three rows. With three or fewer items the caller's list is
     * adopted as it is. A null argument throws at size().
     */
    public void setHomeParkingList(List<ParkingNewInfo> parkingList){
        if(parkingList.size() > 3){
            this.parkingList.clear();
            for(int i=0; i<3; i++){
                this.parkingList.add(parkingList.get(i));
            }
            this.notifyDataSetChanged();
        }else{
            this.parkingList = parkingList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached with a null list.
        if(parkingList == null) {
            return 0;
        } else {
            return parkingList.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the ParkingNewInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        ParkingNewInfo parkingNewInfo = parkingList.get(position);
        List<String> labelList = parkingNewInfo.getLabelList();
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder from its tag. Because rows are reused, every view set below must be set on each
        // call or it keeps an earlier row's content.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_map_parking, null);
            viewholder = new ViewHolder();
            viewholder.mTvParkingName = (TextView) convertView
                    .findViewById(R.id.tv_parking_name);
            viewholder.mTvParkingDesc = (TextView) convertView
                    .findViewById(R.id.tv_parking_desc);
            viewholder.mTvLeftParkingCount = (TextView) convertView
                    .findViewById(R.id.tv_left_parking_count);
            viewholder.mTvAllParkingCount = (TextView) convertView
                    .findViewById(R.id.tv_all_parking_count);
            viewholder.mTvDistance = (TextView) convertView
                    .findViewById(R.id.tv_distance);
            viewholder.mTvDistanceUnit = (TextView) convertView
                    .findViewById(R.id.tv_distance_unit);
            viewholder.mImgviewNavigation = (ImageView) convertView
                    .findViewById(R.id.imgview_parking_navigation);
            viewholder.mTvLeftParkingCompany = (TextView) convertView.findViewById(R.id.tv_left_parking_company);
            viewholder.mTvRecommendTip = (TextView) convertView.findViewById(R.id.tv_recommend_tip);
            viewholder.mTvHxmzTip = (TextView) convertView.findViewById(R.id.tv_hxmz_tip);
            viewholder.mTvChargeStackInfo = (TextView) convertView.findViewById(R.id.tv_charge_stack_info);
            viewholder.mTvChargeStackInfoTotal = (TextView) convertView.findViewById(R.id.tv_charge_stack_info1);
            viewholder.llParkingTags = (LinearLayout) convertView.findViewById(R.id.ll_parking_tags);
            viewholder.mTvBootParking = (TextView) convertView.findViewById(R.id.tv_boot_parking);
            viewholder.mViewLine = convertView.findViewById(R.id.view_line);
            viewholder.tvWithholdingMore = (TextView) convertView.findViewById(R.id.tv_withholding_more);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.mTvParkingName.setText(parkingNewInfo.getParkName());

		viewholder.mTvBootParking.setVisibility(TextUtils.equals(parkingNewInfo.getIfBook(), "1")? View.GONE : View.GONE);

        // Picks one of four descriptions: both free time and first-round fee positive, only free
        // time, only fee, or empty. Example: free time "30" and fee "0" give only the free-time
        // text. Float.parseFloat throws on a null or non-numeric value, so both fields must be
        // numeric strings.
        if (Float.parseFloat(parkingNewInfo.getFreeTime()) > 0 && Float.parseFloat(parkingNewInfo.getFirstRoundFee()) > 0) {
            viewholder.mTvParkingDesc.setText("免费时长" + parkingNewInfo.getFreeTime()
                    + "分钟,起步价"
                    + StringUtils.convertPenny(parkingNewInfo.getFirstRoundFee()));
        }else if(Float.parseFloat(parkingNewInfo.getFreeTime()) > 0){
            viewholder.mTvParkingDesc.setText("免费时长" + parkingNewInfo.getFreeTime()
                    + "分钟");
        }else if(Float.parseFloat (parkingNewInfo.getFirstRoundFee () )> 0){
            viewholder.mTvParkingDesc.setText ("起步价" +
                    StringUtils.convertPenny(parkingNewInfo.getFirstRoundFee()));
        }else{
            viewholder.mTvParkingDesc.setText("");
        }
        viewholder.mTvLeftParkingCount.setText(parkingNewInfo.getBalanceSpaceNum());
        viewholder.mTvAllParkingCount.setText("空/共" + parkingNewInfo.getTotalSpaceNum() + "车位");

        // The charging-pile views are hidden when the total is empty or "0" and shown otherwise;
        // their texts are set in both cases.
        if(TextUtils.isEmpty (parkingNewInfo.getTotalChargingPile()) ||
                TextUtils.equals(parkingNewInfo.getTotalChargingPile(),"0")){
            viewholder.mTvChargeStackInfo.setVisibility (View.GONE);
            viewholder.mTvChargeStackInfoTotal.setVisibility (View.GONE);
        }else{
            viewholder.mTvChargeStackInfo.setVisibility (View.VISIBLE);
            viewholder.mTvChargeStackInfoTotal.setVisibility (View.VISIBLE);
        }
        viewholder.mTvChargeStackInfo.setText (parkingNewInfo.getFreeChargingPile());
        viewholder.mTvChargeStackInfoTotal.setText("空/共" + parkingNewInfo.getTotalChargingPile() + "充电桩");
        // The range is read as meters and truncated to an int. For example, 1234.7 becomes 1234,
        // which is at least 1100, so 1.234 goes to changeOneDecimalPoint with "km". A value of
        // 1050 shows "1" km and 850 shows "850" m. When the range is null the distance views are
        // not touched.
        if (parkingNewInfo.getRange() != null) {
            Double distance = Double.valueOf(parkingNewInfo.getRange());
            int distanceMeter = distance.intValue();
            if (distanceMeter >= 1100) {
                viewholder.mTvDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distanceMeter / 1000.0));
                viewholder.mTvDistanceUnit.setText("km");
            } else if (distanceMeter >= 1000 && distanceMeter < 1100) {
                viewholder.mTvDistance.setText("1");
                viewholder.mTvDistanceUnit.setText("km");
            } else {
                viewholder.mTvDistance.setText("" + distanceMeter);
                viewholder.mTvDistanceUnit.setText("m");

            }
        }
        // Tags are removed first because a recycled row still holds the previous row's tags. The
        // "more" view appears only when there are over four labels.
        viewholder.llParkingTags.removeAllViews ();
        viewholder.tvWithholdingMore.setVisibility(labelList != null && labelList.size() > 4?View.VISIBLE:View.GONE);
        if(labelList != null){
            // Builds at most four tags, and the loop index selects the matching bgcolor and
            // textcolor entries. Padding and margins are pixels and the text size of 10 is in sp.
            for (int i = 0; i < Math.min(labelList.size(), 4); i++) {
                TextView textView = new TextView(mContext);
                textView.setPadding(5, 5, 5, 5);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(10);
                textView.setText(labelList.get(i));
                textView.setBackgroundResource(bgcolor[i]);
                textView.setTextColor(Color.parseColor(textcolor[i]));
                viewholder.llParkingTags.addView(textView);
                // addView without params gives the child default LinearLayout params. Those params
                // are fetched back, cast and given a 5 px right margin so the tags are spaced
                // apart.
                TextView parkLabel = (TextView) viewholder.llParkingTags.getChildAt(i);
                LinearLayout.LayoutParams parkingLP = (LinearLayout.LayoutParams) parkLabel.getLayoutParams();
                parkingLP.setMargins(0, 0, 5, 0);
            }
        }

        // The listeners are set again on every bind so a recycled row captures the current
        // position. The navigation click reads the list entry when the click happens.
        viewholder.mImgviewNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNavigationSheetDialog(parkingList.get(position));
            }
        });

        viewholder.mTvBootParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBootH5Activity(position);
            }
        });

        // The divider is hidden only under the last row.
        if (position == (parkingList.size() - 1)) {
            viewholder.mViewLine.setVisibility(View.GONE);
        } else {
            viewholder.mViewLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Builds the booking page URL by appending the row's park number (as both parkCode and
     * parkNo), range, bill rule id, park type, GPS and the logged-in user id. The JSON parameters
     * repeat parkNo under both keys plus userId. A JSONException is printed and the intent is
     * still sent with whatever was put. FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    private void startBootH5Activity(int position) {
        JSONObject requestParamObject = new JSONObject();
        Intent webViewIntent = new Intent();
        String parkNo = parkingList.get(position).getParkNo();
        String range = parkingList.get(position).getRange();
        String billRuleId = parkingList.get(position).getBillRuleId();
        String gps = parkingList.get(position).getGps();
        String userId = GlobalApplication.instance().getLoginUserId();
        String parkType = parkingList.get(position).getParkType();
        String webviewUrl = Constants.PARK_BOOT_PARK_INFO + "?parkCode=" + parkNo + "&distance=" + range + "&parkNo="
                + parkNo + "&billRuleId=" + billRuleId + "&parkType=" + parkType +
                "&gps=" + gps + "&userId=" + userId;
        try {
            requestParamObject.put("parkCode", parkNo);
            requestParamObject.put("parkNo", parkNo);
            requestParamObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webViewIntent.setClass(mActivity, WebViewActivity.class);
        webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
        webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
        webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(webViewIntent);
    }

    private void turnUpBaiduNavigation(ParkingNewInfo parkingInfo) {
        if(!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
        } else {
            NaviParaOption para = new NaviParaOption();
            para.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
            para.startName(mContext.getLocationAddress());
            double endLng = Double.valueOf(parkingInfo.getParkLongtitude());
            double endLat = Double.valueOf(parkingInfo.getParkLatitude());
            LatLng endPoint = new LatLng(endLat, endLng);
            para.endPoint(endPoint);
            para.endName(parkingInfo.getAddress());

            try {
                BaiduMapNavigation.openBaiduMapNavi(para, mContext);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new popup on each call and stores the park's latitude and longitude strings as the
     * end point. The app's current location and address become the start point. The listener then
     * switches on the clicked view's id.
     */
    void showNavigationSheetDialog(ParkingNewInfo parkingInfo) {
        navPop = new NavigationPopupWindow(mActivity);
        endBean = new LatLonPointBean(parkingInfo.getParkLatitude(), parkingInfo.getParkLongtitude());
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = parkingInfo.getAddress();
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                // All four TipBeans are built from the same fields, so the two pairs carry equal
                // data. The third map option reuses the second pair.
                TipBean startBaidu = new TipBean(startAdress, startBean);
                TipBean endBaidu = new TipBean(endAdress, endBean);
                TipBean startGaode = new TipBean(startAdress, startBean);
                TipBean endGaode = new TipBean(endAdress, endBean);

                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation://百度地图
                        // Each map option first checks that the app's package is installed; if it
                        // is missing, a toast is shown and nothing opens.
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            MapDecryptUtil.jumpToBaiduMap(mContext, startBaidu, endBaidu, "driving");
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation://高德地图
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        //腾讯地图
                        if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                            MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                        }
                        break;
                    // The close icon only dismisses the popup; no map app is opened.
                    case R.id.img_navi_close:
                        navPop.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Caches the findViewById results of one inflated row so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView mTvParkingName;
        TextView mTvParkingDesc;
        TextView mTvLeftParkingCompany;
        TextView mTvHxmzTip;
        TextView mTvRecommendTip;
        TextView mTvLeftParkingCount;
        TextView mTvAllParkingCount;

        TextView mTvDistance;
        TextView mTvDistanceUnit;
        TextView mTvChargeStackInfo;
        TextView mTvChargeStackInfoTotal;
        ImageView mImgviewNavigation;

        LinearLayout llParkingTags;
        TextView mTvBootParking;
        View mViewLine;
        TextView tvWithholdingMore;
    }
}
