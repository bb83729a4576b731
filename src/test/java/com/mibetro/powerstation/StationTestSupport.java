package com.mibetro.powerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.ui.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.platform.PlatformView;
import standin.PowerStationPeripheral;
import stubserver.CloudServer;

/**
 * Support for the power-station job tests (not a test): Bluetooth and location on and granted,
 * the Dart side of the app's Flutter pages played through the engine's channels, and the screens
 * the app starts opened as Android opens them.
 */
final class StationTestSupport {

    private StationTestSupport() {
    }

    /**
     * Bluetooth and location on, and the app holds their permissions; no tap is remembered from an
     * earlier test (Robolectric restarts its clock for each test, the click guard would not).
     */
    static void radiosOn(Application app) {
        ClickGuard.resetClickTime();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Calls a native handler of a Flutter channel as the Dart page does; returns what it answered. */
    static Object dart(String channel, String method, Object arguments) throws InterruptedException {
        StartTestSupport.DartReply reply = StartTestSupport.sendFromDart(channel, method, arguments);
        await(method + " answered", () -> reply.answered);
        return reply.errorCode != null ? reply.errorCode : reply.value;
    }

    /** The device page's sync of one device of the account's cloud list (app/bridge addDeviceItem). */
    static void syncDevice(Map<String, Object> cloudDevice) throws InterruptedException {
        Map<String, Object> item = new java.util.HashMap<>();
        item.put("type", cloudDevice.get("type"));
        item.put("module", cloudDevice.get("module"));
        item.put("did", cloudDevice.get("deviceId"));
        item.put("detailJson", JSON.toJSONString(cloudDevice));
        assertEquals(Boolean.TRUE, dart("app/bridge", "addDeviceItem", item));
    }

    /**
     * A station an earlier bind left on the account (it holds the user and the key the cloud
     * issued), synced by the device page.
     */
    static void boundAndSynced(PowerStationPeripheral station, long userId, int type, int module) throws InterruptedException {
        station.bindTo(userId);
        JSONObject device = new JSONObject();
        device.put("deviceId", station.getDeviceId());
        device.put("btMac", station.getAddress());
        device.put("btAesKey", station.expectedAesKey());
        device.put("type", type);
        device.put("module", module);
        device.put("channel", 1L);
        device.put("bindTime", System.currentTimeMillis());
        CloudServer.putDevice(userId, device.toJSONString());
        syncDevice(JSON.parseObject(CloudServer.deviceJson(station.getDeviceId())));
    }

    /** The device page's home card of a device: the native view Flutter embeds (device_old_view). */
    static PlatformView homeCard(Application app, String deviceId, int type, int module) {
        Map<String, Object> args = new java.util.HashMap<>();
        args.put("deviceId", deviceId);
        args.put("type", type);
        args.put("module", module);
        args.put("channel", 1L);
        return FlutterBoost.instance().getEngine().getPlatformViewsController().getRegistry()
                .getFactory("device_old_view").create(app, 1, args);
    }

    /** Opens the next screen the app started, as Android would, and checks its class. */
    static <T extends Activity> T open(Application app, Class<T> type) throws InterruptedException {
        return launch(app, type).get();
    }

    /** As open, for a screen the test closes (destroys) itself. */
    static <T extends Activity> ActivityController<T> launch(Application app, Class<T> type) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 1000 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertNotNull("a screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Compose nodes an activity's page shows, in drawing order (the accessibility tree, unmerged). */
    static List<SemanticsNode> composeNodes(Activity activity) {
        List<SemanticsNode> nodes = new ArrayList<>();
        collect(((ViewRootForTest) composeRoot(activity.getWindow().getDecorView())).getSemanticsOwner().getUnmergedRootSemanticsNode(), nodes);
        return nodes;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> into) {
        into.add(node);
        for (SemanticsNode child : node.getChildren()) {
            collect(child, into);
        }
    }

    private static View composeRoot(View view) {
        if (view instanceof ViewRootForTest) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = composeRoot(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lays a Compose page out again at a changed size and back. A page the navigation host brings
     * in stays unmeasured here until the window's size changes (nothing requests the layout pass).
     */
    static void relayout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        for (int w : new int[]{width - 1, width}) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, decor.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a Compose page shows. */
    static List<String> composeTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : composeNodes(activity)) {
            if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
                for (Object text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                    texts.add(text.toString());
                }
            }
        }
        return texts;
    }

    /** Taps the index-th tappable node of a Compose page (negative: counted from the last). */
    static void tapCompose(Activity activity, int index) {
        List<SemanticsNode> tappable = new ArrayList<>();
        for (SemanticsNode node : composeNodes(activity)) {
            if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                tappable.add(node);
            }
        }
        SemanticsNode node = tappable.get(index < 0 ? tappable.size() + index : index);
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
