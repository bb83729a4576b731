package app.foregroundtask;

import db.l_2;

public final class ForegroundTaskActions {
    @l_2
    public static final String ACTION_API_RESTART = "com.prireren.flutter_foreground_task.action.api_restart";
    @l_2
    public static final String ACTION_API_START = "com.prireren.flutter_foreground_task.action.api_start";
    @l_2
    public static final String ACTION_API_STOP = "com.prireren.flutter_foreground_task.action.api_stop";
    @l_2
    public static final String ACTION_API_UPDATE = "com.prireren.flutter_foreground_task.action.api_update";
    @l_2
    public static final String ACTION_REBOOT = "com.prireren.flutter_foreground_task.action.reboot";
    @l_2
    public static final String ACTION_RESTART = "com.prireren.flutter_foreground_task.action.restart";

    @l_2
    public static final ForegroundTaskActions INSTANCE = new ForegroundTaskActions();
    @l_2
    private static final String ACTION_PREFIX = "com.prireren.flutter_foreground_task.action.";

    private ForegroundTaskActions() {
    }

}
