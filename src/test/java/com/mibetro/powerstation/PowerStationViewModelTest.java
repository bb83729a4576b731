package com.mibetro.powerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;
import com.mibetro.powerstation.ui.compose.BlePowerStationController;
import com.mibetro.powerstation.ui.compose.MainPageKt;
import com.mibetro.powerstation.ui.compose.PSBleKtKt;
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel;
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

import java.util.function.BooleanSupplier;

import app.helper.PowerStationHelper;
import standin.PowerStationPeripheral;
import standin.StandInBleManager;

/**
 * A bound PS2001 in range (the BLE stand-in): its plug-in's snapshot opens PowerStationMainActivity,
 * whose view model connects, authenticates with the stored key and shows what the station reports;
 * a control the main page sends changes the station, and the next report shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PowerStationViewModelTest {

    private static final String MAC = "C0:FF:EE:46:00:02";
    private static final String DEVICE_ID = "ps2001-test-1";
    private static final long USER_ID = 4602L;
    private static PowerStationPeripheral station;

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ActivityController<PowerStationMainActivity> screen;

    @BeforeClass
    public static void cloudAndStation() {
        StartTestSupport.startCloud();
        System.setProperty(StandInBleManager.SETTING, "true");
        station = new PowerStationPeripheral(MAC, DEVICE_ID, 46, 46002, 1);
        station.bindTo(USER_ID);
        Peripherals.add(station);
    }

    @AfterClass
    public static void stationGone() {
        Peripherals.remove(MAC);
    }

    @Before
    public void started() throws Exception {
        StartTestSupport.awaitStarted(app);
        UserToken token = new UserToken();
        token.setUserID(USER_ID);
        token.setToken("token-ps");
        LoginManager2.getInstance().saveUserToken(token);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // the device as the cloud's device list hands it to the plug-in after the bind
        PowerStationHelper.getPlugin(app, 46, 46002).updateDevice("{\"deviceId\":\"" + DEVICE_ID + "\",\"btMac\":\"" + MAC
                + "\",\"btAesKey\":\"" + station.expectedAesKey() + "\",\"type\":46,\"module\":46002,\"userId\":" + USER_ID + "}");
    }

    @After
    public void closed() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Compose's main dispatcher waits for the frame it posted; a queue dropped between tests would stall the next page
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the connect area of the plug-in's snapshot view, as the device list shows it. */
    private PowerStationViewModel openFromSnapshot() throws Exception {
        PowerStationPlugin plugin = (PowerStationPlugin) PowerStationHelper.getPlugin(app, 46, 46002);
        DeviceSnapshotView<?> snapshot = plugin.getDeviceSnapshotView(app, LayoutInflater.from(app));
        snapshot.update(null, plugin.getDevice(DEVICE_ID));
        assertTrue(snapshot.findViewById(R.id.ps_tv_connect_device).performClick());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerStationMainActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(PowerStationMainActivity.class, intent).setup();
        PowerStationViewModel viewModel = screen.get().getViewModel();
        await("the station's state reached the page", () -> viewModel.getPowerStatus() != null);
        return viewModel;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void connectingShowsTheStationsState() throws Exception {
        station.setBattery(67);
        station.setChargers(true, false);
        station.setFirmwareVersion("1.2.3");
        PowerStationViewModel viewModel = openFromSnapshot();
        assertEquals(4, (int) viewModel.getStatusSnapshot().getState().getValue());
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
}
