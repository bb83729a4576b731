package com.mibetro.p2pmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.flutter.FlutterAlbumActivity;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginActivateService;
import com.mibetro.dashcam.manager.P2PConnectManager;
import com.mibetro.dashcam.ui.activity.cellularnet.P2pConnectFragment;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.flutter.BridgeConstants;
import com.mibetro.midrive.app.maintab.MainActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import callback.ResponseCallback2;
import stubdevice.DashCamServer;

/**
 * 4G remote access to a dash cam's album: the Flutter device page opens the 4G album, which calls
 * the sleeping camera through its socket and fetches the tunnel token from the cloud; the TUTK
 * SDK's licence check (in force: no key can be had) then stops the tunnel. A camera whose 4G
 * module is not activated gets no tunnel token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class FourGAlbumTest {

    private static final String DEVICE_ID = "dc-4g-album-1";

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
    }

    @Before
    public void cameraOnTheAccount() throws Exception {
        System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        StartTestSupport.cameraOnTheAccount(app, DEVICE_ID, 47, 47001);
    }

    @After
    public void closed() {
        P2PConnectManager.releaseInstance();
        StartTestSupport.resetCloud();
    }

    private static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++) {
            // the page's own delays run on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The device page's 4G album entry, its first-time tip confirmed. */
    private ActivityController<FlutterAlbumActivity> openFourGAlbum() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", DEVICE_ID);
        args.put("type", 47);
        args.put("module", 47001);
        args.put("pageType", "fourGAlbum");
        StartTestSupport.callFromDart(BridgeConstants.DASHCAM_BRIDGE_CHANNEL, "jumpDashcamDevicePage", args);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick());
        Intent started = StartTestSupport.awaitStartedScreen(app);
        assertEquals(FlutterAlbumActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FlutterAlbumActivity.class, started).setup();
    }

    private static Fragment shown(FlutterAlbumActivity album) {
        return album.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void activatedCameraStopsAtTheTunnelLicenceCheck() throws Exception {
        Boolean[] activated = new Boolean[1];
        new SimPluginActivateService(app, (ResponseCallback2<Boolean>) ok -> activated[0] = ok)
                .activateSimPlugin(DEVICE_ID, "4g-module-1");
        await(10, () -> activated[0] != null);

        FlutterAlbumActivity album = openFourGAlbum().get();
        assertTrue(shown(album) instanceof P2pConnectFragment);
        // the camera sleeps: it is called, polled until up and its tunnel token fetched; the TUTK
        // SDK then refuses the app's licence key on every retry (3 s apart), so no tunnel opens
        await(150, () -> pageFailed(album));
        assertTrue(shown(album) instanceof P2pConnectFragment);
        assertEquals(0, AppConstants.httpPort);
        assertEquals(DashCamServer.address(), AppConstants.getHost());
    }

    @Test
    public void cameraWithout4gActivatedGetsNoTunnel() throws Exception {
        FlutterAlbumActivity album = openFourGAlbum().get();
        // the camera is called and wakes, but the cloud has no tunnel token for it
        await(40, () -> P2PConnectManager.getInstance().getP2PManager() == null && pageFailed(album));
        assertTrue(shown(album) instanceof P2pConnectFragment);
        assertEquals(0, AppConstants.httpPort);
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.title);
        assertEquals(app.getString(R.string.dc_4g_p2p_get_fail), String.valueOf(title.getText()));
    }

    private static boolean pageFailed(FlutterAlbumActivity album) {
        Fragment page = shown(album);
        return page instanceof P2pConnectFragment && ((P2pConnectFragment) page).isConnectFailed();
    }
}
