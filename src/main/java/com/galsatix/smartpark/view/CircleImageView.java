/*
 * Clips image drawing to a circle by wrapping the normal ImageView draw in a canvas clip.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest centred circle (round avatars).
 */
public class CircleImageView extends ImageView {
    /**
     * One path is reused and reset on every draw, so onDraw allocates nothing.
     */
    private final Path mPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // The radius is half the shorter side, so a 200×120 px view gets a 60 px circle centred at
        // (100, 60).
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        // save and restore limit the clip to the image, so later drawing on this canvas is not
        // clipped.
        canvas.restore();
    }
}
