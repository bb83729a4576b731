/*
 * A single Robolectric test checks routing. After the cloud and the app start,
 * RouterUtils.navigate with the help path and a Bundle holding a url must start HelpActivity with
 * that url intact.
 */
package com.mibetro.midrive.base.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.help.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ARouter as the app starts it; a routed path passes the app's interceptors and opens its screen with the extras given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class RouterUtilsTest {

    @Test
    public void routedPathOpensItsScreen() throws Exception {
        MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
        // The start must complete first, because the routing the test relies on is set up during
        // it.
        StartTestSupport.startCloud();
        StartTestSupport.awaitStarted(app);
        Bundle extras = new Bundle();
        extras.putString("url", "file:///android_asset/help.html");
        RouterUtils.navigate("/app_second/help", app, extras);

        // Waits for the started intent rather than reading it at once, because routing goes
        // through the app's interceptors before the screen starts.
        Intent started = StartTestSupport.awaitStartedScreen(app);
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        // The extra passes through the router unchanged.
        assertEquals("file:///android_asset/help.html", started.getStringExtra("url"));
    }
}
