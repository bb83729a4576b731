package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.flutter.FlutterRoutes;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.OutPowerCheckActivity;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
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
        DashCamJobs.standIns();
    }

    /** The Flutter device page pushes one of the native 4G routes for this camera. */
    private static void pushRoute(String page, DBDevice cam, Map<String, Object> extra) {
        Map<String, Object> args = new HashMap<>(extra);
        args.put("deviceId", cam.getDeviceId());
        args.put("type", cam.getType());
        args.put("module", cam.getModule());
        args.put("channel", cam.getChannel().intValue());
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder().pageName(page).arguments(args).build());
    }

    @Test
    public void locationAlarmsPowerAndFence() throws Exception {
        DBDevice cam = DashCamJobs.signedInWithCamera(app, "dc-4g-1", 79, 79001);
        long alarmTime = System.currentTimeMillis();
        CloudServer.addDeviceAlarm(cam.getDeviceId(), "{\"alramType\":105,\"createTime\":" + alarmTime + "}");
        Robolectric.buildActivity(com.mibetro.midrive.app.maintab.MainActivity.class,
                new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup();

        Map<String, Object> position = new HashMap<>();
        position.put("carPosition", "{\"status\":1,\"position\":{\"coordinatesLat\":\"39.9\",\"coordinatesLng\":\"116.4\",\"lastUpdateTime\":"
                + System.currentTimeMillis() + "}}");
        pushRoute(FlutterRoutes.CELLULAR_VEHICLE_LOCATION_PAGE, cam, position);
        LocationTrackActivity location = DashCamJobs.awaitScreen(app, LocationTrackActivity.class);
        TextView tracking = location.findViewById(R.id.track_tv);
        DashCamJobs.await(() -> tracking.getText().length() > 0);
        assertEquals(app.getString(R.string.dc_track_status_not_open), tracking.getText().toString());
        DashCamJobs.tap(location.findViewById(R.id.track_update_tv));
        DashCamJobs.await(() -> app.getString(R.string.dc_track_status_opened).equals(tracking.getText().toString()));

        pushRoute(FlutterRoutes.CELLULAR_ALARM_CENTER_PAGE, cam, new HashMap<>());
        DeviceAlarmActivity alarms = DashCamJobs.awaitScreen(app, DeviceAlarmActivity.class);
        DashCamJobs.runFor(2000);
        // the alarm the camera reported is listed with its title and time
        String time = new SimpleDateFormat(app.getString(R.string.date_format_HHmm), Locale.ENGLISH).format(new Date(alarmTime));
        assertFalse(DashCamJobs.findText(alarms.getWindow().getDecorView(), app.getString(R.string.dc_notify_low_power)).isEmpty());
        assertFalse(DashCamJobs.findText(alarms.getWindow().getDecorView(), time).isEmpty());

        pushRoute(FlutterRoutes.CELLULAR_BATTERY_MONITOR_PAGE, cam, new HashMap<>());
        OutPowerCheckActivity power = DashCamJobs.awaitScreen(app, OutPowerCheckActivity.class);
        DashCamJobs.runFor(1000);
        assertFalse(DashCamJobs.findText(power.findViewById(R.id.monthCalendar), String.valueOf(LocalDate.now().getDayOfMonth())).isEmpty());

        pushRoute(FlutterRoutes.CELLULAR_FENCE_PAGE, cam, new HashMap<>());
        DeviceFenceActivity fence = DashCamJobs.awaitScreen(app, DeviceFenceActivity.class);
        DashCamJobs.runFor(1000);
        assertEquals(android.view.View.VISIBLE, fence.findViewById(R.id.create_tv).getVisibility());
    }
}
