/*
 * Holds fixed build constants: debug off, the package name and a release build type.
 */
package com.meldenix.socket;

public final class AppConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.meldenix.socket";
    public static final String BUILD_TYPE = "release";

}
