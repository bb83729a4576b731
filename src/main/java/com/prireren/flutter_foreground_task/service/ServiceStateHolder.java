/*
 * Declares a final class with no members, fields or methods.
 */
package com.prireren.flutter_foreground_task.service;

public final class ServiceStateHolder {
}
