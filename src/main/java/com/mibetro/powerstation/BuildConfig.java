package com.mibetro.powerstation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.powerstation";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.11";
}
