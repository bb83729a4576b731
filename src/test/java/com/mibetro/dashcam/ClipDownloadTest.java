package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.DashCamJobs;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.dashcam.ui.view.TimeRuleView;
import com.mibetro.dashcam.ui.view.TimelineRecyclerView;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;
import com.mibetro.midrive.remote.FFmpegCMDService;
import com.mibetro.midrive.remote.FFmpegVideoInfo;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import stubdevice.DashCamServer;

/**
 * Job 2, a clip from the album's time line: the cut chosen around the play time is downloaded
 * from the camera, freed of its data track, cut to the chosen window and (across two clips)
 * joined by the FFmpeg service, and saved to the phone's album; a camera that stops answering
 * gives the failure message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class ClipDownloadTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        DashCamJobs.standIns();
    }

    @Test
    public void timelineCutIsDownloadedCutAndSaved() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-clip-1", 126, 126001);
        DashCamJobs.onCameraWifi(app, cam);
        // Robolectric binds nothing by itself: the app's binds reach its FFmpeg service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FFmpegCMDService.class),
                Robolectric.setupService(FFmpegCMDService.class).onBind(new Intent()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TimeLineAlbumFragment timeline = openTimeline(cam).getTimelineFragment();

        // the cut at the play time, the first clip's start: 10 s of it, video only
        FFmpegVideoInfo saved = download(timeline, 1);
        assertEquals(10_000, saved.durationMs);
        assertFalse(saved.hasDataTracks());
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.download_success), DashCamJobs.lastToast());

        // the camera stops answering: nothing is saved, the failure is shown
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(DashCamServer.HOST_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
        }
        try {
            assertEquals(null, download(timeline, 0));
            DashCamJobs.await(() -> app.getString(R.string.dc_download_video_failure).equals(DashCamJobs.lastToast()));
        } finally {
            System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        }

        // the axis scrolled to 3 s before the second clip: the last 13 s of the first and 7 s of the second, joined
        Map<String, ?> clips = new TreeMap<>((Map<String, ?>) DashCamJobs.field(timeline, "videoFilesByTime"));
        Date second = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).parse(new ArrayList<>(clips.keySet()).get(1));
        ((TimelineRecyclerView) timeline.getView().findViewById(R.id.rv_record_time)).scrollToTime(new Date(second.getTime() - 3000), false);
        DashCamJobs.runFor(2000);
        saved = download(timeline, 1);
        assertEquals(20_000, saved.durationMs);
        assertFalse(saved.hasDataTracks());
    }

    /** Scrolled along, the time line reuses its rows for other parts: each row spans its own part (recordings of 3, 1 and 2 minutes apart, then the camera's own); dragged, it shows the time it is moved to. */
    @Test
    public void timelineRowsSpanTheirOwnParts() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-clip-2", 126, 126001);
        File clip = new File(DashCamServer.sdRoot(), "sd/normal").listFiles()[0];
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        for (int minutesAgo : new int[]{12, 11, 10, 8, 6, 5}) {
            Files.copy(clip.toPath(), new File(clip.getParentFile(), name.format(new Date(now - minutesAgo * 60_000L)) + "_" + minutesAgo + ".MP4").toPath());
        }
        DashCamJobs.onCameraWifi(app, cam);
        DeviceAlbumActivity album = openTimeline(cam);
        TimelineRecyclerView axis = album.getTimelineFragment().getView().findViewById(R.id.rv_record_time);
        assertEquals(5, axis.getAdapter().getItemCount());
        for (int at = 0; at < axis.getAdapter().getItemCount(); at++) {
            axis.scrollToPosition(at);
            DashCamJobs.runFor(200);
            for (int row = 0; row < axis.getChildCount(); row++) {
                TimeRuleView rule = axis.getChildAt(row).findViewById(R.id.timeRule);
                assertEquals(rule.getTimePart().toString(), rule.getRuleCount() * rule.getUnitGap(), rule.getRuleWidth());
            }
        }
        // a drag along it shows the time under its centre line
        TextView time = album.getTimelineFragment().getView().findViewById(R.id.tv_record_time);
        String shown = time.getText().toString();
        long t = SystemClock.uptimeMillis();
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int step = 1; step <= 5; step++) {
            axis.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100 - step * 20, 10, 0));
        }
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, 10, 0));
        DashCamJobs.runFor(1000);
        assertNotEquals(shown, time.getText().toString());
    }

    /** The cut opened, cancelled and opened again: its time line keeps one edge spacing, not one per opening. */
    @Test
    public void reopenedCutKeepsOneEdgeSpacing() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-clip-3", 126, 126001);
        DashCamJobs.onCameraWifi(app, cam);
        TimeLineAlbumFragment timeline = openTimeline(cam).getTimelineFragment();
        for (int opened = 0; opened < 2; opened++) {
            DashCamJobs.tap(timeline.getView().findViewById(R.id.btn_download_video));
            DashCamJobs.runFor(1000);
            DashCamJobs.tap(timeline.getView().findViewById(R.id.tv_download_cancel));
            DashCamJobs.runFor(1000);
        }
        assertEquals(1, ((TimelineRecyclerView) timeline.getView().findViewById(R.id.rv_video_cut)).getItemDecorationCount());
    }

    /** A recording running past midnight, the axis at a minute of it after midnight: the cut opens on that recording's day. */
    @Test
    public void cutPastMidnightOpensOnItsRecordingsDay() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-clip-4", 126, 126001);
        File clip = new File(DashCamServer.sdRoot(), "sd/normal").listFiles()[0];
        Files.copy(clip.toPath(), new File(clip.getParentFile(), "20200101-235930_M.MP4").toPath());
        DashCamJobs.onCameraWifi(app, cam);
        TimeLineAlbumFragment timeline = openTimeline(cam).getTimelineFragment();
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        ((TimelineRecyclerView) timeline.getView().findViewById(R.id.rv_record_time)).scrollToTime(name.parse("20200102-000010"), false);
        DashCamJobs.runFor(2000);
        DashCamJobs.tap(timeline.getView().findViewById(R.id.btn_download_video));
        DashCamJobs.runFor(1000);
        TimelineRecyclerView cut = timeline.getView().findViewById(R.id.rv_video_cut);
        assertEquals("20200101-235930", name.format(cut.getData().get(0).getStartTime()));
    }

    /** From the app's home, the camera's album opened on its time line tab. */
    private DeviceAlbumActivity openTimeline(DBDevice cam) throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        DashCamJobs.openDevicePage(cam, "deviceAlbum");
        DashCamJobs.confirmAlbumTip(app);
        DeviceAlbumActivity album = DashCamJobs.awaitScreen(app, DeviceAlbumActivity.class);
        DashCamJobs.runFor(2000);
        DashCamJobs.tap(((TabLayout) album.findViewById(R.id.tab)).getTabAt(1).view);
        DashCamJobs.runFor(3000);
        return album;
    }

    /** Downloads the cut at the play time; the saved clip as the FFmpeg service describes it (null: none saved). */
    private FFmpegVideoInfo download(TimeLineAlbumFragment timeline, int added) throws Exception {
        List<String> before = new ArrayList<>();
        for (DBLocalMediaItem item : LocalMediaManager.getInstance(app).listByType((short) 0)) {
            before.add(item.getPath());
        }
        DashCamJobs.tap(timeline.getView().findViewById(R.id.btn_download_video));
        DashCamJobs.runFor(1000);
        DashCamJobs.tap(timeline.getView().findViewById(R.id.tv_download_confirm));
        Dialog progress = (Dialog) DashCamJobs.field(timeline, "downloadDialog");
        DashCamJobs.await(() -> !progress.isShowing());
        List<String> saved = new ArrayList<>();
        for (DBLocalMediaItem item : LocalMediaManager.getInstance(app).listByType((short) 0)) {
            if (!before.contains(item.getPath())) {
                saved.add(item.getPath());
            }
        }
        assertEquals(added, saved.size());
        if (added == 0) {
            return null;
        }
        FFmpegVideoInfo[] info = new FFmpegVideoInfo[1];
        FFmpegServiceClient.fetchVideoInfo(app, saved.get(0), r -> info[0] = r);
        DashCamJobs.await(() -> info[0] != null);
        return info[0];
    }
}
