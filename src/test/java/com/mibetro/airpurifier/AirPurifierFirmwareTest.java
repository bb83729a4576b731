/*
 * Checks the firmware update from the device detail page through to the DFU service start. The
 * purifier is added to the account and read once by its main screen via
 * AirPurifierSettingsTest.main. It is then synced, so its home card can open the detail page.
 * Because online puts the app on mobile data, the download asks first; the test cancels once and
 * confirms on the second try. It then takes the started service intent and compares its address
 * and file bytes with the published release.
 */
package com.mibetro.airpurifier;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static com.mibetro.airpurifier.PluginTestSupport.row;
import static com.mibetro.airpurifier.PluginTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.library.standin.AirPurifierPeripheral;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.airpurifier.manager.DfuService;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubserver.CloudServer;

/**
 * A purifier's firmware as the user updates it from the detail page: the check finds the release
 * newer than the 1.0.1 the purifier reported, downloads it and hands it to the Nordic DFU service
 * for the purifier's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class AirPurifierFirmwareTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        PluginTestSupport.radiosOn(app);
        // Mobile data with internet: this is why the download asks before fetching below.
        PluginTestSupport.online(app);
    }

    @After
    public void forget() {
        Peripherals.clear();
        StartTestSupport.resetCloud();
    }

    @Test
    public void aPublishedReleaseIsDownloadedAndPushedThroughDfu() throws Exception {
        // The bytes the downloaded file must match exactly at the end.
        byte[] firmware = "purifier firmware 1.0.2".getBytes();
        // A release newer than the 1.0.1 the purifier reports, for the same type and module as the
        // purifier.
        CloudServer.publishRelease(17, 17001, "1.0.2", "Quieter fan", firmware);
        // the purifier the account holds, read once by its main screen (firmware 1.0.1)
        AirPurifierPeripheral purifier = AirPurifierAddDeviceTest.purifier("C0:FF:EE:17:00:61", "MaiAirPurifier");
        // Reads the purifier once, then stops its main screen so it stays in the background while
        // the detail page runs.
        AirPurifierSettingsTest.main(app, token.getUserID(), purifier).pause().stop();
        View card = PluginTestSupport.onAccountAndSynced(app, token.getUserID(), CloudServer.deviceJson("C0:FF:EE:17:00:61"));
        card.findViewById(R.id.ivDeviceDetails).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.list);
        // The detail page has three rows; row 2 is the one that opens the upgrade screen.
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);

        row(rows, 2).performClick();
        DeviceUpgradeActivity upgrade = open(app, DeviceUpgradeActivity.class);
        await("the release is shown", () -> app.getString(com.mibetro.midrive.base.R.string.version_new, "1.0.2").equals(text(upgrade, R.id.last_version)));
        // on mobile data the download asks first: cancelled, nothing is fetched; confirmed, it is
        Dialog before = ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.download).performClick();
        await("asked", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_left) != null);
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_left).performClick();
        // Cancelling leaves the button offering the download again, so nothing was fetched.
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.downloada_now), text(upgrade, R.id.download));
        // The cancelled dialog; confirmNewDialog waits for a later one and taps its right button.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.download).performClick();
        PluginTestSupport.confirmNewDialog(cancelled);
        // The button switches to push once the file is downloaded.
        await("downloaded", () -> app.getString(com.mibetro.midrive.base.R.string.push_now).equals(text(upgrade, R.id.download)));
        upgrade.findViewById(R.id.download).performClick();
        // One-element array so the lambda, which needs an effectively final local, can hand out
        // the intent; getNextStartedService removes it from the queue.
        Intent[] dfu = new Intent[1];
        await("the DFU service is started", () -> (dfu[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DfuService.class.getName(), dfu[0].getComponent().getClassName());
        assertEquals("C0:FF:EE:17:00:61", dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // Reads the file at the path the intent carries and compares it with the published bytes.
        assertArrayEquals(firmware, Files.readAllBytes(new File(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }
}
