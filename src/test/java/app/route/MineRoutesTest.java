package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.RegionActivity;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.mine.userinfo.UserInfoEditActivity;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The Flutter Me page's native routes (mine.native.*), pushed through the Flutter stand-in from the
 * main screen, open their screens with the page's arguments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class MineRoutesTest {

    /**
     * The test application is expected to be the MiDrive app, which the StartTestSupport helpers
     * take.
     */
    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void onTheMainScreen() throws Exception {
        StartTestSupport.awaitStarted(app);
        StartTestSupport.logInNewAccount(app);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Clears the activities started during setup, so the next awaited screen is the one the
        // pushed route opens.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent push(String page, Map<String, Object> arguments) throws Exception {
        FlutterBoost.instance().getPlugin().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName(page).arguments(arguments).build());
        // Blocks until a screen starts and returns its Intent; every assertion below reads this
        // Intent.
        return StartTestSupport.awaitStartedScreen(app);
    }

    private static Map<String, Object> arguments(String key, Object value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(key, value);
        return arguments;
    }

    @Test
    public void eachRouteOpensItsScreenWithThePagesArguments() throws Exception {
        // Routes without arguments get an empty map, and only the started class is checked.
        assertEquals(SettingsActivity.class.getName(), push("mine.native.setting", new HashMap<>()).getComponent().getClassName());
        assertEquals(UserInfoEditActivity.class.getName(), push("mine.native.editUser", new HashMap<>()).getComponent().getClassName());
        assertEquals(RegionActivity.class.getName(), push("mine.native.region", new HashMap<>()).getComponent().getClassName());
        assertEquals(VehiclesActivity.class.getName(), push("mine.native.vehicles", new HashMap<>()).getComponent().getClassName());

        Intent message = push("mine.native.message", arguments("msgCount", 3));
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(3, message.getIntExtra(MessageActivity.EXTRA_MSG_COUNT, 0));
        // Mode 2 is expected although the arguments carry only msgCount, so the route sets this
        // mode by itself.
        assertEquals(2, message.getIntExtra(MessageActivity.EXTRA_MSG_MODE, 0));
        // a count that is no number is sent as none
        assertEquals(0, push("mine.native.message", arguments("msgCount", "3")).getIntExtra(MessageActivity.EXTRA_MSG_COUNT, -1));

        Intent upgrade = push("mine.native.upgrade", arguments("forceUpdate", true));
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The argument is passed on under the same key, forceUpdate, rather than a constant of the
        // activity.
        assertTrue(upgrade.getBooleanExtra("forceUpdate", false));
    }

    @Test
    public void theSubscriptionsPageOpensInTheHelpBrowserAtTheConfigsLink() throws Exception {
        Intent help = push("mine.native.mySubscribe", new HashMap<>());
        assertEquals(com.mibetro.midrive.app.help.HelpActivity.class.getName(), help.getComponent().getClassName());
        // The expected URL is read from the live app configs rather than hard-coded, so the test
        // follows whatever value the configuration holds.
        assertEquals(com.mibetro.midrive.app.service.AppConfigManager.getInstance().getAppConfigs().appParamList.h5MySubscriptions,
                help.getStringExtra("url"));
    }
}
