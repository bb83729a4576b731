/*
 * Feeds lines in the newer layout into the recorder, optionally shifting each point's time.
 * writeLine parses with GpsLineV1 and passes the result, even null, to onPoint, which ignores
 * null.
 */
package com.mibetro.dashcam.gpsfile;

import android.os.Handler;

import java.io.IOException;

class ReplayGpsPathRecorder extends GpsPathRecorder {

    /**
     * Added to each point's millisecond time; 0 leaves both the time and the raw line unchanged.
     */
    int timeOffset = 0;

    ReplayGpsPathRecorder(long userId, String deviceId, int deviceType, int module, long channel, String finalDir, String workDir, Handler handler, String pathLevel) {
        super(userId, deviceId, deviceType, module, channel, finalDir, workDir, handler, pathLevel);
    }

    @Override
    void writeLine(String rawLine) throws IOException {
        GpsPoint gpsPoint = GpsLineV1.parseLine(rawLine);
        if (gpsPoint != null && timeOffset != 0) {
            // The seconds text is rewritten in the raw line, so the written file matches the
            // shifted time. For example, time 1600000000000 with offset 5000 replaces "1600000000"
            // with "1600000005". String.replace changes every occurrence of that digit string in
            // the line.
            String oldTime = String.valueOf(gpsPoint.time / 1000);
            gpsPoint.time += timeOffset;
            gpsPoint.rawLine = gpsPoint.rawLine.replace(oldTime, String.valueOf(gpsPoint.time / 1000));
        }

        onPoint(gpsPoint);
    }

    void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }
}
