/*
 * Receives the probed info for one video and either emits the file unchanged, when the info is
 * null or has no data tracks, or rewrites the file with ffmpeg into a sibling "_d" path that keeps
 * only the video and audio streams; FilterResultCallback then finishes the swap.
 */
package com.mibetro.midrive.app.utils;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;

import io.reactivex.ObservableEmitter;

class FilterInfoCallback implements FFmpegServiceClient.VideoInfoCallback {
    final FileFilterSubscriber subscriber;
    final String inputPath;
    final ObservableEmitter emitter;

    FilterInfoCallback(FileFilterSubscriber subscriber, String inputPath, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.inputPath = inputPath;
        this.emitter = emitter;
    }

    @Override
    public void onResult(FFmpegVideoInfo info) {
        if (info != null && info.hasDataTracks()) {
            AppLogger.debug("过滤数据 ===> start ");
            String outputPath = AppUtils.deriveFile(inputPath);
            String[] command;
            // The audio map is added only when audio tracks exist, because ffmpeg rejects a map
            // that matches no stream; "-c copy" remuxes the streams without re-encoding.
            if (info.hasAudioTracks()) {
                command = new String[]{"ffmpeg", "-i", inputPath, "-c", "copy", "-map", "v",
                        "-map", "a", outputPath};
            } else {
                command = new String[]{"ffmpeg", "-i", inputPath, "-c", "copy", "-map", "v",
                        outputPath};
            }
            FFmpegServiceClient.runCommand(subscriber.context, command, new FilterResultCallback(this, outputPath));
        } else {
            emitter.onNext(subscriber.file);
            emitter.onComplete();
        }
    }
}
