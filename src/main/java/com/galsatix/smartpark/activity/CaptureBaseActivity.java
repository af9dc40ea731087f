/*
 * Ties the camera scanner to the screen's lifecycle: onResume starts a scan through scanAgain, and
 * onPause stops it and switches the torch off, so the camera is not held while the screen is
 * hidden. mLampOn and the lamp icon's alpha track the torch state, with alpha 1 for on and 0.6 for
 * off.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galsatix.smartpark.R;

import zbarcode.camera.CameraManager;

/**
 * Scanner screen: scans while shown and hands each decoded text to activityResult with its type,
 * "1" for a web address (scan-to-pay page) and "0" otherwise (charging pile number). Scanning
 * stops after a result until scanAgain(). image_lamp switches the torch.
 */
public abstract class CaptureBaseActivity extends Activity implements View.OnClickListener {
    private CameraManager mCameraManager;
    private View mLamp;
    private boolean mLampOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_base);
        mCameraManager = new CameraManager(this);
        mLamp = findViewById(R.id.image_lamp);
        mLamp.setOnClickListener(this);
        findViewById(R.id.tv_capture_back).setOnClickListener(this);
        setLamp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first show, right after onCreate, so onCreate starts no scan.
        scanAgain();
    }

    @Override
    protected void onPause() {
        mCameraManager.stopScan();
        setLamp(false);
        super.onPause();
    }

    protected void scanAgain() {
        mCameraManager.startScan(new CameraManager.ScanCallback() {
            @Override
            public void onScanResult(String result) {
                mCameraManager.stopScan();
                // The lamp flag and icon go back to off, so the next tap asks for the light to
                // turn on.
                mLampOn = false;
                mLamp.setAlpha(0.6f);
                String type = result.startsWith("http://") || result.startsWith("https://") ? "1" : "0";
                activityResult(result, type);
            }
        });
    }

    private void setLamp(boolean on) {
        mLampOn = on;
        if (on) {
            mCameraManager.openLight();
        } else {
            mCameraManager.offLight();
        }
        mLamp.setAlpha(on ? 1f : 0.6f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_lamp) {
            setLamp(!mLampOn);
        } else if (v.getId() == R.id.tv_capture_back) {
            finish();
        }
    }

    public abstract void activityResult(String result, String type);
}
