package com.mibetro.midrive.download;

import java.io.File;

/**
 * Events of one download, delivered on the main thread. DownloadTask calls onStart, onProgress
 * (total bytes, bytes so far), onMd5Checking, onAlreadyDownloaded, onComplete, onCancelled,
 * onStorageUnavailable and onError. The other methods are the names some listeners give the same
 * events: the defaults hand each dispatched event on to them, so a listener may define either.
 */
public interface DownloadListener {

    void onProgress(long total, long current);

    void onComplete(File file);

    void onError();

    default void onStart() {
        onStarted();
    }

    default void onCancelled() {
        onCancel();
    }

    default void onStorageUnavailable() {
    }

    default void onMd5Checking() {
        onMD5();
    }

    default void onAlreadyDownloaded() {
        alreadyDownload();
    }

    default void onStarted() {
        onDownloadStarted();
    }

    default void onDownloadStarted() {
    }

    default void onCancel() {
        onDownloadCanceled();
    }

    default void onDownloadCanceled() {
    }

    default void onMD5() {
        onMd5Verified();
    }

    default void onMd5Verified() {
    }

    default void alreadyDownload() {
    }

    // Pause, resume and wait states: this downloader never enters them.
    default void onPause() {
    }

    default void onPaused() {
    }

    default void onDownloadPaused() {
    }

    default void onResume() {
    }

    default void onResumed() {
    }

    default void onWait() {
    }

    default void onWaiting() {
    }

    default void onDownloadWaiting() {
    }

    default void onPending() {
    }

    default void onStop() {
    }

    default void onStopped() {
    }

    default void onFinish() {
    }

    default void onFinished() {
    }

    default void onFailed() {
    }

    default void onFail() {
    }

    default void onNotFound() {
    }

    default void onReset() {
    }
}
