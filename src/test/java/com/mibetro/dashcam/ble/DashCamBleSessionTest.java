package com.mibetro.dashcam.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.nano.MessageNano;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos.DashcamPacket;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos.SystemSetting;
import com.mibetro.dashcam.protobuf.nano.WwanProtos.Wwan;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.DashCamPeripheral;
import standin.StandInBleManager;

/**
 * The BLE session to a dash cam as the Flutter pages drive it over the bridge, against the BLE
 * dash-cam stand-in: connect and challenge authentication (the cloud answers the camera's
 * challenge and hands out the AES key), then settings, Wi-Fi credentials and 4G info read and
 * written in nano-proto packets; a key the camera does not hold fails authentication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashCamBleSessionTest {

    private static final String DASHCAM = BridgeConstants.DASHCAM_BRIDGE_CHANNEL;
    private static int nextMac;

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;
    private String mac;
    private String deviceId;
    private DashCamPeripheral camera;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
        System.setProperty(StandInBleManager.SETTING, "true");
    }

    /** Signed in, Bluetooth on, and a camera in range (each test its own, as the BLE links outlive a test). */
    @Before
    public void cameraInRange() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        nextMac++;
        mac = String.format("AA:BB:CC:00:11:%02X", nextMac);
        deviceId = "dc-ble-" + nextMac;
        camera = new DashCamPeripheral(mac, deviceId, "CAM_BLE_" + nextMac, "wifi-pass-1");
        Peripherals.add(camera);
    }

    @After
    public void outOfRange() {
        Peripherals.remove(mac);
        StartTestSupport.resetCloud();
    }

    /** The bind flow's last step stores the camera; a key it may have been handed goes with it. */
    private void storeCamera(String btAesKey) throws InterruptedException {
        Map<String, Object> device = new HashMap<>();
        device.put("deviceId", deviceId);
        device.put("type", 47);
        device.put("module", 47001);
        device.put("channel", 0);
        device.put("btMac", mac.toLowerCase());
        device.put("btAesKey", btAesKey);
        Map<String, Object> args = new HashMap<>();
        args.put("deviceJson", JSON.toJSONString(device));
        args.put("needReport", false);
        assertEquals(true, StartTestSupport.callFromDart(DASHCAM, "addUpdateDeviceDB", args).value);
    }

    private JSONObject connect() throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", deviceId);
        return JSON.parseObject((String) StartTestSupport.callFromDart(DASHCAM, "connectBleConnectAuth", args).value);
    }

    /** One request packet over the bridge's bleApiCall; the camera's answer, parsed. */
    private DashcamPacket call(int type, int id, MessageNano payload) throws Exception {
        DashcamPacket request = new DashcamPacket();
        request.type = type;
        request.id = id;
        if (payload instanceof SystemSetting) {
            request.setSystemSetting((SystemSetting) payload);
        } else if (payload instanceof SettingMenu) {
            request.setSettingMenu((SettingMenu) payload);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("did", deviceId);
        args.put("type", 2);
        args.put("data", MessageNano.toByteArray(request));
        args.put("needResponse", true);
        args.put("timeout", 5000);
        StartTestSupport.DartReply reply = StartTestSupport.callFromDart(DASHCAM, "bleApiCall", args);
        assertTrue("answered: " + reply.errorCode, reply.value instanceof byte[]);
        return DashcamPacket.parseFrom((byte[]) reply.value);
    }

    @Test
    public void authenticatesThenReadsAndWritesSettingsWifiAnd4g() throws Exception {
        storeCamera(null);
        assertTrue(connect().getBooleanValue("isAuth"));
        // the key the cloud handed out is kept with the camera for the next connection
        assertTrue(DeviceDatabase.getInstance(app).getDeviceById(deviceId).getBtAesKey() != null);

        SystemSetting.WifiSsidPasswdInfo wifi = call(4, 2, null).getSystemSetting().getWifiSsidPasswdInfo();
        assertEquals("CAM_BLE_" + nextMac, wifi.ssid);
        assertEquals("wifi-pass-1", wifi.passwd);
        SystemSetting set = new SystemSetting();
        wifi.passwd = "wifi-pass-2";
        set.setWifiSsidPasswdInfo(wifi);
        assertEquals(0, call(4, 1, set).getSystemSetting().getResult().code);
        assertEquals("wifi-pass-2", camera.getWifiPassword());

        SettingMenu.Menu sleep = new SettingMenu.Menu();
        sleep.mid = 52;
        sleep.setSysScreenAutoSleepTime(new SettingMenu.SysScreenSleepTime());
        sleep.getSysScreenAutoSleepTime().time = 30;
        SettingMenu.MenuSetRequest setMenu = new SettingMenu.MenuSetRequest();
        setMenu.menu = sleep;
        assertEquals(0, call(6, 0, new SettingMenu().setMenuSet(setMenu)).getSettingMenu().getResult().code);
        SettingMenu.Menu[] all = call(6, 3, null).getSettingMenu().getResult().menus.list;
        // menus by mid: the Wi-Fi password (25) the camera holds from the start, then the one set
        assertEquals(25, all[0].mid);
        assertEquals(52, all[1].mid);
        assertEquals(30, all[1].getSysScreenAutoSleepTime().time);

        Wwan.DeviceInfo module = call(2, 0, null).getWwan().getDeviceInfo();
        assertEquals(deviceId, module.dashcamDid);
        assertEquals(1, module.support4G);
        assertEquals(15, module.imei.length());
    }

    @Test
    public void keyTheCameraDoesNotHoldFailsAuthentication() throws Exception {
        camera.bindTo(token.userID);
        storeCamera("00112233445566778899aabbccddeeff");
        JSONObject result = connect();
        assertFalse(result.getBooleanValue("isAuth"));
        assertEquals("auth failed", result.getString("eror"));
        assertFalse(result.getBooleanValue("userIdNotMatch"));
    }
}
