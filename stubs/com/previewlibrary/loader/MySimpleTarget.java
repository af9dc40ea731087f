// Stand-in for ZoomPreviewPicture's MySimpleTarget: the loader tells a preview page how its image load ended.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    void onResourceReady();

    void onLoadFailed(Drawable errorDrawable);
}
