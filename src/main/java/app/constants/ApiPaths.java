/*
 * Holds constants in one flat class extending AppConstants: server endpoint paths that start with
 * a slash, then a service segment, often a version segment such as V2 or V3, then an operation
 * name; dotted and underscore key strings; and small int groups TYPE, STATE and MODE whose values
 * equal their suffixes. Every field is a static final literal, so each is a compile-time constant
 * that callers inline, and a changed value only reaches code recompiled against it. The groups are
 * interleaved line by line, so related constants are found by name prefix rather than by position.
 */
package app.constants;

import analytics.AppConstants;

public class ApiPaths extends AppConstants {

    /**
     * Endpoint paths carry no host part, and the version segment is inside the string, so reaching
     * another version of an operation needs a different constant.
     */
    public static final String GET_CONF_FILE_URL = "/accountApi/V2/getConfFileUrl";
    public static final String GET_SLOT_DEVICE_BY_ACCOUNT_CAR_ID = "/carserviceApi/V2/getSlotDeviceByAccountCarId";

    /**
     * TYPE_1 to TYPE_9 run from 1 to 9 with no gaps, each value matching its suffix, scattered
     * between the paths in ascending order.
     */
    public static final int TYPE_1 = 1;
    public static final String USER_GET_VERIFY_CODE = "/accountApi/V2/userGetVerifyCode";

    /**
     * Same operation name as ACCOUNT_API_GET_VALID_ADVERT_HOME_HERO below, but under a different
     * service segment and without a version, so the two constants are distinct paths.
     */
    public static final String ADVERT_API_GET_VALID_ADVERT_HOME_HERO = "/advertApi/getValidAdvertHomeHero";

    public static final int TYPE_2 = 2;
    public static final String USER_LOGIN = "/accountApi/V2/userLogin";
    public static final String ACCOUNT_API_GET_VALID_ADVERT_HOME_HERO = "/accountApi/V2/getValidAdvertHomeHero";

    public static final int TYPE_3 = 3;
    /**
     * Log-out sits under V3 while USER_LOGIN sits under V2; within accountApi the version differs
     * per operation, not per service.
     */
    public static final String USER_LOG_OUT = "/accountApi/V3/userLogOut";

    public static final String CHECK_NEW_ROM_FROM_APP = "/versionApi/V2/checkNewRomFromApp";

    public static final int TYPE_4 = 4;
    public static final String XIAOMI_USER_LOGIN = "/accountApi/V2/xiaomiUserLogin";
    public static final String UPLOAD_FILE = "/resourceApi/uploadFile";

    public static final int TYPE_5 = 5;
    /**
     * Same operation name as the V2 login path declared before TYPE_5, plus a WithoutMobile
     * suffix, so the two strings name separate operations.
     */
    public static final String XIAOMI_USER_LOGIN_WITHOUT_MOBILE = "/accountApi/V2/xiaomiUserLoginWithoutMobile";
    /**
     * Paired by name with the ObjectUploaded path four lines below: one for obtaining a presigned
     * upload URL, one for reporting the uploaded object; the FDS-prefixed pair after them follows
     * the same naming.
     */
    public static final String S3_GET_UPLOAD_PRESIGNED_URL = "/accountApi/V3/s3GetUploadPresignedUrl";

    public static final int TYPE_6 = 6;
    public static final String UPDATE_XIAOMI_ID = "/accountApi/updateXiaomiId";
    public static final String S3_OBJECT_UPLOADED = "/accountApi/V3/s3ObjectUploaded";

    public static final int TYPE_7 = 7;
    public static final String ADD_ACCOUNT_FEED_BACK = "/accountApi/V2/addAccountFeedBack";
    public static final String FDS_GET_UPLOAD_PRESIGNED_URL = "/accountApi/V3/fdsGetUploadPresignedUrl";

    public static final int TYPE_8 = 8;
    public static final String UPDATE_DEVICE_TOKEN = "/accountApi/V2/updateDeviceToken";
    public static final String FDS_OBJECT_UPLOADED = "/accountApi/V3/fdsObjectUploaded";

    public static final int TYPE_9 = 9;
    public static final String FACEBOOK_LOGIN = "/accountApi/channel/facebookLogin";
    /**
     * Three paths share the advertisementApi segment: this one, LOAD_ADVERTISEMENT and
     * GO_ADVERTISEMENT_PAGE_BY_CLIENT, whose operation name ends in a lowercase "client" as
     * written.
     */
    public static final String GO_ADVERTISEMENT_PAGE = "/advertisementApi/goAdvertisementPage";


    public static final String APP_ID_1 = "YOUR_APP_ID_1";
    /**
     * V3 verify-code operation; USER_GET_VERIFY_CODE above is a separate V2 operation with a
     * different name.
     */
    public static final String SEND_USER_VERIFY_CODE = "/accountApi/V3/sendUserVerifyCode";
    public static final String LOAD_ADVERTISEMENT = "/advertisementApi/loadAdvertisement";
    public static final String APP_SECRET_1 = "YOUR_APP_SECRET_1";
    public static final String USER_REGIST = "/accountApi/V3/userRegist";
    public static final String GO_ADVERTISEMENT_PAGE_BY_CLIENT = "/advertisementApi/goAdvertisementPageByclient";
    public static final String APP_SECRET_2 = "YOUR_APP_SECRET_2";
    /**
     * Registration through the channel segment has no version, unlike USER_REGIST, which is under
     * V3.
     */
    public static final String OAUTH_REGIST = "/accountApi/channel/oauthRegist";
    public static final String GET_UPLOAD_TOKEN = "/qiniuApi/V2/getUploadToken";
    public static final String APP_ID_2 = "YOUR_APP_ID_2";

    public static final String CHANGE_PWD = "/accountApi/V3/changePwd";
    /**
     * The UserFeedApi service segment starts with a capital U, and that case is part of every
     * value in this group.
     */
    public static final String CREATE_FEED = "/UserFeedApi/createFeed";

    /**
     * Not a path: the leading and trailing spaces belong to the value, so text joined on either
     * side gets a space separator without adding one.
     */
    public static final String APP_START_UP_TAG = " app start up ";

    /**
     * Distinct from USER_LOGIN both by operation name and by version, V3 here against V2 there.
     */
    public static final String USER_LOGIN_PWD = "/accountApi/V3/userLoginPwd";
    public static final String GET_FEED_FOR_USER_CREATED = "/UserFeedApi/getFeedForUserCreated";

    /**
     * Dotted identifier rather than a path; it has no leading slash and no service segment.
     */
    public static final String APP_BANNER_ID_WEB = "app.banner.id.web";
    public static final String EMAIL_AUTHENTICATION = "/accountApi/channel/emailAuthentication";
    public static final String GET_USER_VIDEO_PUBLIC = "/UserFeedApi/getUserVideoPublic";
    public static final String MOBILE_AUTHENTICATION = "/accountApi/channel/mobileAuthentication";
    public static final String GET_USER_PIC_LIST_PUBLIC = "/UserFeedApi/getUserPicListPublic";

    public static final String EMAIL_CHANGE = "/accountApi/V3/emailChange";
    public static final String GET_USER_INFO_PUBLIC = "/UserFeedApi/getUserInfoPublic";

    public static final String MOBILE_CHANGE = "/accountApi/V3/mobileChange";

    public static final String GET_REPLY_FOR_FEED = "/UserFeedApi/getReplyForFeed";

    public static final String XIAOMI_BIND = "/accountApi/channel/xiaomiBind";
    public static final String DELETE_FEED = "/UserFeedApi/deleteFeed";


    public static final String XIAOMI_UNBIND = "/accountApi/channel/xiaomiUnbind";
    public static final String REPLY_FEED = "/UserFeedApi/replyFeed";

    public static final String GET_TS = "/baseServiceApi/V2/getTs";

    public static final String VIDEO_PLAYED = "/UserFeedApi/videoPlayed";
    public static final String GET_WEATHER_FORECAST = "/baseServiceApi/V2/getWeatherForecast";

    public static final String CHECK_FEED_TEXT = "/communityApi/checkFeedText";

    /**
     * Differs from GET_WEATHER_FORECAST only by the Int suffix on the operation name, so the two
     * strings reach different operations.
     */
    public static final String GET_WEATHER_FORECAST_INT = "/baseServiceApi/V2/getWeatherForecastInt";


    /**
     * The userDataSecurityApi group is spread over the next lines: data download, its creation,
     * URL refresh, account closing and closing cancel, all without a version segment.
     */
    public static final String ACCOUNT_DATA_DOWNLOAD = "/userDataSecurityApi/accountDataDownload";
    public static final String REPORT_DEVICE_LIST = "/offlineDeviceApi/V2/reportDeviceList";

    public static final String REFRESH_DOWNLOAD_URL = "/userDataSecurityApi/refreshDownloadUrl";

    public static final String GET_ALL_USER_INFO = "/accountApi/getAllUserInfo";

    public static final String CREATE_ACCOUNT_DATA_DOWNLOAD = "/userDataSecurityApi/createAccountDataDownload";

    public static final String UPDATE_USER_INFO = "/accountApi/updateUserInfo";
    public static final String CLOSE_ACCOUNT = "/userDataSecurityApi/closeAccount";
    public static final String GET_ACCOUNT_NOTIFY = "/accountApi/getAccountNotify";
    public static final String CLOSE_ACCOUNT_CANCEL = "/userDataSecurityApi/closeAccountCancel";
    public static final String GET_UNREAD_ACCOUNT_NOTIFY = "/accountApi/getUnreadAccountNotify";

    /**
     * Add, list and delete for third-party auth share one service segment with no version,
     * interleaved with the agreement-version and notify-status paths.
     */
    public static final String ADD_3RD_PARTY_AUTH = "/Account3rdPartyAuthApi/add3rdPartyAuth";
    public static final String GET_USER_AGREEMENT_VERSION = "/accountApi/V2/getUserAgreementVersion";
    public static final String GET_3RD_PARTY_AUTH_LIST = "/Account3rdPartyAuthApi/get3rdPartyAuthList";
    public static final String UPDATE_USER_AGREEMENT_VERSION = "/accountApi/V2/updateUserAgreementVersion";
    public static final String DELETE_3RD_PARTY_AUTH = "/Account3rdPartyAuthApi/delete3rdPartyAuth";
    public static final String UPDATE_NOTIFY_STATUS = "/accountApi/updateNotifyStatus";

    //邮箱关闭后取消并重新开启
    public static final String SEND_MAIL_TO_RECOVER_UNSUBSCRIBE = "/accountApi/V3/sendMailToRecoverUnsubscribe";



    /**
     * Both device-list paths are V2 accountApi operations; the second differs only by its
     * operation name, which adds NotBindCar.
     */
    public static final String GET_ALL_DEVICE_FOR_USER = "/accountApi/V2/getAllDeviceForUser";
    //数据库名称
    public static final String DB_NAME = "mibetro_db";
    public static final String GET_ALL_DEVICE_NOT_BIND_CAR_FOR_USER = "/accountApi/V2/getAllDeviceNotBindCarForUser";

    //删除设备
    public static final String ACTION_DELETE_DEVICE = "com.mibetro.midrive.app.delete.device";
    /**
     * The homepageApi generate path here and the load path three lines below have no version
     * segment.
     */
    public static final String GENERATE_HOMEPAGE_STREAM = "/homepageApi/generateHomepageStream";
    //发布媒体
    public static final String ACTION_PUBLISH_MEDIA = "com.mibetro.midrive.app.publish.media";
    public static final String LOAD_HOMEPAGE_STREAMS = "/homepageApi/loadHomepageStreams";

    /**
     * ACTION_ values use a dotted reverse-domain form, distinct from both the slash paths and the
     * saved. keys.
     */
    public static final String ACTION_SWITCH_LANGUAGE = "com.mibetro.midrive.app.switch.language";
    public static final String GET_ACCOUNT_NOTIFY_STREAM = "/accountApi/V2/getAccountNotifyStream";
    public static final String ACTION_OTA_DIALOG = "com.mibetro.midrive.app.ota.dialog";
    public static final String GET_ACCESS_TOKEN = "/accountApi/V3/getAccessToken";
    /**
     * OTA_TYPE_KEY, OTA_DEVICE_ID_KEY, OTA_DEVICE_TYPE_KEY and OTA_DEVICE_MODULE_KEY use
     * underscore-separated values, unlike the dotted saved. keys interleaved with them.
     */
    public static final String OTA_TYPE_KEY = "ota_type";
    /**
     * Every SAVED_ value begins with "saved." followed by a dotted or camel-case suffix, and no
     * two SAVED_ values are equal.
     */
    public static final String SAVED_LOCAL_AGREEMENT = "saved.local.agreement";
    public static final String GET_DEVICE_MONITOR_VIDEO_LIST = "/accountApi/V3/getDeviceMonitorVideoList";
    public static final String OTA_DEVICE_ID_KEY = "ota_device_id";
    public static final String SAVED_IS_USER_DEBUG = "saved.isUserDebug";
    public static final String GET_DEVICE_MONITOR_VIDEO_BY_VIDEO_ID = "/accountApi/V3/getDeviceMonitorVideoByVideoId";
    public static final String OTA_DEVICE_TYPE_KEY = "ota_device_type";
    public static final String SAVED_LAST_APP_VERSION = "saved.last.app.version";
    public static final String DELETE_DEVICE_MONITOR_VIDEO_BY_VIDEO_ID = "/accountApi/V3/deleteDeviceMonitorVideoByVideoId";
    public static final String OTA_DEVICE_MODULE_KEY = "ota_device_module";
    public static final String SAVED_OTA_INFO = "saved.ota.info";
    /**
     * V2 appears twice here: once as the version segment and again at the end of the operation
     * name.
     */
    public static final String GET_ACCOUNT_DEVICE_LIST_V2 = "/carserviceApi/V2/getAccountDeviceListV2";

    /**
     * STATE_9 is declared before STATE_1 to STATE_4 and there is no STATE_5 to STATE_8, so the set
     * of values is 1, 2, 3, 4 and 9.
     */
    public static final int STATE_9 = 9;
    public static final String SAVED_LAST_WEATHER = "saved.last.weather";
    //获取用户已有车辆列表
    public static final String GET_ACCOUNT_CAR_LIST_V2 = "/carserviceApi/V2/getAccountCarListV2";

    public static final int STATE_1 = 1;
    public static final String SAVED_UNFINISH_FEED = "saved.unfinish.feed";

    //删除车辆
    public static final String DELETE_ACCOUNT_CAR_BY_ACCOUNT_CAR_ID = "/carserviceApi/V2/deleteAccountCarByAccountCarId";
    public static final int STATE_2 = 2;
    public static final String SAVED_WELCOME_FINSH = "saved.welcome.finsh";
    //传入账户车辆id，获取车辆信息，车架号等
    public static final String GET_ACCOUNT_CAR_BY_ID = "/carserviceApi/getAccountCarByID";
    public static final int STATE_3 = 3;
    public static final String SAVED_MYZONE_GUIDE = "saved.myzone.guide";
    //获取品牌列表
    public static final String GET_ALL_VEHICLE_BRAND = "/carserviceApi/getAllVehicleBrand";
    public static final int STATE_4 = 4;
    public static final String SAVED_MAIN_ZONE_GUIDE = "saved.main.zone.guide";
    //通过品牌id获取车型
    public static final String GET_VEHICLE_BY_BRAND_ID = "/carserviceApi/getVehicleByBrandId";

    /**
     * MODE_1 to MODE_6 run from 1 to 6; TypeAnnotations.Mode declares only MODE_1 to MODE_4 with
     * the same values, so 5 and 6 exist only here.
     */
    public static final int MODE_1 = 1;
    public static final String SAVED_APP_REGION_TIP = "saved.app.region.tip";
    //今日辆获取车的排量，年款，款式
    public static final String GET_VEHICLE_PAILIANG_BY_VEHICLE_ID = "/carserviceApi/getVehiclePailiangByVehicleId";

    public static final int MODE_2 = 2;
    /**
     * A separate key from SAVED_APP_REGION_TIP even though that value starts with this one.
     */
    public static final String SAVED_APP_REGION = "saved.app.region";
    //获取车辆绑定的年款
    public static final String GET_VEHICLE_YEAR_BY_PAI_LIANG = "/carserviceApi/getVehicleYearByPaiLiang";
    public static final int MODE_3 = 3;
    /**
     * Underscore-style key among the dotted saved. keys; its value does not share the saved.
     * prefix.
     */
    public static final String KEY_SETTING_UNIT = "key_setting_unit";
    //添加车辆
    public static final String ADD_ACCOUNT_CAR = "/carserviceApi/V3/addAccountCar";
    public static final int MODE_4 = 4;
    public static final String SAVED_APP_ENTER_PERMISSION_PAGE = "saved.app.enter.permission.page";
    //更新账户车辆的车型
    public static final String UPDATE_ACCOUNT_CAR = "/carserviceApi/V2/updateAccountCar";
    public static final int MODE_5 = 5;
    public static final String SAVED_APP_BETA_LIST = "saved.app.beta.list";
    //通过账户车辆id，获取安装的设备
    public static final String GET_DEVICE_BY_ACCOUNT_CAR_ID = "/carserviceApi/V2/getDeviceByAccountCarId";
    public static final int MODE_6 = 6;


}
