/*
 * Tests the first-run splash, with the application built from StartTestSupport.FirstRunApp. launch
 * waits for worker setup, builds SplashActivity and expects an AgreementDialog to be showing.
 * Accepting saves the agreement in shared preferences and sends one local broadcast. After the app
 * starts and the splash delay passes, the splash opens PermissionActivity. Denying kills the
 * process and leaves the preference unset and the app uninitialized.
 */
package com.mibetro.midrive.app.start.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.start.PermissionActivity;
import com.mibetro.midrive.app.view.AgreementDialog;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** First run: the splash shows the agreement; accepting starts the app and moves on, denying ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.FirstRunApp.class)
public class SplashAgreementTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private SplashActivity splash;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    private Dialog launch() throws Exception {
        // The splash is built only after worker setup has finished.
        StartTestSupport.awaitWorkerInitialized(app);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The agreement dialog has to be the latest dialog and already showing when the splash is
        // set up.
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptingSavesTheAgreementBroadcastsAndMovesOn() throws Exception {
        Dialog dialog = launch();
        List<Intent> broadcasts = new ArrayList<>();
        // Registered before the click, so the broadcast sent on accept is captured.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.mibetro.midrive.local.agreement"));

        dialog.findViewById(R.id.btn_single).performClick();
        // Runs the work the click queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With false as the default, the value is true only if accepting saved it.
        assertEquals(true, SharedPrefsUtil.getDefault(app, "saved.local.agreement", false));
        assertEquals(1, broadcasts.size());

        // the broadcast starts the app; once it is started and 2 s have passed, the splash opens the
        // permission page (login on, logged out, first time)
        StartTestSupport.awaitStarted(app);
        // Moves time past the splash delay, so the splash can start its next screen.
        StartTestSupport.passSplashDelay();
        assertEquals(PermissionActivity.class.getName(), StartTestSupport.lastStartedScreen(app));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void denyingEndsTheApp() throws Exception {
        launch().findViewById(R.id.deny).performClick();
        // Runs half a second of queued work so the deny handling completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        // Denying kills the test's own process id, as recorded by ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(false, SharedPrefsUtil.getDefault(app, "saved.local.agreement", false));
        assertFalse(app.isAppInitialized());
    }
}
