/*
 * Groups parsed version-0 GPS lines into paths, one recorder per run of points, and tracks whether
 * any commit succeeded. A flagged line ends the current path, and that line starts the next one.
 * flush commits the open path, and close discards it.
 */
package com.mibetro.dashcam.gpsfile;

import android.os.Handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class GpsParseSession {
    private long timestamp;
    private String vehicleId;
    private int channel;
    private String filePath;
    private int index;
    private long duration;
    private String tag;
    private NullGpsPathRecorder currentWriter;
    /**
     * Stays true once any commitPath returns true, so flush reports whether any path in the
     * session was kept.
     */
    private boolean dirty = false;

    private SimpleDateFormat timeFormat;

    GpsParseSession(long timestamp, String vehicleId, int channel, int index, long duration, String filePath, String tag) {
        this.currentWriter = null;
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        this.timestamp = timestamp;
        this.vehicleId = vehicleId;
        this.channel = channel;
        this.index = index;
        this.duration = duration;
        this.filePath = filePath;
        this.tag = tag;
    }

    void close() {
        if (currentWriter != null) {
            currentWriter.discardPath();
        }
    }

    /**
     * currentWriter stays set after the commit; the helper drops the whole session after flushing
     * it.
     */
    boolean flush() throws IOException {
        if (currentWriter != null) {
            dirty = dirty | currentWriter.commitPath();
        }
        return dirty;
    }

    void processLine(String line, Handler handler) throws IOException {
        GpsLineV0 req = GpsLineV0.parseLine(line, this.timeFormat);
        // Lines that GpsLineV0 cannot parse are skipped without ending the current path.
        if (req == null) {
            return;
        }

        // For example, points A and B followed by a flagged C: A and B are committed as one path,
        // and C opens a new writer.
        if (req.isFlagged() && currentWriter != null) {
            dirty = dirty | currentWriter.commitPath();
            currentWriter = null;
        }

        if (currentWriter == null) {
            currentWriter = new NullGpsPathRecorder(timestamp, vehicleId, channel, index, duration, filePath, tag, handler, null);
        }

        currentWriter.onPoint(req);
    }
}
