/*
 * Works as a GpsPathRecorder whose writeLine ignores every line, so onPoint is never reached and
 * no path file is created.
 */
package com.mibetro.dashcam.gpsfile;

import android.os.Handler;

class NullGpsPathRecorder extends GpsPathRecorder {

    NullGpsPathRecorder(long userId, String deviceId, int deviceType, int module, long channel, String finalDir, String workDir, Handler handler, String pathLevel) {
        super(userId, deviceId, deviceType, module, channel, finalDir, workDir, handler, pathLevel);
    }

    @Override
    void writeLine(String rawLine) {
        // noop
    }
}
