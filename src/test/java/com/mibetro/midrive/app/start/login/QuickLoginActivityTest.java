/*
 * Tests code sign-in on QuickLoginActivity, which @Before opens from LoginActivity's phone entry.
 * The started intent is kept in opened, both to rebuild the screen and to send its result back to
 * login. enter fills a mobile number, can request a code and read it from CloudServer, and then
 * taps sign-in. LoginManager2 keeps the token between steps, so the token is cleared before
 * signing in again.
 */
package com.mibetro.midrive.app.start.login;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.start.login.ui.QuickLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.CloudServer;

/**
 * Code sign-in: the login screen's phone entry opens the code screen, the cloud stand-in sends a
 * code to the mobile number, and the number and code sign in (a new number gets an account).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class QuickLoginActivityTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private LoginActivity login;
    /**
     * The login screen's request for the code screen, reused for each rebuilt screen and for the
     * result sent back to login.
     */
    private ShadowActivity.IntentForResult opened;
    private QuickLoginActivity quick;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void openFromLogin() throws Exception {
        StartTestSupport.awaitStarted(app);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Finds the phone entry by its visible text and clicks it.
        StartTestSupport.clickText(login.getWindow().getDecorView(), app.getString(R.string.quick_login_phone));
        opened = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(QuickLoginActivity.class.getName(), opened.intent.getComponent().getClassName());
        quick = Robolectric.buildActivity(QuickLoginActivity.class, opened.intent).setup().get();
        // Each newly built code screen needs its agreement box ticked before sign-in.
        tap(quick.findViewById(R.id.agreement_and_privacy_checkbox));
    }

    /**
     * When sendCode is false, no code is requested, so a refusal made before any request can be
     * checked. A null code means the one CloudServer last sent to the number.
     */
    private void enter(String mobile, boolean sendCode, String code) throws Exception {
        ((EditText) quick.findViewById(R.id.account)).setText(mobile);
        if (sendCode) {
            tap(quick.findViewById(R.id.verification_button));
            await(() -> CloudServer.lastVerifyCode(mobile) != null);
        }
        ((EditText) quick.findViewById(R.id.verification_code)).setText(code != null ? code : CloudServer.lastVerifyCode(mobile));
        tap(quick.findViewById(R.id.login_button));
    }

    @Test
    public void aNumberAndItsCodeSignInAndLoginGoesOnToMain() throws Exception {
        enter("13800000001", true, null);
        await(() -> quick.isFinishing());
        // The code screen finishes with RESULT_OK once the number is signed in.
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        assertEquals("13800000001", LoginManager2.getInstance().getUserToken().getUserName());
        long first = LoginManager2.getInstance().getUserToken().getUserID();

        // Clears the app's started screens, so awaitStartedScreen sees only what login starts
        // after the result.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(login).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), StartTestSupport.awaitStartedScreen(app).getComponent().getClassName());

        // the same number signs in to the same account, another number to its own
        LoginManager2.getInstance().clearUserToken();
        // Rebuilt from the same intent because the first screen has finished.
        quick = Robolectric.buildActivity(QuickLoginActivity.class, opened.intent).setup().get();
        tap(quick.findViewById(R.id.agreement_and_privacy_checkbox));
        enter("13800000001", true, null);
        await(() -> quick.isFinishing());
        assertEquals(first, (long) LoginManager2.getInstance().getUserToken().getUserID());
        quick = Robolectric.buildActivity(QuickLoginActivity.class, opened.intent).setup().get();
        tap(quick.findViewById(R.id.agreement_and_privacy_checkbox));
        enter("13800000002", true, null);
        await(() -> quick.isFinishing());
        // A second number gets its own account, so its user id differs from the first.
        assertNotEquals(first, (long) LoginManager2.getInstance().getUserToken().getUserID());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndAnEmailIsRefusedBeforeAnyRequest() throws Exception {
        // Enters a code other than the one issued, so the cloud answers with the code error.
        enter("13800000003", true, "000000x");
        await(() -> shows(app.getString(R.string.verify_err)));
        assertFalse(quick.isFinishing());
        assertFalse(LoginManager2.getInstance().isLoggedIn());

        // An email in the number field is refused on the screen, with no code requested.
        enter("driver@example.com", false, "123456");
        assertTrue(shows(app.getString(R.string.login_quick_account_not_match)));
        assertFalse(quick.isFinishing());
    }
}
