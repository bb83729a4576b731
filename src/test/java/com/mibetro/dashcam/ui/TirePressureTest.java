/*
 * Drives the tire pressure pages under Robolectric: each screen the app starts is taken from the
 * starting activity's shadow as its next intent and built by hand. Sensor ids reach the add page
 * in two ways: one from a BLE scan result fed to the registered scan callbacks, the others typed
 * on the by-hand page. Checks read DashCamServer's settings map, the drawn reading images and the
 * account's sub-device list from SubDeviceListService. bindFourSensors fills that account list
 * directly through AddSubdeviceRequest, skipping the UI, for the tests that start from bound
 * sensors.
 */
package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.AddSubdeviceRequest;
import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceListService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.AutoIdentificationActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.InputSensorIdActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.ThresholdValueFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.utils.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback2;
import stubdevice.DashCamServer;

/**
 * Job 8, tire pressure over the dash cam: the device card's tire entry opens the sensor page; each
 * wheel's sensor id is found by the BLE scan or typed by hand (a malformed one is refused); adding
 * the four binds them on the account, and connecting to the camera binds them there and shows its
 * readings; the tire settings change the camera's pressure threshold. On a camera model with tire
 * pressure, the bound sensors are unbound from the device detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class TirePressureTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    /** Types a sensor id on the by-hand page and confirms it; returns whether the page took it. */
    private boolean typeSensorId(CommonBaseActivity host, int slot, String id) throws Exception {
        // Tapping a wheel's slot starts the QR page. Its Input layer then starts the by-hand page,
        // and both pages are built here from the recorded intents.
        DashCamJobs.tap(host.findViewById(slot));
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        DashCamJobs.tap(scan.findViewById(R.id.layerInput));
        InputSensorIdActivity byHand = Robolectric.buildActivity(InputSensorIdActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        // The whole id is written into the first child of the etSensorId group.
        ViewGroup cells = byHand.findViewById(R.id.etSensorId);
        ((EditText) cells.getChildAt(0)).setText(id);
        // Lets the typed text settle before Sure's enabled state is read.
        DashCamJobs.runFor(300);
        // A refused id leaves Sure disabled, and the method returns false without tapping. The
        // caller checks the refusal toast.
        if (!byHand.findViewById(R.id.tvSure).isEnabled()) {
            return false;
        }
        DashCamJobs.tap(byHand.findViewById(R.id.tvSure));
        // Gives the chosen id time to reach the host page before the next slot is used.
        DashCamJobs.runFor(500);
        return true;
    }

    @Test
    public void sensorsTypedByHandAreBound() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-tp-1", 70, 70001);
        // Granted on the shadow application before any QR page is built, so its permission checks
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        com.mibetro.midrive.app.maintab.MainActivity main = Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup().get();
        // The device_id key ties the add page to this camera. openFragmentActivity hosts the
        // fragment in a CommonBaseActivity, which awaitScreen returns.
        Bundle card = new Bundle();
        card.putString("device_id", cam.getDeviceId());
        SystemUtils.openFragmentActivity(main, AddSensorIdFragment.class, card);
        CommonBaseActivity host = DashCamJobs.awaitScreen(app, CommonBaseActivity.class);
        DashCamJobs.runFor(1000);

        // The first attempt expects false, meaning Sure stayed disabled, followed by the format
        // toast below.
        assertFalse(typeSensorId(host, R.id.tvAddSensorOne, "B1000001"));
        assertEquals(app.getString(R.string.dc_the_format_of_the_sensor_ID_is_incorrect), DashCamJobs.lastToast());
        // the first wheel's sensor by auto identification (the QR page's BLE scan); with Bluetooth off the page asks, cancel leaves it
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With the adapter off, the auto identification page asks first, and its left button
        // (cancel) must finish it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DashCamJobs.tap(host.findViewById(R.id.tvAddSensorOne));
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        DashCamJobs.tap(qr.findViewById(R.id.layerScan));
        AutoIdentificationActivity auto = Robolectric.buildActivity(AutoIdentificationActivity.class, shadowOf(qr).getNextStartedActivity()).setup().get();
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(com.mibetro.midrive.base.R.string.bluetooth_closed)).findViewById(com.mibetro.midrive.base.R.id.btn_left));
        assertTrue(auto.isFinishing());
        // Bluetooth is turned back on, and a second scan page is built from the QR page's next
        // started intent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DashCamJobs.tap(qr.findViewById(R.id.layerScan));
        AutoIdentificationActivity scanning = Robolectric.buildActivity(AutoIdentificationActivity.class, shadowOf(qr).getNextStartedActivity()).setup().get();
        // a sensor nearby advertises its name and, in its maker data, its id A9000001
        byte[] advert = new byte[31];
        // The 18 given bytes fill the start of a zeroed 31-byte record. The rest stays zero.
        System.arraycopy(new byte[]{7, 0x09, 'B', 'H', 'S', 'E', 'N', 'S', 0x0E, (byte) 0xFF, 3, 6, 0, 0, (byte) 0xA9, 0, 0, 1}, 0, advert, 0, 18);
        // ScanRecord.parseFromBytes is not public API, so it is called through ReflectionHelpers.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ReflectionHelpers.ClassParameter.from(byte[].class, advert));
        // An RSSI of -50 and a timestamp of 0 are passed. The address is only a device handle for
        // the result.
        ScanResult found = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:10"), record, -50, 0);
        // The result goes to every callback registered on the shadow LE scanner, including the one
        // the scan page registered.
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        }
        // Once an id is found, the scan page and the QR page both finish, returning to the host.
        DashCamJobs.await(() -> scanning.isFinishing() && qr.isFinishing());
        DashCamJobs.runFor(300);
        assertEquals("A9000001", ((TextView) host.findViewById(R.id.tvSensorIdOne)).getText().toString());
        // Slot 0 already holds the scanned id, so the loop starts at 1. For example, i = 1 types
        // "A9000002" into tvAddSensorTwo, and i = 3 types "A9000004". The return values are not
        // checked.
        int[] slots = {R.id.tvAddSensorOne, R.id.tvAddSensorTwo, R.id.tvAddSensorThree, R.id.tvAddSensorFour};
        for (int i = 1; i < 4; i++) {
            typeSensorId(host, slots[i], "A900000" + (i + 1));
        }
        // Add binds the four on the account and then shows the connect prompt awaited below.
        DashCamJobs.tap(host.findViewById(R.id.tvAdd));
        DashCamJobs.await(() -> DashCamJobs.dialogSaying(app.getString(R.string.dc_guide_connect_dashcam_add_sensor)) != null);

        // go connect: on the camera's Wi-Fi the tire page opens and binds the four sensors on the camera
        DashCamJobs.onCameraWifi(app, cam);
        // The camera's Wi-Fi is set before the prompt's right button is tapped, so the connect
        // screen it opens can reach the camera.
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_guide_connect_dashcam_add_sensor)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        WifiConnectActivity connect = DashCamJobs.awaitScreen(app, WifiConnectActivity.class);
        DashCamJobs.await(connect::isFinishing);
        // The connect screen finishes and starts the tire page, which is built from its next
        // started intent.
        TirePressureMainActivity tires = Robolectric.buildActivity(TirePressureMainActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        // The fourth sensor lands last, in "car". The next line checks all four keys in order:
        // did, num, name, car hold sensors 1 to 4.
        DashCamJobs.await(() -> "A9000004".equals(DashCamServer.settings().get("car")));
        assertEquals(Arrays.asList("A9000001", "A9000002", "A9000003", "A9000004"), Arrays.asList(DashCamServer.settings().get("did"),
                DashCamServer.settings().get("num"), DashCamServer.settings().get("name"), DashCamServer.settings().get("car")));
        // the camera's reading of each wheel is drawn: 2.4 (ones, dot and tenths digits; no tens)
        DashCamJobs.runFor(1000);
        // The reading 2.4 is drawn as images: the tens view is GONE, pressure_digital_1 shows
        // ic_digital_2 and pressure_digital_negative shows ic_digital_4.
        View leftFront = tires.findViewById(R.id.car_left_front_data);
        assertEquals(View.GONE, leftFront.findViewById(R.id.pressure_digital_10).getVisibility());
        assertEquals(R.mipmap.ic_digital_2, shadowOf(((ImageView) leftFront.findViewById(R.id.pressure_digital_1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_digital_4, shadowOf(((ImageView) leftFront.findViewById(R.id.pressure_digital_negative)).getDrawable()).getCreatedFromResId());
        // the refresh layout holds the page: each wheel's reading and its digits have their height
        ViewGroup page = tires.findViewById(R.id.pull_refresh_frame);
        // A height above 1 for each wheel view and its digits catches views that were laid out
        // collapsed inside the refresh layout.
        for (int wheel : new int[]{R.id.car_left_front_data, R.id.car_right_front_data, R.id.car_left_rear_data, R.id.car_right_rear_data}) {
            View data = page.findViewById(wheel);
            assertTrue(data != null && data.isShown() && data.getHeight() > 1);
            for (int digit : new int[]{R.id.pressure_digital_1, R.id.pressure_digital_dot, R.id.pressure_digital_negative}) {
                assertTrue(data.findViewById(digit).getHeight() > 1);
            }
        }
        // The tire page must still be open after drawing its readings.
        assertFalse(tires.isFinishing());

        // the tire settings: the front wheels' standard pressure, 2.4 bar on the camera, set to 2.6
        DashCamJobs.tap(tires.findViewById(R.id.title_bar_more));
        // The settings screen is reached through the title bar's more button.
        TirePressureSettingActivity settings = DashCamJobs.awaitScreen(app, TirePressureSettingActivity.class);
        DashCamJobs.runFor(500);
        // The first settings row opens ThresholdValueFragment, which is found by its class name as
        // tag.
        DashCamJobs.tap(((RecyclerView) settings.findViewById(R.id.recycleView)).getChildAt(0));
        DashCamJobs.await(() -> settings.getSupportFragmentManager().findFragmentByTag(ThresholdValueFragment.class.getName()) != null);
        // The value list lives in the fragment's own view, not in the activity's recycleView.
        RecyclerView values = settings.getSupportFragmentManager().findFragmentByTag(ThresholdValueFragment.class.getName()).getView().findViewById(R.id.recycleView);
        DashCamJobs.runFor(500);
        // under the unit header, the front wheels' row
        assertEquals("2.4 BAR", ((TextView) values.getChildAt(1).findViewById(R.id.value)).getText().toString());
        // The row opens a NumberPicker dialog, taken as the latest dialog shown.
        DashCamJobs.tap(values.getChildAt(1));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.content)).setValue(26);
        // The picker value 26 stands for 2.6 bar and reaches the camera as "260" in press_f.
        DashCamJobs.tap(picker.findViewById(R.id.btn_right));
        DashCamJobs.await(() -> "260".equals(DashCamServer.settings().get("press_f")));
        // The rear threshold keeps its "240", so only the front row changed.
        assertEquals("240", DashCamServer.settings().get("press_r"));
        DashCamJobs.runFor(300);
        assertEquals("2.6 BAR", ((TextView) values.getChildAt(1).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void boundSensorsAreUnboundFromTheDeviceDetail() throws Exception {
        // the pages' progress icons spin for as long as they show: frames run only as the clock is advanced
        ShadowChoreographer.setPaused(true);
        // Camera model 42 is the one used for the detail page's tire row.
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-tp-2", 42, 42001);
        // The sensors are bound on the account without the UI.
        bindFourSensors(cam);

        // My devices -> the camera's detail -> its tire row, shown bound
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, new Intent(app, DevicesActivity.class)).setup().get();
        DashCamJobs.runFor(1000);
        ((RecyclerView) devices.findViewById(com.mibetro.midrive.app.R.id.recyclerView)).getChildAt(0).findViewById(com.mibetro.midrive.app.R.id.content).performClick();
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        DashCamJobs.runFor(500);
        RecyclerView rows = detail.findViewById(R.id.list);
        // A 1080x4000 layout makes the RecyclerView create every row as a child. Rows outside the
        // laid-out area would not be found by the loop.
        rows.layout(0, 0, 1080, 4000);
        View tireRow = null;
        // The last row whose name matches dc_tire_pressure is kept. If none matches, tireRow stays
        // null and the next assert throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (app.getString(R.string.dc_tire_pressure).contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText())) {
                tireRow = rows.getChildAt(i);
            }
        }
        // The row's value reads as bound before it is tapped.
        assertEquals(app.getString(R.string.dc_device_detail_4g_binded), ((TextView) tireRow.findViewById(R.id.value)).getText().toString());
        DashCamJobs.tap(tireRow);
        CommonBaseActivity details = DashCamJobs.awaitScreen(app, CommonBaseActivity.class);
        DashCamJobs.runFor(500);

        // cancel keeps them; confirm unbinds them on the account, and with none left the page says so
        DashCamJobs.tap(details.findViewById(R.id.tvUnBind));
        // The left button cancels, and the local database must still list the sub-devices.
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_confirm_unbind)).findViewById(com.mibetro.midrive.base.R.id.btn_left));
        assertTrue(DeviceDatabase.getInstance(app).hasSubDevices(cam.getDeviceId()));
        DashCamJobs.tap(details.findViewById(R.id.tvUnBind));
        // The right button confirms the unbind.
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_confirm_unbind)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        // The unbind tip appears once the unbind has gone through.
        DashCamJobs.await(() -> DashCamJobs.dialogSaying(app.getString(R.string.dc_tire_dashcam_unbind_tips)) != null);
        assertFalse(DeviceDatabase.getInstance(app).hasSubDevices(cam.getDeviceId()));
        List<List<SubDevice>> onAccount = new ArrayList<>();
        // Asks the account for the camera's sub-devices. The callback adds each reply list to
        // onAccount, and an empty first list means none are left.
        new SubDeviceListService(app, (ResponseCallback2<List<SubDevice>>) onAccount::add).requestSubDeviceList(cam.getDeviceId());
        DashCamJobs.await(() -> !onAccount.isEmpty());
        assertTrue(onAccount.get(0).isEmpty());
        // The tip's single button closes the details page.
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_tire_dashcam_unbind_tips)).findViewById(com.mibetro.midrive.base.R.id.btn_single));
        assertTrue(details.isFinishing());
    }

    @Test
    public void tireSettingsStayOnTheirCameraWhenTurned() throws Exception {
        // The camera is put on its Wi-Fi before the settings screen is built for it.
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-tp-3", 70, 70001);
        DashCamJobs.onCameraWifi(app, cam);
        ActivityController<TirePressureSettingActivity> settings = Robolectric.buildActivity(TirePressureSettingActivity.class,
                TirePressureSettingActivity.createIntent(app, cam.getDeviceId(), "1")).setup();
        DashCamJobs.runFor(500);
        // the phone turns: the screen is made again from its saved state, for the same camera
        settings.recreate();
        DashCamJobs.runFor(500);
        // The recreated screen must stay open and list rows, so it still knows its camera.
        assertFalse(settings.get().isFinishing());
        assertTrue(((RecyclerView) settings.get().findViewById(R.id.recycleView)).getChildCount() > 0);
    }

    @Test
    public void anEditedSensorIdThatRepeatsAnotherIsNotSent() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-tp-4", 70, 70001);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Binds A8000001 to A8000004, and the returned SubDevice feeds the edit page below.
        SubDevice bound = bindFourSensors(cam);
        // the sensors' edit page, as the sub-device details open it
        com.mibetro.midrive.app.maintab.MainActivity main = Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup().get();
        Bundle edit = new Bundle();
        // param1 carries the bound SubDevice as JSON and param2 is true, alongside device_id, as
        // the sub-device details pass them.
        edit.putString("param1", JsonUtils.toJson(bound));
        edit.putBoolean("param2", true);
        edit.putString("device_id", cam.getDeviceId());
        SystemUtils.openFragmentActivity(main, AddSensorIdFragment.class, edit);
        CommonBaseActivity host = DashCamJobs.awaitScreen(app, CommonBaseActivity.class);
        DashCamJobs.runFor(1000);

        // the right front sensor replaced by the left front one's id, then saved
        DashCamJobs.tap(host.findViewById(R.id.ivRightFront));
        // Replacing a bound wheel asks first, and the right button confirms.
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.confirm_replace_tirepressure)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        DashCamJobs.tap(scan.findViewById(R.id.layerInput));
        InputSensorIdActivity byHand = Robolectric.buildActivity(InputSensorIdActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        ((EditText) ((ViewGroup) byHand.findViewById(R.id.etSensorId)).getChildAt(0)).setText("A8000001");
        DashCamJobs.runFor(300);
        DashCamJobs.tap(byHand.findViewById(R.id.tvSure));
        DashCamJobs.runFor(500);
        // The right front slot now shows A8000001, the same id as the left front.
        assertEquals("A8000001", ((TextView) host.findViewById(R.id.tvSensorIdTwo)).getText().toString());
        // Add is tapped with the repeated id in place.
        DashCamJobs.tap(host.findViewById(R.id.tvAdd));
        DashCamJobs.runFor(1000);

        // the account keeps the four different sensors
        List<List<SubDevice>> onAccount = new ArrayList<>();
        new SubDeviceListService(app, (ResponseCallback2<List<SubDevice>>) onAccount::add).requestSubDeviceList(cam.getDeviceId());
        DashCamJobs.await(() -> !onAccount.isEmpty());
        List<String> codes = new ArrayList<>();
        // Reads the codes of the first SubDevice in the account's reply.
        for (SubDevice.ContentBean wheel : onAccount.get(0).get(0).getContent()) {
            codes.add(wheel.getCode());
        }
        // The account still holds the original four ids in order, so the repeated id was not sent.
        assertEquals(Arrays.asList("A8000001", "A8000002", "A8000003", "A8000004"), codes);
    }

    /** Four sensors bound on the camera's account, as the add-sensor page binds them. */
    private SubDevice bindFourSensors(DBDevice cam) throws Exception {
        // Builds four wheels: ContentBean("A8000001", 1) through ContentBean("A8000004", 4).
        ArrayList<SubDevice.ContentBean> wheels = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            wheels.add(new SubDevice.ContentBean("A800000" + i, i));
        }
        // A one-element array holds the reply, because the lambda can only capture an effectively
        // final variable.
        SubDevice[] bound = new SubDevice[1];
        // The request passes 1 as its first argument, along with the camera's id and the four
        // wheels.
        new AddSubdeviceRequest(app, (ResponseCallback2<SubDevice>) s -> bound[0] = s).addSubdevice(1, cam.getDeviceId(), wheels);
        // Returns only after the callback has stored the account's SubDevice.
        DashCamJobs.await(() -> bound[0] != null);
        return bound[0];
    }
}
