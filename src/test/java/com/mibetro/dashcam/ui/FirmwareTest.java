package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.fragment.ElectronicDogProvinceListFragment;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.utils.JsonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubdevice.DashCamServer;
import stubserver.CloudServer;

/**
 * Job 4, firmware: the device list's update entry finds the release the cloud publishes for the
 * camera's model, downloads the package, and the push hands it to the camera from the device
 * home, whose firmware page shows the camera's version and the new one and asks before pushing,
 * and the camera installs it; a package changed on the phone after download is refused: the app
 * says the push failed, the camera keeps its version.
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
        confirmPush(downloadAndOpenPush("dc-fw-1"));
        DashCamJobs.await(() -> DashCamJobs.dialogSaying(app.getString(R.string.dc_device_hisi_ota_push_success_info)) != null);
        assertEquals("3.4.5", DashCamServer.settings().get("softversion"));
    }

    @Test
    public void aPackageChangedOnThePhoneIsRefused() throws Exception {
        FWUpgradeActivity push = downloadAndOpenPush("dc-fw-2");
        // the package on the phone changed after download (one byte)
        File pkg = ((CloudDownloadHelper) DashCamJobs.field(push, "otaFileDownloader"))
                .getDownloadFile(((DBDeviceOtaInfo) DashCamJobs.field(push, "mainOtaInfo")).getFileUrl());
        Files.write(pkg.toPath(), "firmware 3.4.6".getBytes());
        confirmPush(push);
        DashCamJobs.await(() -> DashCamJobs.dialogSaying(app.getString(R.string.dc_device_hisi_ota_push_fail_info)) != null);
        assertEquals("1.0.0", DashCamServer.settings().get("softversion"));
    }

    @Test
    public void pushesSpeedCameraDataUnderItsOwnName() throws Exception {
        // a DR2821 on its Wi-Fi; speed-camera data 2 downloaded, the push page opened for it as the home opens it
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-fw-3", 105, 105001);
        DashCamJobs.onCameraWifi(app, cam);
        File data = File.createTempFile("edog", ".bin");
        Files.write(data.toPath(), "speed camera data 2".getBytes());
        DBDeviceOtaInfo edog = new DBDeviceOtaInfo();
        edog.setVersion("2");
        edog.setFileUrl(CloudServer.start() + "/files/edog-2");
        edog.setFileMd5(DashCamServer.md5(data));
        edog.setFileSize(data.length());
        FWUpgradeActivity push = Robolectric.buildActivity(FWUpgradeActivity.class, new Intent(app, FWUpgradeActivity.class)
                .putExtra("deviceId", cam.getDeviceId()).putExtra("dc_gofa_version", "1")
                .putExtra("gofa_ota_info", JsonUtils.toJson(edog))).setup().get();
        File pkg = ((CloudDownloadHelper) DashCamJobs.field(push, "otaFileDownloader")).getDownloadFile(edog.getFileUrl());
        pkg.getParentFile().mkdirs();
        Files.copy(data.toPath(), pkg.toPath());
        confirmPush(push);
        DashCamJobs.await(() -> DashCamJobs.dialogSaying(app.getString(R.string.dc_device_hisi_ota_push_success_info)) != null);
        // the camera holds it under the speed-camera data's name
        assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(DashCamServer.file("/sd/upgrade/DR2821_EDOG").toPath()));
    }

    /** The speed-camera data screen's province page, its view destroyed and made again while it stays on the screen (as a pager or the back stack does), shows again. */
    @Test
    public void speedCameraProvincePageShowsAgainWithANewView() throws Exception {
        ElectronicDogDataActivity screen = Robolectric.buildActivity(ElectronicDogDataActivity.class,
                ElectronicDogDataActivity.newIntent(app, "dc-fw-4")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = screen.getSupportFragmentManager();
        Fragment provinces = null;
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof ElectronicDogProvinceListFragment) {
                provinces = f;
            }
        }
        fragments.beginTransaction().detach(provinces).commitNow();
        fragments.beginTransaction().attach(provinces).commitNow();
        assertTrue(provinces.isAdded() && provinces.getView() != null && provinces.getView().findViewById(R.id.recycleView) != null);
    }

    private void confirmPush(FWUpgradeActivity push) throws InterruptedException {
        DashCamJobs.tap(push.findViewById(R.id.push));
        DashCamJobs.tap(DashCamJobs.dialogSaying(app.getString(R.string.dc_device_ota_push_alert)).findViewById(com.mibetro.midrive.base.R.id.btn_right));
    }

    /** A DR1300 on the account, release 3.4.5 downloaded, the push page opened from the device home. */
    private FWUpgradeActivity downloadAndOpenPush(String deviceId) throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, deviceId, 38, 38001);
        CloudServer.publishRelease(38, 38001, "3.4.5", "fixes", "firmware 3.4.5".getBytes());
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        DashCamJobs.openDevicePage(cam, "deviceUpdateOta");
        DeviceUpgradeActivity upgrade = DashCamJobs.awaitScreen(app, DeviceUpgradeActivity.class);
        TextView download = upgrade.findViewById(R.id.download);
        DashCamJobs.await(() -> app.getString(com.mibetro.midrive.base.R.string.downloada_now).equals(download.getText().toString()));
        assertEquals("3.4.5", ((TextView) upgrade.findViewById(R.id.plugin_view).findViewById(R.id.version)).getText().toString());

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
        assertEquals("3.4.5", ((TextView) push.findViewById(R.id.plugin_view).findViewById(R.id.version)).getText().toString());
        return push;
    }
}
