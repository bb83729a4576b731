/*
 * Checks that settings of Hisi cameras, changed over Wi-Fi, reach DashCamServer and show on
 * screen. Most tests start from dr4800List, which opens DeviceSettingActivity and waits until a
 * row shows a value. The tests then tap and choose rows and compare the row text with the value
 * the server stored. A change made on a detail page reaches the list only when the test hands that
 * page's result intent back to it. One test points the server host property at a closed port for a
 * single change and restores it afterwards, so later tests reach the running server again.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.choose;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.lastSnack;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.open;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.openNext;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.row;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.rows;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.signedInWithCamera;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import stubdevice.DashCamServer;

/**
 * Hisi cameras over Wi-Fi: a setting changed on the list (DeviceSettingPresenter2), on a detail
 * screen (the present/ Wi-Fi presenters) or on a redesigned page (HisiSettingPresenter) reaches
 * the camera stand-in, and the screen shows the new value; a change the camera does not take
 * leaves the old value shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w400dp-h20000dp")
public class HisiSettingScreensTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        // Both are started once for the class, so every test's changes land in the same server,
        // whose settings map the tests read by key.
        StartTestSupport.startCloud();
        DashCamServer.start();
    }

    private Activity dr4800List() throws Exception {
        String deviceId = signedInWithCamera(app, 86, 86002, 86002001L);
        Activity list = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class).putExtra("deviceId", deviceId));
        // Rows fill in once the camera has been read; a row of the form Label | value means
        // loading is done. String.valueOf turns a row not yet present into the text null instead
        // of throwing.
        SettingsScreens.until(() -> String.valueOf(row(list, "Record time dr1500")).contains("|"));
        return list;
    }

    @Test
    public void detailScreenChangesTheCameraAndTheListShowsIt() throws Exception {
        Activity list = dr4800List();
        tap(list, "Setting volume silence");
        Activity volume = openNext(list);
        tap(volume, "Volume");
        choose("Three volume 3");
        assertEquals("Volume | Three volume 3", row(volume, "Volume"));
        // The server stores one below the label: Three volume 3 is stored as 2.
        assertEquals("2", DashCamServer.settings().get("volume_level"));
        tap(volume, "Setting volume silence");
        // Tapping the silence row turns it on, and the server then holds 1.
        assertEquals("1", DashCamServer.settings().get("volum_mute_enable"));
        // back on the list, which takes the screen's menu
        shadowOf(list).receiveResult(volume.getIntent(), Activity.RESULT_OK, shadowOf(volume).getResultIntent());
        SettingsScreens.settle();
        assertEquals("Setting volume silence | On", row(list, "Setting volume silence"));
    }

    @Test
    public void standbyModeChangesAfterTheScreenTurns() throws Exception {
        Activity list = dr4800List();
        tap(list, "Screen standby mode");
        // The page is built from the intent the list started and then recreated, as after the
        // screen turns, so the tap reaches a page that has been built twice.
        ActivityController<ScreenStandbyModeActivity> page = Robolectric.buildActivity(ScreenStandbyModeActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        page.recreate();
        tap(page.get(), "Screen standby mode 3");
        // Screen standby mode 3 is stored as 2, again one below the label.
        assertEquals("2", DashCamServer.settings().get("screenoff_type"));
        assertEquals("Modify success", lastSnack());
    }

    @Test
    public void listRowChangesTheCamera() throws Exception {
        Activity list = dr4800List();
        tap(list, "Record time dr1500");
        choose("1 min");
        assertEquals("Record time dr1500 | 1 min", row(list, "Record time dr1500"));
        assertEquals("0", DashCamServer.settings().get("splittime"));
        assertEquals("Modify success", lastSnack());
    }

    @Test
    public void changeTheCameraDoesNotTakeLeavesTheOldValue() throws Exception {
        Activity list = dr4800List();
        String before = row(list, "Date format");
        int closed;
        // A ServerSocket on port 0 gets a free port from the system; closing it at once leaves a
        // port nothing listens on, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // From here the change request fails; the finally block puts back the running server's
        // address, so later tests are not affected.
        System.setProperty(DashCamServer.HOST_PROPERTY, "127.0.0.1:" + closed);
        try {
            tap(list, "Date format");
            choose("DD/MM/YYYY");
            // Settles at most 8 times and stops early once the failure snack shows, so a slow
            // failure still gets time while the loop always ends.
            for (int i = 0; i < 8 && !"Modify fail".equals(lastSnack()); i++) {
                SettingsScreens.settle();
            }
        } finally {
            System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        }
        assertEquals("Modify fail", lastSnack());
        // The row keeps its earlier text, and the server still holds 0 for dateformat, because the
        // change never reached it.
        assertEquals(before, row(list, "Date format"));
        assertEquals("0", DashCamServer.settings().get("dateformat"));
    }

    @Test
    public void redesignedPageChangesTheCamera() throws Exception {
        String deviceId = signedInWithCamera(app, 47, 47001, 47001001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonRedesignSettingActivity.launch(new ComRdnIntentData(host, deviceId, true, DashCamConstants.VersionFlagOneBis, 0));
        Activity list = openNext(host);
        tap(list, "Speech sensor");
        Activity voice = openNext(list);
        tap(voice, "On");
        assertEquals("1", DashCamServer.settings().get("voicecontrolenable"));
        assertEquals("Modify success", lastSnack());
        // back on the list, which takes the page's menu
        voice.onBackPressed();
        shadowOf(list).receiveResult(voice.getIntent(), Activity.RESULT_OK, shadowOf(voice).getResultIntent());
        SettingsScreens.settle();
        assertEquals("Speech sensor | On", row(list, "Speech sensor"));
    }

    @Test
    public void adasAlertPageShowsItsExplanation() throws Exception {
        String deviceId = signedInWithCamera(app, 47, 47001, 47001001L);
        // The intent is built directly with data_type 115, so this page opens without going
        // through the list.
        Intent intent = new Intent(app, CommonRedesignSettingActivity.class).putExtra("deviceId", deviceId)
                .putExtra("con_type", DashCamConstants.VersionFlagOneBis).putExtra("data_type", 115);
        Activity page = open(CommonRedesignSettingActivity.class, intent);
        assertEquals("Setting ADAS alert explain", rows(page).get(0));
    }

    @Test
    public void wifiPasswordChangeIsCheckedThenSent() throws Exception {
        Activity list = dr4800List();
        tap(list, "New Wi-Fi setting");
        Activity wifi = openNext(list);
        tap(wifi, "Setting update Wi-Fi password");
        Activity password = openNext(wifi);
        EditText old = password.findViewById(R.id.change_pwd_old_password_et);
        EditText fresh = password.findViewById(R.id.change_pwd_new_password_et);
        EditText again = password.findViewById(R.id.change_pwd_new_password_again_et);
        assertEquals("12345678", old.getText().toString());
        fresh.setText("abcd1234");
        // The repeat field differs only in its last character, so the match check fails and
        // nothing is sent.
        again.setText("abcd1235");
        password.findViewById(R.id.submit).performClick();
        SettingsScreens.settle();
        assertEquals("Setting changepwd error text not match", ((TextView) password.findViewById(R.id.change_pwd_errortext_tv)).getText().toString());
        // The server's map has no password key yet, so it returns null.
        assertEquals(null, DashCamServer.settings().get("password"));
        // Only the repeat field is corrected; submitting again passes the check and sends
        // abcd1234.
        again.setText("abcd1234");
        password.findViewById(R.id.submit).performClick();
        SettingsScreens.settle();
        assertEquals("abcd1234", DashCamServer.settings().get("password"));
        assertEquals("Setting passport success2", lastSnack());
    }
}
