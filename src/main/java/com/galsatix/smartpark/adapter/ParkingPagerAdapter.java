/*
 * Supplies a ViewPager with one page per ParkingInfo.ParkingDetail, inflating a fresh page view in
 * instantiateItem and removing it in destroyItem. Each page shows the park type icon, a
 * withholding badge, name, fare description, space counts and distance. Tapping the page or its
 * arrow opens the park's local H5 detail page in SDK_WebView. The navigation icon starts Baidu
 * navigation from the app's current location to the park's gps point. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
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
 * 描述：车场信息ViewPager的适配器
 */

public class ParkingPagerAdapter extends PagerAdapter {
    /**
     * Held by reference and read directly by getCount, so it must not be null.
     */
    private List<ParkingInfo.ParkingDetail> mParkingList;
    private GlobalApplication mContext;
    private Activity mActivity;
    /**
     * Set to the page count each time notifyDataSetChanged runs.
     */
    private int mChildCount = 0;

    public ParkingPagerAdapter(List<ParkingInfo.ParkingDetail> list, GlobalApplication context, Activity activity) {
        mParkingList = list;
        mContext = context;
        mActivity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mParkingList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Every page is freshly inflated with no recycling. Views not set below keep their layout
        // defaults; for example, the withholding badge becomes visible only when the value is "1".
        View view = View.inflate(mContext, R.layout.view_parking_view_pager_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(position);
            }
        });
        final ParkingInfo.ParkingDetail parking = mParkingList.get(position);
        ImageView ivType = (ImageView) view.findViewById(R.id.iv_vp_item_parking_type);
        // Type "02" shows the indoor icon and "01" the outdoor icon. Any other value leaves the
        // layout's default image.
        if (StringUtils.isEquals(parking.getType(), "02")) {
            ivType.setImageResource(R.drawable.icon_in_door);
        } else if (StringUtils.isEquals(parking.getType(), "01")) {
            ivType.setImageResource(R.drawable.icon_out_side);
        }

        //是否支持代扣
        ImageView ivWithhold = (ImageView) view.findViewById(R.id.iv_vp_item_parking_withhold);
        if (StringUtils.isEquals(parking.getIfsupporthold(), "1")) {
            ivWithhold.setVisibility(View.VISIBLE);
        }

        //车场名称
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_vp_item_parking_address);
        tvAddress.setText(parking.getName());
        //费用
        TextView tvdescl = (TextView) view.findViewById(R.id.tv_parking_pay_fareruledescl);
        tvdescl.setText(parking.getFareruledesc());
        //剩余车位数
        TextView tvAvailable = (TextView) view.findViewById(R.id.tv_vp_item_available_park);
        tvAvailable.setText(parking.getCarseatleft());
        //总车位数
        TextView tvCarseatsum = (TextView) view.findViewById(R.id.tv_vp_item_total_park);
        tvCarseatsum.setText("" + parking.getCarseatsum() + "");
        //距离
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_vp_item_distance);
        String range = parking.getRange(); //距离
        // Double.valueOf throws on a null or non-numeric range. For example, 2345 metres is at
        // least 1100, so 2.345 goes to DecimalFormatUtils.changeOneDecimalPoint, while 850 is
        // shown as 850.
        Double distanceValue = Double.valueOf(range);
        int distance = distanceValue.intValue();
        if (distance >= 1100) {
            tvDistance.setText("" + DecimalFormatUtils.changeOneDecimalPoint(distance / 1000.0) + "");
        } else if ((distance >= 1000) && (distance < 1100)) {
            tvDistance.setText("" + "");
        } else {
            tvDistance.setText("" + distance + "");
        }

        // The arrow and the whole page both lead to the same detail page.
        ImageView ivRight = (ImageView) view.findViewById(R.id.iv_parking_arrow);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(position);
            }
        });

        ImageView ivNavigation = (ImageView) view.findViewById(R.id.iv_vp_item_navigation);
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 百度地图导航
                turnUpBaiduNavigation(parking);
            }
        });

        // The view itself is the page key, which matches the identity check in isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returning null means no pager state is saved.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * 跳转到车场详情的H5页面
     *
     * @param position
     */
    private void skipToActivity(int position) {
        // Opens a bundled asset page, passing parkId and distance as unencoded query parameters.
        Intent intent = new Intent(mActivity, SDK_WebView.class);
        String parkelecid = mParkingList.get(position).getParkelecid();
        String range = mParkingList.get(position).getRange();
        String url = "file:///android_asset/apps/jstapp/www/smartpark/park/park_info.html?parkId=" + parkelecid + "&distance=" + range;
        intent.putExtra("", url);

        mActivity.startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is recorded before super.notifyDataSetChanged triggers the rebuild.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    // 重写这个方法，将设置每个Item的对应位置
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE表示所有数据都更新
        // 当调用notifyDataSetChanged()方法时，getItemPosition会对adapter里面的数据进行刷新
        return POSITION_NONE;
    }

    //跳转百度导航
    private void turnUpBaiduNavigation(ParkingInfo.ParkingDetail parkingInfo) {

        // Exits with a toast if Baidu Maps is missing. gps is split as "longitude,latitude", so
        // index 0 is longitude. A null gps or a value without a comma throws here, before the try.
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption para = new NaviParaOption();
        //baidu地图
        para.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
        para.startName(mContext.getLocationAddress());
        String gps = parkingInfo.getGps();

        String[] lonPoint = gps.split(",");
        double parkLongtitude = Double.parseDouble(lonPoint[0]);
        double parkLatitude = Double.parseDouble(lonPoint[1]);

        LatLng endPointLatLng = new LatLng(parkLatitude, parkLongtitude);
        para.endPoint(endPointLatLng);
        para.endName(parkingInfo.getAdr());

        // Logs both endpoints so a wrong route can be traced to its input coordinates.
        L.e("TAG", "startPoint-lat:" + mContext.getLocationLatitude() + ",long:" + mContext.getLocationLongtitude() + ",address:" + mContext.getLocationAddress());
        L.e("TAG", "endPoint-lat:" + parkLatitude + ",long:" + parkLongtitude + ",address:" + parkingInfo.getAdr());

        // If Baidu Maps does not support navigation, a dialog is shown and either of its buttons
        // dismisses it. Any other exception is only logged.
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("");
            builder.setTitle("");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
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
