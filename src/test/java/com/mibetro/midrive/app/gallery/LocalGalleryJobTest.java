package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.gallery.publish.RsMergeFragment;
import com.mibetro.midrive.app.gallery.video.LocalVideoFragment;
import com.mibetro.midrive.app.gallery.video.VideoPlayerListActivity;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.utils.RouterUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.disposables.Disposable;

import tv.danmaku.ijk.media.viewer.Mp4DataReader;

/**
 * The local album (from the Flutter mine page) of what the dash cam saved into it: the photo
 * opens in the photo viewer, the video in the player list; an empty video file is refused; a
 * clip with a GPS track shows the car driving along it on the clip's map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class LocalGalleryJobTest {
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
        ScreenDriver.withoutMediaProvider();
    }

    @AfterClass
    public static void mediaProviderBack() {
        ScreenDriver.withMediaProvider();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        driver = new ScreenDriver(app);
        driver.openMain();
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /** A file the dash cam's album hands to the app's album (type 0 a video, 1 a photo). */
    private void save(String name, short type, byte[] data) throws Exception {
        save(new File(app.getCacheDir(), name), type, data, null);
    }

    /** The same, for a file at this place, with the clip's GPS track file (or none). */
    private void save(File file, short type, byte[] data, File track) throws Exception {
        String name = file.getName();
        if (data == null) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            Files.write(file.toPath(), data);
        }
        LocalMediaItem item = new LocalMediaItem();
        item.setName(name);
        item.setPath(file.getAbsolutePath());
        item.setType(type);
        item.setSize(file.length());
        item.setCreateTimeStamp(System.currentTimeMillis());
        item.setDeviceId("dc-1");
        item.setDeviceType(47);
        item.setDeviceModule(47001);
        item.setHevc(false);
        item.setExtFile(track == null ? null : track.getAbsolutePath());
        int before = LocalMediaManager.getInstance(app).listByType(type).size();
        RouterUtils.getService(ILocalGalleryProvide.class).onMediaSelected(item, true);
        ScreenDriver.await(() -> LocalMediaManager.getInstance(app).listByType(type).size() > before);
    }

    /** The album's cells of one kind (a video cell shows its time). */
    private static List<View> cells(View root, boolean videos) {
        List<View> found = new ArrayList<>();
        if (root.getId() == R.id.image && root.isShown()) {
            View time = ((View) root.getParent()).findViewById(R.id.time);
            if ((time.getVisibility() == View.VISIBLE) == videos) {
                found.add((View) root.getParent());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(cells(((ViewGroup) root).getChildAt(i), videos));
            }
        }
        return found;
    }

    @Test
    public void savedPhotoOpensInTheViewerAndVideoInThePlayer() throws Exception {
        save("trip.jpg", (short) 1, null);
        save("clip.mp4", (short) 0, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Activity album = driver.pushNativeRoute("mine.native.localeGallery", null);
        assertTrue(album instanceof LocalGalleryActivity);

        List<View> photos = cells(album.getWindow().getDecorView(), false);
        assertEquals(1, photos.size());
        ScreenDriver.tap(photos.get(0));
        Activity viewer = driver.follow();
        assertTrue(viewer instanceof PhotoViewerActivity);
        viewer.finish();
        driver.back(false);

        List<View> videos = cells(album.getWindow().getDecorView(), true);
        assertEquals(1, videos.size());
        ScreenDriver.tap(videos.get(0));
        assertTrue(driver.follow() instanceof VideoPlayerListActivity);
    }

    /** A saved clip opened from the album in the player, which has started it. */
    private Activity openClip() throws Exception {
        save("clip.mp4", (short) 0, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Activity album = driver.pushNativeRoute("mine.native.localeGallery", null);
        ScreenDriver.tap(cells(album.getWindow().getDecorView(), true).get(0));
        Activity player = driver.follow();
        ScreenDriver.settle();
        return player;
    }

    @Test
    public void seekBarLetGoAtTheEndOfAClipWithNoLength() throws Exception {
        Activity player = openClip();
        // the player reports a length of 0: the thumb dragged to the end and let go
        SeekBar bar = player.findViewById(R.id.portrait_controller_progress);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 1 : bar.getWidth(), 1, 0));
        }
        ScreenDriver.settle();
        assertFalse(player.isFinishing());
    }

    @Test
    public void clipsPositionTimerIsReplacedOnReplayAndEndsWithThePlayer() throws Exception {
        Activity player = openClip();
        LocalVideoFragment page = null;
        for (Fragment fragment : ((FragmentActivity) player).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalVideoFragment) {
                page = (LocalVideoFragment) fragment;
            }
        }
        Disposable first = ReflectionHelpers.getField(page, "positionDisposable");
        // the page is played again, as when it is selected once more
        page.releaseVideo();
        ScreenDriver.settle();
        Disposable second = ReflectionHelpers.getField(page, "positionDisposable");
        assertTrue(first.isDisposed());
        assertFalse(second.isDisposed());
        player.finish();
        driver.back(false);
        assertTrue(second.isDisposed());
    }

    /** A clip saved with its RS records offers their export, which opens the export screen. */
    @Test
    public void exportOfAClipWithRsRecordsOpensTheExportScreen() throws Exception {
        File rsd = new File(app.getCacheDir(), "clip.rsd");
        Files.write(rsd.toPath(), new byte[45]);
        save(new File(app.getCacheDir(), "clip.mp4"), (short) 0, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, rsd);
        Activity album = driver.pushNativeRoute("mine.native.localeGallery", null);
        ScreenDriver.tap(cells(album.getWindow().getDecorView(), true).get(0));
        Activity player = driver.follow();
        ScreenDriver.settle();
        ScreenDriver.tap(player.findViewById(R.id.exportRsVideo));
        Activity export = driver.follow();
        assertTrue(export instanceof CommonBaseActivity);
        assertTrue(((FragmentActivity) export).getSupportFragmentManager().getFragments().get(0) instanceof RsMergeFragment);
    }

    /**
     * A clip the dash cam saved into the album's folder with its GPS track (one point every two
     * seconds, heading north): while it plays, the car on its map drives along the track.
     */
    @Test
    public void carOnTheMapOfAClipWithATrackDrivesAlongIt() throws Exception {
        int seconds = 20;
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        assertTrue(dcim.isDirectory() || dcim.mkdirs());
        File clip = new File(dcim, "drive.mp4");
        // the device's media extractor reads the clip's length
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setLong(android.media.MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(
                org.robolectric.shadows.util.DataSource.toDataSource(clip.getAbsolutePath()), format, new byte[1]);
        // the RS records (see RsData): valid GPS fixes from 31°12.000'N 121°30.000'E, 0.006' apart
        ByteBuffer track = ByteBuffer.allocate(45 * seconds / 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < seconds / 2; i++) {
            track.putShort((short) 1).putInt(45).putLong(0).putShort((short) 1920).putShort((short) 1080)
                    .put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 'A')
                    .putInt(311200000 + 600 * i).putInt(1213000000).putShort((short) 40).putShort((short) 0).putShort((short) 0)
                    .put(new byte[9]);
        }
        File rsd = new File(app.getCacheDir(), "drive.rsd");
        Files.write(rsd.toPath(), track.array());
        save(clip, (short) 0, mp4Of(seconds), rsd);

        Activity album = driver.pushNativeRoute("mine.native.localeGallery", null);
        ScreenDriver.tap(cells(album.getWindow().getDecorView(), true).get(0));
        Activity player = driver.follow();
        double start = 31 + 12.000 / 60;
        ScreenDriver.await(() -> carLatitude(player) > start + 0.00005);
    }

    /** An MP4 that holds only its length (moov/mvhd: time scale 1000, duration). */
    private static byte[] mp4Of(int seconds) {
        return box("moov", box("mvhd", new byte[12], ByteBuffer.allocate(8).putInt(1000).putInt(seconds * 1000).array()));
    }

    /** The latitude of the car marker (drawn at scale 3) on the clip's map, or 0 while none is drawn. */
    private static double carLatitude(Activity player) {
        com.mapbox.maps.MapView map = ScreenDriver.findOfType(player.getWindow().getDecorView(), com.mapbox.maps.MapView.class);
        if (map == null) {
            return 0;
        }
        try {
            java.lang.reflect.Field managers = com.mapbox.maps.plugin.annotation.AnnotationPlugin.class.getDeclaredField("managers");
            managers.setAccessible(true);
            Object plugin = map.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
            for (Object manager : (List<?>) managers.get(plugin)) {
                if (manager instanceof com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager) {
                    for (com.mapbox.maps.plugin.annotation.generated.PointAnnotation marker
                            : ((com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager) manager).getAnnotations()) {
                        if (Double.valueOf(3).equals(marker.getIconSize())) {
                            return marker.getPoint().latitude();
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return 0;
    }

    /** An MP4 box: its size, its type, then the parts. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(type.getBytes());
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return ByteBuffer.allocate(4 + out.size()).putInt(4 + out.size()).put(out.toByteArray()).array();
    }

    @Test
    public void clipsMasterWatermarkIsReadFromItsMetaBox() throws Exception {
        String mark = "{\"supportMark\":true}";
        // moov/udta/meta: version and flags, a handler box, then cust holding the data box
        byte[] meta = box("meta", new byte[4], box("hdlr", new byte[8]), box("cust", box("data", new byte[8], mark.getBytes())));
        File clip = new File(app.getCacheDir(), "mark.mp4");
        Files.write(clip.toPath(), box("moov", box("udta", meta)));
        assertEquals(mark, new Mp4DataReader().parseMWMV2(clip));
    }

    @Test
    public void emptyVideoFileIsRefused() throws Exception {
        save("broken.mp4", (short) 0, new byte[0]);
        Activity album = driver.pushNativeRoute("mine.native.localeGallery", null);
        ScreenDriver.tap(cells(album.getWindow().getDecorView(), true).get(0));
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.illegal_video), ScreenDriver.lastToast());
    }
}
