package com.mibetro.powerstation;

import static com.mibetro.powerstation.StationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.ui.activity.BaseDeviceActivity;
import com.mibetro.powerstation.ui.activity.DeviceConnectActivity;
import com.mibetro.powerstation.ui.activity.MainActivity;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;
import com.mibetro.powerstation.ui.compose.BlePowerStationController;
import com.mibetro.powerstation.ui.compose.MainPageKt;
import com.mibetro.powerstation.ui.compose.PSBleKtKt;
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel;
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel;
import com.inuker.bluetooth.library.standin.Peripherals;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import stubserver.CloudServer;
import standin.PowerStationPeripheral;
import standin.StandInBleManager;

/**
 * A PS2001 in range (the BLE stand-in), bound to the signed-in account and synced by the device
 * page: its home card opens PowerStationMainActivity, whose view model connects, authenticates with
 * the stored key and shows what the station reports; a control the main, ECO or setting page sends
 * changes the station, and what the station then reports shows it; a key the station no longer
 * takes is renewed through the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PowerStationViewModelTest {

    private static final String MAC = "C0:FF:EE:46:00:02";
    private static final String DEVICE_ID = "ps2001-test-1";
    private static PowerStationPeripheral station;

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ActivityController<PowerStationMainActivity> screen;
    private View card;
    private UserToken token;

    @BeforeClass
    public static void cloudAndStation() {
        StartTestSupport.startCloud();
        System.setProperty(StandInBleManager.SETTING, "true");
        station = new PowerStationPeripheral(MAC, DEVICE_ID, 46, 46002, 1);
        Peripherals.add(station);
    }

    @AfterClass
    public static void stationGone() {
        Peripherals.remove(MAC);
    }

    @Before
    public void started() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        StationTestSupport.radiosOn(app);
        StationTestSupport.boundAndSynced(station, token.getUserID(), 46, 46002);
    }

    @After
    public void closed() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Compose's main dispatcher waits for the frame it posted; a queue dropped between tests would stall the next page
        shadowOf(Looper.getMainLooper()).idle();
        screen = null;
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /** Taps the connect area of the station's home card on the device page. */
    private PowerStationViewModel openFromSnapshot() throws Exception {
        if (card == null) {
            card = StationTestSupport.homeCard(app, DEVICE_ID, 46, 46002).getView();
        }
        assertTrue(card.findViewById(R.id.ps_tv_connect_device).performClick());
        screen = StationTestSupport.launch(app, PowerStationMainActivity.class);
        PowerStationViewModel viewModel = screen.get().getViewModel();
        await("the station's state reached the page", () -> viewModel.getPowerStatus() != null);
        return viewModel;
    }

    @Test
    public void connectingShowsTheStationsState() throws Exception {
        station.setBattery(67);
        station.setChargers(true, false);
        station.setFirmwareVersion("1.2.3");
        PowerStationViewModel viewModel = openFromSnapshot();
        assertEquals(4, (int) viewModel.getStatusSnapshot().getState().getValue());
        assertEquals(app.getString(R.string.ps_mai_plugin_name) + "-0002", viewModel.getDeviceTitle());
        assertEquals(67, viewModel.getPowerStatus().getStation().header.id);
        assertTrue(MainPageKt.isPowerOn(viewModel.getPowerStatus()));
        assertEquals("power_status_charging", MainPageKt.getPowerStatusKey(viewModel.getPowerStatus()));
        assertFalse("AC output off", MainPageKt.isOutputDisabled(viewModel.getPowerStatus()));
        assertEquals(0, MainPageKt.getTotalPower(viewModel.getPowerStatus()));
        assertNotNull(viewModel.getPowerStationPlugin());
        // the firmware report (status 2) is kept with the device
        await("firmware 1.2.3 saved", () -> DeviceDbManager.getInstance(app).getDeviceInfo(DEVICE_ID) != null
                && "1.2.3".equals(DeviceDbManager.getInstance(app).getDeviceInfo(DEVICE_ID).getFWversion()));
    }

    @Test
    public void outputAndLightControlsRoundTrip() throws Exception {
        PowerStationViewModel viewModel = openFromSnapshot();
        BlePowerStationController controller = viewModel.getStatusSnapshot();
        // the AC sheet's "switch now" for an output that is off, then the light
        PSBleKtKt.sendTimedLevel(controller, 0f, MainPageKt.isOutputDisabled(viewModel.getPowerStatus()), true, viewModel.getPowerStatus());
        PSBleKtKt.sendModeSetting(controller, true, false, viewModel.getPowerStatus());
        await("the station switched", () -> station.isAcOn());
        Thread.sleep(1100); // the page ignores reports for a second after a local change
        await("the next report shows AC on", () -> MainPageKt.isOutputDisabled(viewModel.getPowerStatus()));
        assertTrue("light on", MainPageKt.isLightStatusOn(viewModel.getPowerStatus()));
        assertEquals("AC output watts shown", 120, MainPageKt.getTotalPower(viewModel.getPowerStatus()));
        PSBleKtKt.sendTimedLevel(controller, 0f, true, true, viewModel.getPowerStatus());
        await("switched off again", () -> !station.isAcOn());
    }

    @Test
    public void ecoAndSettingsAreWrittenAndReadBack() throws Exception {
        PowerStationViewModel viewModel = openFromSnapshot();
        SettingViewModel settings = screen.get().getSettingViewModel();
        assertFalse("ECO off as connected", viewModel.getEcoMode().getValue());
        // the ECO page: switched on, effective after 1 h; the setting page: brightness 9, screen off
        // after 1 minute, 110 V, 60 Hz
        viewModel.getStatusSnapshot().setEcoMode(true);
        viewModel.getStatusSnapshot().setEcoTime(2);
        settings.changeScreenLightness(9);
        settings.changeScreenRestTime(2);
        settings.changeVoltage(2);
        await("each setting read back from the station", () -> settings.getBackLight() != null && settings.getBackLight() == 9
                && settings.getAutoCloseLcd() != null && settings.getAutoCloseLcd() == 2
                && settings.getAcSetting() != null && settings.getAcSetting().level == 2);
        settings.changeFrequency(2);
        await("frequency read back, voltage kept", () -> settings.getAcSetting().kind == 2 && settings.getAcSetting().level == 2);
        // the ECO switch shows on when the screen is opened again
        closed();
        ClickGuard.resetClickTime(); // the user's next tap comes later than the card's 500 ms guard
        PowerStationViewModel reopened = openFromSnapshot();
        await("ECO read back", () -> reopened.getEcoMode().getValue());
    }

    @Test
    public void closedDeviceScreenIsLeftAsItWasWhenTheLinkDrops() throws Exception {
        ActivityController<MainActivity> device = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(BaseDeviceActivity.EXTRA_DEVICE_ID, DEVICE_ID)).setup();
        BleDeviceModel model = BleDeviceManager.getInstance().getDevice(DEVICE_ID);
        TextView status = device.get().findViewById(R.id.ps_tv_status);
        await("connected", () -> model.getState() == 4 && app.getString(R.string.ps_connected).equals(status.getText().toString()));
        device.pause().stop().destroy();
        model.disconnect();
        assertEquals(app.getString(R.string.ps_connected), status.getText().toString());
    }

    @Test
    public void closedConnectScreenIsLeftAsItWasWhenTheLinkDrops() throws Exception {
        Intent intent = new Intent(app, DeviceConnectActivity.class).putExtra("deviceId", DEVICE_ID);
        Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup().pause().stop().destroy();
        BleDeviceModel model = BleDeviceManager.getInstance().getDevice(DEVICE_ID);
        await("connected", () -> model.getState() == 4);
        // opened again while the link is up, the screen hears no change and keeps its first texts
        ActivityController<DeviceConnectActivity> connect = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup();
        TextView retry = connect.get().findViewById(R.id.retry);
        String shown = retry.getText().toString();
        connect.pause().stop().destroy();
        model.disconnect();
        assertEquals(shown, retry.getText().toString());
    }

    @Test
    public void staleKeyIsRenewedThroughTheCloud() throws Exception {
        // a PS1001 the phone holds an old key for (bound again since): the station answers the
        // reconnect with a challenge, the cloud answers it and the new key is kept
        PowerStationPeripheral other = new PowerStationPeripheral("C0:FF:EE:63:00:03", "ps1001-test-1", 63, 63001, 1);
        Peripherals.add(other);
        try {
            other.bindTo(token.getUserID());
            CloudServer.putDevice(token.getUserID(), "{\"deviceId\":\"ps1001-test-1\",\"btMac\":\"C0:FF:EE:63:00:03\",\"btAesKey\":\"b2xkLWtleQ==\","
                    + "\"type\":63,\"module\":63001,\"channel\":1,\"bindTime\":1}");
            StationTestSupport.syncDevice(com.alibaba.fastjson.JSON.parseObject(CloudServer.deviceJson("ps1001-test-1")));
            StationTestSupport.homeCard(app, "ps1001-test-1", 63, 63001).getView().findViewById(R.id.ps_tv_connect_device).performClick();
            screen = StationTestSupport.launch(app, PowerStationMainActivity.class);
            PowerStationViewModel viewModel = screen.get().getViewModel();
            await("connected", () -> viewModel.getPowerStatus() != null);
            assertEquals(other.expectedAesKey(), DeviceDbManager.getInstance(app).getDevice("ps1001-test-1").getBtAesKey());
        } finally {
            Peripherals.remove(other.getAddress());
        }
    }
}
