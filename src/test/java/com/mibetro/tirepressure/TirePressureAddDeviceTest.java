/*
 * Walks the tire-pressure add flow screen by screen under Robolectric, against a test cloud and
 * the Bluetooth peripherals registered in Peripherals. Each test signs in a new account and turns
 * the radios on; after each test, the peripherals and the cloud are cleared. monitor registers a
 * peripheral the scan can find, and the tests tap through the screens, taken with open or launch
 * in the order the app starts them. They then assert on the cloud's record, the plug-in database
 * and the digit images the main screen draws, which digit reads back as resource IDs.
 */
package com.mibetro.tirepressure;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.inuker.bluetooth.library.standin.TirePressurePeripheral;
import com.mibetro.airpurifier.PluginTestSupport;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.ui.activity.MainActivity;
import com.mibetro.tirepressure.ui.activity.guide.BindActivity;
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

import stubserver.CloudServer;
import tirepressure.TireConstants;

/**
 * Adding a tire-pressure monitor as a signed-in user does: the device page's add button for the
 * model, the guide, the scan and its result list, the bind handshake and the car choice; the cloud
 * then holds the monitor on the account and the app opens its main screen with the four tyres.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class TirePressureAddDeviceTest {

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
    }

    @After
    public void forget() {
        // Removes the registered peripherals so a later scan cannot find this test's monitors.
        Peripherals.clear();
        StartTestSupport.resetCloud();
    }

    /**
     * Registers a monitor the scan will find, named by the prefix plus the MAC's last two octets
     * without the colon; "C0:FF:EE:12:00:01" gives substring(12) "00:01", so the name ends in
     * "0001".
     */
    static TirePressurePeripheral monitor(String mac, String prefix, int channel) {
        TirePressurePeripheral monitor = new TirePressurePeripheral(mac, prefix + mac.substring(12).replace(":", ""),
                TireConstants.getServiceUuid(), TireConstants.getCharacteristicUuid101(),
                TireConstants.getCharacteristicUuid102(), TireConstants.getCharacteristicUuid103());
        // The channel the bind stores on the cloud record, as the channel assertion below checks.
        monitor.channel = channel;
        Peripherals.add(monitor);
        return monitor;
    }

    @Test
    public void addsAMonitorToTheAccount() throws Exception {
        TirePressurePeripheral monitor = monitor("C0:FF:EE:12:00:01", TireConstants.PREFIX_T01, 12001001);
        // Two history records, in seconds; the first is later expected on the cloud in
        // milliseconds (1700000000 × 1000).
        monitor.recordHistory(1700000000);
        monitor.recordHistory(1700000060);
        // Index 2 is read back on the right-rear tyre, where 31 shows as the digits 3 and 1.
        monitor.pressure[2] = 31;
        // Presses the device page's add button for type 12, module 12001; the guide's first step
        // is the next started screen.
        PluginTestSupport.addFromDevicePage(12, 12001);
        StepOneActivity step = open(app, StepOneActivity.class);
        // Ticks the guide's checkbox before going on; the scan screen is then taken as the next
        // started screen.
        step.findViewById(R.id.checkbox_container).performClick();
        step.findViewById(R.id.next).performClick();
        open(app, ScanActivity.class);
        ScanResultActivity results = open(app, ScanResultActivity.class);
        RecyclerView list = results.findViewById(R.id.list);
        // The only registered monitor is the first row, titled with its generated name.
        assertEquals(monitor.getName(), PluginTestSupport.text(PluginTestSupport.row(list, 0), R.id.title));
        PluginTestSupport.row(list, 0).performClick();

        // launch rather than open, because the test keeps the controllers to pause and resume the
        // bind screen and to reach the car screen.
        ActivityController<BindActivity> bind = PluginTestSupport.launch(app, BindActivity.class);
        ActivityController<VehicleSelectorActivity> cars = PluginTestSupport.launch(app, VehicleSelectorActivity.class);
        // By the time the car screen has started, the bind has already put the monitor on the
        // account, keyed by its MAC.
        JSONObject held = JSON.parseObject(CloudServer.deviceJson("C0:FF:EE:12:00:01"));
        assertEquals(token.getUserID().longValue(), held.getLongValue("userId"));
        assertEquals(12001, held.getIntValue("module"));
        assertEquals(12001001L, held.getLongValue("channel"));
        // The firmware version the monitor reported during the bind is stored in the plug-in's
        // local database.
        assertEquals("0.3.10", DatabaseService.getInstance(app).getDeviceInfo("C0:FF:EE:12:00:01").getFWversion());
        cars.get().findViewById(com.mibetro.midrive.app.R.id.complete).performClick();
        // Pausing and resuming the bind screen plays its return to the front after the car choice;
        // the main screen is the next started screen.
        bind.pause().resume();

        // the main screen reads the monitor, takes its history to the cloud and shows the tyres
        MainActivity main = open(app, MainActivity.class);
        View rightRear = main.findViewById(R.id.car_right_rear_data);
        // The digit drawables are set only after the monitor is read, so the test waits for the
        // first one before asserting.
        await("the tyres are shown", () -> ((ImageView) rightRear.findViewById(R.id.pressure_digital_1)).getDrawable() != null);
        assertEquals(R.mipmap.tp_ic_digital_yellow_3, digit(rightRear, R.id.pressure_digital_1));
        assertEquals(R.mipmap.tp_ic_digital_yellow_1, digit(rightRear, R.id.pressure_digital_negative));
        View leftFront = main.findViewById(R.id.car_left_front_data);
        // The left front was left unchanged and shows 2 and 4 in the plain images, not the yellow
        // ones.
        assertEquals(R.mipmap.tp_ic_digital_2, digit(leftFront, R.id.pressure_digital_1));
        assertEquals(R.mipmap.tp_ic_digital_4, digit(leftFront, R.id.pressure_digital_negative));
        // the tyres are the refresh layout's content (no library warning), under an opaque title bar
        assertEquals(main.findViewById(R.id.pull_refresh_frame), main.findViewById(R.id.car_body).getParent().getParent());
        // Alpha 255 means the title bar's color drawable is fully opaque.
        assertEquals(255, Color.alpha(((ColorDrawable) main.findViewById(com.mibetro.midrive.base.R.id.appbar_layout).getBackground()).getColor()));
        // The history upload runs after the screen opens, so the test waits for the cloud to hold
        // tracks.
        await("the history reached the cloud", () -> CloudServer.deviceTracks("C0:FF:EE:12:00:01") != null);
        // The first track starts at the first record: 1700000000 s becomes 1700000000000 ms.
        assertEquals(1700000000000L, JSON.parseArray(CloudServer.deviceTracks("C0:FF:EE:12:00:01")).getJSONObject(0).getLongValue("startTs"));
    }

    @Test
    public void aTyreAt105DegreesShowsAllThreeDigits() throws Exception {
        TirePressurePeripheral monitor = monitor("C0:FF:EE:12:00:02", TireConstants.PREFIX_T01, 12001001);
        // 105 needs three digits: 1 in the hundreds, 0 in the tens, 5 in the ones; the assertions
        // below also check that the middle zero stays visible.
        monitor.temperature[0] = 105;
        // This test skips the add flow: the monitor's record is put on the account and synced
        // directly.
        PluginTestSupport.onAccountAndSynced(app, token.getUserID(), TirePressureSettingsTest.onAccount(monitor));
        View leftFront = TirePressureSettingsTest.mainFromGuide(app).get().findViewById(R.id.car_left_front_data);
        await("the tyres are shown", () -> ((ImageView) leftFront.findViewById(R.id.temperature_digital_1)).getDrawable() != null);
        assertEquals(View.VISIBLE, leftFront.findViewById(R.id.temperature_digital_10).getVisibility());
        assertEquals(R.mipmap.tp_ic_digital_s_yellow_1, digit(leftFront, R.id.temperature_digital_100));
        assertEquals(R.mipmap.tp_ic_digital_s_yellow_0, digit(leftFront, R.id.temperature_digital_10));
        assertEquals(R.mipmap.tp_ic_digital_s_yellow_5, digit(leftFront, R.id.temperature_digital_1));
    }

    static int digit(View data, int id) {
        // Robolectric records the resource a drawable was loaded from, so the digit shown is
        // compared as its resource ID.
        return shadowOf(((ImageView) data.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
