package com.mibetro.midrive.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import java.util.function.BooleanSupplier;

/**
 * The car's position page, opened as the dash cam's alarm detail opens it: the map plug-in's
 * route map shows the place, the geocoder names it, and the plug-in (which plans no routes) says
 * so.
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
        assertTrue(findMapView(map.getView()) != null);
        // the geocoder's answer names the place; without its web service the page says so
        await(() -> page.findViewById(R.id.address_name).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.location_net_error), text(page, R.id.address_name));
        // this map plug-in plans no route: the route line says so and sharing stays off
        assertEquals(app.getString(R.string.route_error), text(page, R.id.route_distance));
        assertFalse(page.findViewById(R.id.action_buttom).isEnabled());
        page.findViewById(R.id.location).performClick();
        assertEquals(app.getString(R.string.route_error), text(page, R.id.route_distance));

        // no position (0, 0): no route is tried
        CarRouteActivity nowhere = open(0, 0);
        assertEquals("", text(nowhere, R.id.route_distance));
        assertFalse(nowhere.findViewById(R.id.location).hasOnClickListeners());
    }

    private static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = findMapView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
