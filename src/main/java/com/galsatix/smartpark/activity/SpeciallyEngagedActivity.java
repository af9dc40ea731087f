/*
 * Shows one merchant from intent extras and offers three actions: dial, navigate and, for
 * merchants flagged for app payment, open the scanner. onCreate reads the phone, name and
 * coordinates once into fields, and the click handler uses them. Dialling and navigation go
 * through start, which checks that some app can handle the intent.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galsatix.smartpark.R;

/**
 * 特约服务: a partner merchant from the H5 page (extras name, address, phone, latitude, longitude,
 * isAppScanPay). Its phone can be dialled, a map app can navigate to it, and when it takes app
 * scan payment ("1") the scanner can be opened.
 */
public class SpeciallyEngagedActivity extends Activity implements View.OnClickListener {
    private String mName, mPhone;
    private double mLatitude, mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specially_engaged);
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mPhone = intent.getStringExtra("phone");
        // Missing coordinates default to 0, which still yields a geo link.
        mLatitude = intent.getDoubleExtra("latitude", 0);
        mLongitude = intent.getDoubleExtra("longitude", 0);
        ((TextView) findViewById(R.id.tv_engaged_name)).setText(mName);
        ((TextView) findViewById(R.id.tv_engaged_address)).setText(intent.getStringExtra("address"));
        ((TextView) findViewById(R.id.tv_engaged_phone)).setText(mPhone);
        View scanPay = findViewById(R.id.tv_engaged_scan_pay);
        // Only the exact string "1" shows the button; a GONE view receives no clicks, so its
        // listener below stays idle.
        scanPay.setVisibility("1".equals(intent.getStringExtra("isAppScanPay")) ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.tv_engaged_back, R.id.tv_engaged_phone, R.id.tv_engaged_navigation, R.id.tv_engaged_scan_pay}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_engaged_back) {
            finish();
        } else if (id == R.id.tv_engaged_phone) {
            if (!TextUtils.isEmpty(mPhone)) {
                start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone)), "无法拨打电话");
            }
        } else if (id == R.id.tv_engaged_navigation) {
            // Example: 31.2, 121.5 and the name Shop A give geo:31.2,121.5?q=31.2,121.5(Shop%20A),
            // a labelled pin at that point.
            String point = mLatitude + "," + mLongitude;
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(mName) + ")")), "您未安装地图应用哦～");
        } else if (id == R.id.tv_engaged_scan_pay) {
            // An explicit intent to this app's scanner screen, so no resolve check is made.
            startActivity(new Intent(this, CaptureActivity.class));
        }
    }

    private void start(Intent intent, String failText) {
        // Without a matching app, startActivity would throw; the toast shows failText instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, failText, Toast.LENGTH_SHORT).show();
        }
    }
}
