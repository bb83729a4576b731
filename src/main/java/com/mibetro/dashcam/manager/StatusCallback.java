/*
 * Adapts a ResponseCallback2 to an RxJava SingleEmitter for DvrStatusManager's sensor commands,
 * emitting nothing once the subscriber has disposed.
 */
package com.mibetro.dashcam.manager;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class StatusCallback implements ResponseCallback2<Boolean> {
    final DvrStatusManager owner;
    final SingleEmitter emitter;
    final String command;

    StatusCallback(DvrStatusManager owner, SingleEmitter emitter, String command) {
        this.owner = owner;
        this.emitter = emitter;
        this.command = command;
    }

    @Override
    public void onError(int code, String message) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception(message));
        }
    }

    @Override
    public void onResponse(Boolean success) {
        // The Boolean is ignored; any reply emits the command that was sent.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(command);
        }
    }
}
