/*
 * Drives the purifier's settings screens against a registered peripheral whose fields the tests
 * set and read directly. Each settings test reaches the main screen through main. main puts the
 * purifier on the account with the peripheral's own bound key, replays the guide's scan and opens
 * the screen; a touch on its more button then opens the settings list. After each change the tests
 * check both the screen and the peripheral: work mode, power switch, filter element type and
 * standard time. Two tests remove the peripheral to play the purifier out of range, once during
 * the main screen's scan and once on the reconnect screen. The firmware test also reuses main.
 */
package com.mibetro.airpurifier;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static com.mibetro.airpurifier.PluginTestSupport.row;
import static com.mibetro.airpurifier.PluginTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.standin.AirPurifierPeripheral;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementAddActivity;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementListActivity;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementSettingActivity;
import com.mibetro.airpurifier.ui.activity.DeviceReconnectActivity;
import com.mibetro.airpurifier.ui.activity.DeviceSettingActivity;
import com.mibetro.airpurifier.ui.activity.MainActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanResultActivity;
import com.mibetro.airpurifier.ui.activity.guide.StepOneActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The purifier's settings, opened from its main screen as the user reaches it (the guide's scan
 * finds the purifier the account already holds): its mode and power, and its filter elements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class AirPurifierSettingsTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;
    /**
     * Shared between settings and the tests: a test may create it first to set its fields, and the
     * reconnect test adds it back to range.
     */
    private AirPurifierPeripheral purifier;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        PluginTestSupport.radiosOn(app);
    }

    @After
    public void forget() {
        // Peripherals and cloud are cleared so the next test's scan and account start empty.
        Peripherals.clear();
        StartTestSupport.resetCloud();
    }

    /** A purifier the account holds, found again by the guide's scan: its main screen, read. */
    static ActivityController<MainActivity> main(android.app.Application app, long userId, AirPurifierPeripheral purifier) throws Exception {
        // toMain ends with the scan row tapped, which starts the main screen launched here.
        toMain(app, userId, purifier);
        ActivityController<MainActivity> main = PluginTestSupport.launch(app, MainActivity.class);
        // Read means the connecting view is gone and the more button enabled; the settings path
        // needs that button.
        await("the purifier is read", () -> main.get().findViewById(R.id.ap_connecting).getVisibility() == android.view.View.GONE
                && main.get().findViewById(R.id.title_bar_more).isEnabled());
        return main;
    }

    /** As main, up to the main screen's start. */
    private static void toMain(android.app.Application app, long userId, AirPurifierPeripheral purifier) throws Exception {
        // Type 17 and module 17001 are fixed, so callers pass a MaiAirPurifier peripheral.
        JSONObject device = new JSONObject();
        device.put("deviceId", purifier.getAddress());
        device.put("type", 17);
        device.put("module", 17001);
        device.put("channel", 1L);
        // The key the peripheral holds as bound, so the account record and the peripheral agree
        // without a new bind.
        device.put("connectKey", purifier.boundKey());
        device.put("bindTime", 1700000000000L);
        PluginTestSupport.onAccountAndSynced(app, userId, device.toJSONString());
        // The main screen is reached through the guide's add path; row 0 is the first purifier the
        // scan lists.
        PluginTestSupport.addFromDevicePage(17, 17001);
        StepOneActivity step = open(app, StepOneActivity.class);
        step.findViewById(R.id.checkbox_container).performClick();
        step.findViewById(R.id.next).performClick();
        open(app, ScanActivity.class);
        ScanResultActivity results = open(app, ScanResultActivity.class);
        row(results.findViewById(R.id.list), 0).performClick();
    }

    private DeviceSettingActivity settings(String mac) throws Exception {
        // The mac argument is used only when no purifier exists yet; the filter test creates its
        // own and passes null.
        if (purifier == null) {
            purifier = AirPurifierAddDeviceTest.purifier(mac, "MaiAirPurifier");
        }
        ActivityController<MainActivity> main = main(app, token.getUserID(), purifier);
        // A touch at the button's drawn place rather than performClick, so the tap reaches
        // whatever view the window finds there.
        PluginTestSupport.tapWhereDrawn(main.get(), main.get().findViewById(R.id.title_bar_more));
        // The main screen is paused and stopped so it sits behind the settings screen, as when the
        // user leaves it.
        main.pause().stop();
        DeviceSettingActivity settings = open(app, DeviceSettingActivity.class);
        RecyclerView rows = settings.findViewById(R.id.list);
        // Waits for the progress to hide and for all three rows: filter, power and mode.
        await("the purifier's state is read", () -> !settings.isProgressShowing() && rows.getAdapter().getItemCount() == 3);
        return settings;
    }

    /**
     * Taps a row in the list of the latest dialog, the one the previous tap opened.
     */
    private static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.list), index).performClick();
    }

    @Test
    public void modeAndPowerAreWhatThePurifierThenHolds() throws Exception {
        DeviceSettingActivity settings = settings("C0:FF:EE:17:00:41");
        RecyclerView rows = settings.findViewById(R.id.list);
        // Before any change, power is on and the mode shows as ap_volume.
        assertTrue(((Switch) row(rows, 1).findViewById(R.id.switch_btn)).isChecked());
        assertEquals(app.getString(R.string.ap_volume), text(row(rows, 2), R.id.value));

        row(rows, 2).performClick();
        pick(1);
        // Index 1 of the mode dialog sets work mode 3 on the peripheral, shown as extreme speed.
        await("extreme speed", () -> purifier.workMode == 3);
        await("shown", () -> app.getString(R.string.ap_extremespeed).equals(text(row(rows, 2), R.id.value)));

        // picking the mode already shown tells the purifier nothing (its own button changed it meanwhile)
        purifier.workMode = 2;
        row(rows, 2).performClick();
        pick(1);
        // Waits for any request to settle before checking that the peripheral kept its own mode 2.
        PluginTestSupport.await("settled", () -> !settings.isProgressShowing());
        assertEquals(2, purifier.workMode);

        row(rows, 1).performClick();
        // Row 1 toggles power: the peripheral's switchStatus goes to 0 and the switch unchecks.
        await("switched off", () -> purifier.switchStatus == 0);
        await("shown off", () -> !((Switch) row(rows, 1).findViewById(R.id.switch_btn)).isChecked());
    }

    @Test
    public void aNewFilterElementIsAddedAndTheOldOneTakenBack() throws Exception {
        // Created here so standardTime 60000 is set before the screens read it; settings then
        // reuses it.
        purifier = AirPurifierAddDeviceTest.purifier("C0:FF:EE:17:00:42", "MaiAirPurifier");
        purifier.standardTime = 60000;
        DeviceSettingActivity settings = settings(null);
        row(settings.findViewById(R.id.list), 0).performClick();
        ActivityController<DeviceFilterElementSettingActivity> filter = PluginTestSupport.launch(app, DeviceFilterElementSettingActivity.class);
        RecyclerView rows = filter.get().findViewById(R.id.list);
        assertEquals(app.getString(R.string.ap_filter_element_name_pm25), text(row(rows, 0), R.id.value));
        // Row 0 names the element kind; row 2 gives the days left, 50 with this standard time.
        assertEquals(app.getString(R.string.ap_filter_use_left_day, 50), text(row(rows, 2), R.id.value));

        // a new formaldehyde element: nothing can be added before a kind is ticked
        filter.get().findViewById(R.id.action_buttom).performClick();
        ActivityController<DeviceFilterElementAddActivity> add = PluginTestSupport.launch(app, DeviceFilterElementAddActivity.class);
        assertFalse(add.get().findViewById(R.id.action_buttom).isEnabled());
        // Row 1 ticks the formaldehyde kind; the dialog's right button then confirms the add.
        row(add.get().findViewById(R.id.list), 1).performClick();
        add.get().findViewById(R.id.action_buttom).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        await("added", () -> add.get().isFinishing());
        // The peripheral now holds filter type 1 and a standard time of zero.
        assertEquals(1, purifier.filterType);
        assertEquals(0, purifier.standardTime);
        // Robolectric does not hand the add screen's result back by itself; this delivers its
        // intent and result code to the filter screen, which then shows the new kind.
        shadowOf(filter.get()).receiveResult(add.get().getIntent(), shadowOf(add.get()).getResultCode(), null);
        assertEquals(app.getString(R.string.ap_filter_element_name_formaldehyde), text(row(rows, 0), R.id.value));

        // the list holds the element taken out; changing back gives the purifier its type and times again
        filter.get().findViewById(com.mibetro.midrive.base.R.id.title_bar_more).performClick();
        DeviceFilterElementListActivity list = open(app, DeviceFilterElementListActivity.class);
        RecyclerView elements = list.findViewById(R.id.list);
        // One element: the PM2.5 one just replaced.
        assertEquals(1, elements.getAdapter().getItemCount());
        // Its action button opens a dialog; option 1 and the confirm switch the elements back.
        row(elements, 0).findViewById(R.id.action).performClick();
        pick(1);
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        // Back to filter type 0 and standard time 60000, the values before the change.
        await("changed back", () -> purifier.filterType == 0 && purifier.standardTime == 60000);
        await("the list now holds the formaldehyde element", () -> app.getString(R.string.ap_filter_element_name_formaldehyde)
                .equals(text(row(elements, 0), R.id.name)));
    }

    @Test
    public void theMainScreenLeftDuringItsScanStillEndsConnecting() throws Exception {
        purifier = AirPurifierAddDeviceTest.purifier("C0:FF:EE:17:00:44", "MaiAirPurifier");
        // Stops with the scan row tapped; the peripheral is still in range for the scan that got
        // this far.
        toMain(app, token.getUserID(), purifier);
        // out of range: the scan finds nothing, and the user leaves the screen while it runs
        Peripherals.remove("C0:FF:EE:17:00:44");
        ActivityController<MainActivity> main = PluginTestSupport.launch(app, MainActivity.class);
        // One second of looper time, so the main screen's connect is under way before the pause.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // Pause and resume while the scan runs; the connect must still end with the retry shown.
        main.pause().resume();
        await("the connect failed and can be retried", () -> main.get().findViewById(R.id.ap_retry_connect).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aLostLinkIsReconnectedFromTheReconnectScreen() throws Exception {
        settings("C0:FF:EE:17:00:43");
        // Reports the link lost for this MAC, which starts the reconnect screen.
        BluetoothClientHolder.getClient().onPeripheralLost("C0:FF:EE:17:00:43");
        DeviceReconnectActivity reconnect = open(app, DeviceReconnectActivity.class);

        // still out of range: the retry's scan and connect fail and the screen stays
        Peripherals.remove("C0:FF:EE:17:00:43");
        reconnect.findViewById(R.id.tp_reconnect_retry).performClick();
        // Both waits are needed: progress shown proves the retry began, progress hidden proves it
        // ended.
        await("searching", reconnect::isProgressShowing);
        await("the retry failed", () -> !reconnect.isProgressShowing());
        // A failed retry leaves the reconnect screen open.
        assertFalse(reconnect.isFinishing());

        // back in range: the retry connects and the settings open again
        Peripherals.add(purifier);
        reconnect.findViewById(R.id.tp_reconnect_retry).performClick();
        await("reconnected", reconnect::isFinishing);
        // After reconnecting, the client must report status 2 for this MAC.
        assertEquals(2, BluetoothClientHolder.getClient().getConnectStatus("C0:FF:EE:17:00:43"));
        // The settings screen starts again once the link is back.
        open(app, DeviceSettingActivity.class);
    }
}
