/*
 * Build constants: release type, DEBUG false, which seeds BaseApplication.debugFlag.
 */
package com.mibetro.midrive.base;

public final class BuildInfo {
  public static final String APPLICATION_ID = "com.mibetro.midrive.base";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;

}
