/*
 * Works as a GpsPathRecorder whose writeLine ignores every line, so no point ever reaches onPoint.
 * Its discardPath and commitPath return early because of instanceof checks in the base class.
 */
package com.mibetro.dashcam.gpsfile;

import android.os.Handler;

public class DiscardingGpsPathRecorder extends GpsPathRecorder {

    DiscardingGpsPathRecorder(long userId, String deviceId, int deviceType, int module, long channel, String finalDir, String workDir, Handler handler, String pathLevel) {
        super(userId, deviceId, deviceType, module, channel, finalDir, workDir, handler, pathLevel);
    }

    @Override
    void writeLine(String rawLine) {
        // noop
    }
}
