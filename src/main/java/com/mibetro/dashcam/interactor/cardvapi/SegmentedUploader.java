/*
 * start runs the upload on its own thread. That thread reads the file one segment at a time with
 * RandomAccessFile and hands each segment to postSegment, which makes one HTTP request per
 * segment. All listener calls go to the main thread through post, which checks the cancelled flag
 * when each call is delivered rather than when it is queued. The cancelled flag is the only state
 * shared between the caller, worker and main threads.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.midrive.base.utils.AppLogger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pushes an OTA file to the camera in segments of chunksize bytes, each as one multipart POST to
 * {@link ApiUrls#uploadSegmentUrl} (field "file"). Sending can resume at startFromSeg (the segment
 * index the camera reported). Listener calls arrive on the main thread: onStarted once, onProgress
 * after every segment, onFinished(true) after the last one or onFinished(false) on the first
 * failure. cancel() stops after the segment in flight and reports nothing more.
 */
public class SegmentedUploader {

    /**
     * Every method is called on the main thread, and none is called once cancel() has run.
     */
    public interface UploadListener {
        void onStarted();

        void onProgress(long total, long loaded);

        void onFinished(boolean success);
    }

    private static final String BOUNDARY = "----dashcamOtaBoundary";

    private final Context context;
    private final UploadListener listener;
    private final int startFromSeg;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the caller's thread writes it while the worker and main threads read it.
     */
    private volatile boolean cancelled;
    private Thread worker;

    public SegmentedUploader(Context context, UploadListener listener) {
        this(context, listener, null);
    }

    public SegmentedUploader(Context context, UploadListener listener, Integer startFromSeg) {
        this.context = context;
        this.listener = listener;
        // A null or negative resume index starts at segment 0.
        this.startFromSeg = startFromSeg == null || startFromSeg < 0 ? 0 : startFromSeg;
    }

    public void start(File file, String name, String token, int chunksize) {
        cancelled = false;
        // A non-positive chunk size falls back to 102400 bytes.
        final int chunk = chunksize > 0 ? chunksize : 100 * 1024;
        worker = new Thread(() -> run(file, name, token, chunk), "ota-segment-upload");
        worker.start();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The flag is checked when the runnable runs, so callbacks queued just before cancel() are
     * dropped as well.
     */
    private void post(Runnable r) {
        main.post(() -> {
            if (!cancelled && listener != null) {
                r.run();
            }
        });
    }

    private void run(File file, String name, String token, int chunk) {
        // Posted before the file is checked, so an empty or unreadable file still gets onStarted
        // and then onFinished(false).
        post(listener::onStarted);
        final long total = file.length();
        boolean ok = total > 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Ceiling division, for example a total of 250000 bytes with a chunk of 102400 gives
            // 352399 / 102400 = 3 segments. The last segment starts at 204800 and holds 45200
            // bytes.
            int segments = (int) ((total + chunk - 1) / chunk);
            byte[] buffer = new byte[chunk];
            // A resume index at or past the segment count skips the loop with ok still true, which
            // reports onFinished(true) and no progress.
            for (int seg = startFromSeg; ok && seg < segments && !cancelled; seg++) {
                long offset = (long) seg * chunk;
                in.seek(offset);
                int len = (int) Math.min(chunk, total - offset);
                in.readFully(buffer, 0, len);
                // The buffer is reused for every segment, and only its first len bytes are sent.
                ok = postSegment(ApiUrls.uploadSegmentUrl(context, name, token, seg), name, buffer, len);
                // loaded counts every byte up to the end of this segment, including segments
                // skipped by resuming.
                final long loaded = offset + len;
                if (ok) {
                    post(() -> listener.onProgress(total, loaded));
                }
            }
        } catch (Exception e) {
            AppLogger.errorTag("SegmentedUploader", "segment upload failed", e);
            ok = false;
        }
        // A cancelled upload ends without onFinished.
        if (cancelled) {
            return;
        }
        final boolean success = ok;
        post(() -> listener.onFinished(success));
    }

    private boolean postSegment(URL url, String name, byte[] data, int len) {
        if (url == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Allows 10 seconds to connect and 30 seconds for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Writes a single multipart part named "file" that holds the raw segment, followed by
            // the closing boundary.
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                out.writeBytes("--" + BOUNDARY + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n");
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                out.write(data, 0, len);
                out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            }
            // Any status other than 200 fails without reading the body.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[64];
                // Checks only what a single read of up to 64 bytes returns. The status at the
                // start of the reply is enough for isOk.
                int n = in.read(b);
                return n > 0 && ApiUrls.isOk(new String(b, 0, n, "UTF-8"));
            }
        } catch (Exception e) {
            AppLogger.errorTag("SegmentedUploader", "segment upload failed", e);
            return false;
        } finally {
            // Disconnects on every path, including after a failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
