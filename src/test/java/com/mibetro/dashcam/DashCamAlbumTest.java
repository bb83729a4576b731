/*
 * Checks the device album's file list against the camera server's SD folder, and the page's error
 * when nothing listens at the camera's address. Cloud and camera server start once per class, and
 * each test signs in user 1 with one camera row. The camera address is read from the HOST_PROPERTY
 * system property; tests that point it elsewhere restore it in a finally block. openFolder builds
 * the page, and awaitLoaded advances the looper until it has rows or an error. A last test checks
 * that clearing the album thumbnail cache leaves the app's other files.
 */
package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdevice.DashCamServer;

/**
 * The device album's file list (BrowserActivity opened as the gallery's tile opens it, one
 * BrowserFragment per folder, MediaBrowserPresenter asking the camera for the folder's files)
 * shows what the camera stand-in holds on its SD card; with no camera on the line the page shows
 * its network error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashCamAlbumTest {

    /**
     * Ties together the device row, the album intent and the thumbnail cache keys.
     */
    private static final String DEVICE_ID = "dc-album-1";

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
    }

    /** A signed-in user with a DR2200-type camera (type 47, module 47001) in the device table. */
    @Before
    public void signedInWithCamera() throws Exception {
        StartTestSupport.awaitStarted(app);
        UserToken token = new UserToken();
        token.setUserID(1L);
        token.setToken("token-1");
        LoginManager2.getInstance().saveUserToken(token);
        DBDevice device = new DBDevice();
        device.setDeviceId(DEVICE_ID);
        device.setUserId(1L);
        device.setType(47);
        device.setModule(47001);
        device.setSsid("70mai_X200_0001");
        device.setLocalData(true);
        DeviceDatabase.getInstance(app).saveDevice(device);
    }

    @Test
    public void folderListsTheFilesTheCameraHolds() throws Exception {
        // Set explicitly so the result does not depend on which test ran before.
        System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        BrowserFragment page = openFolder("0");
        awaitLoaded(page);

        List<String> shown = new ArrayList<>();
        for (BrowserFragment.ListItem item : page.getPresenter().getItems()) {
            if (item instanceof BrowserFragment.FileItem) {
                shown.add(((BrowserFragment.FileItem) item).file.getFileName());
            }
        }
        String[] held = new File(DashCamServer.sdRoot(), "sd/normal").list();
        // Expected order is file names in descending string order, e.g. a later timestamped name
        // before an earlier one; only FileItem entries are compared, other list items are skipped.
        Arrays.sort(held, (a, b) -> b.compareTo(a));
        assertEquals(Arrays.asList(held), shown);
        assertTrue(page.hasData());
    }

    @Test
    public void unreachableCameraShowsNetError() throws Exception {
        int closed;
        // The port is bound and then closed, so nothing listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(DashCamServer.HOST_PROPERTY, "127.0.0.1:" + closed);
        try {
            BrowserFragment page = openFolder("0");
            awaitLoaded(page);
            assertTrue("the page shows the network error", page.isFullScreenErrorShowing());
            assertTrue(page.getPresenter().getItems().isEmpty());
        } finally {
            System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        }
    }

    @Test
    public void clearingTheThumbsKeepsTheAppsOtherFiles() throws Exception {
        File kept = new File(app.getFilesDir(), "kept.txt");
        Files.write(kept.toPath(), new byte[]{1});
        // Made outside the app's files directory, so clearAll leaving kept.txt shows it deletes
        // only cached thumbnails.
        File thumb = File.createTempFile("thumb", ".jpg");
        Files.write(thumb.toPath(), new byte[]{1, 2, 3});
        AlbumThumbCacheManager thumbs = AlbumThumbCacheManager.getInstance(app);
        // Keyed by type, module, device id and the thumbnail's camera URL; one cached path is
        // expected.
        thumbs.cacheThumbFromLocalFile(47, 47001, DEVICE_ID, thumb, "http://192.168.0.1/sd/normal/2024_0101_120000_F.THM");
        assertEquals(1, thumbs.getCachedThumbPaths(47, 47001, DEVICE_ID).size());

        thumbs.clearAll();
        assertTrue(thumbs.getCachedThumbPaths(47, 47001, DEVICE_ID).isEmpty());
        assertTrue("the app's other files stay", kept.exists());
    }

    /** Opens the album page of one camera folder as GalleryPresenter.onTypeClick does. */
    private BrowserFragment openFolder(String folder) {
        ArrayList<MediaSourcesNode> sources = new ArrayList<>();
        // One source node, so the activity holds one folder page, found again by the same node.
        sources.add(new MediaSourcesNode("Normal", true, folder));
        Intent intent = new Intent(app, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_DEVICE_ID, DEVICE_ID);
        intent.putParcelableArrayListExtra(BrowserActivity.MEDIA_SOURCES_KEY, sources);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Lets the activity attach its fragment before getFragmentFor looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentFor(sources.get(0));
    }

    /** Runs the main looper until the page has its rows or its error. */
    private static void awaitLoaded(BrowserFragment page) throws InterruptedException {
        // At most 500 rounds, each advancing the looper clock 20 ms and sleeping 10 ms of real
        // time for the network reply.
        for (int i = 0; i < 500 && !page.hasData() && !page.isFullScreenErrorShowing(); i++) {
            // the pull-to-refresh animation that starts the load runs on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Runs what the load posted in its final round, so list items and error flags are settled.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
