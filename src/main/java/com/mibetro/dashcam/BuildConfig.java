package com.mibetro.dashcam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.dashcam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dashcam";
  public static final String VERSION_NAME = "3.0.261";
}
