/*
 * Sums the byte sizes of the internal and external cache folders by walking each tree, then hands
 * the total to FileUtil.formatFileSize for display.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;

import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;

/**
 * Size of the app's caches (internal and external cache folders), as the settings page shows it.
 */
public class CacheUtils {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable; getFolderSize
        // counts that as zero.
        size += getFolderSize(context.getExternalCacheDir());
        return FileUtil.formatFileSize(size, 2);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable folder or on an I/O error, so such a folder
        // adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The recursion adds every file below this folder, at any depth.
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
