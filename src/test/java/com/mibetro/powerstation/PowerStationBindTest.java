/*
 * Robolectric tests of adding a power station over Bluetooth. A peripheral is registered in
 * Peripherals and the device in CloudServer. Before each test the app start completes, a new
 * account logs in and its token is kept, and the radios are switched on. scanAndPick goes from the
 * Dart bridge's add call through the guide and the scan list to BindActivity, and stores the
 * peripheral in the station field. The tests read that field, and the After step uses it to remove
 * the peripheral. After each test the main looper is drained and the cloud state is reset.
 */
package com.mibetro.powerstation;

import static com.mibetro.powerstation.StationTestSupport.await;
import static com.mibetro.powerstation.StationTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.ui.activity.BindActivity;
import com.mibetro.powerstation.ui.activity.BleScanActivity;
import com.mibetro.powerstation.ui.activity.GuideActivity;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.PowerStationPeripheral;
import standin.StandInBleManager;
import stubserver.CloudServer;

/**
 * Adding a power station as a signed-in user does: the device page's add button for the model,
 * the pairing guide, the Bluetooth scan and its result list, then the bind (the station's
 * challenge answered by the cloud, AES switched on) and the main screen; the cloud then holds the
 * station on the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PowerStationBindTest {

    /**
     * The cast holds only while the configured application class extends MiDrive.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Kept so its user id can be compared with the id the station and the cloud record after
     * binding.
     */
    private UserToken token;
    /**
     * Stays null when a test fails before scanAndPick, which is why forget checks it.
     */
    private PowerStationPeripheral station;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
        // Set once for the class, before any app code reads the StandInBleManager setting.
        System.setProperty(StandInBleManager.SETTING, "true");
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
        StationTestSupport.radiosOn(app);
    }

    @After
    public void forget() {
        // Removing the peripheral keeps it from appearing in a later test's scan.
        if (station != null) {
            Peripherals.remove(station.getAddress());
        }
        // Compose's main dispatcher waits for the frame it posted; a queue dropped between tests would stall the next page
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StartTestSupport.resetCloud();
    }

    /** From the device page's add button to the bind screen of the one station in range. */
    private BindActivity scanAndPick(String mac, String deviceId, int type, int module, boolean pairingMode) throws Exception {
        // The same type, module and final value go to registerDevice, so the station and the cloud
        // record agree.
        station = new PowerStationPeripheral(mac, deviceId, type, module, 7);
        // Decides whether the station accepts the bind; false leads to the retry path.
        station.setBindAllowed(pairingMode);
        Peripherals.add(station);
        CloudServer.registerDevice(deviceId, type, module, 7);
        Map<String, Object> add = new HashMap<>();
        add.put("type", type);
        add.put("module", module);
        // The Dart-side add call on the bridge channel, with the model's type and module, is what
        // starts the pairing guide.
        StationTestSupport.dart("dashcam/bridge", "addNativeDevice", add);

        GuideActivity guide = open(app, GuideActivity.class);
        guide.findViewById(R.id.ps_bluetooth_checkbox).performClick();
        guide.findViewById(R.id.ps_btn_step_one_next).performClick();
        // Idling between the steps lets the work posted by step one's click run before step two's
        // button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        guide.findViewById(R.id.ps_btn_step_two_next).performClick();

        BleScanActivity scan = open(app, BleScanActivity.class);
        RecyclerView[] list = new RecyclerView[1];
        // The lookup is stored in a one-element array because the lambda cannot assign a local.
        // The wait ends only when exactly one station is listed.
        await("the station is listed", () -> (list[0] = scan.findViewById(R.id.list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1);
        // A RecyclerView binds no view holders until it has been measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition(0) would return null.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 2000);
        View row = list[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals(station.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        return open(app, BindActivity.class);
    }

    @Test
    public void addsAStationToTheAccount() throws Exception {
        BindActivity bind = scanAndPick("C0:FF:EE:46:00:11", "ps-add-1", 46, 46002, true);
        // The enter button turns visible only after a successful bind.
        await("bound", () -> bind.findViewById(R.id.enter).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.ps_ble_guide_bind_connect_success), text(bind, R.id.status_info));
        // the station took the user and the cloud holds the station on the account, with the key it issued
        assertEquals(token.getUserID().longValue(), station.getBoundUserId());
        // deviceJson returns the cloud's record of the device as JSON text.
        JSONObject held = JSON.parseObject(CloudServer.deviceJson("ps-add-1"));
        assertEquals(token.getUserID().longValue(), held.getLongValue("userId"));
        assertEquals(46002, held.getIntValue("module"));
        // The AES key stored locally for the device must equal the key the station expects, so
        // encrypted traffic works after the switch.
        assertEquals(station.expectedAesKey(), DeviceDbManager.getInstance(app).getDevice("ps-add-1").getBtAesKey());

        bind.findViewById(R.id.enter).performClick();
        // Kept as a controller so the screen can be torn down at the end of the test.
        ActivityController<PowerStationMainActivity> main = StationTestSupport.launch(app, PowerStationMainActivity.class);
        assertEquals("ps-add-1", main.get().getDeviceId());
        // Non-null power status shows the main screen has read data from the bound station.
        await("the main screen shows the station", () -> main.get().getViewModel().getPowerStatus() != null);
        // Tearing the screen down stops it from running into the next test.
        main.pause().stop().destroy();
    }

    @Test
    public void stationNotInPairingModeAsksToRetry() throws Exception {
        BindActivity bind = scanAndPick("C0:FF:EE:63:00:12", "ps-add-2", 63, 63001, false);
        // A station that refuses the bind makes the page show the retry message.
        await("refused", () -> app.getString(R.string.ps_guide_bind_auth_retry).equals(text(bind, R.id.status_info)));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_container).getVisibility());
        // A null record shows the cloud holds nothing for the refused station.
        assertNull(CloudServer.deviceJson("ps-add-2"));
        // pairing mode on, then retry: the PS1001 is bound
        station.setBindAllowed(true);
        bind.findViewById(R.id.retry).performClick();
        await("bound on retry", () -> bind.findViewById(R.id.enter).getVisibility() == View.VISIBLE);
        // After the retry the cloud record carries the PS1001's module number.
        assertEquals(63001, JSON.parseObject(CloudServer.deviceJson("ps-add-2")).getIntValue("module"));
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
