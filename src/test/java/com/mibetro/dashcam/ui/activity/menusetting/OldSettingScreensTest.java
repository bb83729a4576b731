/*
 * Checks that settings changed on the old MStar and Hisi screens reach the camera and show on
 * screen, under Robolectric against local cloud and camera servers. Each test signs in with a
 * camera of a given type and module and opens that device's settings list. It then taps rows and
 * picks options through the SettingsScreens helpers. Finally it checks both the row text and the
 * value the camera server recorded.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.choose;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.open;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.openNext;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.row;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.signedInWithCamera;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.AdasAlertSettingActivity;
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

import stubdevice.DashCamServer;

/**
 * The MStar family (DeviceSettingPresenterImpl and the old/mstar screens, "cardv" commands) and
 * the old Hisi screens: a value chosen on the list or on a screen it opens reaches the camera, and
 * the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w400dp-h20000dp")
public class OldSettingScreensTest {

    /**
     * The Robolectric application; every sign-in and intent in these tests is built from it.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class, so every test shares the same two servers and must not stop them.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
    }

    private Activity list(int type, int module) throws Exception {
        // The channel is derived from the module, e.g. 39001 gives 39001001; signing in also
        // resets the camera to its factory settings, so each test starts from the same values.
        String deviceId = signedInWithCamera(app, type, module, module * 1000L + 1);
        Activity list = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class).putExtra("deviceId", deviceId));
        // Row texts are joined with " | ", so a "|" means the Volume row has received the camera's
        // value; until gives up quietly after 40 rounds, leaving later assertions to fail.
        SettingsScreens.until(() -> String.valueOf(row(list, "Volume")).contains("|"));
        return list;
    }

    @Test
    public void mstarListAndScreensChangeTheCamera() throws Exception {
        Activity list = list(39, 39001);
        tap(list, "Volume");
        // choose clicks the option whose text starts with this and confirms the dialog if it is
        // still showing.
        choose("Volume names 0011 4");
        assertEquals("Volume | Volume names 0011 4", row(list, "Volume"));
        assertEquals("3", DashCamServer.settings().get("ApkGetVol"));
        tap(list, "Speed water mark settings");
        // openNext builds the screen the list started last, so it must follow the tap that started
        // it.
        Activity watermark = openNext(list);
        // the camera stamps the speed, so the unit row shows
        tap(watermark, "Speed unit");
        choose("mph");
        assertEquals("Speed unit | mph", row(watermark, "Speed unit"));
        assertEquals("1", DashCamServer.settings().get("SpeedUnit"));
    }

    @Test
    public void oldHisiScreenChangesTheCamera() throws Exception {
        Activity list = list(41, 41001);
        tap(list, "Video setting");
        Activity video = openNext(list);
        tap(video, "WDR");
        choose("On");
        assertEquals("WDR | On", row(video, "WDR"));
        assertEquals("1", DashCamServer.settings().get("wdr_enable"));
    }

    @Test
    public void mstarAdasScreensSendTheChosenValue() throws Exception {
        Activity list = list(39, 39001);
        tap(list, "ADAS");
        Activity adas = openNext(list);
        tap(adas, "ADAS");
        // The ADAS row is a switch, so the tap alone sends the new value without any dialog.
        assertEquals("ON", DashCamServer.settings().get("ADAS"));
        tap(adas, "ADAS display");
        choose("ADAS environment label 3");
        assertEquals("2", DashCamServer.settings().get("AdasMark"));
        tap(adas, "ADAS alert");
        Activity alert = openNext(adas);
        tap(alert, "ADAS limber launch");
        choose("ADAS limber launch 3");
        assertEquals("2", DashCamServer.settings().get("SAG"));
        assertEquals("ADAS limber launch | ADAS limber launch 3", row(alert, "ADAS limber launch"));
    }

    @Test
    public void oldHisiAdasAlertChangeSurvivesTheScreenTurning() throws Exception {
        Activity list = list(41, 41001);
        tap(list, "ADAS");
        Activity adas = openNext(list);
        tap(adas, "ADAS");
        tap(adas, "ADAS alert");
        // The started intent is taken directly rather than through openNext, because the
        // controller is needed below to recreate the screen.
        Intent started = shadowOf(adas).getNextStartedActivity();
        ActivityController<AdasAlertSettingActivity> alert = Robolectric.buildActivity(AdasAlertSettingActivity.class, started).setup();
        tap(alert.get(), "ADAS limber launch");
        choose("ADAS limber launch 3");
        // Recreating the screen mimics a rotation; the pick made before it must still come back in
        // the result.
        alert.recreate();
        // back on the ADAS screen, which takes the turned screen's result; the alert row shows no value, so open it again
        shadowOf(adas).receiveResult(started, shadowOf(alert.get()).getResultCode(), shadowOf(alert.get()).getResultIntent());
        tap(adas, "ADAS alert");
        // A fresh alert screen reads the value back, showing the choice reached and stayed on the
        // camera.
        assertEquals("ADAS limber launch | ADAS limber launch 3", row(openNext(adas), "ADAS limber launch"));
    }
}
