/*
 * Bound service that uploads files with the Qiniu storage SDK. onCreate builds a single
 * UploadManager that keeps upload records in the app's shortvideo folder and can be pointed at a
 * fixed host. Each bind gets a new UploadBinder, through which the client sets a callback, starts
 * uploads and asks for cancellation. The SDK reports progress, completion and cancellation checks
 * through handlers held by that binder, and these forward to the callback.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import callback.UploadCallback;
import callback.UploadController;

public class QiniuUploadService extends Service {

    private static final String TAG = "QiniuUploadService";
    private UploadManager uploadManager;
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new UploadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The recorder stores upload progress records in this folder so the SDK can resume
        // interrupted uploads; if it cannot be created, the manager is built with a null recorder
        // and uploads run without records.
        String dir = FileUtil.getFilesSubPath("shortvideo");
        File file = new File(dir);
        FileRecorder recorder = null;
        try {
            recorder = new FileRecorder(file.getAbsolutePath());
        } catch (Exception ignored) {
        }
        Configuration.Builder builder = new Configuration.Builder()
                .recorder(recorder);
        // The setting qiniu.upload.host (host:port) points the uploads at that host, over plain HTTP.
        String uploadHost = System.getProperty("qiniu.upload.host");
        if (uploadHost != null) {
            builder.zone(new FixedZone(new String[]{uploadHost})).useHttps(false);
        }
        uploadManager = new UploadManager(builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * A new instance is made on every bind, so each binding has its own callback and cancel flag,
     * while all of them share the service's UploadManager.
     */
    public class UploadBinder extends Binder implements UploadController {

        /**
         * Set by cancel() and read by the SDK through the cancellation signal, possibly from
         * another thread, hence volatile. Nothing resets it, so after cancel() every later upload
         * on the same binder is also reported as cancelled.
         */
        private volatile boolean cancelled = false;
        /**
         * May be null; without it, completion, failure logging and progress are all dropped.
         */
        private UploadCallback callback;

        @Override
        public void upload(String filePath, final String mainObjectKey, String token) {
            uploadManager.put(filePath, mainObjectKey,
                    token, completionHandler, uploadOptions);
        }

        @Override
        public void setCallback(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /**
         * Success needs a non-null ResponseInfo that is OK. A cancelled ResponseInfo maps to
         * onUploadCancelled. Anything else, including a null info, is logged and reported as a
         * failure for that key.
         */
        private UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (callback != null) {
                    if (info != null && info.isOK()) {
                        callback.onUploadSuccess(key, response);
                    } else if (info != null && info.isCancelled()) {
                        callback.onUploadCancelled(key);
                    } else {
                        if (info != null) {
                            AppLogger.errorTag(TAG, "onUploadFailed info:" + info.toString());
                        }
                        if (response != null) {
                            AppLogger.errorTag(TAG, "onUploadFailed response:" + response.toString());
                        }
                        callback.onUploadFailed(key);
                    }
                }
            }
        };

        /**
         * Sends no extra parameters (an empty map: the SDK reads it) or MIME type and disables the CRC check. Progress and
         * cancellation go through the handlers below.
         */
        private UploadOptions uploadOptions = new UploadOptions(new HashMap<String, String>(), null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        if (callback != null) {
                            callback.onUploadProgress(key, percent);
                        }
                    }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });
    }
}
