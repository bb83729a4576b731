package com.mibetro.midrive.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.flutter.boost.FlutterAppAgent;
import com.mibetro.midrive.app.retrofit.ApiBridge;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.NetworkBindManager;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.powerstation.PS1001;
import com.mibetro.powerstation.PS2001;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import app.account.request.RegisterRequest;
import app.account.request.SendVerifyCodeService;
import callback.ResponseCallback2;
import io.flutter.plugin.common.MethodChannel;
import stubserver.CloudServer;

/**
 * Support for the start tests (not a test). Robolectric keeps one sandbox, and with it the app's
 * static singletons, across the tests of an SDK, while each test gets a new Application; these
 * application classes begin as a fresh process would, by dropping the singletons an earlier test
 * left (the app refuses a second init of some of them).
 */
public final class StartTestSupport {

    private StartTestSupport() {
    }

    /** MiDrive as a new process on its first run. */
    public static class FirstRunApp extends MiDrive {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            freshProcess();
        }
    }

    /** A later run: the prefs a first run leaves (agreement accepted, start-up done once). */
    public static class LaterRunApp extends FirstRunApp {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            SharedPrefsUtil.putDefault(this, "saved.local.agreement", true);
            SharedPrefsUtil.putPref(this, "midriveapp_start_up", "isFirstRunApp", false);
        }
    }

    /** A later run of a build whose R.array.unsupport_features does not list "off_login" (login off). */
    public static class LoginOffApp extends LaterRunApp {
        @Override
        public boolean isLoginDisabled() {
            return true;
        }
    }

    private static void freshProcess() {
        try {
            for (Class<?> type : new Class<?>[]{AppConfigManager.class, LoginManager2.class, ApiBridge.class, SecureManager.class,
                    ActivityManager.class, DbService.class, DataManager.class, NetworkBindManager.class}) {
                drop(type, "instance");
            }
            // an earlier test's toast would hold back this one's messages; a second crash handler
            // would pass crashes to itself
            drop(com.mibetro.midrive.base.ui.view.ToastManager.class, "instance");
            drop(com.mibetro.midrive.base.ui.helper.CrashHandler.class, "instance");
            // the Flutter agent would hand its first context (and that app's secure prefs) on
            drop(FlutterAppAgent.class, "sInstance");
            // the power-station plug-ins, their device table and BLE models, and the BLE manager they share
            for (Class<?> type : new Class<?>[]{PS2001.class, PS1001.class, BluetoothManager.class}) {
                drop(type, "sInstance");
            }
            drop(DeviceDbManager.class, "instance");
            // the air-purifier and tire-pressure plug-ins, their device tables, BLE links and clients
            for (Class<?> type : new Class<?>[]{com.mibetro.airpurifier.MaiAirPurifier.class, com.mibetro.airpurifier.Mai2AirPurifier.class,
                    com.mibetro.airpurifier.manager.DatabaseService.class, com.mibetro.airpurifier.manager.BleConnectionManager.class,
                    com.mibetro.airpurifier.manager.BackgroundMonitor.class, com.mibetro.tirepressure.MaiTirePressure.class,
                    com.mibetro.tirepressure.MaiTirePressureExternal.class, com.mibetro.tirepressure.manager.DatabaseService.class,
                    com.mibetro.tirepressure.manager.BleConnectManager.class, com.mibetro.tirepressure.manager.BackgroundChecker.class}) {
                drop(type, "sInstance");
            }
            drop(com.mibetro.airpurifier.manager.BluetoothClientHolder.class, "client");
            drop(com.mibetro.tirepressure.manager.BluetoothClientHolder.class, "client");
            drop(BleDeviceManager.class, "instance");
            // the device plug-ins' stores would stay on an earlier test's databases
            drop(com.mibetro.dashcam.manager.DeviceDatabase.class, "instance");
            // the album thumbnail cache would keep an earlier test's files folder
            drop(com.mibetro.dashcam.manager.AlbumThumbCacheManager.class, "instance");
            drop(com.mibetro.airpurifier.manager.DatabaseService.class, "sInstance");
            drop(com.mibetro.tirepressure.manager.DatabaseService.class, "sInstance");
            // the Wi-Fi manager listens for the system's Wi-Fi broadcasts on the app that made it
            drop(com.mibetro.midrive.base.service.AppWifiManager.class, "sInstance");
            // device links: a new process has no socket client and no BLE session yet
            drop(com.meldenix.socket.DeviceSocketManager.class, "instance");
            drop(com.mibetro.dashcam.ble.BleDeviceManager.class, "instance");
            // FileProvider keeps each authority's roots, which name an earlier test's files folder
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // the local broadcasts of earlier tests' applications (their agreement receivers) go too
            drop(LocalBroadcastManager.class, "mInstance");
            Field bus = LiveDataBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            ((Map<?, ?>) bus.get(LiveDataBus.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drop(Class<?> type, String singleton) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the cloud stand-in on the port of the host the shipped config names (server.host). */
    public static String startCloud() {
        try {
            String config = new String(Files.readAllBytes(Paths.get("src/main/assets/config/app_config.json")), StandardCharsets.UTF_8);
            int port = URI.create(JSON.parseObject(config).getJSONObject("server").getString("host")).getPort();
            String running = CloudServer.baseUrl();
            if (running != null && !running.endsWith(":" + port)) {
                CloudServer.stop();
            }
            System.setProperty(CloudServer.PORT_PROPERTY, String.valueOf(port));
            return CloudServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets in the replies this test still waits for (a second of the main looper), then forgets
     * the cloud stand-in's data: a reply after the reset would find its session gone and sign the
     * next test's account out.
     */
    public static void resetCloud() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        CloudServer.reset();
    }

    /** First run: waits for BaseApplication's worker to mark the app initialized, then runs what it posted. */
    public static void awaitWorkerInitialized(BaseApplication app) throws Exception {
        Field initialized = BaseApplication.class.getDeclaredField("appInitialized");
        initialized.setAccessible(true);
        for (int i = 0; i < 1000 && !initialized.getBoolean(app); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the start-up worker ran", initialized.getBoolean(app));
    }

    /** Waits until MiDrive's start is done ("app_initialized" and "app_config_complete" posted). */
    public static void awaitStarted(MiDrive app) throws InterruptedException {
        for (int i = 0; i < 1000 && !(app.isAppInitialized() && app.isConfigComplete()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the app started", app.isAppInitialized() && app.isConfigComplete());
    }

    /** The splash's 2 s delay. */
    public static void passSplashDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits (running the main looper) for a screen started off the main thread, e.g. after ARouter's interceptors. */
    public static Intent awaitStartedScreen(Application app) throws InterruptedException {
        for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app starts this screen (skipping others it starts meanwhile); returns its intent. */
    public static Intent awaitScreen(Application app, Class<?> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && started[0] == null; next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The class name of the last screen the app started, or null. */
    public static String lastStartedScreen(Application app) {
        String last = null;
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null) {
                last = intent.getComponent().getClassName();
            }
        }
        return last;
    }

    /**
     * Registers a new e-mail account on the cloud stand-in through the app's own code and register
     * requests, and signs it in (saves its token as a login does). Returns the account's token.
     */
    public static UserToken logInNewAccount(Application app) throws InterruptedException {
        String account = "user" + System.nanoTime() + "@example.com";
        new SendVerifyCodeService(app, null, null).sendVerifyCode(account, 1, 1);
        for (int i = 0; i < 1000 && CloudServer.lastVerifyCode(account) == null; i++) {
            Thread.sleep(10);
        }
        UserToken[] token = new UserToken[1];
        new RegisterRequest(app, (ResponseCallback2<UserToken>) t -> token[0] = t)
                .register(account, 1, "secret-123", CloudServer.lastVerifyCode(account), false);
        for (int i = 0; i < 1000 && token[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the account is registered", token[0] != null);
        LoginManager2.getInstance().saveUserToken(token[0]);
        return token[0];
    }

    /** What the Dart side got back from one method call. */
    public static final class DartReply implements MethodChannel.Result {
        public volatile boolean answered;
        public volatile Object value;
        public volatile String errorCode;
        public volatile Object errorDetails;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorDetails = details;
            answered = true;
        }

        @Override
        public void notImplemented() {
            errorCode = "notImplemented";
            answered = true;
        }

        public DartReply await() throws InterruptedException {
            for (int i = 0; i < 1000 && !answered; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    /** Calls a native channel handler as the Dart side would, through the engine the app set up. */
    public static DartReply sendFromDart(String channel, String method, Object arguments) {
        DartReply reply = new DartReply();
        com.idlefish.flutterboost.FlutterBoost.instance().getEngine().getDartExecutor()
                .callFromDart(channel, method, arguments, reply);
        return reply;
    }

    /** As sendFromDart, then runs the main looper until the reply comes (or 10 s pass: answered stays false). */
    public static DartReply callFromDart(String channel, String method, Object arguments) throws InterruptedException {
        return sendFromDart(channel, method, arguments).await();
    }

    /**
     * A camera as the Flutter bind flow stores it (addUpdateDeviceDB over the dash-cam channel), then
     * put on the signed-in account as the app uploads an offline device.
     */
    public static void cameraOnTheAccount(Application app, String deviceId, int type, int module) throws InterruptedException {
        Map<String, Object> device = new java.util.HashMap<>();
        device.put("deviceId", deviceId);
        device.put("type", type);
        device.put("module", module);
        device.put("channel", 0);
        Map<String, Object> args = new java.util.HashMap<>();
        args.put("deviceJson", JSON.toJSONString(device));
        args.put("needReport", false);
        callFromDart(com.mibetro.midrive.app.flutter.BridgeConstants.DASHCAM_BRIDGE_CHANNEL, "addUpdateDeviceDB", args);
        Object[] uploaded = new Object[1];
        new offlinedevice.AddUpdateDeviceService(app, (ResponseCallback2<com.mibetro.dashcam.model.DBDevice>) d -> uploaded[0] = d)
                .addUpdateDevice(com.mibetro.dashcam.manager.DeviceDatabase.getInstance(app).getDeviceById(deviceId));
        for (int i = 0; i < 1000 && uploaded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the camera is on the account", uploaded[0] != null);
    }

    /** The phone on a Wi-Fi network that reaches the internet (Robolectric's default network reports no capabilities). */
    public static void onWifi(Application app) {
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Opens the main screen's Me tab and taps its row of this key (R.array.user_center_list); returns
     * the intent of the screen that the tap starts.
     */
    public static Intent openFromMe(Application app, String key) throws InterruptedException {
        com.mibetro.midrive.app.maintab.MainActivity main = org.robolectric.Robolectric.buildActivity(
                com.mibetro.midrive.app.maintab.MainActivity.class, new Intent(app, com.mibetro.midrive.app.maintab.MainActivity.class)).setup().get();
        ((com.mibetro.midrive.app.maintab.offline.MainTabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        androidx.recyclerview.widget.RecyclerView me = main.findViewById(R.id.recycler_view);
        int position = java.util.Arrays.asList(app.getResources().getStringArray(R.array.user_center_list)).indexOf(key);
        me.scrollToPosition(position);
        await(() -> me.findViewHolderForAdapterPosition(position) != null);
        shadowOf(app).clearNextStartedActivities();
        tap(me.findViewHolderForAdapterPosition(position).itemView);
        return awaitStartedScreen(app);
    }

    /** Runs the main looper until done holds (10 s at most), then asserts it. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether the latest toast or a showing dialog shows this text. */
    public static boolean shows(String text) {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null && holdsText(toast.getView(), text)) {
            return true;
        }
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && holdsText(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the first view under root that shows this text (or the row holding it), as a user does. */
    public static void clickText(android.view.View root, String text) {
        android.view.View view = findText(root, text);
        assertTrue("a view shows " + text, view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        tap(view);
    }

    /**
     * A tap some time after the last one: the app's guard against rapid double taps lets it through,
     * and the last message is gone, so a new one shows at once.
     */
    public static void tap(android.view.View view) {
        com.mibetro.midrive.base.ui.ClickGuard.resetClickTime();
        com.mibetro.midrive.base.ui.view.ToastManager.getInstance().resetCurrentToast();
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the text (or the row holding it) in the newest showing dialog that shows it. */
    public static void clickInDialog(String text) throws InterruptedException {
        await(() -> shows(text));
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && holdsText(dialog.getWindow().getDecorView(), text)) {
                clickText(dialog.getWindow().getDecorView(), text);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Whether a view under root shows this text. */
    public static boolean showsIn(android.view.View root, String text) {
        return holdsText(root, text);
    }

    private static boolean holdsText(android.view.View view, String text) {
        return findText(view, text) != null;
    }

    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
