package com.mibetro.midrive.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Uri helpers: the file behind a content/file uri, and whether a web url leaves the browser
 * (a scheme other than http, https, file, about, data or javascript).
 */
public class UriUtils {

    public static boolean isCustomScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
                return false;
            default:
                return true;
        }
    }

    /**
     * A readable file path for uri: the path of a file uri, the media store's path of a content
     * uri, or else a copy of the content in the cache directory. Null when nothing can be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = "uri_" + System.currentTimeMillis();
        }
        File copy = new File(FileUtil.getCacheSubPath("uri"), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null && FileUtil.writeStreamToFile(copy, in)) {
                return copy.getAbsolutePath();
            }
        } catch (Exception e) {
            AppLogger.errorTag("UriUtils", "getFilePath " + uri, e);
        }
        return null;
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            AppLogger.errorTag("UriUtils", "query " + column + " " + uri + " " + e);
        }
        return null;
    }
}
