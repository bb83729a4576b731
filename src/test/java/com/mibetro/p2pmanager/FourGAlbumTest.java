package com.mibetro.p2pmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.flutter.FlutterAlbumActivity;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginActivateService;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.manager.P2PConnectManager;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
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

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import callback.ResponseCallback2;
import stubdevice.DashCamServer;
import stubserver.CloudServer;

/**
 * 4G remote access to a dash cam's album: the Flutter device page opens the 4G album, which calls
 * the sleeping camera through its socket, fetches the tunnel token from the cloud, maps the
 * camera's ports to loopback through the TUTK tunnel stand-in and opens the gallery page at the
 * mapped address, where the camera's files are listed; a camera whose 4G module is not activated
 * gets no tunnel.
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
        CloudServer.reset();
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
    public void albumListsTheCamerasFilesThroughTheTunnel() throws Exception {
        Boolean[] activated = new Boolean[1];
        new SimPluginActivateService(app, (ResponseCallback2<Boolean>) ok -> activated[0] = ok)
                .activateSimPlugin(DEVICE_ID, "4g-module-1");
        await(10, () -> activated[0] != null);

        ActivityController<FlutterAlbumActivity> screen = openFourGAlbum();
        FlutterAlbumActivity album = screen.get();
        assertTrue(shown(album) instanceof P2pConnectFragment);
        // the camera sleeps: it is called, polled until up, then the tunnel is opened
        await(40, () -> shown(album) instanceof FlutterBoostFragment);
        FlutterBoostFragment gallery = (FlutterBoostFragment) shown(album);
        assertEquals("dashcam.gallery.flutterGalleryPage", gallery.getUrl());
        String ip = (String) gallery.getUrlParams().get("ip");
        int mapped = URI.create("http://" + ip).getPort();
        assertEquals(mapped, AppConstants.httpPort);
        assertNotEquals(URI.create("http://" + DashCamServer.address()).getPort(), mapped);

        // the album's file list, asked at the mapped address
        HisiFileBrowserResult[] page = new HisiFileBrowserResult[1];
        new HisiFileBrowserInteractor(app, (ResponseCallback2<HisiFileBrowserResult>) r -> page[0] = r).requestPage("0", 1);
        await(10, () -> page[0] != null);
        List<String> listed = new ArrayList<>();
        for (HisiFileNode node : page[0].getFileNodeList()) {
            listed.add(node.getName());
        }
        List<String> held = new ArrayList<>(Arrays.asList(new File(DashCamServer.sdRoot(), "sd/normal").list()));
        listed.sort(null);
        held.sort(null);
        assertEquals(held, listed);

        // leaving the album closes the tunnel: requests go to the camera's own address again
        screen.pause().stop().destroy();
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
