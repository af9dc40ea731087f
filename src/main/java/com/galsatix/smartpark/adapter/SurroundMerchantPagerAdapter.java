/*
 * Feeds a ViewPager with one card per nearby merchant, with a finite page count equal to the list
 * size. instantiateItem inflates the card and fills in the name, address and distance. It loads
 * the picture with Universal Image Loader or falls back to a built-in drawable, and wires the
 * phone icon to place a call. Since getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * rebuilds all pages from the current list.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.MerchantInfo;
import com.galsatix.smartpark.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SurroundMerchantPagerAdapter extends PagerAdapter {


    /**
     * Held by reference, so changes appear once notifyDataSetChanged runs; each page position
     * indexes it directly, without wrap-around.
     */
    private List<MerchantInfo> mMerchantInfoList;
    private GlobalApplication mContext;
    private Activity mActivity;
    private int mChildCount = 0;
    /**
     * May be null, in which case no picture is loaded and the default drawable is shown.
     */
    private DisplayImageOptions displayImageOptions;

    public SurroundMerchantPagerAdapter(List<MerchantInfo> list, GlobalApplication context
            , Activity activity, DisplayImageOptions options) {
        this.mMerchantInfoList = list;
        this.mContext = context;
        this.mActivity = activity;
        this.displayImageOptions = options;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Unlike a looping pager, the count is the real size, so an empty list shows no pages.
        return mMerchantInfoList.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View merchantView = View.inflate(mContext, R.layout.item_merchant, null);

        final MerchantInfo itemMerchant = mMerchantInfoList.get(position);
        ImageView merchantPic = (ImageView) merchantView.findViewById(R.id.imgview_merchant_info_pic);
        ImageView merchantTel = (ImageView) merchantView.findViewById(R.id.imgview_merchant_tel_logo);
        TextView tvMerchantName = (TextView) merchantView.findViewById(R.id.ralyout_merchant_name);
        TextView tvMerchantAddre = (TextView) merchantView.findViewById(R.id.imgview_merchant_addre);
        TextView tvMerchantDistance = (TextView) merchantView.findViewById(R.id.imgview_merchant_distance);

        merchantTel.setOnClickListener(new View.OnClickListener() {//拨打商家电话
            @Override
            public void onClick(View view) {

                // Dashes are stripped before the tel URI is built, so "0571-8888" becomes
                // tel:05718888. NEW_TASK is set because the call is started from the application
                // context rather than an activity.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemMerchant.getMerchantTel().replace("-", "") + ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager pm = mContext.getPackageManager();
                // The call starts only if CALL_PHONE is granted to this package; otherwise the tap
                // does nothing, with no prompt or message.
                boolean permission = (PackageManager.PERMISSION_GRANTED ==
                        pm.checkPermission("android.permission.CALL_PHONE", mContext.getPackageName()));
                if (permission) {
                    mContext.startActivity(intent);
                }
            }
        });


        // String concatenation turns a null field into the text "null".
        tvMerchantName.setText("" + itemMerchant.getMerchantName() + "");
        tvMerchantAddre.setText("" + itemMerchant.getMerchantAddre() + "");
        tvMerchantDistance.setText("" + itemMerchant.getMerchantDistance() + "");

        // A picture is fetched only when both a URL and display options are present; otherwise the
        // built-in merchant drawable is set.
        if (!StringUtils.isEmpty(itemMerchant.getMerchantPic()) &&
                displayImageOptions != null) {
            ImageLoader.getInstance().displayImage(itemMerchant.getMerchantPic(), merchantPic, displayImageOptions);
        } else {
            merchantPic.setImageResource(R.drawable.ic_merchant_pic);
        }

        // The view is added to the pager and returned as its own key for the identity check in
        // isViewFromObject.
        container.addView(merchantView);
        return merchantView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Parcelable saveState() {
        return null;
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
        // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and build it again
        // from the list.
        return POSITION_NONE;
    }


}
