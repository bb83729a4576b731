/*
 * Drives the parking-monitor list and the dash cam's customer-service page end to end under
 * Robolectric, against a stub cloud started once for the class. Each test starts signed into a new
 * account on Wi-Fi, with the main screen opened through a ScreenDriver. Dash cams and videos are
 * seeded through the driver and CloudServer before the native route is pushed, so the page finds
 * them when it first loads. Rows and images appear only after loading, so tests poll them with
 * ScreenDriver.await instead of reading them once.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.idlefish.flutterboost.FlutterBoost;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.app.mine.CustomerServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import io.flutter.plugin.common.MethodChannel;
import stubserver.CloudServer;

/**
 * The parking-monitor videos a dash cam on the account uploaded, from the Flutter mine page:
 * listed newest first, one opens its detail, one is deleted after the confirmation. And the
 * customer-service page the dash cam's Flutter page opens, with the QR code of the configured
 * contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class ParkMonitorJobTest {
    /**
     * The Robolectric application, cast to the app's own class so the StartTestSupport helpers and
     * the driver can act on it.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        // Pairs with resetCloud in forgetCloud, which runs after every test of this class.
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        // The driver is built only after the account and network are set up, and openMain gives
        // every test the main screen as the base for pushNativeRoute and follow.
        driver = new ScreenDriver(app);
        driver.openMain();
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    private static RecyclerView list(Activity monitor) {
        // Looks the list up afresh from the given activity each time, so the polling lambdas read
        // its current adapter and children.
        return monitor.findViewById(R.id.recyclerView);
    }

    @Test
    public void videosAreListedOpenedAndDeleted() throws Exception {
        driver.addDashCam("dc-park-1");
        CloudServer.addMonitorVideo("dc-park-1", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 20_000);
        // The short sleep puts the second upload after the first in time, so it is the newer one
        // and is expected as the first row.
        Thread.sleep(20);
        CloudServer.addMonitorVideo("dc-park-1", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 40_000);
        Activity monitor = driver.pushNativeRoute("mine.native.parkMonitor", null);
        // Waits until both rows are laid out as child views; the tall h1600dp screen leaves room
        // for both.
        ScreenDriver.await(() -> list(monitor).getChildCount() == 2);

        // the newest opens its detail, with the event's start time
        TextView newest = list(monitor).getChildAt(0).findViewById(R.id.date);
        // Tapping the content area of row 0, the newest video, starts the detail screen, which
        // follow then returns.
        ScreenDriver.tap(list(monitor).getChildAt(0).findViewById(R.id.content));
        Activity detail = driver.follow();
        assertTrue(detail instanceof ParkMonitorDetailActivity);
        // The date text read from the row before the tap must appear somewhere in the detail's
        // window.
        assertNotNull(ScreenDriver.findText(detail.getWindow().getDecorView(), newest.getText().toString()));
        detail.finish();
        driver.back(false);

        // deleted after the confirmation: one is left, here and in the cloud
        ScreenDriver.tap(list(monitor).getChildAt(0).findViewById(R.id.action));
        // The delete goes through only once the confirmation dialog is confirmed; the adapter's
        // item count drops as soon as the data changes, before any relayout of child views.
        ScreenDriver.confirmLatestDialog();
        ScreenDriver.await(() -> list(monitor).getAdapter().getItemCount() == 1);
        detail.finish();
        monitor.finish();
        driver.back(false);
        // Reopening the route loads the list anew, so a single row here shows the deletion reached
        // the cloud and not only the local adapter.
        Activity again = driver.pushNativeRoute("mine.native.parkMonitor", null);
        ScreenDriver.await(() -> list(again).getChildCount() == 1);
    }

    @Test
    public void noVideoShowsTheEmptyPage() {
        driver.addDashCam("dc-park-1");
        Activity monitor = driver.pushNativeRoute("mine.native.parkMonitor", null);
        ScreenDriver.await(() -> ScreenDriver.findText(monitor.getWindow().getDecorView(), app.getString(R.string.prak_monitor_empty)) != null);
        // With no videos seeded, the empty text shows and the list is hidden entirely (GONE), not
        // merely left without rows.
        assertEquals(View.GONE, list(monitor).getVisibility());
    }

    @Test
    public void dashCamPageOpensCustomerServiceWithTheContactCode() {
        // Invokes enterAfterServicePage on the dash-cam bridge channel with no arguments, as the
        // Flutter page would; the result callbacks stay empty because the test checks the screen
        // that opens, not the reply.
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL,
                "enterAfterServicePage", null, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
        Activity service = driver.follow();
        assertTrue(service instanceof CustomerServiceActivity);
        ImageView code = service.findViewById(R.id.ivQrCode);
        // The QR image view only holds a BitmapDrawable once the contact code is set, so its
        // drawable type is polled.
        ScreenDriver.await(() -> code.getDrawable() instanceof BitmapDrawable);
    }
}
