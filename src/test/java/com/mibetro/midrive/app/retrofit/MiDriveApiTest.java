/*
 * Checks MiDriveApi calls against the local cloud server after the app has started and installed
 * its API setup. Received extends ApiResultObserver to capture whichever of onSuccess and
 * onFailure fires, and counts down a latch that the tests poll through StartTestSupport.await. One
 * test reads the feed boards and checks the parsed list. The other calls an endpoint with no
 * session, then checks the failure text and that LoginActivity was started.
 */
package com.mibetro.midrive.app.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * MiDriveApi calls through the ApiBridge the app builds at start (its token store and error
 * interceptor) to the cloud stand-in, and what reaches the app's ApiResultObserver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class MiDriveApiTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    /** What the app's observer hands on. */
    static class Received<T> extends ApiResultObserver<T> {
        /**
         * Counted down by either callback, so a count of zero means one outcome has arrived.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T data;
        String failure;

        Received() {
            // No activity is passed, so the observer is not tied to any screen.
            super((BaseActivity) null);
        }

        @Override
        protected void onSuccess(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        protected void onFailure(String msg) {
            failure = msg;
            done.countDown();
        }
    }

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void started() throws Exception {
        // Waits until the app has started, so its API setup is in place before any call.
        StartTestSupport.awaitStarted(app);
    }

    @Test
    public void replyIsParsedForTheObserver() throws Exception {
        Received<List<FeedBoard>> boards = new Received<>();
        MiDriveApi.getFeedBoards().subscribe(boards);
        StartTestSupport.await(() -> boards.done.getCount() == 0);
        // A null failure means onSuccess fired.
        assertNull(boards.failure);
        // The first board the server returns has id 1 and a non-empty name.
        assertEquals(Integer.valueOf(1), boards.data.get(0).id);
        assertFalse(TextUtils.isEmpty(boards.data.get(0).name));
    }

    @Test
    public void loginExpiredGoesToOnFailureAndTheLoginScreen() throws Exception {
        // no session: the stand-in accepts the signature MiDriveApi computed, then answers 500001
        Received<AccountUserPushSwitch> pushSwitch = new Received<>();
        MiDriveApi.getPushSwitch().subscribe(pushSwitch);
        StartTestSupport.await(() -> pushSwitch.done.getCount() == 0);
        // The failure text that onFailure received for the expired login.
        assertEquals("login expired", pushSwitch.failure);
        // Runs the main-looper tasks, so the start of the login screen has happened before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), StartTestSupport.lastStartedScreen(app));
    }
}
