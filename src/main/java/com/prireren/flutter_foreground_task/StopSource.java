/*
 * Enumerates the two origins given with a stop request: developer or system.
 */
package com.prireren.flutter_foreground_task;

public enum StopSource {
    DEVELOPER,
    SYSTEM
}
