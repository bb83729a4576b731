/*
 * Build-wide constants: a release build type with DEBUG off, a routing library package name, and
 * shared sentinels for "no value" and the empty string.
 */
package app.config;

/*
 * 构建相关常量
 */
public final class AppConstants {
    /**
     * DEBUG
     */
    public final static boolean DEBUG = false;

    /**
     * ARouter package name
     */
    public static final String ARouter_PACKAGE = "com.alibaba.android.arouter";

    /**
     * BUILD TYPE
     */
    public static final String BUILD_TYPE = "release";

    public static final int NO_VALUE = -1;
    public static final String EMPTY = "";
}
