package com.mibetro.powerstation;

import static com.mibetro.powerstation.StationTestSupport.await;
import static com.mibetro.powerstation.StationTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.powerstation.manager.DeviceDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.plugin.platform.PlatformView;
import stubserver.CloudServer;

/**
 * The power-station plug-ins the app loads from its manifest, as the device page uses them: a
 * station on the account is synced into the plug-in, its home card shows it and opens the device
 * detail page (the plug-in's detail fragment), where it is renamed and unbound on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PowerStationPluginTest {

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
        StationTestSupport.radiosOn(app);
    }

    @After
    public void forget() {
        StartTestSupport.resetCloud();
    }

    /** A station an earlier bind left on the account, synced by the device page; returns its home card. */
    private View onAccountAndSynced(String deviceId, String mac, int type, int module) throws Exception {
        // The record mirrors what a bind would leave on the cloud. The key is made from the ID, so
        // each device gets a distinct key string.
        JSONObject device = new JSONObject();
        device.put("deviceId", deviceId);
        device.put("btMac", mac);
        device.put("btAesKey", "key-" + deviceId);
        device.put("type", type);
        device.put("module", module);
        device.put("channel", 7L);
        device.put("bindTime", System.currentTimeMillis());
        CloudServer.putDevice(token.getUserID(), device.toJSONString());
        // Syncs the cloud's own stored copy rather than the local object, so the test depends on
        // what the cloud kept.
        StationTestSupport.syncDevice(JSON.parseObject(CloudServer.deviceJson(deviceId)));
        PlatformView card = StationTestSupport.homeCard(app, deviceId, type, module);
        // Idling the main looper lets the card bind its name and status before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return card.getView();
    }

    @Test
    public void syncedStationShowsOnItsCardAndDetailPage() throws Exception {
        View card = onAccountAndSynced("ps-plug-1", "C0:FF:EE:46:00:21", 46, 46001);
        // the plug-in the manifest names lists it, and its card shows it, not connected
        PowerStationPlugin plugin = (PowerStationPlugin) app.getPlatformPlugins().get("MaiPowerStation");
        // "-0021" matches the last two bytes 00 and 21 of the MAC C0:FF:EE:46:00:21.
        String name = app.getString(R.string.ps_mai_plugin_name) + "-0021";
        assertTrue(plugin.getDevices().stream().anyMatch(d -> "ps-plug-1".equals(d.getDeviceId()) && name.equals(d.getName())));
        assertEquals(name, ((TextView) card.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(app.getString(R.string.ps_disconnected), ((TextView) card.findViewById(R.id.tvConnectStatus)).getText().toString());

        // its info button opens the device detail page with the plug-in's fragment
        card.findViewById(R.id.ps_image_device_info).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.list);
        // Waits for at least four rows before laying out, so that rows 0 and 1 exist to be read.
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 4);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        assertEquals(name, value(rows, 0));
        assertEquals("C0:FF:EE:46:00:21", value(rows, 1));

        // renaming: an empty name is refused by the dialog, a new one reaches the cloud and the row
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText edit = input.findViewById(com.mibetro.midrive.base.R.id.edit);
        // A name of only a space must leave the confirm button disabled.
        edit.setText(" ");
        assertFalse(input.findViewById(com.mibetro.midrive.base.R.id.btn_right).isEnabled());
        edit.setText("Garage station");
        input.findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        // The cloud record's nickName field must change before the row is checked.
        await("renamed on the cloud", () -> "Garage station".equals(JSON.parseObject(CloudServer.deviceJson("ps-plug-1")).getString("nickName")));
        // The row is read again through value, so its text has to be refreshed after the cloud
        // update.
        await("renamed on the page", () -> "Garage station".equals(value(rows, 0)));
    }

    @Test
    public void unbindingRemovesTheStationFromTheAccount() throws Exception {
        View card = onAccountAndSynced("ps-plug-2", "C0:FF:EE:63:00:22", 63, 63001);
        card.findViewById(R.id.ps_image_device_info).performClick();
        DeviceDetailActivity detail = open(app, DeviceDetailActivity.class);
        detail.findViewById(com.mibetro.midrive.app.R.id.tvUnBind).performClick();
        // Confirms the unbind dialog; the page finishing marks the point where the checks below
        // apply.
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        await("the page closes", detail::isFinishing);
        assertNull(CloudServer.deviceJson("ps-plug-2"));
        assertNull(DeviceDbManager.getInstance(app).getDevice("ps-plug-2"));
        // A type 63 station belongs to the PS1001 plug-in, so its device list is checked as well
        // as the cloud and the database.
        assertTrue(PS1001.getInstance(app).getDevices().stream().noneMatch(d -> "ps-plug-2".equals(d.getDeviceId())));
    }

    private static String value(RecyclerView rows, int position) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        // Returns null when the row's view holder is not bound, so a polled await keeps waiting
        // instead of throwing.
        return row == null ? null : String.valueOf(((TextView) row.itemView.findViewById(R.id.value)).getText());
    }
}
