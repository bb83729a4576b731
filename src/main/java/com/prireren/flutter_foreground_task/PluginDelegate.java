/*
 * Declares hooks taking a non-null Flutter binary messenger and a nullable activity, plus a
 * no-argument dispose.
 */
package com.prireren.flutter_foreground_task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

public interface PluginDelegate {
    void attachMessenger(@NonNull BinaryMessenger messenger);
    void attachActivity(@Nullable Activity activity);
    void dispose();
}
