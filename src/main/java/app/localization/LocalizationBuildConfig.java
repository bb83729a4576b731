package app.localization;

/**
 * This class is for all the BUILD_CONFIG options for maps-localization.
 */
public final class LocalizationBuildConfig {
  /**
   * Compile-time constants are inlined into callers, so changing them needs a rebuild of every
   * user.
   */
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mapbox.maps.extension.localization";
  public static final String BUILD_TYPE = "release";
}
