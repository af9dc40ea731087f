// Stands in for Fresco's SimpleDraweeView (see Fresco): an ImageView that shows a drawable-id ("res"),
// file or http(s) URI, downloading on a background thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DraweeController controller) {
        show(controller == null ? null : controller.getUri());
    }

    public void setImageURI(String uri) {
        show(uri == null ? null : Uri.parse(uri));
    }

    private void show(final Uri uri) {
        // The view tag marks the URI being shown, which Fresco leaves to the app, so a tag the app
        // sets is overwritten.
        setTag(uri);
        setImageDrawable(null);
        if (uri == null || uri.getScheme() == null) {
            return;
        }
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("file".equals(uri.getScheme())) {
            setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        } else {
            // Each remote load runs on a new thread with no cache, unlike Fresco's cached
            // pipeline.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Bitmap loaded = bitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(getTag()) && loaded != null) {
                                setImageBitmap(loaded);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
