package com.mibetro.powerstation;

import static com.mibetro.powerstation.StationTestSupport.await;
import static com.mibetro.powerstation.StationTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.ui.activity.DeviceManualPushActivity;
import com.mibetro.powerstation.ui.activity.DeviceUpgradeActivity;
import com.mibetro.powerstation.ui.activity.WebViewActivity;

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
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Random;

import standin.PowerStationPeripheral;
import standin.StandInBleManager;
import stubserver.CloudServer;

/**
 * Station firmware: a release the cloud publishes is offered on the device page (the home card's
 * OTA check) and installed from the upgrade screen (downloaded from the cloud, checked, pushed to
 * the station over BLE); the device detail page opens the same screen and the fault help page, and
 * in a debug build pushes an image from the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PowerStationFirmwareTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Stays null until a test calls stationWithARelease; forget checks it so that cleanup still
     * runs when a test failed earlier.
     */
    private PowerStationPeripheral station;
    private UserToken token;
    /**
     * Serves as the published release and as the bytes the station is expected to receive. The
     * debug test also writes it to a local file, so a single array backs every comparison.
     */
    private final byte[] image = new byte[9000];

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
        System.setProperty(StandInBleManager.SETTING, "true");
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        // Each test gets its own fresh account; its user ID binds the station, and resetCloud
        // clears it again afterwards.
        token = StartTestSupport.logInNewAccount(app);
        StationTestSupport.radiosOn(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the download's storage
        // the phone is online over Wi-Fi
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Attaching Wi-Fi transport and internet capability to the active network lets any code
        // that inspects the connection see a phone that is online.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    /** A station on the account, synced, that reported firmware 1.0.0; the cloud publishes 1.1.0 for its model. */
    private void stationWithARelease(String mac, String deviceId, int type, int module) throws Exception {
        station = new PowerStationPeripheral(mac, deviceId, type, module, 1);
        Peripherals.add(station);
        StationTestSupport.boundAndSynced(station, token.getUserID(), type, module);
        DBDeviceInfo info = new DBDeviceInfo();
        info.setDeviceId(deviceId);
        info.setFWversion("1.0.0"); // as the main screen saved it from the station's report
        // Sets the 1.0.0 baseline; the install test waits for this record to change to 1.1.0.
        DeviceDbManager.getInstance(app).saveDeviceInfo(info);
        // Seeding with the device type makes the bytes repeatable per type, so the type 46 tests
        // and the type 63 test each get their own fixed content.
        new Random(type).nextBytes(image);
        // Publishes under the station's type and module, so only a station of that model is
        // offered the release.
        CloudServer.publishRelease(type, module, "1.1.0", "Charging fixes", image);
    }

    @After
    public void forget() {
        if (station != null) {
            Peripherals.remove(station.getAddress());
        }
        // Pending main-thread work runs before the cloud is reset, so no late callback reaches a
        // cloud that is already cleared.
        shadowOf(Looper.getMainLooper()).idle();
        StartTestSupport.resetCloud();
    }

    @Test
    public void releaseOfferedOnTheDevicePageIsInstalled() throws Exception {
        stationWithARelease("C0:FF:EE:46:00:41", "ps-fw-1", 46, 46002);
        // The home screen is kept in main so it can be destroyed at the end; its OTA check is what
        // raises the offer dialog.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        StationTestSupport.homeCard(app, "ps-fw-1", 46, 46002);
        // A one-slot array lets the await lambda hand the found dialog back out, since a lambda
        // can only capture effectively final locals.
        Dialog[] offer = new Dialog[1];
        // The expected name is the plug-in name plus "-0041", the last two bytes 00 and 41 of the
        // MAC C0:FF:EE:46:00:41.
        String name = app.getString(R.string.ps_mai_plugin_name) + "-0041";
        // Looks for a showing dialog whose message view is a TextView containing that name, and
        // stores it in offer[0] once found.
        await("the upgrade offered", () -> (offer[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(com.mibetro.midrive.base.R.id.message) instanceof TextView
                && String.valueOf(((TextView) d.findViewById(com.mibetro.midrive.base.R.id.message)).getText()).contains(name))
                .findFirst().orElse(null)) != null);
        // The right button accepts the offer, and that opens the upgrade screen.
        offer[0].findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();

        DeviceUpgradeActivity upgrade = open(app, DeviceUpgradeActivity.class);
        // The download button appears only once the release has loaded, so the version assertion
        // waits until then.
        await("the release shown", () -> upgrade.findViewById(R.id.download).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.version_new, "1.1.0"), text(upgrade, R.id.last_version));
        upgrade.findViewById(R.id.download).performClick();
        // download_success becomes visible once the image is downloaded and checked; the push
        // button is used only after that.
        await("downloaded and checked", () -> upgrade.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        upgrade.findViewById(R.id.push).performClick();
        await("pushed to the station", () -> station.getReceivedFirmware() != null);
        // The pushed bytes must equal the published image exactly, so any change on the way would
        // fail the test.
        assertArrayEquals(image, station.getReceivedFirmware());
        // Waits for the stored version to move from 1.0.0 to 1.1.0.
        await("the new version kept", () -> "1.1.0".equals(DeviceDbManager.getInstance(app).getDeviceInfo("ps-fw-1").getFWversion()));
        main.pause().stop().destroy();
    }

    @Test
    public void detailPageOpensTheFaultHelpAndALowStationRefusesTheUpdate() throws Exception {
        stationWithARelease("C0:FF:EE:63:00:42", "ps-fw-2", 63, 63001);
        station.setBattery(12);
        View card = StationTestSupport.homeCard(app, "ps-fw-2", 63, 63001).getView();
        card.findViewById(R.id.ps_image_device_info).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.list);
        // Measuring and laying the list out in a 1000 by 3000 area binds view holders for the
        // rows, so findViewHolderForAdapterPosition can return them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        // the fault help row: the page the cloud config names for the PS1001
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        WebViewActivity help = open(app, WebViewActivity.class);
        String page = PS1001.getInstance(app).getConfigModel().h5FaultHelpPage;
        // A prefix check, so the test still passes if the loaded URL adds parameters after the
        // configured page.
        assertTrue(shadowOf(com.mibetro.midrive.app.ScreenDriver.findOfType(help.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().startsWith(page));
        // The help page is closed so that the next open call finds the upgrade screen.
        help.finish();

        // the firmware row: the station, at 12 %, is too low for the update
        assertEquals("1.0.0", String.valueOf(((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.value)).getText()));
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        DeviceUpgradeActivity upgrade = open(app, DeviceUpgradeActivity.class);
        await("the release shown", () -> upgrade.findViewById(R.id.download).getVisibility() == View.VISIBLE);
        upgrade.findViewById(R.id.download).performClick();
        await("downloaded", () -> upgrade.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        upgrade.findViewById(R.id.push).performClick();
        String tip = app.getString(R.string.ps_tips_title);
        await("the low battery tip", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(com.mibetro.midrive.base.R.id.title) instanceof TextView
                && tip.contentEquals(((TextView) d.findViewById(com.mibetro.midrive.base.R.id.title)).getText())));
        // The refusal must happen before any transfer, so the station holds no firmware at all.
        assertNull(station.getReceivedFirmware());
    }

    @Test
    public void debugBuildPushesAnImageFromTheStorage() throws Exception {
        stationWithARelease("C0:FF:EE:46:00:43", "ps-fw-3", 46, 46003);
        // The image is written into the app's external files directory; its absolute path is what
        // the dialog below is given.
        java.io.File local = new java.io.File(app.getExternalFilesDir(null), "ps2001_local.bin");
        java.nio.file.Files.write(local.toPath(), image);
        // The try/finally clears the static flag again even if opening the detail page fails, so
        // later tests don't run as a debug build.
        BaseApplication.debugFlag = true; // a debug build: the detail page has its OTA debug row
        try {
            View card = StationTestSupport.homeCard(app, "ps-fw-3", 46, 46003).getView();
            card.findViewById(R.id.ps_image_device_info).performClick();
            DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
            RecyclerView rows = detail.findViewById(R.id.list);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 3000);
            // This row exists only while the flag is set, and the click launches the manual push
            // screen before the flag is cleared.
            rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        } finally {
            BaseApplication.debugFlag = false;
        }
        DeviceManualPushActivity push = open(app, DeviceManualPushActivity.class);
        // This button opens a path-input dialog; getLatestDialog picks it up.
        push.findViewById(R.id.download).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.mibetro.midrive.base.R.id.edit)).setText(local.getAbsolutePath());
        // Confirming the path starts the push of the local file to the station.
        input.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        await("pushed to the station", () -> station.getReceivedFirmware() != null);
        assertArrayEquals(image, station.getReceivedFirmware());
    }

    /**
     * Reads a TextView's text as a String, so it can be compared directly with a formatted
     * resource string.
     */
    private static String text(android.app.Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
