package com.mibetro.powerstation;

import static com.mibetro.powerstation.StationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.standin.Peripherals;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;
import com.mibetro.powerstation.ui.activity.StatisticsActivity;
import com.mibetro.powerstation.ui.compose.vm.StatisticsVm;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import standin.PowerStationPeripheral;
import standin.StandInBleManager;
import stubserver.CloudServer;

/**
 * A PS1001's statistics: its main screen (with the solar trend chart) reports the station's counters
 * to the cloud when it connects; the home card's statistics entry then shows what the cloud holds,
 * and its share icon opens the share page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class PowerStationStatisticsTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private PowerStationPeripheral station;

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
        System.setProperty(StandInBleManager.SETTING, "true");
    }

    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        UserToken token = StartTestSupport.logInNewAccount(app);
        StationTestSupport.radiosOn(app);
        // The station is type 63 with module 63001, the same pair used for the binding and for
        // each homeCard call.
        station = new PowerStationPeripheral("C0:FF:EE:63:00:31", "ps-stat-1", 63, 63001, 1);
        Peripherals.add(station);
        StationTestSupport.boundAndSynced(station, token.getUserID(), 63, 63001);
    }

    @After
    public void forget() {
        Peripherals.remove(station.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        StartTestSupport.resetCloud();
    }

    @Test
    public void statisticsTheMainScreenReportedAreShownWithTheirSharePage() throws Exception {
        // The fault code the station reports, expected to show up later in the cloud's statistics.
        station.setFaultCode(3);
        View card = StationTestSupport.homeCard(app, "ps-stat-1", 63, 63001).getView();
        card.findViewById(R.id.ps_tv_connect_device).performClick();
        ActivityController<PowerStationMainActivity> main = StationTestSupport.launch(app, PowerStationMainActivity.class);
        // Polls the cloud until the device record carries a statistics field, which the main
        // screen sends after connecting.
        await("reported to the cloud", () -> JSON.parseObject(CloudServer.deviceJson("ps-stat-1")).getString("statistics") != null);
        // The statistics field holds a JSON string, so it is parsed a second time to read
        // faultCode.
        assertEquals(3, JSON.parseObject(JSON.parseObject(CloudServer.deviceJson("ps-stat-1")).getString("statistics")).getIntValue("faultCode"));
        WebView chart = com.mibetro.midrive.app.ScreenDriver.findOfType(main.get().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/chart/index.html", shadowOf(chart).getLastLoadedUrl());
        // The main screen is torn down, and the looper drained, before the statistics page opens.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        StationTestSupport.radiosOn(app); // a later tap
        card.findViewById(R.id.ps_tv_using_count).performClick();
        ActivityController<StatisticsActivity> statistics = StationTestSupport.launch(app, StatisticsActivity.class);
        StatisticsVm vm = null;
        // Scans the view model store for the StatisticsVm; if there are several, the last key
        // found wins.
        for (String key : statistics.get().getViewModelStore().keys()) {
            if (statistics.get().getViewModelStore().get(key) instanceof StatisticsVm) {
                vm = (StatisticsVm) statistics.get().getViewModelStore().get(key);
            }
        }
        // An effectively final copy, so the await lambdas can read it.
        StatisticsVm page = vm;
        await("the cloud's statistics shown", () -> page.getDeviceStatistics() != null);
        // The expected text is the update time from the view model, formatted as the page formats
        // it, so the test does not depend on the clock.
        String updated = String.format(Locale.getDefault(), app.getString(R.string.ps_statistics_update_time),
                DateUtils.formatTimestampShort(page.getDeviceStatistics().getUpdateTime()));
        await("the update time shown", () -> StationTestSupport.composeTexts(statistics.get()).contains(updated));

        // the share icon opens the share page, with its save and share buttons
        StationTestSupport.tapCompose(statistics.get(), -1);
        // Relayout lets the newly composed share page produce its texts before they are read.
        StationTestSupport.relayout(statistics.get());
        List<String> shown = StationTestSupport.composeTexts(statistics.get());
        // The message lists every shown text, so a failure shows what was on screen instead.
        assertTrue(shown.toString(), shown.contains(app.getString(com.mibetro.midrive.base.R.string.common_save)) && shown.contains(app.getString(com.mibetro.midrive.base.R.string.share)));
        statistics.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // opened again in the same process, the page shows them again
        StationTestSupport.radiosOn(app);
        card.findViewById(R.id.ps_tv_using_count).performClick();
        ActivityController<StatisticsActivity> again = StationTestSupport.launch(app, StatisticsActivity.class);
        // On a second open in the same process, the page has to show the same update time again.
        await("shown again", () -> StationTestSupport.composeTexts(again.get()).contains(updated));
        again.pause().stop().destroy();
    }

    @Test
    public void solarSavingsShownInKilogramsAlsoAfterTheScreenTurns() throws Exception {
        // the cloud holds 1500 Wh of solar charging for the station: 1.44 kg of carbon saved
        JSONObject device = JSON.parseObject(CloudServer.deviceJson("ps-stat-1"));
        // Statistics is stored as a JSON string with a current updateTime and a
        // sunChargingTotalCount of 1500.
        device.put("statistics", "{\"updateTime\":" + System.currentTimeMillis() + ",\"sunChargingTotalCount\":1500}");
        CloudServer.putDevice(device.getLongValue("userId"), device.toJSONString());
        StationTestSupport.homeCard(app, "ps-stat-1", 63, 63001).getView().findViewById(R.id.ps_tv_using_count).performClick();
        ActivityController<StatisticsActivity> statistics = StationTestSupport.launch(app, StatisticsActivity.class);
        // The expected text "1.44kg" pairs 1500 Wh, that is 1.5 kWh, with 1.44 kg and has no space
        // before the unit.
        await("1.44 kg shown", () -> StationTestSupport.composeTexts(statistics.get()).toString().contains("1.44kg"));
        // recreate destroys and rebuilds the activity as a configuration change would, so the
        // figure has to survive it.
        statistics.recreate(); // the phone turned
        shadowOf(Looper.getMainLooper()).idle();
        await("still shown", () -> StationTestSupport.composeTexts(statistics.get()).toString().contains("1.44kg"));
        statistics.pause().stop().destroy();
    }
}
