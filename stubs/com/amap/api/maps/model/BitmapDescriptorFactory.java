// Stands in for AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptorFactory (bitmaps are copied, as the
// app hands in views' drawing caches).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
