package com.mibetro.midrive.base.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.app.help.HelpActivity;
import com.mibetro.midrive.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** ARouter started on the app; a routed path opens its screen with the extras given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RouterUtilsTest {

    @Test
    public void routedPathOpensItsScreen() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ARouter.init(app); // as BaseApplication.initARouter does (there on a worker thread)
        Bundle extras = new Bundle();
        extras.putString("url", "file:///android_asset/help.html");
        RouterUtils.navigate("/app_second/help", app, extras);

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///android_asset/help.html", started.getStringExtra("url"));
    }
}
