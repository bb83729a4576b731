/*
 * Route path strings, parameter keys and two type ints. APP_SECOND_MODULE is the first segment of
 * PERSONAL_FEED_PATH and LOCAL_GALLERY_PATH, so renaming it means editing both paths too.
 */
package analytics;

public class RoutePaths {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;


    public static final String WEBVIEW_PATH = "/app/webview";

    public static final String VIDEO_TRIM_PATH = "/app/videoTrim";
    public static final String LOGIN_PATH = "/app/login";
    public static final String TRAVEL_PATH = "/app/travel";
    public static final String CORP_PATH = "/base/corp";
    public static final String DEVICE_DETAILS_PATH = "/plugin/deviceDetails";

    public static final String APP_SECOND_MODULE = "app_second";
    public static final String PERSONAL_FEED_PATH = "/app_second/feed/personal";
    public static final String LOCAL_GALLERY_PATH = "/app_second/localgallery";

    /**
     * Numbered key names whose string values are their lowercased constant names.
     */
    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";
}
