package com.mibetro.midrive.app.gallery.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import stubserver.CloudServer;

/**
 * Publishing from the personal page: its empty list offers to publish, the gallery picks the
 * photos a dash cam saved, the publish screen checks the text, uploads each photo and creates
 * the feed, and the personal page then lists it. A refused word stops it at the text check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class PublishJobTest {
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
        driver.serveBinds("com.mibetro.midrive.action.qiniuuploadservice", QiniuUploadService.class);
        driver.openMain();
        savePhoto("trip-1.jpg");
        savePhoto("trip-2.jpg");
    }

    @After
    public void forgetCloud() {
        CloudServer.reset();
    }

    /** A photo the dash cam's album hands to the app's gallery (as its save button does). */
    private void savePhoto(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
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
        int before = LocalMediaManager.getInstance(app).listByType((short) 1).size();
        RouterUtils.getService(ILocalGalleryProvide.class).onMediaSelected(item, true);
        ScreenDriver.await(() -> LocalMediaManager.getInstance(app).listByType((short) 1).size() > before);
    }

    /** From the personal page's empty list to the publish screen with the two photos picked. */
    private Activity pickPhotosToPublish() {
        Activity personal = driver.pushNativeRoute("mine.native.personalPage", null);
        ScreenDriver.tap(personal.findViewById(R.id.txt_action));
        Activity gallery = driver.follow();
        assertTrue(gallery instanceof LocalGalleryActivity);
        // the photo cells offer a check box in pick mode
        List<android.view.View> boxes = new java.util.ArrayList<>();
        collect(gallery.getWindow().getDecorView(), R.id.file_option_area, boxes);
        assertEquals(2, boxes.size());
        for (android.view.View box : boxes) {
            ScreenDriver.tap(box);
        }
        List<android.view.View> next = new java.util.ArrayList<>();
        collect(gallery.getWindow().getDecorView(), R.id.next, next);
        ScreenDriver.tap(next.get(0));
        return driver.follow();
    }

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
        ScreenDriver.settle();
        RecyclerView boards = publish.findViewById(R.id.label_list);
        ScreenDriver.tap(boards.getChildAt(0));
    }

    @Test
    public void pickedPhotosArePostedAndListed() {
        Activity publish = pickPhotosToPublish();
        assertTrue(publish instanceof PublishActivity);
        write(publish, "Two views of the coast");
        ScreenDriver.tap(publish.findViewById(R.id.publish));
        // posted: the app goes on to the personal page, which lists the feed
        Activity personal = driver.follow();
        assertTrue(personal instanceof PersonalHomePageActivity);
        assertNotNull(ScreenDriver.findText(personal.getWindow().getDecorView(), "Two views of the coast"));
        // the cloud holds the feed with both uploaded photos
        List<Feed> feeds = homeFeeds();
        assertEquals(1, feeds.size());
        assertEquals(2, feeds.get(0).getMediaList().size());
    }

    @Test
    public void refusedWordStopsThePost() {
        Activity publish = pickPhotosToPublish();
        write(publish, "buy spamword now");
        ScreenDriver.tap(publish.findViewById(R.id.publish));
        assertTrue(ScreenDriver.lastToast().contains("sensitive word"));
        assertTrue(!publish.isFinishing());
        assertEquals(0, homeFeeds().size());
    }

    private List<Feed> homeFeeds() {
        Object[] result = new Object[1];
        MiDriveApi.getHomeFeeds(com.mibetro.midrive.app.service.LoginManager2.getInstance().getUserToken().getUserID(), 1, null, 20)
                .subscribe(r -> result[0] = r);
        ScreenDriver.await(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        MaiCommonResult<List<Feed>> feeds = (MaiCommonResult<List<Feed>>) result[0];
        return feeds.resultBodyObject;
    }
}
