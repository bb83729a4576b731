/*
 * Observable source that starts the ffmpeg track clean-up for a recording, or passes the file
 * straight through. Long recordings go through FfmpegInfoCallback and FfmpegTaskCallback, which
 * emit on the same emitter.
 */
package com.mibetro.dashcam.utils;

import android.content.Context;

import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 若长度小于86，直接返回原始视频文件
 */
class FfmpegTrimSource implements ObservableOnSubscribe<File> {
    final File file;
    final int durationSeconds;
    final Context context;

    FfmpegTrimSource(File file, int duration, Context context) {
        this.file = file;
        this.durationSeconds = duration;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        String path = file.getAbsolutePath();
        // The threshold is inclusive: 86 seconds starts the info fetch, while 85 emits the file
        // immediately.
        if (durationSeconds >= 86) {
            FFmpegServiceClient.fetchVideoInfo(context, path, new FfmpegInfoCallback(this, path, emitter));
        } else {
            emitter.onNext(file);
            emitter.onComplete();
        }
    }
}
