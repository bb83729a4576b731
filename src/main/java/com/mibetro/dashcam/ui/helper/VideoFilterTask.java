/*
 * Runs VideoUtils.filterStream over a video file as a Runnable and reports back on the main
 * thread. run writes to temp.mp4 beside the source and replaces the source with it on success. It
 * then posts MSG_FILTER_OK or MSG_FILTER_FAILED to a Handler on the main looper, which calls
 * FilterCallback.
 */
package com.mibetro.dashcam.ui.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.mibetro.midrive.base.utils.AppLogger;

import java.io.File;

import tv.danmaku.ijk.media.viewer.VideoUtils;

public class VideoFilterTask implements Runnable {

    private static final String TAG = "u";

    private static final int MSG_FILTER_OK = 1;
    private static final int MSG_FILTER_FAILED = 2;

    /**
     * Bound to the main looper, so FilterCallback methods run on the UI thread whatever thread
     * runs this task.
     */
    private Handler handler = new FilterResultHandler(Looper.getMainLooper());

    private FilterCallback callback;

    private String sourcePath;
    private String tempPath;
    private String filterParams;
    private String sourceDir;

    public VideoFilterTask(FilterCallback callback, File sourceFile, String filterParams) {
        this.callback = callback;
        this.sourcePath = sourceFile.getAbsolutePath();
        this.filterParams = filterParams;
        this.sourceDir = sourceFile.getParent();
        this.tempPath = new File(sourceDir, "temp.mp4").getAbsolutePath();
    }

    /**
     * Free space is block size times available blocks on the source's volume; if StatFs throws,
     * the check passes and filtering goes ahead.
     */
    protected boolean hasEnoughStorage(long needBytes) {
        try {
            final StatFs statFs = new StatFs(sourceDir);
            long availableSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            statFs.getBlockCountLong();
            if (availableSize < needBytes) {
                AppLogger.debugTag(TAG, "FilterStream error storage unavailable!!");
                return false;
            }
        } catch (Exception ignore) {
            //ignore
        }
        return true;
    }

    @Override
    public void run() {
        boolean keepTemp = false;
        try {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                // Any temp file left over from an earlier run is removed before filtering writes a
                // new one.
                tempFile.delete();
            }
            //check has enough space to filter
            if (!hasEnoughStorage(new File(sourcePath).length() * 1)) {
                handler.sendEmptyMessage(MSG_FILTER_FAILED);
                return;
            }
            boolean filter = VideoUtils.filterStream(sourcePath, tempPath, filterParams);
            AppLogger.errorTag(TAG, "FFMPEG filterStream:" + filter);
            if (filter) {
                // The source is removed first so the rename can take its path; on success the
                // callback gets a File for that same path.
                new File(sourcePath).delete();
                if (new File(tempPath).renameTo(new File(sourcePath))) {
                    handler.sendEmptyMessage(MSG_FILTER_OK);
                } else {
                    keepTemp = true;
                    AppLogger.errorTag(TAG, "FilterStream rename failed, filtered file kept at " + tempPath);
                    handler.sendEmptyMessage(MSG_FILTER_FAILED);
                }
            } else {
                handler.sendEmptyMessage(MSG_FILTER_FAILED);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e);
            handler.sendEmptyMessage(MSG_FILTER_FAILED);
        } finally {
            // Removes the temp file unless it holds the only copy after a failed rename. After a
            // successful rename it no longer exists.
            File tempFile = new File(tempPath);
            if (!keepTemp && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    public interface FilterCallback {
        void onFilterSucceeded(File file);

        void onFilterFailed();
    }

    public class FilterResultHandler extends Handler {

        public FilterResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success hands back a new File for the original path, which now holds the filtered
            // video; a null callback drops the result.
            switch (msg.what) {
                case VideoFilterTask.MSG_FILTER_OK:
                    if (callback != null) {
                        callback.onFilterSucceeded(new File(sourcePath));
                    }
                    break;
                case VideoFilterTask.MSG_FILTER_FAILED:
                    if (callback != null) {
                        callback.onFilterFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
