package com.mibetro.dashcam.ui.activity.menusetting;

import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.open;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.openNext;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.row;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.rows;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.signedInWithCamera;
import static com.mibetro.dashcam.ui.activity.menusetting.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter2;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.HisiSettingPresenter;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdevice.DashCamServer;

/**
 * The settings lists, opened as the device's home (DeviceSettingActivity) and its detail page
 * (CommonRedesignSettingActivity) open them, show each model's own menu with the values the
 * camera reports; the list's presenter is the one the model's family selects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w400dp-h20000dp")
public class SettingsListTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
    }

    /** Sets a value on the camera through its own command, as its menu keys hold it. */
    static void onCamera(String command) throws Exception {
        try (InputStream in = new URL("http://" + DashCamServer.address() + command).openStream()) {
            in.readAllBytes();
        }
    }

    private Activity homeSettings(String deviceId) throws Exception {
        Activity list = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class).putExtra("deviceId", deviceId));
        SettingsScreens.until(() -> String.valueOf(row(list, "Volume")).contains("|"));
        return list;
    }

    /** The redesigned settings list of this camera, launched from the host screen as the app launches it. */
    private static Activity redesignSettings(Activity host, String deviceId, boolean bottomStack) throws Exception {
        CommonRedesignSettingActivity.launch(new ComRdnIntentData(host, deviceId, bottomStack, DashCamConstants.VersionFlagOneBis, 0));
        return openNext(host);
    }

    @Test
    public void eachModelListsItsMenuWithTheCamerasValues() throws Exception {
        String hisiId = signedInWithCamera(app, 86, 86002, 86002001L);
        onCamera("/cgi-bin/setsplittime.cgi?splittime=2");
        // a Hisi model (DR4800 overseas): video, park guard and PTZ groups
        Activity hisi = homeSettings(hisiId);
        assertEquals("Record time dr1500 | 3 min", row(hisi, "Record time dr1500"));
        assertEquals("HDR | Off", row(hisi, "HDR"));
        assertTrue(rows(hisi).contains("PTZ default position"));
        // an MStar model (DR2800): its own, shorter menu from the cardv camera
        String mstarId = signedInWithCamera(app, 39, 39001, 39001001L);
        onCamera("/cgi-bin/cardv.cgi?cmd=set&property=LoopingVideo&value=3MIN");
        Activity mstar = homeSettings(mstarId);
        assertEquals("Record time | 3 min", row(mstar, "Record time"));
        assertTrue(row(mstar, "Video setting") != null);
        assertNull(row(mstar, "HDR"));
    }

    @Test
    public void advancedSettingsListTheMenuTheListHandsOn() throws Exception {
        Activity list = homeSettings(signedInWithCamera(app, 26, 26001, 26001001L));
        tap(list, "Advanced setting");
        Activity advanced = openNext(list);
        assertEquals("G-sensor | Medium", row(advanced, "G-sensor"));
        tap(advanced, "Boot music");
        SettingsScreens.choose("On");
        assertEquals("Boot music | On", row(advanced, "Boot music"));
        assertEquals("1", DashCamServer.settings().get("bootmusic"));
    }

    @Test
    public void detailPageListsTheConfigMenuAndItsSubPages() throws Exception {
        String deviceId = signedInWithCamera(app, 47, 47001, 47001001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the device page's settings item opens it while the phone is on the camera's Wi-Fi
        Activity list = redesignSettings(host, deviceId, true);
        assertEquals("Speech sensor | Off", row(list, "Speech sensor"));
        // audioin_mute 0: the camera records sound
        assertEquals("Audio title fromdr1500 | On", row(list, "Audio title fromdr1500"));
        // the HDR row opens the display menus of the model's config
        tap(list, "HDR");
        Activity hdr = openNext(list);
        assertTrue(rows(hdr).toString(), rows(hdr).contains("Off") && rows(hdr).contains("On"));
        assertEquals("HDR", hdr.getTitle().toString());
        // an MStar model (DR3500): the record time its camera holds
        String mstarId = signedInWithCamera(app, 68, 68001, 68001001L);
        assertEquals("Record time dr1500 | 1 min", row(redesignSettings(host, mstarId, false), "Record time dr1500"));
    }

    @Test
    public void switchShowsWhatTheCameraHoldsAndATapSendsTheOther() throws Exception {
        // a DR2210 with emergency video on (emergency_video_enable=1) and recording H.264
        String deviceId = signedInWithCamera(app, 70, 70001, 70001001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Activity list = redesignSettings(host, deviceId, true);
        assertEquals("Device1500 guide videocode | H.264", row(list, "Device1500 guide videocode"));
        // the sound group: the volume and the button sound (key_volume), each under its own name
        assertEquals("Volume | Medium", row(list, "Volume"));
        tap(list, "Button sound");
        SettingsScreens.choose("On");
        assertEquals("Button sound | On", row(list, "Button sound"));
        assertEquals("1", DashCamServer.settings().get("key_volume"));
        tap(list, "G-sensor");
        Activity gSensor = openNext(list);
        assertTrue(drawnOn(gSensor, "Record emergency video"));
        assertEquals("Sensitivity | Medium", row(gSensor, "Sensitivity"));
        tap(gSensor, "Record emergency video");
        assertEquals("0", DashCamServer.settings().get("emergency_video_enable"));
        assertFalse(drawnOn(gSensor, "Record emergency video"));
        assertNull(row(gSensor, "Sensitivity"));
    }

    /** Whether the switch of the row that shows this name is drawn on. */
    private static boolean drawnOn(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SettingsScreens.texts(list.getChildAt(i)).equals(name)) {
                ImageView button = list.getChildAt(i).findViewById(R.id.btn_switch);
                return shadowOf(button.getDrawable()).getCreatedFromResId() == com.mibetro.midrive.base.R.mipmap.ic_switch_open;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void mstarRowsShowTheCamerasValuesAndAPickReadsBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a DR3500's park enter time, as the camera holds it (OFF, or the minutes it waits)
        String dr3500 = signedInWithCamera(app, 68, 68001, 68001001L);
        Activity list = redesignSettings(host, dr3500, false);
        assertEquals("Park enter time | Off", row(list, "Park enter time"));
        tap(list, "Park enter time");
        SettingsScreens.choose("20 min");
        // the power-loss reminder, confirmed
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_right).performClick();
        SettingsScreens.settle();
        assertEquals("20MIN", DashCamServer.settings().get("PowerOffDelay"));
        assertEquals("Park enter time | 20 min", row(list, "Park enter time"));
        // a DR2800's video page, on the resolution the camera records
        String dr2800 = signedInWithCamera(app, 39, 39001, 39001001L);
        Activity dr2800List = redesignSettings(host, dr2800, false);
        tap(dr2800List, "Video setting");
        assertEquals("Video resolution | 1440P", row(openNext(dr2800List), "Video resolution"));
    }

    @Test
    public void absentCameraLeavesTheListWithoutValues() throws Exception {
        String deviceId = signedInWithCamera(app, 86, 86002, 86002001L);
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(DashCamServer.HOST_PROPERTY, "127.0.0.1:" + closed);
        try {
            Activity list = homeSettings(deviceId);
            for (int i = 0; i < 8 && SettingsScreens.lastSnack() == null; i++) {
                SettingsScreens.settle();
            }
            assertEquals("Record time dr1500", row(list, "Record time dr1500"));
            assertEquals("Connect device error", SettingsScreens.lastSnack());
        } finally {
            System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        }
    }

    @Test
    public void eachFamilyGetsItsPresenter() throws Exception {
        assertEquals(DeviceSettingPresenter2.class, presenterOf(homeSettings(signedInWithCamera(app, 86, 86002, 86002001L)), "settingPresenter"));
        assertEquals(DeviceSettingPresenterImpl.class, presenterOf(homeSettings(signedInWithCamera(app, 39, 39001, 39001001L)), "settingPresenter"));
        assertEquals(DeviceSettingPresenter.class, presenterOf(homeSettings(signedInWithCamera(app, 29, 29002, 29002001L)), "settingPresenter"));
        for (int[] model : new int[][]{{47, 47001}, {68, 68001}}) {
            String deviceId = signedInWithCamera(app, model[0], model[1], model[1] * 1000L + 1);
            Intent intent = new Intent(app, CommonRedesignSettingActivity.class).putExtra("deviceId", deviceId)
                    .putExtra("con_type", DashCamConstants.VersionFlagOneBis).putExtra("data_type", 0);
            assertEquals(model[0] == 47 ? HisiSettingPresenter.class : DeviceSettingPresenter.class,
                    presenterOf(open(CommonRedesignSettingActivity.class, intent), "presenter"));
        }
    }

    @Test
    public void menuRulesPerModel() throws Exception {
        StartTestSupport.awaitStarted(app);
        BaseMenuConfig dr2200 = DashCamRegistry.getInstance(app).findByTypeAndModule(47, 47001).getSettingConfig();
        BaseMenuConfig dr2200Intl = DashCamRegistry.getInstance(app).findByTypeAndModule(47, 47002).getSettingConfig();
        // one config, two models: the fatigue reminder and the road-facility alert belong to one each
        assertTrue(menus(dr2200.getMainMenusFiltered(47, 47001, 47001001L, true)).contains(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH));
        assertFalse(menus(dr2200Intl.getMainMenusFiltered(47, 47002, 47002001L, true)).contains(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH));
        assertFalse(menus(dr2200.getUpdateMenus(47, 47001, 47001001L)).contains(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY));
        assertTrue(menus(dr2200Intl.getUpdateMenus(47, 47002, 47002001L)).contains(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY));
        // off the camera's Wi-Fi, the rows that need it say so
        List<String> ptz = new ArrayList<>();
        for (SettingMenuItem item : dr2200.getMainMenusFiltered(47, 47001, 47001001L, false)) {
            if (item.getSettingMenu() == SettingMenu.PTZ) {
                ptz.add(item.getStaticValueDisplay());
            }
        }
        assertEquals(Arrays.asList("Need connenct Wi-Fi"), ptz);
    }

    private static List<SettingMenu> menus(List<SettingMenuItem> items) {
        List<SettingMenu> menus = new ArrayList<>();
        for (SettingMenuItem item : items) {
            menus.add(item.getSettingMenu());
        }
        return menus;
    }

    private static Class<?> presenterOf(Activity screen, String field) throws ReflectiveOperationException {
        Field presenter = screen.getClass().getDeclaredField(field);
        presenter.setAccessible(true);
        return presenter.get(screen).getClass();
    }

    @Test
    public void hisiBootMusicChoiceReadsTitleFirstAndReadsBackOnReopening() throws Exception {
        // a DR1300 list, as the device page opens it: it reads its camera's bootmusic, not the
        // MStar family's BootMusic
        String deviceId = signedInWithCamera(app, 38, 38002, 38002099L);
        Activity list = homeSettings(deviceId);
        assertEquals("Boot music | Off", row(list, "Boot music"));
        View row = SettingsScreens.rowView(list, "Boot music");
        // the row's name and value stand on one line
        assertTrue(beside(row.findViewById(R.id.name), row.findViewById(R.id.value)));
        tap(list, "Boot music");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Boot music | Off | On | Cancel", SettingsScreens.texts(dialog.getWindow().getDecorView()));
        // the camera's value is marked at the end of its option's line, not over its name
        RecyclerView options = dialog.findViewById(com.mibetro.midrive.base.R.id.list);
        int marked = 0;
        for (int i = 0; i < options.getChildCount(); i++) {
            View mark = options.getChildAt(i).findViewById(com.mibetro.midrive.base.R.id.iv_select);
            if (mark.isShown()) {
                marked++;
                assertTrue(beside(options.getChildAt(i).findViewById(com.mibetro.midrive.base.R.id.name), mark));
            }
        }
        assertEquals(1, marked);
        SettingsScreens.choose("On");
        assertEquals("1", DashCamServer.settings().get("bootmusic"));
        assertEquals("Boot music | On", row(homeSettings(deviceId), "Boot music"));
    }

    /** Whether the second view stands after the first on the same line of the screen. */
    private static boolean beside(View first, View second) {
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        return b[0] >= a[0] + first.getWidth() && b[1] < a[1] + first.getHeight() && a[1] < b[1] + second.getHeight();
    }
}
