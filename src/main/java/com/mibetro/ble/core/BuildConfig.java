package com.mibetro.ble.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.mibetro.ble.core";
  public static final String BUILD_TYPE = "release";
}
