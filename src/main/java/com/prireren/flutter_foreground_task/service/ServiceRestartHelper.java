/*
 * Provides a static reset call whose empty body changes no state.
 */
package com.prireren.flutter_foreground_task.service;

public final class ServiceRestartHelper {
    public static void reset() {
    }
}
