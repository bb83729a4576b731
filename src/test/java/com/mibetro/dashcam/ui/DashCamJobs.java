package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.idlefish.flutterboost.FlutterBoost;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.base.ui.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.MethodChannel;
import offlinedevice.AddUpdateDeviceService;
import stubdevice.DashCamServer;

/**
 * Support for the dash-cam job tests (not a test): the stand-ins, a signed-in user with a camera
 * put on the account through the app's own request and synced into the device table as the
 * Flutter device list syncs it, calls from the Flutter side on the dash-cam channel, and the
 * screens the app starts.
 */
public final class DashCamJobs {

    private DashCamJobs() {
    }

    /** The cloud and dash-cam stand-ins; the app talks to this camera. */
    public static void standIns() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
        System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
    }

    /** A signed-in user (online, location granted as the connect flows ask) with this camera on the account and in the device table. */
    public static DBDevice signedInWithCamera(MiDrive app, String deviceId, int type, int module) throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // online over mobile data (Robolectric's default cellular network lacks the internet capability)
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // the camera as it starts, answering as this model (earlier tests may have changed it)
        DashCamServer.reset();
        DashCamServer.setModel(module * 1000L + 1, deviceId);
        DBDevice device = new DBDevice(deviceId);
        device.setType(type);
        device.setModule(module);
        device.setChannel(module * 1000L + 1);
        device.setSsid("Cam_" + deviceId);
        device.setNickName("Cam " + deviceId);
        device.setBindTime(System.currentTimeMillis());
        DBDevice[] stored = new DBDevice[1];
        new AddUpdateDeviceService(app, (callback.ResponseCallback2<DBDevice>) d -> stored[0] = d).addUpdateDevice(device);
        await(() -> stored[0] != null);
        Map<String, Object> args = new HashMap<>();
        args.put("deviceJson", JSON.toJSONString(stored[0]));
        args.put("needReport", false);
        assertTrue(Boolean.TRUE.equals(fromFlutter("addUpdateDeviceDB", args)));
        return stored[0];
    }

    /** The phone on the camera's Wi-Fi, as when the user joined its access point in the system settings. */
    public static void onCameraWifi(Application app, DBDevice cam) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.getSsid());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * The system joins the camera's access point the app asked for (requestNetwork): the phone is
     * on the camera's Wi-Fi and the app's network callbacks hear that it is available.
     */
    public static void joinRequestedCameraWifi(Application app, DBDevice cam) throws InterruptedException {
        answerCameraWifiRequest(app, cam, true);
    }

    /** The system answers the app's request for the camera's access point: joined, or not found. */
    public static void answerCameraWifiRequest(Application app, DBDevice cam, boolean joined) throws InterruptedException {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        int registered = shadowOf(connectivity).getNetworkCallbacks().size();
        // the app scans for the access point first (a few seconds of the wall clock), then asks for it
        await(() -> shadowOf(connectivity).getNetworkCallbacks().size() > registered);
        if (!joined) {
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                callback.onUnavailable();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        onCameraWifi(app, cam);
        Network wifi = null;
        for (Network n : connectivity.getAllNetworks()) {
            NetworkCapabilities caps = connectivity.getNetworkCapabilities(n);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                wifi = n;
            }
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(wifi);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of the dash-cam bridge as the Flutter side does; returns its success value (or the error code). */
    public static Object fromFlutter(String method, Object arguments) {
        Object[] reply = new Object[1];
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL, method, arguments,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply[0] = "error:" + code;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** The Flutter device list's tap on a device page entry (jumpDashcamDevicePage; it drops taps closer than half a second). */
    public static Object openDevicePage(DBDevice device, String pageType) throws InterruptedException {
        Thread.sleep(ClickGuard.CLICK_INTERVAL + 10);
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", device.getDeviceId());
        args.put("type", device.getType());
        args.put("module", device.getModule());
        args.put("pageType", pageType);
        return fromFlutter("jumpDashcamDevicePage", args);
    }

    /** The album entry asks once whether to go into the camera's album (not when it has no screen to ask on): yes. */
    public static void confirmAlbumTip(Application app) throws InterruptedException {
        String tip = app.getString(com.mibetro.dashcam.R.string.dc_tip_enter_browser);
        for (int i = 0; i < 100 && dialogSaying(tip) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (dialogSaying(tip) != null) {
            tap(dialogSaying(tip).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        }
    }

    /** Waits for the app to start a screen of this class (others it starts on the way are passed over) and creates it from the app's intent. */
    public static <T extends Activity> T awaitScreen(Application app, Class<T> type) throws InterruptedException {
        Intent intent = null;
        // the clock runs along: some flows start the screen after a delay (retries, heartbeats)
        for (int i = 0; i < 1500 && intent == null; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            } else if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                intent = next;
            }
        }
        assertNotNull(type.getSimpleName() + " started", intent);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Runs the main looper for this long of its clock, letting the stand-ins answer on the way. */
    public static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** A user's tap: the app drops taps closer than half a second of the wall clock (ClickGuard). */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(ClickGuard.CLICK_INTERVAL + 10);
        assertTrue("tapped", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog that says this (a text view of it holds the text), or null. */
    public static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && !findText(d.getWindow().getDecorView(), text).isEmpty()) {
                return d;
            }
        }
        return null;
    }

    /** Views under root showing this text. */
    public static List<View> findText(View root, String text) {
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The text of the latest toast the app showed (its toasts carry their own text view). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        List<View> views = new ArrayList<>();
        views.add(toast.getView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                return ((TextView) v).getText().toString();
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** A field of a screen or its parts that nothing else shows (e.g. the stream a player opened). */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits (the main looper's clock running along) until done holds; at most about ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
