/*
 * Feeds dash-cam trips into the app as its recorder hands them over: a track file plus a JSON
 * record passed to onSessionToken. Then opens the trips page from the Me tab and checks the map,
 * the summary sheet, the full list and its filters. Each test signs into a new account, keeping
 * the token for each record's userId, and the stub cloud is reset after every test. Trip times are
 * counted from local noon today, so whole-day offsets land on separate calendar days. Fragments
 * set pathLoaded once they have read a path, and tests poll that flag with the local await.
 */
package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.BottomDrawerFragment;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.offline.MainTabLayout;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.MapSettingStore;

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

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;


/**
 * Trips the dash cam recorded (handed to the app as its plug-in hands them on) are listed in the
 * Me tab's trips page, open on the map, and filter by device and date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class TripsTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000, computed as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        // Kept because recordTrip writes this token's user id into every trip record.
        token = StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper for 20 ms of clock time and sleeping 10 ms
        // of real time, so posted work and other threads can both progress; the final assert fails
        // if the condition is still false after that.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A trip as the dash cam's GPS recorder hands it to the app: its track file and its record. */
    private void recordTrip(String deviceId, long start, int points) throws Exception {
        // The name joins device id and start time, so every trip gets its own file; the last test
        // deletes one by building this same name.
        File track = new File(app.getFilesDir(), deviceId + "-" + start + ".gps");
        try (FileWriter w = new FileWriter(track)) {
            w.write("$V2\n");
            for (int i = 0; i < points; i++) {
                // ts, mark, lat, lon, -, speed (cm/s)
                w.write((start / 1000 + i * 10) + ",A," + (39.90 + i * 0.001) + "," + (116.40 + i * 0.001) + ",0," + (1000 + i * 100) + "\n");
            }
        }
        JSONObject trip = new JSONObject();
        trip.put("startTime", start);
        // The figures scale with the point count: 20 points give an end 200,000 ms after the
        // start, distance 24,000 and duration "200", which the sheet shows as "24.0".
        trip.put("endTime", start + points * 10_000L);
        trip.put("avgSpeed", 40.0);
        trip.put("maxSpeed", 60.0);
        trip.put("distance", 1200.0 * points);
        trip.put("duration", String.valueOf(points * 10));
        trip.put("path", track.getAbsolutePath());
        trip.put("module", 41002);
        trip.put("deviceType", 41);
        trip.put("channel", 41002001L);
        trip.put("upload", false);
        trip.put("pathLevel", "");
        trip.put("userId", token.getUserID());
        trip.put("deviceId", deviceId);
        // The record goes in as a JSON string through the application's onSessionToken, and the
        // trips page is then expected to list it.
        app.onSessionToken(trip.toJSONString());
    }

    /** The Me tab's trips row, as the user taps it. */
    private TravelActivity openTrips() throws Exception {
        // Builds the main screen, selects tab 2 and clicks adapter position 3 of the bottom
        // drawer's list as the trips row, idling after each step so the next lookup finds laid-out
        // views; the started intent must name TravelActivity, which is then built from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((MainTabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findFragment(BottomDrawerFragment.class).getView().findViewById(R.id.recycler_view);
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = StartTestSupport.awaitStartedScreen(app);
        assertEquals(TravelActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TravelActivity.class, started).setup().get();
    }

    @Test
    public void recordedTripsAreListedOpenOnTheMapAndFilter() throws Exception {
        // Noon, local time, so shifting back by whole days stays on each intended date.
        long today = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        recordTrip("dc-trip-1", today, 20);
        recordTrip("dc-trip-1", today - DAY, 15);
        recordTrip("dc-trip-2", today - 2 * DAY, 10);
        TravelActivity travel = openTrips();
        await(() -> travel.findFragment(TripListFragment2.class) != null);
        TripListFragment2 home = travel.findFragment(TripListFragment2.class);
        await(() -> home.pathLoaded);
        // the newest trip is drawn on the map and summed up in the sheet; the others are listed below it
        assertEquals(20, home.routePoints.size());
        View sheet = home.getView().findViewById(R.id.bottomSheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("24.0", text(sheet, R.id.tv_mileage));
        RecyclerView others = sheet.findViewById(R.id.recycleView);
        assertEquals(4, others.getAdapter().getItemCount());

        // map settings: the plain map without the car's location
        home.getView().findViewById(R.id.rlMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapSettingFragment settings = travel.findFragment(MapSettingFragment.class);
        settings.getView().findViewById(R.id.tvHidden).performClick();
        settings.getView().findViewById(R.id.ivBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing tvHidden and going back must store MAP_TYPE_HIDDEN in MapSettingStore.
        assertEquals(MapSettingFragment.MAP_TYPE_HIDDEN, MapSettingStore.getInstance().getMapSetting().getMapType());

        // the replay of the trip, without recording the screen
        home.getView().findViewById(R.id.ivVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TripAnimationFragment replay = travel.findFragment(TripAnimationFragment.class);
        // The replay reads the path on its own and must also end up with the same 20 points.
        await(() -> replay.pathLoaded);
        assertEquals(20, replay.routePoints.size());
        replay.getView().findViewById(R.id.tvExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // all trips, grouped by day
        sheet.findViewById(R.id.rlTrip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TripListFragment all = travel.findFragment(TripListFragment.class);
        RecyclerView list = all.getView().findViewById(R.id.recycleView);
        // Three trips on three days give three day headers plus three trips, 6 items.
        await(() -> list.getAdapter().getItemCount() == 6);

        // filter: today only, then back to all time
        all.getView().findViewById(R.id.tvDateFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dates = ShadowDialog.getLatestDialog();
        dayOf(dates.findViewById(R.id.monthCalendar), java.time.LocalDate.now().getDayOfMonth()).performClick();
        // tvSure applies the chosen day; afterwards the filter label reads today's ISO date.
        dates.findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // one day: its trip without the day's header
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(!((com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter) list.getAdapter()).isShowEmptyView());
        assertEquals(java.time.LocalDate.now().toString(), text(all.getView(), R.id.tvDateFilter));
        all.getView().findViewById(R.id.tvDateFilter).performClick();
        // The same dialog object is reopened; reset and then sure clears the date filter, bringing
        // back all 6 items.
        dates.findViewById(R.id.tvReset).performClick();
        dates.findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getAdapter().getItemCount());

        // filter: the second camera only
        all.getView().findViewById(R.id.ivDeviceFilter).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        RecyclerView rows = devices.findViewById(R.id.rvDevice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.getAdapter().getItemCount());
        // Position 2, the last of the three rows, is the camera filtered on; the list then holds
        // one header and its trip, 2 items.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        devices.findViewById(R.id.tvSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // its track file is gone (cleared storage): the trip opens with its figures and no track
        new File(app.getFilesDir(), "dc-trip-2-" + (today - 2 * DAY) + ".gps").delete();
        list.scrollToPosition(1);
        // laidOut forces a layout, so position 1, the trip under its header, has a holder right
        // after the scroll.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TripDetailsFragment details = travel.findFragment(TripDetailsFragment.class);
        await(() -> details.pathLoaded);
        // The record's 10 points give distance 12,000, shown as "12.0"; with the file gone,
        // routePoints stays null while the figures still come from the record.
        assertEquals("12.0", text(details.getView(), R.id.tvMileage));
        assertTrue(details.routePoints == null);
    }

    @Test
    public void aTripOverMidnightReadsFromItsStartToItsEnd() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        // 23:58 yesterday, twenty points ten seconds apart: it ends at 00:01 today
        recordTrip("dc-trip-1", today.minusDays(1).atTime(23, 58).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), 20);
        TravelActivity travel = openTrips();
        await(() -> travel.findFragment(TripListFragment2.class) != null);
        TripListFragment2 home = travel.findFragment(TripListFragment2.class);
        await(() -> home.pathLoaded);
        // 20 points × 10 s add 200 s to 23:58, ending at 00:01:20, which is shown to the minute as
        // 00:01 on today's date.
        assertEquals(today.minusDays(1) + " 23:58-\n" + today + " 00:01", text(home.getView(), R.id.tv_date_time));
    }

    @Test
    public void withoutTripsThePageSaysSo() throws Exception {
        TravelActivity travel = openTrips();
        // With no trip recorded, only NoTripsFragment shows its text and the map fragment is never
        // added.
        NoTripsFragment none = travel.findFragment(NoTripsFragment.class);
        await(() -> app.getString(R.string.have_not_trips).equals(text(none.getView(), R.id.tvNoTrip)));
        assertTrue(travel.findFragment(TripListFragment2.class) == null);
    }

    /** The calendar's (last shown) tappable cell of this day of the month. */
    private static View dayOf(View calendar, int day) {
        // Walks breadth-first from the calendar. A clickable view, other than the calendar itself,
        // whose day text equals the number is recorded and its children are skipped; any other
        // group has its children queued. Later matches overwrite earlier ones, and the result is
        // null if no cell shows that day.
        View found = null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(calendar);
        while (!views.isEmpty()) {
            View v = views.poll();
            TextView t = v.findViewById(R.id.tripCalendarDayText);
            if (v.isClickable() && t != null && v.getId() != R.id.monthCalendar && String.valueOf(day).contentEquals(t.getText())) {
                found = v;
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return found;
    }

    /** The list laid out again at its size, as the next frame would. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Measures and lays out at the list's current size and position, so adapter changes since
        // the last layout get holders without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    private static String text(View parent, int id) {
        // A missing id makes getText throw NullPointerException rather than return null.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
