/*
 * Fixed build constants for this module: release build type, debugging off, and its application
 * id.
 */
package com.mibetro.midrive.viewer;

public final class ViewerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.midrive.viewer";
  public static final String BUILD_TYPE = "release";
}
