/*
 * Opens the settings screen as the Me tab starts it and checks that each change, made there or on
 * the screens it starts, is what the app, the cloud or a reopened screen reads next. Each test
 * signs into a new account on Wi-Fi and builds SettingsActivity from the intent openFromMe
 * returns. Rows are located by their key's index in the setting_list string array, which serves as
 * the adapter position. open taps a row, checks which screen the started intent names and builds
 * that screen itself, since Robolectric only records started activities.
 */
package com.mibetro.midrive.app.mine.set;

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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.mine.LanguageActivity;
import com.mibetro.midrive.app.mine.MailServiceActivity;
import com.mibetro.midrive.app.mine.RegionActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgSettingActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.base.ui.view.SwitchButton;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.utils.UnitManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.account.request.AllUserInfoService;
import callback.ResponseCallback2;

/**
 * The settings opened from the Me tab: each change (language, unit, region, push switches, mail
 * subscription, video autoplay, cache) is what the app reads next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application, used to read resources and to check the intents the screens
     * start.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private SettingsActivity settings;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void openFromTheMeTab() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.onWifi(app);
        StartTestSupport.logInNewAccount(app);
        Intent opened = StartTestSupport.openFromMe(app, "setting");
        // Building from the intent openFromMe returned gives the screen the same extras a launch
        // from the Me tab would.
        settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    private RecyclerView.ViewHolder row(String key) throws Exception {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // The key's index in the setting_list array is taken as its adapter position; scrolling
        // there first makes the list create the holder, and await polls until it is bound.
        int position = Arrays.asList(app.getResources().getStringArray(R.array.setting_list)).indexOf(key);
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String detail(String key) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Unlike row, this does not wait: it returns null while the holder is unbound, so callers
        // wrap it in await and call expected.equals(detail(key)), which is simply false for null.
        int position = Arrays.asList(app.getResources().getStringArray(R.array.setting_list)).indexOf(key);
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : String.valueOf(((TextView) holder.itemView.findViewById(R.id.detail)).getText());
    }

    /** Taps the row and builds the screen it starts. */
    private <T extends Activity> T open(String key, Class<T> screen) throws Exception {
        // Clearing first lets awaitStartedScreen return only the intent this tap starts, not one
        // left over from an earlier open.
        shadowOf(app).clearNextStartedActivities();
        tap(row(key).itemView);
        Intent started = StartTestSupport.awaitStartedScreen(app);
        // Only the component's class name is compared, so the test fails at once if the row starts
        // a different screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Scrolls the list row by row to the one showing this text and taps it. */
    private static void tapList(Activity screen, int list, String text) throws Exception {
        RecyclerView rows = screen.findViewById(list);
        // Waits for an adapter with at least one item, since the list is filled only after the
        // screen is built.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the looper idled 20 ms so its holder is bound
            // before its text is read; the first row showing the text is clicked, and reaching the
            // end without a match fails the test.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && StartTestSupport.showsIn(holder.itemView, text)) {
                StartTestSupport.clickText(holder.itemView, text);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Dispatches a raw ACTION_DOWN at (1,1) instead of calling performClick, so the switch is
        // driven through its touch handling; no ACTION_UP follows, and idle runs what the touch
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AllUserInfo cloudProfile() throws Exception {
        // The one-element array lets the callback lambda store the profile fetched anew from the
        // cloud, and await blocks until it arrives.
        AllUserInfo[] read = new AllUserInfo[1];
        new AllUserInfoService(app, (ResponseCallback2<AllUserInfo>) info -> read[0] = info).fetchAllUserInfo();
        await(() -> read[0] != null);
        return read[0];
    }

    @Test
    public void languageUnitAndRegionShowOnTheirRowsAsChosen() throws Exception {
        // Switches to Deutsch and then back to English, so the app ends in English and each switch
        // is checked both in LanguageManager and on the row.
        for (String language : new String[]{"Deutsch", "English"}) {
            LanguageActivity languages = open(SettingsActivity.LANGUAGE_KEY, LanguageActivity.class);
            tapList(languages, R.id.listView, language);
            await(() -> language.equals(LanguageManager.INSTANCE.getAppLanguage().getTitle()));
            await(() -> language.equals(detail(SettingsActivity.LANGUAGE_KEY)));
        }

        String[] units = UnitManager.INSTANCE.getUnitNames(app).toArray(new String[0]);
        // Picks the unit after the current one, wrapping around: with two units and index 1
        // current, (1 + 1) % 2 = 0.
        int other = (UnitManager.INSTANCE.getCurrentUnitIndex() + 1) % units.length;
        tap(row(SettingsActivity.UNIT_KEY).itemView);
        StartTestSupport.clickInDialog(units[other]);
        // Idles 300 ms so the choice made in the dialog is applied before the index is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(other, UnitManager.INSTANCE.getCurrentUnitIndex());
        // The row shows the unit system's name, read back from UnitManager after the change, not
        // the unit name that was tapped.
        String system = UnitManager.INSTANCE.getSystemName(app);
        await(() -> system.equals(detail(SettingsActivity.UNIT_KEY)));

        RegionActivity regions = open(SettingsActivity.REGION_KEY, RegionActivity.class);
        // The search field opens only after its clickable area is tapped; the results follow the
        // typed text, so the looper idles 150 ms before the rows are searched.
        tap(regions.findViewById(R.id.search_clickable));
        ((EditText) regions.findViewById(R.id.edit_search)).setText("France");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        tapList(regions, R.id.list_search, "France-FR");
        await(() -> "France".equals(detail(SettingsActivity.REGION_KEY)));
        // The row shows the country's name, while a fresh profile from the cloud must hold its
        // code.
        assertEquals("FR", cloudProfile().getAccountUserInfo().getCountryCode());
    }

    @Test
    public void pushSwitchesAndTheMailSubscriptionAreWhatTheirScreensReadNext() throws Exception {
        MsgSettingActivity push = open(SettingsActivity.MESSAGE_KEY, MsgSettingActivity.class);
        SwitchButton like = push.findViewById(R.id.sb_LikeSwitch);
        // A new account starts with the like switch checked and the message switch unchecked;
        // after both are toggled, a freshly built screen must show the swapped states, proving
        // they were stored and not only drawn.
        await(() -> like.isChecked());
        touch(like);
        await(() -> !like.isChecked());
        SwitchButton quiet = push.findViewById(R.id.sb_MessageSwitch);
        assertFalse(quiet.isChecked());
        touch(quiet);
        await(() -> quiet.isChecked());
        MsgSettingActivity again = open(SettingsActivity.MESSAGE_KEY, MsgSettingActivity.class);
        await(() -> ((SwitchButton) again.findViewById(R.id.sb_MessageSwitch)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_LikeSwitch)).isChecked());

        MailServiceActivity mail = open(SettingsActivity.MAIL_SERVICE_KEY, MailServiceActivity.class);
        View subscribed = mail.findViewById(R.id.iv);
        // A new account starts subscribed, shown by the iv view being selected.
        await(() -> subscribed.isSelected());
        // turning it off asks for a reason first
        tap(mail.findViewById(R.id.top_container));
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        // Picks the second reason, then confirms with the dialog's right button.
        StartTestSupport.clickText(reasons.getWindow().getDecorView(), app.getString(R.string.app_unsubscribe_mail_reason2));
        tap(reasons.findViewById(R.id.btn_right));
        await(() -> !subscribed.isSelected());
        MailServiceActivity mailAgain = open(SettingsActivity.MAIL_SERVICE_KEY, MailServiceActivity.class);
        View subscribedAgain = mailAgain.findViewById(R.id.iv);
        // Idles so the rebuilt screen has read its unsubscribed state before the tap; subscribing
        // again is awaited with no dialog answered.
        shadowOf(Looper.getMainLooper()).idle();
        tap(mailAgain.findViewById(R.id.top_container));
        await(() -> subscribedAgain.isSelected());
    }

    @Test
    public void aReasonTappedTwiceQuicklyStillUnsubscribes() throws Exception {
        MailServiceActivity mail = open(SettingsActivity.MAIL_SERVICE_KEY, MailServiceActivity.class);
        View subscribed = mail.findViewById(R.id.iv);
        await(() -> subscribed.isSelected());
        tap(mail.findViewById(R.id.top_container));
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.list);
        // Waits for the holder of reason 1 to be bound before clicking it.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // a quick double tap: the second comes before the list has redrawn the first
        View reason = list.findViewHolderForAdapterPosition(1).itemView;
        reason.performClick();
        reason.performClick();
        tap(reasons.findViewById(R.id.btn_right));
        // Two clicks on the same reason must still leave one chosen, so the confirm unsubscribes.
        await(() -> !subscribed.isSelected());
    }

    @Test
    public void theVideoSwitchAndTheCacheClearingAskedFirst() throws Exception {
        // The flag is read first, so the tap must flip it whatever its starting value.
        boolean autoplay = AppSettings.getInstance().isFeedVideoAutoplayMobile();
        tap(row(SettingsActivity.VIDEO_KEY).itemView.findViewById(R.id.ivVideoSwitch));
        assertEquals(!autoplay, AppSettings.getInstance().isFeedVideoAutoplayMobile());

        tap(row(SettingsActivity.CLEAR_DATA_KEY).itemView);
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.cancel));
        // Cancel must not clear the cache, so the success text stays absent; only confirm shows
        // it, and the user is still logged in afterwards.
        assertFalse(shows(app.getString(R.string.setting_clear_cache_success)));
        tap(row(SettingsActivity.CLEAR_DATA_KEY).itemView);
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        await(() -> shows(app.getString(R.string.setting_clear_cache_success)));
        assertTrue(com.mibetro.midrive.app.service.LoginManager2.getInstance().isLoggedIn());
    }

    @Test
    public void aboutShowsTheVersionAndADeniedAgreementIsWhatTheCloudAndTheDeviceHoldNext() throws Exception {
        com.mibetro.midrive.app.mine.AboutActivity about = open(SettingsActivity.ABOUT_KEY, com.mibetro.midrive.app.mine.AboutActivity.class);
        // The expected line is the version_current format filled with the app's version name.
        assertEquals(app.getString(R.string.version_current, MiDrive.getAppVersionName(app)),
                String.valueOf(((TextView) about.findViewById(R.id.tvVersion)).getText()));
        // Cleared before the website tap, so the intent read next is the web page's, and its url
        // extra must equal the configured site.
        shadowOf(app).clearNextStartedActivities();
        tap(about.findViewById(R.id.clOfficialWebsite));
        assertEquals(com.mibetro.midrive.app.service.AppConfigManager.getInstance().getAppConfigs().webSit,
                StartTestSupport.awaitStartedScreen(app).getStringExtra("url"));

        // signed in as the login screen does it: the agreement version of the config is reported
        com.mibetro.midrive.base.model.UserToken token = com.mibetro.midrive.app.service.LoginManager2.getInstance().getUserToken();
        // The token is kept so it can be restored later; after resetSession the cloud must report
        // agreement version 1.
        com.mibetro.midrive.app.service.LoginManager2.getInstance().resetSession();
        await(() -> agreementVersionInTheCloud() == 1);

        com.mibetro.midrive.app.mine.AgreementActivity agreement = open(SettingsActivity.PROTOCOL_KEY, com.mibetro.midrive.app.mine.AgreementActivity.class);
        android.webkit.WebView page = agreement.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The agreement page loads the configured protocol URL with a locale query appended.
        assertTrue(url.startsWith(com.mibetro.midrive.app.service.AppConfigManager.getInstance().getAppConfigs().appParamList.h5protocol + "?locale="));
        // the page has loaded: its title bar offers to deny, which asks first
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        tap(agreement.findViewById(R.id.title_bar_next));
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.confirm));
        // The preference is read with a default of true, so only a stored false passes; the token
        // is then restored so the cloud query runs as the user, and it must report 0.
        await(() -> Boolean.FALSE.equals(com.mibetro.midrive.base.utils.SharedPrefsUtil.getDefault(app, "saved.local.agreement", true)));
        com.mibetro.midrive.app.service.LoginManager2.getInstance().saveUserToken(token);
        await(() -> agreementVersionInTheCloud() == 0);
    }

    private int agreementVersionInTheCloud() {
        Integer[] version = new Integer[1];
        // Polls at most 300 times, each idling the main looper and sleeping 10 ms, about 3 s in
        // all; with no reply it returns -1, a value none of the awaits here accept.
        new app.account.request.AgreementVersionRequest(app, (ResponseCallback2<Integer>) v -> version[0] = v).requestAgreementVersion();
        for (int i = 0; i < 300 && version[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so the method needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return version[0] == null ? -1 : version[0];
    }
}
