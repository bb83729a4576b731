package com.mibetro.dashcam.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.flutter.util.WifiConnectHelper;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.BleDeviceInfoN2F;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.google.protobuf.nano.MessageNano;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashCamUtils {

    public static int spToPx(float sp) {
        // Rounds to nearest using the system-wide metrics rather than any app Context. At
        // scaledDensity 2.75, 13sp gives 35.75 + 0.5, which truncates to 36 px.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * Only "H265" in any case maps to hevc; null and every other value fall back to h264.
     */
    public static String getCodecName(String encodeType) {
        return "H265".equalsIgnoreCase(encodeType) ? "hevc" : "h264";
    }

    /**
     * Null or empty input gives "". {"a","b","c"} gives "a-b-c", and a null element is appended as
     * the text "null".
     */
    public static String joinWithDash(String[] strArray) {
        if (strArray == null || strArray.length == 0) return "";
        StringBuffer build = new StringBuffer();
        for (int i = 0; i < strArray.length; i++) {
            build.append(strArray[i]);
            if (i != strArray.length - 1) {
                build.append("-");
            }
        }
        return build.toString();
    }

    public static boolean checkFirmwareFeature(Integer module, Integer panvideo, Long firmwareVersion) {
        if (firmwareVersion == null) return false;
        // Firmware at or above this version passes for any panvideo. Below it, only the listed
        // panvideo values pass, and a null version always fails.
        if (firmwareVersion >= 32001001L) return true;
        return panvideo != null && (panvideo == 29002 || panvideo == 29003 || panvideo == 27003 || panvideo == 27002);
    }

    public static boolean isNewerThanInitialVersion(String firmwareVersion) {
        return VersionUtils.isNewer("1.0.0", firmwareVersion);
    }

    public static boolean isSupportedByPlugin(long deviceType, IPlatformPlugin platform) {
        DeviceType type = new DeviceType();
        // Both values come from the same long. For 32001001, type is 32 and module is 32001, so
        // the module keeps the type digits in front.
        type.setType((int) (deviceType / 1000000L));
        type.setModule((int) (deviceType / 1000L));

        boolean plainSupportFlag = false;
        // Matching uses DeviceType equality on the derived type/module pair, not the full device
        // type.
        List<DeviceType> supportList = platform.supportList();
        for (DeviceType supportedType : supportList) {
            if (supportedType.equals(type)) {
                plainSupportFlag = true;
                break;
            }
        }
        if (!plainSupportFlag) return false;

        // When the plugin declares any overwrite entries, the overwrite list decides, and a type
        // with no entry there is rejected even though it passed the plain check. Only an absent or
        // empty list falls through to "supported".
        List<Pair<DeviceType, List<Long>>> overWriteSupportList = platform.getOverWriteSupportList();
        if (overWriteSupportList != null && overWriteSupportList.size() > 0) {
            boolean overwriteSupportFlag = false;
            for (Pair<DeviceType, List<Long>> overwriteSupported : overWriteSupportList) {
                // Only the first entry whose key equals the derived type is consulted. The
                // unconditional break below stops the scan after it, so later entries for the same
                // type never count.
                if (!overwriteSupported.first.equals(type)) continue;
                // An entry with no id list accepts every full device type of that DeviceType.
                // Otherwise the exact full long value must appear in the list.
                if (overwriteSupported.second == null || overwriteSupported.second.size() <= 0) {
                    overwriteSupportFlag = true;
                    break;
                }
                for (Long aLong : overwriteSupported.second) {
                    if (deviceType == aLong) {
                        overwriteSupportFlag = true;
                        break;
                    }
                }
                break;
            }
            return overwriteSupportFlag;
        }
        return true;
    }

    /**
     * Trailing empty pieces are dropped: "a-b-" gives ["a", "b"], while "a--b" keeps an empty
     * middle piece. Null input throws.
     */
    public static String[] splitByDash(String str) {
        return str.split("-");
    }

    public static boolean isModelCodeGroupA(String modelCode) {
        // A String switch throws on null, so callers must pass a non-null code; matching is exact
        // text.
        switch (modelCode) {
            case "4":
            case "8":
            case "18":
                return true;
            default:
                return false;
        }
    }

    public static void openWifiHelpPage(Context context, int deviceType, int deviceModule, String mac, String ssid) {
        openWifiHelpPageWithParam(context, null, deviceType, deviceModule, mac, ssid);
    }

    /**
     * Several firmware spellings map to one status. Matching is case-sensitive, and null or any
     * unlisted text gives UNKNOW.
     */
    public static SDSTATUS parseSdStatus(String status) {
        if (status == null) {
            return SDSTATUS.UNKNOW;
        }
        switch (status) {
            case "Normal":
            case "SDOK":
                return SDSTATUS.OK;
            case "SDREADFUNC":
                return SDSTATUS.SDREADFUNC;
            case "SDREADONLY":
                return SDSTATUS.READONLY;
            case "SDNONE":
            case "NotFound":
                return SDSTATUS.NONO;
            case "LowClass":
            case "SDLOWCLASS":
                return SDSTATUS.LOWCLASS;
            case "LowSpace":
            case "STGMNG_SD_LOWCAP_STATE":
            case "SDLOWCAP":
                return SDSTATUS.LOWCAP;
            case "LowWrSpd":
            case "Aged":
            case "SDLOWWRSPD":
                return SDSTATUS.LOWSPD;
            case "SDERROR":
            case "Error":
            case "Broken":
                return SDSTATUS.BREAKEN;
            case "TooManyOtherFiles":
            case "SDUNRECOGNITION":
            case "SDTOOMANYOTHERFILES":
                return SDSTATUS.ILLEGALFILE;
            case "SDLOWCLASS3":
                return SDSTATUS.LOWCLASS_U3;
            case "Optimizing":
            case "SDCHECKING":
            case "SDOPTIMIZING":
                return SDSTATUS.CHECKING;
            case "FirstUse":
            case "SDNEEDFORMAT":
                return SDSTATUS.UNUSE;
            case "SDNEEDINSERT":
                return SDSTATUS.REINSERT;
            case "USE_LONG_TIME":
                return SDSTATUS.USE_LONG_TIME;
            case "SDLOWCAP32":
                return SDSTATUS.LOWCAP_32;
            default:
                return SDSTATUS.UNKNOW;
        }
    }

    public static String formatRelativeDate(Context context, Date srcDate) {
        // Locale.ENGLISH keeps digits and month text independent of the device language; the
        // patterns themselves come from resources.
        DateFormat debugFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        DateFormat displayFormat = new SimpleDateFormat(context.getString(R.string.date_format_MMdd_HHmm), Locale.ENGLISH);
        Calendar now = Calendar.getInstance();
        Date nowTime = new Date(System.currentTimeMillis());
        now.setTime(nowTime);
        Calendar srcCalendar = Calendar.getInstance();
        srcCalendar.setTime(srcDate);
        // Dates in another calendar year always get the full pattern, so Dec 31 seen on Jan 1
        // shows a full date, not "yesterday".
        if (srcCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            long nowMillis = now.getTimeInMillis();
            final long dayMillis = 24 * 60 * 60 * 1000;
            long betweenMillis = nowMillis - srcCalendar.getTimeInMillis();
            final long twiceDayMillis = 2 * dayMillis;
            // Within 24 hours a different day of the month means the previous calendar day.
            // Example: now 10:00 on the 5th, source 23:00 on the 4th gives 11 h, so it shows as
            // yesterday.
            if (betweenMillis <= dayMillis) {
                if (now.get(Calendar.DAY_OF_MONTH) == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                    return String.format("%s %s", context.getString(R.string.today), displayFormat.format(srcDate));
                } else {
                    return String.format("%s %s", context.getString(R.string.yesterday), displayFormat.format(srcDate));
                }
            } else if (betweenMillis <= twiceDayMillis) {
                if (now.get(Calendar.DAY_OF_YEAR) - srcCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
                    return String.format("%s %s", context.getString(R.string.yesterday),
                            displayFormat.format(srcDate));
                } else {
                    return String.format("%s", displayFormat.format(srcDate));
                }
            } else {
                return String.format("%s", displayFormat.format(srcDate));
            }
        } else {
            return String.format("%s", debugFormat.format(srcDate));
        }
    }

    // True when the frame rate in the resolution config (e.g. "1920x1080P30") is below 60.
    public static boolean isLowFrameRate(String resConfig, String availableResConfig) {
        // The frame rate is read from availableResConfig only; resConfig takes no part in the
        // result.
        int fps;
        if (!TextUtils.isEmpty(availableResConfig)) {
            // For "1920x1080P30", group 3 gives 30, which is low; "2560x1440P60" gives 60, which
            // is not. Non-digit text before or after is allowed, and a number too large for an int
            // makes parseInt throw.
            Pattern availableFPSPattern = Pattern.compile("^\\D*(\\d+)x(\\d+)P(\\d+)\\D*$");
            Matcher matcher = availableFPSPattern.matcher(availableResConfig);
            if (matcher.matches()) {
                fps = Integer.parseInt(matcher.group(3));
            } else if (availableResConfig.contains("P")) {
                fps = Integer.MAX_VALUE;
            } else {
                fps = 0;
            }
        } else {
            fps = Integer.MAX_VALUE;
        }
        return fps < 60;
    }

    public static void openWifiHelpPageWithParam(Context context, WifiConnectParam param,
                                                 int deviceType, int deviceModule, String mac, String ssid) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("deviceType", deviceType);
        data.put("deviceModule", deviceModule);
        data.put("wifiMac", mac);
        if (ssid != null) {
            data.put("wifiSSID", ssid);
        }
        // Values from param are written after the plain arguments, so its MAC always replaces mac.
        // Its SSID replaces ssid only when the SSID is non-null.
        if (param != null) {
            data.put("wifiMac", param.getMac());
            if (param.getWifiSsid() != null) {
                data.put("wifiSSID", param.getWifiSsid());
            }
            data.put("paramsJson", WifiConnectHelper.encodeParam(param));
        }
        // Always present in the map; true exactly when a param was given.
        data.put("needNativeProcess", param != null);
        sendFlutterBroadcast(context, "com.mibetro.dashcam.flutter.open", "device.add.flutterWifiConnectHelpPage", data);
    }

    // A valid key is exactly 32 lowercase letters or digits.
    public static boolean isInvalidKey(String key) {
        // A valid key is exactly 32 characters, each a lowercase ASCII letter or digit; uppercase
        // letters make it invalid.
        if (key == null) {
            return true;
        }
        return !key.matches("^[a-z0-9]{32}$");
    }

    /**
     * Any model not listed falls into group 3. A null model throws rather than reaching the
     * default.
     */
    public static int getModelGroup(String p2221Model) {
        switch (p2221Model) {
            case "Mai1310MstarDashCam":
            case "Mai3400DashCamIntl":
            case "Mai1400DashCam":
            case "Mai2411HisiDashCamIntl":
            case "Mai2841HisiDashCamIntl":
            case "Mai2510HisiDashCam":
            case "Mai2820DashCamIntl":
            case "Mai2821DashCamIntl":
            case "Mai1800HisiDashCamIntl":
            case "Mai1400DashCam3K":
            case "Mai1400DashCam4K":
            case "Mai1200MstarDashCamIntl":
            case "Mai2410HisiDashCam":
            case "Mai6800HisiDashCam":
            case "Mai3400DashCam":
            case "Mai2840DouYinDashCam":
            case "Mai2810HisiDashCamIntl":
            case "Mai2520HisiDashCamIntl":
            case "Mai2852HisiDashCamIntl":
            case "Mai2882HisiDashCam":
            case "Mai2200HisiDashCamIntl":
            case "Mai5800HisiDashCamIntl":
            case "Mai2421HisiDashCamIntl":
            case "Mai1810HisiDashCam":
            case "Mai3500MstarDashCamIntl":
            case "Mai2210HisiDashCam":
            case "Mai1800HisiDashCam":
            case "Mai2862HisiDashCam":
            case "Mai1400DashCam3KCustom":
            case "Mai2211HisiDashCam":
            case "Mai2863HisiDashCamIntl":
            case "Mai2863HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai2850HisiDashCamIntl":
            case "Mai4800HisiDashCamIntl":
            case "Mai7800HisiDashCam":
            case "Mai3500MstarDashCam":
            case "Mai2841HisiDashCam":
            case "Mai6500HisiDashCam":
            case "Mai1400DashCam2KIntl":
            case "Mai1400DashCam3KIntl":
            case "Mai6501HisiDashCam":
            case "Mai1400DashCam4KIntl":
            case "Mai2830HisiDashCam":
            case "Mai2820DashCam":
            case "Mai2500HisiDashCamIntl":
            case "Mai2210HisiDashCamIntl":
            case "Mai6400HisiDashCam":
            case "Mai8400HisiDashCamIntl":
            case "Mai2861HisiDashCamIntl":
            case "Mai2420DashCamDouYin":
            case "Mai2810HisiDashCam":
            case "Mai1200MstarDashCam":
            case "Mai5400DashCamIntl":
            case "Mai2840DashCam":
            case "Mai5401DashCamIntl":
            case "Mai2420DashCam":
            case "Mai2860HisiDashCamIntl":
            case "Mai1210HisiDashCamIntl":
            case "Mai6500HisiDashCamIntl":
            case "Mai5800HisiDashCam":
            case "Mai1400DashCam4KDouYin":
            case "Mai2830HisiDashCamIntl":
            case "Mai2412HisiDashCamIntl":
            case "Mai2510HisiDashCamIntl":
            case "Mai2840DashCamIntl":
            case "Mai7800HisiDashCamIntl":
                return 5;
            case "MJMirrorDashCam":
            case "MJDashCam1s":
            case "Mai10A04MstarDashCam":
            case "MAIDashCam1s":
            case "MaiDashCamLowCostDown":
            case "Mai2800MstarDashCam":
                return 2;
            case "MJDashCam":
            case "MAIDashCam":
                return 1;
            default:
                return 3;
        }
    }

    public static boolean isModelCodeGroupB(String modelCode) {
        switch (modelCode) {
            case "2":
            case "7":
            case "17":
                return true;
            default:
                return false;
        }
    }

    public static void openFenceAlarmDetails(String alarmData, String deviceId, String alarmId) {
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "4g.flutterFenceAlarmDetailsPage");
        HashMap<String, Object> data = new HashMap<>();
        // Empty or null alarm data and alarm id are left out of the map, but deviceId is always
        // put, even when null.
        if (!TextUtils.isEmpty(alarmData)) data.put("alarmData", alarmData);
        data.put("deviceId", deviceId);
        if (!TextUtils.isEmpty(alarmId)) data.put("alarmId", alarmId);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
    }

    public static String getConnectingText(Context context, String deviceName) {
        return context.getString(R.string.connecting);
    }

    public static DashcamProtos.DashcamPacket buildPacketType6Id3() {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 6;
        packet.id = 3;
        return packet;
    }

    public static boolean isLegacyModel(String p2221Model) {
        switch (p2221Model) {
            case "Mai2200HisiDashCamIntl":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
                return true;
        }
        return false;
    }

    public static void openGalleryPage(String deviceId) {
        Context context = BaseApplication.getAppContext();
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        DBDevice device = db.getDevice(deviceId);
        String pt = getPluginForDevice(context, device).getPlugin();
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "dashcam.gallery.flutterGalleryPage");
        HashMap<String, String> data = new HashMap<>();
        data.put("device", JSON.toJSONString(device));
        data.put("singKey", MainActivity.connectKey);
        // Category 1 devices use the fixed default IP; every other category asks ApiUrls for the
        // current one.
        data.put("ip", getModelCategory(pt) == 1
                ? AppConstants.getDefaultDeviceIp()
                : ApiUrls.getDeviceIp(context));
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void deleteDevice(Context context, String deviceId) {
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        db.deleteDevicesByPlugin(deviceId);
    }

    public static DashcamProtos.DashcamPacket buildPacketType6Id1(SettingMenuProtos.SettingMenu menu) {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 6;
        packet.id = 1;
        packet.setSettingMenu(menu);
        return packet;
    }

    public static boolean isMstarModel(String p2221Model) {
        // Uses equals on constants, so null simply returns false here, unlike the switch-based
        // checks.
        return "MaiDashCamLowCostDown".equals(p2221Model) || "Mai10A04MstarDashCam".equals(p2221Model) ||
                "Mai2800MstarDashCam".equals(p2221Model) || "Mai3500MstarDashCam".equals(p2221Model) ||
                "Mai3500MstarDashCamIntl".equals(p2221Model) || "Mai1310MstarDashCam".equals(p2221Model) ||
                "Mai1200MstarDashCamIntl".equals(p2221Model) || "Mai1200MstarDashCam".equals(p2221Model);
    }

    public static void sendFlutterBroadcast(Context context, String action, String pageName, HashMap<String, Object> data) {
        Intent intent = new Intent(action);
        intent.putExtra("page", pageName);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void disableWifiViaBle(DBDevice device) {
        // Each guard returns silently. Nothing is sent unless the device has a BT MAC, has no sub
        // devices, has a BLE model, and its connect state value is 4.
        if (device == null) return;
        if (TextUtils.isEmpty(device.getBtMac())) return;
        DeviceDatabase deviceDb = DeviceDatabase.getInstance(BaseApplication.getAppContext());
        if (deviceDb.hasSubDevices(device.getDeviceId())) return;
        BleDeviceModel deviceModel = BleDeviceManager.getInstance().getDeviceModel(device.getDeviceId());
        if (deviceModel == null) return;
        if (deviceModel.getConnectStateValue() != 4) return;
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 4;
        packet.id = 1;
        SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
        // The packet only switches Wi-Fi off; no other system setting fields are set.
        systemSetting.setWifiOnoff(false);
        packet.setSystemSetting(systemSetting);
        deviceModel.getBleClient().sendRequest(2,
                MessageNano.toByteArray(packet), false, null);
    }

    public static SettingMenuProtos.SettingMenu.MenuGetRequest buildMenuGetRequest(int mid) {
        SettingMenuProtos.SettingMenu.MenuGetRequest request = new SettingMenuProtos.SettingMenu.MenuGetRequest();
        request.mid = mid;
        return request;
    }

    public static boolean isAlwaysSupported() {
        return true;
    }

    public static void openCommonSettingPage(String deviceId, boolean isBle, boolean bottomOfDashcamStack) {
        Context context = BaseApplication.getAppContext();
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        DBDevice device = db.getDevice(deviceId);
        String pt = getPluginForDevice(context, device).getPlugin();

        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "dashcam.setting.flutterCommonRedesignSettingPage");
        HashMap<String, String> data = new HashMap<>();
        data.put("device", JSON.toJSONString(device));
        data.put("type", isBle ? "ble_setting" : "wifi_setting");
        data.put("singKey", MainActivity.connectKey);
        // The flag is only ever added as "1"; when false the key is left out rather than set to
        // another value.
        if (bottomOfDashcamStack) {
            data.put("bottomOfDashcamStack", "1");
        }
        data.put("ip", getModelCategory(pt) == 1
                ? AppConstants.getDefaultDeviceIp()
                : ApiUrls.getDeviceIp(context));
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static StringBuilder buildVoiceControlExplain(Context context, String[] commands, String name) {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.getAppContext().getString(com.mibetro.dashcam.R.string.dc_setting_voice_control_explain3));
        // Null commands give just the header text. Each command gets its own bullet line ending in
        // a newline.
        if (commands != null) {
            for (String command : commands) {
                builder.append("\u2022 ");
                builder.append(command);
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * Same packet type as the id 1 and id 3 builders; only the id and whether a menu is attached
     * differ.
     */
    public static DashcamProtos.DashcamPacket buildPacketType6Id0(SettingMenuProtos.SettingMenu menu) {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 6;
        packet.id = 0;
        packet.setSettingMenu(menu);
        return packet;
    }

    /**
     * For any non-null model this returns the opposite of isLegacyModel, so both case lists must
     * stay identical. Both throw on null, as a String switch does.
     */
    public static boolean isNonLegacyModel(String p2221Model) {
        switch (p2221Model) {
            case "Mai2200HisiDashCamIntl":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
                return false;
        }
        return true;
    }

    public static void openBindAuthorizePage(DBDevice device, boolean upload2A) {
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "device.bind.flutterBindAuthorizePage");
        HashMap<String, Object> data = new HashMap<>();
        String userToken = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken().userID;
        data.put("userId", userToken);
        data.put("deviceType", device.getType());
        data.put("deviceModule", device.getModule());
        // BLE info is attached only when upload2A is set and a Bluetooth MAC exists. A null
        // channel is sent as 0.
        if (upload2A && !TextUtils.isEmpty(device.getBtMac())) {
            data.put("bleDeviceInfo",
                    JsonUtils.toJson4(new BleDeviceInfoN2F(
                            device.getBtMac(),
                            device.getType(),
                            device.getModule(),
                            device.getChannel() != null ? device.getChannel() : 0)));
        }
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
    }
}
