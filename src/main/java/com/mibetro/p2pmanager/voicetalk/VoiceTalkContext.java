package com.mibetro.p2pmanager.voicetalk;

import android.os.Handler;

import db.NonNull;
import db.Nullable;

import java.util.concurrent.ExecutorService;

import y8.Consumer2;

public interface VoiceTalkContext {
    @NonNull
    Handler getHandler();

    @NonNull
    ExecutorService getExecutor();

    /**
     * callback is nullable, so implementations must accept a null callback.
     */
    void reportResult(@Nullable Consumer2<Boolean> callback, boolean success);

    boolean isActive();
}
