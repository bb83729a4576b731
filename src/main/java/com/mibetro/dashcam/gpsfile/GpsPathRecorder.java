/*
 * Records one drive path from a stream of GpsPoints. Subclasses call onPoint from writeLine.
 * onPoint opens a file in workDir at the first valid point and tracks max speed, total distance
 * and a far-from-start sample ratio. It queues raw lines for writing on the given Handler's
 * thread. A lock-guarded counter of pending writes lets closeWriter wait for queued lines before
 * closing. A caller ends the path with commitPath or discardPath. commitPath moves the file to
 * finalDir and reports a JSON summary to the application only if the path passes its thresholds.
 * Otherwise the work file is deleted.
 */
package com.mibetro.dashcam.gpsfile;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public abstract class GpsPathRecorder {

    /**
     * Holds the first valid point's time and coordinates, plus the work file name, for the current
     * path.
     */
    private static class PathFileInfo {
        long startTime;
        double startLongitude;
        double startLatitude;
        String fileName;

        PathFileInfo(long startTime, double startLatitude, double startLongitude, String fileName) {
            this.startTime = startTime;
            this.startLatitude = startLatitude;
            this.startLongitude = startLongitude;
            this.fileName = fileName;
        }
    }

    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_AVG_SPEED = "avgSpeed";
    private static final String KEY_MAX_SPEED = "maxSpeed";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_PATH = "path";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_MODULE = "module";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_UPLOAD = "upload";
    private static final String KEY_PATH_LEVEL = "pathLevel";

    private String workDir;
    private String finalDir;
    /**
     * Largest positive speed seen across valid points.
     */
    private double maxSpeed = 0d;
    /**
     * Sum, in metres, of the distances between consecutive valid points.
     */
    private double distance = 0d;
    /**
     * Number of sampled valid points that lie 500 m or more from the path start.
     */
    private double farPointCount = 0d;
    /**
     * Incremented on every 100th valid point; farPointCount is measured against this count.
     */
    private int sampleCount = 0;
    private int sampleIndex = 0;
    private GpsPoint lastPoint;
    private PathFileInfo currentPath;
    private BufferedWriter writer = null;

    private long userId;
    private String deviceId;
    private long channel;
    private int module;
    private int deviceType;
    private boolean uploaded;

    private final Object lock = new Object();
    /**
     * Lines posted to the handler but not yet written. It is guarded by lock, raised in postLine
     * and lowered in writeAndFlush.
     */
    private int pendingWrites = 0;
    private Handler handler;
    private String pathLevel;

    GpsPathRecorder(long userId, String deviceId, int deviceType, int module, long channel, String finalDir, String workDir, Handler handler, String pathLevel) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.module = module;
        this.channel = channel;
        this.finalDir = finalDir;
        this.workDir = workDir;
        this.handler = handler;
        this.pathLevel = pathLevel;
    }

    private void deleteFile(String fileName) {
        File file = new File(workDir, fileName);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits for queued writes before closing. It must not run on the handler's own thread: the
     * posted writes could then never run, and the wait would not return. The writer is set to
     * null, so a second call does nothing.
     */
    private void closeWriter() {
        synchronized (lock) {
            if (pendingWrites > 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                writer = null;
            }
        }
    }

    /**
     * Takes longitude before latitude, then reorders them for Location.distanceBetween, which
     * expects latitude first.
     */
    private double distanceMeters(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return Math.abs(results[0]);
    }

    /**
     * Runs on the handler thread. The counter drops even when the writer is already closed or the
     * write fails, so it stays balanced with postLine. When it reaches zero, the thread waiting in
     * closeWriter is woken.
     */
    private void writeAndFlush(String line) {
        synchronized (lock) {
            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            pendingWrites--;
            if (pendingWrites <= 0) {
                lock.notify();
            }
        }
    }

    /**
     * Serialises the path summary with fastjson and hands it to the application via
     * onSessionToken. The summary always carries upload false, and a null or empty pathLevel
     * becomes an empty string.
     */
    private void savePathInfo(long startTime, double avgSpeed, double originalDistance, double originalMaxSpeed, String filePath, Long endTime, String duration) {

        Map<String, Object> map = new HashMap<>();
        map.put(KEY_START_TIME, startTime);
        map.put(KEY_AVG_SPEED, avgSpeed);
        map.put(KEY_MAX_SPEED, originalMaxSpeed);
        map.put(KEY_END_TIME, endTime);
        map.put(KEY_USER_ID, userId);
        map.put(KEY_DURATION, duration);
        map.put(KEY_DISTANCE, originalDistance);
        map.put(KEY_PATH, filePath);
        map.put(KEY_DEVICE_ID, deviceId);
        map.put(KEY_CHANNEL, channel);
        map.put(KEY_MODULE, module);
        map.put(KEY_DEVICE_TYPE, deviceType);
        map.put(KEY_UPLOAD, false);
        map.put(KEY_PATH_LEVEL, TextUtils.isEmpty(pathLevel) ? "" : pathLevel);
        String extraInfo = JSON.toJSONString(map);
        BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        application.onSessionToken(extraInfo);
    }

    /**
     * The counter is raised before posting, so closeWriter cannot miss a line that has been queued
     * but not yet run.
     */
    private void postLine(String line) {
        synchronized (lock) {
            pendingWrites++;
        }
        handler.post(() -> writeAndFlush(line));
    }

    /**
     * Closes the writer and deletes the work file. The final directory and the summary are never
     * touched.
     */
    void discardPath() {
        if (this instanceof DiscardingGpsPathRecorder) {
            return;
        }
        closeWriter();
        if (currentPath != null && currentPath.fileName != null) {
            deleteFile(currentPath.fileName);
        }
    }

    /**
     * A path is kept only if distance is at least 1000 m, maxSpeed is at least 10, the start
     * coordinates are non-zero and enough samples are far from the start. For example, 1000 valid
     * points give 10 samples, so at least 2 must be 500 m or more from the start. Fewer than 100
     * valid points give 0 samples, and the ratio test is then skipped. On success the file moves
     * to finalDir and true is returned. Every other outcome logs the reason, deletes the work file
     * and returns false.
     */
    boolean commitPath() throws IOException {
        if (this instanceof DiscardingGpsPathRecorder) {
            return false;
        }

        closeWriter();

        if (distance >= 1000 && maxSpeed >= 10 && currentPath != null && currentPath.startLongitude != 0 && currentPath.startLatitude != 0 && (sampleCount == 0 || farPointCount / sampleCount >= 0.2)) {
            long endTime = lastPoint.time;
            String duration = DateUtils.formatDuration(currentPath.startTime, endTime);
            // Divides the metre distance by DateUtils.hoursBetween between the path's first and
            // last valid points.
            double avgSpeed = distance / DateUtils.hoursBetween(currentPath.startTime, endTime);
            File newfile = new File(workDir, currentPath.fileName);
            File existFile = new File(finalDir, currentPath.fileName);
            // An older file with the same name in finalDir is deleted first. If the work file is
            // missing, the delete fails or the rename fails, the code falls through to the failure
            // log and deletes the work file.
            if (newfile.exists() && (!existFile.exists() || existFile.delete()) && newfile.renameTo(existFile)) {
                savePathInfo(currentPath.startTime, avgSpeed, distance, maxSpeed, existFile.getAbsolutePath(), endTime, duration);
                AppLogger.debugTag("GpsParseHelper", "savePathInfo startTime:" + currentPath.startTime);
                return true;
            } else {
                AppLogger.debugTag("GpsParseHelper", "file op fail");
            }
        }

        StringBuilder logMsg = new StringBuilder();
        if (uploaded) {
            logMsg.append(currentPath.startTime).
                    append(" path isUpload");
        } else if (currentPath == null) {
            logMsg.append("invalid path no valid data");
        } else {
            logMsg.append("invalid path startTime:").
                    append(currentPath.startTime).
                    append(" distance:").
                    append(distance).
                    append(" maxSpeed:").
                    append(maxSpeed).
                    append(" startLongitude:").
                    append(currentPath.startLongitude).
                    append(" startLatitude:").
                    append(currentPath.startLatitude).
                    append(" numGreater500:").
                    append(farPointCount).
                    append(" sampleCount:").
                    append(sampleCount);
        }

        AppLogger.debugTag("GpsParseHelper", logMsg.toString());
        // When the path was marked uploaded, no work file was ever created, and deleteFile skips
        // it because it checks existence.
        if (currentPath != null && currentPath.fileName != null) {
            deleteFile(currentPath.fileName);
        }
        return false;
    }

    /**
     * Ignores null points, points with an empty raw line, every point once the path is marked
     * uploaded, and points too old. Points that are not valid are still written once a path has
     * started, but they never update the statistics.
     */
    void onPoint(GpsPoint gpsPoint) throws IOException {
        if (gpsPoint == null) {
            return;
        }
        if (TextUtils.isEmpty(gpsPoint.rawLine)) {
            return;
        }
        if (uploaded) {
            return;
        }
        // The cutoff is 9 * 30 days, i.e. 23,328,000,000 ms before the current clock.
        if ((System.currentTimeMillis() - gpsPoint.time) > (9L * 30 * 24 * 3600 * 1000)) {
            AppLogger.warnTag("GpsParseHelper", "Gpsline time is so old " + gpsPoint.time);
            return;
        }
        if (gpsPoint.isValid()) {
            if (currentPath == null) {
                // The file name uses the first valid point's time in seconds, e.g. 1600000000500
                // ms gives "GpsInfo1600000000.txt".
                currentPath = new PathFileInfo(gpsPoint.time, gpsPoint.latitude, gpsPoint.longitude, "GpsInfo" + (gpsPoint.time / 1000) + ".txt");
                // If the application reports this user, device and start time as already on the
                // platform, the path is marked uploaded before any file is opened.
                Pair result = BaseApplication.fromContext(BaseApplication.getAppContext()).queryPlatformState(userId, deviceId, gpsPoint.time);
                if (result != null && result.first != null && (Boolean) result.first) {
                    AppLogger.debugTag("GpsParseHelper", "GpsFile isUpload uid:" + userId + " did:" + deviceId + " time:" + gpsPoint.time);
                    uploaded = true;
                    // mark as uploaded, and will not write to this file, and finally the file will be deleted on commitPath
                    return;
                }

                // FileOutputStream truncates any existing work file of the same name.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(workDir, currentPath.fileName))));
                // A non-empty pathLevel is queued as the file's first line, ahead of every point.
                if (!TextUtils.isEmpty(pathLevel)) {
                    postLine(pathLevel);
                }
            }

            if (gpsPoint.speed > 0) {
                maxSpeed = Math.max(maxSpeed, gpsPoint.speed);
            }
            if (lastPoint != null) {
                distance += distanceMeters(lastPoint.longitude, lastPoint.latitude, gpsPoint.longitude, gpsPoint.latitude);
            }
            lastPoint = gpsPoint;

            sampleIndex++;
            // Only every 100th valid point is measured against the start, e.g. points 100, 200 and
            // 300.
            if (sampleIndex % 100 == 0) {
                sampleCount++;
                double fromStartDistance = distanceMeters(currentPath.startLongitude, currentPath.startLatitude, gpsPoint.longitude, gpsPoint.latitude);
                if (fromStartDistance >= 500) {
                    farPointCount++;
                }
            }
        }

        if (currentPath != null) {
            postLine(gpsPoint.rawLine);
        }
    }

    /**
     * 将原始文本行写入文件
     */
    abstract void writeLine(String rawLine) throws IOException;
}
