/*
 * Robolectric tests that drive the tyre-pressure plugin's settings pages from end to end against a
 * TirePressurePeripheral, checking both the text the pages show and the values the peripheral then
 * holds. Each test first goes through settings(). There, onAccount writes the monitor onto the
 * freshly signed-in account as cloud JSON, mainFromGuide walks the add-device guide to the main
 * screen, and that screen's more button opens DeviceSettingActivity. The cloud is started once for
 * the class and is reset after each test together with Peripherals, and every test uses its own
 * address, so no two tests share a monitor. Sensor ids sit in sensorIds by wheel (0 left front, 1
 * right front, 2 right rear, 3 left rear), as the assertions on the ids shown on screen bear out.
 */
package com.mibetro.tirepressure;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static com.mibetro.airpurifier.PluginTestSupport.row;
import static com.mibetro.airpurifier.PluginTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.inuker.bluetooth.library.standin.TirePressurePeripheral;
import com.mibetro.airpurifier.PluginTestSupport;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.tirepressure.manager.BluetoothClientHolder;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.ui.activity.DeviceEnterHelpActivity;
import com.mibetro.tirepressure.ui.activity.DevicePressureSettingActivity;
import com.mibetro.tirepressure.ui.activity.DeviceReconnectActivity;
import com.mibetro.tirepressure.ui.activity.DeviceSettingActivity;
import com.mibetro.tirepressure.ui.activity.DeviceTireActivity;
import com.mibetro.tirepressure.ui.activity.DeviceTireLearnActivity;
import com.mibetro.tirepressure.ui.activity.DeviceTireLearningActivity;
import com.mibetro.tirepressure.ui.activity.MainActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanResultActivity;
import com.mibetro.tirepressure.ui.activity.guide.StepOneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tirepressure.TireConstants;

/**
 * The monitor's settings, opened from its main screen as the user reaches it (the guide's scan
 * finds the monitor the account already holds): the tyre pressure standards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class TirePressureSettingsTest {

    /**
     * The cast holds only while the application configured above is a MiDrive; this same instance
     * is the context handed to every helper below.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set again before each test by signedIn; settings() needs its user id to put the monitor on
     * that account.
     */
    private UserToken token;

    /**
     * Runs once for the whole class, before any test signs in; between tests forget() only resets
     * the cloud, it does not restart it.
     */
    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    /**
     * Startup is awaited before a new account is logged in, so each test begins signed in with a
     * token of its own.
     */
    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        PluginTestSupport.radiosOn(app);
    }

    /**
     * Clears what a test left behind, both the registered peripherals and the cloud's state, so
     * the next test's account and monitor start empty.
     */
    @After
    public void forget() {
        Peripherals.clear();
        StartTestSupport.resetCloud();
    }

    /** The monitor as an earlier bind left it on the account (cloud JSON). */
    static String onAccount(TirePressurePeripheral monitor) {
        // Type 12 and module 12001 are the same pair that mainFromGuide passes to
        // addFromDevicePage, so the account's record and the guide name the same kind of device;
        // the channel is stored as a long.
        JSONObject device = new JSONObject();
        device.put("deviceId", monitor.getAddress());
        device.put("type", 12);
        device.put("module", 12001);
        device.put("channel", (long) monitor.channel);
        device.put("connectKey", monitor.boundKey());
        device.put("bindTime", 1700000000000L);
        return device.toJSONString();
    }

    /** The device page's add button: the guide's scan finds the monitor the account holds and opens its main screen. */
    static ActivityController<MainActivity> mainFromGuide(Application app) throws Exception {
        // The steps follow the guide's order: the checkbox container is clicked before next, the
        // scan screen opens, and then the first scan result is chosen. The returned controller
        // lets the caller pause and stop the main screen.
        PluginTestSupport.addFromDevicePage(12, 12001);
        StepOneActivity step = open(app, StepOneActivity.class);
        step.findViewById(R.id.checkbox_container).performClick();
        step.findViewById(R.id.next).performClick();
        open(app, ScanActivity.class);
        ScanResultActivity results = open(app, ScanResultActivity.class);
        row(results.findViewById(R.id.list), 0).performClick();
        return PluginTestSupport.launch(app, MainActivity.class);
    }

    /** The monitor's settings, opened from its main screen once it is read. */
    private DeviceSettingActivity settings(TirePressurePeripheral monitor) throws Exception {
        // The monitor is put on the account and synced first, so the scan in mainFromGuide finds a
        // monitor that the account already holds.
        PluginTestSupport.onAccountAndSynced(app, token.getUserID(), onAccount(monitor));
        ActivityController<MainActivity> main = mainFromGuide(app);
        View more = main.get().findViewById(R.id.title_bar_more);
        // The more button is tapped again on every poll until some activity start is recorded,
        // since a tap made before the monitor is read starts nothing and one tap alone could be
        // lost.
        await("the monitor is read and its settings open", () -> {
            PluginTestSupport.tapWhereDrawn(main.get(), more);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The main screen is paused and stopped, so it is no longer the resumed screen while the
        // settings screen is driven.
        main.pause().stop();
        return open(app, DeviceSettingActivity.class);
    }

    /** Picks a value in the number picker a row opened, and confirms or cancels. */
    private static void pick(int value, int button) {
        // The picker is the latest alert dialog's custom view, and its values are tenths of a bar:
        // below, 28 is read back as 2.8 BAR and 30 as 3.0 BAR.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(value);
        dialog.getButton(button).performClick();
    }

    private String range(String low, String high) {
        // Builds the range row's text from the app's own string resource, so the assertions
        // compare against the same wording the screen uses.
        return app.getString(R.string.tp_device_setting_pressure_range_threshold, low, high);
    }

    @Test
    public void pressureStandardsAreWhatTheMonitorThenHolds() throws Exception {
        TirePressurePeripheral monitor = TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:41", TireConstants.PREFIX_T01, 12001001);
        // Threshold index 2 is the rear standard shown in row 2, so setting 25 before the settings
        // open makes that row read 2.5 BAR. Row 1 shows the front value the monitor already holds.
        monitor.pressureThreshold[2] = 25;
        DeviceSettingActivity settings = settings(monitor);
        row(settings.findViewById(R.id.list), 0).performClick();
        DevicePressureSettingActivity pressure = open(app, DevicePressureSettingActivity.class);
        RecyclerView rows = pressure.findViewById(R.id.list);
        // The list gets its adapter once the standards are read; the rows are looked up only after
        // that.
        await("the standards are read", () -> rows.getAdapter() != null);
        // Rows 1 and 2 hold the front and rear values, and rows 3 and 4 hold the ranges that
        // follow from them: rear 2.5 gives 1.8 to 3.1 here, and front 2.8 below gives 2.1 to 3.5.
        assertEquals("2.4 BAR", text(row(rows, 1), R.id.value));
        assertEquals("2.5 BAR", text(row(rows, 2), R.id.value));
        assertEquals(range("1.8", "3.1"), text(row(rows, 4), R.id.value));

        row(rows, 1).performClick();
        pick(28, DialogInterface.BUTTON_POSITIVE);
        await("front 2.8 shown", () -> "2.8 BAR".equals(text(row(rows, 1), R.id.value)));
        // The pick reaches the monitor at index 1 (front), and the front range in row 3 follows
        // the new value.
        assertEquals(28, monitor.pressureThreshold[1]);
        assertEquals(range("2.1", "3.5"), text(row(rows, 3), R.id.value));
        row(rows, 2).performClick();
        pick(30, DialogInterface.BUTTON_POSITIVE);
        await("rear 3.0 shown", () -> "3.0 BAR".equals(text(row(rows, 2), R.id.value)));
        assertEquals(30, monitor.pressureThreshold[2]);
        // The rear value is also kept in the local database under the monitor's address, as an
        // Integer.
        assertEquals(Integer.valueOf(30), DatabaseService.getInstance(app).getDeviceInfo("C0:FF:EE:12:00:41").getRearPressure());

        // a value picked and then cancelled tells the monitor nothing
        row(rows, 1).performClick();
        pick(40, DialogInterface.BUTTON_NEGATIVE);
        // A second of main-looper time lets any write the cancel might have started run first, so
        // the unchanged 28 proves that nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(28, monitor.pressureThreshold[1]);
        assertEquals("2.8 BAR", text(row(rows, 1), R.id.value));
    }

    @Test
    public void aSensorLearnedInLearnModeReplacesItsWheelsId() throws Exception {
        TirePressurePeripheral monitor = TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:42", TireConstants.PREFIX_T01, 12001001);
        DeviceSettingActivity settings = settings(monitor);
        RecyclerView rows = settings.findViewById(R.id.list);
        // Six rows appear once the monitor offers learn mode, and row 5 is that entry.
        await("learn mode is offered", () -> rows.getAdapter().getItemCount() == 6);
        row(rows, 5).performClick();
        DeviceTireLearnActivity learn = open(app, DeviceTireLearnActivity.class);
        // The ids show as eight hex digits: right front 22222222 and left rear 44444444 are what
        // sensorIds[1] and sensorIds[3] hold before learning.
        await("the sensor ids are read", () -> "22222222".equals(text(learn, R.id.tp_rf_sensor_id)));
        assertEquals("44444444", text(learn, R.id.tp_lr_sensor_id));

        // the right front wheel picked and unpicked: nothing to confirm
        View next = learn.findViewById(com.mibetro.midrive.base.R.id.title_bar_next);
        learn.findViewById(R.id.tp_rf_tire_learn).performClick();
        learn.findViewById(R.id.tp_rf_tire_learn).performClick();
        assertEquals(View.GONE, next.getVisibility());
        // Each tap picks or unpicks the wheel, so this third tap picks the right front again and
        // next can be pressed.
        learn.findViewById(R.id.tp_rf_tire_learn).performClick();
        next.performClick();

        ActivityController<DeviceTireLearningActivity> learning = PluginTestSupport.launch(app, DeviceTireLearningActivity.class);
        // learnMode becomes 1 once the learning screen has put the monitor into learn mode, and
        // the sensor is woken only after that.
        await("the monitor is in learn mode", () -> monitor.learnMode == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sensor wakes up a moment later
        // The current dialog is kept so that confirmNewDialog waits for the dialog the woken
        // sensor brings up, not an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        monitor.sensorWakesUp(new byte[]{0x5A, 0x5B, 0x5C, 0x5D});
        PluginTestSupport.confirmNewDialog(before);
        await("bound", () -> learning.get().isFinishing());
        // Only the picked wheel, right front at index 1, takes the woken sensor's id; left rear at
        // index 3 keeps its own.
        assertArrayEquals(new byte[]{0x5A, 0x5B, 0x5C, 0x5D}, monitor.sensorIds[1]);
        assertArrayEquals(new byte[]{0x44, 0x44, 0x44, 0x44}, monitor.sensorIds[3]);
        // The learning screen's result is handed to the learn screen by hand. Only then does the
        // right front row show the new id, its four bytes written as uppercase hex.
        shadowOf(learn).receiveResult(learning.getIntent(), shadowOf(learning.get()).getResultCode(), shadowOf(learning.get()).getResultIntent());
        assertEquals("5A5B5C5D", text(learn, R.id.tp_rf_sensor_id));
    }

    @Test
    public void aLostLinkIsReconnectedFromTheReconnectScreen() throws Exception {
        settings(TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:43", TireConstants.PREFIX_T01, 12001001));
        // Reporting the peripheral lost while settings is open brings up the reconnect screen; a
        // retry finishes that screen, and the settings screen is expected to be started again.
        BluetoothClientHolder.getClient().onPeripheralLost("C0:FF:EE:12:00:43");
        DeviceReconnectActivity reconnect = open(app, DeviceReconnectActivity.class);
        reconnect.findViewById(R.id.tp_reconnect_retry).performClick();
        await("reconnected", reconnect::isFinishing);
        open(app, DeviceSettingActivity.class);
    }

    @Test
    public void exchangingTwoWheelsSensorsSwapsTheirIdsOnTheMonitor() throws Exception {
        TirePressurePeripheral monitor = TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:44", TireConstants.PREFIX_T01, 12001001);
        // Row 2 of the settings list opens the tyre screen, which has one view per wheel.
        row(settings(monitor).findViewById(R.id.list), 2).performClick();
        DeviceTireActivity tires = open(app, DeviceTireActivity.class);
        View leftFront = tires.findViewById(R.id.car_left_front);
        View leftRear = tires.findViewById(R.id.car_left_rear);
        // Left front starts at 11111111 and left rear at 44444444, which are indices 0 and 3 on
        // the monitor.
        await("the sensor ids are read", () -> "11111111".equals(text(leftFront, R.id.tp_sensor_id)));

        // confirmNewDialog confirms the dialog that follows the list dialog chooseLeftRear
        // returns; the two wheels' ids then trade places both on screen and on the monitor.
        PluginTestSupport.confirmNewDialog(chooseLeftRear(leftFront));
        await("exchanged", () -> "44444444".equals(text(leftFront, R.id.tp_sensor_id)));
        assertEquals("11111111", text(leftRear, R.id.tp_sensor_id));
        assertArrayEquals(new byte[]{0x44, 0x44, 0x44, 0x44}, monitor.sensorIds[0]);
        assertArrayEquals(new byte[]{0x11, 0x11, 0x11, 0x11}, monitor.sensorIds[3]);
    }

    @Test
    public void anExchangeCancelledAtItsConfirmationLeavesTheNextOneRight() throws Exception {
        TirePressurePeripheral monitor = TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:46", TireConstants.PREFIX_T01, 12001001);
        row(settings(monitor).findViewById(R.id.list), 2).performClick();
        DeviceTireActivity tires = open(app, DeviceTireActivity.class);
        View leftFront = tires.findViewById(R.id.car_left_front);
        await("the sensor ids are read", () -> "11111111".equals(text(leftFront, R.id.tp_sensor_id)));

        // left front with left rear, cancelled at the confirmation, then asked again and confirmed
        Dialog exchange = chooseLeftRear(leftFront);
        // Waits until a dialog newer than the list dialog, the confirmation, is showing; its left
        // button then cancels it.
        await("the exchange is asked", () -> ShadowDialog.getLatestDialog() != exchange);
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_left).performClick();
        // The cancelled request must leave indices 0 and 3 as they were, so after the confirmed
        // request they are traded exactly once.
        PluginTestSupport.confirmNewDialog(chooseLeftRear(leftFront));
        await("exchanged", () -> "44444444".equals(text(leftFront, R.id.tp_sensor_id)));
        assertArrayEquals(new byte[]{0x44, 0x44, 0x44, 0x44}, monitor.sensorIds[0]);
        assertArrayEquals(new byte[]{0x11, 0x11, 0x11, 0x11}, monitor.sensorIds[3]);
    }

    /** The left front wheel's exchange, with the left rear chosen (the second of the other three wheels offered); the list dialog. */
    private static Dialog chooseLeftRear(View leftFront) {
        leftFront.findViewById(R.id.tp_tire_exchange).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        exchange.findViewById(1).performClick();
        // Walks the dialog's layout by position: the content's root, then its third child, then
        // that child's second row, which is the left rear in the order the other wheels are
        // offered.
        ViewGroup root = (ViewGroup) ((ViewGroup) exchange.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        return exchange;
    }

    @Test
    public void aSensorIdEnteredByHandIsWrittenToTheMonitor() throws Exception {
        TirePressurePeripheral monitor = TirePressureAddDeviceTest.monitor("C0:FF:EE:12:00:45", TireConstants.PREFIX_T01, 12001001);
        row(settings(monitor).findViewById(R.id.list), 2).performClick();
        DeviceTireActivity tires = open(app, DeviceTireActivity.class);
        View rightRear = tires.findViewById(R.id.car_right_rear);
        await("the sensor ids are read", () -> "33333333".equals(text(rightRear, R.id.tp_sensor_id)));
        // The right rear's learn button opens a help screen. Its result, with no data, is handed
        // back to the tyre screen by hand, and that opens the id input dialog.
        rightRear.findViewById(R.id.tp_tire_learn).performClick();
        DeviceEnterHelpActivity help = open(app, DeviceEnterHelpActivity.class);
        help.findViewById(R.id.tp_tire_know).performClick();
        shadowOf(tires).receiveResult(help.getIntent(), shadowOf(help).getResultCode(), null);

        // an all-zero id is refused; a real one is written after the confirmation
        Dialog input = ShadowDialog.getLatestDialog();
        EditText id = input.findViewById(com.mibetro.midrive.base.R.id.edit);
        id.setText("00000000");
        input.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        // The refused id leaves the input dialog as the latest one, so no confirmation has
        // followed it.
        assertEquals(input, ShadowDialog.getLatestDialog());
        id.setText("ABCD1234");
        input.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        PluginTestSupport.confirmNewDialog(input);
        await("written", () -> "ABCD1234".equals(text(rightRear, R.id.tp_sensor_id)));
        // The eight hex digits are written as four bytes in order (AB, CD, 12, 34) at index 2,
        // right rear; left rear at index 3 is unchanged.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xCD, 0x12, 0x34}, monitor.sensorIds[2]);
        assertArrayEquals(new byte[]{0x44, 0x44, 0x44, 0x44}, monitor.sensorIds[3]);
    }
}
