/*
 * Robolectric tests of adding, listing, opening and unbinding devices and of the QR scan screen,
 * against a CloudServer started once per class and reset after each test. Each test signs in a new
 * account. Device screens are reached as the Flutter pages reach them, through a FlutterBoost
 * native route or a Dart bridge call. The test then builds each started activity itself and idles
 * the main looper until the UI settles. Bluetooth scans see CameraInRange peripherals registered
 * with Peripherals once StandInBleManager.SETTING is true, and each such test removes them in a
 * finally block. QR codes are drawn into bitmaps with ZXing and fed to the capture fragment's
 * decodeFrame.
 */
package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import callback.ResponseCallback2;
import com.zijunlin.zxing.CaptureFragment;
import offlinedevice.AddUpdateDeviceService;

/**
 * The device list of the Me tab: a dash cam bound to the account is listed, opens its plug-in's
 * detail page, and once unbound there is gone from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DevicesTest {

    /**
     * The application Robolectric created, cast to the app's class.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Kept from sign-in so bound devices carry the signed-in user's id.
     */
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    /**
     * Up to 1000 rounds of running the main looper's queued work and sleeping 10 ms. Unlike the
     * other tests' helpers it does not advance the looper clock, so only work already due runs;
     * the final assert fails the test after about 10 s of real time.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Binds a dash cam to the account as the dash cam's bind flow ends: its add-or-update request. */
    private void bindDashCam(String deviceId, String nickName) throws InterruptedException {
        // Fills the fields the add-or-update request sends, with the signed-in user as owner and
        // the current time as bind time.
        DBDevice device = new DBDevice();
        device.setDeviceId(deviceId);
        device.setUserId(token.getUserID());
        device.setType(41);
        device.setModule(41002);
        device.setNickName(nickName);
        device.setSsid("70mai_X200_" + deviceId);
        device.setBindTime(System.currentTimeMillis());
        DBDevice[] bound = new DBDevice[1];
        // The callback fills the one-element array once the cloud has stored the device; await
        // blocks until then, so the device is bound before any list loads.
        new AddUpdateDeviceService(app, (ResponseCallback2<DBDevice>) d -> bound[0] = d).addUpdateDevice(device);
        await(() -> bound[0] != null);
    }

    /** The main screen, and the device action of its Flutter page (pushNativeRoute "mine.native.devices"). */
    private ActivityController<DevicesActivity> openDevices() throws Exception {
        // The devices route is pushed from a set-up main screen, then the started intent is
        // checked to target DevicesActivity before the test builds it.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName("mine.native.devices").build());
        Intent started = StartTestSupport.awaitStartedScreen(app);
        assertEquals(DevicesActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DevicesActivity.class, started).setup();
    }

    /** With Bluetooth on and its permissions granted, the device page's add button: the plug-in selecter. */
    private PluginSelecterActivity openPluginSelecter() throws Exception {
        // Bluetooth is switched on and the location and scan permissions are granted before the
        // screen opens, so the add button goes straight to the selecter.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        DevicesActivity devices = openDevices().get();
        devices.findViewById(com.mibetro.midrive.base.R.id.title_bar_more).performClick();
        // The add button starts the selecter for a result, so its intent is read from the
        // for-result queue.
        Intent add = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(PluginSelecterActivity.class.getName(), add.getComponent().getClassName());
        PluginSelecterActivity selecter = Robolectric.buildActivity(PluginSelecterActivity.class, add).setup().get();
        // Lets the selecter's startup work run, including the Bluetooth scan it begins.
        shadowOf(Looper.getMainLooper()).idle();
        return selecter;
    }

    private static RecyclerView listOf(DevicesActivity devices) {
        // The list belongs to the FragmentDevices hosted in the activity, not to the activity's
        // own layout.
        return devices.findFragment(FragmentDevices.class).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void boundCameraIsListedOpensItsDetailAndIsGoneOnceUnbound() throws Exception {
        bindDashCam("dc-list-1", "Front cam");
        ActivityController<DevicesActivity> controller = openDevices();
        DevicesActivity devices = controller.get();
        RecyclerView list = listOf(devices);
        // Waits both for the one bound device and for its row to be laid out; a row that is not
        // yet bound to a view holder cannot be found.
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Front cam", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // the row opens the plug-in's detail page
        row.findViewById(R.id.content).performClick();
        // The row starts the detail page for a result, and the same intent is later used to hand
        // the result back.
        Intent detailIntent = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(DeviceDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail page shows the plug-in's page as a fragment in fl_container.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fl_container) != null);

        // unbinding there deletes it from the account
        detail.findViewById(R.id.tvUnBind).performClick();
        // The confirm dialog's right button performs the unbind.
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        await(detail::isFinishing);
        // RESULT_OK is what tells the list to reload.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // back on the list, which reloads from the cloud: the camera is gone
        controller.pause();
        shadowOf(devices).receiveResult(detailIntent, android.app.Activity.RESULT_OK, null);
        controller.resume();
        await(() -> list.getAdapter().getItemCount() == 0);
        // An empty list hides the RecyclerView, leaving it INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void scannedCodesOpenTheirPagesAndOthersAreRefused() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // the device page's scan button
        FlutterBoost.instance().getEngine().getDartExecutor().callFromDart("app/bridge", "startScanQRCodePage", null, null);
        Intent started = StartTestSupport.awaitStartedScreen(app);
        assertEquals(QRCodeActivity.class.getName(), started.getComponent().getClassName());
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class, started).setup().get();
        // The capture fragment is found by the tag the scan screen adds it under.
        CaptureFragment capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentByTag("capture_fragment");

        // a dash cam's bind code opens its plug-in's Bluetooth bind page
        String bind = "{\"action\":100,\"content\":{\"env\":\"user\",\"mac\":\"AA:BB:CC:00:47:01\"},\"deviceType\":\"41\",\"deviceModel\":\"41002\",\"channel\":\"41002001\"}";
        // The bind payload JSON is URL-encoded into the data parameter of a web address, the form
        // the scanner reads.
        capture.decodeFrame(qrCode("https://www.example.com/bind?data=" + android.net.Uri.encode(bind)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent bindPage = shadowOf(scan).getNextStartedActivity();
        assertEquals(com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity.class.getName(), bindPage.getComponent().getClassName());
        // The bind page receives the MAC from the payload's content as its ble_device_mac extra.
        assertEquals("AA:BB:CC:00:47:01", bindPage.getStringExtra("ble_device_mac"));

        // a web address no plug-in claims is offered to the browser
        scan = Robolectric.buildActivity(QRCodeActivity.class, started).setup().get();
        capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentByTag("capture_fragment");
        capture.decodeFrame(qrCode("https://www.example.com/page"));
        // The dialog's message ends with the scanned address; its right button opens that address
        // in a browser intent.
        assertTrue(messageOf(ShadowDialog.getLatestDialog()).endsWith("https://www.example.com/page"));
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        assertEquals("https://www.example.com/page", shadowOf(scan).getNextStartedActivity().getDataString());

        // anything else is an illegal code, and scanning goes on after retry
        scan = Robolectric.buildActivity(QRCodeActivity.class, started).setup().get();
        capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentByTag("capture_fragment");
        capture.decodeFrame(qrCode("hello"));
        // An illegal code's message is the illegal_qrcode text formatted with the scanned text
        // itself.
        assertEquals(String.format(app.getString(com.mibetro.midrive.base.R.string.illegal_qrcode), "hello"), messageOf(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        // 500 ms of looper time lets the retry restart scanning before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(capture.isScanning());
    }

    /**
     * Encodes the text as a 300 by 300 ZXing matrix and copies it pixel by pixel into a bitmap,
     * black where the matrix is set. Column x comes before row y in both calls, so the image is
     * not transposed.
     */
    private static android.graphics.Bitmap qrCode(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
            }
        }
        return b;
    }

    private static String messageOf(android.app.Dialog dialog) {
        // The app's dialogs show their text in the view with the base module's message id.
        return String.valueOf(((TextView) dialog.findViewById(com.mibetro.midrive.base.R.id.message)).getText());
    }

    /** A dash cam in range, not yet bound: it only advertises its beacon (type 79, model 79002). */
    private static class CameraInRange extends com.inuker.bluetooth.library.standin.Peripheral {
        /**
         * Only the MAC differs between instances; every one advertises under the same name.
         */
        CameraInRange(String mac) {
            super(mac, "70mai_M180");
        }

        @Override
        public byte[] getScanRecord() {
            // The record is written little-endian into a fixed 20-byte buffer.
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(3 + 3 + 11 + 3).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
            // Takes bits 32 to 47 of MISERVICE's most significant half, where a 16-bit id sits in
            // a Bluetooth base UUID.
            int uuid16 = (int) (com.xiaomi.miot.ble.BluetoothConstants.MISERVICE.getMostSignificantBits() >>> 32) & 0xffff;
            // After the id come the type 79 as a short and the model 79002 with the longer id as
            // ints, the fields the scanner matches to a plug-in.
            b.put((byte) 14).put((byte) 0x16).putShort((short) uuid16).putShort((short) 79).putInt(79002).putInt(79002001).put((byte) 0);
            return b.array();
        }

        @Override
        public java.util.Map<java.util.UUID, java.util.List<java.util.UUID>> getServices() {
            // No GATT services, so the peripheral can be found by a scan but offers nothing to
            // connect to.
            return java.util.Collections.emptyMap();
        }

        @Override
        public void onWrite(java.util.UUID service, java.util.UUID character, byte[] value) {
        }
    }

    @Test
    public void addingADeviceListsThePluginsAndRecognizesACameraInRange() throws Exception {
        // Switching this setting on makes the scan see the peripherals registered with
        // Peripherals.
        System.setProperty(standin.StandInBleManager.SETTING, "true");
        // The camera is registered before the selecter opens, so its first scan can find it.
        com.inuker.bluetooth.library.standin.Peripherals.add(new CameraInRange("C0:FF:EE:79:00:01"));
        try {
            PluginSelecterActivity selecter = openPluginSelecter();

            // the scanner first, then each category and its plug-ins
            java.util.List<PluginSelecterActivity.ListItem> items = selecter.getListItems();
            // The list order is fixed: the scanner item, then a category heading.
            assertEquals(PluginSelecterActivity.TYPE_SCANNER, items.get(0).getType());
            assertEquals(PluginSelecterActivity.TYPE_CATEGORY, items.get(1).getType());
            // the dash cams listed in plugins.xml, under their platform category
            assertEquals(PluginSelecterActivity.TYPE_PLATFORM_CATEGORY, items.get(2).getType());

            // the camera in range is recognized and its tap opens its plug-in's Bluetooth bind page
            RecyclerView found = selecter.getBleScanner().findViewById(R.id.recyclerview);
            // Exactly one camera is registered, so one result proves it was recognized.
            await(() -> found.getAdapter().getItemCount() == 1);
            // The result list is measured and laid out at a fixed size; without a layout the
            // RecyclerView creates no view holders, and the row could not be found to click.
            found.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            found.layout(0, 0, 320, 200);
            found.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent bind = shadowOf(selecter).getNextStartedActivity();
            assertEquals(com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity.class.getName(), bind.getComponent().getClassName());
            assertEquals("C0:FF:EE:79:00:01", bind.getStringExtra("ble_device_mac"));
        } finally {
            // Removed in finally so the camera does not show up in later tests' scans even when
            // this one fails.
            com.inuker.bluetooth.library.standin.Peripherals.remove("C0:FF:EE:79:00:01");
        }
    }

    @Test
    public void moreCamerasInRangeThanTheScannerRowFitsAreCountedByItsArrow() throws Exception {
        System.setProperty(standin.StandInBleManager.SETTING, "true");
        // Five cameras, more than the scanner row can show at either width used below.
        String[] macs = {"C0:FF:EE:79:00:11", "C0:FF:EE:79:00:12", "C0:FF:EE:79:00:13", "C0:FF:EE:79:00:14", "C0:FF:EE:79:00:15"};
        for (String mac : macs) {
            com.inuker.bluetooth.library.standin.Peripherals.add(new CameraInRange(mac));
        }
        try {
            com.mibetro.midrive.app.view.BleScanner scanner = openPluginSelecter().getBleScanner();
            TextView more = scanner.findViewById(R.id.count);
            // laid out 288 px wide, the row shows two of the five cameras and counts three more
            await(() -> "3".equals(more.getText().toString()));
            // measured again 320 px wide, it shows three and counts the other two
            scanner.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // After a new measure and layout at 320 px the row fits one more camera, so the count
            // drops from 3 to 2.
            scanner.layout(0, 0, 320, scanner.getMeasuredHeight());
            // The arrow stays visible while any camera is left over.
            assertEquals(View.VISIBLE, scanner.findViewById(R.id.arrow_container).getVisibility());
            assertEquals("2", more.getText().toString());
        } finally {
            // Every registered camera is removed, even when an assertion failed.
            for (String mac : macs) {
                com.inuker.bluetooth.library.standin.Peripherals.remove(mac);
            }
        }
    }
}
