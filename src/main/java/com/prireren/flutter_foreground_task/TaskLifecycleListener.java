/*
 * Receives service start, stop-request and stop events, with a StopSource naming who asked to
 * stop, plus nullable Flutter engine attach and teardown notices.
 */
package com.prireren.flutter_foreground_task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;

public interface TaskLifecycleListener {
    void onServiceStarted();
    void onServiceStopRequested(@NonNull StopSource source);
    void onServiceStopped();
    void attachToEngine(@Nullable FlutterEngine engine);
    void onEngineWillDestroy();
}
