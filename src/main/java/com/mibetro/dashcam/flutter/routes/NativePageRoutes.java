/*
 * Maps route names to handlers that turn a Flutter call's argument map into the launch of a native
 * Android activity. registerNativeRoutes fills the shared RouteRegistry, and
 * DashcamPageResolver.resolvePage later looks handlers up there by name. Every handler reads its
 * values from call.arguments() by key with unchecked casts, so a value of the wrong type throws
 * ClassCastException. Each handler starts from whatever activity ActivityManager reports as
 * resumed. Some handlers return without doing anything when required arguments are missing. The
 * camera-angle, rotate-cam and OTA routes pass call.requestCode() so a result can come back; the
 * other routes just call startActivity.
 */
package com.mibetro.dashcam.flutter.routes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.flutter.FlutterRoutes;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.OutPowerCheckActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.CameraAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.RotateCamActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingDeviceCameraAngleCheckActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.google.gson.Gson;

import java.util.Map;

import routing.FlutterCall;

public class NativePageRoutes {

    /**
     * Must run before any lookup, since RouteRegistry starts empty; DashcamPageResolver.init is
     * the caller. The first four names are string literals and the rest come from FlutterRoutes
     * constants; registering a name again replaces its handler.
     */
    public static void registerNativeRoutes() {
        RouteRegistry.register("dashcam.setting.nativeCameraAnglePage", call -> openCameraAngleRoute(call));
        RouteRegistry.register("dashcam.setting.nativePTZSettingPage", call -> openPtzSettingRoute(call));
        RouteRegistry.register("dashcam.setting.nativeRotateCamPage", call -> openRotateCamRoute(call));
        RouteRegistry.register("dashcam.setting.nativeOtaUpgradePage", call -> openOtaUpgradeRoute(call));

        RouteRegistry.register(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, call -> openDeviceAlarmPage(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_VEHICLE_LOCATION_PAGE, call -> openLocationTrackRoute(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, call -> openDeviceAlarmPageByModule(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_FENCE_PAGE, call -> openDeviceFenceRoute(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_BATTERY_MONITOR_PAGE, call -> openOutPowerCheckRoute(call));
        // The traffic page resolves to a handler, so resolvePage returns non-null for it, but the
        // handler opens nothing.
        RouteRegistry.register(FlutterRoutes.CELLULAR_TRAFFIC_PAGE, call -> ignoreRoute(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_BINDING_PAGE, call -> openActivePluginRoute(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_4G_MANAGER_PAGE, call -> openDeactivePluginRoute(call));
        RouteRegistry.register(FlutterRoutes.CELLULAR_DIAGNOSIS_PAGE, call -> openDiagnosisRoute(call));
    }

    /**
     * Chooses between two camera-angle screens by the "isPtz" flag. Both screens report back
     * through the call's request code.
     */
    private static void openCameraAngleRoute(FlutterCall call){
        Map<String, Object> map = call.arguments();
        Boolean isPtz = (Boolean) map.get("isPtz");

        // Boolean.TRUE.equals treats a missing or null "isPtz" as false, which selects the non-PTZ
        // screen.
        if (Boolean.TRUE.equals(isPtz)){
            CameraAngleCheckActivity.start((Activity) ActivityManager.getInstance().getResumedActivityRef().get(), (String) map.get("deviceId"), call.requestCode());
        }else {
            // The non-PTZ screen also receives "step"; a missing key passes a null Integer to
            // start.
            SettingDeviceCameraAngleCheckActivity.start((Activity) ActivityManager.getInstance().getResumedActivityRef().get(), (String) map.get("deviceId"), (Integer) map.get("step"), call.requestCode());
        }
    }

    /**
     * Opens PTZ settings with "deviceId", "hisiMenu" and "type". No request code is passed, so no
     * result is routed back to Flutter.
     */
    private static void openPtzSettingRoute(FlutterCall call){
        Map<String,Object> map =  call.arguments();
        PTZSettingActivity.start((Activity) ActivityManager.getInstance().getResumedActivityRef().get(), (String) map.get("deviceId"), (String) map.get("hisiMenu"), (Integer) map.get("type"));
    }

    /**
     * deviceId is not checked, so a missing key still launches the activity with a null extra.
     */
    private static void openActivePluginRoute(FlutterCall call){
        String deviceId = (String) call.arguments().get("deviceId");

        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        Intent intent = new Intent(_activity, ActivePluginActivity.class);
        intent.putExtra("deviceId", deviceId);
        _activity.startActivity(intent);

    }

    /**
     * Opens the deactivation screen only when "simPluginDetail" is non-empty and deviceId matches
     * a row in DeviceDatabase. Otherwise it returns silently.
     */
    private static void openDeactivePluginRoute(FlutterCall call){
        Map<String,Object> map = call.arguments();
        String deviceId = (String) map.get("deviceId");
        String str = (String) map.get("simPluginDetail");



        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        if (null == str || str.isEmpty()) {
            return;
        }
        DBDevice device = DeviceDatabase.getInstance(_activity).getDeviceById(deviceId);
        if (device == null) {
            return;
        }

        Intent intent = new Intent(_activity, DeactivePluginActivity.class);
        // The whole DBDevice goes across as a Gson JSON string under "device", and the raw detail
        // string goes under "brief".
        intent.putExtra("device", new Gson().toJson(device));
        intent.putExtra("brief", str);
        _activity.startActivity(intent);

    }

    /**
     * A null deviceId returns before any activity lookup, so nothing opens.
     */
    private static void openDiagnosisRoute(FlutterCall call){
        String deviceId = (String) call.arguments().get("deviceId");
        if (deviceId == null) {
            return;
        }
        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        Intent intent = new Intent(_activity, DiagnosisActivity.class);
        intent.putExtra("deviceId", deviceId);
        _activity.startActivity(intent);
    }

    private static void openRotateCamRoute(FlutterCall call){
        Map<String, Object> map = call.arguments();
        // The version flag is fixed to DashCamConstants.VersionFlagOneBis rather than read from
        // the call. "isInsertBackCam" is passed as a possibly null Boolean.
        RotateCamActivity.start(
                (Activity) ActivityManager.getInstance().getResumedActivityRef().get()
                , (String) map.get("deviceId")
                , (String) map.get("hisiMenu")
                , DashCamConstants.VersionFlagOneBis
                , (Boolean) map.get("isInsertBackCam")
                , call.requestCode());
    }

    /**
     * Needs a non-null deviceId. It launches the upgrade screen for a result, passing null as its
     * third argument.
     */
    private static void openOtaUpgradeRoute(FlutterCall call){
        String deviceId = (String) call.arguments().get("deviceId");
        if (deviceId == null) {
            return;
        }
        DeviceUpgradeActivity.launchForResult((Activity) ActivityManager.getInstance().getResumedActivityRef().get(), deviceId, null, call.requestCode());


    }

    /**
     * Needs deviceId, type and module, and returns silently if any is null. The plugin record
     * passed to the alarm screen is looked up in DashCamRegistry by the type and module pair.
     */
    private static void openDeviceAlarmPage(FlutterCall call){
        Map<String, Object> map  = call.arguments();

        String deviceId = (String) map.get("deviceId");
        Integer channel = (Integer) map.get("channel");
        Integer type = (Integer) map.get("type");
        Integer module = (Integer) map.get("module");
        if (deviceId == null || type == null ||  module == null) {
            return;
        }
        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        IPlatformPlugin plugin = DashCamRegistry.getInstance(_activity).findByTypeAndModule(type, module);
        Intent intent = new Intent(_activity, DeviceAlarmActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("plugin", plugin.getPlugin());
        intent.putExtra("device_type", type);
        intent.putExtra("device_module", module);
        _activity.startActivity(intent);



    }

    /**
     * Needs type, module and deviceId. The optional channel is widened to long, and the optional
     * "carPosition" JSON is parsed with Gson into a DevicePosition.
     */
    private static void openLocationTrackRoute(FlutterCall call){
        Map<String, Object> map = call.arguments();

        String deviceId = (String) map.get("deviceId");
        Integer channel = (Integer) map.get("channel");
        Integer type = (Integer) map.get("type");
        Integer module = (Integer) map.get("module");
        String str = (String) map.get("carPosition");
        if (type == null || module == null || deviceId == null) {
            return;
        }
        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        TrackDeviceInfo trackDeviceInfo = new TrackDeviceInfo();
        trackDeviceInfo.setDeviceId(deviceId);
        // Without a channel, TrackDeviceInfo keeps its default channel value.
        if (channel != null)
            trackDeviceInfo.setChannel(channel.longValue());
        trackDeviceInfo.setModule(module);
        trackDeviceInfo.setType(type);

        // An empty DevicePosition is sent when no position string arrives, so the extra is never
        // null.
        DevicePosition brief = new DevicePosition();
        if (str != null)
            brief = new Gson().fromJson(str, DevicePosition.class);

        Intent intent = new Intent(_activity, LocationTrackActivity.class);
        intent.putExtra("device_brief", brief);
        intent.putExtra("track_device", trackDeviceInfo);
        _activity.startActivity(intent);


    }

    /**
     * Builds the same intent as openDeviceAlarmPage with the same required arguments, checked in a
     * different order.
     */
    private static void openDeviceAlarmPageByModule(FlutterCall call){
        Map<String, Object> map  = call.arguments();

        String deviceId = (String) map.get("deviceId");
        Integer channel = (Integer) map.get("channel");
        Integer type = (Integer) map.get("type");
        Integer module = (Integer) map.get("module");
        if (type == null ||  module == null || deviceId == null) {
            return;
        }
        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        IPlatformPlugin plugin = DashCamRegistry.getInstance(_activity).findByTypeAndModule(type, module);
        Intent intent = new Intent(_activity, DeviceAlarmActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("plugin", plugin.getPlugin());
        intent.putExtra("device_type", type);
        intent.putExtra("device_module", module);
        _activity.startActivity(intent);

    }

    /**
     * No argument is required: deviceId may be null, and a missing "deviceFence" JSON yields an
     * empty DeviceFence.
     */
    private static void openDeviceFenceRoute(FlutterCall call){
        Map<String, Object> map  = call.arguments();

        String deviceId = (String) map.get("deviceId");

        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        Intent intent = new Intent(_activity, DeviceFenceActivity.class);
        intent.putExtra("extra_deviceId", deviceId);
        String str = (String) map.get("deviceFence");
        DeviceFence brief = new DeviceFence();
        if (str != null) {
            brief = new Gson().fromJson(str, DeviceFence.class);
        }

        intent.putExtra("extra_fence", brief);
        _activity.startActivity(intent);
    }

    /**
     * This route puts the plain deviceId under the key "device", while openDeactivePluginRoute
     * uses that key for serialized JSON.
     */
    private static void openOutPowerCheckRoute(FlutterCall call){
        String deviceId = (String) call.arguments().get("deviceId");

        CustomActivity _activity = ActivityManager.getInstance().getResumedActivityRef().get();
        Intent intent = new Intent(_activity, OutPowerCheckActivity.class);
        intent.putExtra("device", deviceId);
        _activity.startActivity(intent);
    }

    private static void ignoreRoute(FlutterCall call){
        return ;
    }

}
