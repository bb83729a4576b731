/*
 * Builds the settings menu lists for one dash-camera model. Each override returns the list of
 * SettingMenuItem for one submenu, in one of three ways: it takes a shared list from
 * ExtendedSettingMenus, it builds choice items with the inherited buildChoiceItems, or it
 * assembles the items by hand. getMainMenusFiltered lays out the home screen as group headers,
 * items and dividers, and each route item names through addDependence4ActionMenu the settings it
 * leads to. The cam field inherited from BaseMenuConfig is the only state read, through
 * isMai1800HisiCam, so that the Mai1800HisiDashCam variant gets fewer main-menu items and one
 * extra ADAS item. Only getHisiMenus reads device data, which is the edog flag in a HisiMenu.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import static com.mibetro.dashcam.model.SettingMenuItem.Direction.BOTTOM;
import static com.mibetro.dashcam.model.SettingMenuItem.Direction.CENTER;
import static com.mibetro.dashcam.model.SettingMenuItem.Direction.TOP;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai1800HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Direction values in this class follow an item's place in its visual group: TOP for the first
 * item, CENTER for the ones between, BOTTOM for the last, and ROUND for an item that stands alone,
 * as the single edog item does in getHisiMenus.
 */
public class Mai1800SettingMenuConfig extends BaseMenuConfig {
    public Mai1800SettingMenuConfig(DashCam cam) {
        super(cam);
    }

    /**
     * True only when the camera handed to the constructor, held as cam by the base class, is a
     * Mai1800HisiDashCam or a subclass of it. Every model-specific branch below goes through this
     * check.
     */
    private boolean isMai1800HisiCam() {
        return cam instanceof Mai1800HisiDashCam;
    }
    /**
     * Like most overrides here, this ignores receivedCam, cameraParam and param2. It returns the
     * choice items for SPEED_WATERMARK built by the inherited buildChoiceItems.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getGpsMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // Hands the model check to ExtendedSettingMenus, so the system-time items it returns can
        // differ between the two camera variants.
        return ExtendedSettingMenus.getSystemTimeMenus(isMai1800HisiCam());
    }

    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer receivedCam, Integer cameraParam, Long param2) {

        return ExtendedSettingMenus.getTimeLapseMenus();
    }

    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        List<SettingMenuItem> mvideoCodeMenu = ExtendedSettingMenus.getVideoCodeMenus();

        return mvideoCodeMenu;
    }

    @Override
    public List<SettingMenuItem> getParkingMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // VOICE_CONTROL_2 is the setting that VOICE_CONTROL_ROUTE names as its dependence in the
        // smart-drive section of the main menu.
        List<SettingMenuItem> mvoiceControlMenu = buildChoiceItems(SettingMenu.VOICE_CONTROL_2);

        return mvoiceControlMenu;
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        List<SettingMenuItem> mvoiceVolumeSettingMenu = ExtendedSettingMenus.getVolumeMenus();

        return mvoiceVolumeSettingMenu;
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // The only override that forwards receivedCam and cameraParam, here to the shared
        // auto-sync wheel-path list. param2 is still ignored.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(receivedCam, cameraParam);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // WIFI_BAND is appended after the shared Wi-Fi items as a standalone ROUND item. This
        // needs getWifiMenus to return a list that accepts add, because an unmodifiable list would
        // throw UnsupportedOperationException here.
        List<SettingMenuItem> mwifiSettingMenu = ExtendedSettingMenus.getWifiMenus();
        //wifi频段切换
        mwifiSettingMenu.add(new SettingMenuItem(SettingMenu.WIFI_BAND, SettingMenuItem.Direction.ROUND));

        return mwifiSettingMenu;
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // The list holds five items on other cameras and six on the Hisi camera, and whichever
        // item comes last has to carry BOTTOM.
        List<SettingMenuItem> msmartSightSettingMenu = new ArrayList<>();
        msmartSightSettingMenu.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        msmartSightSettingMenu.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true));
        msmartSightSettingMenu.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        msmartSightSettingMenu.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        // On other cameras RIDER_COLLISION closes the group as BOTTOM. On the Hisi camera it
        // becomes CENTER, and SPEED_LIMIT_LABELS_REMIND is appended below it as the closing BOTTOM
        // item.
        msmartSightSettingMenu.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, !isMai1800HisiCam() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        // This if has no braces, so it guards only the single add that follows it.
        if(isMai1800HisiCam())
            msmartSightSettingMenu.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM).addIntroduce(getString2(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        return msmartSightSettingMenu;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        List<SettingMenuItem> mroverBlindAreaReminderMenu = new ArrayList<>();
        // The ADAS item acts as the group's switch. It gets setSwitchChanged(true), a new title,
        // and two explanation strings, one for the on state and one for the off state. The two
        // items below point back to it through dependOnSwtich4Display.
        SettingMenuItem mroverBlindAdas =new SettingMenuItem(SettingMenu.ADAS, true, TOP)
                .setSwitchChanged(true)
                .rename(getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain),getString2(R.string.dc_setting_adas_switch_off_explain));
        mroverBlindAreaReminderMenu.add(mroverBlindAdas);
        mroverBlindAreaReminderMenu.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN,  CENTER).showDivideLine(true)
                .dependOnSwtich4Display(SettingMenu.ADAS));
        // Calibration closes the three-item group as BOTTOM and, like the item above it, is tied
        // to the ADAS switch for display.
        mroverBlindAreaReminderMenu.add( new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, BOTTOM)
                .addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain)).dependOnSwtich4Display(SettingMenu.ADAS));


        return mroverBlindAreaReminderMenu;
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        return buildChoiceItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getLanguageMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        List<SettingMenuItem> mvoltageProtectMenu = buildChoiceItems(SettingMenu.VOLTAGE_PROTECT);

        return mvoltageProtectMenu;
    }

    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu dataArgs, Integer receivedCam, Integer cameraParam, Long param2) {
        // edogOn is true only for a non-null HisiMenu whose getEdog_on() is exactly "1". Null
        // data, an empty value or any other string, such as "0", all give false.
        boolean edogOn = dataArgs != null && !TextUtils.isEmpty(dataArgs.getEdog_on()) && "1".equals(dataArgs.getEdog_on());
        List<SettingMenuItem> medogMenuItems = new ArrayList<>();
        // With edogOn false this item is the whole list, so it is ROUND. With edogOn true it opens
        // a five-item group, so it is TOP.
        SettingMenuItem electronicDog=new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true,
                edogOn ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain));
        medogMenuItems.add(electronicDog);
        // The four dependent items are added only when the edog flag is on.
        // ELECTRONIC_DOG_RATELIMIT is added last, so it closes the group as BOTTOM.
        if(edogOn){
            medogMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            medogMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            medogMenuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                    .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            medogMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));

        }
        return medogMenuItems;
    }

    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        List<SettingMenuItem> medogMenuItems =new ArrayList<>();
        // Unlike getHisiMenus, this list reads no device data. It always has five items: the
        // CLOUD_ELECTRONIC_DOG switch at TOP, then four items tied to that switch for display,
        // ending with ROAD_FACILITY at BOTTOM.
        SettingMenuItem cloudElectronicDog = new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain));
        medogMenuItems.add(cloudElectronicDog);

        medogMenuItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        medogMenuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        medogMenuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        medogMenuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));

        return medogMenuItems;
    }



    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // Returns the shared park-monitor list from ExtendedSettingMenus unchanged.
        List<SettingMenuItem> mparkMonitorMenu = ExtendedSettingMenus.getParkMonitorMenus();

        return mparkMonitorMenu;
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // Returns the shared G-sensor list from ExtendedSettingMenus unchanged.
        List<SettingMenuItem> mgSensorSettingMenu = ExtendedSettingMenus.getGSensorMenus();

        return mgSensorSettingMenu;
    }

    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer receivedCam, Integer cameraParam, Long param2, boolean visible) {
        // Builds the home screen in fixed sections. Each section opens with a GROUP_ header item,
        // runs from TOP through CENTER to BOTTOM, and is followed by GROUP_DIVIDER. The visible
        // flag reaches only the four items wrapped in applyEnableState.
        List<SettingMenuItem> mhomeMenu = new ArrayList<>();

        //视频、图片设置
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        // VIDEO_CODE_ROUTE opens the video group, so it is TOP. Inserting an item before it means
        // moving TOP to the new first item.
        mhomeMenu.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, TOP)
                .addDependence4ActionMenu(SettingMenu.VIDEO_CODE));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, CENTER));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.RECORD_TIME, CENTER));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.DEMIST_CHOICE, CENTER));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, CENTER));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, CENTER));

        // Skipped on the Hisi camera. The group keeps its ends either way because both skipped
        // items are CENTER.
        if(!isMai1800HisiCam())
        {
            //Logo水印
            mhomeMenu.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, CENTER));
            mhomeMenu.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, CENTER)//p1n
                    .addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        //视频旋转180度
        mhomeMenu.add(applyEnableState(visible, new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, CENTER)));

        //开机实时查看
        mhomeMenu.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, BOTTOM)
                .addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //停车监控
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, TOP));

        // A route item can carry several dependences. The crash route lists both the park-monitor
        // master switch and its common sensitivity.
        mhomeMenu.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, CENTER)
                        .addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_ROUTE, BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //智能驾驶
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        // The ADAS route gets setEnableAndShowValue(true) first and then goes through
        // applyEnableState with the caller's visible flag.
        mhomeMenu.add(applyEnableState(visible,new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, CENTER)
                .addDependence4ActionMenu(SettingMenu.ADAS).setEnableAndShowValue(true)));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        //声音、提示音
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, TOP));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, CENTER));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.VOLUME_ROUTE, CENTER)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH).addDependence4ActionMenu(SettingMenu.VOLUME_SENS));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.AUDIO, BOTTOM));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));


        //系统设置
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        // This if has no braces, so it guards only the next add. Any second conditional line needs
        // braces, or it would be added for every camera.
        if(!isMai1800HisiCam())
        mhomeMenu.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, TOP));
        // Takes TOP on the Hisi camera because VOICE_LANGUAGE, the usual first item of the system
        // group, is left out there. On other cameras it follows VOICE_LANGUAGE as CENTER.
        mhomeMenu.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, isMai1800HisiCam() ?TOP :CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, CENTER));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, CENTER));
        // DATEFORMAT and SPEEDUNIT are also dropped on the Hisi camera. The system group then has
        // five items, from the park entry-time route (TOP) to ABOUT (BOTTOM), instead of eight
        // starting with VOICE_LANGUAGE.
        if(!isMai1800HisiCam())
        mhomeMenu.add(new SettingMenuItem(SettingMenu.DATEFORMAT, CENTER));
        if(!isMai1800HisiCam())
        mhomeMenu.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, CENTER));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, CENTER));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.ABOUT, BOTTOM));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));


        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // The data items are given no direction. Like the rotate and ADAS route items, they pass
        // through applyEnableState with the visible flag.
        mhomeMenu.add(applyEnableState(visible,new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE)));
        mhomeMenu.add(applyEnableState(visible,new SettingMenuItem(SettingMenu.GET_LOG)));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        mhomeMenu.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.SD_FORMAT, TOP));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.RESET, BOTTOM));

        // Three BG_LINE entries follow the reset group and end the list.
        mhomeMenu.add(new SettingMenuItem(SettingMenu.BG_LINE));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.BG_LINE));
        mhomeMenu.add(new SettingMenuItem(SettingMenu.BG_LINE));
        return mhomeMenu;
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // Choice items for P1N_N, the setting that P1N_ROUTE names on the main menu. That route is
        // only built on cameras other than the Hisi variant.
        List<SettingMenuItem> msuperStealthMenu = buildChoiceItems(SettingMenu.P1N_N);

        return msuperStealthMenu;
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // PARK_MONITOR_ENTERTIME_4 is the setting named by PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN
        // in the system section of the main menu.
        List<SettingMenuItem> mtimeRoverParkingMenu =buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);

        return mtimeRoverParkingMenu;
    }

    @Override
    public List<SettingMenuItem> getExtraMenus(Integer receivedCam, Integer cameraParam, Long param2) {
        // Delegates unchanged to the shared park-monitor threshold and crash list, and ignores all
        // three arguments.
        return ExtendedSettingMenus.getParkMonitorThresholdAndCrashMenus();
    }






}
