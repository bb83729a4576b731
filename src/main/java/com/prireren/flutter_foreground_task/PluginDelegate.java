package com.prireren.flutter_foreground_task;

import android.app.Activity;

import db.NonNull;
import db.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

public interface PluginDelegate {
    void attachMessenger(@NonNull BinaryMessenger messenger);
    /**
     * Implementations must accept a null activity.
     */
    void attachActivity(@Nullable Activity activity);
    void dispose();
}
