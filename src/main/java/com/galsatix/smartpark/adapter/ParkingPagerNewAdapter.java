/*
 * Feeds a ViewPager with parking-lot cards that seem to loop without end: getCount reports
 * Integer.MAX_VALUE and instantiateItem maps each page position onto the list as position modulo
 * its size. Each card inflates a layout and fills in the type icon, hold badge, name, fare text,
 * free and total spaces and distance. It wires three taps: the card and the arrow open a web page
 * for the lot through skipToActivity, and the navigation icon hands the lot to Baidu Map through
 * turnUpBaiduNavigation. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * rebuilds every live page from the current list.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.SDK_WebView;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingInfo;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import java.util.List;

/**
 * @Description 界面停车场服务(循环翻页)
 */
public class ParkingPagerNewAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied, so the caller's later edits show up once notifyDataSetChanged
     * runs; pages read it at position modulo its size.
     */
    private List<ParkingInfo.ParkingDetail> mParkingList;
    /**
     * Application object used to inflate views, check installed apps, read the current location
     * and launch navigation.
     */
    private GlobalApplication mContext;
    /**
     * Activity used to start the web page and to own the fallback dialog, since an AlertDialog
     * needs an activity window.
     */
    private Activity mActivity;
    private int mChildCount = 0;

    public ParkingPagerNewAdapter(List<ParkingInfo.ParkingDetail> list, GlobalApplication context, Activity activity) {
        this.mParkingList = list;
        this.mContext = context;
        this.mActivity = activity;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A near-endless count lets the user swipe in either direction without reaching an end;
        // instantiateItem folds the huge position back into the list range.
        return Integer.MAX_VALUE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View parkView = View.inflate(mContext, R.layout.view_parking_view_pager_item, null);
        ImageView ivType = (ImageView) parkView.findViewById(R.id.iv_vp_item_parking_type);
        ImageView withholdImageView = (ImageView) parkView.findViewById(R.id.iv_vp_item_parking_withhold);
        TextView tvParkingName = (TextView) parkView.findViewById(R.id.tv_vp_item_parking_address);
        TextView tvParkingFareruledesc = (TextView) parkView.findViewById(R.id.tv_parking_pay_fareruledescl);
        TextView tvParkingcarseatleft = (TextView) parkView.findViewById(R.id.tv_vp_item_available_park);
        TextView tvParkingCarseatsum = (TextView) parkView.findViewById(R.id.tv_vp_item_total_park);
        TextView tvParkingDistance = (TextView) parkView.findViewById(R.id.tv_vp_item_distance);
        ImageView ivArrow = (ImageView) parkView.findViewById(R.id.iv_parking_arrow);
        ImageView ivNavigation = (ImageView) parkView.findViewById(R.id.iv_vp_item_navigation);

        // With an empty list the card is still inflated and added, but it stays unfilled and gets
        // no click handlers, which also avoids a modulo by zero.
        if (mParkingList.size() > 0) {
            // Example: with 3 lots, page 7 shows lot 7 % 3 = 1. A null entry leaves that card
            // blank and not clickable.
            if (mParkingList.get(position % mParkingList.size()) != null) {
                parkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is worked out again at click time against the list's size at
                        // that moment.
                        skipToActivity(position % mParkingList.size());
                    }
                });

                // Type "02" picks the indoor icon and "01" the outdoor icon; any other code keeps
                // the layout's default image.
                final ParkingInfo.ParkingDetail itemParking = mParkingList.get(position % mParkingList.size());

                //停车场类型

                if (StringUtils.isEquals(itemParking.getType(), "02")) {
                    ivType.setImageResource(R.drawable.icon_in_door);
                } else if (StringUtils.isEquals(itemParking.getType(), "01")) {
                    ivType.setImageResource(R.drawable.icon_out_side);
                }

                // The badge is only ever made visible here, so any value other than "1" leaves the
                // visibility the layout declares.
                if (StringUtils.isEquals(itemParking.getIfsupporthold(), "1")) {
                    withholdImageView.setVisibility(View.VISIBLE);
                }

                tvParkingName.setText(itemParking.getName());
                tvParkingFareruledesc.setText(itemParking.getFareruledesc());
                tvParkingcarseatleft.setText(itemParking.getCarseatleft());
                tvParkingCarseatsum.setText(itemParking.getCarseatsum() + "");
                String range = itemParking.getRange();
                // A null or non-numeric range makes Double.valueOf throw; intValue then drops the
                // fraction, so 1234.9 becomes 1234.
                Double rangeDouble = Double.valueOf(range);
                int distanceInt = rangeDouble.intValue();
                // Three bands: 1100 and above is shown divided by 1000, so 2345 passes 2.345 to
                // changeOneDecimalPoint; 1000 to 1099 shows empty text; below 1000 the whole
                // number is shown, so 850 appears as "850".
                if (distanceInt >= 1100) {
                    tvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distanceInt / 1000.0) + "");
                } else if (distanceInt >= 1000 && distanceInt < 1100) {
                    tvParkingDistance.setText("");
                } else {
                    tvParkingDistance.setText(distanceInt + "");
                }
                ivArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToActivity(position % mParkingList.size());
                    }
                });
                // Captures the resolved lot object itself, so navigation targets the lot this card
                // was built for even if the list changes later.
                ivNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnUpBaiduNavigation(itemParking);
                    }
                });
            }
        }
        // The view is both added to the pager and returned as the page key, which isViewFromObject
        // compares by identity.
        container.addView(parkView);
        return parkView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }

    /**
     * 界面跳转
     *
     * @param position 点击的地址位置
     */
    private void skipToActivity(int position) {
        // The URL points to a page in the app's assets and carries the lot's id and its raw range
        // text, unencoded: id 12 and range 850 give park_info.html?parkId=12&distance=850.
        Intent intent = new Intent(mActivity, SDK_WebView.class);
        String parkelecid = mParkingList.get(position).getParkelecid();
        String range = mParkingList.get(position).getRange();

        String park_url = "file:///android_asset/apps/jstapp/www/smartpark/park/park_info.html?parkId=" +
                parkelecid + "&distance=" + range;
        intent.putExtra("", park_url);
        mActivity.startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * 复写这个方法来实现Pageradapter的刷新
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager treat every page as gone, so each one is
        // destroyed and created again by instantiateItem.
        return POSITION_NONE;
    }

    /**
     * 跳转百度地图
     *
     * @param parkingInfo 选中停车场信息
     */
    private void turnUpBaiduNavigation(ParkingInfo.ParkingDetail parkingInfo) {
        // Navigation needs the Baidu Map app; without it a long toast is shown and the method
        // returns.
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }

        // The start point and its name come from the location kept on the application object.
        NaviParaOption para = new NaviParaOption();
        // 规划的起点
        para.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
        para.startName(mContext.getLocationAddress());

        // 规划的终点
        String gps = parkingInfo.getGps();
        // gps is read as "longitude,latitude", while LatLng takes latitude first, so the parts are
        // swapped: "120.15,30.28" gives LatLng(30.28, 120.15). A missing comma or a non-numeric
        // part throws before navigation starts.
        String[] split = gps.split(",");
        double longitude = Double.parseDouble(split[0]);
        double latitude = Double.parseDouble(split[1]);

        LatLng latLng = new LatLng(latitude, longitude);

        para.endPoint(latLng);
        para.endName(parkingInfo.getAdr());
        L.e("TAG", "startPoint-lat:" + mContext.getLocationLatitude() + ",long:" + mContext.getLocationLongtitude() + ",address:" + mContext.getLocationAddress());
        L.e("TAG", "endPoint-lat:" + latitude + ",long:" + longitude + ",address:" + parkingInfo.getAdr());
        try {
            // If the installed Baidu Map cannot navigate, the exception opens a dialog whose two
            // buttons only dismiss it; any other failure is just printed.
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("");
            builder.setTitle("");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
