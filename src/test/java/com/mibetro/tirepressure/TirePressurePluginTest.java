/*
 * Exercises a tire-pressure monitor that exists only as a cloud record, with no Bluetooth
 * peripheral registered. After a new account signs in, the record is put on the account and
 * synced, which yields the home card. The test checks the plug-in's device list and the card's
 * name, then adds a car through the car service and puts the monitor in it through the car screen.
 * It then unbinds the monitor from the detail page. Each step waits on the cloud or the screens,
 * and the end checks that both the cloud and the plug-in's database have dropped the monitor.
 */
package com.mibetro.tirepressure;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.PluginTestSupport;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.tirepressure.manager.DatabaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import carservice.AddAccountCarService;
import stubserver.CloudServer;

/**
 * The tire-pressure plug-ins the app loads from its manifest, as the device page uses them: a
 * monitor on the account is synced into the plug-in, its home card shows it and puts it in a car,
 * and opens the device detail page, where it is unbound from the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class TirePressurePluginTest {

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
        // Only the cloud is reset, since this class registers no peripherals.
        StartTestSupport.resetCloud();
    }

    @Test
    public void syncedMonitorGoesInACarAndIsUnboundOnTheDetailPage() throws Exception {
        JSONObject device = new JSONObject();
        device.put("deviceId", "C0:FF:EE:12:00:31");
        device.put("type", 12);
        device.put("module", 12002);
        device.put("channel", 12002001L);
        device.put("bindTime", 1700000000000L);
        // Returns the home card the device page builds for this record.
        View card = PluginTestSupport.onAccountAndSynced(app, token.getUserID(), device.toJSONString());
        // The expected name is the plug-in name plus the ID's last two octets without the colon:
        // "00:31" gives "-0031".
        String name = app.getString(R.string.tp_mai_external_plugin_name) + "-0031";
        // Looked up by the key the app's plug-in map holds it under; the cast fails if another
        // type is registered there.
        TirePressure plugin = (TirePressure) app.getPlatformPlugins().get("MaiTirePressureExternal");
        assertTrue(plugin.getDevices().stream().anyMatch(d -> "C0:FF:EE:12:00:31".equals(d.getDeviceId()) && name.equals(d.getName())));
        assertEquals(name, PluginTestSupport.text(card, R.id.name));

        Long[] car = new Long[1];
        // Adds one car to the account; the callback stores the ID it is given, which the wait
        // below watches for.
        new AddAccountCarService(app, id -> car[0] = id).addAccountCar("Model", "Brand", 1, "c1", "Family car", "suv", null, null, null, null, 0, null);
        await("the car is added", () -> car[0] != null);
        card.findViewById(R.id.device_car).performClick();
        VehicleSelectorActivity cars = open(app, VehicleSelectorActivity.class);
        RecyclerView list = cars.findViewById(com.mibetro.midrive.app.R.id.recyclerView);
        // The list must hold exactly that one car before row 0 is tapped.
        await("the car is listed", () -> list.getAdapter().getItemCount() == 1);
        PluginTestSupport.row(list, 0).performClick();
        cars.findViewById(com.mibetro.midrive.app.R.id.complete).performClick();
        // Done once the cloud record's accountCarId equals the new car's ID.
        await("in the car on the cloud", () -> car[0].equals(JSON.parseObject(CloudServer.deviceJson("C0:FF:EE:12:00:31")).getLong("accountCarId")));

        card.findViewById(R.id.ivDeviceDetails).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.list);
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 3);
        // Row 1 of the detail page shows the device ID as its value.
        assertEquals("C0:FF:EE:12:00:31", PluginTestSupport.text(PluginTestSupport.row(rows, 1), R.id.value));
        detail.findViewById(com.mibetro.midrive.app.R.id.tvUnBind).performClick();
        // Confirms the unbind in the dialog the tap opens.
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        await("the page closes", detail::isFinishing);
        assertNull(CloudServer.deviceJson("C0:FF:EE:12:00:31"));
        // The plug-in's local database no longer holds the device either.
        assertNull(DatabaseService.getInstance(app).getDevice("C0:FF:EE:12:00:31"));
    }
}
