/*
 * Drives Facebook and Google sign-in through LoginActivity under Robolectric, which starts no
 * activities itself, so each test chains the screens by hand. signInWith answers the platform
 * sign-in intent with a token extra, or cancels it. opened waits for the next screen the app
 * starts for a result and builds it from that intent. bind fills an account with the code
 * CloudServer recorded for it. returnsToMain hands a finished screen's OK result back to its
 * caller. Login state lives in the LoginManager2 singleton, which tests clear before signing in
 * again.
 */
package com.mibetro.midrive.app.start;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.AddPasswordActivity;
import com.mibetro.midrive.app.start.login.ui.BindAccountActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.CloudServer;

/**
 * Facebook and Google sign-in from the login screen: the sign-in stand-ins hand back a token, and
 * the app's own register and bind flow runs against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class ThirdPartySignInTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set by each signInWith call and used by the tests as the caller that the bind screen returns
     * to, so it only ever holds the latest login screen.
     */
    private LoginActivity login;

    @BeforeClass
    public static void cloud() {
        // Runs once per class, so every test shares one CloudServer and the accounts registered on
        // it.
        StartTestSupport.startCloud();
    }

    @Before
    public void started() throws Exception {
        // Each test waits for the app to finish starting before it builds any login screen.
        StartTestSupport.awaitStarted(app);
    }

    /** Taps a sign-in button of the login screen and answers the sign-in screen with a token (or none). */
    private void signInWith(int button, Intent answer) {
        // A new login screen on every call, so a second sign-in has its own empty queue of started
        // activities.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement box is ticked before the sign-in button is tapped.
        tap(login.findViewById(R.id.agreement_and_privacy_checkbox));
        tap(login.findViewById(button));
        // Taking the intent removes it from the queue. The assertion accepts either platform
        // action, so one helper serves both buttons.
        IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertTrue(LoginManager.ACTION_LOGIN.equals(signIn.intent.getAction()) || GoogleSignInClient.ACTION_SIGN_IN.equals(signIn.intent.getAction()));
        // A null answer arrives as RESULT_CANCELED with no data, which the cancel test relies on;
        // a token arrives as RESULT_OK with its extras.
        shadowOf(login).receiveResult(signIn.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    /**
     * started is a one-element array used as an out parameter. The caller keeps the started intent
     * for returnsToMain, while the method returns the built screen.
     */
    private <T extends Activity> T opened(Activity from, Class<T> screen, IntentForResult[] started) throws Exception {
        // Polls because the app starts the next screen only after the cloud replies, not during
        // the tap.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        started[0] = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        // Built from the very intent the app started, so that intent's extras reach the new
        // screen.
        return Robolectric.buildActivity(screen, started[0].intent).setup().get();
    }

    /** Enters the account and its code on the bind screen. */
    private static void bind(BindAccountActivity bind, String email) throws Exception {
        ((EditText) bind.findViewById(R.id.account)).setText(email);
        // Requests the code first. CloudServer keeps the last code sent to each account, and await
        // polls until one is there.
        tap(bind.findViewById(R.id.verification_button));
        await(() -> CloudServer.lastVerifyCode(email) != null);
        ((EditText) bind.findViewById(R.id.verification_code)).setText(CloudServer.lastVerifyCode(email));
        tap(bind.findViewById(R.id.login_button));
    }

    /**
     * Checks that the screen finished with RESULT_OK, then delivers that result to the caller as
     * the platform would.
     */
    private void returnsToMain(Activity screen, IntentForResult started, Activity caller) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Empties the app's queue of started screens, so a later awaitScreen sees only what the
        // caller starts in reply to the result.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aNewFacebookIdentityRegistersWithAnEmailAndPasswordThenSignsInAtOnce() throws Exception {
        // System.nanoTime makes the address new on every run, so the Facebook identity is unbound
        // and the bind flow is taken.
        String email = "fb" + System.nanoTime() + "@example.com";
        // Kept as one Intent and sent again later, so the second sign-in presents the same
        // identity.
        Intent token = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-token-" + email);
        signInWith(R.id.fb_login_button, token);
        IntentForResult[] started = new IntentForResult[1];
        BindAccountActivity bind = opened(login, BindAccountActivity.class, started);
        // Saved here because the next opened call overwrites started[0] with the password screen's
        // intent.
        IntentForResult bindStarted = started[0];
        bind(bind, email);
        AddPasswordActivity password = opened(bind, AddPasswordActivity.class, started);
        ((EditText) password.findViewById(R.id.password)).setText("fb-pass-1");
        ((EditText) password.findViewById(R.id.passwordBottom)).setText("fb-pass-2");
        tap(password.findViewById(R.id.submit));
        // Two different passwords are refused on the screen, which stays open for the corrected
        // entry.
        assertTrue(shows(app.getString(R.string.account_password_not_equals)));
        ((EditText) password.findViewById(R.id.passwordBottom)).setText("fb-pass-1");
        tap(password.findViewById(R.id.submit));
        await(() -> password.isFinishing());
        assertEquals(email, LoginManager2.getInstance().getUserToken().getUserName());
        // Kept so the later sign-in can be checked against the same account.
        long id = LoginManager2.getInstance().getUserToken().getUserID();
        // Results go back innermost first: the password screen to bind, then bind to login.
        returnsToMain(password, started[0], bind);
        returnsToMain(bind, bindStarted, login);
        StartTestSupport.awaitScreen(app, MainActivity.class);

        // the bound identity signs in with no more questions
        LoginManager2.getInstance().clearUserToken();
        // With no bind screen expected, the test only waits until the identity is logged in.
        signInWith(R.id.fb_login_button, token);
        await(() -> LoginManager2.getInstance().isLoggedIn());
        assertEquals(id, (long) LoginManager2.getInstance().getUserToken().getUserID());
        StartTestSupport.awaitScreen(app, MainActivity.class);
    }

    @Test
    public void aGoogleIdentityBindsToTheAccountOfAnExistingEmailOnConfirm() throws Exception {
        // Registers and signs in a fresh account. Clearing the token signs out, but the account
        // stays on CloudServer for the Google identity to bind to.
        UserToken existing = StartTestSupport.logInNewAccount(app);
        LoginManager2.getInstance().clearUserToken();
        signInWith(R.id.google_login_button, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-" + existing.getUserName()));
        IntentForResult[] started = new IntentForResult[1];
        BindAccountActivity bind = opened(login, BindAccountActivity.class, started);
        // an entry that is no email is refused on the screen
        ((EditText) bind.findViewById(R.id.account)).setText("not-an-email");
        tap(bind.findViewById(R.id.verification_button));
        // Checked without await, so the refusal happens on the tap itself.
        assertTrue(shows(app.getString(R.string.bind_email_illegal)));
        bind(bind, existing.getUserName());
        // the email has an account: binding to it asks first
        await(() -> shows(app.getString(com.mibetro.midrive.base.R.string.confirm)));
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        await(() -> bind.isFinishing());
        // The Google identity ends up signed in as the existing account, not a new one.
        assertEquals(existing.getUserID(), LoginManager2.getInstance().getUserToken().getUserID());
        returnsToMain(bind, started[0], login);
        StartTestSupport.awaitScreen(app, MainActivity.class);
    }

    @Test
    public void aCancelledSignInShowsTheErrorAndStaysSignedOut() throws Exception {
        signInWith(R.id.fb_login_button, null);
        // The cancelled result raises the error toast at once.
        assertEquals(app.getString(R.string.thirdpart_oauth_error), ShadowToast.getTextOfLatestToast());
        // Runs any work queued within a second before checking that nothing signed in or opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());
    }
}
