// Stands in for AMap 3D map SDK's com.amap.api.maps.MapView: a plain ViewGroup (no tiles) whose children are the
// markers' views, placed by the AMap's camera. Tapping a marker's view calls the marker-click listener, a drag pans
// the camera; the location layer is drawn as a dot with its accuracy circle. The camera is kept across
// onSaveInstanceState/onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends ViewGroup {
    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
    private final AMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(0xFFF5F3F0);
        mMap = new AMap(this);
    }

    /**
     * In AMap this call creates the map and has to come before other use. Here the map already
     * exists from the constructor, so the call only restores a saved camera.
     */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (camera != null) {
            mMap.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * These lifecycle calls have empty bodies here, because nothing is rendered continuously.
     * AMap's map view resumes and pauses its map drawing in onResume and onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = mMap.mCamera;
        outState.putDoubleArray(KEY_CAMERA, new double[] {c.target.latitude, c.target.longitude, c.zoom});
    }

    void addMarkerView(Marker marker, ImageView view) {
        view.setTag(marker);
        int index = 0;
        while (index < getChildCount() && ((Marker) getChildAt(index).getTag()).getZIndex() <= marker.getZIndex()) {
            index++;
        }
        addView(view, index);
    }

    void removeMarkerView(Marker marker) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == marker) {
                removeViewAt(i);
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = (Marker) child.getTag();
            if (marker.getPosition() == null) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            PointF p = mMap.toScreen(marker.getPosition());
            int x = Math.round(p.x - marker.getAnchorU() * child.getMeasuredWidth());
            int y = Math.round(p.y - marker.getAnchorV() * child.getMeasuredHeight());
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Location fix = mMap.mMyLocation;
        if (!mMap.isMyLocationEnabled() || fix == null || !mMap.mMyLocationStyle.isMyLocationShowing()) {
            return;
        }
        PointF p = mMap.toScreen(new LatLng(fix.getLatitude(), fix.getLongitude()));
        float radius = (float) (fix.getAccuracy() * mMap.scale() / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(fix.getLatitude()))));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMap.mMyLocationStyle.getRadiusFillColor());
        canvas.drawCircle(p.x, p.y, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mMap.mMyLocationStyle.getStrokeColor());
        canvas.drawCircle(p.x, p.y, radius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF3385FF);
        canvas.drawCircle(p.x, p.y, 6 * getResources().getDisplayMetrics().density, mPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(e);
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.hypot(e.getX() - mDownX, e.getY() - mDownY) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only a one-finger drag is handled here, and it pans the map. There is no pinch,
        // double-tap or rotate gesture, all of which AMap's map view responds to.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || Math.hypot(e.getX() - mDownX, e.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    CameraPosition c = mMap.mCamera;
                    mMap.setCamera(new CameraPosition(mMap.fromScreen(getWidth() / 2f - (e.getX() - mLastX),
                            getHeight() / 2f - (e.getY() - mLastY)), c.zoom));
                    for (AMap.OnCameraChangeListener l : mMap.cameraListeners()) {
                        l.onCameraChange(mMap.mCamera);
                    }
                    mLastX = e.getX();
                    mLastY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    for (AMap.OnCameraChangeListener l : mMap.cameraListeners()) {
                        l.onCameraChangeFinish(mMap.mCamera);
                    }
                }
                mDragging = false;
                break;
        }
        return true;
    }

    private void down(MotionEvent e) {
        mDownX = mLastX = e.getX();
        mDownY = mLastY = e.getY();
        mDragging = false;
    }
}
