/*
 * Adapts a video filter callback to an Rx emitter. Success and failure both emit the same stored
 * value and complete, so a failed filter never turns into a stream error.
 */
package com.mibetro.dashcam.utils;

import com.mibetro.dashcam.ui.helper.VideoFilterTask;

import java.io.File;

import io.reactivex.ObservableEmitter;

class SingleEmitCallback implements VideoFilterTask.FilterCallback {
    final ObservableEmitter emitter;
    final Object value;

    SingleEmitCallback(ObservableEmitter emitter, Object obj) {
        this.emitter = emitter;
        this.value = obj;
    }

    @Override
    public void onFilterSucceeded(File outputFile) {
        emitter.onNext(value);
        emitter.onComplete();
    }

    /**
     * The failure case is treated the same as success, so the output file is never emitted.
     */
    @Override
    public void onFilterFailed() {
        emitter.onNext(value);
        emitter.onComplete();
    }
}
