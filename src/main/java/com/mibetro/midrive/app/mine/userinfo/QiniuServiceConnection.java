/*
 * Runs the upload step of the avatar flow through a bound Android service. When the service
 * connects, its binder is cast to UploadController and given a QiniuUploadListener as its
 * callback. The controller is then asked to upload the activity's temporary avatar file, using the
 * CDN file name and token from the subscriber's result. The listener later reports the outcome
 * through the emitter held here and calls unbindQiniuService.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;

import callback.UploadController;

class QiniuServiceConnection implements ServiceConnection {
    /**
     * Gives access to the activity, used for the file and for unbinding, and to the token result,
     * used for the upload arguments.
     */
    final QiniuUploadSubscriber subscriber;
    /**
     * Written only by QiniuUploadListener once the upload ends.
     */
    final ObservableEmitter<MaiCommonResult<UploadFileToken>> emitter;

    QiniuServiceConnection(QiniuUploadSubscriber subscriber, ObservableEmitter<MaiCommonResult<UploadFileToken>> emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    public void unbindQiniuService() {
        try {
            // Unbinds this same object, which QiniuUploadSubscriber passed to bindService; an
            // exception here is only printed, so the listener's emit calls have already run.
            this.subscriber.activity.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLogger.debugTag(UserInfoEditActivity.TAG, "in ServiceConnection onServiceConnected");
        // The bound service must return an UploadController as its binder; any other binder type
        // throws ClassCastException here.
        UploadController uploadController = (UploadController) service;
        // The callback is set before upload is called, so the result callbacks have a target as
        // soon as the upload starts.
        uploadController.setCallback(new QiniuUploadListener(QiniuServiceConnection.this));
        // The result is a raw MaiCommonResult, so its body is cast to UploadFileToken to read the
        // CDN name and the upload token.
        uploadController.upload(subscriber.activity.getTmpAvatarFile().getAbsolutePath(),
                ((UploadFileToken) subscriber.result.resultBodyObject).getCdnFileName(),
                ((UploadFileToken) subscriber.result.resultBodyObject).getUploadToken());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; emitting and unbinding happen in QiniuUploadListener.
        AppLogger.debugTag(UserInfoEditActivity.TAG, "in ServiceConnection onServiceDisconnected");

    }
}
