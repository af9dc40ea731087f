/*
 * Connects the preview library's loader interface to Glide. displayImage loads a path as a bitmap
 * into the given view and reports success or failure to the library's target. onStop pauses the
 * Glide requests tied to that fragment.
 */
package com.galsatix.smartpark.helper;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

/** Image loading of the picture viewer, through Glide. */
public class PicImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment context, String path, ImageView imageView, final MySimpleTarget simpleTarget) {
        Glide.with(context).load(path).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Passes null instead of a drawable, so the target receives only the failure
                // signal.
                simpleTarget.onLoadFailed(null);
                // Returning false leaves the failure unhandled, so Glide goes on with its own
                // error handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                simpleTarget.onResourceReady();
                // Returning false lets Glide still set the bitmap into imageView; the target is
                // only told that loading finished.
                return false;
            }
        }).into(imageView);
    }

    @Override
    public void onStop(Fragment context) {
        // Pauses the requests bound to this fragment's lifecycle.
        Glide.with(context).onStop();
    }
}
