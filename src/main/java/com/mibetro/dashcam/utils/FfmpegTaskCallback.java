/*
 * Finishes the ffmpeg copy started by FfmpegInfoCallback. On success it puts the output file in
 * place of the original and emits the original File object. On failure it signals an error on the
 * shared emitter.
 */
package com.mibetro.dashcam.utils;

import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

import java.io.File;

class FfmpegTaskCallback implements FFmpegServiceClient.CommandCallback {
    final FfmpegInfoCallback infoCallback;
    final String outputPath;

    FfmpegTaskCallback(FfmpegInfoCallback callback, String outputPath) {
        this.infoCallback = callback;
        this.outputPath = outputPath;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure() {
        infoCallback.emitter.onError(new Exception("filterStream error"));
    }

    @Override
    public void onSuccess() {
        try {
            // The original file is deleted first and the output is then renamed onto its path. A
            // failed rename throws, so it is reported like any other error.
            FileUtil.deleteFileOrDir(infoCallback.path);
            if (!new File(outputPath).renameTo(new File(infoCallback.path))) {
                throw new Exception("rename failed");
            }
            DashCamUtils.logMessage(outputPath);
            // The emitted File has the original path, which now holds the filtered content.
            infoCallback.emitter.onNext(infoCallback.trimSource.file);
            infoCallback.emitter.onComplete();
        } catch (Exception ex) {
            // Any failure in this block surfaces as the same generic error; the cause is not
            // passed on.
            infoCallback.emitter.onError(new Exception("delete or rename error"));
        }
    }
}
