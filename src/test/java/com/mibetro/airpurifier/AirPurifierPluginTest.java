/*
 * Exercises the purifier plug-ins through the device page's Flutter calls, with no Bluetooth
 * peripheral involved. onAccount writes a device record to the cloud for the new account, syncs it
 * into the plug-in and returns its home card; the tests then act on that card. One test puts the
 * purifier in a car added to the account and takes it out again, checking the cloud's accountCarId
 * each way. The other unbinds a purifier of the second model on the detail page, then checks that
 * neither the cloud nor the local database still holds it.
 */
package com.mibetro.airpurifier;

import static com.mibetro.airpurifier.PluginTestSupport.await;
import static com.mibetro.airpurifier.PluginTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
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

import carservice.AddAccountCarService;
import stubserver.CloudServer;

/**
 * The air-purifier plug-ins the app loads from its manifest, as the device page uses them: a
 * purifier on the account is synced into the plug-in, its home card shows it, puts it in a car and
 * takes it out again, and opens the device detail page, where it is unbound from the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class AirPurifierPluginTest {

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

    /**
     * Only the cloud is reset, since these tests register no peripherals.
     */
    @After
    public void forget() {
        StartTestSupport.resetCloud();
    }

    /**
     * Builds the record as an earlier bind would leave it, with a connect key built from the MAC;
     * onAccountAndSynced stores it under the user, syncs it and returns the card.
     */
    private View onAccount(String mac, int type, int module) throws Exception {
        JSONObject device = new JSONObject();
        device.put("deviceId", mac);
        device.put("type", type);
        device.put("module", module);
        device.put("channel", 1L);
        device.put("connectKey", "KEY-" + mac);
        device.put("bindTime", 1700000000000L);
        return PluginTestSupport.onAccountAndSynced(app, token.getUserID(), device.toJSONString());
    }

    /** The car picker the card's car button opens: taps the car's row (a checked row clears) and completes. */
    private void pickCar(View card) throws Exception {
        card.findViewById(R.id.device_car).performClick();
        VehicleSelectorActivity cars = open(app, VehicleSelectorActivity.class);
        RecyclerView list = cars.findViewById(com.mibetro.midrive.app.R.id.recyclerView);
        // Waits for the one account car; tapping its row toggles it, so a second pickCar on a
        // checked row clears the car.
        await("the car is listed", () -> list.getAdapter().getItemCount() == 1);
        PluginTestSupport.row(list, 0).performClick();
        cars.findViewById(com.mibetro.midrive.app.R.id.complete).performClick();
    }

    @Test
    public void syncedPurifierShowsOnItsCardAndGoesInAndOutOfACar() throws Exception {
        View card = onAccount("C0:FF:EE:17:00:21", 17, 17001);
        // The plug-in names the device by its plug-in name plus the MAC's last four digits.
        String name = app.getString(R.string.ap_mai_plugin_name) + "-0021";
        // The plug-in registered under MaiAirPurifier; the cast holds only if that entry is an
        // AirPurifier.
        AirPurifier plugin = (AirPurifier) app.getPlatformPlugins().get("MaiAirPurifier");
        assertTrue(plugin.getDevices().stream().anyMatch(d -> "C0:FF:EE:17:00:21".equals(d.getDeviceId()) && name.equals(d.getName())));
        assertEquals(name, PluginTestSupport.text(card, R.id.name));
        // With no car yet, the card shows the bind-car prompt.
        assertEquals(app.getString(R.string.ap_bind_car), PluginTestSupport.text(card, R.id.device_car_info));

        // Holder for the car ID the callback delivers; it stays null until the add returns.
        Long[] car = new Long[1];
        // The nickname and plate given here are what the card shows after the resync.
        new AddAccountCarService(app, id -> car[0] = id).addAccountCar("Model", "Brand", 1, "c1", "Family car", "suv", null, null, null, "B-123", 0, null);
        await("the car is added", () -> car[0] != null);
        pickCar(card);
        // A single-button dialog appears once the car is set; it is tapped away before the cloud
        // check.
        await("bound, the app says so", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_single) != null);
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_single).performClick();
        await("in the car on the cloud", () -> car[0].equals(JSON.parseObject(CloudServer.deviceJson("C0:FF:EE:17:00:21")).getLong("accountCarId")));

        // synced again, the card names the car; picking its checked row again takes the purifier out
        card = PluginTestSupport.onAccountAndSynced(app, token.getUserID(), CloudServer.deviceJson("C0:FF:EE:17:00:21"));
        assertEquals(app.getString(R.string.ap_snapshot_car_bind_info, "Family car", "B-123"), PluginTestSupport.text(card, R.id.device_car_info));
        pickCar(card);
        // Taken out: the cloud record no longer carries an accountCarId.
        await("out of the car on the cloud", () -> JSON.parseObject(CloudServer.deviceJson("C0:FF:EE:17:00:21")).get("accountCarId") == null);
    }

    @Test
    public void unbindingOnTheDetailPageRemovesThePurifier() throws Exception {
        // Type 19 and module 19001 belong to the second plug-in, named by ap_mai2_plugin_name.
        View card = onAccount("C0:FF:EE:19:00:22", 19, 19001);
        assertEquals(app.getString(R.string.ap_mai2_plugin_name) + "-0022", PluginTestSupport.text(card, R.id.name));
        card.findViewById(R.id.ivDeviceDetails).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.list);
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Row 1 of the detail list shows the device's MAC.
        assertEquals("C0:FF:EE:19:00:22", PluginTestSupport.text(PluginTestSupport.row(rows, 1), R.id.value));

        detail.findViewById(com.mibetro.midrive.app.R.id.tvUnBind).performClick();
        // The confirm dialog's right button carries out the unbind.
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        await("the page closes", detail::isFinishing);
        // Both stores drop the purifier: the cloud record and the plug-in's local database.
        assertNull(CloudServer.deviceJson("C0:FF:EE:19:00:22"));
        assertNull(DatabaseService.getInstance(app).getDevice("C0:FF:EE:19:00:22"));
    }
}
