/*
 * Placeholder screen for a feature still in development, shown under the parking reservation
 * title. start() launches it from anywhere through the application context. initView inflates the
 * layout and a common title bar made transparent, and wires the back icon. initData sets the title
 * and makes the status bar transparent in light mode, and the back icon finishes the screen.
 */
package com.galsatix.smartpark.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.base.GlobalApplication;

/**
 * 功能开发中提示页
 */
public class FunctionDevolepingActivity extends BaseJSGoodActivity {
    private TextView mTvTitle;
    private ImageView mIvSubWayRoute;
    private RelativeLayout relativeLayout;

    /**
     * Starting from the application context rather than from an activity requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start() {
        Intent intent = new Intent();
        intent.setClass(GlobalApplication.instance(), FunctionDevolepingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.instance().startActivity(intent);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_developing);
        setCustomTitleBar(R.layout.view_common_titlebar);
        mTvTitle = findViewById(R.id.tv_titlebar_title);
        relativeLayout = findViewById(R.id.rlayout_common_title);
        // The title bar is cleared so the page background shows behind it.
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTvTitle.setText("预约停车");
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // The root view fits system windows so its content is padded below the now transparent
        // status bar.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewCompat.setFitsSystemWindows(rootView, true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_subway:

                break;
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
