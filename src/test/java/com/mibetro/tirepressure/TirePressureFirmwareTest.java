/*
 * Follows a firmware update for one tire-pressure monitor, from a release published on the test
 * cloud to the DFU service. The detail page's firmware row opens the upgrade screen, which shows
 * the release and downloads it after a confirming dialog. Both screens are finished before the
 * main screen is opened from the guide, and it offers the push. The test ends once the push screen
 * has started DfuService, checking the monitor's address and that the file named in the intent
 * holds the published bytes.
 */
package com.mibetro.tirepressure;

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

import com.inuker.bluetooth.library.standin.Peripherals;
import com.inuker.bluetooth.library.standin.TirePressurePeripheral;
import com.mibetro.airpurifier.PluginTestSupport;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.tirepressure.manager.DfuService;
import com.mibetro.tirepressure.ui.activity.DeviceUpgradeActivity;
import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;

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
import tirepressure.TireConstants;

/**
 * A monitor's firmware as the user updates it: the detail page's firmware row checks the cloud and
 * downloads the release; the main screen, once it has read the monitor, offers the push, and the
 * push screen hands the file to the Nordic DFU service for the monitor's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class TirePressureFirmwareTest {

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
        PluginTestSupport.online(app);
    }

    @After
    public void forget() {
        Peripherals.clear();
        StartTestSupport.resetCloud();
    }

    @Test
    public void aDownloadedReleaseIsPushedToTheMonitorThroughDfu() throws Exception {
        TirePressurePeripheral monitor = TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:51", TireConstants.PREFIX_T01, 12001001);
        // The firmware is plain bytes; the test only checks that they reach the file DFU is given
        // unchanged.
        byte[] firmware = "tyre monitor firmware 0.4.0".getBytes();
        // Published as version 0.4.0 for type 12, module 12001, with "Fixes" as its notes.
        CloudServer.publishRelease(12, 12001, "0.4.0", "Fixes", firmware);
        View card = PluginTestSupport.onAccountAndSynced(app, token.getUserID(), TirePressureSettingsTest.onAccount(monitor));
        card.findViewById(R.id.ivDeviceDetails).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.list);
        // At least three rows are needed, since index 2 is tapped next.
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 3);
        row(rows, 2).performClick();

        DeviceUpgradeActivity upgrade = open(app, DeviceUpgradeActivity.class);
        // The release shows through the version_new string formatted with 0.4.0.
        await("the release is shown", () -> app.getString(com.mibetro.midrive.base.R.string.version_new, "0.4.0").equals(text(upgrade, R.id.last_version)));
        // Remembered so confirmNewDialog can tell a dialog opened by the tap from one already
        // showing.
        Dialog before = ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.download).performClick();
        PluginTestSupport.confirmNewDialog(before); // on mobile data the download asks first
        await("downloaded", () -> upgrade.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        // Both screens are finished before the main screen is opened; the downloaded file is what
        // the push hands on later.
        upgrade.finish();
        detail.finish();

        // the main screen reads the monitor (0.3.10) and offers the downloaded 0.4.0
        before = ShadowDialog.getLatestDialog();
        TirePressureSettingsTest.mainFromGuide(app);
        // Accepts the dialog in which the main screen offers the push.
        PluginTestSupport.confirmNewDialog(before);
        FWUpgradeActivity push = open(app, FWUpgradeActivity.class);
        assertEquals(app.getString(com.mibetro.midrive.base.R.string.push_now), text(push, R.id.download));
        push.findViewById(R.id.download).performClick();
        Intent[] dfu = new Intent[1];
        // The assignment inside the condition keeps the started service's intent for the checks
        // below.
        await("the DFU service is started", () -> (dfu[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DfuService.class.getName(), dfu[0].getComponent().getClassName());
        assertEquals("C0:FF:EE:12:00:51", dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file at EXTRA_FILE_PATH must hold exactly the bytes that were published.
        assertArrayEquals(firmware, Files.readAllBytes(new File(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }
}
