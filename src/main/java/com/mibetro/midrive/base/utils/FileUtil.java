/*
 * Resolves the app's working directories from the application context, preferring app-specific
 * external storage and falling back to internal storage when the external one is unavailable. Each
 * directory is created through ensure before its path is returned. The copy, read, zip and unzip
 * helpers stream data in 8 KB chunks. Most of them catch IOException, log it through AppLogger and
 * answer false or null, while unzipFile lets it propagate. Size formatting walks up the 1024-based
 * units from whatever unit the number is given in.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The app's directories (app-specific external storage, falling back to internal storage) and
 * file helpers. Directories are created when asked for.
 */
public class FileUtil {

    private static Context context() {
        return BaseApplication.getAppContext();
    }

    /**
     * mkdirs also creates missing parents, so a nested name such as "a/b" works in one call; the
     * absolute path is returned whether or not creation succeeded.
     */
    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getFilesRootPath() {
        // getExternalFilesDir returns null when shared storage is not available, and that is the
        // case that selects internal storage.
        File dir = context().getExternalFilesDir(null);
        return ensure(dir != null ? dir : context().getFilesDir());
    }

    public static String getCacheRootPath() {
        File dir = context().getExternalCacheDir();
        return ensure(dir != null ? dir : context().getCacheDir());
    }

    public static String getFilesSubPath(String name) {
        return ensure(new File(getFilesRootPath(), name));
    }

    public static String getCacheSubPath(String name) {
        return ensure(new File(getCacheRootPath(), name));
    }

    public static String getStorageDir(String name) {
        return getFilesSubPath(name);
    }

    /**
     * The log directory: under the app's files (useNewLogDir) or under its internal storage.
     */
    public static String getLogDirPathByLocation(boolean useNewLogDir) {
        if (useNewLogDir) {
            return getFilesSubPath("log");
        }
        // The old location stays on internal storage even when external storage exists.
        return ensure(new File(context().getFilesDir(), "log"));
    }

    public static String getTempDirPath() {
        return getCacheSubPath("temp");
    }

    public static File getTempDir() {
        return new File(getTempDirPath());
    }

    public static String getAvatarDirPath() {
        return getFilesSubPath("avatar");
    }

    public static String getRsdDirPath() {
        return getFilesSubPath("rsd");
    }

    public static String getCameraDirPath() {
        return getFilesSubPath("camera");
    }

    public static String getDownloadDirPath() {
        return getFilesSubPath("download");
    }

    /**
     * The companion data file (.rsd, in the rsd directory) of the media file at path.
     */
    public static File getRsdFile(String mediaPath) {
        // Only the file name is used: "/x/VID_1.mp4" maps to "VID_1.rsd" in the rsd directory. A
        // name with no dot, or whose only dot comes first such as ".abc", keeps its whole name.
        String name = new File(mediaPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(getRsdDirPath(), name + ".rsd");
    }

    public static long getExternalAvailableSize() {
        // Measures the volume holding the files root, which is internal storage when the fallback
        // was taken.
        StatFs stat = new StatFs(getFilesRootPath());
        return stat.getAvailableBytes();
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete refuses a non-empty directory; listFiles gives
        // null on an I/O error, and then the final delete simply fails.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // The result reflects only this top-level delete; a child that could not be removed shows
        // up as this delete failing.
        return file.delete();
    }

    public static boolean deleteFileOrDir(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    public static boolean copyFile(String from, String to) {
        return !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to) && copyFile(new File(from), new File(to));
    }

    public static boolean copyFile(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        // Missing parent directories of the target are made first so the output stream can be
        // opened.
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The input is closed twice, here and by writeStreamToFile; a second close on a
        // FileInputStream has no effect.
        try (InputStream in = new FileInputStream(from)) {
            return writeStreamToFile(to, in);
        } catch (IOException e) {
            AppLogger.error("FileUtil copyFile", e);
            return false;
        }
    }

    /**
     * Takes ownership of in: it is closed in every case. An existing file is truncated, and a
     * failure mid-copy can leave a partial file behind.
     */
    public static boolean writeStreamToFile(File file, InputStream in) {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            AppLogger.error("FileUtil writeStreamToFile", e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The file's bytes, or null when it can't be read.
     */
    public static byte[] readFileBytes(File file) {
        // Holds the whole file in memory. A missing file throws FileNotFoundException, which is an
        // IOException, so it also ends in the null result.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            AppLogger.error("FileUtil readFileBytes", e);
            return null;
        }
    }

    /**
     * Catches every Exception, not only IOException, so close errors never reach the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Zips the file or directory at srcPath into zipPath.
     */
    public static boolean zipFile(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // A directory is zipped without its own name as a top folder: "logs" holding a.txt and
            // sub/b.txt gives entries "a.txt" and "sub/b.txt". A single file is stored under its
            // own name.
            addToZip(zos, src, src.isDirectory() ? "" : src.getName());
            return true;
        } catch (IOException e) {
            AppLogger.error("FileUtil zipFile", e);
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zos, File file, String name) throws IOException {
        // Only files become entries, so empty directories are left out of the archive.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Zip entry names use "/" whatever the platform separator is.
                    addToZip(zos, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                zos.write(buffer, 0, n);
            }
        }
        zos.closeEntry();
    }

    /**
     * Unpacks the zip beside it, into a directory named after it; returns the files written.
     */
    public static List<File> unzipFile(File zip) throws IOException {
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        // "data.zip" unpacks into "data"; a name with no dot, or with its dot first like ".zip",
        // gets "_unzip" appended instead.
        File outDir = new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_unzip");
        List<File> files = new ArrayList<>();
        String outCanonical = outDir.getCanonicalPath();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                // Compares canonical paths so that an entry such as "../x", which would land
                // outside outDir, is skipped. The trailing separator stops a sibling like "data2"
                // from passing as inside "data".
                if (!out.getCanonicalPath().startsWith(outCanonical + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are made for each file because a file's entry can come
                // without, or before, an entry for its directory.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so the outer loop moves on to the next entry.
                    while ((n = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
                // Only written files are listed, not directories; if an IOException escapes, the
                // files already written stay on disk.
                files.add(out);
            }
        }
        return files;
    }

    /**
     * The file path behind a content or file uri, or null.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path. Any other scheme is looked up in the content
        // resolver's DATA column, and the result is null when no row comes back or the query
        // throws.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            AppLogger.error("FileUtil getPathFromUri", e);
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * e.g. 1536 -> "1.5KB" with 1 decimal; the unit grows from B through KB, MB, GB.
     */
    public static String formatFileSize(long bytes, int decimals) {
        return formatSizeWithSuffix(bytes, "B", decimals);
    }

    public static String formatFileSize(long bytes, String unit, int decimals) {
        return formatSizeWithSuffix(bytes, unit == null ? "B" : unit, decimals);
    }

    public static String formatSize(long size, String unit, int decimals) {
        return formatSizeWithSuffix(size, unit, decimals);
    }

    /**
     * size counted in unit (B, KB, MB, GB), shown in the largest unit that keeps it at least 1.
     */
    public static String formatSizeWithSuffix(long size, String unit, int decimals) {
        // Example: 1536 with unit "B" and 1 decimal divides once to 1.5 and gives "1.5KB"; 5 with
        // "mb" and 0 decimals gives "5MB". An unknown or null unit counts as bytes, and values of
        // 1024 TB and above stay in TB.
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int index = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].equalsIgnoreCase(unit)) {
                index = i;
                break;
            }
        }
        double value = size;
        while (value >= 1024 && index < units.length - 1) {
            value /= 1024;
            index++;
        }
        // Negative decimals count as 0, and Locale.US keeps the decimal point a dot whatever the
        // device language.
        return String.format(Locale.US, "%." + Math.max(decimals, 0) + "f%s", value, units[index]);
    }
}
