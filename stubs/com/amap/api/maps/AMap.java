// Stands in for AMap 3D map SDK's com.amap.api.maps.AMap: keeps the camera, the markers and the location layer of a
// MapView, projects points onto the view (Web Mercator, 256 dp world at zoom 0, no tiles) and calls the app's
// listeners. Camera moves take effect at once; the camera listeners hear of them on the main looper.
package com.amap.api.maps;

import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<OnCameraChangeListener> mAddedCameraListeners = new ArrayList<>();
    private OnCameraChangeListener mCameraListener;
    private OnMarkerClickListener mMarkerClickListener;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled, mNotifyPending;
    CameraPosition mCamera = new CameraPosition(new LatLng(39.909, 116.397), 10);
    MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    Location mMyLocation;

    AMap(MapView view) {
        mView = view;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        mView.invalidate();
    }

    /** Turning the layer on activates the LocationSource, which then feeds it fixes; off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            if (enabled) {
                mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        mMyLocation = location;
                        mView.invalidate();
                    }
                });
            } else {
                mLocationSource.deactivate();
            }
        }
        mView.invalidate();
    }

    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        mAddedCameraListeners.add(listener);
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.mTarget != null ? update.mTarget : mCamera.target;
        float zoom = Float.isNaN(update.mZoom) ? mCamera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoom));
        setCamera(new CameraPosition(target, zoom));
        if (!mNotifyPending) {
            mNotifyPending = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNotifyPending = false;
                    for (OnCameraChangeListener l : cameraListeners()) {
                        l.onCameraChange(mCamera);
                        l.onCameraChangeFinish(mCamera);
                    }
                }
            });
        }
    }

    /**
     * The AMap SDK animates the camera to the new position, but this stub jumps there at once,
     * just as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mView.getContext());
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options, view, new Runnable() {
            @Override
            public void run() {
                mMarkers.remove(made[0]);
                mView.removeMarkerView(made[0]);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's boolean result is never read. In AMap, returning false lets the
                // default click handling, such as showing the info window, go ahead, but this stub
                // has no such handling.
                if (mMarkerClickListener != null) {
                    mMarkerClickListener.onMarkerClick(made[0]);
                }
            }
        });
        mMarkers.add(made[0]);
        mView.addMarkerView(made[0], view);
        return made[0];
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(mMarkers)) {
            marker.destroy();
        }
    }

    // ---- used by MapView ----

    void setCamera(CameraPosition camera) {
        mCamera = camera;
        mView.requestLayout();
        mView.invalidate();
    }

    List<OnCameraChangeListener> cameraListeners() {
        List<OnCameraChangeListener> all = new ArrayList<>(mAddedCameraListeners);
        if (mCameraListener != null) {
            all.add(0, mCameraListener);
        }
        return all;
    }

    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mNotifyPending = false;
        setMyLocationEnabled(false);
        clear();
        mCameraListener = null;
        mAddedCameraListeners.clear();
        mMarkerClickListener = null;
    }

    double scale() {
        return 256 * mView.getResources().getDisplayMetrics().density * Math.pow(2, mCamera.zoom);
    }

    PointF toScreen(LatLng point) {
        double[] p = world(point), c = world(mCamera.target);
        double scale = scale();
        return new PointF((float) ((p[0] - c[0]) * scale + mView.getWidth() / 2.0),
                (float) ((p[1] - c[1]) * scale + mView.getHeight() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double[] c = world(mCamera.target);
        double scale = scale();
        double wx = c[0] + (x - mView.getWidth() / 2.0) / scale, wy = c[1] + (y - mView.getHeight() / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), (wx - 0.5) * 360);
    }

    /** Web Mercator: the point as fractions (0..1) of the world's width and height. */
    private static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[] {p.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }
}
