/*
 * Compile-time constants marking a release build with debugging switched off.
 */
package app.buildinfo;

public final class AppBuildFlags {
    public static final boolean DEBUG = false;
    public static final String LOGGER_PACKAGE = "org.koin.android";
    public static final String BUILD_TYPE = "release";
}
