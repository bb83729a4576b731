/*
 * Tests the personal page and its medal wall against the stub cloud. Feeds are created through
 * FeedCreateService, and screens are navigated with ScreenDriver. Each test signs in a fresh
 * account on wifi and opens the main screen, and resetCloud runs afterwards. post blocks until the
 * create callback delivers a Feed, and personalPage pushes the native route with the given userId.
 * The tests then check, through view visibility and texts, which controls the wall and the pages
 * offer.
 */
package com.mibetro.midrive.app.mine.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import callback.ResponseCallback2;
import community.feed.FeedCreateService;

/**
 * The personal page (from the Flutter mine page, with the user's id) and its medal wall: the
 * user's first post earns a medal, whose detail and share page show it; another user's page lists
 * that user's feed and offers no editing and no wall toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class MedalJobTest {
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ScreenDriver driver;
    private UserToken me;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        me = StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        driver = new ScreenDriver(app);
        driver.openMain();
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    private void post(String text) {
        // A one-element array lets the callback lambda hand the created Feed back, and the await
        // polls until it has been set.
        Feed[] made = new Feed[1];
        new FeedCreateService(app, (ResponseCallback2<Feed>) f -> made[0] = f)
                .createFeedWithPictures(null, null, null, text, Arrays.asList("1"), "pic-1");
        ScreenDriver.await(() -> made[0] != null);
    }

    private Activity personalPage(long userId) {
        return driver.pushNativeRoute("mine.native.personalPage", Collections.<String, Object>singletonMap("userId", userId));
    }

    @Test
    public void firstPostEarnsAMedalShownOnTheWallDetailAndShare() {
        post("Sunset on the coast");
        Activity personal = personalPage(me.getUserID());
        assertTrue(personal instanceof PersonalHomePageActivity);
        // The user's own page shows the edit entry.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.tvEditMessage).getVisibility());
        ScreenDriver.tap(personal.findViewById(R.id.llMedal));

        Activity wall = driver.follow();
        assertEquals("1", ((TextView) wall.findViewById(R.id.personal_medal_count)).getText().toString());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.personal_medal_wall).getVisibility());
        TextView firstPost = ScreenDriver.findText(wall.getWindow().getDecorView(), "First post");
        assertNotNull(firstPost);
        // The tap goes to the parent of the "First post" label, the cell it sits in, rather than
        // to the label itself.
        ScreenDriver.tap((View) firstPost.getParent());

        Activity detail = driver.follow();
        assertEquals("First post", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The detail shows some time text; its exact value is not checked.
        assertTrue(((TextView) detail.findViewById(R.id.time)).getText().length() > 0);
        ScreenDriver.tap(detail.findViewById(R.id.share));

        Activity share = driver.follow();
        assertEquals("First post", ((TextView) share.findViewById(R.id.medal_name)).getText().toString());
    }

    @Test
    public void anotherUsersPageShowsTheirFeedWithoutEditing() throws Exception {
        // Signing in a new account makes it the current user, so the post below is made as that
        // user. saveUserToken(me) then switches back to the first account before the other user's
        // page is opened.
        UserToken other = StartTestSupport.logInNewAccount(app);
        post("Their mountain road");
        LoginManager2.getInstance().saveUserToken(me);

        Activity theirs = personalPage(other.getUserID());
        assertNotNull(ScreenDriver.findText(theirs.getWindow().getDecorView(), "Their mountain road"));
        // Someone else's page hides both the edit entry and, below, the wall toggle.
        assertEquals(View.GONE, theirs.findViewById(R.id.tvEditMessage).getVisibility());
        ScreenDriver.tap(theirs.findViewById(R.id.llMedal));
        Activity wall = driver.follow();
        assertEquals("1", ((TextView) wall.findViewById(R.id.personal_medal_count)).getText().toString());
        assertEquals(View.GONE, wall.findViewById(R.id.personal_medal_wall).getVisibility());
        // The wall's list still has entries for the other user.
        assertTrue(((RecyclerView) wall.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
    }
}
