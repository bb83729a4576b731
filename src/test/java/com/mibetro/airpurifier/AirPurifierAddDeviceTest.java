/*
 * Walks the add-device flow for a signed-in account on Robolectric, with the cloud server running
 * for the whole class. Each test registers purifier peripherals through purifier and drives the
 * guide with guideToScan. It then opens each screen the app starts via PluginTestSupport.open or
 * launch, which also check the screen's class. The first test checks the peripheral, the cloud
 * record and the local database after bind, then the main screen's readings and layout; the others
 * end on the bind retry after a silent purifier and on the scan failure with nothing in range.
 * After each test the peripherals and the cloud are cleared, so no device leaks into the next.
 */
package com.mibetro.airpurifier;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.standin.AirPurifierPeripheral;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.ui.activity.MainActivity;
import com.mibetro.airpurifier.ui.activity.guide.BindActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanFailActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanResultActivity;
import com.mibetro.airpurifier.ui.activity.guide.StepOneActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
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

import java.time.Duration;
import java.util.UUID;

import airpurifier.config.AirPurifierConfig;
import stubserver.CloudServer;

/**
 * Adding an air purifier as a signed-in user does: the device page's add button for the model, the
 * guide, the Bluetooth scan and its result list, then the bind handshake; the cloud then holds the
 * purifier on the account and the app opens its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class AirPurifierAddDeviceTest {

    /**
     * The cast to MiDrive holds only because the configured application class is one; the same
     * instance goes to every support call.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        // A fresh account per test; its user ID is what the cloud record must carry after bind.
        token = StartTestSupport.logInNewAccount(app);
        PluginTestSupport.radiosOn(app);
    }

    @After
    public void forget() {
        // Clearing matters: nothingInRangeShowsTheScanFailure relies on no purifier being left
        // from an earlier test.
        Peripherals.clear();
        StartTestSupport.resetCloud();
    }

    /**
     * Builds and registers a peripheral named by the plug-in's prefix plus the MAC from index 12
     * without colons, so C0:FF:EE:17:00:01 gives the prefix followed by 0001; a MAC shorter than
     * 12 characters throws. The firmware and settings tests use it too.
     */
    static AirPurifierPeripheral purifier(String mac, String plugin) {
        AirPurifierPeripheral purifier = new AirPurifierPeripheral(mac, AirPurifierConfig.getNamePrefix(plugin) + mac.substring(12).replace(":", ""),
                AirPurifierConfig.getUuidA(plugin), AirPurifierConfig.getUuidB(plugin), AirPurifierConfig.getUuidC(plugin));
        Peripherals.add(purifier);
        return purifier;
    }

    /** From the device page's add button through the guide to the scan. */
    private ScanActivity guideToScan(int type, int module) throws Exception {
        // Plays the device page's add call over the Flutter channel; the guide's first step is the
        // next screen opened.
        PluginTestSupport.addFromDevicePage(type, module);
        StepOneActivity step = open(app, StepOneActivity.class);
        // The checkbox is ticked before next is tapped, the order the step requires.
        step.findViewById(R.id.checkbox_container).performClick();
        step.findViewById(R.id.next).performClick();
        // Opening the scan screen consumes its start intent, so the caller's next open sees the
        // result or failure screen.
        return open(app, ScanActivity.class);
    }

    @Test
    public void addsAPurifierToTheAccount() throws Exception {
        AirPurifierPeripheral purifier = purifier("C0:FF:EE:17:00:01", "MaiAirPurifier");
        // Values the main screen reads later; the assertions below expect them to show as good air
        // quality and a detail of 50.
        purifier.pmStatus = 2;
        purifier.standardTime = 60000;
        guideToScan(17, 17001);
        ScanResultActivity results = open(app, ScanResultActivity.class);
        RecyclerView list = results.findViewById(R.id.list);
        // Exactly one row, since only this peripheral is registered.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(purifier.getName(), PluginTestSupport.text(PluginTestSupport.row(list, 0), R.id.title));
        PluginTestSupport.row(list, 0).performClick();

        // Kept as a controller so the bind screen can be paused and resumed once the car picker
        // closes.
        ActivityController<BindActivity> bind = PluginTestSupport.launch(app, BindActivity.class);
        // bound: the app asks which car the purifier is in; none is picked
        ActivityController<VehicleSelectorActivity> cars = PluginTestSupport.launch(app, VehicleSelectorActivity.class);
        // After bind, the peripheral, the cloud record (user and module) and the local database
        // (firmware 1.0.1) must all agree.
        assertTrue(purifier.isBound());
        JSONObject held = JSON.parseObject(CloudServer.deviceJson("C0:FF:EE:17:00:01"));
        assertEquals(token.getUserID().longValue(), held.getLongValue("userId"));
        assertEquals(17001, held.getIntValue("module"));
        assertEquals("1.0.1", DatabaseService.getInstance(app).getDeviceInfo("C0:FF:EE:17:00:01").getFWversion());
        cars.get().findViewById(com.mibetro.midrive.app.R.id.complete).performClick();
        assertTrue(cars.get().isFinishing());
        // Pausing and resuming the bind screen plays the return to it after the picker closes; the
        // main screen's start follows.
        bind.pause().resume();

        // back in the guide, the main screen opens and shows what the purifier reports
        MainActivity main = open(app, MainActivity.class);
        // Both conditions are needed: the connecting view hidden alone does not mean the readings
        // are shown.
        await("connected and read", () -> main.findViewById(R.id.ap_connecting).getVisibility() == View.GONE
                && main.findViewById(R.id.ap_progress_text1).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.ap_air_quality_good), PluginTestSupport.text(main, R.id.ap_progress_text1));
        assertEquals(app.getString(R.string.ap_quality_detail, 50), PluginTestSupport.text(main, R.id.ap_progress_text4));
        // the ring's texts lie one below another; the white title reads on its bar
        assertTrue(below(main, R.id.ap_progress_text1, R.id.ap_progress_text3) && below(main, R.id.ap_progress_text3, R.id.ap_progress_text4));
        // The app bar's background must be a ColorDrawable or the cast fails; it must be fully
        // opaque (alpha 255) and differ from the title's colour.
        int bar = ((ColorDrawable) main.findViewById(com.mibetro.midrive.base.R.id.appbar_layout).getBackground()).getColor();
        assertEquals(255, Color.alpha(bar));
        assertNotEquals(((TextView) main.findViewById(R.id.title_bar_title)).getCurrentTextColor(), bar);
    }

    @Test
    public void aPurifierThatStopsAnsweringAfterTheKeyShowsTheRetry() throws Exception {
        // accepts the connect key, then never answers the channel request
        AirPurifierPeripheral purifier = new AirPurifierPeripheral("C0:FF:EE:17:00:02", AirPurifierConfig.getNamePrefix("MaiAirPurifier") + "0002",
                AirPurifierConfig.getUuidA("MaiAirPurifier"), AirPurifierConfig.getUuidB("MaiAirPurifier"), AirPurifierConfig.getUuidC("MaiAirPurifier")) {
            @Override
            protected byte[] handle(UUID character, int cmd, byte[] data) {
                // Command 4 gets no reply (null); every other command goes to the normal handling,
                // so the key exchange still succeeds.
                return cmd == 4 ? null : super.handle(character, cmd, data);
            }
        };
        Peripherals.add(purifier);
        guideToScan(17, 17001);
        ScanResultActivity results = open(app, ScanResultActivity.class);
        PluginTestSupport.row(results.findViewById(R.id.list), 0).performClick();

        BindActivity bind = open(app, BindActivity.class);
        // isBound turns true once the key is accepted, before the unanswered request.
        await("the key is taken", purifier::isBound);
        // Moves the main looper's clock 33 s so the bind screen's wait lapses without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(app.getString(R.string.ap_guide_bind_auth_timeout), PluginTestSupport.text(bind, R.id.status_info));
    }

    /**
     * True when the upper view's top lies above the lower's and its bottom (top plus height) does
     * not pass it: tops 100 and 150 with height 40 give 140 <= 150, true; with height 60, 160 >
     * 150, false. Only window y is compared.
     */
    static boolean below(Activity screen, int upper, int lower) {
        int[] up = new int[2];
        int[] low = new int[2];
        screen.findViewById(upper).getLocationInWindow(up);
        screen.findViewById(lower).getLocationInWindow(low);
        return up[1] < low[1] && up[1] + screen.findViewById(upper).getHeight() <= low[1];
    }

    @Test
    public void nothingInRangeShowsTheScanFailure() throws Exception {
        // Type 19 with no peripheral registered: the scan finds nothing, and open fails unless the
        // next screen started is ScanFailActivity.
        guideToScan(19, 19001);
        open(app, ScanFailActivity.class);
    }
}
