/*
 * Groups map items into clusters and keeps the map's markers in step with them. Items are kept in
 * an insertion-ordered set. Each addItems or clearItems call, and each finished map move that
 * changed the zoom, rebuilds all groups from scratch with group and hands them to the renderer.
 * The renderer removes every old marker and draws new ones. onMarkerClick resolves clicks through
 * the renderer's marker-to-cluster map, so only markers from the latest render are recognised.
 * Zoom regrouping and clicks only happen once the caller registers this object as the map's
 * status-change and marker-click listener.
 */
package com.galsatix.smartpark.clusterutil.clustering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.galsatix.smartpark.clusterutil.projection.Point;
import com.galsatix.smartpark.clusterutil.projection.SphericalMercatorProjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups the items that lie within MAX_DISTANCE_DP of each other at the current zoom into clusters
 * and draws them on the map: single items with their own icon, groups as a round count marker.
 * Items are regrouped when the zoom changes or the item set changes.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    /**
     * Half-side of the square used by group, counted as pixels of a 256-pixel tile; no screen
     * density is applied despite the name.
     */
    private static final int MAX_DISTANCE_DP = 100;
    /**
     * Used by cluster when getMapStatus returns null.
     */
    private static final float DEFAULT_ZOOM = 12;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface ClusterMapChangeFinishListener {
        void OnMapChangeFinished(MapStatus status);
    }

    private final BaiduMap mMap;
    /**
     * LinkedHashSet drops items already held (by equals/hashCode) and keeps insertion order, which
     * decides which item seeds each greedy cluster.
     */
    private final Set<T> mItems = new LinkedHashSet<T>();
    private final DefaultClusterRenderer<T> mRenderer;
    /**
     * group's span divides only by 2^zoom and 256, so it assumes this projection maps the whole
     * world onto a size of 1.
     */
    private final SphericalMercatorProjection mProjection = new SphericalMercatorProjection(1);
    /**
     * -1 until the first grouping; afterwards it is the zoom the current markers were grouped at.
     */
    private float mZoom = -1;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mItemClickListener;
    private ClusterMapChangeFinishListener mMapChangeFinishListener;

    public ClusterManager(Context context, BaiduMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<T>(context, map);
    }

    public DefaultClusterRenderer<T> getDefaultClusterRenderer() {
        return mRenderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void setMapChangeFinishListener(ClusterMapChangeFinishListener listener) {
        mMapChangeFinishListener = listener;
    }

    /**
     * Items already held are kept once, so the whole accumulated list may be passed again.
     */
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
        // Regroups and redraws at once, so every call costs a full pass over all items.
        cluster();
    }

    public void clearItems() {
        mItems.clear();
        // Still groups so that render removes every earlier marker; with no items it draws none.
        cluster();
    }

    private void cluster() {
        MapStatus status = mMap.getMapStatus();
        // Recording the zoom here lets onMapStatusChangeFinish skip regrouping when only the
        // position changed.
        mZoom = status != null ? status.zoom : DEFAULT_ZOOM;
        mRenderer.render(group(mZoom));
    }

    /**
     * Greedy grouping: each item not yet taken starts a cluster that takes every free item inside
     * the square of MAX_DISTANCE_DP around it (in world units at this zoom, 256 px tiles).
     */
    private List<StaticCluster<T>> group(float zoom) {
        // At zoom 12 this is 100 / 4096 / 256 ≈ 0.0000954 world units; each zoom level up halves
        // it, so groups get tighter as the user zooms in.
        double span = MAX_DISTANCE_DP / Math.pow(2, zoom) / 256;
        // Copied into a list so the indices of items, points and taken line up.
        List<T> items = new ArrayList<T>(mItems);
        List<Point> points = new ArrayList<Point>();
        for (T item : items) {
            points.add(mProjection.toPoint(item.getPosition()));
        }
        // taken[j] is set once item j joins a cluster, so each item ends up in exactly one
        // cluster.
        boolean[] taken = new boolean[items.size()];
        List<StaticCluster<T>> clusters = new ArrayList<StaticCluster<T>>();
        for (int i = 0; i < items.size(); i++) {
            if (taken[i]) {
                continue;
            }
            // Item i becomes the center that places the marker.
            StaticCluster<T> cluster = new StaticCluster<T>(items.get(i));
            // Starting at i loses nothing, because every earlier index is already taken, and it
            // adds the center to its own mItems, so a lone item gives size 1.
            for (int j = i; j < items.size(); j++) {
                // Distance is measured from item i, not from the growing cluster: with span s and
                // equal y, items at x 0, 0.9s and 1.8s form {0, 0.9s} and {1.8s}.
                if (!taken[j] && Math.abs(points.get(j).x - points.get(i).x) <= span
                        && Math.abs(points.get(j).y - points.get(i).y) <= span) {
                    taken[j] = true;
                    cluster.mItems.add(items.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /**
     * Only the finished move matters here, so the start and in-progress callbacks do nothing.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Exact float comparison: a pan at the same zoom keeps the current markers, while any zoom
        // change, however small, triggers a full regroup and redraw.
        if (status.zoom != mZoom) {
            mZoom = status.zoom;
            mRenderer.render(group(mZoom));
        }
        // Runs after every finished move, whether or not the zoom changed, and after any
        // regrouping.
        if (mMapChangeFinishListener != null) {
            mMapChangeFinishListener.OnMapChangeFinished(status);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers not drawn by the renderer map to null and return false, so the click is left
        // unconsumed.
        StaticCluster<T> cluster = mRenderer.mClusterOfMarker.get(marker);
        if (cluster == null) {
            return false;
        }
        // A size-1 cluster is a lone item, so it goes to the item listener with its center; with
        // no listener the result is false.
        if (cluster.getSize() == 1) {
            return mItemClickListener != null && mItemClickListener.onClusterItemClick(cluster.mCenter);
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }

    /**
     * Result of one group call: mCenter is the seed item, and mItems includes the center itself.
     */
    static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final T mCenter;
        final List<T> mItems = new ArrayList<T>();

        StaticCluster(T center) {
            mCenter = center;
        }

        @Override
        public Collection<T> getItems() {
            // Returns the live list, so a caller that changes it alters what later clicks on this
            // marker report.
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }

    /**
     * Draws the clusters: a lone item with its own icon, a group as a blue circle with its size.
     */
    public static class DefaultClusterRenderer<T extends ClusterItem> {
        private final Context mContext;
        private final BaiduMap mMap;
        /**
         * Holds only lone items; items inside a group have no entry, which is why getMarker
         * returns null for them.
         */
        private final Map<T, Marker> mMarkerOfItem = new HashMap<T, Marker>();
        /**
         * Package-visible so onMarkerClick can map a clicked marker back to its cluster; it is
         * rebuilt on each render.
         */
        final Map<Marker, StaticCluster<T>> mClusterOfMarker = new HashMap<Marker, StaticCluster<T>>();

        DefaultClusterRenderer(Context context, BaiduMap map) {
            mContext = context;
            mMap = map;
        }

        /**
         * The marker showing this item on its own, or null while it is part of a group.
         */
        public Marker getMarker(T item) {
            return mMarkerOfItem.get(item);
        }

        void render(List<StaticCluster<T>> clusters) {
            // Every marker from the previous render is removed before drawing, so no marker from
            // an earlier grouping stays on the map.
            for (Marker marker : mClusterOfMarker.keySet()) {
                marker.remove();
            }
            mClusterOfMarker.clear();
            mMarkerOfItem.clear();
            for (StaticCluster<T> cluster : clusters) {
                // A group sits at its seed item's position, not at the average of its members.
                MarkerOptions options = new MarkerOptions().position(cluster.mCenter.getPosition());
                if (cluster.getSize() == 1) {
                    options.icon(cluster.mCenter.getBitmapDescriptor());
                } else {
                    // Builds a new view and bitmap for each group marker on every render.
                    options.icon(BitmapDescriptorFactory.fromView(clusterView(cluster.getSize())));
                }
                // addOverlay returns the general overlay type; MarkerOptions yields a Marker,
                // hence the cast.
                Marker marker = (Marker) mMap.addOverlay(options);
                mClusterOfMarker.put(marker, cluster);
                if (cluster.getSize() == 1) {
                    mMarkerOfItem.put(cluster.mCenter, marker);
                }
            }
        }

        private TextView clusterView(int size) {
            // 40 dp in pixels for this screen, e.g. 120 px at density 3, used for both width and
            // height.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
            TextView view = new TextView(mContext);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Parsed as #AARRGGBB, so the leading CC is alpha and the fill is partly transparent.
            circle.setColor(Color.parseColor("#CC3296FA"));
            // Border is a sixteenth of the size with integer division: 120 / 16 = 7 px.
            circle.setStroke(px / 16, Color.WHITE);
            view.setBackground(circle);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            // Counts above 99 show as "99+" so the text fits the fixed circle; 150 shows "99+".
            view.setText(size > 99 ? "99+" : String.valueOf(size));
            view.setWidth(px);
            view.setHeight(px);
            return view;
        }
    }
}
