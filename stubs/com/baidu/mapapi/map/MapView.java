// Stands in for Baidu map SDK's com.baidu.mapapi.map.MapView: a plain ViewGroup (no tiles) whose children are the
// markers' views, placed by the BaiduMap's camera. Tapping a marker's view calls the marker-click listener, a drag
// pans the camera, a tap elsewhere is a map click; the location layer is drawn as a dot.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging, mLoaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        mMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        // the stand-in draws no zoom controls
    }

    public void setLogoPosition(LogoPosition position) {
        // the stand-in draws no logo
    }

    /**
     * Empty, like onPause, whereas the real view pauses and resumes its map rendering with the
     * activity.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    void addMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        marker.mView = view;
        marker.setIcon(marker.mIcon);
        view.setTag(marker);
        view.setContentDescription(marker.mTitle);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.markerTapped(marker);
            }
        });
        int index = 0;
        while (index < getChildCount() && ((Marker) getChildAt(index).getTag()).mZIndex <= marker.mZIndex) {
            index++;
        }
        addView(view, index);
    }

    void removeMarker(Marker marker) {
        removeView(marker.mView);
        marker.mView = null;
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
            PointF p = mMap.toScreen(marker.mPosition);
            int x = Math.round(p.x - marker.mAnchorX * child.getMeasuredWidth());
            int y = Math.round(p.y - marker.mAnchorY * child.getMeasuredHeight());
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        if (!mLoaded && getWidth() > 0) {
            mLoaded = true;
            mMap.loaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a fixed blue dot is drawn; the configuration's custom marker and the data's
        // direction and accuracy are ignored, unlike the real location layer.
        MyLocationData data = mMap.mMyLocationData;
        if (mMap.mMyLocationEnabled && data != null) {
            PointF p = mMap.toScreen(new LatLng(data.latitude, data.longitude));
            mPaint.setColor(0xFF3385FF);
            canvas.drawCircle(p.x, p.y, 6 * getResources().getDisplayMetrics().density, mPaint);
        }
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
        // Only one-finger panning and taps are handled; the real map view also zooms on a pinch,
        // which does nothing here.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || Math.hypot(e.getX() - mDownX, e.getY() - mDownY) > mTouchSlop) {
                    mMap.dragged(e.getX() - mLastX, e.getY() - mLastY, !mDragging);
                    mDragging = true;
                    mLastX = e.getX();
                    mLastY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.dragEnded();
                } else {
                    mMap.mapTapped(e.getX(), e.getY());
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mMap.dragEnded();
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
