/*
 * Defines the action strings for intents that start, stop, update and restart a foreground task,
 * plus reboot and restart actions; all share one common prefix.
 */
package app.foregroundtask;

import org.jetbrains.annotations.NotNull;

public final class ForegroundTaskActions {
    @NotNull
    public static final String ACTION_API_RESTART = "com.prireren.flutter_foreground_task.action.api_restart";
    @NotNull
    public static final String ACTION_API_START = "com.prireren.flutter_foreground_task.action.api_start";
    @NotNull
    public static final String ACTION_API_STOP = "com.prireren.flutter_foreground_task.action.api_stop";
    @NotNull
    public static final String ACTION_API_UPDATE = "com.prireren.flutter_foreground_task.action.api_update";
    @NotNull
    public static final String ACTION_REBOOT = "com.prireren.flutter_foreground_task.action.reboot";
    @NotNull
    public static final String ACTION_RESTART = "com.prireren.flutter_foreground_task.action.restart";

    /**
     * Single shared instance; the private constructor below prevents any other from being created.
     */
    @NotNull
    public static final ForegroundTaskActions INSTANCE = new ForegroundTaskActions();
    @NotNull
    private static final String ACTION_PREFIX = "com.prireren.flutter_foreground_task.action.";

    private ForegroundTaskActions() {
    }

}
