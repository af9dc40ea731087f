/*
 * Shows a subway route screen with the common title bar titled "地铁线路图", a transparent status bar
 * with light-mode icons, and a back button that finishes the activity. initData reads mTvTitle,
 * which initView sets, so initView must run first.
 */
package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;

public class SubwayRouteActivity extends BaseJSGoodActivity {

    private TextView mTvTitle;
    private ImageView mIvSubWayRoute;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_subway_route);
        setCustomTitleBar(R.layout.view_common_titlebar);
        mTvTitle = findViewById(R.id.tv_titlebar_title);
        findViewById(R.id.iv_subway).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTvTitle.setText("地铁线路图");
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // The first child of the content view fits system windows, so with the transparent status
        // bar it is padded below the bar rather than drawn under it.
        ViewCompat.setFitsSystemWindows(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_titlebar_back:
                finish();
                break;
            // Taps on the route image are received but do nothing.
            case R.id.iv_subway:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
