/*
 * Robolectric tests that drive the main tab screen against a local cloud server. The server is
 * started once for the class and reset after each test, and a fresh account is signed in before
 * each test. open builds the activity and drains the main looper so posted fragment work has run
 * before any lookup. await polls for results that arrive later, such as the profile header or a
 * dialog. The tab test walks the tabs in order, checking which fragment shows and which is hidden
 * after each switch, then presses back twice. The update test publishes a release before opening
 * the screen, so the check the screen starts can find it.
 */
package com.mibetro.midrive.app.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceFragment;
import com.mibetro.midrive.app.device.HelpCenterContainer;
import com.mibetro.midrive.app.maintab.offline.MainTabLayout;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;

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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import io.flutter.embedding.android.FlutterView;
import stubserver.CloudServer;

/**
 * The main screen of a signed-in user on a later run: its Device, Help and Me tabs, the region tip
 * and the app update check it starts, and the two-press exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class MainActivityTest {

    /**
     * The application Robolectric built from the configured app class, cast so the test can read
     * its channel values and resources.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set anew before every test; the device page's user id and the header name are checked
     * against it.
     */
    private UserToken token;

    /**
     * Static, so the server runs once for the whole class rather than once per test.
     */
    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        // Sign-in waits for the app start, so every test begins from a started app with its own
        // new account.
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    @After
    public void forgetCloud() {
        // the published release and the accounts stay out of later tests
        StartTestSupport.resetCloud();
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume, so its tab layout and
        // fragments exist when it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Runs what setup posted to the main thread, such as fragment commits, before callers look
        // for fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Polls at most 1000 times, idling the main looper and then sleeping 10 ms each round, so
     * main-thread callbacks from background work get to run. That is at least 10 s of sleep before
     * the final assertTrue fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fails with the type's simple name in the message when findFragment returns null or a
     * fragment not yet added, and otherwise hands the fragment back for further checks.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        T fragment = main.findFragment(type);
        assertTrue(type.getSimpleName() + " is added", fragment != null && fragment.isAdded());
        return fragment;
    }

    @Test
    public void tabsShowTheirPagesAndTwoBackPressesLeave() throws Exception {
        MainActivity main = open();
        MainTabLayout tabs = main.findViewById(R.id.main_tablayout);
        // Three tabs, with the first one selected when the screen opens.
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        // Device: the Flutter device page for this user
        DeviceFragment device = shown(main, DeviceFragment.class);
        // All three pages are added at once, and only the selected one is visible; switching tabs
        // hides and shows them.
        assertFalse(device.isHidden());
        assertTrue(shown(main, HelpCenterContainer.class).isHidden());
        assertTrue(shown(main, BottomDrawerFragment.class).isHidden());
        // The Flutter page is a child of DeviceFragment, and its URL and userId parameter tie it
        // to the signed-in account.
        FlutterBoostFragment devicePage = device.findChildFragment(FlutterBoostFragment.class);
        assertEquals("device.my.flutterMyDevicePage", devicePage.getUrl());
        assertEquals(token.userID, devicePage.getUrlParams().get("userId"));
        assertTrue(devicePage.getView() instanceof FlutterView);

        // Help: the Flutter help centre
        tabs.getTabAt(1).select();
        // Applies the transaction queued by the tab selection, so visibility is checked after the
        // switch.
        shadowOf(Looper.getMainLooper()).idle();
        HelpCenterContainer help = shown(main, HelpCenterContainer.class);
        assertFalse(help.isHidden());
        assertTrue(device.isHidden());
        // The activity's own tab index follows the tab layout's selection.
        assertEquals(1, main.getCurrentTabIndex());
        assertEquals("help.flutterHelpCenterPage", help.getUrl());
        assertTrue(help.getView() instanceof FlutterView);

        // Me: the user centre list
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        BottomDrawerFragment me = shown(main, BottomDrawerFragment.class);
        assertFalse(me.isHidden());
        assertTrue(help.isHidden());
        RecyclerView list = me.getView().findViewById(R.id.recycler_view);
        // One row for each entry of user_center_list.
        assertEquals(app.getResources().getStringArray(R.array.user_center_list).length, list.getAdapter().getItemCount());
        // its header names the signed-in user once the profile has come
        String nickname = token.getUserName().replaceAll("@.*", "");
        // The header is filled only once the profile arrives, so it is polled rather than asserted
        // at once.
        await(() -> nickname.equals(headerName(list)));

        // back: the first press only warns, a second one within 2 s puts the app in the background
        main.getOnBackPressedDispatcher().onBackPressed();
        // The first press shows the exit toast and leaves the task where it is.
        assertEquals(app.getString(R.string.app_exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.getOnBackPressedDispatcher().onBackPressed();
        // The test never advances the clock, so this second press falls within the 2 s window and
        // moves the task to the back.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void opensTheRegionTipAndChecksForANewerApp() throws Exception {
        // Published under this app's own channel category and type, with version 99.0.0 and a
        // one-byte payload, before the screen opens. The update check the screen starts then sees
        // a newer release.
        CloudServer.publishRelease(app.getChannelCategory(), app.getChannelType(), "99.0.0", "new", new byte[]{1});
        open();
        // no region set yet: the tip offers to pick one
        String tip = app.getString(R.string.app_region_tip);
        // Searches every dialog shown so far for one that is still showing and whose message is
        // the region tip.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && tip.equals(messageOf(d))));
        // the newer release is found and kept for the update dialog
        await(() -> String.valueOf(SharedPrefsUtil.getDefault(app, "saved.ota.info", "")).contains("99.0.0"));
    }

    /**
     * The header is the row at adapter position 0. Its holder is null until that row is laid out,
     * and the null keeps the await polling.
     */
    private static String headerName(RecyclerView list) {
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        return header == null ? null : String.valueOf(((TextView) header.itemView.findViewById(R.id.tvUserName)).getText());
    }

    /**
     * The message view is looked up by the base module's id. A dialog without that view gives
     * null, so it can never match the tip text.
     */
    private static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(com.mibetro.midrive.base.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }
}
