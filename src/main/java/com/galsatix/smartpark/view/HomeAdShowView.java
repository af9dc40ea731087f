package com.galsatix.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pop-up ad over the home screen: the ad image on a dimmed background and a close button. A tap
 * on the image hides the ad and calls the listener; the close button only hides it.
 */
public class HomeAdShowView extends FrameLayout implements View.OnClickListener {

    public interface OnLoadWebviewUrlListener {
        void onLoadWebviewUrl();
    }

    private final ImageView mIvAd;
    private OnLoadWebviewUrlListener mListener;

    public HomeAdShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_home_ad, this);
        setBackgroundColor(0x99000000);
        setClickable(true);
        mIvAd = (ImageView) findViewById(R.id.iv_home_ad);
        mIvAd.setOnClickListener(this);
        findViewById(R.id.iv_home_ad_close).setOnClickListener(this);
    }

    public void setDialogAdView(BannerAdInfo adInfo) {
        ImageLoader.getInstance().displayImage(adInfo.getBannerImageUrl(), mIvAd);
    }

    public void setOnLoadWebviewUrlListener(OnLoadWebviewUrlListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        setVisibility(View.GONE);
        if (v.getId() == R.id.iv_home_ad && mListener != null) {
            mListener.onLoadWebviewUrl();
        }
    }
}
