/*
 * Handles the video info fetched for a long recording. If the file has data tracks, it starts an
 * ffmpeg stream copy that keeps only video and, when present, audio, writing to a derived output
 * path. FfmpegTaskCallback then finishes the job. Otherwise it emits the original file and
 * completes.
 */
package com.mibetro.dashcam.utils;

import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;

import io.reactivex.ObservableEmitter;

class FfmpegInfoCallback implements FFmpegServiceClient.VideoInfoCallback {
    final FfmpegTrimSource trimSource;
    final String path;
    final ObservableEmitter emitter;

    FfmpegInfoCallback(FfmpegTrimSource trimSource, String path, ObservableEmitter emitter) {
        this.trimSource = trimSource;
        this.path = path;
        this.emitter = emitter;
    }

    @Override
    public void onResult(FFmpegVideoInfo videoInfo) {
        // Missing info or no data tracks means there is nothing to strip, so the file passes
        // through unchanged.
        if (videoInfo != null && videoInfo.hasDataTracks()) {
            String outputPath = DashCamUtils.derivedSuffixOf(path);
            String[] command;
            if (videoInfo.hasAudioTracks()) {
                // "-c copy" copies streams without re-encoding, and each "-map" selects which
                // stream types are kept. Mapping audio only when the file has audio avoids asking
                // ffmpeg for a stream that is not there.
                command = new String[]{"ffmpeg", "-i", path, "-c", "copy", "-map", "v", "-map", "a", outputPath};
            } else {
                command = new String[]{"ffmpeg", "-i", path, "-c", "copy", "-map", "v", outputPath};
            }
            FFmpegServiceClient.runCommand(trimSource.context, command, new FfmpegTaskCallback(this, outputPath));
        } else {
            emitter.onNext(trimSource.file);
            emitter.onComplete();
        }
    }
}
