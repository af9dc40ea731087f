// Stand-in for ZoomPreviewPicture's IZoomMediaLoader: the app's image loader the preview pages draw with.
package com.previewlibrary.loader;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget);

    void onStop(Fragment context);
}
