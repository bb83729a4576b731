/*
 * Feeds pushes into the Firebase messaging service and starts the splash screen with link intents,
 * with a newly signed-in account per test. push and message build fastjson payloads. deliver wraps
 * a payload in a receive intent, runs the service's start command and drains the main looper so
 * the notice dialog shows. notice finds a showing dialog by its title text. launchWith goes
 * splash, then main, then the next screen started, and it reuses one MainActivity controller
 * within a test, so later links reach the running main screen as a new intent.
 */
package com.mibetro.midrive.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.start.splash.SplashActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mibetro.push.firebase.FirebaseMessageService;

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

import stubserver.CloudServer;

/**
 * Pushes reach the app's messaging service and show as a notice on the screen in front, whose
 * action opens the message or the advertised page; links into the app (a tapped notification or
 * a scheme URL) go from the splash through the main screen to their page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PushTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * The signed-in account; its user ID decides whether a message push belongs to it.
     */
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    @After
    public void forgetCloud() {
        // Clears the server's state after each test.
        StartTestSupport.resetCloud();
    }

    /**
     * Builds the outer push JSON. The tests use type 1 for a message and type 3 for an
     * advertisement, and content is a nested JSON string.
     */
    private static String push(int type, String title, String text, String content) {
        JSONObject push = new JSONObject();
        push.put("type", type);
        push.put("title", title);
        push.put("text", text);
        push.put("content", content);
        return push.toJSONString();
    }

    /**
     * A message with the fixed id 7 and type 2 for the given user, with an empty JSON object as
     * its body; the test checks the id 7 in the opened detail.
     */
    private String message(long userId) {
        JSONObject msg = new JSONObject();
        msg.put("id", 7);
        msg.put("type", 2);
        msg.put("userId", userId);
        msg.put("body", "{}");
        return msg.toJSONString();
    }

    /** The push service receives a data message, as the push SDK delivers it. */
    private void deliver(String payload) {
        // A receive intent that carries the payload in the extra the service reads.
        Intent intent = new Intent(app, FirebaseMessageService.class).setAction(FirebaseMessagingService.ACTION_RECEIVE).putExtra("70maiData", payload);
        // Creates the service and runs one start command with flags 0 and startId 1, so it handles
        // the intent as a delivered message.
        Robolectric.buildService(FirebaseMessageService.class, intent).create().startCommand(0, 1);
        // Drains the main looper so the notice the service posts is showing before the test looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches every dialog shown so far. Dismissed dialogs stay in that list, so a match must
     * also be showing; returns null when no dialog has the title.
     */
    private static Dialog notice(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.notify_title);
            if (d.isShowing() && t != null && title.contentEquals(t.getText())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void pushesShowANoticeWhoseActionOpensTheirPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Lets the main screen finish its start before pushes arrive, so it is the screen in
        // front.
        shadowOf(Looper.getMainLooper()).idle();

        // a message for this user: its notice opens the message
        deliver(push(1, "New message", "Your camera saw an event", message(token.getUserID())));
        Dialog notice = notice("New message");
        // The notice shows the push's text field as its content.
        assertEquals("Your camera saw an event", String.valueOf(((TextView) notice.findViewById(R.id.notify_content)).getText()));
        notice.findViewById(R.id.action).performClick();
        // The notice's action is started from the main screen, the screen in front.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The notify_detail extra carries the message JSON, with the id 7 that was sent.
        assertEquals(7L, JSONObject.parseObject(detail.getStringExtra("notify_detail")).getLongValue("id"));

        // an advertisement: its notice opens the advertised page
        shadowOf(Looper.getMainLooper()).idle();
        // The advertisement push names its advertisement by id in content.
        deliver(push(3, "Spring offer", "New mounts", "{\"advertisementId\":\"ad-9\"}"));
        notice("Spring offer").findViewById(R.id.action).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the server's base URL plus the advertisement page path, and it contains
        // the id.
        assertTrue(page.getStringExtra("url").startsWith(CloudServer.baseUrl() + "/advertisementApi/goAdvertisementPage/"));
        assertTrue(page.getStringExtra("url").contains("ad-9"));

        // a message for another account is expired and shows no notice
        deliver(push(1, "Not yours", "-", message(token.getUserID() + 1)));
        // Advances the main looper four seconds before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // The toast uses its own view, so its text is read from tv_message.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.mibetro.midrive.base.R.id.tv_message);
        assertEquals(app.getString(R.string.notification_expired), String.valueOf(toast.getText()));
        // No notice was shown for the other account's message.
        assertTrue(notice("Not yours") == null);
    }

    /**
     * One controller per test instance; JUnit makes a new instance for each test, so it is null
     * when each test begins.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    /**
     * Starts the app at its launcher with this intent and returns the page the main screen opens;
     * a main screen already running gets the intent as a new one (it is a single task).
     */
    private Intent launchWith(Intent launch) throws Exception {
        // setClass sends the intent to the splash screen and keeps its action, data and extras.
        Robolectric.buildActivity(SplashActivity.class, launch.setClass(app, SplashActivity.class)).setup();
        // Lets the splash delay pass, so the splash starts the main screen.
        StartTestSupport.passSplashDelay();
        Intent mainIntent = StartTestSupport.awaitStartedScreen(app);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // The first link creates the main screen; later links reach the running one through
        // newIntent.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        } else {
            main.newIntent(mainIntent);
        }
        // The page that the main screen opens for the link.
        return StartTestSupport.awaitStartedScreen(app);
    }

    @Test
    public void linksIntoTheAppOpenTheirPage() throws Exception {
        String scheme = app.getString(R.string.app_scheme);
        // The feed link's id query value reaches the feed screen as the feed_id extra "42".
        Intent feed = launchWith(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://app/feed?id=42")));
        assertEquals("42", feed.getStringExtra("feed_id"));

        // A page on the app's configured host; it is URL-encoded into the url parameter, and the
        // web screen must receive it decoded, exactly as it was.
        String event = AppConfigManager.getInstance().getHost() + "/event";
        Intent web = launchWith(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://app/web?url=" + Uri.encode(event))));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(event, web.getStringExtra("url"));

        // a tapped notification carries the push in its extras
        Intent ad = launchWith(new Intent().putExtra("70maiData", push(3, "Offer", "-", "{\"advertisementId\":\"ad-3\"}")));
        // A launch that carries only the push extra opens the advertised page, as tapping the
        // notice does.
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
    }
}
