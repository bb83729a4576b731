/*
 * Bridges actions of the Flutter mine page to native screens. registerMineRoutes puts one lambda
 * per "mine.native.*" action name into RouteRegistry, and each lambda calls a private method that
 * reads the FlutterCall arguments, packs them into a Bundle under the keys the target uses, and
 * opens the screen. Most targets are reached by a router path through RouterUtils; the upgrade,
 * devices and vehicles screens are started with explicit Intents. Every handler takes its host
 * activity from FlutterBoost's currentActivity at the moment of the call, and none is reachable
 * until registerMineRoutes has run.
 */
package app.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.Map;

import routing.FlutterCall;

/**
 * Holds only static handlers; the private constructor blocks instantiation.
 */
public final class MineRoutes {
    private MineRoutes() {
    }

    /**
     * Like the login, edit-user, setting, region and gallery handlers, this ignores the call
     * arguments and navigates without a Bundle.
     */
    private static void openParkMonitor(FlutterCall call) {
        RouterUtils.navigate("/app_second/park/monitor", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }

    private static void openLogin(FlutterCall call) {
        RouterUtils.navigate("/app/login", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }

    private static void openEditUser(FlutterCall call) {
        RouterUtils.navigate("/app_second/edit/user", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }

    private static void openMedal(FlutterCall call) {
        Bundle bundle = new Bundle();
        Map<String, Object> args = call.arguments();
        // A missing userId becomes 0; the Number cast accepts any boxed numeric type, so an
        // Integer 42 and a Long 42 both yield 42L.
        bundle.putLong("userId", ((Number) args.getOrDefault("userId", 0L)).longValue());
        bundle.putString("userName", (String) args.get("userName"));
        // The incoming key avatarUrl is stored as userAvatar; userName and userAvatar are put as
        // null when absent.
        bundle.putString("userAvatar", (String) args.get("avatarUrl"));
        RouterUtils.navigate("/app_second/medal", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), bundle);
    }

    private static void openPersonalPage(FlutterCall call) {
        Bundle bundle = new Bundle();
        // The argument userId is passed on under user_id, unlike the medal handler, which keeps
        // userId; a missing id becomes 0.
        bundle.putLong("user_id", ((Number) call.arguments().getOrDefault("userId", 0L)).longValue());
        RouterUtils.navigate("/app_second/feed/personal", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), bundle);
    }

    private static void openMySubscribe(FlutterCall call) {
        String url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MySubscriptions;
        // With no subscriptions URL configured, null or empty, the action does nothing; openHelper
        // has the same guard.
        if (url == null || url.isEmpty()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Subscriptions and helper open the same help path and differ only in the url extra.
        RouterUtils.navigate("/app_second/help", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), bundle);
    }

    /**
     * Registers the native handlers for the actions of the mine page.
     */
    public static void registerMineRoutes() {
        // Names are looked up later through RouteRegistry.getHandler; the registry keeps one
        // handler per name, so calling this again replaces these lambdas instead of adding more.
        RouteRegistry.register("mine.native.setting", call -> openSetting(call));
        RouteRegistry.register("mine.native.message", call -> openMessage(call));
        RouteRegistry.register("mine.native.localeGallery", call -> openLocalGallery(call));
        RouteRegistry.register("mine.native.cloudGallery", call -> openCloudGallery(call));
        RouteRegistry.register("mine.native.parkMonitor", call -> openParkMonitor(call));
        RouteRegistry.register("mine.native.login", call -> openLogin(call));
        RouteRegistry.register("mine.native.editUser", call -> openEditUser(call));
        RouteRegistry.register("mine.native.medal", call -> openMedal(call));
        RouteRegistry.register("mine.native.personalPage", call -> openPersonalPage(call));
        RouteRegistry.register("mine.native.mySubscribe", call -> openMySubscribe(call));
        RouteRegistry.register("mine.native.helper", call -> openHelper(call));
        RouteRegistry.register("mine.native.debug", call -> openDebug(call));
        RouteRegistry.register("mine.native.region", call -> openRegion(call));
        RouteRegistry.register("mine.native.upgrade", call -> openUpgrade(call));
        RouteRegistry.register("mine.native.devices", call -> openDevices(call));
        RouteRegistry.register("mine.native.vehicles", call -> openVehicles(call));
    }

    private static void openSetting(FlutterCall call) {
        RouterUtils.navigate("/app_second/app/setting", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }

    private static void openMessage(FlutterCall call) {
        Bundle bundle = new Bundle();
        Object msgCount = call.arguments().get("msgCount");
        // A missing or non-numeric msgCount gives 0; a number is truncated by intValue, so 3.7
        // becomes 3.
        bundle.putInt("msg_count", msgCount instanceof Number ? ((Number) msgCount).intValue() : 0);
        // msg_mode is 2 when the app context reports the device_4g feature as supported, otherwise
        // 1.
        bundle.putInt("msg_mode", AppUtils.isFeatureSupported(BaseApplication.getAppContext(), "device_4g") ? 2 : 1);
        RouterUtils.navigate("/app_second/message", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), bundle);
    }

    private static void openHelper(FlutterCall call) {
        String url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper;
        if (url == null || url.isEmpty()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        RouterUtils.navigate("/app_second/help", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), bundle);
    }

    private static void openDebug(FlutterCall call) {
        // Uses RouterUtils.start, with the activity as first argument, rather than navigate.
        RouterUtils.start(com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), "/app_second/app/debug", null);
    }

    private static void openRegion(FlutterCall call) {
        RouterUtils.navigate("/app_third/region", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }

    private static void openUpgrade(FlutterCall call) {
        Activity activity = com.idlefish.flutterboost.FlutterBoost.instance().currentActivity();
        // An Intent needs a Context, so without a current activity the action is dropped; the
        // devices and vehicles handlers keep the same guard.
        if (activity == null) {
            return;
        }

        // Only a real Boolean true enables forced update; absent, null or the string "true" all
        // give false.
        boolean forceUpdate = Boolean.TRUE.equals(call.arguments().get("forceUpdate"));

        // Started by explicit Intent rather than a router path, carrying forceUpdate as a boolean
        // extra.
        Intent openIntent = new Intent(activity, UpgradeActivity.class);
        openIntent.putExtra("forceUpdate", forceUpdate);
        activity.startActivity(openIntent);
    }

    private static void openDevices(FlutterCall call) {
        Activity activity = com.idlefish.flutterboost.FlutterBoost.instance().currentActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, DevicesActivity.class));
    }

    private static void openVehicles(FlutterCall call) {
        Activity activity = com.idlefish.flutterboost.FlutterBoost.instance().currentActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, VehiclesActivity.class));
    }

    private static void openLocalGallery(FlutterCall call) {
        RouterUtils.navigate("/app_second/localgallery", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }

    private static void openCloudGallery(FlutterCall call) {
        RouterUtils.navigate("/app_second/cloudGallery", com.idlefish.flutterboost.FlutterBoost.instance().currentActivity(), null);
    }
}
