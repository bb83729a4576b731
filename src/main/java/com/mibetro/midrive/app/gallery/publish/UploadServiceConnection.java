/*
 * Carries one upload's local path, remote file name and token from startQiniuUpload to the bound
 * service. When the service connects, its binder is cast to UploadController, given a callback and
 * told to upload. The callback calls unbind when the upload ends.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mibetro.midrive.base.utils.AppLogger;

import callback.UploadController;

class UploadServiceConnection implements ServiceConnection {

    final PublishActivity activity;
    final String path;
    final String fileName;
    final String uploadToken;

    UploadServiceConnection(PublishActivity activity, String path, String fileName, String uploadToken) {
        this.activity = activity;
        this.path = path;
        this.fileName = fileName;
        this.uploadToken = uploadToken;
    }

    /**
     * Clears the activity's controller and unbinds. An unbind failure is only printed, not
     * rethrown.
     */
    public void unbind() {
        activity.uploadController = null;
        try {
            activity.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLogger.debugTag(PublishActivity.TAG, "in ServiceConnection onServiceConnected");
        activity.uploadController = (UploadController) service;
        activity.uploadController.setCallback(new UploadCallbackImpl(this));
        activity.uploadController.upload(path, fileName, uploadToken);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.uploadController = null;
        AppLogger.debugTag(PublishActivity.TAG, "in ServiceConnection onServiceDisconnected");
    }
}
