// Stands in for Fresco (com.facebook.fresco 1.13.0 is served, but Fresco.initialize loads its native
// image pipeline through SoLoader, which cannot run on the JVM under Robolectric).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
