/*
 * Keeps a small on-disk thumbnail cache per device, filled either by copying a local file or by
 * downloading through one shared OkHttp client, and trimmed to the two image files whose
 * name-derived keys sort highest. Every entry point resolves its target through thumbFileFor and
 * getDeviceDir, which create the cache root and the device folder on first use, so the folder
 * exists before any copy or listing. Writes go to a sibling .tmp file and are moved into place by
 * rename, or by a copy if the rename fails. enforceCacheLimit runs before each write and again
 * after it. Batch downloads rank URLs by the same key, fetch the top two and report once every one
 * has finished, while reads list only .jpg files, highest key first.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caches up to MAX_CACHED_FILES thumbnails per device, each device in its own folder under the
 * "album_thumbs" folder of the app's files directory, ranked by a date key taken from each file
 * name.
 */
public class AlbumThumbCacheManager {

    private static final String LOG_TAG = "AlbumThumbCacheManager";
    /**
     * Cap used by enforceCacheLimit and getCachedThumbPaths; cacheThumbsFromUrls uses a literal 2
     * instead, so changing this constant does not change how many URLs a batch downloads.
     */
    private static final int MAX_CACHED_FILES = 2;
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile AlbumThumbCacheManager instance;

    private final Context appContext;
    /**
     * One client is shared by all downloads so they share its connection pool and dispatcher
     * threads; the 60-second timeouts decide when a stalled request ends in onFailure.
     */
    private final okhttp3.OkHttpClient httpClient;
    /**
     * Null until getCacheDir first runs, then reused for every later lookup.
     */
    private File cacheDir;

    private AlbumThumbCacheManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whichever
        // Activity first asked for it.
        this.appContext = context.getApplicationContext();
        this.httpClient = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Receives the absolute path of the cached file, or null when the input was invalid or the
     * download or save failed.
     */
    public interface PathCallback {
        void onResult(String path);
    }

    /**
     * Receives the paths that were cached successfully; an empty list means nothing was cached.
     */
    public interface ThumbsCallback {
        void onResult(List<String> paths);
    }

    /**
     * The first caller's context fixes appContext for the life of the process; context arguments
     * from later calls are ignored.
     */
    public static AlbumThumbCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AlbumThumbCacheManager.class) {
                if (instance == null) {
                    instance = new AlbumThumbCacheManager(context);
                }
            }
        }
        return instance;
    }


    // Copy from local file as thumbnail cache (silent, no callback).
    public void cacheThumbFromLocalFile(int deviceType, int dashSn, String node, File sourceFile, String url) {
        // A missing or empty source is rejected before any folder is touched. The url only decides
        // the cache file name; a null url makes thumbFileFor name the file from the current time
        // in milliseconds.
        if (TextUtils.isEmpty(node) || sourceFile == null || !sourceFile.exists() || sourceFile.length() <= 0) {
            AppLogger.debugTag(LOG_TAG, "cacheThumbFromLocalFile: invalid params");
            return;
        }
        try {
            File outputFile = thumbFileFor(deviceType, dashSn, node, url);

            // Equal length is taken as proof that the thumbnail is already cached; the contents
            // are not compared.
            if (outputFile.exists() && outputFile.length() == sourceFile.length()) {
                AppLogger.debugTag(LOG_TAG, "cacheThumbFromLocalFile: already cached, skip copy: " + outputFile.getAbsolutePath());
                return;
            }

            // Trimming first makes room while protecting the target path; the protection matters
            // only if an older file of that name already exists and would otherwise rank for
            // deletion.
            List<String> keepFiles = new ArrayList<>();
            keepFiles.add(outputFile.getAbsolutePath());
            enforceCacheLimit(deviceType, dashSn, node, keepFiles);

            // The .tmp suffix keeps a half-written file out of isImageFile's filter, so
            // enforceCacheLimit does not count or delete it mid-copy.
            File tempFile = new File(outputFile.getAbsolutePath() + ".tmp");

            if (FileUtil.copyFile(sourceFile, tempFile)) {
                // renameTo reports failure by returning false rather than throwing; the temp file
                // is then copied over the target and removed whether or not that copy succeeds.
                if (tempFile.renameTo(outputFile)) {
                    AppLogger.debugTag(LOG_TAG, "cacheThumbFromLocalFile: cached to " + outputFile.getAbsolutePath());
                    // This trim passes no preserve list, so if two other image files have higher
                    // date keys, the file just written is deleted too.
                    enforceCacheLimit(deviceType, dashSn, node, null);
                } else {
                    if (FileUtil.copyFile(tempFile, outputFile)) {
                        tempFile.delete();
                        AppLogger.debugTag(LOG_TAG, "cacheThumbFromLocalFile: cached (copy) to " + outputFile.getAbsolutePath());
                        enforceCacheLimit(deviceType, dashSn, node, null);
                    } else {
                        tempFile.delete();
                        AppLogger.errorTag(LOG_TAG, "cacheThumbFromLocalFile: copy failed");
                    }
                }
            } else {
                AppLogger.errorTag(LOG_TAG, "cacheThumbFromLocalFile: copy source file failed");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }

        } catch (Exception e) {
            // Errors are only logged; this method has no callback, so callers cannot learn that
            // caching failed.
            AppLogger.errorTag(LOG_TAG, "cacheThumbFromLocalFile error: " + e.getMessage());
        }
    }

    // Download and cache thumbnail to local file.
    public void cacheThumbFromUrl(int deviceType, int dashSn, String node, String url, PathCallback callback) {
        // Each return and the IOException handler below call the callback once; onBatchItemDone
        // counts those calls, so a path that skipped it would leave a batch unfinished.
        if (TextUtils.isEmpty(node) || TextUtils.isEmpty(url)) {
            AppLogger.errorTag(LOG_TAG, "cacheThumbFromUrl: deviceId or thumbUrl is empty");
            if (callback != null)
                callback.onResult(null);
            return;
        }

        AppLogger.debugTag(LOG_TAG, "Caching thumb for device: " + deviceType + "_" + dashSn + "_" + node + ", fileName: " + extractFileName(url) + ", url: " + url);
        final File outputFile = thumbFileFor(deviceType, dashSn, node, url);

        // A hit answers on the caller's thread before any request is made; only misses go through
        // OkHttp, whose callbacks run on its own worker threads.
        if (outputFile.exists() && outputFile.length() > 0) {
            AppLogger.debugTag(LOG_TAG, "Thumb already cached, skip download: " + outputFile.getAbsolutePath());
            if (callback != null)
                callback.onResult(outputFile.getAbsolutePath());
            return;
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                AppLogger.errorTag(LOG_TAG, "Failed to download thumb: " + e.getMessage());
                if (callback != null)
                    callback.onResult(null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A status outside 200 to 299, or a missing body, counts as a failed download and
                // reports null.
                if (!response.isSuccessful() || response.body() == null) {
                    AppLogger.errorTag(LOG_TAG, "Failed to download thumb, response code: " + response.code());
                    if (callback != null)
                        callback.onResult(null);
                    return;
                }

                // Recomputed and checked again because another call for the same URL may have
                // saved the file while this request was in flight; in that case the downloaded
                // body is closed unread.
                File outputFile = thumbFileFor(deviceType, dashSn, node, url);

                if (outputFile.exists() && outputFile.length() > 0) {
                    AppLogger.debugTag(LOG_TAG, "Thumb already cached during download, skip save: " + outputFile.getAbsolutePath());
                    if (response.body() != null) {
                        try {
                            response.body().close();
                        } catch (Exception e) {
                            AppLogger.errorTag(LOG_TAG, "Failed to close response body: " + e.getMessage());
                        }
                    }
                    if (callback != null)
                        callback.onResult(outputFile.getAbsolutePath());
                    return;
                }

                // Same pre-trim as the local-file path; keepFiles is passed again to the trims
                // after the save so the new file survives them.
                List<String> keepFiles = new ArrayList<>();
                keepFiles.add(outputFile.getAbsolutePath());
                enforceCacheLimit(deviceType, dashSn, node, keepFiles);
                File tempFile = new File(outputFile.getAbsolutePath() + ".tmp");

                // try-with-resources closes both streams on every exit, including the returns
                // inside the block; bytes are copied through a 4 KB buffer.
                try (InputStream inputStream = response.body().byteStream();
                     FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();

                    // Move the temp file into place
                    if (tempFile.renameTo(outputFile)) {
                        AppLogger.debugTag(LOG_TAG, "Cached thumb to: " + outputFile.getAbsolutePath());
                        // Unlike the local-file path, the new file is protected here even if it
                        // ranks below two others, so the folder may hold more than two image files
                        // afterwards.
                        enforceCacheLimit(deviceType, dashSn, node, keepFiles);

                        if (callback != null)
                            callback.onResult(outputFile.getAbsolutePath());
                        return;
                    } else {
                        AppLogger.errorTag(LOG_TAG, "Failed to rename temp file, trying copy ");
                        if (FileUtil.copyFile(tempFile, outputFile)) {
                            tempFile.delete();
                            AppLogger.debugTag(LOG_TAG, "Cached thumb to path: " + outputFile.getAbsolutePath());
                            enforceCacheLimit(deviceType, dashSn, node, keepFiles);

                            if (callback != null)
                                callback.onResult(outputFile.getAbsolutePath());
                            return;
                        } else {
                            AppLogger.errorTag(LOG_TAG, "Failed to copy temp file");
                            tempFile.delete();
                            if (callback != null)
                                callback.onResult(null);
                            return;
                        }
                    }
                } catch (IOException e) {
                    // A partial write may have left either file behind; both are removed so a
                    // truncated thumbnail is not later treated as cached by the length check
                    // above.
                    AppLogger.errorTag(LOG_TAG, "Failed to save thumb: " + e.getMessage());
                    if (tempFile.exists())
                        tempFile.delete();
                    if (outputFile.exists())
                        outputFile.delete();
                    if (callback != null)
                        callback.onResult(null);
                }
            }
        });
    }

    // Download and cache multiple thumbnails to local files with limit.
    public void cacheThumbsFromUrls(int deviceType, int dashSn, String node, List<String> thumbUrls, ThumbsCallback callback) {
        // Null and empty URLs are dropped; if none remain, the callback still gets an empty list
        // so the caller always hears back.
        if (TextUtils.isEmpty(node) || thumbUrls == null || thumbUrls.isEmpty()) {
            AppLogger.errorTag(LOG_TAG, "cacheThumbsFromUrls: deviceId or thumbUrls is empty");
            if (callback != null)
                callback.onResult(new ArrayList<>());
            return;
        }

        List<String> validUrls = new ArrayList<>();
        for (String url : thumbUrls) {
            if (!TextUtils.isEmpty(url)) {
                validUrls.add(url);
            }
        }

        if (validUrls.isEmpty()) {
            AppLogger.errorTag(LOG_TAG, "cacheThumbsFromUrls: no valid urls");
            if (callback != null)
                callback.onResult(new ArrayList<>());
            return;
        }

        // Descending on the string key from extractDate, so the comparison is lexicographic: key
        // 12345678-9 sorts before 12345678-10 because '9' > '1'. URLs whose file name cannot be
        // extracted get the empty key and sort last.
        validUrls.sort((url1, url2) -> compareUrlDates(url1, url2));
        AppLogger.debugTag(LOG_TAG, "cacheThumbsFromUrls: sorted " + validUrls.size() + " urls for device: " + deviceType + "_" + dashSn + "_" + node);
        for (int i = 0; i < validUrls.size(); i++) {
            String fileName = extractFileName(validUrls.get(i));
            AppLogger.debugTag(LOG_TAG, "  [" + i + "] " + fileName + " (date: " + extractDate(fileName) + ")");
        }

        // Only as many URLs as the cache holds are downloaded; subList is a view of validUrls,
        // which is not modified afterwards.
        int msize = Math.min(validUrls.size(), 2);
        List<String> topUrls = validUrls.subList(0, msize);

        // results is filled from OkHttp threads and from the caller's thread, so additions are
        // synchronized on it in onBatchItemDone; pending counts finished items, failed ones
        // included.
        final List<String> results = new ArrayList<>();
        final AtomicInteger pending = new AtomicInteger(0);
        final int totalCount = topUrls.size();

        AppLogger.debugTag(LOG_TAG, "cacheThumbsFromUrls: downloading top " + totalCount + " latest thumbs");

        for (String url : topUrls) {
            // A cached hit completes synchronously inside this loop, so the batch callback runs on
            // the caller's thread when every item was already cached, and otherwise on an OkHttp
            // thread.
            cacheThumbFromUrl(deviceType, dashSn, node, url, path -> onBatchItemDone(results, pending, totalCount, deviceType, dashSn, node, callback, path));
        }
    }

    // Clear all cached thumbs for all devices.
    public void clearAll() {
        // Only the contents are removed; the album_thumbs folder itself stays, and getCacheDir
        // creates it if it was missing.
        File cacheDirFile = getCacheDir();
        if (cacheDirFile.exists()) {
            File[] files = cacheDirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
            AppLogger.debugTag(LOG_TAG, "Cleared all cached thumbs");
        }
    }

    // Clear cached thumbs matching file name across all devices.
    public void clearThumbsByFileName(String fileNameOrPath) {
        if (TextUtils.isEmpty(fileNameOrPath)) {
            return;
        }
        // Only the base name of the last path segment is compared, so clip_a.MP4 deletes
        // clip_a.jpg and CLIP_A.png in every device folder.
        String targetName = stripExtension(fileNameOrPath);
        if (TextUtils.isEmpty(targetName)) {
            return;
        }
        File cacheDirFile = getCacheDir();
        if (!cacheDirFile.exists() || !cacheDirFile.isDirectory()) {
            return;
        }
        // Files lying directly under the cache root are ignored; only device folders are searched.
        File[] deviceDirs = cacheDirFile.listFiles(File::isDirectory);
        if (deviceDirs == null) {
            return;
        }
        for (File deviceDir : deviceDirs) {
            deleteMatchingThumbs(deviceDir, targetName);
        }
    }

    // Clear cached thumbs for a specific device.
    public void clearDevice(int deviceType, int dashSn, String node) {
        if (TextUtils.isEmpty(node)) {
            return;
        }
        // getDeviceDir creates the folder if it is absent, so the check below passes and that
        // folder is deleted again; the end state is the same either way.
        File deviceDir = getDeviceDir(deviceType, dashSn, node);
        if (deviceDir.exists() && deviceDir.isDirectory()) {
            deleteRecursively(deviceDir);
            AppLogger.debugTag(LOG_TAG, "Deleted cached thumbs for device: " + deviceType + "_" + dashSn + "_" + node);
        }
    }

    /**
     * Returns at most MAX_CACHED_FILES absolute paths, highest date key first. Only names ending
     * in .jpg in any case are listed, so .png thumbnails that thumbFileFor kept from other URLs
     * count toward the limit but are not returned. Calling this also creates the device folder if
     * it is missing.
     */
    public List<String> getCachedThumbPaths(int deviceType, int dashSn, String node) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(node)) {
            return result;
        }
        File deviceDir = getDeviceDir(deviceType, dashSn, node);
        if (!deviceDir.exists() || !deviceDir.isDirectory()) {
            return result;
        }
        File[] files = deviceDir.listFiles((f, name) -> isJpegFile(f, name));
        if (files == null || files.length == 0) {
            return result;
        }
        Arrays.sort(files, (f1, f2) -> compareThumbFilesByDate(f1, f2)); // 最新的在前
        Set<String> seenPaths = new HashSet<>();
        for (int i = 0; i < files.length && result.size() < MAX_CACHED_FILES; i++) {
            // Empty files are skipped without being deleted and do not use up a result slot.
            if (files[i].exists() && files[i].length() > 0) {
                String absolutePath = files[i].getAbsolutePath();
                // Names that differ only in case, such as A.JPG and a.jpg, normalize to the same
                // key; the one sorted later is deleted from disk, not just skipped. The loop stops
                // once the result is full, so duplicates further down stay on disk.
                String normalizedPath = normalizeFilePath(absolutePath);
                if (!seenPaths.contains(normalizedPath)) {
                    seenPaths.add(normalizedPath);
                    result.add(absolutePath);
                } else {
                    boolean deleted = files[i].delete();
                    AppLogger.debugTag(LOG_TAG, "getCachedThumbPaths: deleted duplicate file (case-insensitive): " + files[i].getName() + ", deleted: " + deleted);
                }
            }
        }
        return result;
    }

    /**
     * Descending on extractDate's string key, the same order compareThumbFilesDesc gives.
     */
    private int compareThumbFilesByDate(File f1, File f2) {
        String date1 = extractDate(f1.getName());
        String date2 = extractDate(f2.getName());
        return date2.compareTo(date1);
    }

    /**
     * Only the file name is lowercased, base and extension separately; the parent folder keeps its
     * case. With no parent, just the lowercased name is returned.
     */
    private String normalizeFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        try {
            File file = new File(filePath);
            String parentPath = file.getParent();
            String fileName = file.getName();
            int lastDot = fileName.lastIndexOf('.');
            String baseName;
            String ext;
            if (lastDot > 0) {
                baseName = fileName.substring(0, lastDot).toLowerCase();
                ext = fileName.substring(lastDot + 1).toLowerCase();
                fileName = baseName + "." + ext;
            } else {
                fileName = fileName.toLowerCase();
            }
            if (parentPath != null) {
                File normalizedFile = new File(parentPath, fileName);
                return normalizedFile.getAbsolutePath();
            }
            return fileName;
        } catch (Exception e) {
            AppLogger.errorTag(LOG_TAG, "Failed to normalize file path: " + filePath + ", error: " + e.getMessage());
            return filePath.toLowerCase();
        }
    }

    /**
     * Runs once per item; the call whose increment reaches totalCount trims the folder with the
     * saved paths protected and then delivers results, in completion order rather than date order.
     */
    private void onBatchItemDone(List<String> results, AtomicInteger pending, int totalCount, int deviceType, int dashSn, String node, ThumbsCallback callback, String path) {
        synchronized (results) {
            if (path != null) {
                results.add(path);
            }
        }
        if (pending.incrementAndGet() == totalCount) {
            trimCache(deviceType, dashSn, node, results);
            if (callback != null) {
                callback.onResult(results);
            }
        }
    }

    /**
     * The batch's saved paths become the preserve list, so none of them is deleted by this trim.
     */
    private void trimCache(int deviceType, int dashSn, String node, List<String> keepPaths) {
        enforceCacheLimit(deviceType, dashSn, node, keepPaths);
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory;
     * delete failures are ignored.
     */
    private void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    private void deleteMatchingThumbs(File deviceDir, String targetName) {
        if (!deviceDir.exists() || !deviceDir.isDirectory()) {
            return;
        }
        // Only entries directly inside this folder are checked; subfolders are not searched.
        File[] files = deviceDir.listFiles((dir, name) -> matchesThumbName(targetName, dir, name));
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean deleted = file.delete();
            AppLogger.debugTag(LOG_TAG, "deleteCachedThumbByFileName: " + file.getName() + ", deleted: " + deleted);
        }
    }

    private boolean matchesThumbName(String targetName, File dir, String name) {
        String lower = name.toLowerCase();
        // The extension test lowercases first, so x.PNG qualifies just like x.png.
        if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".png")) {
            return false;
        }
        return targetName.equalsIgnoreCase(stripExtension(name));
    }

    /**
     * Keeps the MAX_CACHED_FILES image files with the highest date keys and deletes the rest,
     * except paths listed exactly in preserveFiles. Preserved files still hold their place in the
     * ranking: with keys c > b > a and a's path preserved, nothing is deleted and three files
     * remain; with no preserve list, a is deleted.
     */
    private void enforceCacheLimit(int deviceType, int dashSn, String node, List<String> preserveFiles) {
        try {
            File deviceDir = getDeviceDir(deviceType, dashSn, node);
            if (!deviceDir.exists() || !deviceDir.isDirectory()) {
                return;
            }

            File[] files = deviceDir.listFiles((dir, name) -> isImageFile(dir, name));
            // With two or fewer image files there is nothing to trim, so no sorting or logging
            // happens.
            if (files == null || files.length <= MAX_CACHED_FILES) {
                return;
            }

            // Files with equal keys keep the order listFiles returned, which is not defined, so
            // which of them gets deleted is not fixed.
            Arrays.sort(files, (f1, f2) -> compareThumbFilesDesc(f1, f2));
            AppLogger.debugTag(LOG_TAG, "ensureCacheLimit: total files: " + files.length + ", keeping: " + MAX_CACHED_FILES);

            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String date = extractDate(fileName);
                AppLogger.debugTag(LOG_TAG, "  [" + i + "] " + fileName + " (date: " + date + ")");
            }

            for (int i = MAX_CACHED_FILES; i < files.length; i++) {
                File fileToDelete = files[i];
                String fileToDeletePath = fileToDelete.getAbsolutePath();
                String fileName = fileToDelete.getName();
                String date = extractDate(fileName);

                boolean shouldPreserve = false;
                if (preserveFiles != null) {
                    for (String preservePath : preserveFiles) {
                        // Matching is exact on absolute paths; callers pass getAbsolutePath()
                        // values built from this same device folder.
                        if (fileToDeletePath.equals(preservePath)) {
                            shouldPreserve = true;
                            AppLogger.debugTag(LOG_TAG, "ensureCacheLimit: excluded file [" + i + "] " + fileName + " (date: " + date + ")");
                            break;
                        }
                    }
                }

                if (!shouldPreserve) {
                    boolean deleted = fileToDelete.delete();
                    AppLogger.debugTag(LOG_TAG, "ensureCacheLimit: deleted old file [" + i + "] " + fileName + " (date: " + date + "), deleted: " + deleted);
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so a failed trim does not abort the copy or
            // download that called it.
            AppLogger.errorTag(LOG_TAG, "Failed to ensure cache limit: " + e.getMessage());
        }
    }

    /**
     * Matches .jpg, .jpeg and .png in any case; .tmp files written during a save do not match.
     */
    private static boolean isImageFile(File dir, String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    /**
     * Narrower than isImageFile: only .jpg in any case, which is the extension thumbFileFor gives
     * to thm, jpg and jpeg sources.
     */
    private static boolean isJpegFile(File dir, String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg");
    }

    private int compareThumbFilesDesc(File f1, File f2) {
        String date1 = extractDate(f1.getName());
        String date2 = extractDate(f2.getName());
        return date2.compareTo(date1);
    }

    /**
     * Builds the sort key from a file name. With the extension removed, a name of three or more
     * underscore parts yields its first three parts, so abc_01_02_x.jpg gives abc_01_02.
     */
    private String extractDate(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        try {
            int lastDotIndex = fileName.lastIndexOf('.');
            String nameWithoutExt;
            // lastDotIndex > 0 keeps a name that starts with its only dot, such as .x, whole.
            if (lastDotIndex > 0) {
                nameWithoutExt = fileName.substring(0, lastDotIndex);
            } else {
                nameWithoutExt = fileName;
            }
            String[] parts = nameWithoutExt.split("_");
            if (parts.length >= 3) {
                return parts[0] + "_" + parts[1] + "_" + parts[2];
            }

            // Only the first two dash parts are used. For CAM12345678-9.jpg the loop below tries
            // 8-character windows from the right of the prefix and returns 12345678-9.
            parts = nameWithoutExt.split("-");
            if (parts.length >= 2) {
                String prefix = parts[0];
                String suffix = parts[1];
                if (prefix.length() >= 8) {
                    for (int i = prefix.length() - 8; i >= 0; i--) {
                        String possibleDate = prefix.substring(i, i + 8);
                        if (possibleDate.matches("\\d{8}")) {
                            return possibleDate + "-" + suffix;
                        }
                    }
                }

                // Used when no eight digits are adjacent: digits scattered through the prefix are
                // gathered and the last eight kept, so a1b2c3d4e5f6g7h8-x gives 12345678-x.
                String cleanPrefix = prefix.replaceAll("[^0-9]", "");
                if (cleanPrefix.length() >= 8) {
                    return cleanPrefix.substring(cleanPrefix.length() - 8) + "-" + suffix;
                }

                // With fewer than eight digits, the prefix and the second part are returned as is;
                // any parts after a second dash are dropped.
                return prefix + "-" + suffix;
            }

            return nameWithoutExt;
        } catch (Exception e) {
            return fileName;
        }
    }

    /**
     * Takes the text after the last slash, ignoring a query string, and appends .jpg when it has
     * no dot. Returns null for an empty URL, one with no slash, or one ending in a slash: .../dir/
     * gives null while .../dir/clip?x=1 gives clip.jpg.
     */
    private String extractFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            int queryIndex = url.indexOf('?');
            String path;
            // A '?' at index 0 is not treated as the start of a query, so the whole string is kept
            // as the path.
            if (queryIndex > 0) {
                path = url.substring(0, queryIndex);
            } else {
                path = url;
            }
            int lastSlashIndex = path.lastIndexOf('/');
            if (lastSlashIndex >= 0 && lastSlashIndex < path.length() - 1) {
                String fileName = path.substring(lastSlashIndex + 1);
                if (!fileName.contains(".")) {
                    fileName = fileName + ".jpg";
                }
                return fileName;
            }
        } catch (Exception e) {
            AppLogger.errorTag(LOG_TAG, "Failed to extract file name from url: " + url + ", error: " + e.getMessage());
        }
        return null;
    }

    private int compareUrlDates(String url1, String url2) {
        String fileName1 = extractFileName(url1);
        String fileName2 = extractFileName(url2);
        // A null file name gives the empty key, which compares lowest and so sorts last in this
        // descending order.
        String date1 = extractDate(fileName1);
        String date2 = extractDate(fileName2);
        return date2.compareTo(date1);
    }

    private String stripExtension(String fileNameOrPath) {
        if (TextUtils.isEmpty(fileNameOrPath)) {
            return null;
        }
        // Only the forward slash is treated as a separator. A leading dot is not stripped, so .jpg
        // stays .jpg.
        int slashIndex = fileNameOrPath.lastIndexOf('/');
        String name = slashIndex >= 0 ? fileNameOrPath.substring(slashIndex + 1) : fileNameOrPath;
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex > 0) {
            return name.substring(0, dotIndex);
        }
        return name;
    }

    private File thumbFileFor(int deviceType, int dashSn, String node, String url) {
        // Lowercases the extension and maps thm, jpg and jpeg to .jpg, so a URL ending in
        // /dir/clip_a_b.THM?x=1 becomes clip_a_b.jpg in the device folder, and PNG becomes .png.
        // With no extractable name, a millisecond timestamp is used, so such calls get a new name
        // each time unless two land in the same millisecond.
        String originalFileName = extractFileName(url);
        if (originalFileName == null) {
            originalFileName = System.currentTimeMillis() + ".jpg";
        } else {
            int lastDotIndex = originalFileName.lastIndexOf('.');
            if (lastDotIndex > 0) {
                String nameWithoutExt = originalFileName.substring(0, lastDotIndex);
                String ext = originalFileName.substring(lastDotIndex + 1).toLowerCase();
                if (ext.equals("thm") || ext.equals("jpg") || ext.equals("jpeg")) {
                    originalFileName = nameWithoutExt + ".jpg";
                } else {
                    originalFileName = nameWithoutExt + "." + ext;
                }
            } else {
                originalFileName = originalFileName + ".jpg";
            }
        }
        File deviceDir = getDeviceDir(deviceType, dashSn, node);
        return new File(deviceDir, originalFileName);
    }

    private File getDeviceDir(int deviceType, int dashSn, String node) {
        // The folder name joins type, serial and node with underscores, and the folder is created
        // on lookup if absent, including from the read and clear methods.
        String deviceIdStr = deviceType + "_" + dashSn + "_" + node;
        File deviceDir = new File(getCacheDir(), deviceIdStr);
        if (!deviceDir.exists()) {
            deviceDir.mkdirs();
        }
        return deviceDir;
    }

    private File getCacheDir() {
        if (cacheDir == null) {
            // The root lies in the app's private files directory, so Android removes it along with
            // the app's data.
            cacheDir = new File(appContext.getFilesDir(), "album_thumbs");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }
}
