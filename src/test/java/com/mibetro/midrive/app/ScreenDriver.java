package com.mibetro.midrive.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import callback.ResponseCallback2;
import offlinedevice.AddUpdateDeviceService;

/**
 * Support for the job tests (not a test): drives the app's screens as a user does, from the main
 * screen of a signed-in user. Robolectric starts no activity by itself, so each screen the app
 * starts is built from the intent it started, the one under it is paused and stopped, and going
 * back hands the result down and resumes it, as Android does.
 */
public final class ScreenDriver {
    private final MiDrive app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    public ScreenDriver(MiDrive app) {
        this.app = app;
        // the local album's manager holds the database of the process it began in; a new test's
        // application is a new process
        try {
            java.lang.reflect.Field instance = com.mibetro.midrive.app.service.LocalMediaManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // so is the router's context, which starts the screens opened with no context given
            java.lang.reflect.Field router = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            router.setAccessible(true);
            router.set(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen, as the app shows it after the start. */
    public MainActivity openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        stack.push(main);
        settle();
        StartTestSupport.lastStartedScreen(app);
        return main.get();
    }

    /** A Flutter page's push of a native route (what its button does), then the screen it opens. */
    public Activity pushNativeRoute(String route, Map<String, Object> arguments) {
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName(route).arguments(arguments == null ? new HashMap<>() : arguments).build());
        return follow();
    }

    /** The screen the app started last, built from its intent on top of the current one. */
    public Activity follow() {
        Intent intent;
        try {
            intent = StartTestSupport.awaitStartedScreen(app);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertNotNull("a screen was started", intent);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        try {
            // an implicit intent goes to the screen whose filter takes it, as Android resolves it
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // the screen is built from a copy: building it names its class in the intent it gets,
            // and a result goes back for the intent as it was started
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(intent)).setup();
            stack.push(screen);
            startedBy.put(screen.get(), intent);
            settle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leaves the top screen once it finished: the one under it resumes and, when it asked for a
     * result, gets it.
     */
    public Activity back(boolean withResult) {
        ActivityController<? extends Activity> top = stack.pop();
        Activity finished = top.get();
        assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
        ActivityController<? extends Activity> under = stack.peek();
        if (withResult) {
            shadowOf(under.get()).receiveResult(startedBy.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        top.pause().stop().destroy();
        under.restart().resume();
        settle();
        return under.get();
    }

    /** Runs the main looper (and real time, for the requests to the stand-ins) for a moment. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap, a little after the last one (the app drops taps that come within a second). */
    public static void tap(View view) {
        assertNotNull(view);
        sleep(1100);
        view.performClick();
        settle();
    }

    public static View find(View root, int id) {
        return root.findViewById(id);
    }

    /** The shown view whose text is text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under root, in view order. */
    public static <T extends View> T findOfType(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findOfType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast (the app's snacks are toasts with their own view). */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView message = toast.getView().findViewById(com.mibetro.midrive.base.R.id.tv_message);
            if (message != null) {
                return String.valueOf(message.getText());
            }
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Taps the right (confirm) button of the dialog shown last. */
    public static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(com.mibetro.midrive.base.R.id.btn_right));
    }

    /**
     * Lets the app's binds to the service of this action reach the service (Robolectric binds
     * nothing by itself).
     */
    public void serveBinds(String action, Class<? extends android.app.Service> type) {
        android.app.Service service = Robolectric.setupService(type);
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type), service.onBind(intent));
    }

    /**
     * Robolectric's media provider refuses what Android's accepts (an "image/*" insert) and needs
     * java.io opened to the sandbox; without it the app saves media as on devices that have no
     * media store. Call before the test's application is made (in @BeforeClass).
     */
    public static void withoutMediaProvider() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    /** The later test classes get Robolectric's media provider again (call in @AfterClass). */
    public static void withMediaProvider() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** Puts a dash cam on the signed-in account as the app does after binding one. */
    public void addDashCam(String deviceId) {
        addDashCam(deviceId, 47, 47001);
    }

    /** The same, for a dash cam of this type and module. */
    public void addDashCam(String deviceId, int type, int module) {
        DBDevice device = new DBDevice();
        device.setDeviceId(deviceId);
        device.setType(type);
        device.setModule(module);
        device.setBindTime(System.currentTimeMillis());
        device.setUserId(LoginManager2.getInstance().getUserToken().getUserID());
        DBDevice[] added = new DBDevice[1];
        new AddUpdateDeviceService(app, (ResponseCallback2<DBDevice>) d -> added[0] = d).addUpdateDevice(device);
        await(() -> added[0] != null);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
