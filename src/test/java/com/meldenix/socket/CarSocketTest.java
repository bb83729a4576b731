package com.meldenix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.meldenix.socket.api.WsRequestQueue;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.flutter.FlutterRoutes;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.utils.DateUtils;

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
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.DeviceSocketServer;

/**
 * The WebSocket to a 4G car device, against the cloud's device socket stand-in: the vehicle
 * location page the Flutter device page opens connects, authenticates and shows the position the
 * car reports; a request queued before the socket is authenticated goes out once it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class CarSocketTest {

    private static final String DEVICE_ID = "dc-4g-socket-1";

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void cameraOnTheAccount() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        // The same type and module values, 47 and 47001, are passed as route arguments in
        // openLocationPage.
        StartTestSupport.cameraOnTheAccount(app, DEVICE_ID, 47, 47001);
    }

    @After
    public void forgetCloud() {
        // Disconnects first, so the manager singleton holds no live client for this ID when the
        // next test starts.
        DeviceSocketManager.getInstance().disconnectDevice(DEVICE_ID);
        StartTestSupport.resetCloud();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds with 10 ms sleeps, roughly ten seconds plus idle time, before the
        // final assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Idling runs the tasks posted to the main looper, which Robolectric otherwise leaves
            // pending while the test thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks again after the loop, so a timeout fails with an assertion instead of returning
        // silently.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void locationPageShowsThePositionTheCarReports() throws Exception {
        // Set two days before now, so it lies well apart from the later report and the two
        // expected label texts can differ.
        long reported = System.currentTimeMillis() - 2 * 24 * 3600_000L;
        DeviceSocketServer.reportPosition(DEVICE_ID, 31.2304, 121.4737, "People's Square", reported);
        // online (status 1): the page opens the device's socket
        LocationTrackActivity page = openLocationPage("{\"status\":1,\"position\":{}}");
        TextView updated = page.findViewById(R.id.location_update);
        // Compares against DateUtils.formatUpdateTime for the same timestamp, so the check does
        // not depend on the label's wording.
        await(() -> DateUtils.formatUpdateTime(app, reported).equals(String.valueOf(updated.getText())));

        // the car moves on: the open page follows
        long moved = System.currentTimeMillis();
        // This report comes after the page is open, so it can only reach the page through the live
        // socket.
        DeviceSocketServer.reportPosition(DEVICE_ID, 31.2400, 121.4800, "Bund", moved);
        await(() -> DateUtils.formatUpdateTime(app, moved).equals(String.valueOf(updated.getText())));
    }

    @Test
    public void locationPageOfACarWithNoKnownPositionShowsTheFirstOneItReports() throws Exception {
        // online, but the cloud holds no position for the car yet
        LocationTrackActivity page = openLocationPage("{\"status\":1}");

        long reported = System.currentTimeMillis();
        DeviceSocketServer.reportPosition(DEVICE_ID, 31.2304, 121.4737, "People's Square", reported);
        TextView updated = page.findViewById(R.id.location_update);
        // Here the label can only take its time from a socket report, because carPosition carried
        // no position.
        await(() -> DateUtils.formatUpdateTime(app, reported).equals(String.valueOf(updated.getText())));
    }

    /** The car's location page as the device page opens it, once its socket is signed in. */
    private LocationTrackActivity openLocationPage(String carPosition) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Forgets screens started during setup, so awaitStartedScreen returns the location page's
        // Intent.
        shadowOf(app).clearNextStartedActivities();
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", DEVICE_ID);
        args.put("channel", 0);
        args.put("type", 47);
        args.put("module", 47001);
        // carPosition is sent as a JSON string; a status of 1 marks the car as online.
        args.put("carPosition", carPosition);
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName(FlutterRoutes.CELLULAR_VEHICLE_LOCATION_PAGE).arguments(args).build());
        // Builds the activity from the Intent the route actually started, so the page gets exactly
        // the extras the route put on it.
        LocationTrackActivity page = Robolectric.buildActivity(LocationTrackActivity.class, StartTestSupport.awaitStartedScreen(app)).setup().get();
        // Waits for authentication, not just a connection, so positions are reported only to a
        // signed-in socket.
        await(() -> {
            DeviceSocketClient client = DeviceSocketManager.getInstance().getClient(DEVICE_ID);
            return client != null && client.isAuthenticated();
        });
        return page;
    }

    @Test
    public void requestQueuedBeforeAuthenticationGoesOutOnceAuthenticated() throws Exception {
        WsRequestQueue queue = new WsRequestQueue(DEVICE_ID);
        // The queue starts before any socket exists for the device, which sets up the waiting case
        // this test needs.
        queue.start();
        WsRequest.WsRequestBody body = new WsRequest.WsRequestBody();
        body.operateId = "WsRequest-1";
        // A one-element array lets the anonymous callback write back the result code.
        int[] result = {-1};
        queue.send(new WsRequest.WsRequestBuilder().withDeviceId(DEVICE_ID).withType(200005).withObj(body)
                .withTs(System.currentTimeMillis()).build(), new WsRequestQueue.ResponseCallback() {
            @Override
            public <T> void onResult(int code, T obj) {
                result[0] = code;
            }
        });
        // nothing is connected yet: the call waits
        assertEquals(-1, result[0]);
        // Connecting leads to authentication, after which the queued request is expected to go out
        // and complete with code 200.
        DeviceSocketManager.getInstance().connectDevice(DEVICE_ID);
        await(() -> result[0] == 200);
        queue.stop();
    }

    @Test
    public void cameraNotOnTheAccountGetsNoSocket() throws Exception {
        // a camera never put on this account gets no socket address: nothing connects
        DeviceSocketManager.getInstance().connectDevice("dc-4g-not-mine");
        // A fixed wait of about a second is used instead of await, because the expected outcome is
        // that nothing happens.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null client shows that the manager kept no client for the unknown ID.
        assertNull(DeviceSocketManager.getInstance().getClient("dc-4g-not-mine"));
    }
}
