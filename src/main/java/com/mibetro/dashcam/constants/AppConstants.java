/*
 * Builds the HTTP and RTSP addresses the app uses to reach the camera, and runs the few blocking
 * requests whose replies must be parsed. Host and port are worked out again on each call from a
 * system property, and a positive httpPort takes the place of the configured port, so a change to
 * either shows up in the next URL built. Every command builder ends in cgiUrl, which joins
 * name/value pairs into a query string with percent-encoded values. Most builders wrap that call
 * in a deferred Observable, so the address is fixed only when the stream is subscribed. File and
 * stream URLs are made by appending a node's path and name, or a stream name, to the same host.
 */
package com.mibetro.dashcam.constants;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.p2pmanager.P2PManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import io.reactivex.Observable;

/**
 * Hosts, ports, stream addresses and command URLs of the "hisi" camera family (JSON replies of the
 * form {"ResultCode":"0","Result":...}). Every URL is built on one setting: the system property
 * {@link #HOST_PROPERTY} ("host" or "host:port", default 127.0.0.1, port 80). While the 4G tunnel
 * is up, {@link #httpPort} holds the local port mapped to device port 80 and replaces the port.
 */
public class AppConstants {

    /**
     * Read again through System.getProperty on every URL build and never cached, so setting it at
     * runtime moves all later requests to the new address.
     */
    public static final String HOST_PROPERTY = "dashcam.device.host";
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final String CGI_PATH = "/cgi-bin/";

    /**
     * Zero, the field's initial value, means no override: getHost then falls back to the
     * configured port. Any positive value wins over the property's port and goes into every HTTP
     * URL built afterwards; volatile makes a write from another thread visible to the next
     * builder.
     */
    public static volatile int httpPort;
    public static volatile int rtspPort = 554;
    public static volatile Integer p2pPort;
    public static volatile P2PManager activeP2pSession;

    /** Key granted by the camera's challenge over the 4G tunnel. */
    public static volatile String connectKey;
    /** Key handed to Flutter pages as "singKey". */
    public static volatile String singKey;
    public static volatile String encryptedWifiKey;
    public static volatile String wifiPassword;
    public static volatile String cachedValue;

    /**
     * Eight digits, an optional '-' or '_', then six digits; group 1 and group 2 hold the two
     * runs, and find() takes the first place in the text where they occur.
     */
    private static final Pattern TIME_IN_NAME = Pattern.compile("(\\d{8})[-_]?(\\d{6})");

    /**
     * A null or empty property gives DEFAULT_HOST. Any other value is trimmed and returned with
     * its port part, if any, still attached.
     */
    private static String configuredHost() {
        String value = System.getProperty(HOST_PROPERTY);
        return TextUtils.isEmpty(value) ? DEFAULT_HOST : value.trim();
    }

    private static int configuredPort(int defaultPort) {
        String value = configuredHost();
        int colon = value.lastIndexOf(':');
        if (colon > 0) {
            try {
                return Integer.parseInt(value.substring(colon + 1));
            } catch (NumberFormatException e) {
            }
        }
        return defaultPort;
    }

    /** The camera's address without port. */
    public static String getDefaultDeviceIp() {
        String value = configuredHost();
        int colon = value.lastIndexOf(':');
        return colon > 0 ? value.substring(0, colon) : value;
    }

    /** Address and HTTP port, as "host" or "host:port". */
    public static String getHost() {
        int port = httpPort > 0 ? httpPort : configuredPort(80);
        return port == 80 ? getDefaultDeviceIp() : getDefaultDeviceIp() + ":" + port;
    }

    /**
     * Alias of getHost: both names resolve to the same host and port.
     */
    public static String getHisiHost() {
        return getHost();
    }

    /**
     * Alias of getHost as well.
     */
    public static String getDeviceHost() {
        return getHost();
    }

    public static StringBuilder newUrlBuilder() {
        // A new builder on each call, so callers can append paths without touching each other's
        // URLs; the host is read at this moment.
        return new StringBuilder("http://").append(getHost());
    }

    /**
     * Form-encodes with URLEncoder, so a space becomes '+' and '&' becomes "%26": "a b&c" gives
     * "a+b%26c". A null value encodes as "", and any encoding failure also returns "" rather than
     * throwing.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** http://host/cgi-bin/NAME.cgi?k1=v1&k2=v2 ... */
    public static String cgiUrl(String cgi, String... params) {
        // Only values pass through enc; cgi names and keys are appended as given, so a key
        // containing '&' or '=' would change the query's structure.
        StringBuilder sb = newUrlBuilder().append(CGI_PATH).append(cgi);
        // ".cgi" is added only when missing, so "setwifistream" and "setwifistream.cgi" give the
        // same URL.
        if (!cgi.endsWith(".cgi")) {
            sb.append(".cgi");
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(enc(params[i + 1]));
        }
        return sb.toString();
    }

    private static Observable<String> cgi(Context context, String cgi, String... params) {
        // fromCallable defers cgiUrl until subscription, so host and httpPort are read then, and
        // each new subscription builds the URL again. An exception inside cgiUrl, such as a null
        // cgi name failing at endsWith, reaches the subscriber as onError instead of throwing
        // here.
        return Observable.fromCallable(() -> cgiUrl(cgi, params));
    }

    private static String flag(boolean value) {
        // Boolean encoding used by every flag parameter here: true sends "1", false sends "0".
        return value ? "1" : "0";
    }

    // ---- queries ----

    public static Observable<String> getDeviceAttrUrl(Context context) {
        // The query builders below take no values, so each URL is just the cgi name on the current
        // host.
        return cgi(context, "getdeviceattr");
    }

    public static Observable<String> getDvrStateUrl(Context context) {
        return cgi(context, "getdvrstate");
    }

    public static Observable<String> getHisiMenuUrl(Context context) {
        return cgi(context, "getmenu");
    }

    public static Observable<String> getHisiOptionUrl(Context context) {
        return cgi(context, "getoption");
    }

    public static Observable<String> getHisiAdasAttrUrl(Context context) {
        return cgi(context, "getadasattr");
    }

    public static Observable<String> getStatus4gUrl(Context context) {
        return cgi(context, "get4gstatus");
    }

    public static Observable<String> getEdogAttrUrl(Context context) {
        return cgi(context, "getedogattr");
    }

    public static Observable<String> edogVersionUrl(Context context) {
        return cgi(context, "getedogversion");
    }

    public static Observable<String> getHisiWifiInfoUrl(Context context) {
        return cgi(context, "getwifiinfo");
    }

    public static Observable<String> getWifiInfo(Context context) {
        return cgi(context, "getwifiinfo");
    }

    public static Observable<String> getRear4KCameraInfoUrl(Context context) {
        return cgi(context, "getrear4kcamerainfo");
    }

    public static Observable<String> getSdState(Context context) {
        return cgi(context, "getsdstate");
    }

    public static Observable<String> getLogFileUrl(Context context) {
        return cgi(context, "getlogfile");
    }

    public static Observable<String> getDataCollectAuthUrl(Context context) {
        return cgi(context, "getdatacollectauth");
    }

    public static Observable<String> getRecordingStateUrl(Context context) {
        return cgi(context, "getrecordingstate");
    }

    public static Observable<String> getSnapshotPathsUrl(Context context) {
        return cgi(context, "takesnapshot");
    }

    public static Observable<String> getPressureTemp(Context context) {
        return cgi(context, "gettpmsdata");
    }

    public static Observable<String> getSatelliteLocate(Context context) {
        return cgi(context, "getsatellitelocate");
    }

    public static Observable<String> getStreamLicense(Context context) {
        return cgi(context, "getstreamlicense");
    }

    public static Observable<String> getWakeupVideoPathUrl(Context context) {
        return cgi(context, "getwakeupvideopath");
    }

    public static Observable<String> getSpeedUnit(Context context) {
        return cgi(context, "getspeedunit");
    }

    public static Observable<String> getResolution(Context context) {
        return cgi(context, "getresolution");
    }

    public static Observable<String> queryBackSensorUrl(Context context) {
        return cgi(context, "getbacksensor");
    }

    public static Observable<String> buildGpsAttachStatusUrl(Context context) {
        return cgi(context, "getgpsattach");
    }

    public static Observable<String> buildParkingWireStatusUrl(Context context) {
        return cgi(context, "getparkingwire");
    }

    public static Observable<String> buildParkingMonitorAttrUrl(Context context) {
        return cgi(context, "getparkingmonitorattr");
    }

    public static Observable<String> buildPtzAngleUrl(Context context) {
        return cgi(context, "getptzangle");
    }

    public static Observable<String> buildPressureTempQueryUrl(Context context) {
        return cgi(context, "gettpmsthreshold");
    }

    public static Observable<String> buildPressureTempSaveUrl(Context context) {
        return cgi(context, "savetpmsthreshold");
    }

    public static Observable<String> buildGpsFileListUrl(Context context) {
        return cgi(context, "getgpsfilelist");
    }

    public static Observable<String> stateUrl(Context context) {
        return cgi(context, "getstate");
    }

    public static Observable<String> fileCountUrl(Context context) {
        return cgi(context, "getfilecount");
    }

    public static Observable<String> fileCountUrlFor(Context context, Object id) {
        // String.valueOf turns a null id into the text "null", which is then sent as the folder
        // value.
        return cgi(context, "getfilecount", "folder", String.valueOf(id));
    }

    public static Observable<String> fileListUrl(Context context, Object id, int start, int end) {
        // start and end go out as plain decimal text in that order. The camera decides whether the
        // range is inclusive; no check here keeps start at or below end.
        return cgi(context, "getfilelist", "folder", String.valueOf(id), "start", String.valueOf(start),
                "end", String.valueOf(end));
    }

    // ---- commands without a value ----

    public static Observable<String> buildActionA(Context context) {
        // Sends the phone's clock in whole seconds: integer division drops the milliseconds, so
        // 5500 ms since the epoch becomes systime=5.
        return cgi(context, "synctime", "systime", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public static Observable<String> buildNoArgFlagUrl(Context context) {
        return cgi(context, "restoredefault");
    }

    public static Observable<String> buildSetNoArgFlagUrl(Context context) {
        return cgi(context, "wakeup");
    }

    public static Observable<String> buildRetryingFlagUrl(Context context) {
        // Unlike formatCardUrl, this sends sdformat with no type parameter at all.
        return cgi(context, "sdformat");
    }

    public static Observable<String> getStartRecordingUrl(Context context) {
        // Fixed forms of setrecord; startRecordUrl and stopRecordUrl below add a type on top of
        // the same rec flag.
        return cgi(context, "setrecord", "rec", "1");
    }

    public static Observable<String> getStopRecordingUrl(Context context) {
        return cgi(context, "setrecord", "rec", "0");
    }

    public static Observable<String> startRecordUrl(Context context, String type) {
        return cgi(context, "setrecord", "rec", "1", "type", type);
    }

    public static Observable<String> stopRecordUrl(Context context, String type) {
        return cgi(context, "setrecord", "rec", "0", "type", type);
    }

    /**
     * The recordings' playback state: true as the album opens (the camera pauses its recording
     * while the phone reads its card), false as preview starts or the album closes (it records
     * again, and getrecordingstate answers "1").
     */
    public static Observable<String> buildRecording(Context context, boolean playback) {
        // The flag is inverted before sending, so playback true sends rec=0 and playback false
        // sends rec=1.
        return cgi(context, "setrecord", "rec", flag(!playback));
    }

    public static Observable<String> formatCardUrl(Context context, String type) {
        return cgi(context, "sdformat", "type", type);
    }

    public static Observable<String> resetUrl(Context context, String type) {
        return cgi(context, "reset", "type", type);
    }

    public static Observable<String> buildStreamOverNetwork(Context context, boolean enable, String address) {
        // The address is a value, so enc percent-encodes its ':' and '/' characters before it goes
        // into the query.
        return cgi(context, "setstreamtarget", "enable", flag(enable), "address", address);
    }

    // ---- one setting each: cgi name, key of the menu field it changes ----

    /** http://host/cgi-bin/CGI.cgi?KEY=VALUE: one setting, cgi named after it, key = its menu field. */
    public static Observable<String> setValueUrl(Context context, String cgi, String key, String value) {
        // Generic form behind most setters below: it builds the same URL as calling a named
        // builder with that builder's cgi and key.
        return cgi(context, cgi, key, value);
    }

    /** http://host/cgi-bin/CGI.cgi with no parameters. */
    public static Observable<String> commandUrl(Context context, String cgi) {
        return cgi(context, cgi);
    }

    public static Observable<String> buildSetting(Context context, String key, String value) {
        // The key is the caller's and goes in unencoded; only the value is escaped.
        return cgi(context, "setting", key, value);
    }

    public static Observable<String> buildOptionA(Context context, String value) {
        return cgi(context, "setaudioinmute", "audioin_mute", value);
    }

    public static Observable<String> buildOptionB(Context context, String value) {
        return cgi(context, "setimagingstyle", "imaging_style", value);
    }

    public static Observable<String> buildOptionC(Context context, String value) {
        return cgi(context, "setvideoratio", "ratio", value);
    }

    public static Observable<String> buildOptionD(Context context, String value) {
        return cgi(context, "setparkingon", "Parking_on", value);
    }

    public static Observable<String> buildOptionE(Context context, String value) {
        return cgi(context, "setvolume", "volume", value);
    }

    public static Observable<String> buildOptionF(Context context, String value) {
        return cgi(context, "setwatermark", "watermark_on", value);
    }

    public static Observable<String> buildOptionG(Context context, String value) {
        return cgi(context, "setparkingthreshold", "Parking_threshold", value);
    }

    public static Observable<String> buildOptionH(Context context, String value) {
        return cgi(context, "setlcdbrightness", "lcdbrightness", value);
    }

    public static Observable<String> buildOptionI(Context context, String value) {
        return cgi(context, "setautobrightness", "auto_brightness_enable", value);
    }

    public static Observable<String> buildOptionJ(Context context, String value) {
        return cgi(context, "setgpssync", "gps_sync", value);
    }

    public static Observable<String> buildOptionK(Context context, String value) {
        return cgi(context, "setfrontmirror", "front_mirror_enable", value);
    }

    public static Observable<String> buildOptionL(Context context, String value) {
        return cgi(context, "setautosync", "autosync_enable", value);
    }

    public static Observable<String> buildOptionM(Context context, String value) {
        return cgi(context, "setemergencyvideo", "emergency_video_enable", value);
    }

    public static Observable<String> buildOptionN(Context context, String value) {
        return cgi(context, "setdemist", "demist_enable", value);
    }

    public static Observable<String> buildOptionO(Context context, String value) {
        return cgi(context, "settouchtones", "touchscreen_tones", value);
    }

    public static Observable<String> buildOptionP(Context context, String value) {
        return cgi(context, "setbacksensorrec", "backsensorrec", value);
    }

    public static Observable<String> buildFirstStringFlagUrl(Context context, String value) {
        // Builds exactly the same URL as buildSecondStringFlagUrl; both send settransparentmode
        // with transparent_mode.
        return cgi(context, "settransparentmode", "transparent_mode", value);
    }

    public static Observable<String> buildSecondStringFlagUrl(Context context, String value) {
        return cgi(context, "settransparentmode", "transparent_mode", value);
    }

    public static Observable<String> buildFlagOneUrl(Context context, String value) {
        // The four builders starting here share setedog and differ only in the key, so each call
        // changes one edog field.
        return cgi(context, "setedog", "edog_on", value);
    }

    public static Observable<String> buildFlagTwoUrl(Context context, String value) {
        return cgi(context, "setedog", "edog_photo_enable", value);
    }

    public static Observable<String> buildFlagThreeUrl(Context context, String value) {
        return cgi(context, "setedog", "edog_ratelimit_enable", value);
    }

    public static Observable<String> buildFlagFourUrl(Context context, String value) {
        return cgi(context, "setedog", "edog_roadconditions_enable", value);
    }

    public static Observable<String> buildMultiFlagOneUrl(Context context, String value) {
        // The seven builders starting here share setadas and differ only in the key they set.
        return cgi(context, "setadas", "adas_on", value);
    }

    public static Observable<String> buildMultiFlagTwoUrl(Context context, String value) {
        return cgi(context, "setadas", "adas_environment_lable", value);
    }

    public static Observable<String> buildMultiFlagThreeUrl(Context context, String value) {
        return cgi(context, "setadas", "adas_lane_departure", value);
    }

    public static Observable<String> buildMultiFlagFourUrl(Context context, String value) {
        return cgi(context, "setadas", "adas_limber_crash", value);
    }

    public static Observable<String> buildMultiFlagFiveUrl(Context context, String value) {
        return cgi(context, "setadas", "adas_limber_launch", value);
    }

    public static Observable<String> buildMultiFlagSixUrl(Context context, String value) {
        return cgi(context, "setadas", "adas_people_crash", value);
    }

    public static Observable<String> buildMultiFlagSevenUrl(Context context, String value) {
        return cgi(context, "setadas", "adas_nonmotor_vehicle", value);
    }

    public static Observable<String> buildSetStringFlagUrl(Context context, String value) {
        return cgi(context, "setscreenoff", "screenoff_type", value);
    }

    public static Observable<String> buildSetStringFlagBUrl(Context context, String value) {
        return cgi(context, "setscreensaver", "screensaver_time", value);
    }

    public static Observable<String> buildStringFlagCUrl(Context context, String value) {
        return cgi(context, "setcollision", "collision_detection_enable", value);
    }

    public static Observable<String> buildStringFlagDUrl(Context context, String value) {
        return cgi(context, "setscreenautosleep", "screenautosleep_time", value);
    }

    public static Observable<String> buildStringFlagEUrl(Context context, String value) {
        return cgi(context, "setnomoveshutdown", "nomove_autoshutdown_time", value);
    }

    public static Observable<String> buildStringFlagFUrl(Context context, String value) {
        return cgi(context, "setemergencysens", "emergency_video_sens", value);
    }

    public static Observable<String> buildStringFlagGUrl(Context context, String value) {
        return cgi(context, "setprerecord", "pre_record_enable", value);
    }

    public static Observable<String> buildStringFlagHUrl(Context context, String value) {
        return cgi(context, "setparkinglight", "Parking_light_enable", value);
    }

    public static Observable<String> buildStringFlagIUrl(Context context, String value) {
        return cgi(context, "setparkingactivityindicator", "parking_activity_indicator_enable", value);
    }

    public static Observable<String> buildStringFlagJUrl(Context context, String value) {
        return cgi(context, "setemgrtone", "emgr_tone", value);
    }

    public static Observable<String> buildStringFlagKUrl(Context context, String value) {
        return cgi(context, "setreminder", "reminder_enable", value);
    }

    public static Observable<String> buildStringFlagLUrl(Context context, String value) {
        return cgi(context, "setsoundenable", "soundenable", value);
    }

    public static Observable<String> buildStringFlagMUrl(Context context, String value) {
        return cgi(context, "setparkingactivitysens", "parking_activity_sens", value);
    }

    public static Observable<String> buildStringFlagNUrl(Context context, String value) {
        return cgi(context, "setparkingsens", "collision_detection_sens", value);
    }

    public static Observable<String> buildStringFlagOUrl(Context context, String value) {
        return cgi(context, "setdrivingreminder", "driving_reminder_enable", value);
    }

    public static Observable<String> buildEnabledFlagUrl(Context context, String key) {
        // The parameter named key is sent as the value of collision_response_strategy.
        // buildDisabledFlagUrl builds the identical URL, so the caller's string alone decides the
        // strategy.
        return cgi(context, "setcollisionresponse", "collision_response_strategy", key);
    }

    public static Observable<String> buildDisabledFlagUrl(Context context, String key) {
        return cgi(context, "setcollisionresponse", "collision_response_strategy", key);
    }

    public static Observable<String> getModeFlagUrl(Context context, String value) {
        return cgi(context, "setedogprovince", "adcode", value);
    }

    public static Observable<String> getEventFlagUrl(Context context, String value) {
        return cgi(context, "setlogoshow", "logoshowenable", value);
    }

    public static Observable<String> getStringSettingUrl(Context context, String value) {
        return cgi(context, "setwdr", "wdr_enable", value);
    }

    public static Observable<String> sendFlagCommand(Context context, String value) {
        return cgi(context, "setadascalib", "adas_calib", value);
    }

    public static Observable<String> sendModeCommand(Context context, String value) {
        return cgi(context, "setparkingdelay", "Parking_delaytime", value);
    }

    public static Observable<String> sendOptionCommand(Context context, String value) {
        return cgi(context, "setparkingentertime", "Parking_entertime", value);
    }

    public static Observable<String> sendParamCommand(Context context, String command) {
        // Sits among the commands but calls getparam, asking for the parameter named by command
        // rather than setting one.
        return cgi(context, "getparam", "param", command);
    }

    public static Observable<String> sendStateCommand(Context context, String value) {
        return cgi(context, "setspeedunit", "speed_unit", value);
    }

    public static Observable<String> sendSwitchCommand(Context context, String value) {
        return cgi(context, "setparkingactivityenable", "parking_activity_enable", value);
    }

    public static Observable<String> sendValueCommand(Context context, String value) {
        return cgi(context, "setcarwarning", "car_warning", value);
    }

    /** The caller names the CGI and the key: e.g. ("setwifistream.cgi", "sensor", "1"). */
    public static Observable<String> sendTripleCommand(Context context, String cgi, String key, String value) {
        // Both the cgi name and the key come from the caller. The ".cgi" suffix is optional
        // because cgiUrl appends it only when missing.
        return cgi(context, cgi, key, value);
    }

    public static Observable<String> commandOneUrl(Context context, String value) {
        return cgi(context, "setgpstime", "gpstime_enable", value);
    }

    public static Observable<String> commandTwoUrl(Context context, String value) {
        // Same cgi and key as buildOptionH.
        return cgi(context, "setlcdbrightness", "lcdbrightness", value);
    }

    public static Observable<String> commandThreeUrl(Context context, String value) {
        return cgi(context, "setlatitudemark", "latitude_mark_enable", value);
    }

    public static Observable<String> commandFourUrl(Context context, String value) {
        return cgi(context, "setdate", "dateformat", value);
    }

    public static Observable<String> commandFiveUrl(Context context, String value) {
        return cgi(context, "setp1n", "P1N0enable", value);
    }

    public static Observable<String> commandSixUrl(Context context, String value) {
        // Same cgi and key as buildOptionL.
        return cgi(context, "setautosync", "autosync_enable", value);
    }

    public static Observable<String> commandSevenUrl(Context context, String value) {
        // The password is a query value, so enc escapes its special characters; nothing else is
        // done to it here.
        return cgi(context, "setwifipwd", "password", value);
    }

    public static Observable<String> commandEightUrl(Context context, String param, String value) {
        // Same shape as buildSetting: the param key goes in raw and only the value is encoded.
        return cgi(context, "setting", param, value);
    }

    public static Observable<String> getSetAudioUrl(Context context, String value) {
        return cgi(context, "setaudio", "audioin_mute", value);
    }

    public static Observable<String> getSetBooleanFlagUrl(Context context, boolean value) {
        // Same cgi and key as getSetMotionUrl, except that this one turns a boolean into "1" or
        // "0" while that one sends the caller's string as is.
        return cgi(context, "setwifiboot", "wifibootenable", flag(value));
    }

    public static Observable<String> getSetDateUrl(Context context, String value) {
        return cgi(context, "setdate", "dateformat", value);
    }

    public static Observable<String> getSetGpsUrl(Context context, String value) {
        return cgi(context, "setgps", "external_gps", value);
    }

    public static Observable<String> getSetLanguageUrl(Context context, String value) {
        return cgi(context, "setlanguage", "language_default", value);
    }

    public static Observable<String> getSetMotionUrl(Context context, String value) {
        return cgi(context, "setwifiboot", "wifibootenable", value);
    }

    public static Observable<String> getSetResolutionUrl(Context context, String value) {
        return cgi(context, "setparkinglight", "Parking_light_enable", value);
    }

    /** Codec and resolution in one request, codec first (HisiSettingPresenter video-encode/resolution rows). */
    public static Observable<String> getSetResolutionPairUrl(Context context, String encode, String resolution) {
        // The order matters to the URL: videoencode comes first, then resolution, in a single
        // request so both change together.
        return cgi(context, "setresolution", "videoencode", encode, "resolution", resolution);
    }

    public static Observable<String> getSetSpeedUrl(Context context, String value) {
        return cgi(context, "setspeedunit", "speed_unit", value);
    }

    public static Observable<String> getSetTimeUrl(Context context, String value) {
        return cgi(context, "setsystime", "systime", value);
    }

    public static Observable<String> getSetVolumeUrl(Context context, String value) {
        return cgi(context, "setrestrictionboard", "restrictionboard", value);
    }

    public static Observable<String> getSetWifiUrl(Context context, String value) {
        return cgi(context, "setcollisionlevel", "collision_level", value);
    }

    public static Observable<String> getSetPairUrl(Context context, String ssid, String encryption) {
        // The first argument goes out as videoencode and the second as resolution, so this builds
        // the same URL as getSetResolutionPairUrl.
        return cgi(context, "setresolution", "videoencode", ssid, "resolution", encryption);
    }

    public static Observable<String> setAutoFlagUrl(Context context, String value) {
        return cgi(context, "setlapserec", "lapserec_on", value);
    }

    public static Observable<String> setCollisionFlagUrl(Context context, String value) {
        return cgi(context, "setcollision", "collision_detection_enable", value);
    }

    public static Observable<String> setDayFlagUrl(Context context, String value) {
        return cgi(context, "setvoltagethreshold", "voltage_threshold", value);
    }

    public static Observable<String> setDisplayFlagUrl(Context context, String value) {
        return cgi(context, "setreminder", "reminder_enable", value);
    }

    public static Observable<String> setGpsFlagUrl(Context context, String value) {
        return cgi(context, "setbootmusic", "bootmusic", value);
    }

    public static Observable<String> setGridFlagUrl(Context context, String value) {
        return cgi(context, "setvolumemute", "volum_mute_enable", value);
    }

    public static Observable<String> setLockFlagUrl(Context context, String value) {
        return cgi(context, "setdrivingreminder", "driving_reminder_enable", value);
    }

    public static Observable<String> setLoopRecordFlagUrl(Context context, String value) {
        // Same cgi and key as setPowerFlagUrl.
        return cgi(context, "setsplittime", "splittime", value);
    }

    public static Observable<String> setMicFlagUrl(Context context, String value) {
        return cgi(context, "setkeyvolume", "key_volume", value);
    }

    public static Observable<String> setNightFlagUrl(Context context, String value) {
        return cgi(context, "setrearview", "rearview", value);
    }

    public static Observable<String> setParkingModeFlagUrl(Context context, String value) {
        return cgi(context, "setparkingmode", "parking_record_mode", value);
    }

    public static Observable<String> setPlateFlagUrl(Context context, String value) {
        return cgi(context, "setvolumelevel", "volume_level", value);
    }

    public static Observable<String> setPowerFlagUrl(Context context, String value) {
        return cgi(context, "setsplittime", "splittime", value);
    }

    public static Observable<String> setRecordAudioFlagUrl(Context context, String value) {
        return cgi(context, "setrecordaudio", "audioin_mute", value);
    }

    public static Observable<String> setScreenFlagUrl(Context context, String value) {
        return cgi(context, "setscreenprotection", "screen_protection_mode", value);
    }

    public static Observable<String> setSensorFlagUrl(Context context, String value) {
        return cgi(context, "setwifistream", "sensor", value);
    }

    public static Observable<String> setSoundFlagUrl(Context context, String value) {
        return cgi(context, "setvoiceprompt", "voice_prompt", value);
    }

    public static Observable<String> setSoundFlagSecondaryUrl(Context context, String value) {
        return cgi(context, "setkeyvolume", "key_volume", value);
    }

    public static Observable<String> setTimeStampFlagUrl(Context context, String value) {
        return cgi(context, "setimagingstyle", "imaging_style", value);
    }

    public static Observable<String> setVoiceFlagUrl(Context context, String value) {
        return cgi(context, "setvoicecontrol", "voicecontrolenable", value);
    }

    public static Observable<String> setAudioAlertUrl(Context context, String value) {
        return cgi(context, "setautoshutdown", "nomove_autoshutdown_time", value);
    }

    public static Observable<String> setAudioAlertNewInterfaceUrl(Context context, String value) {
        return cgi(context, "setbootaudio", "boot_audio_enable", value);
    }

    public static Observable<String> setMuteFlagUrl(Context context, boolean enable, String key) {
        // setMuteFlagUrl, setRecordFlagUrl and setFlagWithValueUrl all build setting.cgi?KEY=0|1
        // from a caller key and a boolean. Only the order of their parameters differs.
        return cgi(context, "setting", key, flag(enable));
    }

    public static Observable<String> setRecordFlagUrl(Context context, boolean enable, String key) {
        return cgi(context, "setting", key, flag(enable));
    }

    public static Observable<String> setFlagWithValueUrl(Context context, String key, boolean value) {
        return cgi(context, "setting", key, flag(value));
    }

    public static Observable<String> setDualValueUrl(Context context, String enableRecord, String enableCapture) {
        // The first argument is the key and the second its value: ("rec", "1") gives
        // setting.cgi?rec=1.
        return cgi(context, "setting", enableRecord, enableCapture);
    }

    public static Observable<String> setBackupPairUrl(Context context, String type, String mac) {
        return cgi(context, "setbackuppair", "type", type, "mac", mac);
    }

    public static Observable<String> setBackupPairSecondaryUrl(Context context, String type, String mac) {
        // Same as setBackupPairUrl plus secondary=1 as a trailing parameter.
        return cgi(context, "setbackuppair", "type", type, "mac", mac, "secondary", "1");
    }

    public static Observable<String> setRetryingFlagUrl(Context context, String hex) {
        return cgi(context, "setvideoencode", "videoencode", hex);
    }

    public static Observable<String> setWifiCredentialsUrl(Context context, String index, String ssid, String pwd, String hex) {
        // Four pairs in a fixed order: index, ssid, password, key. Each value is percent-encoded.
        return cgi(context, "setwificredentials", "index", index, "ssid", ssid, "password", pwd, "key", hex);
    }

    public static Observable<String> setSpeedUnitFlagUrl(Context context, String unit, String time) {
        return cgi(context, "setspeedunit", "speed_unit", unit, "time", time);
    }

    public static Observable<String> getPtzAngleUrl(Context context, String first, String second) {
        return cgi(context, "setptzangle", "p1", first, "p2", second);
    }

    public static Observable<String> buildTirePressureBindUrl(Context context, String did, String num, String name, String car) {
        return cgi(context, "bindtpms", "did", did, "num", num, "name", name, "car", car);
    }

    public static Observable<String> setEdogPushFileUrl(Context context, String sn, String project, String version, String packageName, String zip) {
        return cgi(context, "setedogpushfile", "sn", sn, "project", project, "version", version,
                "package", packageName, "zip", zip);
    }

    public static Observable<String> setWakeupVideoStateUrl(Context context, String token) {
        return cgi(context, "setwakeupvideostate", "token", token);
    }

    /** The OTA presenters hand on the model, the firmware version, its length (segments, or bytes in the long form) and md5. */
    public static Observable<String> otaRequestUrl(Context context, boolean isStatus, String model, String version, String length, String md5) {
        // isStatus picks the cgi: true asks getotastatus, false sends setota. Both send the same
        // four values in the same order.
        return cgi(context, isStatus ? "getotastatus" : "setota", "model", model, "version", version,
                "length", length, "md5", md5);
    }

    public static Observable<String> otaRequestUrlLong(Context context, boolean isStatus, String model, String version, String length, String md5) {
        // Identical to otaRequestUrl apart from the trailing long=1, the form in which length is
        // read as a byte count.
        return cgi(context, isStatus ? "getotastatus" : "setota", "model", model, "version", version,
                "length", length, "md5", md5, "long", "1");
    }

    public static Observable<String> buildFileRequest(Context context, String path, String name) {
        // Both path and name are encoded values, so slashes in path arrive as %2F.
        return cgi(context, "deletefile", "path", path, "name", name);
    }

    public static String buildBindRequest(Context context, String userId) {
        // The builders from here to buildPushUrl return plain Strings, not Observables, so the
        // host is read when the method is called rather than when a request is made.
        return cgiUrl("bind", "userid", userId);
    }

    public static String buildRetryBindUrl(Context context, String fileId) {
        return cgiUrl("getbindresult", "fileid", fileId);
    }

    public static String buildSecretKeyUrl(Context context, boolean force4G, String data) {
        // force4G is sent as "1" or "0", and data is percent-encoded like any other value.
        return cgiUrl("getsecretkey", "force4g", flag(force4G), "data", data);
    }

    /** Multipart upload of firmware segments. */
    public static String getUploadUrl() {
        return cgiUrl("upload");
    }

    public static String buildPushUrl(Context context, String deviceId) {
        return cgiUrl("pushfile", "did", deviceId);
    }

    // ---- keys ----

    /**
     * Asks the camera for its connect key with the access token; blocks, so callers run it off the
     * main thread.
     */
    public static String challengeConnectKey(Context context, String token, String source) throws Exception {
        // syncRequest has already thrown if ResultCode was not "0", so what remains is the Result
        // object, or an empty one. The key is taken from its "token" field. The method returns the
        // key and does not store it in connectKey.
        JSONObject result = syncRequest(cgiUrl("challenge", "token", token, "source", source));
        String key = result.getString("token");
        // A missing or empty token is turned into CustomException -4, so callers never receive an
        // empty key.
        if (TextUtils.isEmpty(key)) {
            throw new CustomException(-4, "no connect key");
        }
        return key;
    }

    /** The Wi-Fi key, RSA-encrypted with the camera's public key, as the camera asks for it. */
    public static String encryptWifiKey(Context context, String publicKey, String source) throws CustomException {
        // Checked before the try so that an absent key fails with its own message instead of a
        // decoding error.
        if (TextUtils.isEmpty(publicKey)) {
            throw new CustomException(-4, "no public key");
        }
        try {
            // Plaintext format: user=<userID>,source=<source>,ts=<milliseconds>. With PKCS#1 v1.5
            // padding it must fit in the key's byte length minus 11, for example 245 bytes for a
            // 2048-bit key; longer input makes doFinal throw.
            String plain = "user=" + BaseApplication.fromContext(context).getUserToken().userID
                    + ",source=" + source + ",ts=" + System.currentTimeMillis();
            // The key text is Base64 of an X.509 SubjectPublicKeyInfo structure; bad Base64, a
            // non-RSA key or a malformed structure all throw here.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 output on one line, with no newline characters inside the
            // returned string.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure is wrapped as CustomException -4 with the original message. That
            // covers key parsing, encryption, and a missing user token, since that lookup also
            // runs inside the try. The message can be null when the cause had none.
            throw new CustomException(-4, e.getMessage());
        }
    }

    private static JSONObject syncRequest(String url) throws Exception {
        // Blocking: callers must be on a worker thread. Connect and read each time out after 10
        // seconds, so a silent camera fails with an IOException instead of hanging.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws for HTTP error statuses, so only successful responses reach the
        // parser. The finally block disconnects even when the exception comes from opening the
        // stream.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered and then decoded as UTF-8 in one go, so multi-byte
            // characters split across reads stay intact.
            JSONObject reply = JSONObject.parseObject(out.toString("UTF-8"));
            // A null parse result gives code -4. Any ResultCode other than the exact string "0"
            // throws with that code read as an int, so {"ResultCode":"5"} becomes CustomException
            // 5.
            if (reply == null || !"0".equals(reply.getString("ResultCode"))) {
                throw new CustomException(reply == null ? -4 : reply.getIntValue("ResultCode"), "device error");
            }
            JSONObject result = reply.getJSONObject("Result");
            // A reply with ResultCode "0" but no Result yields an empty object, so callers can
            // call getString without a null check.
            return result == null ? new JSONObject() : result;
        } finally {
            connection.disconnect();
        }
    }

    // ---- streams ----

    private static String rtsp(String stream) {
        return "rtsp://" + getDefaultDeviceIp() + ":" + rtspPort + "/livestream/" + stream;
    }

    public static String getPreviewUrl() {
        // getPreviewUrl and the five getters after it return the same front stream URL.
        return rtsp("front");
    }

    public static String getMediaUrl() {
        return rtsp("front");
    }

    public static String getVideoUrl() {
        return rtsp("front");
    }

    public static String getLivePreviewUrl() {
        return rtsp("front");
    }

    public static String getDefaultMediaUrl() {
        return rtsp("front");
    }

    public static String getLiveStreamUrl() {
        return rtsp("front");
    }

    public static String buildMediaUrl(boolean front, String plugin) {
        // Only front is read to choose the stream: true gives ".../livestream/front", false gives
        // ".../livestream/rear".
        return rtsp(front ? "front" : "rear");
    }

    // ---- files ----

    /** The camera's file names carry their start time, e.g. 20240101-120000_0001F.MP4. */
    public static String fileNodeTime(HisiFileNode node) {
        // A null node gives null. The name is tried first and getTime only as a fallback, so a
        // name carrying digits wins over the time field.
        if (node == null) {
            return null;
        }
        String source = node.getName();
        Matcher m = TIME_IN_NAME.matcher(source == null ? "" : source);
        if (m.find()) {
            // Separators are made uniform: "AB12345678_123456.MP4" and "AB12345678123456.MP4" both
            // give "12345678-123456". With no match in either field the method returns null.
            return m.group(1) + "-" + m.group(2);
        }
        m = TIME_IN_NAME.matcher(node.getTime() == null ? "" : node.getTime());
        return m.find() ? m.group(1) + "-" + m.group(2) : null;
    }

    public static String formatNodeTime(HisiFileNode node) {
        // This and the next two getters share fileNodeTime, so their keys match and sort alike.
        return fileNodeTime(node);
    }

    public static String getTimeKey(HisiFileNode node) {
        return fileNodeTime(node);
    }

    public static String getFileTimeText(HisiFileNode node) {
        return fileNodeTime(node);
    }

    public static String getNodeKey(HisiFileNode node) {
        return node == null ? null : node.getName();
    }

    public static String encodeFileName(String name) {
        return enc(name);
    }

    public static boolean isVideo(HisiFileNode node) {
        // Compared in upper case, so ".mp4" and ".Mp4" count as video. Only the three suffixes
        // listed qualify, and a null name counts as not video.
        String name = node.getName() == null ? "" : node.getName().toUpperCase();
        return name.endsWith(".MP4") || name.endsWith(".TS") || name.endsWith(".MOV");
    }

    public static Long getFileSize(HisiFileNode node) {
        try {
            // A null, empty, spaced or non-numeric size makes parseLong throw
            // NumberFormatException, which is turned into 0 instead of failing.
            return Long.parseLong(node.getSize());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String fileUrl(String prefix, String path, String name) {
        return newUrlBuilder().append(prefix).append(path == null ? "" : path).append(name).toString();
    }

    private static String sibling(HisiFileNode node, String mark) {
        String name = node.getName();
        // The mark goes before the last dot: "A.MP4" with "_R" gives "A_R.MP4". When there is no
        // dot, or the dot is the first character, the mark is appended: "A" gives "A_R" and ".MP4"
        // gives ".MP4_R".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + mark + name.substring(dot) : name + mark;
    }

    public static String getFileUrl(HisiFileNode node, Integer type) {
        // type is not read; the result is the full-size file URL, the same as getVideoDownloadUrl.
        return fileUrl("", node.getPath(), node.getName());
    }

    /** Front clip. */
    public static String getNodeTitle(String plugin, HisiFileNode node, DashCam dashCam) {
        return fileUrl("", node.getPath(), node.getName());
    }

    /** Rear clip of the same recording. */
    public static String getNodeName(HisiFileNode node, boolean insideCamera) {
        // insideCamera does not change the result; the rear file's name comes from sibling(node,
        // "_R").
        return fileUrl("", node.getPath(), sibling(node, "_R"));
    }

    /** Cabin clip of the same recording. */
    public static String getNodePath(HisiFileNode node) {
        return fileUrl("", node.getPath(), sibling(node, "_I"));
    }

    public static String getNodeTime(HisiFileNode node) {
        // Nodes without an RS companion give "" rather than null, so callers test for emptiness,
        // not for null.
        return node.hasRs() ? getRsUrl(node) : "";
    }

    public static String getRsUrl(HisiFileNode node) {
        String name = node.getName();
        int dot = name.lastIndexOf('.');
        // The extension is replaced, not appended: "A.MP4" gives "A.RS", and a name without a dot
        // simply gains ".RS".
        return fileUrl("", node.getPath(), (dot > 0 ? name.substring(0, dot) : name) + ".RS");
    }

    public static String buildRsUrl(HisiFileNode node) {
        return getRsUrl(node);
    }

    public static String buildRsUrl(String plugin, HisiFileNode node, DashCam dashCam) {
        // Unlike the one-argument buildRsUrl, this overload returns the clip's own URL, with no
        // ".RS" substitution.
        return fileUrl("", node.getPath(), node.getName());
    }

    public static String buildRsDownloadUrl(HisiFileNode node) {
        return fileUrl("", node.getPath(), node.getName());
    }

    public static String getThumbnailUrl(String plugin, HisiFileNode node) {
        // The "/thumb" prefix goes in front of the node's path on the same host; the two getters
        // below return exactly this URL.
        return fileUrl("/thumb", node.getPath(), node.getName());
    }

    public static String getVideoThumbUrl(String plugin, HisiFileNode node) {
        return getThumbnailUrl(plugin, node);
    }

    public static String getVideoCoverUrl(String plugin, HisiFileNode node) {
        return getThumbnailUrl(plugin, node);
    }

    public static String getPhotoThumbUrl(HisiFileNode node) {
        return fileUrl("/thumb", node.getPath(), node.getName());
    }

    public static String getPhotoCoverUrl(HisiFileNode node) {
        return getPhotoThumbUrl(node);
    }

    public static String getVideoDownloadUrl(HisiFileNode node) {
        return fileUrl("", node.getPath(), node.getName());
    }

    public static String getPhotoDownloadUrl(HisiFileNode node, Integer type) {
        return fileUrl("", node.getPath(), node.getName());
    }

    public static String getLowResVideoUrl(HisiFileNode node) {
        // Low, medium and high quality differ only in the prefix: "/low", "/medium" (or
        // "/medium_rs"), or none for the full file.
        return fileUrl("/low", node.getPath(), node.getName());
    }

    public static String getMediumResVideoUrl(HisiFileNode node, boolean rs) {
        // rs picks "/medium_rs" over "/medium"; path and name stay the same.
        return fileUrl(rs ? "/medium_rs" : "/medium", node.getPath(), node.getName());
    }

    public static String getHighResVideoUrl(HisiFileNode node) {
        return fileUrl("", node.getPath(), node.getName());
    }

    /** Downloads a photo taken remotely into the app's photo folder, off the main thread. */
    public static void saveRemotePhoto(HisiFileNode node, Integer type) {
        // The URL and folder are fixed on the calling thread, so a host change after this call
        // does not move the download already under way.
        final String url = getPhotoDownloadUrl(node, type);
        final File dir = new File(BaseApplication.getAppContext().getFilesDir(), "remote_photo");
        // Starts a new thread on every call, with no queue. Two saves of the same name write to
        // the same file, and the last one to finish wins.
        new Thread(() -> {
            try {
                // The result of mkdirs is not checked: if the folder cannot be made, the failure
                // appears when FileOutputStream opens and is caught below.
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dir, node.getName()))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Errors are only printed; the caller gets no result or callback, and a failed
                // transfer can leave a partly written file behind.
                e.printStackTrace();
            }
        }, "saveRemotePhoto").start();
    }
}
