/*
 * Robolectric tests of the signed-in user's community feeds against a CloudServer started once per
 * class and reset after each test. Feeds are created through FeedCreateService as the publish
 * screen would create them, then the personal page is pushed as a FlutterBoost native route
 * through ScreenDriver. Taps on its rows open further screens, and ScreenDriver.follow() picks up
 * each one. Rows are located by their visible text and then by view ids inside the row, so each
 * test depends on the list's layout ids.
 */
package com.mibetro.midrive.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.community.feed.detail.FeedPhotoBrowserActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.Feed;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import callback.ResponseCallback2;
import community.feed.FeedCreateService;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

/**
 * The community feeds of a user: the personal page (opened from the Flutter mine page) lists the
 * user's photo and video feeds; a photo opens the photo browser, a feed its detail, where a like
 * reaches the cloud and comes back to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class FeedJobTest {
    /**
     * The application Robolectric created, cast to the app's class.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Recreated for each test after sign-in; openMain brings up the main screen that native routes
     * are pushed from.
     */
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        // Same order as the app itself: wait until started, log in a new account, report Wi-Fi,
        // and only then open the main screen.
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        driver = new ScreenDriver(app);
        driver.openMain();
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /** A feed posted as the publish screen posts it, once its files are uploaded. */
    private Feed post(String text, boolean video) {
        // A one-element array acts as a slot the callback lambda can fill, because a lambda cannot
        // assign a local variable.
        Feed[] made = new Feed[1];
        FeedCreateService service = new FeedCreateService(app, (ResponseCallback2<Feed>) f -> made[0] = f);
        if (video) {
            // One topic id and the same video id passed twice; the float is the last argument the
            // service takes.
            service.createVideoFeed(null, null, null, text, Arrays.asList("1"), "vid-1", "vid-1", 1.0f);
        } else {
            // Three picture ids, which is why the photo browser later counts three images.
            service.createFeedWithPictures(null, null, null, text, Arrays.asList("1"), "pic-1", "pic-2", "pic-3");
        }
        // Blocks until the cloud's answer has reached the callback, so the feed exists before the
        // personal page loads its list.
        ScreenDriver.await(() -> made[0] != null);
        return made[0];
    }

    private static View rowOf(Activity screen, String text) {
        // Searches the whole window for the text and fails the test with a named message if the
        // row is not listed.
        View view = ScreenDriver.findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text + " is listed", view);
        // Climbs from the text view until it reaches the view whose parent is a RecyclerView,
        // which is the row, or the child list itself, so sibling views can be looked up by id.
        while (view.getId() != R.id.child_recyclerView && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void personalFeedsOpenInBrowserAndDetailAndTakeALike() {
        // Both feeds are posted before the page opens, so its first load returns them.
        post("Sunset on the coast", false);
        post("Night drive", true);
        Activity personal = driver.pushNativeRoute("mine.native.personalPage", null);
        assertTrue(personal instanceof PersonalHomePageActivity);

        // a photo of the three opens the browser on it
        ScreenDriver.tap(rowOf(personal, "Sunset on the coast").findViewById(R.id.iv2));
        Activity browser = driver.follow();
        assertTrue(browser instanceof FeedPhotoBrowserActivity);
        assertEquals("2/3", ((TextView) browser.findViewById(R.id.indexDes)).getText().toString());
        browser.finish();
        driver.back(false);

        // the photo feed's detail takes a like, and the list shows it
        ScreenDriver.tap(rowOf(personal, "Sunset on the coast").findViewById(R.id.feed_text));
        Activity detail = driver.follow();
        assertTrue(detail instanceof FeedDetailActivity);
        assertEquals("Sunset on the coast", ((TextView) detail.findViewById(R.id.tv_feed_content)).getText().toString());
        TextView like = detail.findViewById(R.id.tv_feed_like);
        ScreenDriver.tap(like);
        // The count changes in place once the cloud accepts the like, from 0 to 1 for a new feed.
        assertEquals("1", like.getText().toString());
        detail.finish();
        driver.back(true);
        // The row is looked up again after coming back, so the assertion reads the count the list
        // now shows.
        assertEquals("1", ((TextView) rowOf(personal, "Sunset on the coast").findViewById(R.id.tv_feed_like)).getText().toString());

        // the video feed's detail plays it
        ScreenDriver.tap(rowOf(personal, "Night drive").findViewById(R.id.feed_text));
        Activity video = driver.follow();
        assertEquals("Night drive", ((TextView) video.findViewById(R.id.tv_feed_content)).getText().toString());
        // The video feed's detail screen starts playing by itself without a tap.
        assertTrue(((VideoView<?>) video.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void likeWithoutNetworkShowsTheHintAndCountsNothing() {
        post("Sunset on the coast", false);
        Activity personal = driver.pushNativeRoute("mine.native.personalPage", null);
        ScreenDriver.tap(rowOf(personal, "Sunset on the coast").findViewById(R.id.feed_text));
        Activity detail = driver.follow();
        // Removing the network only after the detail is open means the page itself loaded and only
        // the like meets no connection.
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class))
                .setNetworkCapabilities(app.getSystemService(android.net.ConnectivityManager.class).getActiveNetwork(), null);
        TextView like = detail.findViewById(R.id.tv_feed_like);
        ScreenDriver.tap(like);
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable), ScreenDriver.lastToast());
        // The count stays at 0 because the like never reached the cloud.
        assertEquals("0", like.getText().toString());
    }

    @Test
    public void ownPageOpenedFromTheMinePageOffersEdit() {
        // the mine page opens the personal page with no user id: it is the signed-in user's own
        Activity personal = driver.pushNativeRoute("mine.native.personalPage", null);
        ScreenDriver.settle();
        // The edit entry shows only on the user's own page.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.tvEditMessage).getVisibility());
    }

    @Test
    public void anEmptyNextPageEndsTheOwnFeedsWithoutAFailure() {
        // a full first page of 20, then nothing more
        for (int i = 0; i < 20; i++) {
            post("Feed " + i, false);
        }
        // With exactly 20 feeds the first page is full, so the list asks for a next page and gets
        // an empty one.
        Activity personal = driver.pushNativeRoute("mine.native.personalPage", null);
        ScreenDriver.settle();
        View list = personal.findViewById(R.id.child_recyclerView);
        // Climbs from the child list to the SmartRefreshLayout that wraps it, which owns loading
        // more and its footer.
        while (!(list instanceof com.scwang.smart.refresh.layout.SmartRefreshLayout)) {
            list = (View) list.getParent();
        }
        com.scwang.smart.refresh.layout.SmartRefreshLayout refresh = (com.scwang.smart.refresh.layout.SmartRefreshLayout) list;
        // True means a load of the next page was started.
        assertTrue(refresh.autoLoadMore());
        // The state returns to None once the empty page has been handled without a failure.
        ScreenDriver.await(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        // The footer then reads the data_load_finish text instead of an error.
        assertEquals(app.getString(R.string.data_load_finish), ((TextView) refresh.findViewById(R.id.footer_txt)).getText().toString());
    }
}
