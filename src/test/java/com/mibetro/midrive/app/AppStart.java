package com.mibetro.midrive.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.start.splash.SplashActivity;
import com.mibetro.midrive.base.BaseApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubdevice.DashCamServer;
import stubserver.CloudServer;

/**
 * The start (README: `mvn -q -Pstart test`), not a test: runs the app in its host, Robolectric. The cloud and
 * dash-cam stand-ins listen on loopback, Robolectric creates MiDrive from the manifest and launches the
 * launcher; the first-time user accepts the agreement, and the app goes on to the screen it shows next. Each
 * screen's visible texts are printed in view order and it is drawn to a PNG under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final File OUT = new File("target/start");

    @BeforeClass
    public static void standIns() throws IOException {
        // the cloud stand-in listens where the shipped config points (server.host, loopback)
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/config/app_config.json")), StandardCharsets.UTF_8);
        int port = URI.create(JSON.parseObject(config).getJSONObject("server").getString("host")).getPort();
        System.setProperty(CloudServer.PORT_PROPERTY, String.valueOf(port));
        System.out.println("cloud stand-in: " + CloudServer.start());
        System.out.println("dash-cam stand-in: " + DashCamServer.start());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // a user reads the agreement while the start-up worker runs: let it finish before accepting
        Field initialized = BaseApplication.class.getDeclaredField("appInitialized");
        initialized.setAccessible(true);
        for (int i = 0; i < 1000 && !initialized.getBoolean(app); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            show("agreement", agreement.getWindow().getDecorView());
            agreement.getWindow().getDecorView().findViewById(R.id.btn_single).performClick();
        }
        show("splash", splash.getWindow().getDecorView());
        // the splash moves on once its delay is over and the start's background work has reported back
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("the app opened no further screen");
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws IOException {
        System.out.println("== " + name + " ==");
        printTexts(root);
        OUT.mkdirs();
        File png = new File(OUT, name + ".png");
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + png.getAbsolutePath() + ")");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
