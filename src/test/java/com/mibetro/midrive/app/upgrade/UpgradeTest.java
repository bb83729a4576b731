/*
 * Robolectric tests of the app's self-update against the local CloudServer. Before each test the
 * app start completes and a new account logs in, and after it the cloud state is reset. A release
 * published as 99.0.0 brings up the update dialog on MainActivity, whose confirm button opens
 * UpgradeActivity. There the release is downloaded and then passed to the installer through a
 * content URI whose bytes must match the published ones. A release carrying the installed
 * versionName leaves the main screen without a dialog and makes the upgrade page show its newer
 * view with the button hidden.
 */
package com.mibetro.midrive.app.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import org.junit.After;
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
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

/**
 * The app's own update: a newer release on the cloud is offered on the main screen, shown on the
 * upgrade page, downloaded and handed to the installer; a release that is not newer is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class UpgradeTest {

    /**
     * The cast holds only while the configured application class extends MiDrive.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /**
     * Runs up to 1000 rounds. Each round advances the main looper's clock by 10 ms and also sleeps
     * 10 ms of real time so network threads can progress, giving about 10 s at most. The final
     * assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Finds a dialog that is still showing and whose title view text equals the given title, or
     * returns null. contentEquals compares the CharSequence by content, so styled text matches
     * too.
     */
    private static Dialog shownWithTitle(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(com.mibetro.midrive.base.R.id.title);
            if (d.isShowing() && t != null && title.contentEquals(t.getText())) {
                return d;
            }
        }
        return null;
    }

    /**
     * String.valueOf turns the view's CharSequence into a String so assertEquals compares text,
     * not object types.
     */
    private static String text(UpgradeActivity page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        // Arbitrary bytes; the test only checks that the same bytes come back through the
        // installer URI.
        byte[] apk = "a newer build".getBytes();
        // 99.0.0 is published as the newer version, with two release-note lines separated by a
        // newline.
        CloudServer.publishRelease(app.getChannelCategory(), app.getChannelType(), "99.0.0", "Faster start\nNew trips page", apk);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        String title = app.getString(R.string.app_soft_update_title);
        // The dialog appears only after the update check's reply, so it is polled rather than read
        // at once.
        await(() -> shownWithTitle(title) != null);
        shownWithTitle(title).findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());

        UpgradeActivity page = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        // The info view turns visible once the page has loaded the release it shows.
        await(() -> page.findViewById(R.id.info).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.version_new, "99.0.0"), text(page, R.id.version));
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.downloada_now), text(page, R.id.btn));

        // download, then install through the FileProvider
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The page downloads with storage permission granted and the network state set to Wi-Fi.
        StartTestSupport.onWifi(app);
        page.findViewById(R.id.btn).performClick();
        String install = app.getString(com.mibetro.midrive.base.R.string.install_now);
        // The button's label switches to install_now when the download has finished.
        await(() -> install.equals(text(page, R.id.btn)));
        page.findViewById(R.id.btn).performClick();
        Intent installer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // Reading the installer's URI through the content resolver proves the downloaded file
        // equals the published bytes; try-with-resources closes the stream.
        try (InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void releaseThatIsNotNewerIsNotOffered() throws Exception {
        // Publishing the installed versionName makes the release equal to, not newer than, the
        // running build.
        CloudServer.publishRelease(app.getChannelCategory(), app.getChannelType(), app.getPackageManager()
                .getPackageInfo(app.getPackageName(), 0).versionName, "same", new byte[]{1});
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // the upgrade entry of the Flutter "me" page
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName("mine.native.upgrade").arguments(new java.util.HashMap<>()).build());
        // The Flutter route starts UpgradeActivity; its intent is awaited and used to build the
        // page.
        Intent intent = StartTestSupport.awaitStartedScreen(app);
        UpgradeActivity page = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        await(() -> page.findViewById(R.id.newer).getVisibility() == View.VISIBLE);
        assertFalse(page.findViewById(R.id.btn).getVisibility() == View.VISIBLE);
        // No update dialog with that title is showing after the main screen's own check.
        assertTrue(shownWithTitle(app.getString(R.string.app_soft_update_title)) == null);
    }
}
