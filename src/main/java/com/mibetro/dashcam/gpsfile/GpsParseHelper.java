/*
 * Parses a GPS text file on its own thread and hands each section of lines to path recorders, then
 * reports the outcome on the main thread. Lines before the first "$V" header go to a session
 * created in the constructor. Each header line commits the session or the previous recorder and
 * opens a new recorder chosen by the header's version number. The session and the recorders all
 * get a handler on a per-parse "write" HandlerThread. Cancelling sets a volatile flag that is
 * checked after each line and again just before any callback runs, so a cancelled parse reports
 * nothing.
 */
package com.mibetro.dashcam.gpsfile;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.mibetro.midrive.base.utils.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Gps数据解析写入文件助手
 */
public class GpsParseHelper {
    static final String TAG = "GpsParseHelper";

    private long timestamp;
    private String vehicleId;
    private int channel;
    private int index;
    private long duration;
    private String filePath;
    private String tag;
    private String sourceTag;
    /**
     * Zero means no time offset; it is applied only to version-2 recorders.
     */
    private int seekPos = 0;

    /**
     * Receives the data lines that come before the first "$V" header; it is set to null once
     * flushed, so later lines go to the current recorder.
     */
    private GpsParseSession session;
    private Handler mainHandler;
    /**
     * Written by cancel() and read both by the parse thread and by the main-thread dispatchers,
     * hence volatile.
     */
    private volatile boolean cancelled;

    public GpsParseHelper(long timestamp, String vehicleId, int channel, int index, long duration, String filePath, String tag, String sourceTag) {
        this.timestamp = timestamp;
        this.vehicleId = vehicleId;
        this.channel = channel;
        this.index = index;
        this.duration = duration;
        this.filePath = filePath;
        this.tag = tag;
        this.sourceTag = sourceTag;
        this.session = new GpsParseSession(timestamp, vehicleId, channel, index, duration, tag, sourceTag);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns -1 for any text that cannot be parsed, so "$V2" gives 2 while "$Vx" gives -1 and is
     * handled like any version other than 2.
     */
    private int safeParseInt(String s) {
        int i;
        try {
            i = Integer.valueOf(s);
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs on the main thread, so a cancel made after the result was posted but before it runs
     * still suppresses the callback.
     */
    private void dispatchResult(GpsParseCallback callback, boolean result) {
        if (cancelled) {
            return;
        }

        callback.onResult(result);
    }

    private void dispatchError(GpsParseCallback callback) {
        if (cancelled) {
            return;
        }

        callback.onError();
    }

    public void setSeekPos(int seekPos) {
        this.seekPos = seekPos;
    }

    /**
     * Each call starts a new thread that shares this helper's session and fields.
     */
    public void start(final GpsParseCallback callback) {
        Thread t = new Thread(() -> parseInBackground(callback));
        t.start();
    }

    private void parseInBackground(GpsParseCallback callback) {
        boolean hasGpsData = false;
        GpsPathRecorder currentRecorder = null;
        FileInputStream fstream;
        InputStreamReader isr;

        // The session and recorders receive this thread's handler. It is quit in the finally block
        // on every exit, including the early return for a missing file and the return after a
        // cancel.
        HandlerThread handlerThread = new HandlerThread("write");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        BufferedReader br = null;
        try {
            File gpsFile = new File(filePath);
            // A missing or empty file is reported as a result of false, not as an error.
            if (!gpsFile.exists() || gpsFile.length() <= 0) {
                postResult(callback, false);
                return;
            }

            fstream = new FileInputStream(gpsFile);
            isr = new InputStreamReader(fstream);
            br = new BufferedReader(isr);

            String strLine;
            while (true) {
                // a read failure ends the loop but still reports what was parsed so far
                try {
                    if (!((strLine = br.readLine()) != null)) break;
                    // Lines containing "SeekPos" are logged and skipped, so they never reach the
                    // session or a recorder.
                    if (strLine.contains("SeekPos")) {
                        AppLogger.debug("strLine ===> " + strLine);
                        continue;
                    }
                } catch (Exception e) {
                    AppLogger.errorTag(TAG, "readLine fail", e);
                    break;
                }

                if (!strLine.startsWith("$V")) {
                    if (session != null) {
                        session.processLine(strLine, handler);
                    } else if (currentRecorder != null) {
                        currentRecorder.writeLine(strLine);
                    }
                } else {
                    if (currentRecorder != null) {
                        // The non-short-circuit | makes commitPath run even when hasGpsData is
                        // already true, so every finished section is committed.
                        hasGpsData = hasGpsData | currentRecorder.commitPath();
                    }

                    if (session != null) {
                        hasGpsData = hasGpsData | session.flush();
                        // Clearing the session at the first header routes all later data lines to
                        // recorders.
                        session = null;
                    }

                    // substring(2) drops the "$V" prefix. For example, "$V2" gives 2 and selects
                    // the replay recorder, while "$V1" or an unparsable suffix (-1) selects the
                    // discarding recorder; the header line itself goes to the recorder's
                    // constructor.
                    int version = safeParseInt(strLine.substring(2));
                    if (version != 2) {
                        currentRecorder = new DiscardingGpsPathRecorder(this.timestamp, vehicleId, channel, index, duration, tag, sourceTag, handler, strLine);
                    } else {
                        ReplayGpsPathRecorder replayRecorder = new ReplayGpsPathRecorder(this.timestamp, vehicleId, channel, index, duration, tag, sourceTag, handler, strLine);
                        // A seekPos of zero leaves the recorder's time offset untouched.
                        if (seekPos != 0) {
                            replayRecorder.setTimeOffset(seekPos);
                        }
                        currentRecorder = replayRecorder;
                    }
                }

                //discard current session
                if (cancelled) {
                    if (session != null) {
                        session.close();
                    }

                    if (currentRecorder != null) {
                        currentRecorder.discardPath();
                    }
                    // No callback is posted on this path; the finally block still closes the
                    // reader and quits the write thread.
                    return;
                }
            }

            // At end of file, the session is still open only if the file had no header line;
            // whatever is open is committed and its result ORed into the reported value.
            if (session != null) {
                hasGpsData = hasGpsData | session.flush();
                session = null;
            }

            if (currentRecorder != null) {
                hasGpsData = hasGpsData | currentRecorder.commitPath();
            }

            postResult(callback, hasGpsData);
        } catch (Exception e) {
            // Any exception outside readLine, including IOExceptions from session or recorder
            // calls, is reported as onError, even if earlier sections were already committed.
            postError(callback);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            handlerThread.quit();
        }
    }

    /**
     * Posting to the main looper makes the callback run on the UI thread, whichever thread
     * finished parsing.
     */
    private void postResult(final GpsParseCallback callback, final boolean result) {
        mainHandler.post(() -> dispatchResult(callback, result));
    }

    private void postError(final GpsParseCallback callback) {
        mainHandler.post(() -> dispatchError(callback));
    }
}
