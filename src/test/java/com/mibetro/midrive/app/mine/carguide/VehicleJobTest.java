/*
 * Robolectric tests for the user's car list and for binding dash cams to cars, run with a
 * 1600dp-high screen so long lists lay out more of their rows. Each test starts from a new
 * signed-in account on Wi-Fi with the main screen opened through a ScreenDriver, and the cloud is
 * reset afterwards. openCars reaches the car list from the profile page, and addCar fills in the
 * add form and its name dialog. carsInCloud reads the server's list back through the list service,
 * so tests check both the screen and the cloud. Tests that need many cars create them directly
 * through AddAccountCarService. homeCard builds a camera's card from the Flutter platform view
 * registry, as the device page would.
 */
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
import carservice.AddAccountCarService;
import offlinedevice.BindAccountCarService;
import stubserver.CloudServer;

/**
 * The user's cars, from the profile's car row: added through the form are listed, and a deleted
 * one is gone from the list and the cloud; the form takes no car without a name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class, qualifiers = "h1600dp")
public class VehicleJobTest {
    /**
     * The application Robolectric built from the configured app class, passed to every service and
     * the driver.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test. Navigation goes through it: follow returns the activity a tap
     * started, and back leaves the current one.
     */
    private ScreenDriver driver;

    @BeforeClass
    public static void cloud() {
        // Static, so the server runs once for the class, while forgetCloud resets its data after
        // each test.
        StartTestSupport.startCloud();
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        StartTestSupport.onWifi(app);
        driver = new ScreenDriver(app);
        // The main screen is opened before each test, and the driver's routes start from there.
        driver.openMain();
    }

    @After
    public void forgetCloud() {
        StartTestSupport.resetCloud();
    }

    private Activity openCars() {
        // The profile page is opened by its native route with no arguments.
        Activity profile = driver.pushNativeRoute("mine.native.editUser", null);
        View row = ScreenDriver.findText(profile.getWindow().getDecorView(), app.getString(R.string.car));
        // The found view is only the row's label, so the loop climbs to the nearest ancestor that
        // has a click listener, the row itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        ScreenDriver.tap(row);
        // The car list is the activity that the row tap started.
        return driver.follow();
    }

    private void addCar(Activity cars, String name) {
        // The title bar's more button opens the add form.
        ScreenDriver.tap(cars.findViewById(R.id.title_bar_more));
        Activity form = driver.follow();
        // The form's first row opens the name dialog, which is then the latest dialog shown.
        ScreenDriver.tap(((RecyclerView) form.findViewById(R.id.list)).getChildAt(0));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(com.mibetro.midrive.base.R.id.edit)).setText(name);
        // The right button accepts the name, after which the form's complete button can save the
        // car.
        ScreenDriver.tap(nameDialog.findViewById(com.mibetro.midrive.base.R.id.btn_right));
        ScreenDriver.tap(form.findViewById(R.id.complete_button));
        // The form finishes once the car is saved, and the driver then goes back to the car list.
        ScreenDriver.await(form::isFinishing);
        driver.back(true);
    }

    private List<DBCarserviceAccountcar> carsInCloud() {
        // One-element holder that stays null until the list arrives, so the await below can tell
        // "no answer yet" from an empty list.
        Object[] cars = new Object[1];
        new AccountCarListService(app, (ResponseCallback2<List<DBCarserviceAccountcar>>) list -> cars[0] = list).getAccountCarList(null);
        ScreenDriver.await(() -> cars[0] != null);
        // The array holds Object, so the answer is cast back to the list type the callback
        // declared.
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
        // Both cars reached the cloud as well as the screen.
        assertEquals(2, carsInCloud().size());

        // the row's delete action (behind the swipe)
        View row = ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon");
        // Climbs from the name to the swipe container, which holds the row's delete action.
        while (row.getId() != R.id.swipe) {
            row = (View) row.getParent();
        }
        ScreenDriver.tap(row.findViewById(R.id.action));
        // Removal from the list is asynchronous, so the name's disappearance is polled.
        ScreenDriver.await(() -> ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon") == null);
        List<DBCarserviceAccountcar> left = carsInCloud();
        assertEquals(1, left.size());
        // The car left in the cloud is the one that was not deleted.
        assertEquals("Weekend coupe", left.get(0).getCarName());
    }

    @Test
    public void aSecondTapOnADeletedCarsLeavingRowDeletesNothingMore() {
        Activity cars = openCars();
        addCar(cars, "Family wagon");
        addCar(cars, "Weekend coupe");
        View row = ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon");
        while (row.getId() != R.id.swipe) {
            row = (View) row.getParent();
        }
        // The delete view is kept, so the very same view can be clicked again after its row has
        // gone from the adapter.
        View delete = row.findViewById(R.id.action);
        RecyclerView list = cars.findViewById(R.id.recyclerView);
        delete.performClick();
        // The first click removes one car, leaving a single item.
        ScreenDriver.await(() -> list.getAdapter().getItemCount() == 1);
        // a double tap's second tap, on the row as it slides out
        delete.performClick();
        // After the stale second click, the other car is still listed and the cloud still has
        // exactly one car.
        ScreenDriver.settle();
        assertNotNull(ScreenDriver.findText(cars.getWindow().getDecorView(), "Weekend coupe"));
        assertEquals(1, carsInCloud().size());
    }

    @Test
    public void aBoundDashCamShowsOnTheCar() {
        // The dash cam is on the account before the car list opens, so the bind screen has a
        // device to offer.
        driver.addDashCam("dc-car-1");
        Activity cars = openCars();
        addCar(cars, "Family wagon");
        View row = ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon");
        // Climbs from the name to the row's content view, whose tap opens the car's detail.
        while (row.getId() != R.id.content) {
            row = (View) row.getParent();
        }
        ScreenDriver.tap(row);
        Activity detail = driver.follow();
        assertTrue(detail instanceof VehicleDetailActivity);
        // The add button is found by the recursive search below.
        ScreenDriver.tap(addButton(detail.getWindow().getDecorView()));

        Activity bind = driver.follow();
        RecyclerView devices = bind.findViewById(R.id.recyclerView);
        // The bind screen lists only the one camera on the account.
        assertEquals(1, devices.getChildCount());
        // The device's name is read before binding, so it can be looked for on the car's detail
        // afterwards.
        String name = ((android.widget.TextView) devices.getChildAt(0).findViewById(R.id.name)).getText().toString();
        ScreenDriver.tap(devices.getChildAt(0));
        ScreenDriver.tap(bind.findViewById(R.id.complete));
        // The bind screen finishes, the driver goes back, and the detail then shows the bound
        // device by name.
        ScreenDriver.await(bind::isFinishing);
        driver.back(true);
        View shown = ScreenDriver.findText(detail.getWindow().getDecorView(), name);
        assertNotNull(name + " shows on the car", shown);
    }

    /** The camera's home card, as the Flutter device page asks the registry for it. */
    private static View homeCard(Activity devices, String deviceId) {
        java.util.Map<String, Object> args = new java.util.HashMap<>();
        // Type and module are the same values the camera was added with.
        args.put("type", 41);
        args.put("module", 41001);
        args.put("deviceId", deviceId);
        // The factory registered as "device_old_view" creates the card with view id 1 and these
        // arguments, and the test takes its view.
        View card = com.idlefish.flutterboost.FlutterBoost.instance().getEngine().getPlatformViewsController().getRegistry()
                .getFactory("device_old_view").create(devices, 1, args).getView();
        // Setting the card as the activity's content attaches it to a window, so it can lay out
        // and take taps.
        devices.setContentView(card);
        // Lets pending work run, including the card's read of the camera's detail.
        ScreenDriver.settle();
        return card;
    }

    private static String carOn(View card) {
        return ((android.widget.TextView) card.findViewById(com.mibetro.dashcam.R.id.device_car_info)).getText().toString();
    }

    @Test
    public void aDashCamIsPutOnACarFromItsHomeCard() {
        // a Wi-Fi dash cam, whose card reads the camera's detail (with its car) from the cloud
        driver.addDashCam("dc-car-2", 41, 41001);
        addCar(openCars(), "Family wagon");
        Activity devices = driver.pushNativeRoute("mine.native.devices", null);
        View card = homeCard(devices, "dc-car-2");
        // Before any binding, the card's car line shows the bind-car prompt.
        assertEquals(app.getString(com.mibetro.dashcam.R.string.dc_bind_car), carOn(card));

        ScreenDriver.tap(card.findViewById(com.mibetro.dashcam.R.id.device_car));
        Activity selector = driver.follow();
        assertTrue(selector instanceof VehicleSelectorActivity);
        View car = ScreenDriver.findText(selector.getWindow().getDecorView(), "Family wagon");
        // Climbs from the name to the view whose parent is the RecyclerView, that is, the car's
        // whole item.
        while (!(car.getParent() instanceof RecyclerView)) {
            car = (View) car.getParent();
        }
        ScreenDriver.tap(car);
        ScreenDriver.tap(selector.findViewById(R.id.complete));
        // The confirmation dialog's single button is tapped to accept the choice.
        ScreenDriver.tap(ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.base.R.id.btn_single));
        ScreenDriver.await(selector::isFinishing);
        // The earlier card is not reused; a new one is built and polled until its car line names
        // the bound car.
        driver.back(false);
        // the device page, refreshed on the selector's auto_refresh, shows the card anew, which
        // reads the camera's detail from the cloud: on the car
        View again = homeCard(devices, "dc-car-2");
        ScreenDriver.await(() -> "Family wagon".equals(carOn(again)));
    }

    @Test
    public void aCarBeyondTheSelectorsFirstPageStaysWhenConfirmedUnchanged() {
        // 31 cars (the selector loads 30 at first), the camera on the last of them
        driver.addDashCam("dc-car-3", 41, 41001);
        // Holds the id of the latest added car, and after the loop the id of Car 31.
        long[] last = new long[1];
        for (int i = 1; i <= 31; i++) {
            // Reset before every add, so the await waits for this car's id and not the previous
            // one's.
            last[0] = 0;
            new AddAccountCarService(app, (ResponseCallback2<Long>) id -> last[0] = id)
                    .addAccountCar(null, null, 0, null, "Car " + i, null, null, null, null, null, -1, null);
            ScreenDriver.await(() -> last[0] > 0);
        }
        Boolean[] bound = new Boolean[1];
        // The camera is bound to the last car, the one past the selector's first page.
        new BindAccountCarService(app, (ResponseCallback2<Boolean>) b -> bound[0] = b).bindAccountCar("dc-car-3", last[0], 1);
        ScreenDriver.await(() -> bound[0] != null);
        Activity devices = driver.pushNativeRoute("mine.native.devices", null);
        View card = homeCard(devices, "dc-car-3");
        // The card shows Car 31 before the selector is opened.
        ScreenDriver.await(() -> "Car 31".equals(carOn(card)));

        ScreenDriver.tap(card.findViewById(com.mibetro.dashcam.R.id.device_car));
        Activity selector = driver.follow();
        // Confirmed without picking any car.
        ScreenDriver.tap(selector.findViewById(R.id.complete));
        ScreenDriver.await(selector::isFinishing);
        driver.back(false);
        // nothing was changed, so the cloud still has the camera on that car
        assertEquals(last[0], com.alibaba.fastjson.JSON.parseObject(CloudServer.deviceJson("dc-car-3")).getLongValue("accountCarId"));
    }

    @Test
    public void carsBeyondTheFirstPageShowWhenTheListIsScrolledToItsEnd() {
        // 31 cars: the list loads 30 at first, the last one as the user reaches the end
        for (int i = 1; i <= 31; i++) {
            // A new holder for every add, so each await sees only its own car's id.
            long[] id = new long[1];
            new AddAccountCarService(app, (ResponseCallback2<Long>) added -> id[0] = added)
                    .addAccountCar(null, null, 0, null, "Car " + i, null, null, null, null, null, -1, null);
            ScreenDriver.await(() -> id[0] > 0);
        }
        Activity cars = openCars();
        RecyclerView list = cars.findViewById(R.id.recyclerView);
        // Scrolls far past any list height, so the list reaches its last loaded row.
        list.scrollBy(0, 100000);
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) cars.findViewById(R.id.refresh_layout)).autoLoadMore();
        ScreenDriver.settle();
        // Scrolls again so the newly loaded row is laid out and its text can be found.
        list.scrollBy(0, 100000);
        ScreenDriver.await(() -> ScreenDriver.findText(cars.getWindow().getDecorView(), "Car 31") != null);
    }

    @Test
    public void pullingTheListDownShowsACarAddedElsewhere() {
        Activity cars = openCars();
        addCar(cars, "Family wagon");
        long[] id = new long[1];
        new AddAccountCarService(app, (ResponseCallback2<Long>) added -> id[0] = added)
                .addAccountCar(null, null, 0, null, "Weekend coupe", null, null, null, null, null, -1, null);
        // This car is added straight in the cloud, so the open list does not know about it yet.
        ScreenDriver.await(() -> id[0] > 0);
        com.scwang.smart.refresh.layout.api.RefreshLayout refresh = cars.findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        // Waits both for the new car and for the layout to return to its idle state, which means
        // the refresh has finished.
        ScreenDriver.await(() -> ScreenDriver.findText(cars.getWindow().getDecorView(), "Weekend coupe") != null
                && refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
    }

    /** The device label's add button (the one row that takes taps). */
    private static View addButton(View root) {
        // Depth-first search that returns the first view with the add id and a click listener, or
        // null when the tree holds none.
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
        // With no name given, the complete button starts disabled.
        assertFalse(complete.isEnabled());
        // performClick runs the listener even on a disabled view, so this also checks that the
        // form itself adds nothing.
        complete.performClick();
        ScreenDriver.settle();
        // The form stays open, the cloud holds no car, and the list shows none.
        assertFalse(form.isFinishing());
        assertTrue(carsInCloud().isEmpty());
        assertNull(ScreenDriver.findText(cars.getWindow().getDecorView(), "Family wagon"));
    }
}
