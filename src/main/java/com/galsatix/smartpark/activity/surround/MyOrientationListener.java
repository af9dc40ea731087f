/*
 * Registers this object for the platform's deprecated orientation sensor and forwards readings to
 * one optional callback: the first reading, then any reading whose heading differs from the last
 * forwarded one by more than one degree. start registers the listener and stop unregisters it.
 * Between those two calls, onSensorChanged runs for each sensor event and keeps the last forwarded
 * value as its baseline.
 */
package com.galsatix.smartpark.activity.surround;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the compass heading (degrees from north) from the orientation sensor whenever it turns
 * by more than one degree.
 */
public class MyOrientationListener implements SensorEventListener {

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }

    private final SensorManager mSensorManager;
    private OnOrientationListener mOnOrientationListener;
    /**
     * NaN means nothing has been forwarded yet, so the first event always passes the threshold
     * test.
     */
    private float mLastX = Float.NaN;

    public MyOrientationListener(Context context) {
        // Only the sensor manager is kept, taken from the application context, so no reference to
        // the passed context is held.
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        mOnOrientationListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        // Without a sensor manager or an orientation sensor, start registers nothing and no
        // callbacks ever arrive.
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        // Example: with a last value of 90.0, a reading of 90.8 is dropped and the baseline stays
        // at 90.0; a reading of 91.5 (difference 1.5) is forwarded and becomes the new baseline.
        // The test is plain subtraction, so a move from 359.5 to 0.2 counts as a change of 359.3.
        if (Float.isNaN(mLastX) || Math.abs(x - mLastX) > 1.0f) {
            mLastX = x;
            // The baseline moves even when no listener is set.
            if (mOnOrientationListener != null) {
                mOnOrientationListener.onOrientationChanged(x);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
