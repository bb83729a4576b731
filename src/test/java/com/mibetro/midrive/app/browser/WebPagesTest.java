/*
 * Robolectric tests that drive the app's web screens against a CloudServer started once per class
 * and reset after each test. The screens are the help page reached through a FlutterBoost native
 * route, and WebViewActivity pages opened by the Dart bridge's jumpToUrl call, by an app-scheme
 * link into MainActivity, or by a push notification. Each test starts from a new signed-in account
 * on Wi-Fi with MainActivity set up. It waits for the started screen's intent, builds that
 * activity itself from the intent, and polls with await until the web view has loaded something.
 * The JavaScript object registered as MiDriveAppJs is taken from the shadow web view and called
 * directly; answers that must come off the main thread go through onBridgeThread.
 */
package com.mibetro.midrive.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.help.HelpActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.push.PushNotifyHelper;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.UserToken;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

/**
 * Web pages: the help page the Flutter "me" page opens, a page the device page opens with its
 * JavaScript bridge, and an advertisement whose page the cloud names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class WebPagesTest {

    /**
     * The application Robolectric created for this test, cast to the app's class so
     * StartTestSupport can drive it.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set in signedInOnWifi and kept so the bridge test can compare getUserToken with the
     * signed-in account's token.
     */
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        // Started once for the whole class; resetCloud after each test clears what a test
        // published, so accounts and advertisements do not carry over.
        StartTestSupport.startCloud();
    }

    @Before
    public void signedInOnWifi() throws Exception {
        // The order matters: the app must finish starting before an account can log in, and the
        // network state is set before MainActivity is created so the screen sees Wi-Fi from the
        // start.
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        // setup() runs create, start and resume; Robolectric does not start any screen by itself,
        // so each test builds the activities it needs.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Drains the work MainActivity queued on the main looper, so each test begins from a
        // settled main screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /**
     * Polls up to 500 rounds. Each round advances the main looper's clock by 20 ms, running
     * delayed work, and sleeps 10 ms of real time so background threads can progress. That gives
     * about 10 s of looper time before the final assert fails the test instead of letting it hang.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Null until the page's web view has been asked to load a URL, which is why tests wait on
     * loaded(...) != null before reading it.
     */
    private static String loaded(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void helpPageLoadsTheConfiguredAddressAndOffersFeedback() throws Exception {
        // The same native route the Flutter page pushes, with an empty argument map. The app
        // answers by starting an activity, whose intent awaitStartedScreen returns.
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName("mine.native.helper").arguments(new HashMap<>()).build());
        Intent intent = StartTestSupport.awaitStartedScreen(app);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The configured address; the page is expected to load it with the user's language
        // appended as the first query parameter.
        String helper = AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper;
        await(() -> loaded(help) != null);
        // Passes the loaded URL as the assertion message so a failure shows what was loaded
        // instead.
        assertTrue(loaded(help), loaded(help).startsWith(helper + "?user_lang="));
        // below the page, a button to the feedback screen
        android.view.ViewGroup column = (android.view.ViewGroup) help.findViewById(R.id.web_view).getParent();
        android.widget.TextView feedback = (android.widget.TextView) column.getChildAt(column.getChildCount() - 1);
        assertEquals(app.getString(R.string.app_help_feed_back), feedback.getText().toString());
        feedback.performClick();
        // The click only records a started intent; awaitStartedScreen reads it and the test checks
        // that it targets the feedback screen.
        assertEquals(com.mibetro.midrive.app.mine.feedback.FeedBackActivity.class.getName(),
                StartTestSupport.awaitStartedScreen(app).getComponent().getClassName());
    }

    /** What the bridge answers, asked as the web view asks it: on its own thread, not the main one. */
    private static <T> T onBridgeThread(Callable<T> call) throws Exception {
        // The FutureTask runs the call on a new thread while await keeps idling the main looper.
        // If the bridge waits on main-thread work, that work can still run, so the task finishes
        // instead of deadlocking. task.get() then returns the answer or rethrows the call's
        // failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        await(task::isDone);
        return task.get();
    }

    @Test
    public void pageOfTheDevicePageTalksThroughItsBridge() throws Exception {
        String guide = AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper;
        // Acts as Dart calling the app/bridge channel's jumpToUrl method with the address as its
        // argument and no reply callback.
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart("app/bridge", "jumpToUrl", guide, null);
        Intent intent = StartTestSupport.awaitStartedScreen(app);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        await(() -> loaded(page) != null);
        assertTrue(loaded(page).startsWith(guide + "?user_lang="));

        WebView web = page.findViewById(R.id.web_view);
        // The object the page sees as window.MiDriveAppJs; the cast lets the test call its methods
        // as the page's script would.
        WebViewActivity.MiDriveAppJsBridge bridge = (WebViewActivity.MiDriveAppJsBridge) shadowOf(web).getJavascriptInterface("MiDriveAppJs");
        // The page is on the configured help host, so the bridge hands it the signed-in user's
        // token.
        assertEquals(token.getToken(), onBridgeThread(bridge::getUserToken));
        bridge.setTitleJS("Install guide");
        // setTitleJS is called from the test thread; idling lets any main-thread work it queued
        // run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Install guide", page.getTitle().toString());
        bridge.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        // goBack on this page, with nothing else loaded, ends with the activity finishing.
        assertTrue(page.isFinishing());
    }

    /** A page of another site, opened the same way, does not get the user's token. */
    @Test
    public void pageOfAnotherSiteGetsNoUserToken() throws Exception {
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart("app/bridge", "jumpToUrl", "https://www.example.com/guide", null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, StartTestSupport.awaitStartedScreen(app)).setup().get();
        await(() -> loaded(page) != null);
        WebViewActivity.MiDriveAppJsBridge bridge = (WebViewActivity.MiDriveAppJsBridge) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("MiDriveAppJs");
        // Same bridge and same call as above, but the page's host differs from the app's
        // configured one, so the answer is null.
        assertNull(onBridgeThread(bridge::getUserToken));
    }

    /** A link from outside the app opens in its web view only a page of the app's own host. */
    @Test
    public void outsideLinkOpensOnlyAPageOfTheAppsHost() throws Exception {
        String own = AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper;
        // Empties Robolectric's record of started activities so the loop below collects only what
        // the two links start.
        shadowOf(app).clearNextStartedActivities();
        // The foreign address goes first and the app's own second; the expected list holds only
        // the second.
        for (String url : new String[]{"https://www.example.com/offer", own}) {
            // The target is URL-encoded so its own ? and & stay inside the url parameter instead
            // of splitting the outer link's query.
            Uri link = Uri.parse(app.getString(R.string.app_scheme) + "://web?url=" + Uri.encode(url));
            Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.SCHEMA_URI_EXTRA, link)).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> opened = new ArrayList<>();
        // Drains every started intent and keeps only those aimed at WebViewActivity, recording the
        // URL each carries.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened.add(next.getStringExtra(WebViewActivity.EXTRA_URL));
            }
        }
        // A single-element list proves both rules at once: the foreign link opened nothing, and
        // the own link opened exactly one page.
        assertEquals(Collections.singletonList(own), opened);
    }

    /** The page asks the app to fetch an address without a scheme: it still hears back, with status 0. */
    @Test
    public void pageRequestForAnAddressTheAppCannotFetchIsAnswered() throws Exception {
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart("app/bridge", "jumpToUrl", "https://www.example.com/guide", null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, StartTestSupport.awaitStartedScreen(app)).setup().get();
        await(() -> loaded(page) != null);
        WebView web = page.findViewById(R.id.web_view);
        ((WebViewActivity.MiDriveAppJsBridge) shadowOf(web).getJavascriptInterface("MiDriveAppJs"))
                .performHttpRequest("{\"url\":\"/api/status\",\"requestCode\":\"9\"}");
        // The answer reaches the page as a call to BridgeApi.HttpProxyCallback whose first
        // argument is the request code 9 from the request.
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:window.BridgeApi.HttpProxyCallback(\"9\""));
        // The response JSON is passed as a JavaScript string literal, so its quotes arrive
        // escaped; the Java literal matches \"statusCode\":0 inside that string.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\\\"statusCode\\\":0"));
    }

    /** The page asks for a photo; the system recreates it while the camera is in front. */
    @Test
    public void cameraReturningToAPageRecreatedMeanwhileLeavesItOpen() throws Exception {
        // the phone's shared storage holds its Pictures folder, where the camera writes
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The page is opened the same way as above; only after it loads is the bridge asked for a
        // photo.
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart("app/bridge", "jumpToUrl", "https://www.example.com/guide", null);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, StartTestSupport.awaitStartedScreen(app)).setup();
        await(() -> loaded(screen.get()) != null);
        // With both permissions granted up front, no permission prompt comes between the chooser
        // dialog and the camera intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((WebViewActivity.MiDriveAppJsBridge) shadowOf((WebView) screen.get().findViewById(R.id.web_view))
                .getJavascriptInterface("MiDriveAppJs")).selectImageFile("7");
        StartTestSupport.clickInDialog(app.getString(com.mibetro.midrive.base.R.string.take_photo));
        // Gives the chooser's click 200 ms of looper time to start the camera for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult camera;
        // Other for-result intents may be queued first; the loop skips them until it reaches the
        // image-capture one, whose request code is needed later.
        do {
            camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        } while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));

        // recreate() destroys the activity and builds a new instance from its saved state, as the
        // system does while the camera is in front.
        WebViewActivity page = screen.recreate().get();
        // Delivers the camera's OK result, with no data intent, to the new instance under the
        // request code the old one used.
        shadowOf(page).callOnActivityResult(camera.requestCode, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!page.isFinishing());
    }

    @Test
    public void retryingAPageWhileStillOfflineLeavesNoLoadingDialog() throws Exception {
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // An empty NetworkCapabilities on the active network leaves the app with no usable
        // connection, so the page opens on its error view.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart("app/bridge", "jumpToUrl", "https://www.example.com/guide", null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, StartTestSupport.awaitStartedScreen(app)).setup().get();
        // 200 ms of looper time lets the page reach its error view before the test taps it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StartTestSupport.tap(page.findViewById(R.id.error_page));
        // 600 ms lets the retry run its course while still offline; any loading dialog it showed
        // must be gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Passes when the latest dialog is of another kind, or is a loading dialog that is no
        // longer showing.
        assertTrue(!(latest instanceof com.mibetro.midrive.base.ui.view.LoadingDialog && latest.isShowing()));
    }

    /** The page an advertisement push opens, as its notice's action opens it. */
    private WebViewActivity openAdvertisement(String id) throws Exception {
        // The notice carries the advertisement id as JSON in its content; dispatchNotification
        // handles it as tapping the notice's action would and starts the page.
        CloudNotification push = new CloudNotification();
        push.setType(3);
        push.setContent("{\"advertisementId\":\"" + id + "\"}");
        PushNotifyHelper.dispatchNotification(app, push);
        return Robolectric.buildActivity(WebViewActivity.class, StartTestSupport.awaitStartedScreen(app)).setup().get();
    }

    @Test
    public void advertisementOpensThePageTheCloudNamesAndAnExpiredOneCloses() throws Exception {
        // The cloud is told which page ad-1 opens; the page must load that address with the
        // language parameter appended.
        CloudServer.publishAdvertisement("ad-1", "https://www.example.com/offer");
        WebViewActivity ad = openAdvertisement("ad-1");
        await(() -> loaded(ad) != null);
        assertTrue(loaded(ad).startsWith("https://www.example.com/offer?user_lang="));

        // ad-0 was never published, so the cloud names no page: the screen finishes and its web
        // view never loads anything.
        WebViewActivity gone = openAdvertisement("ad-0");
        await(gone::isFinishing);
        assertTrue(loaded(gone) == null);
    }
}
