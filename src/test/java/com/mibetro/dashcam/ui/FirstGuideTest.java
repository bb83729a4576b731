package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdevice.DashCamServer;

/**
 * Job 6, the first-use guide: a camera still in guide mode, opened from the device list on its
 * Wi-Fi, leads to the guide (welcome, buttons, parking while the car is off, voice control, done); Next on the
 * last page stores the camera and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class FirstGuideTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    @Test
    public void guideRunsToItsEnd() throws Exception {
        // the voice page's pulse loops for as long as it shows: frames run only as the clock is advanced
        ShadowChoreographer.setPaused(true);
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-guide-1", 93, 93001);
        DashCamServer.putSetting("guidemode", "1");
        DashCamJobs.onCameraWifi(app, cam);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        DashCamJobs.openDevicePage(cam, "deviceAlbum");
        DashCamJobs.confirmAlbumTip(app);
        DeviceGuideActivity guide = DashCamJobs.awaitScreen(app, DeviceGuideActivity.class);
        List<String> pages = new ArrayList<>();
        while (!pages.contains("CompleteGuideFragment") && pages.size() < 10) {
            DashCamJobs.runFor(1500);
            // the page the guide's container shows (a headless library fragment may have been added after it), once its Next is there
            DashCamJobs.await(() -> shownPage(guide) != null && shownPage(guide).getView() != null && shownPage(guide).getView().findViewById(R.id.next) != null);
            Fragment page = shownPage(guide);
            pages.add(page.getClass().getSimpleName());
            DashCamJobs.tap(page.getView().findViewById(R.id.next));
        }
        assertEquals(Arrays.asList("WelcomeGuideFragment", "PowerButtonGuideFragment", "PowerButtonGuideFragment",
                "StationaryCarGuideFragment", "VoiceGuideFragment2", "CompleteGuideFragment"), pages);
        // Next on the last page stores the guided camera and closes the guide
        DashCamJobs.await(guide::isFinishing);
        assertNotNull(DeviceDatabase.getInstance(app).getDeviceInfo(cam.getDeviceId()));
    }

    private static Fragment shownPage(DeviceGuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(com.mibetro.midrive.base.R.id.base_content);
    }
}
