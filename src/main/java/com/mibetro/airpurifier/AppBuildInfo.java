/*
 * Fixed compile-time constants describing a release, non-debug build of the airpurifier flavor,
 * read statically without an instance.
 */
package com.mibetro.airpurifier;

public final class AppBuildInfo {
    public static final String applicationId = "com.mibetro.airpurifier";
    public static final boolean debug = false;
    public static final String buildType = "release";
    public static final String flavor = "airpurifier";
    public static final String versionName = "3.0.7";
}
