package com.mibetro.dashcam.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DashCamUtils {

    public static final String DVR_STATUS_KEY = "dvr_status";
    private static final String CACHE_DIR_NAME = "rs_cache";
    private static final int TIMEOUT_SECONDS = 60;

    /**
     * @param mediaType 文件格式 photo 照片 video 视频
     */
    public static Observable<Object> saveMediaItem(final File file, final short mediaType, final long timeStamp, final long channel, final int deviceModule, final int deviceType, String devicePin, final File extFile, final boolean isRear, final Float fps) {
        // Cold observable: nothing is read or stored until it is subscribed. It emits whatever
        // loadMediaObservable emits, and an exception thrown while probing the file arrives as
        // onError.
        return Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // The && short-circuits, so only mediaType 0 has its file probed for an
                        // HEVC track; every other type is recorded as non-HEVC without reading the
                        // file. No scheduler is applied here, so the probe runs on whatever thread
                        // the subscriber subscribes on.
                        e.onNext(mediaType == 0 && hasHevcTrack(file.getAbsolutePath()));
                        e.onComplete();
                    }
                }).flatMap(new Function<Boolean, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Boolean isHevc) throws Exception {
                        LocalMediaItem mediaItem = new com.mibetro.midrive.base.model.LocalMediaItem();
                        mediaItem.setName(file.getName());
                        mediaItem.setPath(file.getPath());
                        mediaItem.setType(mediaType);
                        mediaItem.setSize(file.length());
                        mediaItem.setCreateTimeStamp(timeStamp);
                        mediaItem.setChannel(channel);
                        mediaItem.setDeviceModule(deviceModule);
                        mediaItem.setDeviceType(deviceType);
                        mediaItem.setDeviceId(devicePin);
                        mediaItem.setHevc(isHevc);
                        mediaItem.setFrom((short) 0);
                        // The companion file path is stored only if the file exists at this
                        // moment; otherwise it is null.
                        mediaItem.setExtFile((extFile != null && extFile.exists())? extFile.getAbsolutePath(): null);
                        // A null, zero or negative fps leaves the item's default untouched.
                        if (fps != null && fps > 0) {
                            mediaItem.setFps(fps);
                        }
                        return com.mibetro.midrive.base.BaseApplication.fromContext(com.mibetro.midrive.base.BaseApplication.getAppContext()).loadMediaObservable(mediaItem, isRear);
                    }
                });
    }

    /**
     * 判断是否是Mstar 系列机型
     */
    private static boolean isSupportedMstarModel(String model) {
        // String switch: a null model throws NullPointerException, and matching is exact and
        // case-sensitive.
        switch (model) {
            case "Mai3500MstarDashCam":
            case "Mai3500MstarDashCamIntl":
            case "Mai1310MstarDashCam":
            case "Mai1200MstarDashCam":
            case "Mai1200MstarDashCamIntl":
                return true;
            default:
                break;
        }
        return false;
    }

    @DrawableRes
    public static int getAddSensorIcon() {
        return isGeneralDeviceType() ? R.mipmap.dc_ic_add_ex_sensor_id : R.mipmap.dc_ic_add_sensor_id;
    }

    public static void saveBitmapAsync(Bitmap mb, String path) {
        // A null bitmap starts no thread. Otherwise each call starts its own plain thread, and the
        // caller returns before the save finishes.
        if (mb == null) { return; }
        new Thread(()-> saveBitmapToGallery(path, mb)).start();
    }

    @DrawableRes
    public static int getCategoryIcon(Context context, int category) {
        // Categories 2 and 4 share the mirror icon even though getCategoryName gives them
        // different names. Anything outside 0 to 5 throws.
        if (category == 0) {
            // 行车记录仪全显屏版
            return R.mipmap.dc_ic_category_screen;
        } else if (category == 1) {
            // 行车记录仪非显屏版
            return R.mipmap.dc_ic_category_no_screen;
        } else if (category == 2 || category == 4) {
            // 蓝牙手机投屏 touchscreen
            return R.mipmap.dc_ic_category_mirror;
        } else if (category == 3) {
            // 180°可转动行车记录仪类型
            return R.mipmap.dc_ic_category_ptz;
        } else if (category == 5) {
            // 专车专用
            return R.mipmap.dc_ic_category_dedicated_car;
        } else {
            throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
        }
    }

    public static void openMediaFile(final Activity activity, final MediaFileItem mediaFile, boolean isLocal, String devicePin) {
        if (isLocal) {
            // The service is fetched once and shared by the io-thread lookup and the main-thread
            // callbacks.
            final ILocalGalleryProvide local = RouterUtils.getService(ILocalGalleryProvide.class);
            final Disposable disposable = Observable
                    .create(new ObservableOnSubscribe<LocalMediaItem>() {
                        @Override
                        public void subscribe(ObservableEmitter<LocalMediaItem> e) throws Exception {
                            // A local copy is matched by file name, device pin and file size
                            // together. This call runs on the io thread, and the result is handled
                            // on the main thread.
                            LocalMediaItem mediaItem = local.findMediaItem(mediaFile.getFileName(), devicePin,
                                    mediaFile.getFileSize());
                            // RxJava 2 rejects null in onNext, so a miss is sent as an empty
                            // LocalMediaItem. The subscriber then falls through to opening the
                            // gallery instead of a specific file.
                            e.onNext(mediaItem != null ? mediaItem : new LocalMediaItem());
                            e.onComplete();
                        }
                    })
                    .compose(RxSchedulers.<LocalMediaItem>io_main())
                    .subscribe(new Consumer<LocalMediaItem>() {
                        @Override
                        public void accept(LocalMediaItem item) throws Exception {
                            // The logo-data check comes first so that getType() is only unboxed
                            // for items that carry logo data; an empty placeholder never reaches
                            // shortValue().
                            if(item.getLogoData()!=null && item.getType().shortValue() == 1){
                                local.openByName(item.getName());
                            }else{
                                local.openGallery(item.getType());
                            }
                            refreshAfterDeviceSwitch(activity, devicePin);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On any failure in the lookup or the handler, this opens the gallery
                            // using the media type of the file as given, not the local record.
                            local.openGallery(mediaFile.getMediaType());
                        }
                    });
            // The subscription is only tied to the activity's lifetime when it is a
            // BaseProjectActivity; otherwise it runs to completion on its own.
            if (activity instanceof BaseProjectActivity) {
                ((BaseProjectActivity) activity).addDisposable(disposable);
            }
        } else {
            // The remote branch refreshes first and then reports the file's media type, with no
            // background work.
            refreshAfterDeviceSwitch(activity, devicePin);
            BaseApplication.fromContext(activity).onDeviceStatus(mediaFile.getMediaType());
        }
    }



    /**
     * Builds the list of setting-menu ids the device supports and stores it as JSON under a key
     * made from dateTime. A field that is non-empty enables its whole group of menus. For example,
     * if only getSpeedUnit() is non-empty, the list is SPEEDUNIT followed by the fixed entries
     * added at the end. List order follows the order of the checks below.
     */
    public static void uploadSettingMenus(Context context, Long dateTime, MenuSettings menuSettings) {
        //拼装showSetting，存到SharedPreferences

        List<Integer> showSetting = new ArrayList<>();
        if(!TextUtils.isEmpty(menuSettings.getParkingLimitHours()))showSetting.add(SettingMenu.PARK_MONITOR_RECORD_TIME);
        if(!TextUtils.isEmpty(menuSettings.getFormatNoteEn()))showSetting.add(SettingMenu.SD_FORMAT_ALERT);
        if(!TextUtils.isEmpty(menuSettings.getLCDPower()))showSetting.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        if(!TextUtils.isEmpty(menuSettings.getApkPwrOnWifi()))showSetting.add(SettingMenu.WIFI_SETTING);
        if(!TextUtils.isEmpty(menuSettings.getGSensor())){
            showSetting.add(SettingMenu.GSENSOR);
            showSetting.add(SettingMenu.GSENSOR_N);
            showSetting.add(SettingMenu.GSENSOR_4);
        }
        if(!TextUtils.isEmpty(menuSettings.getApkRecQuality()))showSetting.add(SettingMenu.VIDEO_QUALITY);
        if(!TextUtils.isEmpty(menuSettings.getApkGetMic())){
            showSetting.add(SettingMenu.AUDIO);
            showSetting.add(SettingMenu.AUDIO_N);
        }
        if(!TextUtils.isEmpty(menuSettings.getApkGetVol())){
            showSetting.add(SettingMenu.VOLUME);
            showSetting.add(SettingMenu.VOLUME_4);
        }
        if(!TextUtils.isEmpty(menuSettings.getApkGetSpeechSens())){
            showSetting.add(SettingMenu.VOICE_CONTROL);
            showSetting.add(SettingMenu.VOICE_CONTROL_2);
            showSetting.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if(!TextUtils.isEmpty(menuSettings.getBootMusic()))showSetting.add(SettingMenu.BOOT_MUSIC);
        if(!TextUtils.isEmpty(menuSettings.getParkMonitoring())){
            showSetting.add(SettingMenu.PARK_MONITORING);
            showSetting.add(SettingMenu.PARK_MONITORING_3);
            showSetting.add(SettingMenu.PARK_MONITORING_ACC);
            showSetting.add(SettingMenu.PARK_MONITORING_ROUTE);
            showSetting.add(SettingMenu.PARK_MONITOR_THRESHOLD_4);
            showSetting.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);

        }
        if(!TextUtils.isEmpty(menuSettings.getPowerOffDelay())){
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_4);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN);
        }
        if(!TextUtils.isEmpty(menuSettings.getTimelapse()))showSetting.add(SettingMenu.TIME_LAPSE);
        if(!TextUtils.isEmpty(menuSettings.getWDR())){
            showSetting.add(SettingMenu.WDR);
            showSetting.add(SettingMenu.WDR_ROUTE);
            showSetting.add(SettingMenu.HDR_ROUTE);
        }
        if(!TextUtils.isEmpty(menuSettings.getP1N())){
            showSetting.add(SettingMenu.P1N);
            showSetting.add(SettingMenu.P1N_N);
        }
        if(!TextUtils.isEmpty(menuSettings.getLoopingVideo()))showSetting.add(SettingMenu.RECORD_TIME);
        // The language menu needs at least two languages; a null or single-entry list leaves it
        // out.
        if(menuSettings.getApkLanguageList() != null && menuSettings.getApkLanguageList().length >1 )showSetting.add(SettingMenu.VOICE_LANGUAGE);
        // One watermark menu covers both fields, so it appears if either the logo stamp or the
        // time stamp is present.
        if(!TextUtils.isEmpty(menuSettings.getApkLogoStamp()) || !TextUtils.isEmpty(menuSettings.getApkTimeStampEn())){
            showSetting.add(SettingMenu.LOGO_WATER_MARK);
        }
        if(!TextUtils.isEmpty(menuSettings.getSpeedUnit()))showSetting.add(SettingMenu.SPEEDUNIT);
        if(!TextUtils.isEmpty(menuSettings.getVideoCode())){
            showSetting.add(SettingMenu.VIDEO_CODE);
            showSetting.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if(!TextUtils.isEmpty(menuSettings.getVideoResolution())){
            showSetting.add(SettingMenu.VIDEO_RESOLUTION);
            showSetting.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS);
        }
        if(!TextUtils.isEmpty(menuSettings.getSpeedStamp()))showSetting.add(SettingMenu.SPEED_WATERMARK);
        if(!TextUtils.isEmpty(menuSettings.getADAS()))showSetting.add(SettingMenu.ADAS);
        if(!TextUtils.isEmpty(menuSettings.getAdasMark()))showSetting.add(SettingMenu.ADAS_DISPLAY);
        if(!TextUtils.isEmpty(menuSettings.getSAG()))showSetting.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        if(!TextUtils.isEmpty(menuSettings.getLDWS())){
            showSetting.add(SettingMenu.ADAS_LANE_DEPARTURE);
        }
        if(!TextUtils.isEmpty(menuSettings.getFCWS())){
            showSetting.add(SettingMenu.ADAS_LIMBER_CRASH);
        }
        if(!TextUtils.isEmpty(menuSettings.getDateTimeFormat()))showSetting.add(SettingMenu.DATEFORMAT);
        if(!TextUtils.isEmpty(menuSettings.getApkPowerTone())){
            showSetting.add(SettingMenu.SOUNDENABLE);
            showSetting.add(SettingMenu.TURN_ON_OFF_ALERT_ROUTE);
            showSetting.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        if(!TextUtils.isEmpty(menuSettings.getDeviceLog()))showSetting.add(SettingMenu.GET_LOG);
        if(!TextUtils.isEmpty(menuSettings.getParkingEn()))showSetting.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        if(!TextUtils.isEmpty(menuSettings.getParkingSens()))showSetting.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        if(!TextUtils.isEmpty(menuSettings.getParkRespStrategy()))showSetting.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        if(!TextUtils.isEmpty(menuSettings.getEmergencyEn()))showSetting.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        if(!TextUtils.isEmpty(menuSettings.getEmergencySens()))showSetting.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        if(!TextUtils.isEmpty(menuSettings.getLcdStandbyMode())){
            showSetting.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            showSetting.add(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
        }
        if(!TextUtils.isEmpty(menuSettings.getTouchTone()))showSetting.add(SettingMenu.TOUCH_SCREEN_VOICE);
        if(!TextUtils.isEmpty(menuSettings.getParkingSens()))
        showSetting.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        if(!TextUtils.isEmpty(menuSettings.getGpsdataversion()))
        showSetting.add(SettingMenu.WHEELPATH_ENTRANCE);
        // Everything from here on is added for every device, whatever menuSettings holds.
        showSetting.add(SettingMenu.VIDEO_SETTING);//摄像头设置
        showSetting.add(SettingMenu.SPEED_WATERMARK_ROUTE);//速度水印
        showSetting.add(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN);
        showSetting.add(SettingMenu.WIFI_SETTING_ROUTE);//WiFi设置
        showSetting.add(SettingMenu.SET_WIFI_PASSPORT);//WiFi密码
        showSetting.add(SettingMenu.SET_WIFI_PASSPORT_REDESIGN);
        showSetting.add(SettingMenu.SYSTEMTIME);//时间设置
        showSetting.add(SettingMenu.SYSTEMTIME_ROUTE);//时间设置
        showSetting.add(SettingMenu.CAMERA_CALIBRATE); //摄像头标定
        showSetting.add(SettingMenu.SD_STATUS);//SD状态
        showSetting.add(SettingMenu.RESET);//恢复出厂设置
        showSetting.add(SettingMenu.ABOUT);//关于我们
        showSetting.add(SettingMenu.SD_FORMAT);
        showSetting.add(SettingMenu.ADVANCED_SETTING);
        showSetting.add(SettingMenu.ADAS_ROUTE);
        showSetting.add(SettingMenu.ADAS_ROUTE_REDESIGN);
        showSetting.add(SettingMenu.ADAS_ALERT);
        showSetting.add(SettingMenu.P1N_ROUTE);
        showSetting.add(SettingMenu.TIME_LAPSE_ROUTE);
        showSetting.add(SettingMenu.GSENSOR_ROUTE);
        showSetting.add(SettingMenu.VOLUME_ROUTE);
        showSetting.add(SettingMenu.AUDIO_ROUTE);
        showSetting.add(SettingMenu.SCREEN_POWER_DOWN_TIME_ROUTE);
        showSetting.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        showSetting.add(SettingMenu.ADAS_ALERT_REDESIGN);
        showSetting.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        showSetting.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
        showSetting.add(SettingMenu.DETECT_CRASH_ROUTE);
        menuSettings.getGpsdataversion();
        String result = JSON.toJSONString(showSetting);
        SharedPrefsUtil.putDefault(context, longToString(dateTime), result);
    }
    
    /**
     * Labels are always read from the application context. Only 0 to 5 are valid; other values
     * throw.
     */
    public static String getCategoryName(Context context, int category) {
        if (category == 0) {
            // 行车记录仪全显屏版
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_screen);
        } else if (category == 1) {
            // 行车记录仪非显屏版
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_no_screen);
        } else if (category == 2) {
            // 蓝牙手机投屏类型 // 镜像版
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_mirror);
        } else if (category == 3) {
            // 180°可转动行车记录仪类型
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_ptz);
        } else if (category == 4) {
            // 融合版(touchscreen) (手机投屏版)
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_touchscreen);
        } else if (category == 5) {
            // 专车专用
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_dedicated_car);
        } else {
            throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
        }
    }
    public static boolean hasBluetoothConnectPermission() {
        Context context = BaseApplication.getAppContext();
        // && binds tighter than ||, so below API 31 this is always true, because BLUETOOTH_CONNECT
        // is only a runtime permission from Android 12. From 31 on, a null app context counts as
        // not granted.
        return Build.VERSION.SDK_INT < 31 ||
                context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED;
    }

}
