/*
 * Resolves an image Uri to a filesystem path. file URIs are checked first, then
 * storage-access-framework document URIs by provider authority, then plain content URIs. The
 * downloads, media and content branches go through queryData, which reads the MediaStore DATA
 * column of the first row. Any case not recognised gives null.
 */
package com.galsatix.smartpark.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Image file helpers. */
public class ImageTool {

    /** File path of a picked or captured image (file:// or content://); null when unknown. */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form prefix:rest, so "primary:DCIM/a.jpg" splits into
            // {"primary", "DCIM/a.jpg"}.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
                // Only the primary volume is mapped to a path; any other volume returns null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A downloads document id is parsed as a numeric row id; a non-numeric id returns
                // null instead of throwing.
                try {
                    Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(DocumentsContract.getDocumentId(uri)));
                    return queryData(context, content, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // The part after the colon selects the row by _ID, so "image:42" queries _ID = 42
                // in the external images table.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            // Only the first row is read. A null cursor or an empty result gives null, and so does
            // a missing DATA column, whose exception is caught. The cursor is closed in finally
            // even after the return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
