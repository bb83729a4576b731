/*
 * Checks the settings screens of a camera connected over BLE, using a DashCamPeripheral that keeps
 * the camera's menus by id. bleList signs in, turns Bluetooth on and grants permissions, registers
 * the peripheral under MAC and authorises the link through the Dart bridge. It then seeds two
 * volume menus through onCamera and launches CommonRedesignSettingActivity. Each test works that
 * list and then reads the peripheral's menus to see what reached the camera. The password test
 * goes on to open the album entry and reads, from the connectivity shadow, the passphrase the app
 * put in its Wi-Fi request.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.choose;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.openNext;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.row;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.signedInWithCamera;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.nano.MessageNano;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos.DashcamPacket;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.dashcam.ui.DashCamJobs;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import standin.DashCamPeripheral;
import standin.StandInBleManager;
import stubdevice.DashCamServer;

/**
 * Settings over BLE, against the BLE camera stand-in: the list a connected camera's page opens
 * (presenter.DeviceSettingPresenter) reads the menus the camera keeps, a value changed on its
 * volume page or on the Wi-Fi password screen (WifiApPasswordPresenter) goes to it as a menu set
 * (a new password is then the one the Wi-Fi connect reads over BLE and joins with), and a row that
 * needs the camera's Wi-Fi opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w400dp-h20000dp")
public class BleSettingScreensTest {

    /**
     * Kept in upper case for the peripheral and its removal; signedInWithCamera is given the
     * lower-case form of the same address.
     */
    private static final String MAC = "AA:BB:CC:13:00:01";
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set only by bleList, so a test may read it only after calling bleList.
     */
    private DashCamPeripheral camera;
    private String deviceId;

    @BeforeClass
    public static void standIns() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
        // A JVM-wide system property set before any test, so every BLE manager created in this run
        // sees it.
        System.setProperty(StandInBleManager.SETTING, "true");
    }

    @After
    public void outOfRange() {
        // Runs after every test, failed ones included, so the next test's Peripherals.add under
        // the same MAC finds no earlier peripheral.
        Peripherals.remove(MAC);
    }

    /** A camera in range, on the account and connected over BLE as its page connects it; returns the BLE settings list. */
    private Activity bleList() throws Exception {
        deviceId = signedInWithCamera(app, 47, 47001, 47001001L, MAC.toLowerCase());
        // Done before the connect call below, so that call finds Bluetooth on and both runtime
        // permissions held.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The last argument is the password the camera starts with; the password screen later
        // shows 12345678 as the old password.
        camera = new DashCamPeripheral(MAC, deviceId, SettingsScreens.SSID, "12345678");
        Peripherals.add(camera);
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", deviceId);
        // The bridge answers with a JSON string, and the test stops here unless its isAuth field
        // is true, so the menu sets below go over an authorised link.
        assertTrue(JSON.parseObject((String) StartTestSupport.callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL, "connectBleConnectAuth", args).value).getBooleanValue("isAuth"));
        // Menus 18 and 19 are set on the camera before the list opens, so the list reads a known
        // volume: mute with default fields and level 1, which the list shows as Three volume 2.
        SettingMenu.Menu mute = new SettingMenu.Menu();
        mute.mid = 18;
        mute.setSoundSpeakerMute(new SettingMenu.SoundSpeakerMute());
        onCamera(deviceId, mute);
        SettingMenu.Menu level = new SettingMenu.Menu();
        level.mid = 19;
        level.setSoundSpeakerVolumeLevel(new SettingMenu.SoundSpeakerVolumeLevel());
        level.getSoundSpeakerVolumeLevel().level = 1;
        onCamera(deviceId, level);
        // A plain Activity acts as the launcher, so openNext can build the settings screen from
        // the intent it started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonRedesignSettingActivity.launch(new ComRdnIntentData(host, deviceId, true, DashCamConstants.VersionFlagTwoBis, 0));
        return openNext(host);
    }

    /** Sets a menu on the camera through its own BLE protocol (a menu set packet, as the app's Flutter pages send it). */
    private void onCamera(String deviceId, SettingMenu.Menu menu) throws Exception {
        SettingMenu.MenuSetRequest set = new SettingMenu.MenuSetRequest();
        set.menu = menu;
        DashcamPacket request = new DashcamPacket();
        request.type = 6;
        request.id = 0;
        request.setSettingMenu(new SettingMenu().setMenuSet(set));
        Map<String, Object> args = new HashMap<>();
        args.put("did", deviceId);
        args.put("type", 2);
        // The packet is serialised with MessageNano and passed as raw bytes, so the camera
        // receives it in the same form a Dart caller sends.
        args.put("data", MessageNano.toByteArray(request));
        args.put("needResponse", true);
        args.put("timeout", 5000);
        // The call's result is not checked; the list's later reading of the volume menu shows
        // whether the set took effect.
        StartTestSupport.callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL, "bleApiCall", args);
    }

    @Test
    public void volumePageChangesTheCameraOverBle() throws Exception {
        Activity list = bleList();
        // The label is the level plus one: level 1, set in bleList, shows as Three volume 2.
        assertEquals("Volume | Three volume 2", row(list, "Volume"));
        // a row that needs the camera's Wi-Fi says so and opens nothing over BLE
        assertEquals("ADAS | Need connenct Wi-Fi", row(list, "ADAS"));
        tap(list, "ADAS");
        // Tapping ADAS starts no screen, so the shadow's next started activity is null.
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(list, "Volume");
        Activity volume = openNext(list);
        tap(volume, "Setting volume | ");
        choose("Three volume 4");
        assertEquals("Setting volume | Three volume 4", row(volume, "Setting volume"));
        // Choosing Three volume 4 stores level 3 in menu 19, the same offset of one between label
        // and level.
        assertEquals(3, camera.getMenu(19).getSoundSpeakerVolumeLevel().level);
    }

    @Test
    public void wifiPasswordChangesOverBle() throws Exception {
        Activity list = bleList();
        tap(list, "New Wi-Fi setting");
        Activity wifi = openNext(list);
        tap(wifi, "Change password");
        Activity password = openNext(wifi);
        // The old-password field is filled from the camera, which bleList created with 12345678.
        assertEquals("12345678", ((EditText) password.findViewById(R.id.change_pwd_old_password_et)).getText().toString());
        ((EditText) password.findViewById(R.id.change_pwd_new_password_et)).setText("abcd1234");
        ((EditText) password.findViewById(R.id.change_pwd_new_password_again_et)).setText("abcd1234");
        password.findViewById(R.id.submit).performClick();
        // The set reaches the peripheral asynchronously, so the test polls menu 25 until it holds
        // the new password before it asserts.
        SettingsScreens.until(() -> camera.getMenu(25).getSysWifiApPasswd().s.equals("abcd1234"));
        assertEquals("abcd1234", camera.getMenu(25).getSysWifiApPasswd().s);
        assertEquals("Setting passport success2", SettingsScreens.lastSnack());

        // off the camera's Wi-Fi, the album entry reads the camera's Wi-Fi info over BLE and asks to join with the new password
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeWifi");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(home);
        // The BLE feature and the location permissions are set before MainActivity is built, ahead
        // of the album entry that reads the camera's Wi-Fi info over BLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The device is read back from DeviceDatabase, because bleList keeps only its id.
        DashCamJobs.openDevicePage(DeviceDatabase.getInstance(app).getDeviceById(deviceId), "deviceAlbum");
        DashCamJobs.confirmAlbumTip(app);
        DashCamJobs.awaitScreen(app, WifiConnectActivity.class);
        DashCamJobs.await(() -> requestedWifiPassphrase() != null);
        // WifiConfiguration holds an ASCII passphrase in double quotes, so abcd1234 is expected as
        // "abcd1234".
        assertEquals("\"abcd1234\"", requestedWifiPassphrase());
    }

    /** The passphrase of the Wi-Fi network the app asked the system for, or null. */
    private static String requestedWifiPassphrase() {
        // Reads the private static networkCallbacks map of the shadow by reflection; each value
        // has a request field. It returns the passphrase of the first request that carries a
        // WifiNetworkSpecifier, in the map's iteration order.
        for (Object registration : ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowConnectivityManager.class, "networkCallbacks").values()) {
            NetworkRequest request = ReflectionHelpers.getField(registration, "request");
            if (request.getNetworkSpecifier() instanceof WifiNetworkSpecifier) {
                return ((WifiNetworkSpecifier) request.getNetworkSpecifier()).wifiConfiguration.preSharedKey;
            }
        }
        // Null until the connect screen has registered its request, which is why the test waits
        // for a non-null value.
        return null;
    }
}
