/*
 * Tests password sign-in on LoginActivity against CloudServer. Before each test, the account is
 * registered through the app's SendVerifyCodeService and RegisterRequest, using the code
 * CloudServer recorded. CloudServer lives for the whole class, so later registrations are refused
 * and the account keeps PASSWORD. signIn fills both fields, ticks the agreement and taps sign-in.
 * The local await then polls for the login state, a toast or a started screen.
 */
package com.mibetro.midrive.app.start.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.account.request.RegisterRequest;
import app.account.request.SendVerifyCodeService;
import callback.ResponseCallback2;
import stubserver.CloudServer;

/**
 * Password sign-in on the login screen against the cloud stand-in, with an account registered
 * there through the app's own code and register requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class LoginActivityTest {
    /**
     * Every test signs in with this account and password. The first registration in the class
     * fixes the password.
     */
    private static final String ACCOUNT = "driver@example.com";
    private static final String PASSWORD = "secret-123";

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void accountRegistered() throws Exception {
        StartTestSupport.awaitStarted(app);
        new SendVerifyCodeService(app, null, null).sendVerifyCode(ACCOUNT, 1, 1);
        // Registration needs the code that CloudServer recorded for the account, so this waits
        // until one exists.
        await(() -> CloudServer.lastVerifyCode(ACCOUNT) != null);
        // A one-element array, so the anonymous callback can set a flag the lambda below can read.
        boolean[] answered = new boolean[1];
        // a second registration of the account is refused (account exists), which is as good
        new RegisterRequest(app, new ResponseCallback2<UserToken>() {
            @Override
            public void onResponse(UserToken token) {
                answered[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                answered[0] = true;
            }
        }).register(ACCOUNT, 1, PASSWORD, CloudServer.lastVerifyCode(ACCOUNT), false);
        // Waits for either callback, so no test starts before the register request has been
        // answered.
        await(() -> answered[0]);
    }

    /**
     * Up to 1000 rounds, each idling the main looper and then sleeping 10 ms, for roughly 10 s in
     * all. The loop ends early once done is true. Idling lets replies posted to the main thread
     * run. The final assert fails if done never turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private LoginActivity signIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.agreement_and_privacy_checkbox).performClick();
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void rightPasswordSavesTheTokenAndOpensMain() throws Exception {
        signIn(PASSWORD);
        await(() -> LoginManager2.getInstance().isLoggedIn());
        assertEquals(ACCOUNT, LoginManager2.getInstance().getUserToken().getUserName());
        // Lets the login screen's delayed move to main run before the started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), StartTestSupport.awaitStartedScreen(app).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        LoginActivity login = signIn("wrong-password");
        String error = app.getString(R.string.login_account_pwd_err);
        // the app's toasts carry their text in their own view
        await(() -> ShadowToast.getLatestToast() != null
                && error.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString()));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        // On a wrong password the login screen is not finishing.
        assertFalse(login.isFinishing());
        assertEquals(null, StartTestSupport.lastStartedScreen(app));
    }

    @Test
    public void anEmptyShortOrMalformedEntryIsCaughtBeforeAnyRequest() throws Exception {
        // An empty password leaves the sign-in button disabled, as the next assertion checks.
        LoginActivity login = signIn("");
        // the button waits for both fields
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        ((EditText) login.findViewById(R.id.password)).setText("12345");
        // A five-character password taps through but is refused by the length limit message.
        StartTestSupport.tap(login.findViewById(R.id.login_button));
        assertTrue(StartTestSupport.shows(app.getString(R.string.login_account_password_limit)));
        ((EditText) login.findViewById(R.id.account)).setText("driver");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        // "driver" does not match the accepted account format, so a different message is shown.
        StartTestSupport.tap(login.findViewById(R.id.login_button));
        assertTrue(StartTestSupport.shows(app.getString(R.string.login_account_cant_match_intl)));
        // Runs a second of queued work, then checks that no sign-in happened and no screen opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        assertEquals(null, StartTestSupport.lastStartedScreen(app));
    }

    @Test
    public void thePasswordStartsMaskedAndTheEyeShowsIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        password.setText(PASSWORD);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye button turns masking off by clearing the transformation method to null.
        StartTestSupport.tap(login.findViewById(R.id.password_visible));
        assertEquals(null, password.getTransformationMethod());
    }

    @Test
    public void theAgreementLineLinksTheAgreementAndThePolicy() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView line = login.findViewById(R.id.agreement_and_privacy);
        Spanned text = (Spanned) line.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans are expected, ordered as the agreement and then the policy.
        assertEquals(2, links.length);
        assertEquals("《" + app.getString(R.string.privacy_user_protocol) + "》",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Each link opens a screen whose url extra is the matching page from AppConfigManager's
        // app parameters.
        links[0].onClick(line);
        assertEquals(AppConfigManager.getInstance().getAppConfigs().appParamList.h5protocol,
                StartTestSupport.awaitStartedScreen(app).getStringExtra("url"));
        links[1].onClick(line);
        assertEquals(AppConfigManager.getInstance().getAppConfigs().appParamList.h5policy,
                StartTestSupport.awaitStartedScreen(app).getStringExtra("url"));
    }
}
