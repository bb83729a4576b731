package com.mibetro.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.ui.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

/**
 * Support for the air-purifier and tire-pressure job tests (not a test): radios on and granted, the
 * device page's add button played through the Flutter channel, and the screens the app starts
 * opened as Android opens them.
 */
public final class PluginTestSupport {

    private PluginTestSupport() {
    }

    /** Bluetooth and location on and granted; no tap remembered from an earlier test. */
    public static void radiosOn(Application app) {
        ClickGuard.resetClickTime();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    /** Online over mobile data (Robolectric's default cellular network lacks the internet capability). */
    public static void online(Application app) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /** Taps the right button of a dialog shown after the given one. */
    public static void confirmNewDialog(Dialog before) throws InterruptedException {
        await("a dialog asks", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right) != null);
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 1500 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            holds = condition.getAsBoolean();
        }
        assertTrue(what, holds);
    }

    /** Calls a native handler of a Flutter channel as the Dart page does; returns what it answered. */
    public static Object dart(String channel, String method, Object arguments) throws InterruptedException {
        StartTestSupport.DartReply reply = StartTestSupport.sendFromDart(channel, method, arguments);
        await(method + " answered", () -> reply.answered);
        return reply.errorCode != null ? reply.errorCode : reply.value;
    }

    /** The device page's add button for a model (dashcam/bridge addNativeDevice). */
    public static void addFromDevicePage(int type, int module) throws InterruptedException {
        Map<String, Object> add = new HashMap<>();
        add.put("type", type);
        add.put("module", module);
        dart("dashcam/bridge", "addNativeDevice", add);
    }

    /**
     * A device an earlier bind left on the account, synced by the device page (app/bridge
     * addDeviceItem); returns the device page's home card of it (device_old_view).
     */
    public static View onAccountAndSynced(Application app, long userId, String deviceJson) throws InterruptedException {
        JSONObject device = JSON.parseObject(deviceJson);
        CloudServer.putDevice(userId, deviceJson);
        sync(device.getString("deviceId"));
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", device.getString("deviceId"));
        args.put("type", device.getIntValue("type"));
        args.put("module", device.getIntValue("module"));
        args.put("channel", device.getLongValue("channel"));
        View card = FlutterBoost.instance().getEngine().getPlatformViewsController().getRegistry()
                .getFactory("device_old_view").create(app, 1, args).getView();
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /** The device page's sync of one device of the account's cloud list. */
    public static void sync(String deviceId) throws InterruptedException {
        JSONObject cloud = JSON.parseObject(CloudServer.deviceJson(deviceId));
        Map<String, Object> item = new HashMap<>();
        item.put("type", cloud.getIntValue("type"));
        item.put("module", cloud.getIntValue("module"));
        item.put("did", deviceId);
        item.put("detailJson", cloud.toJSONString());
        assertEquals(Boolean.TRUE, dart("app/bridge", "addDeviceItem", item));
    }

    /** Opens the next screen the app started, as Android would, and checks its class. */
    public static <T extends Activity> T open(Application app, Class<T> type) throws InterruptedException {
        return launch(app, type).get();
    }

    /** As open, for a screen the test closes itself. */
    public static <T extends Activity> ActivityController<T> launch(Application app, Class<T> type) throws InterruptedException {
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

    /** A user's tap where the view is drawn: the window finds what it hits there. */
    public static void tapWhereDrawn(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at a position of a list, laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    public static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }
}
