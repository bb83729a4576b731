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
}
