/*
 * Drives the cloud gallery end to end in Robolectric against the stub cloud server. Before each
 * test, a fresh account signs in on wifi, adds a dash cam, and has one photo and one video seeded
 * in the cloud for that cam. The gallery is then opened through its native route. The cells and
 * cell helpers find grid items by their image and play-mark views, and the tests tap into the
 * photo and video screens with ScreenDriver.follow and back. Seeded files stay on the stub server
 * until resetCloud runs after each test. The media provider is switched off for the whole class
 * and restored once it ends.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryPhotoActivity;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryVideoActivity;
import com.mibetro.midrive.app.service.LocalMediaManager;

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
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.CloudServer;

/**
 * The cloud gallery (opened from the Flutter mine page) of what a dash cam on the account uploaded:
 * a photo and a video are listed, the photo is downloaded into the local album and deleted into
 * the recycle bin, which the gallery then offers; the video opens in the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class CloudGalleryJobTest {
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        // The stub cloud is started once for the class, and the media provider is left off until
        // mediaProviderBack turns it on again.
        StartTestSupport.startCloud();
        ScreenDriver.withoutMediaProvider();
    }

    @AfterClass
    public static void mediaProviderBack() {
        ScreenDriver.withMediaProvider();
    }

    @Before
    public void uploaded() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        // Both storage permissions are granted before any screen opens, so the photo export runs
        // with them already held.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        driver = new ScreenDriver(app);
        driver.openMain();
        // This id must match the one passed to addCloudFile below, or the gallery lists nothing
        // for the account's cam.
        driver.addDashCam("dc-cloud-1");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A real 64x48 JPEG is encoded, all black since a new TYPE_INT_RGB image is zero-filled,
        // so the photo's bytes decode as an image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        CloudServer.addCloudFile("dc-cloud-1", 2, "parking.jpg", photo.toByteArray(), 0);
        // The video is only an 8-byte header ending in "ftyp". Its last argument, 65_000, pairs
        // with the "01:05" asserted below: read as milliseconds, that is 65 s, or 1 min 5 s. The
        // photo passes 0.
        CloudServer.addCloudFile("dc-cloud-1", 1, "crash.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 65_000);
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /** The grid's cells (a video cell shows its play mark). */
    private static List<View> cells(Activity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        List<View> cells = new ArrayList<>();
        // Only children currently laid out are visited; the h1600dp qualifier gives the grid room
        // to bind every seeded cell.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without an img view are skipped, so other kinds of row in the grid are not
            // counted as cells.
            if (grid.getChildAt(i).findViewById(R.id.img) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private static View cell(Activity gallery, boolean video) {
        for (View cell : cells(gallery)) {
            // Returns the first cell whose play-mark visibility matches the flag: true picks the
            // first cell with iv_play visible, false picks the first with it hidden.
            if ((cell.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE) == video) {
                return cell;
            }
        }
        // Failing with an AssertionError makes a missing item a test failure rather than a null
        // dereference further on.
        throw new AssertionError("no " + (video ? "video" : "photo") + " listed");
    }

    @Test
    public void photoIsDownloadedAndRecycledAndVideoPlays() {
        Activity gallery = driver.pushNativeRoute("mine.native.cloudGallery", null);
        // One cell for each seeded file.
        assertEquals(2, cells(gallery).size());
        assertEquals("01:05", ((TextView) cell(gallery, true).findViewById(R.id.time_v)).getText().toString());

        // the photo: download, then delete into the recycle bin
        ScreenDriver.tap(cell(gallery, false));
        Activity photo = driver.follow();
        assertTrue(photo instanceof CloudGalleryPhotoActivity);
        ScreenDriver.tap(photo.findViewById(R.id.export));
        // The export is done once LocalMediaManager lists exactly one entry of type 1.
        ScreenDriver.await(() -> LocalMediaManager.getInstance(app).listByType((short) 1).size() == 1);
        ScreenDriver.tap(photo.findViewById(R.id.delete));
        // Deleting asks for confirmation, and the photo screen finishing is the sign that the
        // delete went through.
        ScreenDriver.confirmLatestDialog();
        ScreenDriver.await(photo::isFinishing);
        driver.back(true);
        // Back in the grid, only the video's cell is left.
        assertEquals(1, cells(gallery).size());

        // the video plays
        ScreenDriver.tap(cell(gallery, true));
        Activity video = driver.follow();
        assertTrue(video instanceof CloudGalleryVideoActivity);
        assertEquals("crash.mp4", ((TextView) video.findViewById(R.id.page_title)).getText().toString());
        // The video screen is closed directly rather than through its player controls.
        video.finish();
        driver.back(true);

        // opened again, the gallery offers the recycle bin, which holds the photo
        gallery.finish();
        driver.back(false);
        Activity again = driver.pushNativeRoute("mine.native.cloudGallery", null);
        View tip = again.findViewById(R.id.recycler_tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        ScreenDriver.tap(tip);
        // The fragment is looked up once, right after the tap; the await below keeps polling until
        // it has a view and its list holds two items.
        CloudGalleryRecycleFragment recycle = ((CloudGalleryActivity) again).findFragment(CloudGalleryRecycleFragment.class);
        ScreenDriver.await(() -> recycle != null && recycle.getView() != null
                && ((RecyclerView) recycle.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals(app.getString(R.string.cloud_gallery_recycle),
                ((TextView) recycle.getView().findViewById(R.id.title_bar_title)).getText().toString());
    }

    @Test
    public void downloadWithoutNetworkShowsTheHint() {
        Activity gallery = driver.pushNativeRoute("mine.native.cloudGallery", null);
        ScreenDriver.tap(cell(gallery, false));
        Activity photo = driver.follow();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Setting the active network's capabilities to null makes the app see no usable network,
        // although wifi was set up in uploaded.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        ScreenDriver.tap(photo.findViewById(R.id.export));
        // The export shows the no-network hint at once, and nothing reaches the local album.
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable), ScreenDriver.lastToast());
        assertEquals(0, LocalMediaManager.getInstance(app).listByType((short) 1).size());
    }
}
