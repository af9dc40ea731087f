// Stand-in for ZoomPreviewPicture's ZoomMediaLoader: holds the image loader the app registers.
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

public class ZoomMediaLoader {
    private static final ZoomMediaLoader sInstance = new ZoomMediaLoader();
    IZoomMediaLoader mLoader;

    public static ZoomMediaLoader getInstance() {
        return sInstance;
    }

    public void init(IZoomMediaLoader loader) {
        mLoader = loader;
    }
}
