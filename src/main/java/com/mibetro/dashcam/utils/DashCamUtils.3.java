package com.mibetro.dashcam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import v1.IndexCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class DashCamUtils {



    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28. The system density is
        // used, not a per-context one.
        return (int) (dp * scale + 0.5f);
    }


    private static Disposable disposable;

    // Unbinds the process from wifi several times, 3 seconds apart
    public static void unbindWifiProcess(final Context context) {
        int times;
        // The number of runs depends on the app's target SDK: 3 runs at 33 or above, otherwise 1.
        // With the 3-second period, three runs happen at 0 s, 3 s and 6 s.
        if (SystemUtils.getTargetSdkVersion() >= 33) {
            times = 3;
        } else {
            times = 1;
        }
        // Only one sequence runs at a time. A call made while one is still active is dropped; it
        // does not restart the sequence. The context stays referenced until the last run.
        if (disposable == null || disposable.isDisposed()){
            disposable = Observable.intervalRange(0L, times, 0L, 3L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    AppLogger.debugTag("Util", " unbindWifiProcess " + aLong);
                    NetworkUtils.unbindProcessFromWifi(context);
                }
            });
        }
    }


    public static IPlatformPlugin getPluginByDeviceId(Context context, String deviceId) {
        // Returns null when no stored device has this id.
        DBDevice device = DeviceDatabase.getInstance(context).getDeviceById(deviceId);
        IPlatformPlugin plugin = null;
        if (device != null) {
            plugin = getPluginForDevice(context, device);
        }
        return plugin;
    }

    private static void invokeCallback(IndexCallback callback, int i) {
        callback.onIndex(i);
    }

    public static void copyMenuSettings(DBDeviceInfo deviceInfo, MenuSettings menuSettings) {
        if (deviceInfo == null) {
            return;
        }

        if (menuSettings != null) {
            if (!TextUtils.isEmpty(menuSettings.getLCDPower())) deviceInfo.setLCDPower(menuSettings.getLCDPower());

            if (!TextUtils.isEmpty(menuSettings.getGSensor())) deviceInfo.setGSensor(menuSettings.getGSensor());

            if (!TextUtils.isEmpty(menuSettings.getFWversion())) deviceInfo.setFWversion(menuSettings.getFWversion());

            if (menuSettings.getFWversionDate() != null) deviceInfo.setFWversionDate(menuSettings.getFWversionDate());

            if (!TextUtils.isEmpty(menuSettings.getApkPwrOnWifi()))
                deviceInfo.setApkPwrOnWifi(menuSettings.getApkPwrOnWifi());

            if (!TextUtils.isEmpty(menuSettings.getApkTFStatus()))
                deviceInfo.setApkTFStatus(menuSettings.getApkTFStatus());

            if (!TextUtils.isEmpty(menuSettings.getApkEventStorageAvailable())) deviceInfo.setApkEventStorageAvailable(menuSettings.getApkEventStorageAvailable());

            if (!TextUtils.isEmpty(menuSettings.getApkNormalStorageAvailable())) deviceInfo.setApkNormalStorageAvailable(menuSettings.getApkNormalStorageAvailable());

            if (!TextUtils.isEmpty(menuSettings.getPassWD())) deviceInfo.setWifiPwd(menuSettings.getPassWD());

            if (!TextUtils.isEmpty(menuSettings.getSsid())) deviceInfo.setSsid(menuSettings.getSsid());

            // Unlike the fields above, these four are always overwritten, even when the incoming
            // value is empty or null.
            deviceInfo.setApkLanguage(menuSettings.getApkLanguage());
            deviceInfo.setApkLanguageList(joinWithDash(menuSettings.getApkLanguageList()));
            deviceInfo.setApkGetSpeechSens(menuSettings.getApkGetSpeechSens());
            deviceInfo.setApkParkMonitor(menuSettings.getParkMonitoring());
        }
    }

    public static void startMainActivity(Context context, String deviceId) {
        // Monitoring is started for this device before MainActivity is launched.
        BackgroundCheckManager.getInstance(context).startMonitoring(deviceId);
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    private static String getFirmwareFileName2(String modelName) {
        String fileName = "";
        // Unknown keys yield an empty string. A null key throws NullPointerException from the
        // string switch.
        switch (modelName) {
            case "Mai4800HisiDashCam":
            case "Mai4800HisiDashCamIntl":
                fileName = "FW_DR4800_4G";
                break;
            case "Mai5800HisiDashCam":
            case "Mai5800HisiDashCamIntl":
                fileName = "FW_DR5800_4G";
                break;
            case "Mai1800HisiDashCam":
                fileName = "FW_DR1800_4G";
                break;
            case "Mai2200HisiDashCam":
            case "Mai2200HisiDashCamIntl":
                fileName = "FW_DR2200_4G";
                break;
            case "Mai2510HisiDashCam":
            case "Mai2510HisiDashCamIntl":
                fileName = "FW_DR2510_4G";
                break;
            case "Mai2810HisiDashCam":
            case "Mai2810HisiDashCamIntl":
                fileName = "FW_DR2810_4G";
                break;
        }
        return fileName;
    }

    private static ObservableSource loadFileSingle(File dstFile, final File file) throws Exception {
        return writeFileAsync(dstFile, file);
    }

    public static void copyHisiDeviceAttr(DBDeviceInfo deviceInfo, HisiDeviceAttr hisiDeviceAttr) {
        if (deviceInfo == null) {
            return;
        }

        if (hisiDeviceAttr != null) {
            if (!TextUtils.isEmpty(hisiDeviceAttr.getSoftversion()))
                deviceInfo.setFWversion(hisiDeviceAttr.getSoftversion());

            if (!TextUtils.isEmpty(hisiDeviceAttr.getDevts())) {
                Date d = null;
                try {
                    // The parser uses the device's default time zone. Locale.ENGLISH keeps digit
                    // parsing independent of the user's locale. On a parse failure the stored
                    // timestamp is left unchanged.
                    d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(hisiDeviceAttr.getDevts());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (d != null) {
                    deviceInfo.setTimestamp(d.getTime());
                }
            }
            if (!TextUtils.isEmpty(hisiDeviceAttr.getEdogDataVersion())) {
                deviceInfo.setEdogDataVersion(hisiDeviceAttr.getEdogDataVersion());
            }
        }
    }

    public static void startMainActivityWithGuide(Context context, String deviceId, boolean fromGuide) {
        BackgroundCheckManager.getInstance(context).startMonitoring(deviceId);
        Intent intent = new Intent();
        // Same rule as startMainActivity: NEW_TASK is required when the context is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("from_device_user_guide", fromGuide);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    private static String getDeviceModelName(String deviceModelKey) {
        String deviceModelName = "";
        // Unknown keys yield an empty string. Unlike the firmware mapping, only the Intl key maps
        // for the 2510 model here. A null key throws NullPointerException.
        switch (deviceModelKey) {
            case "Mai4800HisiDashCam":
            case "Mai4800HisiDashCamIntl":
                deviceModelName = "DR4800_4G";
                break;
            case "Mai5800HisiDashCam":
            case "Mai5800HisiDashCamIntl":
                deviceModelName = "DR5800_4G";
                break;
            case "Mai1800HisiDashCam":
                deviceModelName = "DR1800_4G";
                break;
            case "Mai2200HisiDashCam":
            case "Mai2200HisiDashCamIntl":
                deviceModelName = "DR2200_4G";
                break;
            case "Mai2510HisiDashCamIntl":
                deviceModelName = "DR2510_4G";
                break;
            case "Mai2810HisiDashCam":
            case "Mai2810HisiDashCamIntl":
                deviceModelName = "DR2810_4G";
                break;
        }
        return deviceModelName;
    }

    public static void logWifiRssi(Context context) {
        if (context == null) {
            return;
        }

        Activity activity = null;
        // Logging only happens when a current activity exists and is not finishing. Its class name
        // prefixes each log line.
        if (ActivityManager.getInstance().getCurrentActivityRef() != null) activity = (Activity) ActivityManager.getInstance().getCurrentActivityRef().get();

        if (activity != null && !activity.isFinishing()) {
            String activityName = activity.getClass().getSimpleName();
            if (!NetworkUtils.isWifiConnected(context)) {
                AppLogger.debugTag("Utils", activityName + " wifiRssi: wifiNotConnected");
                return;
            }

            WifiInfo wifiInfo = NetworkUtils.getWifiInfo(context);
            if (wifiInfo == null) {
                AppLogger.debugTag("Utils", activityName + " wifiRssi: info=null");
                return;
            }

            AppLogger.debugTag("Utils", activityName + " wifiRssi=" + wifiInfo.getRssi() + " ssid=" + wifiInfo.getSSID() + " bssid=" + wifiInfo.getBSSID());
        }
    }

    public static void copyHisiMenu(DBDeviceInfo deviceInfo, HisiMenu hisiMenu) {
        if (deviceInfo == null) {
            return;
        }

        if (hisiMenu != null) {
            // Every field is copied unconditionally, so empty or null menu values replace the
            // stored ones.
            deviceInfo.setLCDPower(hisiMenu.getScreenautosleep_time());
            deviceInfo.setApkPwrOnWifi(hisiMenu.getWifibootenable());
            deviceInfo.setGSensor(hisiMenu.getCollision_level());
            deviceInfo.setApkParkMonitor(hisiMenu.getParking_threshold());
            deviceInfo.setApkGetSpeechSens(hisiMenu.getVoicecontrolenable());
            deviceInfo.setApkLanguage(hisiMenu.getLanguage_default());
            deviceInfo.setApkLanguageList(joinWithDash(hisiMenu.getLanguage_support()));
        }
    }

    public static void refreshAfterDeviceSwitch(Context context, String deviceId) {
        IPlatformPlugin plugin = getPluginByDeviceId(context, deviceId);
        if (plugin != null && plugin.getPlugin() != null && DashCamUtils.getModelCategory(plugin.getPlugin()) == 1) {
            ConnectionHeartbeatManager.getInstance(context).probeQuietly(null);
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Otherwise Android throws a RuntimeException. The exit broadcasts are sent
        // 300 ms after the probe is issued.
        new Handler().postDelayed(()-> sendExitBroadcasts(context), 300L);
    }

    public static String longToString(Long l){
        // A null Long becomes the string "null".
        return "" + l;
    }

    public static void sendEnterMainBroadcast(){
        // This is a local broadcast, so only receivers in this process see it.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                .sendBroadcast(new Intent("com.mibetro.dashcam.main.enter"));
    }

    public static boolean isAlphanumeric(String name){
        // Only ASCII letters and digits pass. The empty string matches because of '*'. A null name
        // throws NullPointerException.
        return Pattern.compile("^[a-zA-Z0-9]*$").matcher(name).matches();
    }

    public static List<SettingMenu> filterSettingMenus(BaseDeviceActivity baseDeviceActivity, List<SettingMenu> settingMenus){

        // The stored menu list is keyed by the channel converted to a string. A null channel
        // produces the key "null". A missing or empty value leaves settingMenus untouched.
        String channelId = (String) SharedPrefsUtil.getDefault(baseDeviceActivity, DashCamUtils.longToString(baseDeviceActivity.getChannel()), "");
        if (!TextUtils.isEmpty(channelId)){
            List<SettingMenu> hmSettingMenus = JSON.parseArray(channelId, SettingMenu.class);
            // The caller's list is filtered in place and the same instance is returned, so it must
            // support Iterator.remove. Matching relies on SettingMenu.equals.
            Iterator<SettingMenu> it = settingMenus.iterator();
            while (it.hasNext()) {
                SettingMenu menu = it.next();

                // menus of type 2 and 3 are always kept
                if(menu.getType()!= 2 &&
                        menu.getType()!= 3 &&
                        !hmSettingMenus.contains(menu)){
                    it.remove();
                }
            }
        }
        return settingMenus;
    }
}
