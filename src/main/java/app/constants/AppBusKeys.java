/*
 * Declares string keys in a subclass of BusKey; every value is unique in this class and, apart
 * from WHEEL_PATH_DEVICE_TYPE, equals the constant's name in lower case. All are compile-time
 * constants, so code compiled against them embeds the literal values.
 */
package app.constants;

import com.mibetro.midrive.base.bus.BusKey;

public class AppBusKeys extends BusKey {
    public static final String SHOW_CURRENT_PAGE  = "show_current_page";
    public static final String CLOSE_BOTTOM_DRAWER  = "close_bottom_drawer";
    public static final String APP_REGION  = "app_region";

    /**
     * The only value that keeps camel case ("deviceType") instead of the lower-cased name, so a
     * key typed by hand from the constant name would differ.
     */
    public static final String WHEEL_PATH_DEVICE_TYPE  = "wheel_path_deviceType";

    public static final String USER_FEED_ACTION_DELETE = "user_feed_action_delete";
    public static final String USER_FEED_ACTION_LIKE  = "user_feed_action_like";
    public static final String USER_FEED_ACTION_SHARE  = "user_feed_action_share";
    public static final String USER_FEED_ACTION_VIEW = "user_feed_action_view";
    public static final String USER_FEED_ACTION_REPLY_UPDATE = "user_feed_action_reply_update";
    public static final String FEED_PUBLISH_SHARE = "feed_publish_share";
    public static final String WECHAT_LOGIN_SUCCESS = "wechat_login_success";
    public static final String DOUYIN_LOGIN_SUCCESS = "douyin_login_success";

    /**
     * Log-in and log-out are separate strings, and APP_LOGIN_EXPIRED further down is a third,
     * distinct key.
     */
    public static final String USER_LOGIN_IN = "user_login_in";
    public static final String USER_LOGIN_OUT = "user_login_out";

    public static final String COMMUNITY_RESELECTED = "community_reselected";

    //消息
    public static final String NOTIFY_MSG_COUNT_UPDATE = "notify_msg_count_update";
    /**
     * The four NOTIFY_MSG keys share a prefix but are distinct values, so each one is its own key.
     */
    public static final String NOTIFY_MSG_COUNT_READ = "notify_msg_count_read";
    public static final String NOTIFY_MSG_COUNT_INCREASED = "notify_msg_count_increased";
    public static final String NOTIFY_MSG_REFRESH = "notify_msg_refresh";

    public static final String APP_CONFIG_COMPLETE = "app_config_complete";

    public static final String APP_ACCOUNT_REMOVE = "app_account_remove";
    public static final String APP_INITIALIZED = "app_initialized";
    public static final String APP_LOGIN_EXPIRED = "app_login_expired";

    public static final String NOTIFY_WHEEL_PATH_HEAD_OR_LIST = "notify_wheel_path_head_or_list";

    public static final String LABEL_SELECT = "label_select";

    public static final String NET_STATUS_CHANGE = "net_status_change";

    //云相册
    public static final String CLOUD_GALLERY_SUCCESS = "cloud_gallery_success";
    /**
     * A separate key from CLOUD_GALLERY_SUCCESS although its value starts the same way.
     */
    public static final String CLOUD_GALLERY_PICTURE_DOWNLOAD_SUCCESS = "cloud_gallery_picture_download_success";

    public static final String APP_PUBLISH_FILE_LIST = "app_publish_file_list";

    public static final String APP_EDIT_USERINFO = "app_edit_userinfo";
    /**
     * FEED_ACTION_PUBLISH and FEED_PUBLISH_SHARE use the same words in a different order and are
     * different keys.
     */
    public static final String FEED_ACTION_PUBLISH = "feed_action_publish";


}
