/*
 * Turns the upload service's callbacks into the outcome of the RxJava flow and then releases the
 * service. Success passes the subscriber's token result to onNext, while failure and cancel pass
 * null. Each of these three paths then completes the emitter and unbinds the service.
 */
package com.mibetro.midrive.app.mine.userinfo;

import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONObject;

import callback.UploadCallback;

class QiniuUploadListener implements UploadCallback {

    final QiniuServiceConnection connection;

    QiniuUploadListener(QiniuServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onUploadProgress(String key, double percent) {

    }

    @Override
    public void onUploadSuccess(String key, JSONObject data) {
        AppLogger.debugTag(UserInfoEditActivity.TAG, "qiniuUploader Success::" + data);
        // Re-emits the token result rather than the upload response data; the next flatMap in
        // uploadAvatarViaCdn submits that token together with the file's MD5.
        this.connection.emitter.onNext(this.connection.subscriber.result);
        this.connection.emitter.onComplete();
        // Unbinding comes after onComplete, so the service stays bound until the outcome has been
        // delivered.
        this.connection.unbindQiniuService();
    }

    @Override
    public void onUploadFailed(String key) {
        AppLogger.debugTag(UserInfoEditActivity.TAG, "onUploadFailed::" + key);
        this.connection.emitter.onNext(null);
        this.connection.emitter.onComplete();
        this.connection.unbindQiniuService();
    }

    @Override
    public void onUploadCancelled(String key) {
        AppLogger.debugTag(UserInfoEditActivity.TAG, "onUploadCancelled::" + key);
        this.connection.emitter.onNext(null);
        this.connection.emitter.onComplete();
        this.connection.unbindQiniuService();
    }
}
