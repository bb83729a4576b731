/*
 * Receives the outcome of one GPS file parse: data found or not, or an error.
 */
package com.mibetro.dashcam.gpsfile;

public interface GpsParseCallback {
    void onResult(boolean hasData);

    void onError();
}
