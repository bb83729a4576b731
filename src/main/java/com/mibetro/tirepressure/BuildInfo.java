/*
 * Holds fixed constants describing this build: debug flag (always false), application id, build
 * type, flavor and version name.
 */
package com.mibetro.tirepressure;

public final class BuildInfo {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibetro.tirepressure";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tirepressure";
  public static final String VERSION_NAME = "3.0.6";
}
