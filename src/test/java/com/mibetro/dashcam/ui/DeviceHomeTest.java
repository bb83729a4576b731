package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.DisabledCanClickImageView;
import com.mibetro.dashcam.ui.view.DvrStatusView;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.bus.LiveDataBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubdevice.DashCamServer;
import tv.danmaku.ijk.media.model.VideoPlayStatus;

/**
 * Job 1, the device home: the device list's live-preview entry opens it for a camera on the
 * account; it plays the camera's stream, shows the camera's DVR state and takes a snapshot that
 * the camera stores and the phone downloads. With no camera on the line it offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DeviceHomeTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    /** The device list behind the main screen opens the camera's live preview. */
    private MainActivity openHome(String deviceId) throws Exception {
        return openHome(deviceId, 70, 70001);
    }

    /** The device list opens the live preview of a camera of this model. */
    private MainActivity openHome(String deviceId, int type, int module) throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, deviceId, type, module);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        assertEquals(null, DashCamJobs.openDevicePage(cam, "rtspPreview"));
        return DashCamJobs.awaitScreen(app, MainActivity.class);
    }

    @Test
    public void playsTheCameraShowsItsStateAndTakesASnapshot() throws Exception {
        MainActivity home = openHome("dc-home-1");
        View shortRecord = home.findViewById(R.id.short_record);
        DashCamJobs.await(() -> shortRecord.isEnabled());
        // the controls a user taps are shown inside the window
        for (int id : new int[]{R.id.short_record, R.id.record_iv}) {
            View control = home.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue(control.isShown() && control.getHeight() > 0 && at[1] + control.getHeight() <= home.getWindow().getDecorView().getHeight());
        }

        assertEquals(VideoPlayStatus.playSuccess, LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).getValue());
        assertEquals(AppConstants.getPreviewUrl(), DashCamJobs.field(DashCamJobs.field(home, "videoViewer"), "mMediaUrl"));
        DvrStatusView dvr = home.findViewById(R.id.dvr_state);
        DashCamJobs.await(() -> dvr.getDvrStatus() != null);
        assertEquals("0", dvr.getDvrStatus().getSdstate());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Set<String> before = new HashSet<>(Arrays.asList(new File(DashCamServer.sdRoot(), "sd/photo").list()));
        shortRecord.performClick();
        DashCamJobs.await(() -> app.getString(R.string.dc_take_photo_success).equals(DashCamJobs.lastToast()));
        // the snapshot's "Home capturing" dialog closes with it, leaving the home usable
        assertEquals(null, DashCamJobs.dialogSaying(app.getString(R.string.dc_home_capturing)));
        Set<String> taken = new HashSet<>(Arrays.asList(new File(DashCamServer.sdRoot(), "sd/photo").list()));
        taken.removeAll(before);
        assertEquals(1, taken.size());
        String photo = taken.iterator().next();
        File downloaded = new File(app.getExternalCacheDir(), "download/" + photo);
        assertArrayEquals(Files.readAllBytes(new File(DashCamServer.sdRoot(), "sd/photo/" + photo).toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void mstarCameraTakesASnapshotThePhoneDownloads() throws Exception {
        // an MStar camera (DR3500) reports its snapshot in a state datagram the home's sniffer hears
        MainActivity home = openHome("dc-home-6", 68, 68001);
        View shortRecord = home.findViewById(R.id.short_record);
        DashCamJobs.await(() -> shortRecord.isEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Set<String> before = new HashSet<>(Arrays.asList(new File(DashCamServer.sdRoot(), "sd/photo").list()));
        DashCamJobs.tap(shortRecord);
        DashCamJobs.await(() -> app.getString(R.string.dc_take_photo_success).equals(DashCamJobs.lastToast()));
        Set<String> taken = new HashSet<>(Arrays.asList(new File(DashCamServer.sdRoot(), "sd/photo").list()));
        taken.removeAll(before);
        assertEquals(1, taken.size());
        String photo = taken.iterator().next();
        assertArrayEquals(Files.readAllBytes(new File(DashCamServer.sdRoot(), "sd/photo/" + photo).toPath()),
                Files.readAllBytes(new File(app.getExternalCacheDir(), "download/" + photo).toPath()));
    }

    @Test
    public void unreachableCameraOffersARetryThatConnects() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(DashCamServer.HOST_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
        }
        MainActivity home;
        try {
            home = openHome("dc-home-2");
            DashCamJobs.runFor(8000);
            assertEquals(app.getString(R.string.dc_connect_retry), ((TextView) home.findViewById(R.id.status_tx)).getText().toString());
            assertFalse(home.findViewById(R.id.short_record).isEnabled());
        } finally {
            System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        }
        // the camera is back: the retry icon connects and the preview plays
        home.findViewById(R.id.status_icon).performClick();
        DashCamJobs.runFor(3000);
        assertEquals(VideoPlayStatus.playSuccess, LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).getValue());
        assertTrue(home.findViewById(R.id.short_record).isEnabled());
    }

    /** A Wi-Fi channel chosen on the phone for a 5 GHz Hisi camera (DR1800 Intl) that reports none set is sent to it as its home loads; its card keeps its recordings. */
    @Test
    public void hisiHomeSendsTheChosenWifiChannel() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-home-chn", 79, 79002);
        Map<String, Object> args = new HashMap<>();
        args.put("did", cam.getDeviceId());
        args.put("channelIndex", 1);
        args.put("channelLabel", "1");
        assertEquals(null, DashCamJobs.fromFlutter("saveWifiChannel", args));
        String[] recordings = new File(DashCamServer.sdRoot(), "sd/normal").list();
        DashCamJobs.onCameraWifi(app, cam);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        assertEquals(null, DashCamJobs.openDevicePage(cam, "rtspPreview"));
        DashCamJobs.awaitScreen(app, MainActivity.class);
        DashCamJobs.await(() -> "1".equals(DashCamServer.settings().get("wifiChannel")));
        assertTrue(recordings.length > 0);
        assertArrayEquals(recordings, new File(DashCamServer.sdRoot(), "sd/normal").list());
    }

    /** A Hisi camera's home (DR1300) shows below the preview only controls that take a tap where they are drawn. */
    @Test
    public void hisiHomeShowsOnlyControlsThatWork() throws Exception {
        showsOnlyControlsThatWork(openHome("dc-home-3", 38, 38001));
    }

    /** So do the homes of model group 5: a Hisi camera (70/70001) and an MStar DR3500 (68/68001). */
    @Test
    public void groupFiveHomesShowOnlyControlsThatWork() throws Exception {
        showsOnlyControlsThatWork(openHome("dc-home-4", 70, 70001));
        showsOnlyControlsThatWork(openHome("dc-home-5", 68, 68001));
    }

    /** Once the camera is ready, each control shown below the preview takes a touch where it is drawn (cancelled, so no control acts) and is enabled (the camera toggle says why not, Ota waits for a newer firmware). */
    private void showsOnlyControlsThatWork(MainActivity home) throws Exception {
        DashCamJobs.await(() -> home.findViewById(R.id.short_record).isEnabled());
        View preview = home.findViewById(R.id.video_preview_container);
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        List<View> shown = new ArrayList<>();
        shownBelow(home.findViewById(android.R.id.content), at[1] + preview.getHeight(), shown);
        assertFalse(shown.isEmpty());
        View window = home.getWindow().getDecorView();
        for (View view : shown) {
            view.getLocationInWindow(at);
            String name = String.valueOf(view);
            View control = view;
            while (!control.isClickable() && control.getParent() instanceof View) {
                control = (View) control.getParent();
            }
            assertTrue(name + " does something", control.hasOnClickListeners() && (control.isEnabled() || control instanceof DisabledCanClickImageView || control.getId() == R.id.ota));
            long now = SystemClock.uptimeMillis();
            assertTrue(name + " takes a tap", window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0)));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** The shown views (not their layouts, nor leaves that draw no image, text or background) that lie below this height of the window. */
    private static void shownBelow(View view, int top, List<View> found) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof ViewGroup && !view.isClickable()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownBelow(((ViewGroup) view).getChildAt(i), top, found);
            }
        } else if (at[1] >= top && (view instanceof ViewGroup || view instanceof TextView || view.getBackground() != null
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null)) {
            found.add(view);
        }
    }

    /** The pan-tilt camera's (DR4800) turn button, held until the camera turns and then dragged off: the camera is told to stop once, then nothing more. */
    @Test
    public void ptzButtonDraggedOffStopsTheTurnOnce() throws Exception {
        // a camera with Bluetooth opens its home once the phone is on its Wi-Fi
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-home-ptz", 86, 86002);
        DashCamJobs.onCameraWifi(app, cam);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        assertEquals(null, DashCamJobs.openDevicePage(cam, "rtspPreview"));
        MainActivity home = DashCamJobs.awaitScreen(app, MainActivity.class);
        DashCamJobs.await(() -> home.findViewById(R.id.short_record).isEnabled());
        DashCamJobs.tap(home.findViewById(R.id.rotate_camera_iv));
        View button = ((Fragment) DashCamJobs.field(home, "contentFragment")).getView().findViewById(R.id.ptzControl).findViewById(R.id.ivLeft);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DashCamJobs.runFor(1500);
        // held: the camera turns (action 1); dragged off: it stops (action 2)
        assertEquals("1", DashCamServer.settings().get("ptz_p2"));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1600, MotionEvent.ACTION_MOVE, -50, 5, 0));
        DashCamJobs.runFor(500);
        assertEquals("2", DashCamServer.settings().get("ptz_p2"));
        // further moves off the button and the release send the camera nothing
        DashCamServer.putSetting("ptz_p2", "stopped");
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 2200, MotionEvent.ACTION_MOVE, -80, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 2300, MotionEvent.ACTION_UP, -80, 5, 0));
        DashCamJobs.runFor(500);
        assertEquals("stopped", DashCamServer.settings().get("ptz_p2"));
    }

    /** The preview's alert shows until closed: its close draws an image, and a tap on it closes the alert. */
    @Test
    public void previewAlertShowsACloseThatClosesIt() throws Exception {
        MainActivity home = openHome("dc-home-alert");
        View alert = home.findViewById(R.id.layout_compressed_alert);
        ImageView close = alert.findViewById(R.id.iv_close);
        DashCamJobs.await(() -> alert.isShown());
        assertTrue(close.getDrawable() != null && close.getDrawable().getIntrinsicWidth() > 0 && close.getDrawable().getIntrinsicHeight() > 0);
        DashCamJobs.tap(close);
        assertFalse(alert.isShown());
    }
}
