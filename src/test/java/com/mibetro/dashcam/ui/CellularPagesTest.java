package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.flutter.FlutterRoutes;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.OutPowerEntry;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmDetailFragment;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.OutPowerCheckActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.CloudServer;

/**
 * Job 7, the 4G pages the Flutter device page opens for a 4G camera: the car's location with
 * lost-mode tracking switched on in the cloud, the alarm centre listing what the camera
 * reported, the external-power calendar, and the geofence map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "w411dp-h891dp")
public class CellularPagesTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIns() throws Exception {
        // Shared by every test, so it runs once per class.
        DashCamJobs.standIns();
    }

    /** The Flutter device page pushes one of the native 4G routes for this camera. */
    private static void pushRoute(String page, DBDevice cam, Map<String, Object> extra) {
        // The extras are copied first, so the camera's four keys overwrite any extra under the
        // same name; the channel goes in as an int, and a null channel throws on intValue().
        Map<String, Object> args = new HashMap<>(extra);
        args.put("deviceId", cam.getDeviceId());
        args.put("type", cam.getType());
        args.put("module", cam.getModule());
        args.put("channel", cam.getChannel().intValue());
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName(page).arguments(args).build());
    }

    /** The texts a user sees under this view (shown, and inside what its parents show), in view order. */
    private static List<String> shownTexts(View view, List<String> texts) {
        // A TextView counts only when it and all its ancestors are visible, it has some visible
        // area on screen and its text is not empty; a header with the title "Today" and an empty
        // subtitle gives ["Today"].
        if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first, parent before children, so texts come in view order; for a view that is not
        // a group the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    @Test
    public void alarmCentreShowsADayHeaderLineAndTheAlarmsRow() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-2", 79, 79001);
        // The alarm is stamped now, so it falls under the header for today.
        long alarmTime = System.currentTimeMillis();
        // Type 104 is the alarm the row below must show with the high-temperature title and tip.
        CloudServer.addDeviceAlarm(cam.getDeviceId(), "{\"alramType\":104,\"createTime\":" + alarmTime + "}");
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        pushRoute(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, cam, new HashMap<>());
        RecyclerView list = DashCamJobs.awaitScreen(app, DeviceAlarmActivity.class).findViewById(R.id.recycleView);
        // Two children: the day header and the one alarm row.
        DashCamJobs.await(() -> list.getChildCount() == 2);
        // the header is the day, one short line; the row is the alarm's time, title and detail
        View header = list.getChildAt(0);
        assertEquals(Arrays.asList(app.getString(R.string.today)), shownTexts(header, new ArrayList<>()));
        // Less than twice the title's height means the header holds a single line.
        assertTrue(header.getHeight() < 2 * header.findViewById(R.id.title).getHeight());
        // Formatted with the app's own HH:mm pattern in English, as the row shows the time.
        String time = new SimpleDateFormat(app.getString(R.string.date_format_HHmm), Locale.ENGLISH).format(new Date(alarmTime));
        assertEquals(Arrays.asList(time, app.getString(R.string.dc_high_temperature), app.getString(R.string.dc_high_temperature_tip)),
                shownTexts(list.getChildAt(1), new ArrayList<>()));
    }

    @Test
    public void alarmCentreFirstEmptyLoadsOlderAlarmsAfterARefresh() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-4", 79, 79001);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        pushRoute(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, cam, new HashMap<>());
        DeviceAlarmActivity alarms = DashCamJobs.awaitScreen(app, DeviceAlarmActivity.class);
        RecyclerView list = alarms.findViewById(R.id.recycleView);
        // With no alarms in the cloud the first load still leaves one item in the adapter.
        DashCamJobs.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // the camera reports twelve alarms: a refresh lists the first ten under today, loading more the rest
        long now = System.currentTimeMillis();
        // Twelve alarms one second apart, from now back to now minus 11000 ms.
        for (int i = 0; i < 12; i++) {
            CloudServer.addDeviceAlarm(cam.getDeviceId(), "{\"alramType\":104,\"createTime\":" + (now - i * 1000) + "}");
        }
        com.scwang.smart.refresh.layout.api.RefreshLayout refresh = alarms.findViewById(R.id.refresh);
        refresh.autoRefresh();
        // 11 items are the day header plus the first ten alarms.
        DashCamJobs.await(() -> list.getAdapter().getItemCount() == 11);
        // the refresh is over (its finishing animation too) before the user pulls up for more
        DashCamJobs.await(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        refresh.autoLoadMore();
        // 13 items are the same header plus all twelve alarms, so the two older ones join that
        // header instead of starting a new one.
        DashCamJobs.await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void fenceAlarmDetailHasItsTitleBarInOneRowAtTheTop() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-3", 79, 79001);
        // Type 109 carries a fence name, which the detail title is expected to contain.
        CloudServer.addDeviceAlarm(cam.getDeviceId(), "{\"alramType\":109,\"fenceName\":\"School Gate\",\"createTime\":" + System.currentTimeMillis() + "}");
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        pushRoute(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, cam, new HashMap<>());
        DeviceAlarmActivity alarms = DashCamJobs.awaitScreen(app, DeviceAlarmActivity.class);
        RecyclerView list = alarms.findViewById(R.id.recycleView);
        DashCamJobs.await(() -> list.getChildCount() == 2);
        // Tapping the row's content opens the detail as a fragment in the same activity.
        DashCamJobs.tap(list.getChildAt(1).findViewById(R.id.clContent));
        // The detail page is found by its fragment type among the activity's fragments.
        View page = alarms.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceAlarmDetailFragment).findFirst().get().requireView();
        // the title bar is the page's top row: the back beside the title, not over it
        Rect top = new Rect(), bar = new Rect(), back = new Rect(), title = new Rect();
        page.getGlobalVisibleRect(top);
        page.findViewById(R.id.title_container).getGlobalVisibleRect(bar);
        page.findViewById(R.id.title_bar_return).getGlobalVisibleRect(back);
        TextView titleView = page.findViewById(R.id.title_bar_title);
        titleView.getGlobalVisibleRect(title);
        // The bar starts at the very top of the page.
        assertEquals(top.top, bar.top);
        // The title's vertical centre lies within the back button's height, so both sit in one
        // row.
        assertTrue(title.centerY() > back.top && title.centerY() < back.bottom);
        assertFalse(Rect.intersects(back, title));
        // The title is the fence-in text with @name replaced by the alarm's fence name.
        assertEquals(app.getString(R.string.dc_notify_fence_in).replace("@name", "School Gate"), titleView.getText().toString());
    }

    @Test
    public void locationAlarmsPowerAndFence() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-1", 79, 79001);
        long alarmTime = System.currentTimeMillis();
        CloudServer.addDeviceAlarm(cam.getDeviceId(), "{\"alramType\":105,\"createTime\":" + alarmTime + "}");
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();

        Map<String, Object> position = new HashMap<>();
        // The car position is handed over as a JSON string: status 1, a position near 39.9, 116.4,
        // updated now.
        position.put("carPosition", "{\"status\":1,\"position\":{\"coordinatesLat\":\"39.9\",\"coordinatesLng\":\"116.4\",\"lastUpdateTime\":"
                + System.currentTimeMillis() + "}}");
        pushRoute(FlutterRoutes.CELLULAR_VEHICLE_LOCATION_PAGE, cam, position);
        LocationTrackActivity location = DashCamJobs.awaitScreen(app, LocationTrackActivity.class);
        TextView tracking = location.findViewById(R.id.track_tv);
        DashCamJobs.await(() -> tracking.getText().length() > 0);
        // Tracking starts switched off; the tap below must turn it on in the cloud.
        assertEquals(app.getString(R.string.dc_track_status_not_open), tracking.getText().toString());
        DashCamJobs.tap(location.findViewById(R.id.track_update_tv));
        DashCamJobs.await(() -> app.getString(R.string.dc_track_status_opened).equals(tracking.getText().toString()));

        pushRoute(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, cam, new HashMap<>());
        DeviceAlarmActivity alarms = DashCamJobs.awaitScreen(app, DeviceAlarmActivity.class);
        // A fixed run of two seconds, not an await, since the texts are searched over the whole
        // window afterwards.
        DashCamJobs.runFor(2000);
        // the alarm the camera reported is listed with its title and time
        String time = new SimpleDateFormat(app.getString(R.string.date_format_HHmm), Locale.ENGLISH).format(new Date(alarmTime));
        // Type 105 is the alarm listed with the low-power title.
        assertFalse(DashCamJobs.findText(alarms.getWindow().getDecorView(), app.getString(R.string.dc_notify_low_power)).isEmpty());
        assertFalse(DashCamJobs.findText(alarms.getWindow().getDecorView(), time).isEmpty());

        pushRoute(FlutterRoutes.CELLULAR_BATTERY_MONITOR_PAGE, cam, new HashMap<>());
        OutPowerCheckActivity power = DashCamJobs.awaitScreen(app, OutPowerCheckActivity.class);
        DashCamJobs.runFor(1000);
        // The month calendar must show today's day number.
        assertFalse(DashCamJobs.findText(power.findViewById(R.id.monthCalendar), String.valueOf(LocalDate.now().getDayOfMonth())).isEmpty());

        pushRoute(FlutterRoutes.CELLULAR_FENCE_PAGE, cam, new HashMap<>());
        DeviceFenceActivity fence = DashCamJobs.awaitScreen(app, DeviceFenceActivity.class);
        DashCamJobs.runFor(1000);
        // The fence page offers its create button.
        assertEquals(android.view.View.VISIBLE, fence.findViewById(R.id.create_tv).getVisibility());
    }

    /** The 4G activation page, recreated after its camera was removed from the phone, closes instead of crashing. */
    @Test
    public void activationPageOfARemovedCameraClosesWhenRecreated() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-6", 79, 79001);
        ActivityController<ActivePluginActivity> page = Robolectric.buildActivity(ActivePluginActivity.class,
                new Intent(app, ActivePluginActivity.class).putExtra(ActivePluginActivity.EXTRA_DEVICE_ID, cam.getDeviceId())).setup();
        // The camera is deleted while the page is open, so recreating it finds no camera for its
        // id.
        DeviceDatabase.getInstance(app).deleteDevice(cam.getDeviceId());
        page.recreate();
        assertTrue(page.get().isFinishing());
    }

    /** In a right-to-left layout the power chart still breaks its line where the readings stop for over 20 minutes. */
    @Test
    public void mirroredPowerChartBreaksItsLineAtAGap() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-5", 79, 79001);
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();
        pushRoute(FlutterRoutes.CELLULAR_BATTERY_MONITOR_PAGE, cam, new HashMap<>());
        OutPowerCheckActivity power = DashCamJobs.awaitScreen(app, OutPowerCheckActivity.class);
        DashCamJobs.runFor(1000);
        // The page is mirrored after it has loaded, through its private flag, rather than by
        // switching the whole layout direction.
        Field mirror = OutPowerCheckActivity.class.getDeclaredField("mirrorLayout");
        mirror.setAccessible(true);
        mirror.setBoolean(power, true);
        // The readings below are placed relative to the day the page has selected.
        long dayStart = (Long) DashCamJobs.field(power, "selectedTimeMillis");
        // 12 V with the ignition on at 1:00-1:02 and again at 2:00-2:01
        List<OutPowerEntry> readings = new ArrayList<>();
        // Minutes 60, 61 and 62, then 120 and 121: the step from 62 to 120 is 58 minutes, over 20,
        // so the readings fall into two lines.
        for (long minute : new long[]{60, 61, 62, 120, 121}) {
            OutPowerEntry reading = new OutPowerEntry();
            reading.setLatestTs(dayStart + minute * 60000L);
            reading.setLatest(12000);
            reading.setKeyIndex("1.2");
            readings.add(reading);
        }
        // The page's own list is cleared and kept, so the count below sees only what buildSegments
        // adds to that same list object.
        List<?> lines = (List<?>) DashCamJobs.field(power, "startSegments");
        lines.clear();
        Method build = OutPowerCheckActivity.class.getDeclaredMethod("buildSegments", List.class);
        build.setAccessible(true);
        build.invoke(power, readings);
        assertEquals(2, lines.size());
    }
}
