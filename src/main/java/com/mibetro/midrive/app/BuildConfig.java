package com.mibetro.midrive.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.midrive.app.intl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all_70mai_intl";
  public static final int VERSION_CODE = 259;
  public static final String VERSION_NAME = "4.2.1";
  public static final String BUILD_TAG = "";
}
