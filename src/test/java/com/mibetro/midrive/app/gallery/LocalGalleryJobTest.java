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
import com.mibetro.midrive.app.gallery.video.LocalVideoFragment;
import com.mibetro.midrive.app.gallery.video.VideoPlayerListActivity;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.model.LocalMediaItem;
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
 * opens in the photo viewer, the video in the player list; an empty video file is refused.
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
        File file = new File(app.getCacheDir(), name);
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
