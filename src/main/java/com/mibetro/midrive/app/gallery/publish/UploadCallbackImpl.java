/*
 * Turns upload-service callbacks into messages on the publish screen's handler: what 1 is success,
 * 2 failure, 3 cancel and 4 progress, with the file key as obj. The three events that end an
 * upload also unbind the connection.
 */
package com.mibetro.midrive.app.gallery.publish;

import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONObject;

import callback.UploadCallback;

class UploadCallbackImpl implements UploadCallback {

    final UploadServiceConnection connection;

    UploadCallbackImpl(UploadServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onUploadSuccess(String key, JSONObject info) {
        AppLogger.debugTag(PublishActivity.TAG, "qiniuUploader Success::" + info);
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(1, key));
        connection.unbind();
    }

    @Override
    public void onUploadCancelled(String key) {
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(3, key));
        connection.unbind();
    }

    @Override
    public void onUploadFailed(String key) {
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(2, key));
        connection.unbind();
    }

    @Override
    public void onUploadProgress(String key, double v) {
        // Progress arrives as a fraction, so 0.42 becomes arg1 42; the binding stays in place.
        connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(4, (int) (v * 100), 0, key));
    }
}
