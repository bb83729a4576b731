/*
 * Tests RegisterOrResetActivity, opened by the login screen's register and reset links. fill
 * enters the account, a code (fetched from CloudServer or given as is) and a password, then
 * submits. signsIn checks the outcome by a fresh password sign-in on LoginActivity. Accounts use
 * System.nanoTime in their addresses, or come from logInNewAccount, so they never clash with other
 * tests on the shared CloudServer.
 */
package com.mibetro.midrive.app.start.login;

import static com.mibetro.midrive.app.StartTestSupport.await;
import static com.mibetro.midrive.app.StartTestSupport.shows;
import static com.mibetro.midrive.app.StartTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.start.login.ui.RegisterOrResetActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.CloudServer;

/**
 * Register and reset from the login screen's links: a registered account signs in with its password,
 * and after a reset only the new password works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class RegisterOrResetActivityTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void started() throws Exception {
        StartTestSupport.awaitStarted(app);
    }

    /** Opens the login screen's register or reset link. */
    private RegisterOrResetActivity open(int link) {
        // The link starts its screen with a plain intent, not for a result, so
        // getNextStartedActivity reads it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(link));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterOrResetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterOrResetActivity.class, intent).setup().get();
    }

    /**
     * A null code requests one and reads what CloudServer sent to the account. A given code is
     * entered as is, with no request.
     */
    private static void fill(RegisterOrResetActivity screen, String account, String code, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.account)).setText(account);
        if (code == null) {
            tap(screen.findViewById(R.id.verification_button));
            await(() -> CloudServer.lastVerifyCode(account) != null);
            code = CloudServer.lastVerifyCode(account);
        }
        ((EditText) screen.findViewById(R.id.verification_code)).setText(code);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        tap(screen.findViewById(R.id.submit));
    }

    /** Password sign-in on the login screen; true when it signed in. */
    private boolean signsIn(String account, String password) throws Exception {
        // Clears any earlier token and toast, so the await below cannot pass on a leftover state.
        LoginManager2.getInstance().clearUserToken();
        org.robolectric.shadows.ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.agreement_and_privacy_checkbox));
        tap(login.findViewById(R.id.login_button));
        // Waits for whichever comes first, signed in or the wrong-password message, then reports
        // the login state.
        await(() -> LoginManager2.getInstance().isLoggedIn() || shows(app.getString(R.string.login_account_pwd_err)));
        return LoginManager2.getInstance().isLoggedIn();
    }

    @Test
    public void aRegisteredAccountGoesToMainAndSignsInWithItsPassword() throws Exception {
        String account = "new" + System.nanoTime() + "@example.com";
        RegisterOrResetActivity register = open(R.id.regist_account);
        tap(register.findViewById(R.id.agreement_and_privacy_checkbox));
        fill(register, account, null, "first-pass");
        await(() -> LoginManager2.getInstance().isLoggedIn());
        assertEquals(account, LoginManager2.getInstance().getUserToken().getUserName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Registering signs in and leads on to main without a separate login.
        StartTestSupport.awaitScreen(app, MainActivity.class);

        // The new account also signs in later with the password set at registration.
        assertTrue(signsIn(account, "first-pass"));
    }

    @Test
    public void afterAResetOnlyTheNewPasswordSignsIn() throws Exception {
        String account = StartTestSupport.logInNewAccount(app).getUserName();
        // Signs out so the reset runs for a logged-out user.
        LoginManager2.getInstance().clearUserToken();
        RegisterOrResetActivity reset = open(R.id.forget_password);
        fill(reset, account, null, "second-pass");
        await(() -> reset.isFinishing());
        // A successful reset closes the screen and shows its success message.
        assertTrue(shows(app.getString(R.string.account_reset_password_success)));

        // "secret-123" is refused after the reset, and only the new password signs in.
        assertFalse(signsIn(account, "secret-123"));
        assertTrue(signsIn(account, "second-pass"));
    }

    @Test
    public void aWrongCodeRegistersNothingAndAnUnsubscribedAddressIsOfferedTheRecoveryMail() throws Exception {
        String account = "other" + System.nanoTime() + "@example.com";
        RegisterOrResetActivity register = open(R.id.regist_account);
        tap(register.findViewById(R.id.agreement_and_privacy_checkbox));
        // The given code is not the one issued, so nothing is registered.
        fill(register, account, "000000x", "first-pass");
        await(() -> shows(app.getString(R.string.verify_err)));
        assertFalse(LoginManager2.getInstance().isLoggedIn());

        // an address that unsubscribed from all mail gets no code but the offer of a recovery mail
        CloudServer.unsubscribeMail(account);
        tap(register.findViewById(R.id.verification_button));
        await(() -> shows(app.getString(com.mibetro.midrive.base.R.string.confirm)));
        // Confirming the dialog takes the recovery-mail offer, which ends in the sent message
        // below.
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        await(() -> shows(app.getString(R.string.email_unsubscribe_sended)));
        // subscribed again, the address gets its code and registers
        fill(register, account, null, "first-pass");
        await(() -> LoginManager2.getInstance().isLoggedIn());
    }

    @Test
    public void anOverlongPasswordIsClearedAndTheAccountStays() throws Exception {
        RegisterOrResetActivity register = open(R.id.regist_account);
        EditText account = register.findViewById(R.id.account);
        EditText password = register.findViewById(R.id.password);
        account.setText("long@example.com");
        // 51 characters clear the password field while the account field keeps its text.
        password.setText("p".repeat(51));
        assertEquals("long@example.com", account.getText().toString());
        assertEquals("", password.getText().toString());
    }
}
