/*
 * Receives events from TripUploader: batch start and end, per-record success, failure or existing
 * record, and progress.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import com.mibetro.midrive.app.model.DBGpsInfo;

public interface UploadListener {
    void onUploadFinish(int uploadedCount);

    void onUploadFailure();

    void onUploadSuccess(DBGpsInfo gpsInfo);

    void onProgress(int index, double percent, int uploadedCount);

    void onRecordExists(DBGpsInfo gpsInfo);

    void onStart();
}
