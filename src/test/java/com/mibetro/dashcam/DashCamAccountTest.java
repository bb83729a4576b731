/*
 * Tests how dash cams move between the phone's device store and the account, against a cloud
 * started once for the class and a new account per test. The first test seeds two cameras as local
 * data through the store and one through AddUpdateDeviceService only. It then opens
 * DevicesActivity and checks the row order, names and local flags, opens a camera's detail,
 * unbinds it and lists again. The second test drives DeviceDatabase directly: partial updates,
 * lookup of settings by id, sub-device lists, per-user filtering and replaceDevice. The idle
 * helper pumps the main looper with short sleeps so that work from other threads can post its
 * results back.
 */
package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback2;
import offlinedevice.AddUpdateDeviceService;

/**
 * How dash cams get onto the account and into the local device store as the app syncs them: a
 * camera bound on the phone is kept as local data until My devices uploads it and lists the
 * account's devices; its detail page opens from the list and unbinding it removes it from the
 * account and the store. Then the store's own rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashCamAccountTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Set by signedIn before each test; boundOnThePhone stamps its user id on every seeded device,
     * and the store test adds one to it to make another user's id.
     */
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        // Started once per class; signedIn only waits for the app and logs into a fresh account,
        // so no test sees devices left by another.
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    /** What a Wi-Fi bind keeps when it succeeds (BindPresenter, HisiBindPresenter): the camera as local data. */
    private DBDevice boundOnThePhone(String id, int type, int module, long bindTime) {
        DBDevice device = new DBDevice();
        device.setDeviceId(id);
        device.setUserId(token.getUserID());
        device.setType(type);
        device.setModule(module);
        // Derived from the module, e.g. module 41001 gives channel 41001001.
        device.setChannel(module * 1000L + 1);
        device.setBindTime(bindTime);
        // The last two bytes come from the type and module mod 100, e.g. type 41 and module 41001
        // give AA:BB:CC:DD:41:01, which is where the row name suffix -4101 comes from.
        device.setWifiMac(String.format("AA:BB:CC:DD:%02d:%02d", type % 100, module % 100));
        device.setLocalData(true);
        // Returns whatever the store gives back from saveDevice; the store test changes that
        // object and saves it again.
        return DeviceDatabase.getInstance(app).saveDevice(device);
    }

    /**
     * Each round drains the main looper, then sleeps 10 ms so that callbacks from other threads
     * can queue up for the next round; the round count bounds the wait, e.g. 200 rounds sleep at
     * least 2 s.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> rowNames(DevicesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A fixed 1080 by 4000 measure and layout makes the list attach its rows as child views;
        // without it getChildCount has nothing to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are read top to bottom, so the list follows the screen's row order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void camerasBoundOnThePhoneReachTheAccountAndLeaveItFromTheirDetail() throws Exception {
        // Truncated to whole seconds, so the three bind times are exactly one second apart: hisi
        // at now-2000, mstar at now-1000 and the unknown model at now.
        long now = System.currentTimeMillis() / 1000 * 1000;
        boundOnThePhone("dc-hisi-0001", 41, 41001, now - 2000);
        boundOnThePhone("dc-mstar-0002", 94, 94001, now - 1000);
        // a model this app has no plug-in for, put on the account by another phone
        DBDevice newer = new DBDevice();
        newer.setDeviceId("dc-newer-0003");
        newer.setType(199);
        newer.setModule(199001);
        newer.setBindTime(now);
        DBDevice[] added = new DBDevice[1];
        new AddUpdateDeviceService(app, (ResponseCallback2<DBDevice>) d -> added[0] = d).addUpdateDevice(newer);
        // Waits up to 300 idle rounds for the add callback, so the account holds the device before
        // the list syncs.
        for (int i = 0; i < 300 && added[0] == null; i++) {
            idle(1);
        }

        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, new Intent(app, DevicesActivity.class)).setup().get();
        idle(200);
        // newest bind first, each camera named by its plug-in and the end of its Wi-Fi address
        assertEquals(Arrays.asList(app.getString(R.string.unknow_device), "1400 plugin name-9401", "Novatek 2500 plugin name-4101"), rowNames(devices));
        for (String id : new String[]{"dc-hisi-0001", "dc-mstar-0002"}) {
            DBDevice synced = DeviceDatabase.getInstance(app).getDeviceById(id);
            assertFalse(id + " is on the account", synced.getLocalData());
        }
        // The unknown model is listed from the account, yet the sync does not write it to the
        // local store.
        assertNull(DeviceDatabase.getInstance(app).getDeviceById("dc-newer-0003"));

        // the unknown model's row opens nothing; the camera's row opens its detail
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        // Row 0 is the unknown model. Its click must start no activity, while row 2, the hisi
        // camera, yields the detail intent.
        list.getChildAt(0).findViewById(R.id.content).performClick();
        assertNull(shadowOf(devices).getNextStartedActivity());
        list.getChildAt(2).findViewById(R.id.content).performClick();
        Intent detailIntent = shadowOf(devices).getNextStartedActivity();
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        idle(100);
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof DeviceDetailFragment2);

        detail.findViewById(R.id.tvUnBind).performClick();
        // The unbind dialog's confirm button is found by its text, searching the dialog window's
        // views.
        clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(com.mibetro.midrive.base.R.string.confirm));
        idle(200);
        // A confirmed unbind finishes the detail page and removes the camera from the local store.
        assertTrue(detail.isFinishing());
        assertNull(DeviceDatabase.getInstance(app).getDeviceById("dc-hisi-0001"));

        // A fresh list shows the account after the unbind: only the unknown model and the mstar
        // camera remain.
        DevicesActivity again = Robolectric.buildActivity(DevicesActivity.class, new Intent(app, DevicesActivity.class)).setup().get();
        idle(200);
        assertEquals(Arrays.asList(app.getString(R.string.unknow_device), "1400 plugin name-9401"), rowNames(again));
    }

    /**
     * Depth-first search. It clicks the first TextView whose text matches and returns
     * performClick's result, and it returns false if no view under root matches.
     */
    private static boolean clickText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && clickText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storeMergesUpdatesKeepsEachUsersDevicesAndDropsWhatADeviceLeaves() {
        DeviceDatabase store = DeviceDatabase.getInstance(app);
        DBDevice local = boundOnThePhone("dc-store-1", 47, 47001, 1000L);
        local.setWifiMac("aa:bb:cc:dd:ee:ff");
        local.setBtMac("11:22:33:44:55:66");
        // Saved again, now with both MACs, on the row first created with bind time 1000.
        store.saveDevice(local);

        // an update carries only what changed; a hidden MAC does not replace the one held
        DBDevice update = new DBDevice();
        update.setDeviceId("dc-store-1");
        update.setWifiMac("02:00:00:00:00:00");
        update.setDeviceStatus(2);
        // The update leaves module and user unset, so the merged row keeps 47001 from the held
        // row.
        DBDevice merged = store.saveDevice(update);
        assertEquals("aa:bb:cc:dd:ee:ff", merged.getWifiMac());
        assertEquals(Integer.valueOf(2), merged.getDeviceStatus());
        assertEquals(Integer.valueOf(47001), merged.getModule());
        // The BT MAC was saved in lower case but is found by its upper-case form.
        assertNotNull(store.getDeviceByBtMac("11:22:33:44:55:66".toUpperCase()));

        // settings kept under the Wi-Fi address are found by the device id too
        DBDeviceInfo info = new DBDeviceInfo();
        // The settings are keyed by the Wi-Fi address, which matches the device's Wi-Fi MAC.
        info.setBssid("aa:bb:cc:dd:ee:ff");
        info.setDeviceId("dc-store-1");
        info.setFWversion("1.0.3");
        store.saveDeviceInfo(info);
        assertEquals("1.0.3", store.getDeviceInfo("dc-store-1").getFWversion());

        // sub-devices: the listed one keeps the content the phone holds, an unlisted one goes
        SubDevice kept = subDevice("dc-store-1", 1, "tire-lf");
        SubDevice gone = subDevice("dc-store-1", 2, "tire-rr");
        store.updateSubDevices("dc-store-1", Arrays.asList(kept, gone));
        SubDevice relisted = subDevice("dc-store-1", 1, null);
        // No content on the relisted sub-device; the store keeps the held content, so tire-lf
        // survives, and tire-rr, not relisted, is dropped.
        relisted.setContent(null);
        store.updateSubDevices("dc-store-1", Arrays.asList(relisted));
        assertEquals(1, store.getSubDeviceInfos("dc-store-1").size());
        assertTrue(store.getSubDeviceInfos("dc-store-1").get(0).getContent().contains("tire-lf"));

        // another user's camera is not this user's
        DBDevice other = boundOnThePhone("dc-store-2", 47, 47001, 2000L);
        // The store answers only for the signed-in user, so a device saved under any other id is
        // not returned.
        other.setUserId(token.getUserID() + 1);
        store.saveDevice(other);
        assertNull(store.getDeviceById("dc-store-2"));

        // a sync that lists devices bound at 500 and 3000 drops the one bound between them, and all it holds
        com.mibetro.midrive.base.service.PlatformDevice previous = new com.mibetro.midrive.base.service.PlatformDevice();
        previous.setBindTime(500L);
        DBDevice next = boundOnThePhone("dc-store-3", 47, 47001, 3000L);
        // dc-store-1, bound at 1000, lies between the previous bind time 500 and the new device's
        // 3000. It is removed with its settings and sub-devices.
        store.replaceDevice(next, previous, Arrays.asList(new com.mibetro.midrive.base.model.DeviceType(47, 47001)));
        assertNull(store.getDeviceById("dc-store-1"));
        assertNull(store.getDeviceInfo("dc-store-1"));
        assertTrue(store.getSubDeviceInfos("dc-store-1").isEmpty());
        assertNotNull(store.getDeviceById("dc-store-3"));
    }

    /**
     * With a null code no content list is set, and the sub-device's content is left at its
     * default.
     */
    private static SubDevice subDevice(String deviceId, long id, String code) {
        SubDevice sub = new SubDevice();
        sub.setId(id);
        sub.setOfflineDeviceId(deviceId);
        sub.setType(1);
        if (code != null) {
            SubDevice.ContentBean content = new SubDevice.ContentBean();
            content.setCode(code);
            sub.setContent(new ArrayList<>(Arrays.asList(content)));
        }
        return sub;
    }
}
