/*
 * Turns a picked Uri into a filesystem path. getPath chooses the route by scheme and authority: a
 * file Uri gives its path directly, a document Uri is resolved from its document id, and other
 * content Uris are resolved through getDataColumn, which reads the DATA column of the first
 * matching row. Every route that cannot reach a local file yields null.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked Uri, for uploads from a web view.
 */
public class MediaUtility {

    /**
     * The file's path, or null when the Uri names no local file.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, cannot name a local file.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id is "<type>:<id>", e.g. "primary:Download/a.pdf" or "image:42".
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            // An id like "primary:Download/a.pdf" becomes the external storage directory plus
            // "/Download/a.pdf". Ids on any other volume, or ids without a colon, give null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(typeAndId[0]) && typeAndId.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + typeAndId[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && typeAndId.length > 1) {
                // Any type other than image or video is looked up in the audio table. For example,
                // "image:42" queries the Images table for the row whose _ID is 42.
                Uri contentUri = "image".equals(typeAndId[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(typeAndId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{typeAndId[1]});
            }
            return null;
        }

        // Content Uris that are not documents are queried directly, with no selection.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path. Only the first row is read.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
