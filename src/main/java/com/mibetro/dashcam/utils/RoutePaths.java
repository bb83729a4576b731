/*
 * Defines route path constants for the dashcam help, web view, about and first setup step screens,
 * including BLE and category variants.
 */
package com.mibetro.dashcam.utils;

public class RoutePaths {
    public static final String HELP_PATH = "/dashcam/help";
    public static final String WEBVIEW_PATH = "/dashcam/webview";
    public static final String ABOUT_PATH = "/dashcam/about";
    public static final String STEP_ONE_PATH = "/dashcam/step/one";
    public static final String BLE_STEP_ONE_PATH = "/dashcam/ble/step/one";
    public static final String CATEGORY_STEP_ONE_PATH = "/dashcam/category/step/one";
}
