package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.InputSensorIdActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.ThresholdValueFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.utils.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubdevice.DashCamServer;

/**
 * Job 8, tire pressure over the dash cam: the device card's tire entry opens the sensor page; each
 * wheel's sensor id is typed by hand (a malformed one is refused); adding the four binds them on
 * the account, and connecting to the camera binds them there and shows its readings; the tire
 * settings change the camera's pressure threshold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class TirePressureTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    /** Types a sensor id on the by-hand page and confirms it; returns whether the page took it. */
    private boolean typeSensorId(CommonBaseActivity host, int slot, String id) throws Exception {
        DashCamJobs.tap(host.findViewById(slot));
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        DashCamJobs.tap(scan.findViewById(R.id.layerInput));
        InputSensorIdActivity byHand = Robolectric.buildActivity(InputSensorIdActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        ViewGroup cells = byHand.findViewById(R.id.etSensorId);
        ((EditText) cells.getChildAt(0)).setText(id);
        DashCamJobs.runFor(300);
        if (!byHand.findViewById(R.id.tvSure).isEnabled()) {
            return false;
        }
        DashCamJobs.tap(byHand.findViewById(R.id.tvSure));
        DashCamJobs.runFor(500);
        return true;
    }

    @Test
    public void sensorsTypedByHandAreBound() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-tp-1", 70, 70001);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        com.mibetro.midrive.app.maintab.MainActivity main = Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup().get();
        Bundle card = new Bundle();
        card.putString("device_id", cam.getDeviceId());
        SystemUtils.openFragmentActivity(main, AddSensorIdFragment.class, card);
        CommonBaseActivity host = DashCamJobs.awaitScreen(app, CommonBaseActivity.class);
        DashCamJobs.runFor(1000);

        assertFalse(typeSensorId(host, R.id.tvAddSensorOne, "B1000001"));
        assertEquals(app.getString(R.string.dc_the_format_of_the_sensor_ID_is_incorrect), DashCamJobs.lastToast());
        int[] slots = {R.id.tvAddSensorOne, R.id.tvAddSensorTwo, R.id.tvAddSensorThree, R.id.tvAddSensorFour};
        for (int i = 0; i < 4; i++) {
            typeSensorId(host, slots[i], "A900000" + (i + 1));
        }
        DashCamJobs.tap(host.findViewById(R.id.tvAdd));
        DashCamJobs.await(() -> DashCamJobs.dialogSaying(app.getString(R.string.dc_guide_connect_dashcam_add_sensor)) != null);

        // go connect: on the camera's Wi-Fi the tire page opens and binds the four sensors on the camera
        DashCamJobs.onCameraWifi(app, cam);
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_guide_connect_dashcam_add_sensor)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        WifiConnectActivity connect = DashCamJobs.awaitScreen(app, WifiConnectActivity.class);
        DashCamJobs.await(connect::isFinishing);
        TirePressureMainActivity tires = Robolectric.buildActivity(TirePressureMainActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        DashCamJobs.await(() -> "A9000004".equals(DashCamServer.settings().get("car")));
        assertEquals(Arrays.asList("A9000001", "A9000002", "A9000003", "A9000004"), Arrays.asList(DashCamServer.settings().get("did"),
                DashCamServer.settings().get("num"), DashCamServer.settings().get("name"), DashCamServer.settings().get("car")));
        // the camera's reading of each wheel is drawn (2.4: ones, dot and tenths digits shown)
        DashCamJobs.runFor(1000);
        assertEquals(View.VISIBLE, tires.findViewById(R.id.car_left_front_data).findViewById(R.id.pressure_digital_dot).getVisibility());
        assertFalse(tires.isFinishing());

        // the tire settings: the front wheels' standard pressure, 2.4 bar on the camera, set to 2.6
        DashCamJobs.tap(tires.findViewById(R.id.title_bar_more));
        TirePressureSettingActivity settings = DashCamJobs.awaitScreen(app, TirePressureSettingActivity.class);
        DashCamJobs.runFor(500);
        DashCamJobs.tap(((RecyclerView) settings.findViewById(R.id.recycleView)).getChildAt(0));
        DashCamJobs.await(() -> settings.getSupportFragmentManager().findFragmentByTag(ThresholdValueFragment.class.getName()) != null);
        RecyclerView values = settings.getSupportFragmentManager().findFragmentByTag(ThresholdValueFragment.class.getName()).getView().findViewById(R.id.recycleView);
        DashCamJobs.runFor(500);
        // under the unit header, the front wheels' row
        assertEquals("2.4 BAR", ((TextView) values.getChildAt(1).findViewById(R.id.value)).getText().toString());
        DashCamJobs.tap(values.getChildAt(1));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.content)).setValue(26);
        DashCamJobs.tap(picker.findViewById(R.id.btn_right));
        DashCamJobs.await(() -> "260".equals(DashCamServer.settings().get("press_f")));
        assertEquals("240", DashCamServer.settings().get("press_r"));
        DashCamJobs.runFor(300);
        assertEquals("2.6 BAR", ((TextView) values.getChildAt(1).findViewById(R.id.value)).getText().toString());
    }
}
