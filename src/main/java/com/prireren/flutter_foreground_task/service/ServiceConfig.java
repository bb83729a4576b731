package com.prireren.flutter_foreground_task.service;

/**
 * Settings of the foreground task service, as ServiceOptionsProvider hands them out.
 */
public class ServiceConfig {
}
