/*
 * Defines page route strings in a subclass of analytics.RoutePaths, in three forms: slash paths
 * whose first segment is app, app_second or the third-level root; dotted names such as the
 * FLUTTER_ ones and the customer-service route; and two int types. Third-level paths are built by
 * concatenating THIRD_ROOT between slashes. Because every operand is a constant, those results are
 * still compile-time constants folded into callers.
 */
package app.constants;

public class RoutePaths extends analytics.RoutePaths {
    public static final String CAR_ROUTE_PAGE =  "/app/carroute";

    /**
     * DEBUG_RTSP_PAGE extends this path by one segment, so the two share a prefix yet are separate
     * routes.
     */
    public static final String DEBUG_PAGE = "/app_second/app/debug";
    public static final String DEBUG_RTSP_PAGE = "/app_second/app/debug/rtsp";

    /**
     * No leading slash: these four dotted names differ in form from the slash paths and are not
     * built from any root constant.
     */
    public static final String FLUTTER_MAIN_PAGE = "main.flutterMainPage";
    public static final String FLUTTER_MY_DEVICE_PAGE = "device.my.flutterMyDevicePage";
    public static final String FLUTTER_HELP_CENTER_PAGE = "help.flutterHelpCenterPage";
    public static final String FLUTTER_FEEDBACK_PAGE = "feedback.feedbackPage";

    public static final String PERSONAL_FEED_PAGE = "/app_second/feed/personal";
    /**
     * Dotted name on the same subject as CUSTOMER_SERVICE_PAGE, which is a slash path; the two are
     * distinct strings.
     */
    public static final String CUSTOMER_SERVICE_ROUTE = "customer.service";
    public static final String ACCOUNT_MANAGE_PAGE = "/app_second/accountManage";
    public static final String DELAY_UPLOAD_PAGE = "/app_second/delayUpload";
    public static final String MESSAGE_PAGE = "/app_second/message";

    public static final String MAIN_PAGE = "/app/main";
    /**
     * MAIN_PAGE and MAIN_FLUTTER_PAGE differ only by the _flutter suffix on the last segment.
     */
    public static final String MAIN_FLUTTER_PAGE = "/app/main_flutter";
    public static final String LOGIN_PAGE = "/app/login";
    public static final String GUIDE_PAGE = "/app/guide";
    public static final String QRCODE_PAGE = "/app_second/qrcode";
    public static final String MEDAL_PAGE = "/app_second/medal";
    public static final String MEDAL_DETAIL_PAGE = "/app_second/medal/detail";
    public static final String MEDAL_SHARE_PAGE = "/app_second/medal/share";
    public static final String EDIT_USER_PAGE = "/app_second/edit/user";

    public static final String PLUGIN_SELECT_PAGE = "/app_second/plugin/select";
    public static final String PARK_MONITOR_PAGE = "/app_second/park/monitor";
    public static final String VIDEO_PLAYER_PAGE = "/app_second/videoplayer";
    public static final String PHOTO_VIEWER_PAGE = "/app_second/photoviewer";
    public static final String VIDEO_PLAYER_LIST_PAGE = "/app_second/videoplayerlist";
    public static final String PUBLISH_PAGE = "/app_second/publish";
    public static final String SETTING_PAGE = "/app_second/app/setting";
    public static final String CUSTOMER_SERVICE_PAGE = "/app_second/app/customerService";
    public static final String MI_INTERNET_PAGE = "/app_second/app/mi_internet";
    public static final String CLOUD_GALLERY_PAGE = "/app_second/cloudGallery";
    /**
     * The video and photo gallery routes nest one segment below CLOUD_GALLERY_PAGE.
     */
    public static final String CLOUD_GALLERY_VIDEO_PAGE = "/app_second/cloudGallery/video";
    public static final String CLOUD_GALLERY_PHOTO_PAGE = "/app_second/cloudGallery/photo";
    public static final String FEED_DETAIL_PAGE = "/app_second/feed/detail";
    public static final String FEED_PHOTO_PAGE = "/app_second/feed/photo";

    public static final String HELP_PAGE = "/app_second/help";

    /*3级页面*/
    public static final String THIRD_ROOT = "app_third";
    /**
     * Evaluates to "/app_third/user_right"; changing THIRD_ROOT moves every page from here down to
     * PUBLISH_MERGE_RS_VIDEO_PAGE, but only in recompiled code, since the folded strings are
     * copied into callers.
     */
    public static final String USER_RIGHT_PAGE = "/"+THIRD_ROOT+"/user_right";
    public static final String MSG_SETTING_PAGE = "/"+THIRD_ROOT+"/msg_setting";
    public static final String AGREEMENT_PAGE = "/"+THIRD_ROOT+"/agreement";
    public static final String FEEDBACK_PAGE = "/"+THIRD_ROOT+"/feedback";
    public static final String ABOUT_PAGE = "/"+THIRD_ROOT+"/about";
    public static final String REGION_PAGE = "/"+THIRD_ROOT+"/region";
    public static final String MAI_SERVICE_PAGE = "/"+THIRD_ROOT+"/mai_service";

    /**
     * Publish sub-pages add a publish segment under the third-level root, for example
     * "/app_third/publish/label".
     */
    public static final String PUBLISH_LOCATION_PAGE = "/"+THIRD_ROOT+"/publish/location";
    public static final String PUBLISH_LABEL_PAGE = "/"+THIRD_ROOT+"/publish/label";
    public static final String PUBLISH_POI_SELECTOR_PAGE = "/"+THIRD_ROOT+"/publish/poiselector";
    public static final String PUBLISH_MERGE_RS_VIDEO_PAGE = "/"+THIRD_ROOT+"/publish/mergeRsVideo";

    /**
     * TYPE_1 and TYPE_2 repeat the values of ApiPaths.TYPE_1 and ApiPaths.TYPE_2 but are separate
     * fields.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

}
