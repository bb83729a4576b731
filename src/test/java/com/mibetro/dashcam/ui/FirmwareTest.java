package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.CloudServer;

/**
 * Job 4, firmware: the device list's update entry finds the release the cloud publishes for the
 * camera's model, downloads the package, and the push hands it to the camera from the device
 * home, whose firmware page shows the camera's version and the new one and asks before pushing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class FirmwareTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    @Test
    public void downloadsTheReleaseAndPushesItToTheCamera() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-fw-1", 70, 70001);
        byte[] firmware = "firmware 2.0.0".getBytes();
        CloudServer.publishRelease(70, 70001, "2.0.0", "fixes", firmware);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        DashCamJobs.openDevicePage(cam, "deviceUpdateOta");
        DeviceUpgradeActivity upgrade = DashCamJobs.awaitScreen(app, DeviceUpgradeActivity.class);
        TextView download = upgrade.findViewById(R.id.download);
        DashCamJobs.await(() -> app.getString(com.mibetro.midrive.base.R.string.downloada_now).equals(download.getText().toString()));
        assertEquals("2.0.0", ((TextView) upgrade.findViewById(R.id.plugin_view).findViewById(R.id.version)).getText().toString());

        DashCamJobs.tap(download);
        // the phone is on mobile data: the download asks first
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(com.mibetro.midrive.base.R.string.download_4g_alert)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        DashCamJobs.await(() -> app.getString(R.string.dc_device_ota_direct_push).equals(download.getText().toString()));
        // on the camera's Wi-Fi to push
        DashCamJobs.onCameraWifi(app, cam);
        DashCamJobs.tap(download);
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_device_ota_direct_push_alert)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
        DashCamJobs.awaitScreen(app, MainActivity.class);
        DashCamJobs.runFor(3000);
        // the home's tips come one after the other: the card-lock tip, then the new firmware
        Dialog tips = DashCamJobs.dialogSaying(app.getString(R.string.dc_tip_device_lock));
        DashCamJobs.tap(tips.findViewById(R.id.btn_single));
        DashCamJobs.tap(DashCamJobs.findText(tips.getWindow().getDecorView(), app.getString(R.string.dc_home_goto_push)).get(0));
        FWUpgradeActivity push = DashCamJobs.awaitScreen(app, FWUpgradeActivity.class);
        DashCamJobs.runFor(1000);
        assertEquals("1.0.0", ((TextView) push.findViewById(R.id.device_plugin_version_tv)).getText().toString());
        assertEquals("2.0.0", ((TextView) push.findViewById(R.id.plugin_view).findViewById(R.id.version)).getText().toString());
        DashCamJobs.tap(push.findViewById(R.id.push));
        assertTrue(DashCamJobs.dialogSaying(app.getString(R.string.dc_device_ota_push_alert)) != null);
    }
}
