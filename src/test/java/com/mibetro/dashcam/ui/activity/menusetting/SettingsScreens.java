package com.mibetro.dashcam.ui.activity.menusetting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.base.ui.view.ToastManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubdevice.DashCamServer;

/**
 * Support for the settings tests (not a test): a signed-in user with a camera on the account and
 * the phone on the camera's Wi-Fi, and the taps a user makes on the settings screens.
 */
final class SettingsScreens {

    static final String SSID = "70mai_X200_0001";

    private SettingsScreens() {
    }

    /**
     * Signs a new account in, puts a camera of this type/module/channel on it as the app's add flow
     * does (stored, then uploaded), with its Wi-Fi name and Bluetooth address (mac may be null), and
     * joins its Wi-Fi; returns the device id.
     */
    static String signedInWithCamera(MiDrive app, int type, int module, long channel, String mac) throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        String deviceId = "dc-" + module + "-" + System.nanoTime();
        StartTestSupport.cameraOnTheAccount(app, deviceId, type, module);
        Map<String, Object> device = new HashMap<>();
        device.put("deviceId", deviceId);
        device.put("type", type);
        device.put("module", module);
        device.put("channel", channel);
        device.put("ssid", SSID);
        device.put("btMac", mac);
        Map<String, Object> args = new HashMap<>();
        args.put("deviceJson", JSON.toJSONString(device));
        args.put("needReport", false);
        StartTestSupport.callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL, "addUpdateDeviceDB", args);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        // the camera starts from its factory settings (its own reset command), whatever earlier tests changed
        try (InputStream in = new URL("http://" + DashCamServer.address() + "/cgi-bin/reset.cgi").openStream()) {
            in.readAllBytes();
        }
        // a toast an earlier test left would hold this test's first one back
        ToastManager.getInstance().resetCurrentToast();
        return deviceId;
    }

    static String signedInWithCamera(MiDrive app, int type, int module, long channel) throws Exception {
        return signedInWithCamera(app, type, module, channel, null);
    }

    /** Runs the main looper while the camera's replies come in. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Runs the main looper until the condition holds (the camera answers in real time), or gives up after a while. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the given screen started last, as the system would. */
    static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The visible texts of each row of the screen's first list. */
    static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(screen.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The row of the screen's first list that shows this name. */
    static String row(Activity screen, String name) {
        for (String row : rows(screen)) {
            if (row.startsWith(name + " |") || row.equals(name) || row.contains("| " + name + " |")) {
                return row;
            }
        }
        return null;
    }

    /** The view of the row of the screen's first list that shows this name. */
    static View rowView(Activity screen, String name) {
        RecyclerView list = list(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(screen));
    }

    /** Taps the row that shows this name (its clickable part). */
    static void tap(Activity screen, String name) throws InterruptedException {
        View row = rowView(screen, name);
        View target = row.findViewById(R.id.setting_ll);
        (target != null && target.hasOnClickListeners() ? target : row).performClick();
        settle();
    }

    /** Picks an option of the choice dialog that is open, and confirms it. */
    static void choose(String option) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = list(dialog.getWindow().getDecorView());
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).startsWith(option)) {
                options.getChildAt(i).performClick();
            }
        }
        View confirm = dialog.getWindow().getDecorView().findViewById(com.mibetro.midrive.base.R.id.btn_right);
        if (dialog.isShowing() && confirm != null) {
            confirm.performClick();
        }
        settle();
    }

    /** The message of the last snack (a toast) the app showed. */
    static String lastSnack() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : message(toast.getView());
    }

    private static String message(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = message(((ViewGroup) view).getChildAt(i));
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
