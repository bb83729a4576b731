/*
 * Runs url downloads on a fixed pool of daemon threads, one Job per url, and reports each job's
 * events to its DownloadListener through a main-looper Handler. A Job names the local file with
 * the FileStore, may reuse an existing file checked against an md5, streams the body into a
 * sibling ".part" file, checks the md5, renames the file into place and trims the directory to
 * maxCount files. The jobs map holds a url from download() until its Job's run ends, so it both
 * refuses duplicate starts and lets cancel reach the running Call. The builder's settings are read
 * once, in the constructor.
 */
package com.mibetro.midrive.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.download.file.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads urls into a directory over OkHttp, one job per url, and reports each job to its
 * DownloadListener on the main thread. The local name of a url comes from the FileStore
 * (FileNameGenerator by default). Built with DownloadManagerBuilder.
 */
public class DownloadTask {
    /**
     * One client shared by every instance; a read that stalls for 30 s throws inside run and ends
     * the job through the catch block.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Pool size used when the builder's job count is zero or negative.
     */
    private static final int DEFAULT_JOBS = 3;
    /**
     * Minimum gap between progress events while streaming, so a fast download posts about ten per
     * second instead of one per 32 KB buffer.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Context context;
    private File downloadDir;
    private FileStore fileStore;
    /**
     * Every listener call goes through post on this handler, so listeners run on the main thread
     * whichever pool thread runs the job.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent because pool threads remove entries in run's finally while callers add and look
     * them up; keyed by url, so one url has at most one job.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final ExecutorService executor;
    /**
     * File limit for trimDirectory; zero or less keeps every file.
     */
    private final int maxCount;

    protected DownloadTask(DownloadManagerBuilder builder) {
        // Keeps the application context when there is one, and falls back to the given context
        // when it is null.
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.downloadDir = builder.downloadDir != null ? builder.downloadDir : defaultDir(context);
        this.fileStore = builder.fileStore != null ? builder.fileStore : new FileNameGenerator();
        this.maxCount = builder.maxCount;
        this.executor = Executors.newFixedThreadPool(builder.jobs > 0 ? builder.jobs : DEFAULT_JOBS, runnable -> {
            Thread thread = new Thread(runnable, "download");
            thread.setDaemon(true);
            return thread;
        });
    }

    private static File defaultDir(Context context) {
        // External cache when it is available, else internal cache; the "download" subdirectory is
        // created by the first Job that runs.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, "download");
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * Jobs read fileStore when they start running, so a change also applies to queued jobs that
     * have not started yet.
     */
    public void setFileStore(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    /**
     * The local file of url, or null while it has not been downloaded.
     */
    public File getFile(String url) {
        // Named by the current FileStore, so after setFileStore a file saved under the old naming
        // is not found; an in-progress ".part" file never matches.
        File file = new File(downloadDir, fileStore.generate(url));
        return file.exists() ? file : null;
    }

    public File getDownloadedFile(String url) {
        return getFile(url);
    }

    public File getLocalFile(String url) {
        return getFile(url);
    }

    public boolean isDownloading(String url) {
        // Also true for a job still queued behind busy threads.
        return url != null && jobs.containsKey(url);
    }

    /**
     * Starts downloading url. With useExisting a file already there (and matching md5, when one
     * is given) is reported as already downloaded and complete instead of being fetched again.
     * A url already in progress is not started twice.
     */
    public void download(String url, String md5, DownloadListener listener, boolean useExisting) {
        // A duplicate url is ignored: the existing job keeps its own md5 and listener, and the new
        // listener gets no events.
        if (url == null || jobs.containsKey(url)) {
            return;
        }
        Job job = new Job(url, md5, listener, useExisting);
        // Registered before execution, so a cancel or a second start made before the job runs
        // already finds it.
        jobs.put(url, job);
        executor.execute(job);
    }

    public void start(String url, String md5, DownloadListener listener, boolean useExisting) {
        download(url, md5, listener, useExisting);
    }

    public void startDownload(String url, String md5, DownloadListener listener, boolean useExisting) {
        download(url, md5, listener, useExisting);
    }

    public void start(String url) {
        // No listener and no md5: any existing non-empty file is reused as it is.
        download(url, null, null, true);
    }

    /**
     * Cancels the download of url; true if it was running.
     */
    public boolean cancel(String url) {
        Job job = url == null ? null : jobs.get(url);
        if (job == null) {
            return false;
        }
        // Only flags the job and cancels its Call; onCancelled arrives later from the pool thread,
        // and the map entry goes when run ends.
        job.cancel();
        return true;
    }

    public boolean stop(String url) {
        return cancel(url);
    }

    public boolean stopDownload(String url) {
        return cancel(url);
    }

    /**
     * Cancels every running download.
     */
    public void cancel() {
        // Jobs removing themselves during the loop do not break this iteration over the concurrent
        // map.
        for (Job job : jobs.values()) {
            job.cancel();
        }
    }

    public void stopAll() {
        cancel();
    }

    public void release() {
        cancel();
    }

    private void post(DownloadListener listener, Runnable event) {
        // With no listener the caller passes a null runnable, which is never posted.
        if (listener != null) {
            mainHandler.post(event);
        }
    }

    /**
     * Keeps at most maxCount files in the directory: the oldest others go first.
     */
    private void trimDirectory(File keep) {
        // Counts regular files only; ".part" files of running jobs count toward the total but are
        // never deleted.
        File[] files = downloadDir.listFiles(File::isFile);
        if (maxCount <= 0 || files == null || files.length <= maxCount) {
            return;
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // Example: maxCount 3 and 5 files give excess 2, so the two oldest deletable files go; a
        // file that is skipped or fails to delete does not lower excess.
        int excess = files.length - maxCount;
        for (File file : files) {
            if (excess <= 0) {
                break;
            }
            if (!file.equals(keep) && !file.getName().endsWith(".part") && file.delete()) {
                excess--;
            }
        }
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        // "%032x" pads with leading zeros so the hex always has 32 characters; run compares it
        // ignoring case.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    private final class Job implements Runnable {
        private final String url;
        private final String md5;
        private final DownloadListener listener;
        private final boolean useExisting;
        /**
         * Both are written by the caller's thread in cancel and read by the pool thread in run.
         */
        private volatile boolean canceled;
        private volatile Call call;

        Job(String url, String md5, DownloadListener listener, boolean useExisting) {
            this.url = url;
            this.md5 = md5;
            this.listener = listener;
            this.useExisting = useExisting;
        }

        void cancel() {
            canceled = true;
            // Reads the field once so the null check and cancel() act on the same Call.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            File tmp = null;
            try {
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                // The result of mkdirs is not checked; this test decides whether storage is
                // usable.
                if (!downloadDir.isDirectory() || !downloadDir.canWrite()) {
                    post(listener, listener == null ? null : listener::onStorageUnavailable);
                    return;
                }
                File target = new File(downloadDir, fileStore.generate(url));
                // Empty files are never reused; a file whose md5 differs falls through to a fresh
                // download that replaces it.
                if (useExisting && target.isFile() && target.length() > 0) {
                    if (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(md5Of(target))) {
                        post(listener, listener == null ? null : listener::onAlreadyDownloaded);
                        // Both posts go onto the same main handler, so onAlreadyDownloaded always
                        // runs before onComplete.
                        post(listener, listener == null ? null : () -> listener.onComplete(target));
                        return;
                    }
                }
                // A job cancelled while queued reports onCancelled without ever reporting onStart.
                if (canceled) {
                    post(listener, listener == null ? null : listener::onCancelled);
                    return;
                }
                post(listener, listener == null ? null : listener::onStart);
                // Kept in the target's directory so renameTo stays on one file system.
                tmp = new File(downloadDir, target.getName() + ".part");
                // Set before execute so cancel() from another thread can abort the blocking call;
                // a cancel that lands before this assignment is caught by the flag in the read
                // loop.
                call = CLIENT.newCall(new Request.Builder().url(url).build());
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes an IOException and ends in the
                    // catch block.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when unknown; progress then reports bytes so far as the
                    // total, so the listener sees total equal to current.
                    final long total = body.contentLength();
                    long current = 0;
                    long lastReport = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[32 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (canceled) {
                                throw new IOException("Canceled");
                            }
                            out.write(buffer, 0, read);
                            current += read;
                            long now = System.currentTimeMillis();
                            // lastReport starts at 0, so the first buffer always produces a
                            // progress event.
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                final long soFar = current;
                                post(listener, listener == null ? null : () -> listener.onProgress(total > 0 ? total : soFar, soFar));
                            }
                        }
                    }
                    final long done = current;
                    // Posted once more after the stream ends so the listener sees the final count
                    // even when the last buffers fell inside the interval.
                    post(listener, listener == null ? null : () -> listener.onProgress(total > 0 ? total : done, done));
                }
                if (!TextUtils.isEmpty(md5)) {
                    post(listener, listener == null ? null : listener::onMd5Checking);
                    // Checked on the ".part" file before touching the target, so a bad download
                    // never replaces an existing file.
                    if (!md5.equalsIgnoreCase(md5Of(tmp))) {
                        throw new IOException("MD5 mismatch for " + url);
                    }
                }
                // Deleted first because File.renameTo onto an existing file behaves differently
                // across platforms.
                if (target.exists() && !target.delete()) {
                    throw new IOException("Cannot replace " + target);
                }
                if (!tmp.renameTo(target)) {
                    throw new IOException("Cannot move " + tmp + " to " + target);
                }
                // Trimmed after the rename so the new file is counted and protected as keep.
                trimDirectory(target);
                post(listener, listener == null ? null : () -> listener.onComplete(target));
            } catch (Exception e) {
                // The ".part" file is removed on every failure, including an md5 mismatch.
                if (tmp != null) {
                    tmp.delete();
                }
                // A cancelled Call or the loop's "Canceled" exception land here; the flag decides
                // between onCancelled and onError.
                if (canceled) {
                    post(listener, listener == null ? null : listener::onCancelled);
                } else {
                    post(listener, listener == null ? null : listener::onError);
                }
            } finally {
                // The two-argument remove clears the entry only while it still maps to this job;
                // afterwards the url can be started again.
                jobs.remove(url, this);
            }
        }
    }

    /**
     * Builds a DownloadTask: the directory and the naming of the files.
     */
    public static class DownloadManagerBuilder {
        private final Context context;
        private File downloadDir;
        private FileStore fileStore;
        /**
         * Zero, the default, means DEFAULT_JOBS threads.
         */
        private int jobs;
        private int maxCount;

        public DownloadManagerBuilder(Context context) {
            this.context = context;
        }

        public DownloadManagerBuilder setDownloadDir(File dir) {
            this.downloadDir = dir;
            return this;
        }

        public DownloadManagerBuilder downloadDir(File dir) {
            return setDownloadDir(dir);
        }

        public DownloadManagerBuilder setDir(File dir) {
            return setDownloadDir(dir);
        }

        public DownloadManagerBuilder setSaveDir(File dir) {
            return setDownloadDir(dir);
        }

        public DownloadManagerBuilder setDirectory(File dir) {
            return setDownloadDir(dir);
        }

        public DownloadManagerBuilder setFileStore(FileStore fileStore) {
            this.fileStore = fileStore;
            return this;
        }

        public DownloadManagerBuilder setFileNameGenerator(FileNameGenerator generator) {
            return setFileStore(generator);
        }

        public DownloadManagerBuilder fileNameGenerator(FileNameGenerator generator) {
            return setFileStore(generator);
        }

        /**
         * How many downloads run at once (3 by default).
         */
        public DownloadManagerBuilder setMaxNumJobs(int jobs) {
            this.jobs = jobs;
            return this;
        }

        public DownloadManagerBuilder setThreadNum(int threads) {
            return setMaxNumJobs(threads);
        }

        /**
         * How many files the directory keeps; older ones are deleted as new ones arrive (0: all).
         */
        public DownloadManagerBuilder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * Each build makes a new task with its own pool and jobs map; two tasks on one directory
         * do not see each other's jobs.
         */
        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }

    /**
     * The same builder under a shorter name; it adds nothing.
     */
    public static class Builder extends DownloadManagerBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
