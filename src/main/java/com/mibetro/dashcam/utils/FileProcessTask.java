package com.mibetro.dashcam.utils;

import android.content.Context;

import com.mibetro.dashcam.ui.helper.VideoFilterTask;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Strips the second video stream from a downloaded clip in place, then emits the file. The file is
 * emitted whether or not the filter succeeds, so the chain goes on either way.
 */
class FileProcessTask implements ObservableOnSubscribe<File> {
    final File file;
    final int mode;
    final Context context;

    FileProcessTask(File file, int mode, Context context) {
        this.file = file;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        new VideoFilterTask(new SingleEmitCallback(emitter, file), file, "v:1").run();
    }
}
