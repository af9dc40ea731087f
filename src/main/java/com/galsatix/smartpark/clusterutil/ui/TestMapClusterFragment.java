/*
 * Demo fragment that shows a map centred on fixed coordinates and fills it with ten cluster items.
 * initView inflates the layout, animates to zoom 8 and creates the ClusterManager. It then builds
 * ten synthetic lots, pairs each with a hard-coded coordinate, adds them, and routes map status
 * changes and marker clicks to the manager. Cluster and single-item clicks only show a toast. Once
 * the map finishes loading, onMapLoaded animates to zoom 9.
 */
package com.galsatix.smartpark.clusterutil.ui;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.clusterutil.clustering.Cluster;
import com.galsatix.smartpark.clusterutil.clustering.ClusterManager;
import com.galsatix.smartpark.util.T;

import java.util.ArrayList;
import java.util.List;

public class TestMapClusterFragment extends BaseJSJKFragment implements BaiduMap.OnMapLoadedCallback {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MapStatus mMapStatus;
    private List<ParkingNewInfo> mParkList;
    /**
     * Receives the map's status-change and marker-click events, so it must exist before those
     * listeners are set below.
     */
    private ClusterManager<MyMarkerClusterItem> mClusterManager;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_test_map_cluster);

        mMapView = (MapView) findContentViewById(R.id.baidu_map);

        // Starts at zoom 8; onMapLoaded later moves the view to zoom 9.
        mMapStatus = new MapStatus.Builder()
                .target(new LatLng(39.914935, 116.403119))
                .zoom(8)
                .build();

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

        mClusterManager = new ClusterManager<MyMarkerClusterItem>(getActivity(), mBaiduMap);

        // Items are added to the manager before the map listeners are attached.
        mParkList = getList();
        addClusterItems(mParkList);

        //设置地图监听，当地图状态发生改变时，进行点聚合运算
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        //设置maker点击时的响应
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyMarkerClusterItem>() {
            // The toast reports the cluster's size; three merged lots give 有3个点.
            @Override
            public boolean onClusterClick(Cluster<MyMarkerClusterItem> cluster) {
                // 点聚合点击
                T.showShort(getActivity(), "有" + cluster.getSize() + "个点");
                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyMarkerClusterItem>() {
            @Override
            public boolean onClusterItemClick(MyMarkerClusterItem item) {
                // 点中的单个item
                T.showShort(getActivity(), "点击单个Item");
                return false;
            }
        });
    }

    /**
     * 聚合点集合
     *
     * @param parkingList
     */
    private void addClusterItems(List<ParkingNewInfo> parkingList) {
        // Each lot is paired with the coordinate at the same index in latLngList.
        List<MyMarkerClusterItem> items = new ArrayList<MyMarkerClusterItem>();
        List<LatLng> latLngList = new ArrayList<>();
        LatLng pointA1 = new LatLng(39.963175, 116.400244);
        LatLng pointB1 = new LatLng(39.942821, 116.369199);
        LatLng pointC1 = new LatLng(39.939723, 116.425541);
        LatLng pointD1 = new LatLng(39.906965, 116.401394);
        LatLng pointE1 = new LatLng(39.956965, 116.331394);
        LatLng pointF1 = new LatLng(39.886965, 116.441394);
        LatLng pointG1 = new LatLng(39.996965, 116.411394);
        // G1 to G4 share one longitude and differ in latitude by at most 0.0008 degrees, so they
        // sit very close together on the map.
        LatLng pointG2 = new LatLng(39.996165, 116.411394);
        LatLng pointG3 = new LatLng(39.996265, 116.411394);
        LatLng pointG4 = new LatLng(39.996365, 116.411394);
        latLngList.add(pointA1);
        latLngList.add(pointB1);
        latLngList.add(pointC1);
        latLngList.add(pointD1);
        latLngList.add(pointE1);
        latLngList.add(pointF1);
        latLngList.add(pointG1);
        latLngList.add(pointG2);
        latLngList.add(pointG3);
        latLngList.add(pointG4);

        // Item i takes coordinate i, so parkingList may hold at most ten entries; an eleventh
        // would make latLngList.get throw IndexOutOfBoundsException.
        for (int i = 0; i < parkingList.size(); i++) {
            ParkingNewInfo parkingNewInfo = parkingList.get(i);
            LatLng latLng = latLngList.get(i);
            MyMarkerClusterItem markerClusterItem = new MyMarkerClusterItem(getActivity(), latLng,
                    parkingNewInfo);

            items.add(markerClusterItem);
        }
        // All items are handed to the manager in a single call after the loop.
        mClusterManager.addItems(items);
    }

    private List<ParkingNewInfo> getList() {
        List<ParkingNewInfo> parkingNewInfoList = new ArrayList<>();
        // Lot i has i*10 total and i*8 free spaces; for example, i=3 gives 30 and 24. Lot 0 has a
        // total of 0, which MyMarkerClusterItem treats as a ratio of 0.
        for (int i = 0; i < 10; i++) {
            ParkingNewInfo parkingNewInfo = new ParkingNewInfo();
            // IfFav "0" selects the parking icon set for every demo lot.
            parkingNewInfo.setIfFav("0");
            parkingNewInfo.setTotalSpaceNum(String.valueOf(i * 10));
            parkingNewInfo.setBalanceSpaceNum(String.valueOf(i * 8));
            parkingNewInfoList.add(parkingNewInfo);
        }
        return parkingNewInfoList;
    }

    @Override
    public void onMapLoaded() {
        // Only zoom is set in this status, moving the view from zoom 8 to 9.
        mMapStatus = new MapStatus.Builder().zoom(9).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

    }

}
