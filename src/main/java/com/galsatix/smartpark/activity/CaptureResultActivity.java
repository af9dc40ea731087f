/*
 * Shows a scanned string as plain text inside the app. initView inflates the layout and custom
 * title bar and wires the back icon. initData fills the text from the "WEBVIEW_URL_INTENT" extra,
 * and the back icon finishes the screen.
 */
package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;

/**
 * 扫描结果应用内显示
 */
public class CaptureResultActivity extends BaseJSGoodActivity {
    private TextView mTvScanResult;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_capture_result);
        setCustomTitleBar(R.layout.view_titlebar_scan_result);
        mTvScanResult = findViewById(R.id.tv_scan_result);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The first content child fits system windows, so it is padded clear of the status bar.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewCompat.setFitsSystemWindows(rootView, true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String scanResult = getIntent().getStringExtra("WEBVIEW_URL_INTENT");
        // Concatenating with "" shows a missing extra as the text "null".
        mTvScanResult.setText("" + scanResult);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
