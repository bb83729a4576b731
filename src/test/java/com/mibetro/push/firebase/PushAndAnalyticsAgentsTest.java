/*
 * Drives the app's push and analytics agents under Robolectric, with a test cloud started once per
 * class and cleared after each test. Each test first waits for the app to start and signs in a new
 * account, whose token supplies the user a notice is addressed to. A notice is built as nested
 * JSON and delivered by starting whatever service the manifest resolves for the messaging event,
 * then the main looper is idled so its posts run. Results are read back through the app's
 * live-data bus, the snackbar on the open screen, the analytics log and the pusher's token.
 */
package com.mibetro.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The push and analytics agents the manifest's meta-data names, on their stand-ins: a pushed notice
 * for the signed-in user reaches the app's handler and shows on the open screen; an event a Flutter
 * page reports is recorded; the pusher hands on the messaging token and its renewal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PushAndAnalyticsAgentsTest {

    /**
     * The application Robolectric built from the Config, cast so the pusher can be read from it.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set anew before each test; push sends to its user ID, so the notice matches the signed-in
     * user.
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
        // Clears the cloud after each test so the account signed in here does not carry into the
        // next test.
        StartTestSupport.resetCloud();
    }

    /** A notice of type 6 for a user, delivered to the messaging service the manifest declares. */
    @SuppressWarnings("unchecked")
    private void push(long userId, String text) throws Exception {
        Map<String, Object> msg = new HashMap<>();
        msg.put("id", 7);
        msg.put("type", 6);
        msg.put("userId", userId);
        msg.put("deviceType", 47);
        msg.put("deviceModule", 47001);
        msg.put("body", "{}");
        Map<String, Object> notice = new HashMap<>();
        notice.put("type", 1);
        notice.put("title", "Camera");
        notice.put("text", text);
        // The inner message travels as a JSON string inside the notice's content field, so it is
        // encoded twice: once here and once with the whole notice.
        notice.put("content", JSON.toJSONString(msg));
        Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra(FirebaseMessageService.PAYLOAD_KEY, JSON.toJSONString(notice));
        // The service is found by the messaging action, not by class name, so the delivery goes to
        // whatever the manifest declares; resolveService gives null when nothing matches.
        ResolveInfo declared = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // create then startCommand plays one delivery through the service's lifecycle, as the
        // system would start it.
        Robolectric.buildService((Class<? extends Service>) Class.forName(declared.serviceInfo.name), intent)
                .create().startCommand(0, 1);
        // Runs what the service posted to the main thread, so the handler, the bus and the
        // snackbar have all seen the notice before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushReachesTheOpenScreenAndAFlutterEventIsRecorded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda keep the last notice the bus delivered.
        CloudNotification[] counted = new CloudNotification[1];
        // Observed before the push, so the increase the notice causes is caught.
        LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class)
                .observeForever(n -> counted[0] = n);

        push(token.userID, "Parking collision recorded");
        assertEquals("Parking collision recorded", counted[0].getText());
        // The snackbar's text view is looked up in the main screen's own window, showing the
        // notice reached the screen that is open.
        TextView shown = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Parking collision recorded", String.valueOf(shown.getText()));

        Map<String, Object> event = new HashMap<>();
        event.put("eventId", "album_open");
        StartTestSupport.callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL, "dataAnalyticsEvent", event);
        // Only the last entry is checked, so events logged earlier do not affect the result.
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        assertEquals("album_open", logged.get(logged.size() - 1).first);
    }

    @Test
    public void pusherHandsOnTheMessagingTokenAndItsRenewal() throws Exception {
        // the pusher the manifest names answers with the token the messaging SDK issued at the start
        String issued = FirebaseMessaging.getInstance().getToken().getResult();
        // Before any renewal, the pusher and the messaging SDK must agree on the token issued at
        // start.
        assertEquals(issued, app.getPusher().getDeviceToken());
        String[] posted = new String[1];
        LiveDataBus.getInstance().with("app_push_token", String.class).observeForever(t -> posted[0] = t);
        // The renewal goes through the app's own FirebaseMessageService class, with the new token
        // in the "token" extra.
        Robolectric.buildService(FirebaseMessageService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra("token", "renewed-token-1")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("renewed-token-1", app.getPusher().getDeviceToken());
        // The renewed token is also posted on the bus under app_push_token.
        assertEquals("renewed-token-1", posted[0]);
    }
}
