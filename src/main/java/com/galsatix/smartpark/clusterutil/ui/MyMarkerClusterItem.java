/*
 * Wraps one parking lot as a map cluster item. It holds a fixed position and the lot's data, and
 * builds its marker bitmap from a layout with a coloured icon and a free-space count. The icon
 * depends on the ratio of free to total spaces, the IfFav flag and the selection state.
 * getBitmapDescriptor must run before updateIsSelect, because only it assigns ivMarker. Both space
 * counts must be numeric strings, since Integer.parseInt throws on null or other text.
 */
package com.galsatix.smartpark.clusterutil.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.clusterutil.clustering.ClusterItem;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.StringUtils;

public class MyMarkerClusterItem implements ClusterItem {
    private LatLng latLng;
    private Context mContext;
    private ParkingNewInfo parkingNewInfo;
    /**
     * Starts false, so the first bitmap uses the unselected icon.
     */
    private boolean isSelect;//是否被选中
    /**
     * Points at the image view of the most recently inflated marker layout; each
     * getBitmapDescriptor call replaces it.
     */
    private ImageView ivMarker;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int itemTag;//item标记
    public MyMarkerClusterItem(Context context, LatLng latLng, ParkingNewInfo parkingNewInfo){
        mContext = context;
        this.latLng =latLng;
        this.parkingNewInfo=parkingNewInfo;
        Log.e("cluster", "MyMarkerClusterItem: 初始化聚合点");
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    public void updateIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
        // Redraws only the image view from the last inflated layout; it does not build a new
        // BitmapDescriptor.
        ivMarker.setImageDrawable(getMarkerDrawable(parkingNewInfo,
                isSelect));
    }

    public ParkingNewInfo getParkInfo() {
        return parkingNewInfo;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // A fresh layout is inflated on every call, so each descriptor gets its own views.
        View markerView = View.inflate(mContext, R.layout.view_map_unselect_marker, null);
        ivMarker = (ImageView) markerView
                .findViewById(R.id.iv_marker);

        TextView tvCarSeatLeftNum = (TextView) markerView
                .findViewById(R.id.tv_carseatLeft_num);

        ivMarker.setImageDrawable(getMarkerDrawable(parkingNewInfo, isSelect));

        int carseatLeft = Integer.parseInt(parkingNewInfo.getBalanceSpaceNum());
        // Counts above 99 show as "99+". For example, 120 free spaces display "99+", while 99
        // displays "99".
        if (carseatLeft > 99) {
            tvCarSeatLeftNum.setText("99+");
        } else {
            tvCarSeatLeftNum.setText(carseatLeft + "");
        }

        return BitmapDescriptorFactory
                .fromView(markerView);
    }

    private Drawable getMarkerDrawable(ParkingNewInfo parkingNewInfo,
                                       boolean isSelect) {
        Drawable drawable = null;

        // Both counts are parsed again on every call; non-numeric text throws
        // NumberFormatException.
        int carSeatLeftNum = Integer.parseInt(parkingNewInfo.getBalanceSpaceNum());
        int carSeatNum = Integer.parseInt(parkingNewInfo.getTotalSpaceNum());
        double freeRatio = 0;
        // A total of zero or less gives a ratio of 0 instead of dividing, which falls into the
        // last band below.
        if (carSeatNum <= 0) {
            freeRatio = 0;
        } else {
            freeRatio = MathematicsUtils.integerDivision(carSeatLeftNum,
                    carSeatNum, 2);
        }

        // There are three bands: above 0.5; above 0 up to 0.05; and everything else, which
        // includes 0 and values between 0.05 and 0.5. For example, 0.8 takes the first band, 0.03
        // the second, and 0.3 or 0 the third.
        if (freeRatio > 0.5) {
            // IfFav "0" picks a parking icon and "1" a charge icon; any other value leaves
            // drawable null.
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(),
                    "0")) {
                if (isSelect) {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_parking_enough_select);
                } else {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(),
                    "1")) {
                if (isSelect) {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_charge_enough_select);
                } else {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_charge_enough_unselect);
                }
            }
        } else if (freeRatio > 0 && freeRatio <= 0.05) {
            // For IfFav "0", this band reuses the parking drawables of the above-0.5 band, so only
            // IfFav "1" markers look different here.
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(),
                    "0")) {
                if (isSelect) {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_parking_enough_select);
                } else {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_parking_enough_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(),
                    "1")) {
                if (isSelect) {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_charge_empty_select);
                } else {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_charge_empty_unselect);
                }
            }
        } else {
            if (StringUtils.isEquals(parkingNewInfo.getIfFav(),
                    "0")) {
                if (isSelect) {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_parking_enough_all_select);
                } else {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_parking_enough_all_unselect);
                }
            } else if (StringUtils.isEquals(parkingNewInfo.getIfFav(),
                    "1")) {
                if (isSelect) {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_charge_lack_select);
                } else {
                    drawable = mContext.getResources().getDrawable(
                            R.drawable.ic_charge_lack_unselect);
                }
            }
        }
        // May be null, which setImageDrawable treats as clearing the image.
        return drawable;
    }


}
