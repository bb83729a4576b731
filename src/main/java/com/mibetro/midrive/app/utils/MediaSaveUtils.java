/*
 * Copies or moves a captured photo or video into the shared DCIM album and returns the file that
 * ends up there. On Android Q and newer, saveToPublicAlbum first inserts a pending MediaStore row,
 * streams the bytes into it, clears the pending flag and resolves the row back to a file path. If
 * that yields no existing file, or on older versions, saveToDcimLegacy moves the file into DCIM
 * with a timestamped name. If the move fails, it copies the file to the download directory
 * instead. Separate helpers look up an existing image or video URI by file name, build
 * collision-free names, and copy a video into DCIM with a media scan.
 */
package com.mibetro.midrive.app.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.mibetro.dashcam.utils.DateUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.UriUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * SaveUtils
 */
public class MediaSaveUtils {
    private static final String TAG = "SaveUtils";

    // 出错时copy回原默认路径
    private static File copyToInternal(File folder, File internalDirFile) {
        try {
            if (!folder.getAbsolutePath().equals(internalDirFile.getAbsolutePath())) {
                FileUtil.copyFile(folder, internalDirFile);
            }
            AppLogger.debugTag(TAG, "fail copy file into internal path");
            return internalDirFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }

    private static String buildFileName(boolean isVideo, String oriName) {
        // Strips only the last extension, then adds a timestamp and a fixed extension. For
        // example, "clip.ts" as a video becomes "clip-" plus a 14-digit yyyyMMddHHmmss stamp plus
        // ".mp4", and "a.b.c" keeps "a.b". A name without a dot is kept whole.
        String nameWithNoExt = oriName.replaceAll("\\.[^.]+$", "");
        String fileName;
        if (isVideo) {
            fileName = nameWithNoExt + "-" + DateUtils.formatMillisAsDate(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp4";
        } else {
            fileName = nameWithNoExt + "-" + DateUtils.formatMillisAsDate(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
        }
        return fileName;
    }

    /**
     * Inserts "(num)" before the first dot of the original name and recurses with num+1 until no
     * file exists. For example, "a.b.jpg" with "a(1).b.jpg" taken returns "a(2).b.jpg". The
     * suffixes never stack, and recursion depth grows with the number of taken names.
     */
    public static File getUniqueFile(File dir, String fileName, int num) {
        File file;
        String newFileName;
        int point = fileName.indexOf(".");
        if (point < 0) {
            newFileName = fileName + "(" + num + ")";
        } else {
            newFileName = fileName.substring(0, point) + "(" + num + ")" + fileName.substring(point);
        }

        file = new File(dir, newFileName);
        if (file.exists()) {
            file = getUniqueFile(dir, fileName, num + 1);
        }
        return file;
    }

    private static void logSavedVideo(String p, Uri u) {
        Log.d("util", "saveVideoToAlbum: " + p + " " + u);
    }

    public static Uri findImageUri(ContentResolver resolver, String imagePath, String imageName) {
        File image = new File(imagePath);
        // A readable file on disk short-circuits the lookup and returns a plain file URI, with no
        // MediaStore query.
        if (image.canRead() && image.exists()) {
            Log.v("util", "query: path: " + "imagePath exists");
            return Uri.fromFile(image);
        }

        Uri imageUri = null;
        String sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC";

        Uri queryUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE
        };
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{imageName};

        try (Cursor cursor = resolver.query(
                queryUri, projection, selection, selectionArgs, sortOrder)) {

            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int typeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

            // Every matching row overwrites imageUri, so the last row in sort order wins. The URI
            // is built on EXTERNAL_CONTENT_URI whichever collection was queried, and no match
            // returns null.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int type = cursor.getInt(typeColumn);
                imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
        }

        return imageUri;
    }

    /**
     * Works like findImageUri, but the display name to match comes from the last segment of
     * videoPath, not from a separate argument.
     */
    public static Uri findVideoUri(ContentResolver resolver, String videoPath) {
        File video = new File(videoPath);
        if (video.canRead() && video.exists()) {
            Log.v("util", "query: path: " + "video  exists");
            return Uri.fromFile(video);
        }

        Uri videoUri = null;
        String sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " ASC";

        Uri queryUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI;


        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
        };

        try (Cursor cursor = resolver.query(
                queryUri, projection, MediaStore.Video.Media.DISPLAY_NAME + " = ?",
                new String[]{video.getName()}, sortOrder)) {

            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int type = cursor.getInt(sizeColumn);
                videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
        }


        return videoUri;
    }

    public static File saveToPublicAlbum(Context context, File file, boolean isVideo) {
        // On Q and newer, a MediaStore result counts only if it resolves to an existing file; a
        // null path or a failed insert falls through to the legacy DCIM move.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File result = saveToMediaStore(context, file, isVideo);
            if (result != null && result.exists()) {
                return result;
            }
        }

        // 回退到传统 DCIM 存储
        return saveToDcimLegacy(context, file, isVideo);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File saveToMediaStore(Context context, File file, boolean isVideo) {
        if (isVideo) {
            return insertVideoToMediaStore(context, file);
        } else {
            return insertImageToMediaStore(context, file);
        }
    }

    private static File saveToDcimLegacy(Context context, File file, boolean isVideo) {
        File publicDir = android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        File internalDirFile = new File(FileUtil.getDownloadDirPath(), file.getName());
        String name = buildFileName(isVideo, file.getName());
        // Nothing moves when DCIM is unavailable or the file already sits directly in DCIM; the
        // original file is returned as is.
        if (null != publicDir && !publicDir.equals(file.getParentFile())) {
            File publicDirFile = new File(publicDir, name);
            // On a collision, the unique name is built from the original file name, not the
            // timestamped one. For example, "clip.ts" becomes "clip(1).ts".
            if (publicDirFile.exists()) {
                publicDirFile = MediaSaveUtils.getUniqueFile(publicDir, file.getName(), 1);
            }
            try {
                // renameTo moves the file without copying. A false result or an exception both
                // fall back to a copy under the download directory, named after the original file.
                if (file.renameTo(publicDirFile)) {
                    return publicDirFile;
                } else {
                    AppLogger.debugTag(TAG, "addSystemMedia rename fail!!");
                    return copyToInternal(file, internalDirFile);
                }
            } catch (Exception e) {
                AppLogger.debugTag(TAG, "addSystemMedia rename fail", e);
                return copyToInternal(file, internalDirFile);
            }
        }
        return file;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File insertImageToMediaStore(Context context, File file) {
        if (file == null || !file.exists()) return null;

        Uri collection = MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        // MediaStore date columns take seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        String relativePath = Environment.DIRECTORY_DCIM;
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, buildFileName(false, file.getName()));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // The row stays pending while the bytes are written, and is only cleared after Files.copy
        // finishes.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) return null;

        OutputStream os = null;
        try {
            os = context.getContentResolver().openOutputStream(uri);
            java.nio.file.Files.copy(file.toPath(), os);
            // The same ContentValues is cleared and reused so the update changes only IS_PENDING.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
            String filePath = UriUtils.getFilePath(context, uri);
            if (!TextUtils.isEmpty(filePath)) {
                return new File(filePath);
            } else {
                return null;
            }
        } catch (Exception e) {
            // If writing fails, the half-written row is deleted so no empty entry stays in the
            // album.
            context.getContentResolver().delete(uri, null, null);
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File insertVideoToMediaStore(Context context, File file) {
        if (file == null || !file.exists()) return null;

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues videoDetail = new ContentValues();
        long now = System.currentTimeMillis() / 1000;
        videoDetail.put(MediaStore.MediaColumns.DATE_ADDED, now);
        videoDetail.put(MediaStore.MediaColumns.DATE_MODIFIED, now);

        videoDetail.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        videoDetail.put(MediaStore.MediaColumns.DISPLAY_NAME, buildFileName(true, file.getName()));
        videoDetail.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        videoDetail.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri insertedVideo = null;
        // Unlike the image path, the insert itself is guarded, so a provider exception returns
        // null before any stream is opened.
        try {
            insertedVideo = contentResolver.insert(MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY), videoDetail);
            if (insertedVideo == null) return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        OutputStream os = null;
        try {
            os = contentResolver.openOutputStream(insertedVideo);
            java.nio.file.Files.copy(file.toPath(), os);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(insertedVideo, values, null, null);

            String filePath = UriUtils.getFilePath(context, insertedVideo);
            if (!TextUtils.isEmpty(filePath)) {
                return new File(filePath);
            } else {
                return null;
            }
        } catch (Exception e) {
            // The row delete is guarded by its own try, so an error while deleting cannot replace
            // the null result.
            try {
                context.getContentResolver().delete(insertedVideo, null, null);
                e.printStackTrace();
            } catch (Exception deleteError) {
                deleteError.printStackTrace();
            }
            return null;
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the video into DCIM under its current name, overwriting any file with that name. It
     * then asks the media scanner to index it, and the scanner's callback only logs.
     */
    private static boolean copyVideoToDcim(Context context , String currentVideoPath) {
        File publicDir = android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        BufferedOutputStream bos = null;
        FileInputStream fis = null;
        File outputFile = new File(currentVideoPath);
        File externalVideoPath = new File(publicDir, outputFile.getName());

        try {
            fis = new FileInputStream(outputFile);
            bos = new BufferedOutputStream(new FileOutputStream(externalVideoPath));
            int length = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns no more bytes. Closing bos in finally
            // flushes the buffered tail to the output file.
            while ((length = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            MediaScannerConnection.scanFile(context,
                    new String[]{externalVideoPath.getAbsolutePath()},
                    new String[]{"video/*"},
                    (p, u) -> logSavedVideo(p, u));
            // Returns true once the scan has been requested, without waiting for the scanner to
            // finish.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) fis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
