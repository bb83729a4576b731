/*
 * Holds the app's shared constants: short and int codes, an extension-to-MIME table, string keys
 * for fragment, pick and share parameters, action strings and a few plain flags. Nearly every
 * member is static final and is read straight from the class by whoever needs it. The exceptions
 * are cloudTimeDelta and lastValue, which are public, static and non-final, so they act as mutable
 * state shared across the whole process. The one method, isEnabled, only returns the ENABLED
 * constant. Nothing in this class reads MIME_TABLE itself.
 */
package analytics;

/**
 * All members are static, and the final primitives and strings are compile-time constants that
 * javac copies into each caller, so changing a value here needs its callers rebuilt.
 */
public class AppConstants {
    /**
     * SHORT_CODE_A and SHORT_CODE_D are both 1, and SHORT_CODE_B and SHORT_CODE_E are both 2, so a
     * comparison on the value cannot tell a pair apart and one switch cannot use both members of a
     * pair as case labels.
     */
    public static final short SHORT_CODE_A = 1;
    public static final short SHORT_CODE_B = 2;
    public static final short SHORT_CODE_C = 0;
    public static final short SHORT_CODE_D = 1;
    public static final short SHORT_CODE_E = 2;

    // File extension to MIME type; the last entry is the catch-all.
    public static final String[][] MIME_TABLE = {
            {".3gp",     "video/3gpp"},
            {".apk",     "application/vnd.android.package-archive"},
            {".asf",     "video/x-ms-asf"},
            {".avi",     "video/x-msvideo"},
            {".bin",     "application/octet-stream"},
            {".bmp",     "image/bmp"},
            {".c",       "text/plain"},
            {".class",   "application/octet-stream"},
            {".conf",    "text/plain"},
            {".cpp",     "text/plain"},
            {".doc",     "application/msword"},
            {".exe",     "application/octet-stream"},
            {".gif",     "image/gif"},
            {".gtar",    "application/x-gtar"},
            {".gz",      "application/x-gzip"},
            {".h",       "text/plain"},
            {".htm",     "text/html"},
            {".html",    "text/html"},
            {".jar",     "application/java-archive"},
            {".java",    "text/plain"},
            {".jpeg",    "image/jpeg"},
            {".jpg",     "image/jpeg"},
            {".js",      "application/x-javascript"},
            {".log",     "text/plain"},
            {".m3u",     "audio/x-mpegurl"},
            {".m4a",     "audio/mp4a-latm"},
            {".m4b",     "audio/mp4a-latm"},
            {".m4p",     "audio/mp4a-latm"},
            {".m4u",     "video/vnd.mpegurl"},
            {".m4v",     "video/x-m4v"},
            {".mov",     "video/quicktime"},
            {".mp2",     "audio/x-mpeg"},
            {".mp3",     "audio/x-mpeg"},
            {".mp4",     "video/mp4"},
            {".mpc",     "application/vnd.mpohun.certificate"},
            {".mpe",     "video/mpeg"},
            {".mpeg",    "video/mpeg"},
            {".mpg",     "video/mpeg"},
            {".mpg4",    "video/mp4"},
            {".mpga",    "audio/mpeg"},
            {".msg",     "application/vnd.ms-outlook"},
            {".ogg",     "audio/ogg"},
            {".pdf",     "application/pdf"},
            {".png",     "image/png"},
            {".pps",     "application/vnd.ms-powerpoint"},
            {".ppt",     "application/vnd.ms-powerpoint"},
            {".prop",    "text/plain"},
            {".rar",     "application/x-rar-compressed"},
            {".rc",      "text/plain"},
            {".rmvb",    "audio/x-pn-realaudio"},
            {".rtf",     "application/rtf"},
            {".sh",      "text/plain"},
            {".tar",     "application/x-tar"},
            {".tgz",     "application/x-compressed"},
            {".txt",     "text/plain"},
            {".wav",     "audio/x-wav"},
            {".wma",     "audio/x-ms-wma"},
            {".wmv",     "audio/x-ms-wmv"},
            {".wps",     "application/vnd.ms-works"},
            {".xml",     "text/plain"},
            {".z",       "application/x-compress"},
            {".zip",     "application/zip"},
            {".bz",      "application/x-bzip"},
            {"",         "*/*"}
    };
    /**
     * String keys named for fragment parameters; a value stored under one of them is found only by
     * reading with the identical string.
     */
    public static final String FRAGMENT_PARAM_CLASS = "fragment_param_class";
    public static final String FRAGMENT_PARAM_PATH = "fragment_param_path";
    public static final String FRAGMENT_PARAM_DATA = "fragment_param_data";
    /**
     * Same value as SHORT_CODE_C (both 0), so the two match each other in any value comparison.
     */
    public static final short SHORT_CODE_Z = 0;

    /**
     * NO_RESULT is 0 and the others run from -1 down to -6 without gaps, so within this set any
     * negative value matches exactly one named result.
     */
    public static final int NO_RESULT = 0;
    public static final int RESULT_CANCELED_CODE = -1;
    public static final int RESULT_ERROR_CODE_H = -2;
    public static final int RESULT_ERROR_CODE_I = -3;
    public static final int RESULT_ERROR_CODE_J = -4;
    public static final int RESULT_ERROR_CODE_K = -5;
    public static final int RESULT_ERROR_CODE_L = -6;

    /**
     * Request codes 1 to 6 are distinct and contiguous, so they can all share one switch.
     */
    public static final int REQUEST_CODE_P = 1;
    public static final int REQUEST_CODE_Q = 2;
    public static final int REQUEST_CODE_R = 3;
    public static final int REQUEST_CODE_S = 4;
    public static final int REQUEST_CODE_T = 5;
    public static final int REQUEST_CODE_U = 6;

    /**
     * Key strings differ in style (snake case, run-together, camel case), so copy the constant
     * rather than retyping the literal.
     */
    public static final String PICK = "pick";
    public static final String PICK_TYPE = "pick_type";
    public static final String PICK_FOR_PUBLISH = "pickforpublish";
    public static final String PICK_FILTER = "pickFilter";
    public static final String PICK_PHOTO_LIMIT = "pickPhotoLimit";
    /**
     * A compile-time true; isEnabled returns it, so any branch guarded by isEnabled is always
     * taken.
     */
    public static final boolean ENABLED = true;
    public static final String PICK_SELECTED = "pickSelected";

    public static final String FIRST_PAGE_TYPE = "firstPageType";
    public static final int FIRST_PAGE_TYPE_VALUE = 9;

    /**
     * Unlike the underscore keys around it, this key string is dotted.
     */
    public static final String SAVED_CLOUD_TIME_DELTA_KEY = "saved.cloud.time.delta";
    public static final String USER_ID = "user_id";
    /**
     * ONE and MINUS_ONE through MINUS_NINE form their own run from 1 down to -9 between the string
     * keys; MINUS_ONE through MINUS_SIX equal RESULT_CANCELED_CODE through RESULT_ERROR_CODE_L, so
     * they compare equal to them.
     */
    public static final int ONE = 1;
    public static final String SHARE_FEED_ID = "share_feed_id";
    public static final int MINUS_ONE = -1;
    public static final String SHARE_TEXT = "share_text";
    public static final int MINUS_TWO = -2;
    public static final String SHARE_MEDIA_TYPE = "share_media_type";
    public static final int MINUS_THREE = -3;
    public static final String SHARE_IMG_PATH = "share_img_path";
    public static final int MINUS_FOUR = -4;
    public static final String SHARE_TYPE = "share_type";
    public static final int MINUS_FIVE = -5;
    public static final String HOMEPAGE_FEED = "homepage_feed";
    public static final int MINUS_SIX = -6;
    public static final String MIDRIVE_APP_SHARED = "midriveapp_shared";
    public static final int MINUS_SEVEN = -7;
    public static final String MIDRIVE_APP_START_UP = "midriveapp_start_up";
    public static final int MINUS_EIGHT = -8;
    public static final int MINUS_NINE = -9;
    /**
     * The action strings share one dotted prefix and must match exactly; the _KEY constants
     * between them are separate names, not actions.
     */
    public static final String FINISH_ACTIVITY_ACTION = "com.mibetro.midrive.finish.activity";
    public static final String ACTIVITIES_KEY = "activities";
    public static final String REFRESH_WATERFALL_ACTION = "com.mibetro.midrive.refresh.waterfall";
    public static final String FLAG_KEY = "flag";
    public static final String ALL_BACKGROUND_ACTION = "com.mibetro.midrive.activity.allbackground";
    public static final String BACK_GROUND_TIME_KEY = "back_ground_time";
    public static final String LOCAL_AGREEMENT_ACTION = "com.mibetro.midrive.local.agreement";
    public static final String MERGE_ACTION = "com.mibetro.midrive.rs.merge";
    public static final String VIDEO_PATH_WITH_RS = "video_path_with_rs";
    public static final String VIDEO_THUMB_PATH_WITH_RS = "video_thumb_path_with_rs";
    /**
     * Public, static and non-final, so any code can overwrite it; it starts at 0 and keeps the
     * last value written for as long as the class stays loaded.
     */
    public static long cloudTimeDelta = 0;
    /**
     * Also shared mutable state: it holds whatever was last assigned to it.
     */
    public static String lastValue = "";

    /**
     * Returns the constant directly, so it can only report false if ENABLED itself is edited.
     */
    public static boolean isEnabled() {
        return ENABLED;
    }
}
