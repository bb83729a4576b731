package com.prireren.flutter_foreground_task.service;

import app.foregroundtask.PermissionState;

import androidx.annotation.NonNull;

/**
 * Callback interface for task lifecycle events.
 *
 */
public interface TaskCallback {
    
    /**
     * Called when a permission request is completed.
     *
     * @param permissionState The state of the permission request
     */
    void onPermissionResult(@NonNull PermissionState permissionState);
    
    /**
     * Called when an error occurs during task execution.
     *
     * @param error The exception that occurred
     */
    void onError(@NonNull Exception error);
}
