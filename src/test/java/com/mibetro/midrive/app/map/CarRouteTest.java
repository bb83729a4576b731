package com.mibetro.midrive.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.dashcam.flutter.FlutterRoutes;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.map.view.MapboxMapFragment;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mapbox.maps.MapView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The map plug-in on the map stand-in. The car's position page, opened as the dash cam's alarm
 * detail opens it: the route map shows the place, the geocoder names it, and the plug-in (which
 * plans no routes) says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class CarRouteTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private CarRouteActivity open(double latitude, double longitude) throws Exception {
        Bundle b = new Bundle();
        b.putDouble("latitude", latitude);
        b.putDouble("longitude", longitude);
        RouterUtils.navigate("/app/carroute", main, b);
        CarRouteActivity page = Robolectric.buildActivity(CarRouteActivity.class, StartTestSupport.awaitStartedScreen(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String text(CarRouteActivity page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    @Test
    public void carPlaceIsShownOnTheRouteMap() throws Exception {
        CarRouteActivity page = open(39.9042, 116.4074);
        MapboxMapFragment map = (MapboxMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(map.getView() != null);
        assertTrue(com.mibetro.midrive.app.ScreenDriver.findOfType(map.getView(), MapView.class) != null);
        // the geocoder names the place nearest the car (the map stand-in's geocoding)
        await(() -> "Tiananmen Square".equals(text(page, R.id.address_name)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.address_name).getVisibility());
        assertEquals("Dongcheng District, Beijing, China", text(page, R.id.address_detail));
        // this map plug-in plans no route: the route line says so and sharing stays off
        assertEquals(app.getString(R.string.route_error), text(page, R.id.route_distance));
        assertFalse(page.findViewById(R.id.action_buttom).isEnabled());
        page.findViewById(R.id.location).performClick();
        assertEquals(app.getString(R.string.route_error), text(page, R.id.route_distance));

        CarRouteActivity shanghai = open(31.2397, 121.4998);
        await(() -> "The Bund".equals(text(shanghai, R.id.address_name)));

        // no position (0, 0): no route is tried, and no place is known there
        CarRouteActivity nowhere = open(0, 0);
        assertEquals("", text(nowhere, R.id.route_distance));
        assertFalse(nowhere.findViewById(R.id.location).hasOnClickListeners());
        await(() -> app.getString(R.string.location_unknow).equals(text(nowhere, R.id.address_name)));
    }

    /**
     * A camera's new fence, opened as the Flutter device page opens it, takes its place from the
     * map plug-in's place search (the map stand-in answers the places whose names hold the query);
     * a name that no place holds shows the empty note.
     */
    @Test
    public void fencePlaceIsFoundByName() throws Exception {
        StartTestSupport.cameraOnTheAccount(app, "FENCE-CAM-1", 47, 47001);
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", "FENCE-CAM-1");
        FlutterBoost.instance().getPlugin().pushNativeRoute(
                new FlutterBoostRouteOptions.Builder().pageName(FlutterRoutes.CELLULAR_FENCE_PAGE).arguments(args).build());
        DeviceFenceActivity fences = Robolectric.buildActivity(DeviceFenceActivity.class,
                StartTestSupport.awaitScreen(app, DeviceFenceActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StartTestSupport.tap(fences.findViewById(com.mibetro.dashcam.R.id.create_tv));
        StartTestSupport.tap(fences.findViewById(com.mibetro.dashcam.R.id.edit_poi_container));
        await(() -> fences.findViewById(com.mibetro.dashcam.R.id.edit_search) != null
                && fences.findViewById(com.mibetro.dashcam.R.id.edit_search).isEnabled());
        EditText search = fences.findViewById(com.mibetro.dashcam.R.id.edit_search);
        RecyclerView list = fences.findViewById(com.mibetro.dashcam.R.id.recyclerView);

        search.setText("station");
        await(() -> names(list).equals(Arrays.asList("Beijing Railway Station", "Shanghai Railway Station", "Berlin Central Station")));
        search.setText("bund");
        await(() -> names(list).equals(Arrays.asList("The Bund")));
        // a slip of the keyboard: no place holds it, the list gives way to the empty note
        search.setText("bunf");
        await(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, fences.findViewById(com.mibetro.dashcam.R.id.empty).getVisibility());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(com.mibetro.dashcam.R.id.name)).getText()));
        }
        return names;
    }
}
