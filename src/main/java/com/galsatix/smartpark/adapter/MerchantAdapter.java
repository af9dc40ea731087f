/*
 * Binds a list of MerchantInfo records to item_merchant rows, showing name, address, a prefixed
 * distance text and a picture. The picture is loaded by Universal Image Loader or falls back to a
 * default drawable. The navigation icon opens Baidu Map navigation from the app's current location
 * to the merchant's coordinates. The phone icon hands the row position to the caller's
 * CallbackBundle. Child views are cached in a ViewHolder kept as each row's tag.
 */
package com.galsatix.smartpark.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.MerchantInfo;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MerchantAdapter extends BaseAdapter {

     /**
      * Set only by the four-argument constructor. getCount calls size() on it directly, so that
      * constructor must be used before the adapter is attached to a list.
      */
     private ArrayList<MerchantInfo> merchantInfoList;
     private DisplayImageOptions displayImageOptions;
     private GlobalApplication mContext;
     /**
      * Receives the position of the row whose phone icon was tapped, so the caller decides what
      * happens next.
      */
     private CallbackBundle<Integer> callbackBundle;

     public MerchantAdapter(GlobalApplication context) {
          this.mContext = context;
     }

     public MerchantAdapter(GlobalApplication context, ArrayList<MerchantInfo> merchantInfoList, DisplayImageOptions displayImageOptions, CallbackBundle<Integer> callbackBundle) {
          this.mContext = context;
          this.merchantInfoList = merchantInfoList;
          this.displayImageOptions = displayImageOptions;
          this.callbackBundle = callbackBundle;
     }

     @Override
     public int getCount() {
          return merchantInfoList.size();
     }

     @Override
     public Object getItem(int position) {
          // Returns the position itself rather than the MerchantInfo.
          return position;
     }

     @Override
     public long getItemId(int position) {
          return position;
     }

     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHolder viewholder = null;
          // Inflates and caches the child views only when no recycled row is given; otherwise the
          // holder is read back from the tag.
          if (convertView == null) {
               convertView = View.inflate(mContext, R.layout.item_merchant, null);
               viewholder = new ViewHolder();
               viewholder.mImgviewMerchantPic = (ImageView) convertView
                       .findViewById(R.id.imgview_merchant_info_pic);
               viewholder.mImgviewMerchantTel = (ImageView) convertView
                       .findViewById(R.id.imgview_merchant_tel_logo);
               viewholder.mTvMerchantName = (TextView) convertView
                       .findViewById(R.id.ralyout_merchant_name);
               viewholder.mTvMerchantAddre = (TextView) convertView
                       .findViewById(R.id.imgview_merchant_addre);
               viewholder.mTvMerchantDistance = (TextView) convertView
                       .findViewById(R.id.imgview_merchant_distance);
               viewholder.mImgviewNavigation = (ImageView) convertView
                       .findViewById(R.id.imgview_merchant_navigation);

               convertView.setTag(viewholder);
          } else {
               viewholder = (ViewHolder) convertView.getTag();
          }

          viewholder.mTvMerchantName.setText(merchantInfoList.get(position).getMerchantName());
          viewholder.mTvMerchantAddre.setText(merchantInfoList.get(position).getMerchantAddre());
          // Double.valueOf throws on a null or non-numeric distance. The value is truncated to
          // meters: 2560 becomes 2.56, formatted with one decimal and "km". Values from 1000 to
          // 1099 show as 1 km and anything lower shows in m.
          Double distance = Double.valueOf(merchantInfoList.get(position).getMerchantDistance());
          int distanceMeter = distance.intValue();
          if (distanceMeter >= 1100) {
               viewholder.mTvMerchantDistance.setText("距您" + DecimalFormatUtils.changeOneDecimalPoint(distanceMeter / 1000.0) + "km");
          } else if (distanceMeter >= 1000 && distanceMeter < 1100) {
               viewholder.mTvMerchantDistance.setText("距您1km");
          } else {
               viewholder.mTvMerchantDistance.setText("距您" + distanceMeter + "m");
          }

          // Listeners are set again on each bind so a recycled row uses its current position.
          viewholder.mImgviewNavigation.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                    turnUpBaiduNavigation(merchantInfoList.get(position));
               }
          });
          viewholder.mImgviewMerchantTel.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                    // Any exception from the callback is caught and printed, so it does not leave
                    // the click handler.
                    try {
                         callbackBundle.callback(position);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          });

          // The image is loaded only when the picture URL is non-empty and display options were
          // given. Otherwise the default drawable is set, which also replaces a recycled row's old
          // image.
          if(!StringUtils.isEmpty(merchantInfoList.get(position).getMerchantPic()) && displayImageOptions != null) {
               try {
                    ImageLoader.getInstance().displayImage(merchantInfoList.get(position).getMerchantPic(), viewholder.mImgviewMerchantPic,
                            displayImageOptions);
               } catch (Exception e) {
                    e.printStackTrace();
               }
          } else {
               viewholder.mImgviewMerchantPic.setImageResource(R.drawable.ic_merchant_pic);
          }
          return convertView;
     }

     /**
      * Checks for the Baidu Map package and shows a toast when it is absent. Otherwise it builds
      * NaviParaOption from the app's current latitude, longitude and address and the merchant's
      * coordinates. LatLng takes latitude first, so the parsed values are passed as (endLat,
      * endLng). Exceptions from openBaiduMapNavi, including BaiduMapAppNotSupportNaviException,
      * are printed and not rethrown.
      */
     private void turnUpBaiduNavigation(MerchantInfo merchantInfo) {
          if(!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
               T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
          } else {
               NaviParaOption para = new NaviParaOption();
               para.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
               para.startName(mContext.getLocationAddress());
               double endLng = Double.valueOf(merchantInfo.getMerchantLongtitude());
               double endLat = Double.valueOf(merchantInfo.getMerchantLatitude());
               LatLng endPoint = new LatLng(endLat, endLng);
               para.endPoint(endPoint);
               para.endName(merchantInfo.getMerchantAddre());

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
      * Caches the child views of one inflated row for reuse by getView.
      */
     static class ViewHolder {
          ImageView mImgviewMerchantPic;
          ImageView mImgviewMerchantTel;

          TextView mTvMerchantName;
          TextView mTvMerchantAddre;
          TextView mTvMerchantDistance;
          ImageView mImgviewNavigation;
     }
}
