/*
 * Loads one image per call on its own background thread. A cache file that decodes is used first;
 * otherwise the bytes are downloaded, decoded and, if they form a bitmap, written to the cache
 * file. The result goes to the main looper through a handler made in the constructor. The view's
 * tag, set to the url before loading, decides whether the result still belongs to that view.
 */
package com.galsatix.jsjklibrary.connective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads images from the network into views. */
public class HttpPostRequestCommon {

    /**
     * Bound to the main looper, so view updates posted from the worker thread run on the UI
     * thread.
     */
    private final Handler mMainHandler;

    public HttpPostRequestCommon(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Shows loadingResId, then the image at url (errorResId on failure). With a savePath the image
     * is kept in savePath + the last path segment of cacheKey and read from there next time.
     */
    public void loadImageForSingleWithCache(final ImageView imageView, final String url, int loadingResId,
                                            final int errorResId, String savePath, String cacheKey) {
        imageView.setImageResource(loadingResId);
        // The tag records which url the view is waiting for; the posted check compares against it.
        imageView.setTag(url);
        final File cacheFile = TextUtils.isEmpty(savePath) || TextUtils.isEmpty(cacheKey) ? null
                : new File(savePath, String.valueOf(Uri.parse(cacheKey).getLastPathSegment()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (cacheFile != null && cacheFile.isFile()) {
                        bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                    }
                    // Also reached when the cache file exists but does not decode; it is then
                    // downloaded again.
                    if (bitmap == null) {
                        byte[] data = download(url);
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null && cacheFile != null) {
                            // Bytes that did not decode are not stored.
                            cacheFile.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(cacheFile);
                            try {
                                out.write(data);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in reading, downloading or writing leaves bitmap as it was. The
                    // view therefore gets errorResId unless decoding had already succeeded.
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another url meanwhile.
                        if (url == null ? imageView.getTag() != null : !url.equals(imageView.getTag())) {
                            // Example: a list row asks for url A, then B; A's late result sees tag
                            // B and is dropped.
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else {
                            imageView.setImageResource(errorResId);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect and read phases each fail after 15 seconds, and the view then shows
        // errorResId.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any status other than 200, such as 404 or 304, becomes an IOException carrying the
            // code and the url.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads the whole body into memory in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
