/*
 * Fills a list with merchant rows: each row shows the name, address, phone and distance, opens the
 * dialer when the phone area is tapped, and sets up a map-app chooser when the navigation icon is
 * tapped. Merchant data comes from the list passed to the constructor, while the current location
 * and address come from the GlobalApplication. showNavigationSheetDialog stores the start and end
 * points in fields, and the popup's click listener reads those fields when it runs, so each call
 * replaces the points that any earlier listener would use.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MerchatsNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.NavigationPopupWindow;

import java.util.ArrayList;

public class MerchartsAdapter extends BaseAdapter {
    private GlobalApplication mContext;
    private ArrayList<MerchatsNewInfo> mMerchartsList;
    private Activity mActivity;
    private NavigationPopupWindow navPop;
    /**
     * Start and end points and addresses of the latest navigation request, written by
     * showNavigationSheetDialog and read at click time by its popup listener.
     */
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private String startAdress,endAdress;

    public MerchartsAdapter(GlobalApplication context) {
        mContext = context;
    }

    public MerchartsAdapter(GlobalApplication context, ArrayList<MerchatsNewInfo> merchartsList, Activity mActivity) {
        this.mContext = context;
        mMerchartsList = merchartsList;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        // The count comes from the list passed to the three-argument constructor, so that
        // constructor must be used before the adapter is attached to a list view.
        return mMerchartsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // A new row looks up its child views once and keeps them in a ViewHolder set as the view's
        // tag, so a recycled row reuses that holder and skips the findViewById calls.
        if(convertView == null){
            // The row is inflated against the application context with no parent.
            convertView = View.inflate(mContext, R.layout.item_map_merchats, null);
            viewholder = new ViewHolder();
            viewholder.mTvMerchantsName = (TextView) convertView.findViewById(R.id.tv_merchats_name);
            viewholder.mTvMerchantsAddress = (TextView) convertView.findViewById(R.id.tv_merchats_address);
            viewholder.mIvMerchantsNavigation = (ImageView) convertView.findViewById(R.id.imgview_merchats_navigation);
            viewholder.mTvMerchantsTel = (TextView) convertView.findViewById(R.id.tv_merchats_tel);
            viewholder.mTvMerchatsDistance = (TextView) convertView.findViewById(R.id.tv_merchats_distance);
            viewholder.mRlMerchatsTel = (RelativeLayout) convertView.findViewById(R.id.rlayout_merchats_tel);
            convertView.setTag(viewholder);
        }else{
            viewholder = (ViewHolder) convertView.getTag();
        }
        //商铺名称展示
        viewholder.mTvMerchantsName.setText(mMerchartsList.get(position).getShopName());
        viewholder.mTvMerchantsAddress.setText(mMerchartsList.get(position).getShopAddress());
        viewholder.mTvMerchantsTel.setText(mMerchartsList.get(position).getContractTel());
        //距离转换
        Double distanceDouble = Double.valueOf(mMerchartsList.get(position).getRange());
        int distanceInt = distanceDouble.intValue();
        if(distanceInt >= 1100){
            viewholder.mTvMerchatsDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distanceInt/1000.0)+"km");
        }else if(distanceInt >= 1000 && distanceInt < 1100){
            viewholder.mTvMerchatsDistance.setText("1km");
        }else {
            viewholder.mTvMerchatsDistance.setText(distanceInt+"m");
        }
        // The listeners are set again on every bind so that a recycled row acts on its current
        // position rather than the one it was first built for.
        viewholder.mIvMerchantsNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 弹出导航方式选择
                showNavigationSheetDialog(mMerchartsList.get(position));

            }

        });
        viewholder.mRlMerchatsTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拨打商铺电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The activity is started from the application context rather than an Activity, so
                // Android needs the new-task flag here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call.
                Uri data = Uri.parse("tel:" + mMerchartsList.get(position).getContractTel());
                intent.setData(data);
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Checks that the Baidu Map app is installed, showing a toast and returning if it is not, then
     * builds a NaviParaOption that goes from the application's stored location and address to the
     * merchant's coordinates and shop address.
     */
    private void turnUpBaiduNavigation(MerchatsNewInfo merchatsNewInfo) {
        //检查百度地图是否安装
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption paraOption = new NaviParaOption();
        // 设置起点
        paraOption.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
        paraOption.startName(mContext.getLocationAddress());
        // 设置终点
        double endLongtitude = Double.valueOf(merchatsNewInfo.getMerchatsLongtitude());
        double endLatitude = Double.valueOf(merchatsNewInfo.getMerchatsLatitude());
        LatLng endPoint = new LatLng(endLatitude, endLongtitude);
        paraOption.endPoint(endPoint);
        paraOption.endName(merchatsNewInfo.getShopAddress());
        try {
            // Any failure to launch is only printed to the log, so the user sees no message.
            BaiduMapNavigation.openBaiduMapNavi(paraOption, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh popup and overwrites the shared start and end fields with the
     * device location and the given merchant's coordinates and addresses.
     */
    void showNavigationSheetDialog(MerchatsNewInfo merchatsNewInfo) {
        navPop = new NavigationPopupWindow(mActivity);
        endBean = new LatLonPointBean(merchatsNewInfo.getMerchatsLatitude(), merchatsNewInfo.getMerchatsLongtitude());
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = merchatsNewInfo.getShopAddress();

        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                // Baidu gets the points as stored, while Gaode and Tencent both get copies passed
                // through MapDecryptUtil.bd_decrypt, so the Tencent branch reuses the Gaode beans.
                TipBean startBaidu = new TipBean(startAdress, startBean);
                TipBean endBaidu = new TipBean(endAdress, endBean);
                TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean endGaode = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));

                // Each app branch first checks that its package is installed and shows a toast if
                // it is missing, and the close icon only dismisses the popup.
                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        // 启动百度地图导航
                        if(MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")){
                            MapDecryptUtil.jumpToBaiduMap(mContext, startBaidu, endBaidu, "driving");
                        }else{
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if(MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")){
                            MapDecryptUtil.jumpToGaodeMap(mContext, startGaode, endGaode, 0);
                        }else{
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        if(MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")){
                            MapDecryptUtil.jumpToTengxunMap(mContext, startGaode, endGaode);
                        }else{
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
     * Holds the child views of one inflated row so getView can rebind a recycled row without
     * searching its layout again.
     */
    static class ViewHolder{
        TextView mTvMerchantsName;
        TextView mTvMerchatsDistance;//距离
        TextView mTvMerchantsAddress;
        TextView mTvMerchantsTel;
        ImageView mIvMerchantsNavigation;
        RelativeLayout mRlMerchatsTel;
    }
}
