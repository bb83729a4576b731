/*
 * Drives the dashcam album entry from the main tab to the Wi-Fi connect screen and checks the two
 * outcomes of the camera Wi-Fi request. In each test, connectFromDeviceList builds MainActivity,
 * opens the camera's device page at its album entry, confirms the album tip and waits for
 * WifiConnectActivity. The test then answers the pending Wi-Fi request through DashCamJobs. It
 * waits until the connect screen is finishing before it reads which screen was started.
 */
package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 5, Wi-Fi connect: the device list's album entry with the phone off the camera's Wi-Fi asks
 * the system for the camera's access point; joined, the album opens; not found, the connect page
 * closes for the Flutter page that helps to connect by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class WifiConnectTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class, before the first test, so both tests share what it sets up.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    private WifiConnectActivity connectFromDeviceList(DBDevice cam) throws Exception {
        // The main tab is built and set up before the device page is opened from it, and
        // DashCamJobs then reaches the connect screen through the album entry.
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        DashCamJobs.openDevicePage(cam, "deviceAlbum");
        DashCamJobs.confirmAlbumTip(app);
        return DashCamJobs.awaitScreen(app, WifiConnectActivity.class);
    }

    @Test
    public void joinsTheCamerasWifiAndOpensTheAlbum() throws Exception {
        // Each test passes its own string (dc-wifi-1, dc-wifi-2), so the two tests put different
        // cameras on the account.
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-wifi-1", 70, 70001);
        WifiConnectActivity connect = connectFromDeviceList(cam);
        DashCamJobs.joinRequestedCameraWifi(app, cam);
        // Waiting for isFinishing lets the connect screen react to the joined network first;
        // reading the started intent earlier could find nothing yet.
        DashCamJobs.await(connect::isFinishing);
        // getNextStartedActivity takes the intent off the shadow's queue, so it is read once and
        // must be the album screen carrying the camera's deviceId.
        Intent album = shadowOf(connect).getNextStartedActivity();
        assertEquals(DeviceAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(cam.getDeviceId(), album.getStringExtra("deviceId"));
    }

    @Test
    public void cameraNotFoundShowsTheFailureHelp() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-wifi-2", 70, 70001);
        WifiConnectActivity connect = connectFromDeviceList(cam);
        // Answering false makes the request fail, so the screen finishes without starting the
        // album.
        DashCamJobs.answerCameraWifiRequest(app, cam, false);
        DashCamJobs.await(connect::isFinishing);
        // the Flutter help page for connecting by hand
        Intent help = StartTestSupport.awaitStartedScreen(app);
        // The help page is told apart only by its flutter_page_name extra, not by an activity
        // class.
        assertEquals("device.add.flutterWifiConnectHelpPage", help.getStringExtra("flutter_page_name"));
    }
}
