/*
 * Robolectric tests of how a session ends, driven through real screens against a cloud server that
 * is started once for the class. Before each test a new account is signed in over Wi-Fi, and
 * LoginManager2's singleton is then checked for the signed-in state. settings and tapSettingRow
 * reach the settings screen and its rows, and awaitScreen waits for an activity of a given class
 * to be started before the test builds it from that intent. request makes a token current and
 * fires a profile read. The server's answer to that read is what drives the expiry and
 * closed-account paths. Steps within a test depend on order, because each next screen is built
 * only from the intent the previous action started.
 */
package com.mibetro.midrive.app.mine;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.right.UserRightCenterActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import account.service.CloseAccountService;
import app.account.request.AllUserInfoService;
import callback.ResponseCallback2;

/**
 * The session's end: log out from the settings, a session the cloud no longer knows (500001), the
 * account's data download and its closing from the user-right centre, and an account being closed
 * (500006): its screen offers to cancel or to quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class AccountSessionTest {

    /**
     * The application Robolectric built from the configured app class, used to reach resources and
     * the services' context.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * The session signed in before each test. It is kept so an old session can be replayed after
     * log-out and so the same user name can sign in again.
     */
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        // Static, so the server is started once for all tests in the class.
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        // Wi-Fi is switched on before the account is signed in.
        StartTestSupport.onWifi(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    private SettingsActivity settings() throws Exception {
        Intent opened = StartTestSupport.openFromMe(app, "setting");
        // Checks that the Me list's "setting" row really starts SettingsActivity before building
        // that screen from the returned intent.
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    private static void tapSettingRow(SettingsActivity settings, String key) throws Exception {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // A row's position is its key's index in setting_list, the array the settings list is
        // built from.
        int position = java.util.Arrays.asList(settings.getResources().getStringArray(R.array.setting_list)).indexOf(key);
        list.scrollToPosition(position);
        // A holder exists only once the scrolled-to row has been laid out, so the test waits for
        // it before tapping.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void answerDialog(String button) throws Exception {
        StartTestSupport.clickInDialog(button);
    }

    private Intent awaitScreen(Class<?> screen) throws Exception {
        return StartTestSupport.awaitScreen(app, screen);
    }

    private void awaitLoginScreen() throws Exception {
        awaitScreen(LoginActivity.class);
    }

    /** Password sign-in on the login screen (the account's password is the one logInNewAccount set). */
    private void signInAgain() throws Exception {
        // A fresh login screen built without an intent, standing apart from the one the log-out
        // opened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(token.getUserName());
        ((EditText) login.findViewById(R.id.password)).setText("secret-123");
        // The agreement box is ticked before the login button is tapped.
        tap(login.findViewById(R.id.agreement_and_privacy_checkbox));
        tap(login.findViewById(R.id.login_button));
        // The screen's own sign-in completes in the background, so the manager's state is polled.
        await(() -> LoginManager2.getInstance().isLoggedIn());
        // the login screen leaves 200 ms after a sign-in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** A profile read with this session, as the app makes it. */
    private void request(UserToken session) {
        // Makes the given token current, so the service sends it with the profile read.
        LoginManager2.getInstance().saveUserToken(session);
        // The answer itself is ignored; the test watches its side effects, which are the sign-out
        // and the screen that opens.
        new AllUserInfoService(app, (ResponseCallback2<com.mibetro.midrive.app.model.AllUserInfo>) info -> {
        }).fetchAllUserInfo();
    }

    @Test
    public void logOutAsksFirstThenEndsTheSessionAndAnEndedSessionOpensLogin() throws Exception {
        SettingsActivity settings = settings();
        // The first exit tap is answered with cancel, which keeps the session.
        tap(settings.findViewById(R.id.btn_exit));
        answerDialog(app.getString(com.mibetro.midrive.base.R.string.cancel));
        assertTrue(LoginManager2.getInstance().isLoggedIn());

        tap(settings.findViewById(R.id.btn_exit));
        answerDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        // Confirming signs out asynchronously, so the state is polled before the login screen is
        // expected.
        await(() -> !LoginManager2.getInstance().isLoggedIn());
        awaitLoginScreen();

        // the cloud ended it too: a request with it expires the session and opens login again
        request(token);
        await(() -> !LoginManager2.getInstance().isLoggedIn());
        awaitLoginScreen();
        assertTrue(shows(app.getString(R.string.login_expired)));
    }

    @Test
    public void aSessionTheCloudForgotOpensLoginAtTheMainScreensFirstRequest() throws Exception {
        // The server forgets every session before the main screen exists, so the screen's first
        // request is the one that meets the expiry.
        stubserver.CloudServer.expireSessions();
        // The screen is only set up, not kept, since its start is what sends the request.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        await(() -> !LoginManager2.getInstance().isLoggedIn());
        awaitLoginScreen();
        assertTrue(shows(app.getString(R.string.login_expired)));
    }

    @Test
    public void theDataDownloadIsMadeAndClosingTheAccountSignsOutUntilCancelled() throws Exception {
        // Opens the user-right centre through its settings row, then builds the screen from the
        // intent that tap started.
        tapSettingRow(settings(), SettingsActivity.USER_RIGHT_CENTER_KEY);
        Intent opened = StartTestSupport.awaitStartedScreen(app);
        UserRightCenterActivity rights = Robolectric.buildActivity(UserRightCenterActivity.class, opened).setup().get();
        View current = rights.findViewById(R.id.current_data);
        TextView detail = rights.findViewById(R.id.data_detail);
        // Before any download, no current data is shown and the download button can be used.
        await(() -> current.getVisibility() == View.GONE && rights.findViewById(R.id.download).isEnabled());
        tap(rights.findViewById(R.id.download));
        // Asking for the download puts the detail into its "creating" state and disables the
        // button while the archive is made.
        await(() -> app.getString(R.string.user_right_center_creating).equals(String.valueOf(detail.getText())));
        assertFalse(rights.findViewById(R.id.download).isEnabled());
        // A refresh reads the status again, and once the archive is ready the detail holds its
        // URL.
        tap(rights.findViewById(R.id.refresh));
        await(() -> String.valueOf(detail.getText()).startsWith("http"));
        // The archive is fetched from that URL and must contain the account's user name;
        // try-with-resources closes the stream.
        try (InputStream archive = new URL(String.valueOf(detail.getText())).openStream()) {
            assertTrue(new String(archive.readAllBytes(), StandardCharsets.UTF_8).contains(token.getUserName()));
        }

        tap(rights.findViewById(R.id.delete));
        // The delete dialog is confirmed, which closes the account and signs the user out.
        answerDialog(app.getString(com.mibetro.midrive.base.R.string.delete));
        await(() -> !LoginManager2.getInstance().isLoggedIn());
        awaitLoginScreen();

        // signing in again shows the closing account, which may cancel it
        signInAgain();
        Intent closedScreen = awaitScreen(AccountClosedActivity.class);
        // The closed-account screen's intent carries a delete time later than now, so the deletion
        // is still pending.
        assertTrue(closedScreen.getLongExtra(AccountClosedActivity.KEY_DELETE_TIME, 0) > System.currentTimeMillis());
        AccountClosedActivity closed = Robolectric.buildActivity(AccountClosedActivity.class, closedScreen).setup().get();
        tap(closed.findViewById(R.id.cancel));
        // Cancelling finishes that screen and returns to login, and the next sign-in then reaches
        // the main screen.
        await(() -> closed.isFinishing());
        awaitLoginScreen();
        signInAgain();
        awaitScreen(MainActivity.class);
    }

    @Test
    public void anAccountClosedElsewhereShowsItsScreenAtTheNextRequestAndMayQuit() throws Exception {
        // A one-element array lets the callback lambda hand its answer back to the test.
        boolean[] closedElsewhere = new boolean[1];
        // Closes the account with the current session outside any screen, so the app only learns
        // of it from a later request.
        new CloseAccountService(app, (ResponseCallback2<Boolean>) done -> closedElsewhere[0] = done).requestCloseAccount();
        await(() -> closedElsewhere[0]);
        // The next request with the still-saved token brings up the closed-account screen.
        request(token);
        Intent closedScreen = awaitScreen(AccountClosedActivity.class);
        AccountClosedActivity closed = Robolectric.buildActivity(AccountClosedActivity.class, closedScreen).setup().get();
        // Quit, unlike cancel, signs out and leads to the login screen.
        tap(closed.findViewById(R.id.quit));
        await(() -> !LoginManager2.getInstance().isLoggedIn());
        awaitLoginScreen();
    }
}
