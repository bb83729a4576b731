/*
 * Lists what voice-talk code needs from its host: a non-null Handler and ExecutorService, result
 * reporting to an optional callback, and an active flag.
 */
package com.mibetro.p2pmanager.voicetalk;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;

import callback.Consumer2;

public interface VoiceTalkContext {
    @NonNull
    Handler getHandler();

    @NonNull
    ExecutorService getExecutor();

    void reportResult(@Nullable Consumer2<Boolean> callback, boolean success);

    boolean isActive();
}
