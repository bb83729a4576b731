package com.mibetro.dashcam.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.StartTestSupport.DartReply;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.platform.PlatformView;

/**
 * The dash cam's Flutter bridge as the Dart side uses it, through the engine the app sets up at
 * its start: the bind flow stores a camera, the device page reads it back and shows its card in
 * the platform view, its settings route opens the settings host, the app channel removes it
 * again; the device Wi-Fi is joined or the attempt cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashcamBridgeTest {

    /**
     * Most calls go to this channel; removal in the first test goes through the app channel
     * instead.
     */
    private static final String DASHCAM = BridgeConstants.DASHCAM_BRIDGE_CHANNEL;
    private static final String DEVICE_ID = "dc-flutter-1";
    /**
     * The same SSID is stored with the camera, offered as a scan result and set as the joined
     * network, so all three describe one hotspot.
     */
    private static final String SSID = "CAM_X200_0001";

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        // Runs once for the class; resetCloud runs after each test instead.
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        // Sign-in waits for the app's start, since every bridge call here goes through the engine
        // it sets up.
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /**
     * Builds a map from alternating key, value arguments: args("did", "x", "type", 47) gives
     * {did=x, type=47}. An odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1], a key
     * that is not a String throws ClassCastException, a repeated key keeps its last value, and
     * args() gives an empty map.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The bind flow's last step: the camera is stored (as a local device, no report). */
    private static String storeCamera() throws InterruptedException {
        // The Wi-Fi SSID, MAC and password stored here are what getDeviceDB and the Wi-Fi test
        // later rely on.
        String deviceJson = JSON.toJSONString(args("deviceId", DEVICE_ID, "type", 47, "module", 47001,
                "channel", 0, "ssid", SSID, "wifiMac", "aa:bb:cc:dd:ee:01", "wifiPwd", "secret-wifi"));
        DartReply stored = StartTestSupport.callFromDart(DASHCAM, "addUpdateDeviceDB",
                args("deviceJson", deviceJson, "needReport", false));
        // assertEquals compares with equals, so the reply must be the Boolean true, not the string
        // "true" or 1.
        assertEquals(true, stored.value);
        // Returned so the settings route can be pushed with the exact JSON that was stored.
        return deviceJson;
    }

    @Test
    public void cameraStoredReadOpenedAndRemovedOverTheChannels() throws Exception {
        String deviceJson = storeCamera();

        DartReply read = StartTestSupport.callFromDart(DASHCAM, "getDeviceDB",
                args("did", DEVICE_ID, "type", 47, "module", 47001, "channel", 0));
        // getDeviceDB answers with a JSON string, not a map.
        JSONObject device = JSON.parseObject((String) read.value);
        assertEquals(DEVICE_ID, device.getString("deviceId"));
        assertEquals(SSID, device.getString("ssid"));
        assertEquals("secret-wifi", device.getString("wifiPwd"));
        // stored by the bind flow without a report: a local device
        assertEquals(false, device.getBoolean("reportType"));

        // the device page shows the camera's card in its platform view
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card is made straight from the factory registered on the engine's platform views
        // controller, with view id 1, rather than by a Dart page asking for it.
        PlatformView card = FlutterBoost.instance().getEngine().getPlatformViewsController().getRegistry()
                .getFactory("device_old_view").create(main, 1, args("type", 47, "module", 47001, "deviceId", DEVICE_ID, "channel", 0L));
        // The snapshot view sits two levels down: the first child of the platform view's root
        // group, then that child's first child.
        View content = ((ViewGroup) ((ViewGroup) card.getView()).getChildAt(0)).getChildAt(0);
        // The class name is the failure message, so a failed run shows which view was found.
        assertTrue(content.getClass().getName(), content instanceof DeviceSnapshotView);
        card.dispose();

        // the device page pushes its settings route from the main screen
        shadowOf(app).clearNextStartedActivities();
        String route = "dashcam.setting.flutterCommonRedesignSettingPage";
        FlutterBoost.instance().getPlugin().pushFlutterRoute(new FlutterBoostRouteOptions.Builder()
                .pageName(route).arguments(new HashMap<>(args("device", deviceJson))).build());
        // Robolectric only records a started activity's intent, so the settings screen is then
        // built from that intent by hand.
        Intent started = StartTestSupport.awaitStartedScreen(app);
        assertEquals(FlutterDashCamSettingActivity.class.getName(), started.getComponent().getClassName());
        FlutterDashCamSettingActivity settings = Robolectric.buildActivity(FlutterDashCamSettingActivity.class, started).setup().get();
        // Lets posted work run so the page fragment is attached before findFragmentById looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        FlutterBoostFragment page = (FlutterBoostFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(route, page.getUrl());
        assertEquals(DEVICE_ID, settings.getDevice().getDeviceId());

        DartReply removed = StartTestSupport.callFromDart(BridgeConstants.APP_BRIDGE_CHANNEL, "removeDeviceInfo",
                args("type", 47, "module", 47001, "did", DEVICE_ID));
        assertEquals(true, removed.value);
        // The removal is checked in the local database as well as in the reply.
        assertNull(DeviceDatabase.getInstance(app).getDeviceById(DEVICE_ID));
        // read again, the camera is unknown: the page gets the error it checks for
        assertEquals("getDeviceDB", StartTestSupport.callFromDart(DASHCAM, "getDeviceDB", args("did", DEVICE_ID)).errorCode);
    }

    /** The phone joins the camera's network as the system would once the app's Wi-Fi manager has asked for it. */
    private void phoneJoinsCameraWifi() throws InterruptedException {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        List<ConnectivityManager.NetworkCallback> requests = new ArrayList<>();
        // Polls up to 2000 rounds of 10 ms, idling the main looper each round so posted work runs,
        // until callbacks whose enclosing class is AppWifiManager appear; it stops after the first
        // round that finds any, keeping all found in that round.
        for (int i = 0; i < 2000 && requests.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                if (callback.getClass().getEnclosingClass() == AppWifiManager.class) {
                    requests.add(callback);
                }
            }
        }
        assertFalse("the app asks the system for the camera's network", requests.isEmpty());
        // The shadow's active network stands for the camera's network and is given the Wi-Fi
        // transport, so it reads as a Wi-Fi network.
        Network network = connectivity.getActiveNetwork();
        shadowOf(connectivity).setNetworkCapabilities(network,
                ShadowNetworkCapabilities.newInstance().addTransportType(NetworkCapabilities.TRANSPORT_WIFI));
        // The connection info carries the camera's SSID, so anything reading it sees the camera's
        // network joined.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Called directly, as the system would once the requested network came up.
        for (ConnectivityManager.NetworkCallback callback : requests) {
            callback.onAvailable(network);
        }
        // The connected-state broadcast is also sent, with the same WifiInfo, for code that
        // listens for it instead of a network callback.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    @Test
    public void deviceWifiConnectsWhenThePhoneJoinsAndCancelEndsAnAttempt() throws Exception {
        storeCamera();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both attempts below use the same arguments, so only the cancel tells them apart.
        Map<String, Object> connectArgs = args("did", DEVICE_ID, "ssid", SSID, "password", "secret-wifi");
        // the camera's hotspot is in range
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(SSID, "aa:bb:cc:dd:ee:01", "[WPA2-PSK-CCMP]", -40, 2412)));

        // Not awaited: this attempt is cancelled on the next line and checked at the end.
        DartReply cancelled = StartTestSupport.sendFromDart(DASHCAM, "connectDeviceWifi", connectArgs);
        assertEquals(true, StartTestSupport.callFromDart(DASHCAM, "cancelConnectDeviceWifi", args("did", DEVICE_ID)).value);

        List<String> heard = new ArrayList<>();
        // Records every native-to-Dart call on the app channel as "method arguments"; it is set
        // before the second attempt so the Wi-Fi change it brings is heard, and cleared again
        // afterwards.
        FlutterBoost.instance().getEngine().getDartExecutor().setDartHandler(BridgeConstants.APP_BRIDGE_CHANNEL,
                (call, result) -> heard.add(call.method + " " + call.arguments));
        DartReply connected = StartTestSupport.sendFromDart(DASHCAM, "connectDeviceWifi", connectArgs);
        phoneJoinsCameraWifi();
        // Blocks until the attempt started before the simulated join answers.
        assertEquals(true, connected.await().value);
        // the app's pages hear of the phone's new Wi-Fi
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("onWifiStateChangedN2F") && h.contains(SSID)));
        FlutterBoost.instance().getEngine().getDartExecutor().setDartHandler(BridgeConstants.APP_BRIDGE_CHANNEL, null);
        // the cancelled attempt never answers, not even once the phone is on the camera's Wi-Fi
        assertFalse(cancelled.answered);
    }

    @Test
    public void unknownCallsAndMissingArgumentsAreAnsweredNotDropped() throws Exception {
        // An unknown method gets the notImplemented error even with null arguments.
        assertEquals("notImplemented", StartTestSupport.callFromDart(DASHCAM, "noSuchCall", null).errorCode);
        // Without deviceJson, addUpdateDeviceDB answers with error code "-1".
        assertEquals("-1", StartTestSupport.callFromDart(DASHCAM, "addUpdateDeviceDB", args("needReport", true)).errorCode);
        // Without an SSID or password, connectDeviceWifi answers false at once instead of waiting
        // for a network.
        assertEquals(false, StartTestSupport.callFromDart(DASHCAM, "connectDeviceWifi", args("did", DEVICE_ID)).value);
        // Cancelling with no did answers false.
        assertEquals(false, StartTestSupport.callFromDart(DASHCAM, "cancelConnectDeviceWifi", args()).value);
    }
}
