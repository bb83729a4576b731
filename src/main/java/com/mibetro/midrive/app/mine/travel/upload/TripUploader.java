/*
 * Uploads a list of GPS records strictly one after another. For each record it asks the server for
 * an upload token, sends the file through the UploadController, then submits a trip record. Each
 * step ends in onSuccess or onFailure of the single shared callback, which calls uploadAt for the
 * next index. Progress, per-record results and the end of the batch go to the UploadListener given
 * to start.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import android.os.Handler;

import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.CryptoUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.json.JSONObject;

import callback.UploadController;

public class TripUploader {

    private final UploadController qiniuUploader;
    private UploadListener listener;
    /**
     * Raised only in the callback's onFailure, so at the end of a batch it holds the number of
     * failed records; the listener receives it under this name.
     */
    private int uploadedCount = 0;
    /**
     * Index of the record in flight; uploadAt sets it, and the callbacks read it to move on and to
     * report progress.
     */
    private int index;
    private List<DBGpsInfo> paths;
    private CompositeDisposable disposable;
    /**
     * One callback object serves every record: uploadAt passes it along, and both branches advance
     * to index + 1, so a failure does not stop the batch.
     */
    private final UploadCallback callback = new UploadCallback() {

        @Override
        public void onFailure() {
            TripUploader.this.uploadedCount += 1;
            listener.onUploadFailure();
            uploadAt(index + 1, this);
        }

        @Override
        public void onSuccess() {
            uploadAt(TripUploader.this.index + 1, this);
        }
    };

    public TripUploader(UploadController qiniuUploader) {
        this.qiniuUploader = qiniuUploader;
        disposable = new CompositeDisposable();
    }

    public void cancel() {
        // After dispose, a CompositeDisposable disposes anything added later at once, so any
        // requests this uploader issues afterwards are dropped.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void start(List<DBGpsInfo> paths, UploadListener listener) {
        this.listener = listener;
        this.paths = paths;
        listener.onStart();
        uploadAt(0, callback);
    }

    private void uploadAt(int i, UploadCallback callback) {
        // Past the last index the batch ends; an empty list finishes at once with a count of 0.
        if (i > paths.size() - 1) {
            listener.onUploadFinish(uploadedCount);
            return;
        }

        this.index = i;

        DBGpsInfo path = paths.get(i);
        uploadFile(path, callback);
    }

    private void uploadFile(DBGpsInfo gpsInfo, UploadCallback callback) {
        String fn = gpsInfo.getPath();
        // Takes the part after the last slash, e.g. a/b/trip.dat gives trip.dat; with no slash,
        // lastIndexOf returns -1 and the whole path is kept.
        String datFileName = fn.substring(fn.lastIndexOf("/") + 1);
        String mac = gpsInfo.getDeviceId();
        Long startTime = gpsInfo.getStartTime();
        Long endTime = gpsInfo.getEndTime();
        disposable.add(MiDriveApi.getUploadTokenForRange(datFileName, mac, startTime, endTime)
                .subscribe(
                        result -> onTokenResult(gpsInfo, callback, fn, result),
                        this::onTokenError
                ));
    }

    private void onTokenResult(DBGpsInfo gpsInfo, UploadCallback callback, String fn, MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            // Error code 502003 is routed to onRecordExists and then advances like a success; any
            // other failed result counts as a failure.
            if (result.errorCode == 502003) {
                listener.onRecordExists(gpsInfo);
                callback.onSuccess();
            } else {
                this.callback.onFailure();
            }
            return;
        }
        final UploadToken token = (UploadToken) result.resultBodyObject;
        startQiniuUpload(gpsInfo, token, fn, callback);
    }

    private void onTokenError(Throwable e) throws Exception {
        this.callback.onFailure();
    }

    private void startQiniuUpload(DBGpsInfo gpsInfo, UploadToken uploadToken, String path, UploadCallback callback) {
        String uploadName = uploadToken.getFileName();
        String upToken = uploadToken.getUploadToken();

        if (qiniuUploader != null) {
            // Setting the callback for each upload replaces the one set for the previous record.
            qiniuUploader.setCallback(new callback.UploadCallback() {
                @Override
                public void onUploadCancelled(String key) {

                }

                @Override
                public void onUploadSuccess(String key, JSONObject info) {
                    submitRecord(gpsInfo, key, callback);
                }

                @Override
                public void onUploadFailed(String key) {
                    // The failure is posted to a Handler created on the calling thread's looper
                    // rather than run inline.
                    new Handler().post(callback::onFailure);
                }

                @Override
                public void onUploadProgress(String key, double percent) {
                    listener.onProgress(index, percent, uploadedCount);
                }
            });

            qiniuUploader.upload(path, uploadName, upToken);
        }
    }

    private void submitRecord(DBGpsInfo gpsInfo, String key, UploadCallback callback) {
        disposable.add(MiDriveApi.submitTripRecord(gpsInfo.getDeviceId(), key, String.valueOf(gpsInfo.getDistance()), gpsInfo.getStartTime(), gpsInfo.getEndTime())
                .subscribe(result -> onRecordSubmitted(gpsInfo, callback, result),
                        error -> onSubmitError(callback, error))
        );
    }

    private static void onSubmitError(UploadCallback callback, Throwable e) throws Exception {
        callback.onFailure();
    }

    private void onRecordSubmitted(DBGpsInfo gpsInfo, UploadCallback callback, MaiCommonResult commonResult) throws Exception {
        // The body is read as a Boolean: true sets the MD5-keyed preference flag, notifies the
        // listener and advances; false counts as a failure.
        if ((Boolean) commonResult.resultBodyObject) {
            String key = CryptoUtils.md5Hex(gpsInfo.getUserId() + gpsInfo.getDeviceId() + gpsInfo.getStartTime());
            AppPreferences.getInstance().setBoolean(key, true);
            listener.onUploadSuccess(gpsInfo);
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    public interface UploadCallback {
        void onFailure();

        void onSuccess();
    }
}
