/*
 * Robolectric tests that drive publishing end to end against the test cloud. Each test starts from
 * a fresh account on Wi-Fi with two saved photos in the gallery, and walks the personal page,
 * gallery, location, trim and publish screens through ScreenDriver. Each then checks the outcome
 * twice: on screen, through a toast or the personal page, and in the cloud through homeFeeds. The
 * photo path picks both saved photos. The video path first makes a real clip with the bundled
 * FFmpeg engine, then probes the uploaded file's duration with the same engine.
 */
package com.mibetro.midrive.app.gallery.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.shortvideo.QiniuUploadService;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MaiCommonResult;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;


/**
 * Publishing from the personal page: its empty list offers to publish, the gallery picks the
 * photos a dash cam saved, a place near the phone is picked on the location page, the publish
 * screen checks the text, uploads each photo and creates the feed, and the personal page then lists it. A refused word stops it at the text check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class PublishJobTest {
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Made anew in each test's setup, so no screen state carries over from an earlier test.
     */
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
        // Turned back on by mediaProviderBack once every test in the class has run.
        ScreenDriver.withoutMediaProvider();
    }

    @AfterClass
    public static void mediaProviderBack() {
        ScreenDriver.withMediaProvider();
    }

    /**
     * Order matters: the app must have started before an account can log in. The upload action is
     * bound before any screen opens. The two photos are saved only after the main screen is up.
     */
    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        driver = new ScreenDriver(app);
        // Binds to this action reach the upload service class in the same process, so uploads go
        // to the test cloud.
        driver.serveBinds("com.mibetro.midrive.action.qiniuuploadservice", QiniuUploadService.class);
        driver.openMain();
        savePhoto("trip-1.jpg");
        savePhoto("trip-2.jpg");
    }

    @After
    public void forgetCloud() {
        // homeFeeds asserts exact counts (1 and 0), which holds only because the cloud is reset
        // after each test and each test logs in a new account.
        StartTestSupport.resetCloud();
    }

    /** A photo the dash cam's album hands to the app's gallery (as its save button does). */
    private void savePhoto(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A blank 64×48 JPEG is enough: the gallery needs a readable image file, not real content.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        LocalMediaItem item = new LocalMediaItem();
        item.setName(name);
        item.setPath(file.getAbsolutePath());
        item.setType((short) 1);
        item.setSize(file.length());
        item.setCreateTimeStamp(System.currentTimeMillis());
        item.setDeviceId("dc-1");
        item.setDeviceType(47);
        item.setDeviceModule(47001);
        // The handoff to the gallery is asynchronous. Waiting for the photo count to grow past its
        // earlier value confirms this item landed, whatever was already listed.
        int before = LocalMediaManager.getInstance(app).listByType((short) 1).size();
        RouterUtils.getService(ILocalGalleryProvide.class).onMediaSelected(item, true);
        ScreenDriver.await(() -> LocalMediaManager.getInstance(app).listByType((short) 1).size() > before);
    }

    /** From the personal page's empty list to the publish screen with the two photos picked. */
    private Activity pickPhotosToPublish() {
        Activity personal = driver.pushNativeRoute("mine.native.personalPage", null);
        // With no feeds yet, the personal page shows its empty-list action, which opens the
        // gallery in pick mode.
        ScreenDriver.tap(personal.findViewById(R.id.txt_action));
        Activity gallery = driver.follow();
        assertTrue(gallery instanceof LocalGalleryActivity);
        // the photo cells offer a check box in pick mode
        List<android.view.View> boxes = new java.util.ArrayList<>();
        collect(gallery.getWindow().getDecorView(), R.id.file_option_area, boxes);
        // Exactly the two photos saved in setup; a third saved photo would break this count.
        assertEquals(2, boxes.size());
        for (android.view.View box : boxes) {
            ScreenDriver.tap(box);
        }
        List<android.view.View> next = new java.util.ArrayList<>();
        collect(gallery.getWindow().getDecorView(), R.id.next, next);
        // The first visible next button found in tree order is tapped; follow returns the screen
        // that tap started.
        ScreenDriver.tap(next.get(0));
        return driver.follow();
    }

    /**
     * Depth-first walk that adds every view with this id that is currently shown, in tree order.
     * Hidden matches are skipped, and a match's own children are still searched.
     */
    private static void collect(android.view.View root, int id, List<android.view.View> found) {
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collect(((android.view.ViewGroup) root).getChildAt(i), id, found);
            }
        }
    }

    private static void write(Activity publish, String text) {
        ((EditText) publish.findViewById(R.id.text_content)).setText(text);
        // Settle lets the screen handle the new text before the board is picked.
        ScreenDriver.settle();
        RecyclerView boards = publish.findViewById(R.id.label_list);
        // Taps the first row of the label list, so a post always carries a board.
        ScreenDriver.tap(boards.getChildAt(0));
    }

    @Test
    public void pickedPhotosArePostedAndListed() {
        Activity publish = pickPhotosToPublish();
        assertTrue(publish instanceof PublishActivity);
        write(publish, "Two views of the coast");
        // the location row: the page lists the places near the phone, the first one is picked
        placePhoneAt(39.9087, 116.3975);
        ScreenDriver.tap(publish.findViewById(R.id.location));
        Activity places = driver.follow();
        RecyclerView list = places.findViewById(R.id.recyclerView);
        // Row 1 is the one checked and tapped, so at least two rows must be bound before reading
        // it.
        ScreenDriver.await(() -> list.getChildCount() > 1);
        assertEquals("Tiananmen Square", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        ScreenDriver.tap(list.getChildAt(1));
        // back(true) returns the screen beneath, so publish now refers to the publish screen
        // showing the picked place.
        publish = driver.back(true);
        assertNotNull(ScreenDriver.findText(publish.getWindow().getDecorView(), "Dongcheng District, Beijing, China"));
        ScreenDriver.tap(publish.findViewById(R.id.publish));
        // posted: the app goes on to the personal page, which lists the feed
        Activity personal = driver.follow();
        assertTrue(personal instanceof PersonalHomePageActivity);
        assertNotNull(ScreenDriver.findText(personal.getWindow().getDecorView(), "Two views of the coast"));
        // the cloud holds the feed with both uploaded photos
        List<Feed> feeds = homeFeeds();
        assertEquals(1, feeds.size());
        // Two media entries: one per photo picked in pickPhotosToPublish.
        assertEquals(2, feeds.get(0).getMediaList().size());
        assertEquals("Dongcheng District, Beijing, China", feeds.get(0).getPoi());
    }

    private void placePhoneAt(double latitude, double longitude) {
        // Permission is granted before the fix is simulated, so the location page can read the
        // phone's position.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** A clip the dash cam's album hands to the app's gallery, made by the FFmpeg engine. */
    private void saveVideo(String name, int seconds) {
        // the app reads a saved clip's length through its FFmpeg service, as the trim screen does
        android.app.Service ffmpeg = org.robolectric.Robolectric.setupService(com.mibetro.midrive.remote.FFmpegCMDService.class);
        Intent bind = new Intent(app, com.mibetro.midrive.remote.FFmpegCMDService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), ffmpeg.onBind(bind));
        File file = new File(app.getCacheDir(), name);
        // Exit code 0 means the engine wrote the file. The test source gives a clip of exactly the
        // given seconds at 160×120 and 10 fps; -y overwrites a leftover file.
        assertEquals(0, tv.danmaku.ijk.media.player.pragma.Pragma.FFmpegExec(new String[]{"ffmpeg", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x120:rate=10", "-c:v", "mpeg4", "-y", file.getAbsolutePath()}));
        LocalMediaItem item = new LocalMediaItem();
        item.setName(name);
        item.setPath(file.getAbsolutePath());
        item.setType((short) 0);
        item.setSize(file.length());
        item.setCreateTimeStamp(System.currentTimeMillis());
        item.setHevc(false);
        item.setDeviceId("dc-1");
        RouterUtils.getService(ILocalGalleryProvide.class).onMediaSelected(item, true);
        // Only one clip is saved per test and photos are listed under another type, so a video
        // count of 1 means this clip is in.
        ScreenDriver.await(() -> LocalMediaManager.getInstance(app).listByType((short) 0).size() == 1);
    }

    /** From the personal page's gallery, the video page's clip picked: the trim screen it opens. */
    private Activity pickVideoToTrim() {
        ScreenDriver.tap(driver.pushNativeRoute("mine.native.personalPage", null).findViewById(R.id.txt_action));
        Activity gallery = driver.follow();
        ((com.google.android.material.tabs.TabLayout) gallery.findViewById(R.id.table)).getTabAt(0).select();
        ScreenDriver.settle();
        List<android.view.View> clips = new java.util.ArrayList<>();
        collect(gallery.getWindow().getDecorView(), R.id.time, clips);
        android.view.View cell = clips.get(0);
        // Climbs from the time label to the view that is a direct child of the list: the cell that
        // takes the tap.
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (android.view.View) cell.getParent();
        }
        ScreenDriver.tap(cell);
        // One tap opens the publish screen and then the trim screen on top of it, so two follows
        // are needed in this order.
        assertTrue(driver.follow() instanceof PublishActivity);
        Activity trim = driver.follow();
        assertTrue(trim instanceof com.mibetro.midrive.app.gallery.shortvideo.VideoTrimActivity);
        // the engine reads the clip's length and tracks
        ScreenDriver.await(() -> trim.findViewById(R.id.speed_container).isShown());
        return trim;
    }

    @Test
    public void pickedVideoIsTrimmedPostedAndListed() {
        saveVideo("drive.mp4", 5);
        Activity trim = pickVideoToTrim();
        ScreenDriver.tap(trim.findViewById(R.id.trim_next));
        // the cut clip's result page shows its cover frame once the engine has read the cut
        com.mibetro.midrive.app.gallery.shortvideo.ShortVideoResultFragment[] result = new com.mibetro.midrive.app.gallery.shortvideo.ShortVideoResultFragment[1];
        ScreenDriver.await(() -> (result[0] = ((com.mibetro.midrive.app.gallery.shortvideo.VideoTrimActivity) trim)
                .findFragment(com.mibetro.midrive.app.gallery.shortvideo.ShortVideoResultFragment.class)) != null
                && result[0].getView() != null && ((android.widget.ImageView) result[0].getView().findViewById(R.id.thumbnail)).getDrawable() != null);
        ScreenDriver.tap(result[0].getView().findViewById(R.id.result_next));
        // The result screen closes the trim screen; only then can back return to the publish
        // screen.
        ScreenDriver.await(trim::isFinishing);
        Activity publish = driver.back(true);
        write(publish, "Coast road at dusk");
        ScreenDriver.tap(publish.findViewById(R.id.publish));
        Activity personal = driver.follow();
        assertTrue(personal instanceof PersonalHomePageActivity);
        ScreenDriver.await(() -> ScreenDriver.findText(personal.getWindow().getDecorView(), "Coast road at dusk") != null);
        // the cloud holds the feed with the clip the engine cut, uploaded
        Feed.FeedMedia clip = homeFeeds().get(0).getMediaList().get(0);
        // A file type of 1 marks the uploaded media as the clip.
        assertEquals(Integer.valueOf(1), clip.getFileType());
        File cut = new File(app.getCacheDir(), "posted.mp4");
        try (java.io.InputStream in = new java.net.URL(clip.getMainUrl()).openStream()) {
            java.nio.file.Files.copy(in, cut.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder probe = new StringBuilder();
        // With only -i and no output, the engine fails but logs the input's details, Duration
        // included. The callback gathers that log, so the exit code is ignored.
        tv.danmaku.ijk.media.player.pragma.Pragma.setLogCallback(probe::append);
        tv.danmaku.ijk.media.player.pragma.Pragma.FFmpegExec(new String[]{"ffmpeg", "-i", cut.getAbsolutePath()});
        // Cleared so later engine runs don't append to this builder.
        tv.danmaku.ijk.media.player.pragma.Pragma.setLogCallback(null);
        // The 5-second source comes back as 5.00 s, since the default trim keeps the whole clip.
        assertTrue(probe.toString(), probe.toString().contains("Duration: 00:00:05.00"));
    }

    @Test
    public void clipOfThreeSecondsIsTooShortToTrim() {
        saveVideo("short.mp4", 3);
        Activity trim = pickVideoToTrim();
        ScreenDriver.tap(trim.findViewById(R.id.trim_next));
        // The 3-second clip is refused with the too-short toast, and the trim screen stays open.
        assertEquals(app.getString(R.string.video_trim_time_too_short), ScreenDriver.lastToast());
        assertTrue(!trim.isFinishing());
    }

    @Test
    public void refusedWordStopsThePost() {
        Activity publish = pickPhotosToPublish();
        write(publish, "buy spamword now");
        ScreenDriver.tap(publish.findViewById(R.id.publish));
        // The text check stops the post before any feed is made, as the zero count below confirms.
        assertTrue(ScreenDriver.lastToast().contains("sensitive word"));
        assertTrue(!publish.isFinishing());
        assertEquals(0, homeFeeds().size());
    }

    private List<Feed> homeFeeds() {
        Object[] result = new Object[1];
        // Page 1, up to 20 feeds for the logged-in user, so a fresh account sees only what this
        // test posted.
        MiDriveApi.getHomeFeeds(com.mibetro.midrive.app.service.LoginManager2.getInstance().getUserToken().getUserID(), 1, null, 20)
                .subscribe(r -> result[0] = r);
        // The subscribe callback may run later, so the result is polled until it is set.
        ScreenDriver.await(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        MaiCommonResult<List<Feed>> feeds = (MaiCommonResult<List<Feed>>) result[0];
        return feeds.resultBodyObject;
    }
}
