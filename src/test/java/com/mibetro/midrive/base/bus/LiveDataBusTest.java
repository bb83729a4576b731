package com.mibetro.midrive.base.bus;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.push.firebase.FirebaseMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A new push token, posted on the bus from the messaging thread, reaches a screen observing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LiveDataBusTest {

    @Test
    public void pushTokenPostedOffMainThreadReachesObserver() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> tokens = new ArrayList<>();
        LiveDataBus.getInstance().with("app_push_token", String.class).observe(screen, tokens::add);

        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        Thread messaging = new Thread(() -> service.onNewToken("token-1"));
        messaging.start();
        messaging.join();
        ShadowLooper.idleMainLooper();

        // a channel keeps its last value, so the observer may first get an earlier token
        assertEquals("token-1", tokens.get(tokens.size() - 1));
    }
}
