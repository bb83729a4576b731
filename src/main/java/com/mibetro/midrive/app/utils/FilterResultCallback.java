/*
 * Completes the ffmpeg rewrite started by FilterInfoCallback. On success, the original file is
 * deleted and the "_d" output is renamed back to the original name, so the same File object is
 * emitted. A command failure, or an exception while deleting, becomes an observable error.
 */
package com.mibetro.midrive.app.utils;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

class FilterResultCallback implements FFmpegServiceClient.CommandCallback {
    final String outputPath;
    final FilterInfoCallback infoCallback;

    FilterResultCallback(FilterInfoCallback infoCallback, String outputPath) {
        this.infoCallback = infoCallback;
        this.outputPath = outputPath;
    }

    @Override
    public void onFailure() {
        AppLogger.debug("过滤数据 ===> error " + infoCallback.inputPath);
        infoCallback.emitter.onError(new Exception("filterStream error"));
    }

    /**
     * Progress is ignored; the observable reports only the final file.
     */
    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess() {
        AppLogger.debug("过滤数据 ===> success ");
        try {
            FileUtil.deleteFileOrDir(infoCallback.inputPath);
            AppUtils.restoreFileName(outputPath);
            infoCallback.emitter.onNext(infoCallback.subscriber.file);
            infoCallback.emitter.onComplete();
        } catch (Exception e) {
            infoCallback.emitter.onError(new Exception("delete or rename error"));
        }
    }
}
