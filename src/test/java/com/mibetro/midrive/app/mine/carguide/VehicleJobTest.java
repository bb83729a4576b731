package com.mibetro.midrive.app.mine.carguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ScreenDriver;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import callback.ResponseCallback2;
import carservice.AccountCarListService;
import stubserver.CloudServer;

/**
 * The user's cars, from the profile's car row: added through the form are listed, and a deleted
 * one is gone from the list and the cloud; the form takes no car without a name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class VehicleJobTest {
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        driver = new ScreenDriver(app);
        driver.openMain();
    }

    @After
    public void forgetCloud() {
        CloudServer.reset();
    }

    private Activity openCars() {
        Activity profile = driver.pushNativeRoute("mine.native.editUser", null);
        View row = ScreenDriver.findText(profile.getWindow().getDecorView(), app.getString(R.string.car));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        ScreenDriver.tap(row);
        return driver.follow();
    }

    private void addCar(Activity cars, String name) {
        ScreenDriver.tap(cars.findViewById(R.id.title_bar_more));
        Activity form = driver.follow();
        ScreenDriver.tap(((RecyclerView) form.findViewById(R.id.list)).getChildAt(0));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(com.mibetro.midrive.base.R.id.edit)).setText(name);
        ScreenDriver.tap(nameDialog.findViewById(com.mibetro.midrive.base.R.id.btn_right));
        ScreenDriver.tap(form.findViewById(R.id.complete_button));
        ScreenDriver.await(form::isFinishing);
        driver.back(true);
    }

    private List<DBCarserviceAccountcar> carsInCloud() {
        Object[] cars = new Object[1];
        new AccountCarListService(app, (ResponseCallback2<List<DBCarserviceAccountcar>>) list -> cars[0] = list).getAccountCarList(null);
        ScreenDriver.await(() -> cars[0] != null);
        @SuppressWarnings("unchecked")
        List<DBCarserviceAccountcar> list = (List<DBCarserviceAccountcar>) cars[0];
        return list;
    }

    @Test
    public void addedCarsAreListedAndADeletedOneIsGone() {
        Activity cars = openCars();
        assertTrue(cars instanceof VehiclesActivity);
        addCar(cars, "Family wagon");
        addCar(cars, "Weekend coupe");
        assertNotNull(ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon"));
        assertNotNull(ScreenDriver.findText(cars.getWindow().getDecorView(), "Weekend coupe"));
        assertEquals(2, carsInCloud().size());

        // the row's delete action (behind the swipe)
        View row = ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon");
        while (row.getId() != R.id.swipe) {
            row = (View) row.getParent();
        }
        ScreenDriver.tap(row.findViewById(R.id.action));
        ScreenDriver.await(() -> ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon") == null);
        List<DBCarserviceAccountcar> left = carsInCloud();
        assertEquals(1, left.size());
        assertEquals("Weekend coupe", left.get(0).getCarName());
    }

    @Test
    public void aBoundDashCamShowsOnTheCar() {
        driver.addDashCam("dc-car-1");
        Activity cars = openCars();
        addCar(cars, "Family wagon");
        View row = ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon");
        while (row.getId() != R.id.content) {
            row = (View) row.getParent();
        }
        ScreenDriver.tap(row);
        Activity detail = driver.follow();
        assertTrue(detail instanceof VehicleDetailActivity);
        ScreenDriver.tap(addButton(detail.getWindow().getDecorView()));

        Activity bind = driver.follow();
        RecyclerView devices = bind.findViewById(R.id.recyclerView);
        assertEquals(1, devices.getChildCount());
        String name = ((android.widget.TextView) devices.getChildAt(0).findViewById(R.id.name)).getText().toString();
        ScreenDriver.tap(devices.getChildAt(0));
        ScreenDriver.tap(bind.findViewById(R.id.complete));
        ScreenDriver.await(bind::isFinishing);
        driver.back(true);
        View shown = ScreenDriver.findText(detail.getWindow().getDecorView(), name);
        assertNotNull(name + " shows on the car", shown);
    }

    /** The device label's add button (the one row that takes taps). */
    private static View addButton(View root) {
        if (root.getId() == R.id.add && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = addButton(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void formWithoutANameAddsNothing() {
        Activity cars = openCars();
        ScreenDriver.tap(cars.findViewById(R.id.title_bar_more));
        Activity form = driver.follow();
        View complete = form.findViewById(R.id.complete_button);
        assertFalse(complete.isEnabled());
        complete.performClick();
        ScreenDriver.settle();
        assertFalse(form.isFinishing());
        assertTrue(carsInCloud().isEmpty());
        assertNull(ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon"));
    }
}
