/*
 * Starts the video-filtering chain for one file: on subscription it asks FFmpegServiceClient for
 * the file's info and passes the result, together with the emitter, to FilterInfoCallback, which
 * decides whether tracks must be stripped.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;

import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

import java.io.File;

import io.reactivex.ObservableEmitter;

class FileFilterSubscriber implements io.reactivex.ObservableOnSubscribe<File> {
    final File file;
    final Context context;

    FileFilterSubscriber(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<File> e) throws Exception {
        String video = file.getAbsolutePath();
        FFmpegServiceClient.fetchVideoInfo(context, video, new FilterInfoCallback(this, video, e));
    }
}
