/*
 * Walks a signed-in camera, reached on its Wi-Fi, into its settings screen and drives three rows
 * through the screen's presenter instead of tapping them: About, the Wi-Fi password dialog and SD
 * format. Each step is checked against the UI or against DashCamServer's state, meaning its
 * settings map and the files under its SD root. The format step changes that shared server state,
 * so it runs inside try/finally with a reset.
 */
package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.presenter.impl.HisiSettingPresenter;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubdevice.DashCamServer;

/**
 * Job 3, the device's own pages behind its settings (opened from the device list while on the
 * camera's Wi-Fi): About shows the camera's firmware, the Wi-Fi password dialog refuses a short
 * password and sets a valid one on the camera, and formatting the SD card empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class DeviceInfoTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    @Test
    public void aboutWifiPasswordAndSdFormat() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-info-1", 70, 70001);
        DashCamJobs.onCameraWifi(app, cam);
        // setup() takes the main tab activity through create, start and resume. The device page is
        // opened only after that.
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        DashCamJobs.openDevicePage(cam, "deviceSetting");
        CommonRedesignSettingActivity settings = DashCamJobs.awaitScreen(app, CommonRedesignSettingActivity.class);
        // Gives the settings screen's pending work three seconds before its presenter is read.
        DashCamJobs.runFor(3000);
        // what a tap on a settings row does
        HisiSettingPresenter rows = (HisiSettingPresenter) DashCamJobs.field(settings, "presenter");

        rows.onMenuSelected(SettingMenu.ABOUT);
        // The About screen is not started by itself. The intent the settings screen recorded as
        // its next start is built into an AboutActivity here.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView info = about.findViewById(R.id.recyclerView);
        boolean firmwareShown = false;
        // Only rows already laid out as children are checked. The |= keeps the flag true once any
        // row's value matches.
        for (int i = 0; i < info.getChildCount(); i++) {
            firmwareShown |= "v1.0.0.20240101".equals(((TextView) info.getChildAt(i).findViewById(R.id.tv_value)).getText().toString());
        }
        assertTrue("the camera's firmware version", firmwareShown);

        rows.onMenuSelected(SettingMenu.SET_WIFI_PASSPORT);
        Dialog password = DashCamJobs.dialogSaying(app.getString(R.string.dc_wifi_passport_title));
        ((EditText) password.findViewById(R.id.old_passport)).setText("12345678");
        ((EditText) password.findViewById(R.id.new_passport)).setText("short");
        ((EditText) password.findViewById(R.id.new_passport_confirm)).setText("short");
        DashCamJobs.tap(password.findViewById(R.id.btn_right));
        // The five-letter password is refused with a toast. The same dialog's fields are then
        // filled again for the second try.
        assertEquals(app.getString(R.string.dc_setting_new_passport_wrong), DashCamJobs.lastToast());
        ((EditText) password.findViewById(R.id.new_passport)).setText("abcd1234");
        ((EditText) password.findViewById(R.id.new_passport_confirm)).setText("abcd1234");
        DashCamJobs.tap(password.findViewById(R.id.btn_right));
        // The camera's setting changes asynchronously, so the test waits until DashCamServer's
        // "password" entry reads the new value.
        DashCamJobs.await(() -> "abcd1234".equals(DashCamServer.settings().get("password")));

        try {
            // Proves the card holds recordings first, so the missing folder awaited below shows a
            // real wipe.
            assertTrue(new File(DashCamServer.sdRoot(), "sd/normal").list().length > 0);
            rows.onMenuSelected(SettingMenu.SD_FORMAT);
            DashCamJobs.await(() -> !new File(DashCamServer.sdRoot(), "sd/normal").exists());
        } finally {
            // the camera as it started, for the other tests that read its card
            DashCamServer.reset();
        }
    }
}
