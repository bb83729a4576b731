package com.mibetro.midrive.app.flutter;

public class BridgeConstants {

    /**
     * 非dashcam模块的flutter界面使用的bridge
     */
    public static final String APP_BRIDGE_CHANNEL = "app/bridge";

    /**
     * dashcam模块flutter界面使用的bridge
     */
    public static final String DASHCAM_BRIDGE_CHANNEL = "dashcam/bridge";

    /**
     * Channel name for DeviceOldUIBridge; it must match the name the Dart side opens.
     */
    public static final String DEVICE_OLD_VIEW_CHANNEL = "flutter_70mai_app/device_old_view";

    /**
     * Local broadcast action that FlutterAppAgent registers its page receiver for. Only senders in
     * this process reach it.
     */
    public static final String DASHCAM_OPEN_ACTION = "com.mibetro.dashcam.flutter.open";
    public static final String PAGE_KEY = "page";
    public static final String DATA_KEY = "data";
    public static final String ENTRY_KEY = "entry";

}
