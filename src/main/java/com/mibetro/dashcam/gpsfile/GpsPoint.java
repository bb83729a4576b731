/*
 * Holds the fields that both line parsers fill and GpsPathRecorder reads. Time is in milliseconds.
 */
package com.mibetro.dashcam.gpsfile;

public class GpsPoint {

    static final String SEPARATOR = ",";

    long time;
    String status;
    double speed;
    double latitude;
    double longitude;
    String rawLine;

    /**
     * Only status "A" counts as valid; anything else, including null, does not.
     */
    boolean isValid() {
        return "A".equals(status);
    }
}
