package stubdevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the dash camera on its Wi-Fi (the real device is not reachable here): an HTTP
 * server on 127.0.0.1 that answers the two command families the app sends.
 * <ul>
 * <li>"hisi": GET /cgi-bin/NAME.cgi?key=value..., answered with {"ResultCode":"0","Result":...}.
 * Every set command stores its parameters as settings; getmenu reports them.</li>
 * <li>"cardv": GET /cgi-bin/cardv.cgi?cmd=NAME..., answered with "0\nOK\n" and "Key=value" lines.</li>
 * </ul>
 * It holds clips and photos in a folder (system property "dashcam.device.files", else a new
 * temporary folder seeded with a few files), lists them, serves them (also under /low, /medium,
 * /medium_rs), draws thumbnails under /thumb, deletes them and takes snapshots. start() binds the
 * port from "dashcam.device.port" (default any free port) and, unless "dashcam.device.host" is
 * already set, points the app at it through that property.
 */
public final class DashCamServer {
    public static final String HOST_PROPERTY = "dashcam.device.host";
    public static final String PORT_PROPERTY = "dashcam.device.port";
    public static final String FILES_PROPERTY = "dashcam.device.files";

    static final String NORMAL_DIR = "/sd/normal/";
    static final String EVENT_DIR = "/sd/event/";
    static final String PHOTO_DIR = "/sd/photo/";
    static final String GPS_DIR = "/sd/gps/";

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static File root;
    /** The clip each video file of the SD card holds (made once, some 120 KB). */
    private static byte[] clip;
    private static final Map<String, String> settings = new LinkedHashMap<>();
    private static final Map<String, String> state = new LinkedHashMap<>();
    private static String bindToken;
    /** The model it stands for: its channel (type * 1000000 + module * 1000 + n) and device id. */
    private static long channel = 47001001L;
    private static String deviceId = "0123456789abcdef0123456789abcdef";
    /** The file being uploaded (firmware, speed-camera data): name, segments received, whether its last segment came. */
    private static String uploadName;
    private static int uploadSegments;
    private static boolean uploadComplete;

    private DashCamServer() {
    }

    /** Starts the server once; returns "127.0.0.1:port". */
    public static String start() throws IOException {
        synchronized (LOCK) {
            if (server == null) {
                resetSettings();
                String files = System.getProperty(FILES_PROPERTY);
                root = files != null ? new File(files) : Files.createTempDirectory("dashcam-sd").toFile();
                if (files == null || !root.exists()) {
                    root.mkdirs();
                    seedFiles();
                }
                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", DashCamServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                if (System.getProperty(HOST_PROPERTY) == null) {
                    System.setProperty(HOST_PROPERTY, address());
                }
            }
            return address();
        }
    }

    public static String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        }
    }

    /** The folder that stands for the SD card. */
    public static File sdRoot() {
        return root;
    }

    /** Makes the camera answer as the model of this channel, with this device id. */
    public static void setModel(long modelChannel, String did) {
        synchronized (LOCK) {
            channel = modelChannel;
            deviceId = did;
            settings.put("ApkBranchId", String.valueOf(channel));
            settings.put("DID", did);
        }
    }

    /** The file the camera holds under this device path, e.g. an uploaded firmware "/sd/upgrade/NAME". */
    public static File file(String devicePath) {
        return new File(root, devicePath);
    }

    /** The camera as it started: its settings and state, no upload, the seeded SD card. */
    public static void reset() throws IOException {
        synchronized (LOCK) {
            resetSettings();
            uploadName = null;
            uploadSegments = 0;
            uploadComplete = false;
            deleteTree(new File(root, "sd"));
            seedFiles();
        }
    }

    public static Map<String, String> settings() {
        synchronized (LOCK) {
            return new LinkedHashMap<>(settings);
        }
    }

    /** Sets a setting as the camera's own buttons would (e.g. guidemode 1: a camera not yet set up through the app's guide). */
    public static void putSetting(String key, String value) {
        synchronized (LOCK) {
            settings.put(key, value);
        }
    }

    /** The MStar family's keys: the cardv menu reports them, a Hisi camera's getmenu does not. */
    private static final String[][] MSTAR_MENU = {
            // the MStar family's menu ("cardv" getmenu): Key=value lines. Switches ON/OFF, the video code
            // H264/H265, resolutions WxHPfps, park monitoring OFF or a level, its enter time OFF or nnMIN,
            // the date format 0/1/2 (year, month or day first), other choices the index of their option
            {"LCDPower", "1"}, {"GSensor", "1"}, {"ApkGetVol", "2"}, {"VideoRes", "2560x1440P30"},
            {"LoopingVideo", "1MIN"}, {"ApkRecQuality", "1"}, {"ApkLanguage", "English"},
            {"ApkTimeStampEn", "ON"}, {"SpeedStamp", "ON"}, {"SpeedUnit", "0"}, {"ParkMonitoring", "OFF"},
            {"ParkingLimitHours", "24"}, {"EnCodingFormat", "H264"}, {"WDR", "ON"}, {"Flicker", "0"},
            {"FormatNoteEn", "ON"}, {"PowerOffDelay", "OFF"}, {"DateTimeFormat", "0"}, {"ApkPwrOnWifi", "ON"},
            {"ApkTFStatus", "0"}, {"ApkStorageStatus", "0"}, {"ApkGetFirstRunFlag", "FALSE"}, {"gpsdataversion", "1"},
            {"ApkGetMic", "0"}, {"ApkGetSpeechSens", "ON"}, {"BootMusic", "0"}, {"Timelapse", "OFF"},
            {"ADAS", "OFF"}, {"AdasMark", "OFF"}, {"SAG", "OFF"}, {"LDWS", "OFF"}, {"FCWS", "OFF"},
            {"ApkPowerTone", "ON"}, {"TouchTone", "ON"}, {"LcdStandbyMode", "0"},
            {"ParkingEn", "ON"}, {"ParkingSens", "1"}, {"ParkRespStrategy", "0"}, {"EmergencyEn", "ON"}, {"EmergencySens", "1"},
            {"ApkLanguageList", "English Chinese"}, {"ParkingLimitHoursList", "12,24,48"}, {"DeviceLog", "1"},
            {"H264VideoResList", "1920x1080P30,2560x1440P30,3840x2160P30"},
            {"H265VideoResList", "1920x1080P30,2560x1440P30,3840x2160P30"}};

    private static void resetSettings() {
        settings.clear();
        String[][] defaults = {
                {"resolution", "0"}, {"splittime", "1"}, {"volume", "2"}, {"enablewifi", "1"},
                {"wifi_band", "0"}, {"Parking_on", "0"}, {"Parking_threshold", "1"}, {"Parking_entertime", "0"},
                {"collision_detection_enable", "1"}, {"collision_detection_sens", "1"}, {"emergency_video_enable", "1"},
                {"watermark_on", "1"}, {"speed_unit", "0"}, {"audioin_mute", "0"}, {"boot_audio_enable", "1"},
                {"poweroff_audio_enable", "1"}, {"boot_audio_text", ""}, {"poweroff_audio_text", ""}, {"videoencode", "h264"},
                {"language_default", "en"}, {"time_zone", "8"}, {"dateformat", "0"}, {"edog_on", "0"},
                {"adas_on", "0"}, {"lapserec_on", "0"}, {"parking_activity_enable", "0"},
                {"parking_activity_sens", "1"}, {"autosync_enable", "0"}, {"wifibootenable", "1"},
                {"softversion", "1.0.0"}, {"FWversion", "1.0.0"}};
        for (String[] d : defaults) {
            settings.put(d[0], d[1]);
        }
        for (String[] d : MSTAR_MENU) {
            settings.put(d[0], d[1]);
        }
        // the rest of a Hisi camera's menu, as the settings screens read it (a key the camera does not report hides its row)
        for (String key : new String[]{"wdr_enable", "P1N0enable", "volum_mute_enable", "screenoff_type",
                "Parking_light_enable", "soundenable", "key_volume", "voicecontrolenable", "imaging_style", "logoshowenable",
                "bootmusic", "networktime_enable", "gpstime_enable", "pre_record_enable", "Parking_delaytime",
                "collision_response_strategy", "edog_photo_enable", "edog_ratelimit_enable", "edog_roadconditions_enable",
                "adas_lane_departure", "adas_limber_crash", "adas_limber_launch", "adas_people_crash", "adas_nonmotor_vehicle",
                "adas_environment_lable", "car_warning", "restrictionboard", "reminder_enable", "driving_reminder_enable",
                "motor_boot_position", "motor_parking_position", "edog_auth"}) {
            settings.put(key, "0");
        }
        for (String[] d : new String[][]{{"volume_level", "1"}, {"emergency_video_sens", "1"}, {"collision_level", "1"},
                {"voltage_threshold", "1"}, {"battery_protection_level", "1"}, {"nomove_autoshutdown_time", "1"},
                {"screenautosleep_time", "1"}, {"screensaver_time", "1"}, {"lcdbrightness", "1"}, {"dateformat", "0"},
                {"timezone", "8"}, {"resolution", "2560x1440P30"}}) {
            settings.put(d[0], d[1]);
        }
        settings.put("ApkBranchId", String.valueOf(channel));
        settings.put("DID", deviceId);
        settings.put("press_f", "240");
        settings.put("press_r", "240");
        state.clear();
        state.put("rec", "1");
        state.put("sdstate", "0");
        state.put("backcam", "0");
        state.put("backcammodel", "0");
        state.put("acc", "1");
        state.put("parking", "0");
        state.put("gps", "1");
        state.put("sensor", "0");
        bindToken = null;
    }

    private static void seedFiles() throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            String name = f.format(new Date(now - (3 - i) * 60_000L)) + "_" + (i + 1) + ".MP4";
            write(NORMAL_DIR + name, clip());
        }
        write(EVENT_DIR + f.format(new Date(now - 30_000L)) + "_E.MP4", clip());
        write(PHOTO_DIR + f.format(new Date(now - 10_000L)) + "_P.JPG", jpeg("photo"));
        StringBuilder track = new StringBuilder("$V2\n");
        for (int i = 0; i < 10; i++) {
            // a drive of about 3.8 km, a point a minute: seconds,status,lat,lng,altitude,speed (cm/s),... : 13 fields
            track.append((now - 600_000L) / 1000 + i * 60).append(",A,").append(39.9 + i * 0.003).append(',').append(116.4 + i * 0.003)
                    .append(",50,1000,0,0,0,0,0,0,0\n");
        }
        write(GPS_DIR + f.format(new Date(now - 60_000L)) + ".gps", track.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(String devicePath, byte[] data) throws IOException {
        File file = new File(root, devicePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String[] part = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (part != null) {
                    receive(path, q, part[0], body, Integer.parseInt(part[1]), Integer.parseInt(part[2]));
                }
            }
            if (path.equals("/cgi-bin/cardv.cgi")) {
                text(ex, 200, cardv(q));
            } else if (path.startsWith("/cgi-bin/") && path.endsWith(".cgi")) {
                String name = path.substring("/cgi-bin/".length(), path.length() - ".cgi".length());
                json(ex, hisi(name, q));
            } else if (path.startsWith("/thumb/")) {
                // The thumbnail is a 160x90 block in a colour taken from the path's hash, labelled
                // with the path's last 20 characters. It is sent with 200 even when the path names
                // no file on the card. A camera's thumbnail instead shows a frame of the recording
                // itself.
                byte[] data = jpeg(path.substring("/thumb".length()));
                send(ex, 200, "image/jpeg", data);
            } else {
                String p = path;
                for (String prefix : new String[]{"/low/", "/medium_rs/", "/medium/"}) {
                    if (p.startsWith(prefix)) {
                        p = p.substring(prefix.length() - 1);
                    }
                }
                if (p.startsWith(PICTURE_URL)) {
                    p = PHOTO_DIR + p.substring(PICTURE_URL.length());
                }
                File file = new File(root, p);
                if (file.isFile()) {
                    send(ex, 200, p.toUpperCase(Locale.ENGLISH).endsWith(".JPG") ? "image/jpeg" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                } else {
                    text(ex, 404, "not found");
                }
            }
        } catch (Exception e) {
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- hisi: JSON ----

    private static JSONObject ok(Object result) {
        JSONObject o = new JSONObject();
        o.put("ResultCode", "0");
        o.put("Result", result);
        return o;
    }

    private static JSONObject fail(int code) {
        JSONObject o = new JSONObject();
        o.put("ResultCode", String.valueOf(code));
        return o;
    }

    static JSONObject hisi(String name, Map<String, String> q) throws IOException {
        synchronized (LOCK) {
            switch (name) {
                case "getmenu":
                case "getoption":
                    return ok(menu());
                case "getdeviceattr": {
                    JSONObject o = new JSONObject();
                    o.put("name", "DashCam");
                    o.put("did", deviceId);
                    o.put("devchannel", channel);
                    o.put("devts", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()));
                    o.put("softversion", settings.get("softversion"));
                    o.put("softversion_date", "20240101");
                    o.put("gpsdataversion", "1");
                    o.put("edogversion", "1.0");
                    o.put("edogDataVersion", "1");
                    o.put("guidemode", settings.getOrDefault("guidemode", "0"));
                    return ok(o);
                }
                case "getdvrstate":
                case "getstate": {
                    JSONObject o = new JSONObject(new LinkedHashMap<>(state));
                    if ("getstate".equals(name)) {
                        o.put("state", 0);
                    }
                    return ok(o);
                }
                case "getrecordingstate":
                    return ok(state.get("rec"));
                case "getsdstate":
                    return ok(obj("sdstate", state.get("sdstate")));
                case "getspeedunit":
                    return ok(obj("speed_unit", settings.get("speed_unit")));
                case "getresolution":
                    return ok(obj("resolution", settings.get("resolution")));
                case "getbacksensor":
                    return ok(obj("backsensor", state.get("backcam")));
                case "getgpsattach":
                    return ok(obj("gpsattach", "1"));
                case "getparkingwire":
                    return ok(obj("parkingwire", "0"));
                case "getdatacollectauth":
                    return ok(obj("data_collect_auth", settings.getOrDefault("edog_auth", "0")));
                case "getparkingmonitorattr":
                    return ok(pick("Parking_on", "Parking_threshold", "Parking_entertime"));
                case "getadasattr":
                    return ok(prefixed("adas_"));
                case "getedogattr":
                    return ok(prefixed("edog_"));
                case "getedogversion": {
                    JSONObject o = new JSONObject();
                    o.put("totalsize", "8388608");
                    o.put("datas", new JSONArray());
                    return ok(o);
                }
                case "getwifiinfo": {
                    JSONObject o = new JSONObject();
                    o.put("wifissid", settings.getOrDefault("ssid", "DashCam_0001"));
                    o.put("wifikey", settings.getOrDefault("password", "12345678"));
                    o.put("whichkey", "0");
                    return ok(o);
                }
                case "getrear4kcamerainfo":
                    return ok(obj("version", "1.0.0", "channel", "1"));
                case "get4gstatus":
                    return ok(obj("status4G", "0", "channel4G", "0", "iccid4G", "", "version4Gmodule", ""));
                case "getsatellitelocate":
                    return ok(obj("status", "1"));
                case "getstreamlicense":
                    return ok(obj("getstream", "1", "device_state", "1"));
                case "getwakeupvideopath":
                    return ok(obj("filepath", NORMAL_DIR));
                case "getlogfile":
                    return ok(obj("file", "/sd/log/device.log"));
                case "gettpmsdata": {
                    // each wheel's sensor as bindtpms named them (did, num, name, car: left front, right front,
                    // left rear, right rear), reading 2.4 bar (press in kPa: 240) and 25 degrees
                    JSONObject o = new JSONObject();
                    String[][] wheels = {{"tpms_lf", "did"}, {"tpms_rf", "num"}, {"tpms_lr", "name"}, {"tpms_rr", "car"}};
                    for (String[] w : wheels) {
                        // Every wheel gets the same fixed 240 and 25 on each call, and each alarm
                        // flag stays 0, even when setbackuppair has stored thresholds that this
                        // reading crosses. A real sensor reports what it measures.
                        o.put(w[0], obj("id", settings.getOrDefault(w[1], ""), "press", "240", "temperature", "25",
                                "low_battery", "0", "high_pressure", "0", "low_pressure", "0", "high_temperature", "0", "low_temperature", "0"));
                    }
                    return ok(o);
                }
                case "gettpmsthreshold":
                case "savetpmsthreshold":
                    return ok(pick("temp_f", "temp_r", "press_f", "press_r"));
                case "setbackuppair": {
                    // the tire alarm thresholds: front and rear pressure (type, mac; hundredths of a bar), with secondary=1 the temperatures
                    boolean temperature = "1".equals(q.get("secondary"));
                    settings.put(temperature ? "temp_f" : "press_f", q.get("type"));
                    settings.put(temperature ? "temp_r" : "press_r", q.get("mac"));
                    return ok("");
                }
                case "getptzangle":
                case "setptzangle":
                    if (q.containsKey("p1")) {
                        settings.put("ptz_p1", q.get("p1"));
                        settings.put("ptz_p2", q.get("p2"));
                    }
                    return ok(obj("current_angle", settings.getOrDefault("ptz_p2", "0"), "angle_max", "180"));
                case "getparam":
                    return ok(state.getOrDefault(q.get("param"), settings.getOrDefault(q.get("param"), "0")));
                case "getfilecount":
                    return ok(fileCounts(q.get("folder")));
                case "getfilelist":
                    return ok(fileList(q.get("folder"), intOf(q.get("start"), 1), intOf(q.get("end"), 100)));
                case "getgpsfilelist":
                    return ok(listDir(GPS_DIR));
                case "takesnapshot": {
                    String photo = PHOTO_DIR + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date()) + "_S.JPG";
                    write(photo, jpeg("snapshot"));
                    // default_path is the front camera's photo; "path" names a rear camera's, which only a connected one takes
                    if (!"1".equals(state.get("backcam"))) {
                        return ok(obj("default_path", photo));
                    }
                    String rear = photo.replace("_S.JPG", "_SR.JPG");
                    write(rear, jpeg("rear snapshot"));
                    return ok(obj("default_path", photo, "path", rear));
                }
                case "deletefile": {
                    File f = new File(root, q.getOrDefault("path", "") + q.getOrDefault("name", ""));
                    return f.isFile() && f.delete() ? ok("") : fail(-1);
                }
                case "sdformat":
                    deleteTree(new File(root, "sd"));
                    return ok("");
                case "reset":
                    resetSettings();
                    return ok("");
                case "setrecord":
                    state.put("rec", q.getOrDefault("rec", "1"));
                    return ok("");
                case "setwifistream":
                    state.put("sensor", q.getOrDefault("sensor", "0"));
                    return ok("");
                case "bind":
                    bindToken = Long.toHexString(Double.doubleToLongBits(Math.random()));
                    return ok(obj("token", bindToken, "timestamp", String.valueOf(System.currentTimeMillis())));
                case "getbindresult":
                    return bindToken != null ? ok("0") : fail(-6675);
                case "challenge":
                case "getsecretkey":
                    return ok(obj("token", Long.toHexString(q.toString().hashCode() & 0xffffffffL)));
                case "getworkmode":
                    return ok(obj("workmode", settings.getOrDefault("workmode", "0")));
                case "keepalive":
                case "prepareconnect":
                    return ok("");
                case "getotastatus":
                case "setota": {
                    // the firmware upload so far (offset: bytes held, recv: segments held). getotastatus asks before
                    // an upload; setota installs a whole file whose md5 matches, after which the camera reports its
                    // version, and refuses any other ("md5check"); getotastatus says where to go on. "long" marks the
                    // newer form of both.
                    File held = upgradeFile();
                    boolean whole = held != null && q.getOrDefault("md5", "").equals(md5(held));
                    boolean newer = "1".equals(q.get("long"));
                    if (name.equals("setota") && whole) {
                        settings.put("softversion", q.getOrDefault("version", settings.get("softversion")));
                        return ok(obj("wrong", "", "ota_path", UPGRADE_DIR + uploadName));
                    }
                    if (name.equals("setota")) {
                        // a package whose md5 does not match is refused: no offset to go on from
                        return ok(obj("wrong", "md5check"));
                    }
                    JSONObject status = obj("recv", String.valueOf(whole ? 0 : uploadSegments),
                            "offset", String.valueOf(held == null || whole ? 0 : held.length()), "unitsize", String.valueOf(UPLOAD_CHUNK),
                            "ota_path", UPGRADE_DIR + (uploadName == null ? "" : uploadName));
                    status.put("wrong", whole ? (newer ? "downloaded" : "uploadfinished") : "");
                    return ok(status);
                }
                default:
                    if (name.equals("setbatteryprotection") && q.containsKey("level")) {
                        // this command names its value "level"; the menu reports it as battery_protection_level
                        settings.put("battery_protection_level", q.get("level"));
                        return ok("");
                    }
                    if (name.startsWith("set") || name.equals("setting") || name.equals("synctime")
                            || name.equals("bindtpms") || name.equals("restoredefault") || name.equals("wakeup")
                            || name.equals("pushfile") || name.equals("upload")) {
                        settings.putAll(q);
                        return ok("");
                    }
                    return fail(-6677);
            }
        }
    }

    /** The settings as the menu reports them: flat values, the voice prompts and video formats as objects. */
    private static JSONObject menu() {
        JSONObject menu = new JSONObject(new LinkedHashMap<>(settings));
        for (String[] d : MSTAR_MENU) {
            menu.remove(d[0]);
        }
        menu.put("voice_prompt", pick("boot_audio_enable", "poweroff_audio_enable", "boot_audio_text", "poweroff_audio_text"));
        JSONObject formats = new JSONObject();
        JSONObject chosen = new JSONObject();
        for (String camera : new String[]{"front", "rear", "inside"}) {
            JSONObject both = new JSONObject();
            both.put("h264", new JSONArray(Arrays.asList("1920x1080P30", "2560x1440P30")));
            both.put("hevc", new JSONArray(Arrays.asList("2560x1440P30", "3840x2160P30")));
            formats.put(camera, both);
            JSONObject one = new JSONObject();
            one.put(settings.get("videoencode"), new JSONArray(Arrays.asList(settings.get("resolution"))));
            chosen.put(camera, one);
        }
        menu.put("video_format_support", formats);
        menu.put("video_format", chosen);
        return menu;
    }

    private static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject pick(String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, settings.getOrDefault(k, "0"));
        }
        return o;
    }

    private static JSONObject prefixed(String prefix) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                o.put(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    /** The app's folder codes: 0 and 4 normal video, 1 event, 3 photo, 10 all video; park, time-lapse and other cameras' folders hold nothing here. */
    private static List<String> dirsOf(String folder) {
        switch (String.valueOf(folder)) {
            case "0":
            case "4":
                return Arrays.asList(NORMAL_DIR);
            case "1":
                return Arrays.asList(EVENT_DIR);
            case "3":
                return Arrays.asList(PHOTO_DIR);
            case "10":
                return Arrays.asList(NORMAL_DIR, EVENT_DIR);
            default:
                return new ArrayList<>();
        }
    }

    private static JSONArray fileCounts(String folder) {
        JSONArray a = new JSONArray();
        for (String code : folder == null ? Arrays.asList("0", "1", "2", "3", "4", "5", "10") : Arrays.asList(folder)) {
            a.add(obj("type", code, "count", String.valueOf(folderFiles(code).size())));
        }
        return a;
    }

    /** Pages are 1-based inclusive ranges: start=1&end=100 is the first hundred files. */
    private static JSONArray fileList(String folder, int start, int end) {
        JSONArray all = folderFiles(folder);
        JSONArray page = new JSONArray();
        for (int i = Math.max(1, start); i <= end && i <= all.size(); i++) {
            page.add(all.get(i - 1));
        }
        return page;
    }

    /** The files of a folder code, newest name first. */
    private static JSONArray folderFiles(String folder) {
        JSONArray all = new JSONArray();
        for (String dir : dirsOf(folder)) {
            all.addAll(listDir(dir));
        }
        all.sort((x, y) -> ((JSONObject) y).getString("name").compareTo(((JSONObject) x).getString("name")));
        return all;
    }

    /** Files of one device folder, newest name first, as HisiFileNode JSON. */
    private static JSONArray listDir(String dir) {
        JSONArray a = new JSONArray();
        File[] files = new File(root, dir).listFiles(File::isFile);
        if (files == null) {
            return a;
        }
        Arrays.sort(files, (x, y) -> y.getName().compareTo(x.getName()));
        for (File f : files) {
            JSONObject o = new JSONObject();
            o.put("name", f.getName());
            o.put("path", dir);
            o.put("size", String.valueOf(f.length()));
            String type = dir.equals(EVENT_DIR) ? "1" : dir.equals(PHOTO_DIR) ? "3" : "4";
            o.put("type", type);
            o.put("time", f.getName().length() >= 15 ? f.getName().substring(0, 15) : "");
            // The duration, 1920x1080, 30 fps, h264 and rs are fixed for every file here, whatever
            // its bytes hold. The time is only the first 15 characters of the name (the
            // yyyyMMdd-HHmmss part of a seeded name), whereas a camera reports each recording's
            // own values.
            o.put("duration", f.getName().toUpperCase(Locale.ENGLISH).endsWith(".MP4") ? "6000" : "0");
            o.put("width", "1920");
            o.put("height", "1080");
            o.put("videoencode", "h264");
            o.put("rs", "0");
            o.put("fps", "30");
            a.add(o);
        }
        return a;
    }

    // ---- cardv: text ----

    static String cardv(Map<String, String> q) {
        synchronized (LOCK) {
            String cmd = q.getOrDefault("cmd", "");
            StringBuilder sb = new StringBuilder("0\nOK\n");
            switch (cmd) {
                case "getav":
                    sb.append("Camera.Preview.RTSP.av=1\n");
                    break;
                case "getrecordstatus":
                    sb.append("Camera.Preview.MJPEG.status.record=").append("1".equals(state.get("rec")) ? "Recording" : "Standby")
                            .append('\n').append("Camera.Preview.MJPEG.status.mode=Videomode\n");
                    break;
                case "getfilenum":
                    sb.append("Camera.DBFileNum=").append(listDir(NORMAL_DIR).size() + listDir(EVENT_DIR).size()).append('\n');
                    break;
                case "getvalue":
                    sb.append("Camera.Menu.Value=").append(settings.getOrDefault(q.getOrDefault("property", "Value"), "OFF")).append('\n');
                    break;
                case "getstringvalue":
                    sb.append("Camera.Menu.StringValue=").append(settings.getOrDefault("StringValue", "")).append('\n');
                    break;
                case "getvalueorcode":
                    sb.append("Camera.Menu.ValueOrCode=").append(settings.getOrDefault(q.get("param"), "0")).append('\n');
                    break;
                case "getcardvstatus":
                    // YES: the card is in, which park monitoring needs
                    sb.append("Camera.Cardv.Status=").append(new File(root, "sd").isDirectory() ? "YES" : "NO").append('\n');
                    break;
                case "getcameraparam":
                    sb.append("Camera.Param=0\n");
                    break;
                case "getmenu":
                    for (Map.Entry<String, String> e : settings.entrySet()) {
                        sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    }
                    break;
                case "otapush":
                    // installs the uploaded firmware (value: its version) when its last segment came
                    if (uploadComplete) {
                        settings.put("softversion", q.getOrDefault("value", settings.get("softversion")));
                        settings.put("FWversion", settings.get("softversion"));
                    }
                    sb.append("Camera.Ota.Push=").append(uploadComplete ? "Success" : "Fail").append('\n');
                    break;
                case "otastatus":
                    // chunk size to upload in (-1: this version is installed), and the segment to go on from
                    boolean installed = q.getOrDefault("value", "").equals(settings.get("softversion"));
                    sb.append("Camera.Ota.Status=").append(installed ? -1 : UPLOAD_CHUNK).append("\nunitsize=")
                            .append(uploadComplete ? 0 : uploadSegments).append('\n');
                    break;
                case "snapshot": {
                    // takes the photo into the picture folder and, as the camera reports it, sends the app's sniffer a
                    // state datagram naming it (the app fetches it under /SD/Picture/)
                    String photo = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date()) + "_S.JPG";
                    try {
                        write(PHOTO_DIR + photo, jpeg("snapshot"));
                    } catch (IOException e) {
                        return "709\n???\n";
                    }
                    sniff("snapshot=SD:\\Picture\\" + photo + "\n");
                    sb.append("path=").append(PHOTO_DIR).append(photo).append('\n');
                    break;
                }
                case "set":
                    settings.put(q.getOrDefault("property", "Value"), q.getOrDefault("value", ""));
                    break;
                case "get": {
                    String property = q.getOrDefault("property", "Value");
                    String def = property.equals("Net.WIFI_AP.CryptoKey") ? "12345678" : "";
                    sb.append(property).append('=').append(settings.getOrDefault(property, def)).append('\n');
                    break;
                }
                case "settime":
                    state.put("time", q.getOrDefault("time", ""));
                    break;
                case "gettimestamp": {
                    String t = state.get("time");
                    if (t == null || t.isEmpty()) {
                        t = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());
                    }
                    sb.append("Camera.Preview.TimeStamp=").append(t).append('\n');
                    break;
                }
                case "getdevicelog":
                    try {
                        write("/sd/log/device_log.zip", "device log\n".getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        return "1\nFAIL\n";
                    }
                    sb.append("Camera.DeviceLog.Path=/sd/log/device_log.zip\n");
                    break;
                case "reset":
                    resetSettings();
                    break;
                case "dir":
                    return dirXml(q);
                case "setmode":
                    settings.put("mode", q.getOrDefault("mode", ""));
                    break;
                case "delete": {
                    String f = q.getOrDefault("file", "");
                    // The reply stays 0/OK whether or not a file was deleted. A name without a
                    // leading slash is looked up only in the normal-video folder.
                    new File(root, f.startsWith("/") ? f : NORMAL_DIR + f).delete();
                    break;
                }
                case "sdformat":
                    deleteTree(new File(root, "sd"));
                    break;
                default:
                    break;
            }
            return sb.toString();
        }
    }

    /** The port the app's sniffer hears the camera's state datagrams on, and where the photos they name are fetched. */
    static final int SNIFFER_PORT = 49142;
    static final String PICTURE_URL = "/SD/Picture/";
    private static int sniffSeq;

    /** A state datagram to the app's sniffer on this machine: seq, these lines and their checksum (the sum of their bytes). */
    private static void sniff(String lines) {
        String data = "seq=" + (++sniffSeq) + "\n" + lines;
        int sum = 0;
        for (byte b : data.getBytes(StandardCharsets.US_ASCII)) {
            sum = (sum + (b & 0xff)) & 0xffff;
        }
        byte[] bytes = (data + "checksum=" + sum).getBytes(StandardCharsets.US_ASCII);
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            socket.send(new java.net.DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), SNIFFER_PORT));
        } catch (IOException e) {
            // no one listens: the app sees no snapshot
        }
    }

    /** cmd=dir: MStar-style XML listing of one folder kind ("All" = every folder), paged by count/from. */
    private static String dirXml(Map<String, String> q) {
        String property = q.getOrDefault("property", "All");
        int count = intOf(q.get("count"), 50);
        int from = intOf(q.get("from"), 0);
        List<String[]> all = new ArrayList<>();
        String[][] kinds = {{NORMAL_DIR, "Normal", "mp4"}, {EVENT_DIR, "Event", "mp4"}, {PHOTO_DIR, "Picture", "jpeg"}};
        for (String[] k : kinds) {
            if (!"All".equals(property) && !k[1].equalsIgnoreCase(property)) {
                continue;
            }
            File[] files = new File(root, k[0]).listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            for (File f : files) {
                all.add(new String[]{k[0] + f.getName(), k[2], String.valueOf(f.length()), k[1], String.valueOf(f.lastModified())});
            }
        }
        all.sort((x, y) -> y[0].substring(y[0].lastIndexOf('/')).compareTo(x[0].substring(x[0].lastIndexOf('/'))));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int n = 0;
        for (int i = from; i < all.size() && n < count; i++, n++) {
            String[] e = all.get(i);
            sb.append("<file><name>").append(e[0]).append("</name><format>").append(e[1])
                    .append("</format><size>").append(e[2]).append("</size><attr>RW</attr><time>")
                    .append(time.format(new Date(Long.parseLong(e[4])))).append("</time><type>").append(e[3])
                    .append("</type><width>1920</width><height>1080</height><fps>30</fps><duration>")
                    .append("jpeg".equals(e[1]) ? "0" : "600").append("</duration><videoencode>h264</videoencode></file>\n");
        }
        sb.append("<amount>").append(n).append("</amount>\n</DCIM>\n");
        return sb.toString();
    }

    // ---- uploads ----

    static final int UPLOAD_CHUNK = 1024 * 1024;
    static final String UPGRADE_DIR = "/sd/upgrade/";

    private static File upgradeFile() {
        return uploadName == null ? null : new File(root, UPGRADE_DIR + uploadName);
    }

    /**
     * One segment of an upload. "hisi" upload.cgi names its segments NAME00, NAME01 ... NAMEnnend;
     * "cardv" upload gives name and seg; pushfile (speed-camera data) sends the file part by part.
     */
    private static void receive(String path, Map<String, String> q, String fileName, byte[] body, int from, int to) throws IOException {
        synchronized (LOCK) {
            String name = fileName;
            int segment;
            boolean last;
            if (path.endsWith("/cardv.cgi")) {
                name = q.getOrDefault("name", fileName);
                segment = intOf(q.get("seg"), 0);
                last = false;
            } else if (path.endsWith("/upload.cgi")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*)(\\d{2})(end)?$").matcher(fileName);
                if (!m.matches()) {
                    return;
                }
                name = m.group(1);
                segment = Integer.parseInt(m.group(2));
                last = m.group(3) != null;
            } else {
                segment = name.equals(uploadName) ? uploadSegments : 0;
                last = true;
            }
            if (segment == 0 || !name.equals(uploadName)) {
                uploadName = name;
                uploadSegments = 0;
                uploadComplete = false;
                write(UPGRADE_DIR + name, new byte[0]);
            }
            try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(upgradeFile(), "rw")) {
                out.seek(path.endsWith("/cardv.cgi") ? (long) segment * UPLOAD_CHUNK : path.endsWith("/upload.cgi") ? (long) segment * UPLOAD_CHUNK : out.length());
                out.write(body, from, to - from);
            }
            uploadSegments = segment + 1;
            uploadComplete = last || (path.endsWith("/cardv.cgi") && to - from < UPLOAD_CHUNK);
        }
    }

    /** The first file part of a multipart body: its file name and where its bytes lie. */
    private static String[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        if (name < 0) {
            return null;
        }
        String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
        int from = text.indexOf("\r\n\r\n", name) + 4;
        int to = text.indexOf("\r\n--" + boundary, from);
        return new String[]{fileName, String.valueOf(from), String.valueOf(to < 0 ? body.length : to)};
    }

    public static String md5(File file) {
        try {
            if (file == null || !file.isFile()) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- helpers ----

    static byte[] jpeg(String label) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Math.abs(label.hashCode()) % 0xffffff));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.drawString(label.length() > 20 ? label.substring(label.length() - 20) : label, 4, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * A one-minute clip as the camera records it (its file list says 6000 hundredths of a second): H.264
     * frames, one a second and each a key frame (so a stream copy cuts on the second), and a data
     * track of the GPS points; made once by the machine's ffmpeg (Debian's ffmpeg package).
     */
    static synchronized byte[] clip() throws IOException {
        if (clip == null) {
            File dir = Files.createTempDirectory("clip").toFile();
            File points = new File(dir, "gps.txt");
            File out = new File(dir, "clip.MP4");
            StringBuilder track = new StringBuilder();
            for (int s = 0; s < 60; s++) {
                track.append(s).append(",A,39.9,116.4,50,1000\n");
            }
            Files.write(points.toPath(), track.toString().getBytes(StandardCharsets.UTF_8));
            // Every seeded video on the card gets these same bytes: a generated test pattern whose
            // 60 GPS lines all sit at one point (39.9, 116.4), while the seeded .gps track moves
            // about 0.003 degrees a minute. A camera's clips each hold their own footage and
            // route.
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=1:duration=60",
                    "-f", "data", "-i", points.getPath(), "-map", "0", "-map", "1", "-c:d", "copy", "-tag:d", "gpmd", "-pix_fmt", "yuv420p", "-g", "1",
                    "-f", "mov", out.getPath()).redirectErrorStream(true).start();
            String log = new String(readAll(ffmpeg.getInputStream()), StandardCharsets.UTF_8);
            try {
                if (ffmpeg.waitFor() != 0) {
                    throw new IOException("ffmpeg made no clip: " + log);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            clip = Files.readAllBytes(out.toPath());
            points.delete();
            out.delete();
            dir.delete();
        }
        return clip;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        if (!f.equals(new File(root, "sd"))) {
            f.delete();
        }
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
