// Stands in for Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the camera (map status), the overlays and the
// location layer of a MapView, projects points onto the view (Web Mercator, 256 dp world at zoom 0, no tiles) and
// calls the app's listeners. Camera changes take effect at once; their listener calls follow on the main looper.
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private float mMaxZoom = 21, mMinZoom = 3;
    private boolean mNotifyPending;
    boolean mMyLocationEnabled;
    MyLocationConfiguration mMyLocationConfig;
    MyLocationData mMyLocationData;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapStatusChangeListener mStatusListener;
    private OnMapLoadedCallback mLoadedCallback;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapType(int type) {
        // only the normal map exists here
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfig = configuration;
        mView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        mView.invalidate();
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        mStatus = new MapStatus(mStatus.target, clampZoom(mStatus.zoom));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The camera jumps to the new status at once with no animation, unlike the real map, which
        // animates it; listeners are still told the change came from a developer animation.
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = mStatus.target;
        float zoom = mStatus.zoom;
        if (update.mStatus != null) {
            if (update.mStatus.target != null) {
                target = update.mStatus.target;
            }
            if (!Float.isNaN(update.mStatus.zoom)) {
                zoom = update.mStatus.zoom;
            }
        } else if (update.mBounds != null && update.mBounds.northeast.latitude >= update.mBounds.southwest.latitude) {
            double[] ne = world(update.mBounds.northeast), sw = world(update.mBounds.southwest);
            target = latLng((ne[0] + sw[0]) / 2, (ne[1] + sw[1]) / 2);
            double tile = 256 * mView.getResources().getDisplayMetrics().density;
            double fit = Math.min(mView.getWidth() / ((ne[0] - sw[0]) * tile), mView.getHeight() / ((sw[1] - ne[1]) * tile));
            if (mView.getWidth() > 0 && !Double.isInfinite(fit)) {
                zoom = (float) (Math.log(fit) / Math.log(2));
            }
        }
        mStatus = new MapStatus(target, clampZoom(zoom));
        mView.requestLayout();
        mView.invalidate();
        if (!mNotifyPending) {
            mNotifyPending = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNotifyPending = false;
                    OnMapStatusChangeListener l = mStatusListener;
                    if (l != null) {
                        l.onMapStatusChangeStart(mStatus);
                        l.onMapStatusChangeStart(mStatus, REASON_DEVELOPER_ANIMATION);
                        l.onMapStatusChange(mStatus);
                        l.onMapStatusChangeFinish(mStatus);
                    }
                }
            });
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        if (overlay instanceof Marker) {
            mView.addMarker((Marker) overlay);
        }
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (mOverlays.remove(overlay) && overlay instanceof Marker) {
            mView.removeMarker((Marker) overlay);
        }
        overlay.mMap = null;
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<>(mOverlays)) {
            removeOverlay(overlay);
        }
    }

    // ---- used by MapView ----

    void loaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadedCallback != null) {
                    mLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    void markerTapped(Marker marker) {
        if (mMarkerClickListener != null) {
            mMarkerClickListener.onMarkerClick(marker);
        }
    }

    /**
     * Only onMapClick is called here; onMapPoiClick, which the real map calls when a POI is
     * tapped, is never called because this map has no POIs.
     */
    void mapTapped(float x, float y) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** A drag gesture moved the map by (dx, dy) pixels. */
    void dragged(float dx, float dy, boolean first) {
        OnMapStatusChangeListener l = mStatusListener;
        if (first && l != null) {
            l.onMapStatusChangeStart(mStatus);
            l.onMapStatusChangeStart(mStatus, REASON_GESTURE);
        }
        mStatus = new MapStatus(fromScreen(mView.getWidth() / 2f - dx, mView.getHeight() / 2f - dy), mStatus.zoom);
        mView.requestLayout();
        mView.invalidate();
        if (l != null) {
            l.onMapStatusChange(mStatus);
        }
    }

    void dragEnded() {
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }

    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mNotifyPending = false;
        clear();
        mMarkerClickListener = null;
        mMapClickListener = null;
        mStatusListener = null;
        mLoadedCallback = null;
    }

    PointF toScreen(LatLng point) {
        double[] p = world(point), c = world(mStatus.target);
        double scale = scale();
        return new PointF((float) ((p[0] - c[0]) * scale + mView.getWidth() / 2.0),
                (float) ((p[1] - c[1]) * scale + mView.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double[] c = world(mStatus.target);
        double scale = scale();
        return latLng(c[0] + (x - mView.getWidth() / 2.0) / scale, c[1] + (y - mView.getHeight() / 2.0) / scale);
    }

    private double scale() {
        return 256 * mView.getResources().getDisplayMetrics().density * Math.pow(2, mStatus.zoom);
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    }

    /** Web Mercator: the point as fractions (0..1) of the world's width and height. */
    private static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[] {p.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x - 0.5) * 360);
    }
}
