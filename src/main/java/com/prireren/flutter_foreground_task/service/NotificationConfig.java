package com.prireren.flutter_foreground_task.service;

/**
 * Settings of the foreground task notification, as ServiceOptionsProvider hands them out.
 */
public class NotificationConfig {
}
