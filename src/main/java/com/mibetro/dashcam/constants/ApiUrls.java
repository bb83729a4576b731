/*
 * Builds each camera command as an http URL on the single host from AppConstants, always through
 * the private cmd helper, and parses the text replies. Each public builder only chooses a command
 * name and, for set commands, a fixed property name plus the caller's value. The Context arguments
 * are accepted but not read by any method here. cmd joins its arguments as name/value pairs and
 * URL-encodes only the values. It returns null if building fails, so a caller must handle a null
 * URL. After a request, isOk checks the reply's status header and valueOf extracts one key.
 */
package com.mibetro.dashcam.constants;

import android.content.Context;

import com.mibetro.dashcam.model.hisi.HisiFileNode;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Command URLs of the "cardv" camera family, whose replies are text: a status line ("0" for
 * success), "OK", then "Key=value" lines. The host is the same single setting as
 * {@link AppConstants#getHost()}.
 */
public class ApiUrls {

    public static final String CARDV_CGI = "/cgi-bin/cardv.cgi";

    public static final int BROWSE_MODE_PRIMARY = 0;
    public static final int BROWSE_MODE_SECONDARY = 1;
    public static final String CANCEL_OTA_CGI = "cancelota";

    /**
     * valueOf matches a line only when the line starts with the exact key followed by '=', so
     * these dotted keys must match the reply text character for character.
     */
    public static final String VALUE_KEY = "Camera.Menu.Value";
    public static final String STRING_VALUE_KEY = "Camera.Menu.StringValue";
    public static final String VALUE_OR_CODE_KEY = "Camera.Menu.ValueOrCode";
    public static final String cardvStatusKey = "Camera.Cardv.Status";
    public static final String otaPushKey = "Camera.Ota.Push";
    public static final String otaStatusKey = "Camera.Ota.Status";
    public static final String KEY_CAMERA_PARAM = "Camera.Param";
    /**
     * The short property names are sent as the property parameter of set commands;
     * crashResponseUrl, commonSensitivityUrl and parkingEnableUrl use them.
     */
    public static final String KEY_PARKING_EN = "ParkingEn";
    public static final String KEY_PARKING_SENS = "ParkingSens";
    public static final String KEY_PARK_RESP_STRATEGY = "ParkRespStrategy";
    public static final String KEY_EMERGENCY_EN = "EmergencyEn";
    public static final String KEY_EMERGENCY_SENS = "EmergencySens";
    public static final String KEY_LCD_STANDBY_MODE = "LcdStandbyMode";
    public static final String KEY_TOUCH_TONE = "TouchTone";
    public static final String KEY_DID = "DID";
    public static final String KEY_SSID = "SSID";
    public static final String KEY_PASSWD = "PassWD";
    public static final String KEY_H265_VIDEO_RES_LIST = "H265VideoResList";
    public static final String KEY_H264_VIDEO_RES_LIST = "H264VideoResList";

    /**
     * This returns AppConstants' default IP, not the configured host that the getters below
     * return.
     */
    public static String getDeviceIp(Context context) {
        return AppConstants.getDefaultDeviceIp();
    }

    /**
     * This method and the next four aliases (deviceHost, getHost, getHostAddress and
     * getServerHost) all return AppConstants.getHost().
     */
    public static String getDeviceHost(Context context) {
        return AppConstants.getHost();
    }

    public static String deviceHost(Context context) {
        return AppConstants.getHost();
    }

    public static String getHost(Context context) {
        return AppConstants.getHost();
    }

    public static String getHostAddress(Context context) {
        return AppConstants.getHost();
    }

    public static String getServerHost(Context context) {
        return AppConstants.getHost();
    }

    public static String getFileUrl(Context context, HisiFileNode node) {
        return "http://" + AppConstants.getHost() + node.getPath() + node.getName();
    }

    /** http://host/cgi-bin/cardv.cgi?cmd=NAME&k1=v1 ... */
    private static URL cmd(String name, String... params) {
        // The command name is appended without encoding; only the parameter values go through
        // URLEncoder.
        StringBuilder sb = new StringBuilder("http://").append(AppConstants.getHost())
                .append(CARDV_CGI).append("?cmd=").append(name);
        try {
            // params is read in pairs, and the test i + 1 < length drops a trailing name that has
            // no value. For example, ("a", "1", "b") yields only &a=1.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // A null value is sent as empty, so ("file", null) gives &file=. URLEncoder uses
                // form encoding, which turns a space into '+'.
                sb.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            // new URL throws when the assembled string cannot be parsed, for example because of a
            // malformed host. encode cannot fail for UTF-8.
            return new URL(sb.toString());
        } catch (Exception e) {
            // Any failure becomes a null return, so every public builder can return null.
            return null;
        }
    }

    /**
     * Same command as heartbeatUrl, but without on=1.
     */
    public static URL booleanUrl(Context context) {
        return cmd("heartbeat");
    }

    public static URL getOkCommandUrl(Context context) {
        return cmd("exitmenu");
    }

    public static URL notBusyUrl(Context context) {
        return cmd("notbusy");
    }

    public static URL simpleStatusUrl(Context context) {
        return cmd("status");
    }

    public static URL retryStatusUrl(Context context) {
        return cmd("sdformat");
    }

    public static URL avValueUrl(Context context) {
        return cmd("getav");
    }

    public static URL buildRecordStatusUrl(Context context) {
        return cmd("getrecordstatus");
    }

    public static URL buildFileNumUrl(Context context) {
        return cmd("getfilenum");
    }

    public static URL getValueUrl(Context context) {
        return cmd("getvalue");
    }

    /**
     * The same command as getValueUrl, plus query=1.
     */
    public static URL getValueQueryUrl(Context context) {
        return cmd("getvalue", "query", "1");
    }

    public static URL stringValueUrl(Context context) {
        return cmd("getstringvalue");
    }

    public static URL cardvStatusUrl(Context context) {
        return cmd("getcardvstatus");
    }

    public static URL buildCameraParamUrl(Context context) {
        return cmd("getcameraparam");
    }

    public static URL buildMenuSettingsUrl(Context context) {
        return cmd("getmenu");
    }

    public static URL buildSnapshotUrl(Context context) {
        return cmd("snapshot");
    }

    public static URL getGpsFileListUrl(Context context) {
        return cmd("getgpsfilelist");
    }

    public static URL uploadUrl(Context context) {
        return cmd("upload");
    }

    /**
     * seconds is passed through as text: "5" gives &interval=5, and null gives an empty interval
     * value.
     */
    public static URL getPollingUrl(Context context, String seconds) {
        return cmd("polling", "interval", seconds);
    }

    public static URL getKeyedPollingUrl(Context context, String key) {
        return cmd("polling", "key", key);
    }

    public static URL valueOrCodeUrl(Context context, String param) {
        return cmd("getvalueorcode", "param", param);
    }

    /**
     * From here on, each set builder pairs one fixed property with the caller's value. Choose a
     * builder by the property literal in its call, not by the method name.
     */
    public static URL okProbeUrl(Context context, String arg) {
        return cmd("set", "property", "ADAS", "value", arg);
    }

    public static URL okCheckUrl(Context context, String arg) {
        return cmd("set", "property", "ApkGetSpeechSens", "value", arg);
    }

    public static URL okWithArgUrl(Context context, String arg) {
        return cmd("set", "property", "SAG", "value", arg);
    }

    public static URL statusWithArgUrl(Context context, String arg) {
        // This sets the same property as PROP_POWER_OFF_DELAY, so setPropertyUrl(context,
        // PROP_POWER_OFF_DELAY, arg) builds the identical URL.
        return cmd("set", "property", "PowerOffDelay", "value", arg);
    }

    public static URL statusProbeUrl(Context context, String arg) {
        return cmd("set", "property", "LoopingVideo", "value", arg);
    }

    public static URL checkStatusUrl(Context context, String arg) {
        return cmd("set", "property", "ApkPowerTone", "value", arg);
    }

    public static URL getArgCommandUrl(Context context, String arg) {
        return cmd("set", "property", "ApkGetMic", "value", arg);
    }

    public static URL withArgFUrl(Context context, String value) {
        return cmd("set", "property", "WiFiBoot", "value", value);
    }

    public static URL getFlagCommandUrl(Context context, String flag) {
        return cmd("set", "property", "Flicker", "value", flag);
    }

    public static URL getSwitchUrl(Context context, String mode) {
        return cmd("set", "property", "ApkTimeStampEn", "value", mode);
    }

    public static URL getSwitchUrlVariant(Context context, String mode) {
        // Identical to getSwitchUrl with &force=1 added after the value.
        return cmd("set", "property", "ApkTimeStampEn", "value", mode, "force", "1");
    }

    public static URL crashResponseUrl(Context context, String value) {
        return cmd("set", "property", KEY_PARK_RESP_STRATEGY, "value", value);
    }

    public static URL commonSensitivityUrl(Context context, String value) {
        return cmd("set", "property", KEY_PARKING_SENS, "value", value);
    }

    public static URL parkMonitoringUrl(Context context, String value) {
        return cmd("set", "property", "ParkMonitoring", "value", value);
    }

    public static URL parkingEnableUrl(Context context, String value) {
        return cmd("set", "property", KEY_PARKING_EN, "value", value);
    }

    public static URL parkingLimitUrl(Context context, String value) {
        return cmd("set", "property", "ParkingLimitHours", "value", value);
    }

    public static URL buildSetCameraOptionUrl(Context context, String index) {
        return cmd("set", "property", "AdasMark", "value", index);
    }

    public static URL buildSetCameraOptionAltUrl(Context context, String index) {
        // Each *AltUrl adds alt=1 and sets a different property from its partner without alt:
        // AdasMark versus SpeedStamp here, BootMusic versus Timelapse, and ApkPwrOnWifi versus
        // SpeedUnit.
        return cmd("set", "property", "SpeedStamp", "value", index, "alt", "1");
    }

    public static URL buildSetParkOptionUrl(Context context, String enable) {
        return cmd("set", "property", "BootMusic", "value", enable);
    }

    public static URL buildSetParkOptionAltUrl(Context context, String enable) {
        return cmd("set", "property", "Timelapse", "value", enable, "alt", "1");
    }

    public static URL buildSetRecordOptionUrl(Context context, String recordMode) {
        return cmd("set", "property", "ApkPwrOnWifi", "value", recordMode);
    }

    public static URL buildSetRecordOptionAltUrl(Context context, String recordMode) {
        return cmd("set", "property", "SpeedUnit", "value", recordMode, "alt", "1");
    }

    public static URL otaPushUrl(Context context, String value) {
        // otapush and otastatus take their argument as a value parameter with no property name.
        return cmd("otapush", "value", value);
    }

    public static URL otaStatusUrl(Context context, String value) {
        return cmd("otastatus", "value", value);
    }

    /**
     * The file name is URL-encoded, so a name that contains '/' is sent as %2F.
     */
    public static URL getFileActionUrl(Context context, String fileName) {
        return cmd("delete", "file", fileName);
    }

    public static URL heartbeatUrl(Context context) {
        return cmd("heartbeat", "on", "1");
    }

    public static URL stateUrl(Context context) {
        return cmd("getstate");
    }

    public static URL exactOkUrl(Context context) {
        // Sends playback with action=exit; powerModeUrl sends the same command with action=enter.
        return cmd("playback", "action", "exit");
    }

    public static URL parameterValueUrl(Context context) {
        return cmd("getvalue", "property", "BackCam");
    }

    public static URL powerModeUrl(Context context) {
        return cmd("playback", "action", "enter");
    }

    public static URL videoModeUrl(Context context) {
        return cmd("setmode", "mode", "Videomode");
    }

    public static URL gpsSyncUrl(Context context, String action) {
        return cmd("gpssync", "action", action);
    }

    // ---- generic property access: cmd=set / cmd=get ----

    public static final String PROP_WIFI_KEY = "Net.WIFI_AP.CryptoKey";
    public static final String PROP_DATE_FORMAT = "DateTimeFormat";
    /**
     * These alias the KEY_ constants above, so either name yields the same property string.
     */
    public static final String PROP_EMERGENCY_EN = KEY_EMERGENCY_EN;
    public static final String PROP_EMERGENCY_SENS = KEY_EMERGENCY_SENS;
    public static final String PROP_TOUCH_TONE = KEY_TOUCH_TONE;
    public static final String PROP_LCD_STANDBY_MODE = KEY_LCD_STANDBY_MODE;
    public static final String PROP_VIDEO_CODEC = "EnCodingFormat";
    public static final String PROP_VIDEO_RES = "VideoRes";
    public static final String PROP_REC_QUALITY = "ApkRecQuality";
    public static final String PROP_FCWS = "FCWS";
    public static final String PROP_LDWS = "LDWS";
    public static final String PROP_LCD_POWER = "LCDPower";
    public static final String PROP_VOLUME = "ApkGetVol";
    public static final String PROP_GSENSOR = "GSensor";
    public static final String PROP_WDR = "WDR";
    public static final String PROP_FORMAT_NOTE = "FormatNoteEn";
    public static final String PROP_POWER_OFF_DELAY = "PowerOffDelay";
    public static final String PROP_LANGUAGE = "ApkLanguage";
    public static final String DEVICE_LOG_PATH_KEY = "Camera.DeviceLog.Path";
    public static final String TIMESTAMP_KEY = "Camera.Preview.TimeStamp";

    /** cmd=set&property=NAME&value=VALUE; the camera answers "0\nOK\n". */
    public static URL setPropertyUrl(Context context, String property, String value) {
        // This is the general form of the fixed set builders: setPropertyUrl(ctx, "SAG", v) builds
        // the same URL as okWithArgUrl(ctx, v).
        return cmd("set", "property", property, "value", value);
    }

    /** cmd=get&property=NAME; the camera answers "0\nOK\nNAME=value\n". */
    public static URL getPropertyUrl(Context context, String property) {
        // To read the answer, pass the reply and the same property to valueOf. For example,
        // "0\nOK\nVideoRes=1080P\n" with "VideoRes" gives "1080P".
        return cmd("get", "property", property);
    }

    /** Any bare command, e.g. {@link #CANCEL_OTA_CGI}. */
    public static URL commandUrl(Context context, String command) {
        return cmd(command);
    }

    public static URL resetUrl(Context context) {
        return cmd("reset");
    }

    public static URL exitRtspUrl(Context context) {
        return cmd("exitrtsp");
    }

    public static URL deviceLogUrl(Context context) {
        return cmd("getdevicelog");
    }

    public static URL timestampUrl(Context context) {
        return cmd("gettimestamp");
    }

    /** Sets the camera clock; time is "yyyy-MM-dd-HH-mm-ss". */
    public static URL setTimeUrl(Context context, String time) {
        // URLEncoder leaves digits and '-' unchanged, so the time string reaches the camera as
        // written.
        return cmd("settime", "time", time);
    }

    /**
     * Directory listing (XML reply: &lt;DCIM&gt;&lt;file&gt;...&lt;/file&gt;&lt;amount&gt;N&lt;/amount&gt;&lt;/DCIM&gt;).
     * property is the folder kind ("All", "Normal", "Event", "Parking", "Monitor", "TimeLaspe",
     * "Picture"), cam the camera (0 front, 1 rear, 2 inside), from the start index; start and end
     * ("yyyyMMddHHmmss") may be null.
     */
    public static URL dirUrl(Context context, String property, int cam, String format, int count, int from,
                             String start, String end) {
        // start and end are sent only when both are non-null. If only one is given, the request
        // carries no range at all.
        if (start != null && end != null) {
            return cmd("dir", "property", property, "cam", String.valueOf(cam), "format", format,
                    "count", String.valueOf(count), "from", String.valueOf(from), "start", start, "end", end);
        }
        return cmd("dir", "property", property, "cam", String.valueOf(cam), "format", format,
                "count", String.valueOf(count), "from", String.valueOf(from));
    }

    /** Where one OTA segment is posted (multipart field "file"). */
    public static URL uploadSegmentUrl(Context context, String name, String token, int segment) {
        // name and token are URL-encoded like any other value, and segment is sent as decimal
        // text, so 3 gives &seg=3.
        return cmd("upload", "name", name, "token", token, "seg", String.valueOf(segment));
    }

    /** The value of "KEY=" in a "0\nOK\n" text reply, or null. */
    public static String valueOf(String reply, String key) {
        // The reply must begin exactly with "0\nOK". A reply with \r\n line endings fails this
        // test and yields null.
        if (reply == null || !reply.startsWith("0\nOK")) {
            return null;
        }
        for (String line : reply.split("\n")) {
            // Matching on the key plus '=' keeps Camera.Menu.Value from matching a
            // Camera.Menu.ValueOrCode line. The first matching line wins.
            if (line.startsWith(key + "=")) {
                // trim strips surrounding whitespace, including a trailing \r, so "VideoRes=
                // 1080P\r" gives "1080P".
                return line.substring(key.length() + 1).trim();
            }
        }
        // null covers both a missing key and a failed header; a caller can tell these apart only
        // by calling isOk.
        return null;
    }

    public static boolean isOk(String reply) {
        // This checks the header only, not any key.
        return reply != null && reply.startsWith("0\nOK");
    }
}
