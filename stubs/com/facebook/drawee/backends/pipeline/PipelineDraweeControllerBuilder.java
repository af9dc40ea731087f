// Stands in for Fresco's controller builder (see Fresco): the controller only carries the image URI.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
    private Uri mUri;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        mUri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    public DraweeController build() {
        final Uri uri = mUri;
        return new DraweeController() {
            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }
}
