/*
 * Checks how the app finds dash-cam plug-ins and routes work to them. The first test walks the
 * manifest meta-data, creates each class named under a "mibetro_platform_" key through its static
 * getInstance(Context), and compares every DashCam found with the app's plug-in map,
 * DashCamRegistry and DashCamUtils. The other tests feed a scanned bind code to QRCodeActivity, a
 * push message to NotifyMsgConverter, and a published release to CloudServer, then read the
 * started Intent or the OTA result. Each test runs signed in to a new account.
 */
package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.notify.NotifyDetectPeopleStartMsg;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.app.device.QRCodeActivity;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.PlatformDevice;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.CloudServer;

/**
 * The dash cam plug-ins the manifest names, as the app finds and uses them: each answers for its
 * models by type and module, SSID and category; a camera's QR code starts its Bluetooth bind; a
 * camera's push opens its alarm; a firmware published for a camera on the account is found by the
 * plug-in's OTA check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashCamPluginTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    @Test
    public void eachManifestPluginAnswersForItsModels() throws Exception {
        // Reads the application's meta-data bundle from the package manager; GET_META_DATA is
        // needed for metaData to be filled in.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        DashCamRegistry registry = DashCamRegistry.getInstance(app);
        int cameras = 0;
        for (String key : meta.keySet()) {
            // Keys without the prefix give null and are skipped, as are plug-ins that are not
            // DashCam instances. A named class that cannot be loaded or has no such getInstance
            // throws and fails the test.
            Object plugin = key.startsWith("mibetro_platform_")
                    ? Class.forName(meta.getString(key)).getMethod("getInstance", android.content.Context.class).invoke(null, app) : null;
            if (!(plugin instanceof DashCam)) {
                continue;
            }
            DashCam cam = (DashCam) plugin;
            cameras++;
            // assertSame requires the instance from getInstance to be the very object held in the
            // app's map and returned by the registry.
            assertSame(key, cam, app.getPlatformPlugins().get(cam.getPlugin()));
            assertSame(key, cam, registry.getByPlugin(cam.getPlugin()));
            for (DeviceType type : cam.supportList()) {
                assertTrue(key, registry.findByDeviceType(type).supportList().contains(type));
                assertTrue(key, DashCamUtils.getPlatformPlugin(app, type).supportList().contains(type));
            }
            // Android reports SSIDs wrapped in double quotes, so the test passes the plug-in's
            // prefix plus "1A2B" inside quotes.
            assertTrue(key, registry.findByWifiSsid("\"" + cam.getWifiSSIDPrefix() + "1A2B\"").contains(cam));
            assertTrue(key, registry.findByCategory(cam.getDashCamCategory()).contains(cam));
            // The BLE list has to match the supportBLE flag in both directions: listed when true,
            // absent when false.
            assertEquals(key, cam.supportBLE(), registry.findBleCams().contains(cam));
        }
        // The count of DashCam plug-ins in the manifest; it has to change whenever one is added or
        // removed there.
        assertEquals(88, cameras);
        // a model no plug-in makes, and another maker's network
        assertNull(registry.findByTypeAndModule(47, 47999));
        assertNull(DashCamUtils.getPlatformPlugin(app, new DeviceType(47, 47999)));
        assertTrue(registry.findByWifiSsid("\"HomeNetwork\"").isEmpty());
    }

    @Test
    public void qrCodeOfACameraStartsItsBluetoothBind() throws Exception {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, new Intent(app, QRCodeActivity.class)).setup().get();
        // The plug-in for type 47, module 47001 and channel 47001001 must take the code and start
        // its Bluetooth bind with the code's MAC and channel.
        scanner.handleScanResult(bindCode(47, 47001, 47001001L, "AA:BB:CC:DD:EE:01"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = shadowOf(scanner).getNextStartedActivity();
        assertEquals(BleBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("Mai2200HisiDashCam", bind.getStringExtra("plugin"));
        assertEquals("AA:BB:CC:DD:EE:01", bind.getStringExtra("ble_device_mac"));
        assertEquals(47001001L, bind.getLongExtra("ble_device_channel", 0));

        // a channel the model's plug-in does not make: no plug-in takes the code, the link is offered
        scanner.handleScanResult(bindCode(47, 47001, 99001001L, "AA:BB:CC:DD:EE:02"));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the bind JSON with type, module and channel as strings, so type 47 becomes
     * "deviceType":"47". The JSON is URL-encoded into the data query parameter.
     */
    private static String bindCode(int type, int module, long channel, String mac) {
        String data = "{\"action\":100,\"deviceType\":\"" + type + "\",\"deviceModel\":\"" + module + "\",\"channel\":\"" + channel
                + "\",\"content\":{\"env\":\"user\",\"mac\":\"" + mac + "\"}}";
        return "https://example.com/bind?data=" + Uri.encode(data);
    }

    @Test
    public void pushOfACameraOpensItsAlarm() throws Exception {
        NotifyMsg msg = new NotifyMsg();
        msg.setType(6);
        msg.setDeviceType(41);
        msg.setDeviceModule(41001);
        // Type 41 with module 41001 must resolve to the Mai2500HisiDashCam plug-in, and the body's
        // deviceId and vedioId become the alarm screen's deviceId and alarm_id.
        msg.setBody("{\"triggerType\":2005,\"deviceId\":\"dc-push-1\",\"vedioId\":\"alarm-7\"}");
        NotifyMsgHandler handler = NotifyMsgConverter.getInstance(app).convertMessage(msg);
        assertTrue(handler instanceof NotifyDetectPeopleStartMsg);
        assertEquals("Mai2500HisiDashCam", ((NotifyDetectPeopleStartMsg) handler).getPlugin());

        // the alarm opens over the screen the push is tapped on
        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class, new Intent(app, DevicesActivity.class)).setup().get();
        handler.handleOnClick(screen);
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("dc-push-1", alarm.getStringExtra("deviceId"));
        assertEquals("alarm-7", alarm.getStringExtra("alarm_id"));

        // a push of a model no plug-in makes is not the dash cams'
        msg.setDeviceModule(41999);
        assertFalse(NotifyMsgConverter.getInstance(app).convertMessage(msg) instanceof NotifyDetectPeopleStartMsg);
    }

    @Test
    public void otaCheckFindsTheFirmwarePublishedForACameraOnTheAccount() throws Exception {
        // The device and its info are saved under the same id for this account, and the plug-in's
        // first listed device is taken as that camera.
        DashCam cam = (DashCam) app.getPlatformPlugins().get("Mai2500HisiDashCam");
        DBDevice device = new DBDevice();
        device.setDeviceId("dc-ota-1");
        device.setUserId(token.getUserID());
        device.setType(41);
        device.setModule(41001);
        device.setChannel(41001001L);
        device.setBindTime(System.currentTimeMillis());
        DeviceDatabase.getInstance(app).saveDevice(device);
        DBDeviceInfo info = new DBDeviceInfo();
        info.setBssid("dc-ota-1");
        info.setDeviceId("dc-ota-1");
        info.setFWversion("1.0.0");
        DeviceDatabase.getInstance(app).saveDeviceInfo(info);
        PlatformDevice listed = cam.getDevices().get(0);

        // No release is found before publishing. The 5.1 s sleep lets the cached OTA answer
        // expire, so the second check sees version 1.2.0, which must not be forced.
        assertFalse(check(cam, listed));
        CloudServer.publishRelease(41, 41001, "1.2.0", "faster start", new byte[]{1, 2, 3});
        Thread.sleep(5100); // the OTA answer is kept 5 s
        assertTrue(check(cam, listed));
        assertFalse(cam.needOtaForced(listed));
    }

    /**
     * Waits for checkDeviceOta to report success, then returns whether the plug-in now holds an
     * update for the given device.
     */
    private boolean check(DashCam cam, PlatformDevice device) throws Exception {
        Boolean[] done = new Boolean[1];
        cam.checkDeviceOta(ok -> done[0] = ok);
        for (int i = 0; i < 500 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, done[0]);
        return cam.hasDeviceOta(device);
    }
}
