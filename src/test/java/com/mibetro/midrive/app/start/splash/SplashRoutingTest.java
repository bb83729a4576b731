/*
 * Robolectric tests that launch SplashActivity in an app whose agreement is already saved and
 * check which screen it starts next. Each test calls nextScreen, which builds the splash, lets its
 * delay pass, checks that it finishes, destroys it and reads the last started screen. Prefs or
 * login state changed between two launches select the branch. The cloud starts once per class, and
 * each test waits for the app's own start before it touches login state.
 */
package com.mibetro.midrive.app.start.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.PermissionActivity;
import com.mibetro.midrive.app.start.guide.GuideActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.app.view.AgreementDialog;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A later run (agreement saved): no agreement, and goNextPage picks the next screen from the prefs and
 * the login state. Login is on as built; the guide branch needs a build with login off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class SplashRoutingTest {

    /**
     * The cast holds only while the configured application class extends MiDrive.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        // Started once, before any test, so the app start's requests have a server to reach.
        StartTestSupport.startCloud();
    }

    @Before
    public void started() throws Exception {
        // a later run starts in onCreate; login state is set after the start's own requests
        StartTestSupport.awaitStarted(app);
    }

    private String nextScreen() {
        // setup() drives the splash through create, start and resume.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // getLatestDialog may be null, and null is never an instance, so this also passes when no
        // dialog was shown at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        // Moves time past the splash delay so the routing step runs and starts the next screen.
        StartTestSupport.passSplashDelay();
        assertEquals(true, splash.get().isFinishing());
        splash.pause().stop().destroy(); // gone before the next launch
        // Returns the class name of the screen the splash started, compared below with getName().
        return StartTestSupport.lastStartedScreen(app);
    }

    @Test
    public void loggedOutOpensPermissionPageUntilPassedThenLogin() {
        assertEquals(PermissionActivity.class.getName(), nextScreen());
        // This flag is what sends a logged-out user past the permission page, so the second launch
        // reaches login.
        SharedPrefsUtil.putDefault(app, "saved.app.enter.permission.page", true);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void loggedInOpensMainAndMarksThePermissionPage() {
        UserToken token = new UserToken();
        token.setUserID(1L);
        token.setToken("token-1");
        // Saving a token with a user id makes LoginManager2 treat the app as logged in.
        LoginManager2.getInstance().saveUserToken(token);
        assertEquals(MainActivity.class.getName(), nextScreen());
        // The main-screen route writes the permission flag itself, though no test step set it.
        assertEquals(true, SharedPrefsUtil.getDefault(app, "saved.app.enter.permission.page", false));
    }

    @Test
    @Config(application = StartTestSupport.LoginOffApp.class)
    public void loginOffOpensTheGuideUntilShownThenMain() {
        assertEquals(GuideActivity.class.getName(), nextScreen());
        // With the guide marked as shown, the second launch skips it and goes to main.
        AppSettings.getInstance().setAppGuideShown(true);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
