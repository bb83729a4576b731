/*
 * Holds the string constants for the Flutter method channel and the page route names that native
 * code and the embedded Flutter module use to reach each other's screens.
 */
package com.mibetro.dashcam.flutter;

/**
 * Route constants for the Flutter module embedded in the dashcam app.
 */
public class FlutterRoutes {

    /**
     * Channel name for bridge method calls; native and Flutter must register the same string, or
     * calls never arrive.
     */
    public static final String BRIDGE_CHANNEL = "dashcam/bridge";

    /**
     * Route names pass between native and Flutter as plain strings, so changing any of these
     * values means changing the name registered on the other side too; the constants only name
     * pages and carry no logic.
     */
    public static final String SETTING_PAGE =
            "dashcam.setting.flutterCommonRedesignSettingPage";
    public static final String GALLERY_PAGE =
            "dashcam.gallery.flutterGalleryPage";
    public static final String ADD_LIST_PAGE =
            "device.add.flutterAddListPage";
    public static final String BIND_AUTHORIZE_PAGE =
            "device.bind.flutterBindAuthorizePage";
    public static final String WIFI_CONNECT_HELP_PAGE =
            "device.add.flutterWifiConnectHelpPage";

    /** 蜂窝网激活页面 */
    public static final String CELLULAR_ACTIVE_PAGE =
            "dashcam.cellular.activePage";

    /** 相机角度页面 */
    public static final String CAMERA_ANGLE_PAGE =
            "dashcam.setting.nativeCameraAnglePage";
    
    /** 云台PTZ设置页面 */
    public static final String PTZ_SETTING_PAGE =
            "dashcam.setting.nativePTZSettingPage";
    
    /** 旋转相机页面 */
    public static final String ROTATE_CAM_PAGE =
            "dashcam.setting.nativeRotateCamPage";
    
    /** OTA升级页面 */
    public static final String OTA_UPGRADE_PAGE =
            "dashcam.setting.nativeOtaUpgradePage";
    
    /** 蜂窝网绑定页面 */
    public static String CELLULAR_BINDING_PAGE = 
            "dashcam.cellular.nativeCellularBindingPage";
    
    /** 4G管家页面 */
    public static String CELLULAR_4G_MANAGER_PAGE = 
            "dashcam.cellular.native4GManagerPage";
    
    /** 蜂窝网报警中心页面 */
    public static String CELLULAR_ALARM_CENTER_PAGE = 
            "dashcam.cellular.nativeCellularAlarmCenterPage";
    
    /** 蜂窝网车辆定位页面 */
    public static String CELLULAR_VEHICLE_LOCATION_PAGE = 
            "dashcam.cellular.nativeCellularVehicleLocationPage";
    
    /** 蜂窝网围栏配置页面 */
    public static String CELLULAR_FENCE_PAGE = 
            "dashcam.cellular.nativeCellularFencePage";
    
    /** 蜂窝网电池监控页面 */
    public static String CELLULAR_BATTERY_MONITOR_PAGE = 
            "dashcam.cellular.nativeCellularBatteryMonitorPage";
    
    /** 蜂窝网流量管理页面 */
    public static String CELLULAR_TRAFFIC_PAGE = 
            "dashcam.cellular.nativeCellularTrafficPage";
    
    /** 蜂窝网诊断页面 */
    public static String CELLULAR_DIAGNOSIS_PAGE = 
            "dashcam.cellular.nativeCellularDiagnosisPage";

}
