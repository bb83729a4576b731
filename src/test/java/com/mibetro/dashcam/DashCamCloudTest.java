/*
 * Runs the dash-cam cloud interactors against the CloudServer started for the class, under
 * Robolectric, with each test signed in to a freshly created account. Every request is
 * asynchronous: answer() clears the shared reply field and returns a callback that fills it, and
 * await() pumps the main looper until reply is set, then unwraps a success. Each answer() must
 * therefore be followed by its own await() before the next request is made. onTheAccount uploads a
 * device the way a bind does. homeCard builds the same platform view the Flutter device page asks
 * for and lets it load before the test reads its text views.
 */
package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.idlefish.flutterboost.FlutterBoost;
import com.mibetro.dashcam.interactor.dashcamApi.AddSubdeviceRequest;
import com.mibetro.dashcam.interactor.dashcamApi.DeleteAlarmV2Request;
import com.mibetro.dashcam.interactor.dashcamApi.DeleteSubdeviceInteractor;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceAlarmListService;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceSwitchService;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceSwitchUpdateService;
import com.mibetro.dashcam.interactor.dashcamApi.FenceRequestBase;
import com.mibetro.dashcam.interactor.dashcamApi.LostModeInteractor;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginActivateService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.DeviceTrackStatus;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.view.DashCamSnapshotView;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback2;
import offlinedevice.AddUpdateDeviceService;
import stubserver.CloudServer;

/**
 * This part's cloud calls against the cloud stand-in: the home card of a camera on the account
 * loads it as the cloud holds it; fence, switches, lost mode, sub-devices and alarms are kept per
 * camera, and another account's camera is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashCamCloudTest {

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
    private UserToken token;

    /**
     * Runs once before any test, so the cloud server is already listening when each signedIn logs
     * in.
     */
    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    /**
     * Waits for the application to finish starting before logging in, and logs in anew for every
     * test, so cameras added in one test do not belong to the next test's account.
     */
    @Before
    public void signedIn() throws Exception {
        StartTestSupport.awaitStarted(app);
        token = StartTestSupport.logInNewAccount(app);
    }

    /**
     * Holds the latest callback result: one element means onResponse fired, two elements (code,
     * message) mean onError fired, and null means nothing has answered yet.
     */
    private Object[] reply;

    /**
     * Clears reply when the callback is created, not when the request is sent, so the callback has
     * to be made right before the request it serves, or an older answer could be lost or mistaken
     * for this one.
     */
    private <T> ResponseCallback2<T> answer() {
        reply = null;
        return new ResponseCallback2<T>() {
            @Override
            public void onResponse(T response) {
                reply = new Object[]{response};
            }

            @Override
            public void onError(int code, String message) {
                reply = new Object[]{code, message};
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> T await() throws InterruptedException {
        // Waits up to 500 rounds, each one running the looper and then sleeping 10 ms, so at least
        // about five seconds pass before the assertion below reports that no answer came.
        for (int i = 0; i < 500 && reply == null; i++) {
            idle();
        }
        assertNotNull("the cloud answered", reply);
        // A length of 2 means onError fired; the failure message then shows both the code and the
        // message.
        assertEquals("no error: " + Arrays.toString(reply), 1, reply.length);
        // The cast is unchecked: the caller's type argument must match what the callback actually
        // received, or a ClassCastException surfaces where the caller assigns the result.
        return (T) reply[0];
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps so that background threads get time to
     * post their results back to it.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** A camera on the account as a bind uploads it. */
    private DBDevice onTheAccount(String id, int type, int module) throws InterruptedException {
        DBDevice device = new DBDevice();
        device.setDeviceId(id);
        device.setType(type);
        device.setModule(module);
        device.setChannel(module * 1000L + 1);
        device.setBindTime(System.currentTimeMillis());
        device.setWifiMac(String.format("AA:BB:CC:DD:%02d:%02d", type % 100, module % 100));
        device.setBtMac(String.format("AA:BB:CC:EE:%02d:%02d", type % 100, module % 100));
        new AddUpdateDeviceService(app, answer()).addUpdateDevice(device);
        return await();
    }

    /** The home card, as the Flutter device page asks the registry for it. */
    private View homeCard(DevicesActivity screen, DBDevice device) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        args.put("type", device.getType());
        args.put("module", device.getModule());
        args.put("deviceId", device.getDeviceId());
        args.put("channel", device.getChannel());
        View card = FlutterBoost.instance().getEngine().getPlatformViewsController().getRegistry()
                .getFactory("device_old_view").create(screen, 1, args).getView();
        screen.setContentView(card);
        for (int i = 0; i < 300; i++) {
            idle();
        }
        return card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCardShowsTheCameraAsTheCloudHoldsIt() throws Exception {
        DBDevice fourG = onTheAccount("0123456789abcdef0123456789ab4701", 47, 47001);
        // The SIM activation's answer is awaited only to make sure it finished before the card
        // loads; its value is not checked.
        new SimPluginActivateService(app, answer()).activateSimPlugin(fourG.getDeviceId(), "plug-4701");
        await();
        DBDevice wifi = onTheAccount("0123456789abcdef0123456789ab4101", 41, 41001);
        // The device screen is built and allowed 200 idle rounds so it can settle before any card
        // is created over it.
        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class, new Intent(app, DevicesActivity.class)).setup().get();
        for (int i = 0; i < 200; i++) {
            idle();
        }

        View card = homeCard(screen, fourG);
        // Checks that the name view sits two levels inside a DashCamSnapshotView, which is the
        // layout the 4G camera's card is expected to use.
        assertTrue(card.findViewById(R.id.name).getParent().getParent() instanceof DashCamSnapshotView);
        assertEquals("Novatek 2200 plugin name-4701", text(card, R.id.name));
        assertEquals(app.getString(R.string.dc_bind_car), text(card, R.id.device_car_info));
        // the cloud reports the camera in low-power standby: 4G online
        assertEquals(app.getString(R.string.dc_device_4g_online), text(card, R.id.device_state_tx));

        View wifiCard = homeCard(screen, wifi);
        assertEquals("Novatek 2500 plugin name-4101", text(wifiCard, R.id.name));

        // a camera the account does not hold (removed on another phone): the cloud refuses it, the card names nothing
        DBDevice removed = new DBDevice();
        removed.setDeviceId("0123456789abcdef0123456789ab4199");
        removed.setType(41);
        removed.setModule(41001);
        removed.setChannel(41001001L);
        assertEquals("", text(homeCard(screen, removed), R.id.name));
    }

    @Test
    public void cloudKeepsEachCamerasFenceSwitchesLostModeSubDevicesAndAlarms() throws Exception {
        String id = onTheAccount("0123456789abcdef0123456789ab4702", 47, 47001).getDeviceId();

        DeviceFence fence = new DeviceFence();
        fence.setDeviceId(id);
        fence.setCoordinatesLat(39.9);
        fence.setCoordinatesLng(116.4);
        fence.setRadius(500);
        fence.setAddress("Park Road 1");
        // FenceRequestBase leaves the parsing to the subclass. Creating a fence reads
        // resultBodyObject as a boolean, while reading a fence parses the same field as JSON into
        // a DeviceFence with fastjson.
        new FenceRequestBase<Boolean>(app, answer()) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                return response.optBoolean("resultBodyObject");
            }
        }.createFence(fence);
        assertEquals(Boolean.TRUE, await());
        new FenceRequestBase<DeviceFence>(app, answer()) {
            @Override
            public DeviceFence parseResponse(JSONObject response) {
                return JSON.parseObject(response.optString("resultBodyObject"), DeviceFence.class);
            }
        }.getFence(id);
        DeviceFence held = await();
        assertEquals(500, held.getRadius());
        assertEquals("Park Road 1", held.getAddress());

        // Turns the switch on with an empty list, then reads the switches back to confirm the
        // cloud stored monitorVedioUpload as true.
        new DeviceSwitchUpdateService(app, answer()).updateDeviceSwitch(id, true, new ArrayList<>());
        await();
        new DeviceSwitchService(app, answer()).requestDeviceSwitch(id);
        assertEquals(Boolean.TRUE, this.<DeviceSwitch>await().getMonitorVedioUpload());

        // Enabling answers with the track status directly. The disable answer is only awaited, and
        // a separate query then confirms that lost mode is off.
        new LostModeInteractor(app, answer()).enableLostMode(id);
        assertEquals(Boolean.TRUE, this.<DeviceTrackStatus>await().getLost());
        new LostModeInteractor(app, answer()).disableLostMode(id);
        await();
        new LostModeInteractor(app, answer()).queryLostStatus(id);
        assertEquals(Boolean.FALSE, this.<DeviceTrackStatus>await().getLost());

        // a sub-device (tire sensors) added is kept in the store as well, and leaves both together
        SubDevice.ContentBean sensor = new SubDevice.ContentBean();
        sensor.setCode("tire-lf");
        // After the add succeeds, the sub-device must exist in the local DeviceDatabase as well as
        // in the cloud. Deleting uses the SubDevice the cloud returned, so the ids it carries come
        // from the cloud.
        new AddSubdeviceRequest(app, answer()).addSubdevice(1, id, new ArrayList<>(Arrays.asList(sensor)));
        SubDevice sub = await();
        assertTrue(DeviceDatabase.getInstance(app).hasSubDevices(id));
        new DeleteSubdeviceInteractor(app, answer()).deleteSubdevice(sub);
        assertEquals(Boolean.TRUE, await());
        assertFalse(DeviceDatabase.getInstance(app).hasSubDevices(id));

        // alarms the camera reported, newest first; one deleted
        String older = CloudServer.addDeviceAlarm(id, "{\"alramType\":2002,\"createTime\":" + (System.currentTimeMillis() - 60_000) + "}");
        CloudServer.addDeviceAlarm(id, "{\"alramType\":2005,\"createTime\":" + System.currentTimeMillis() + "}");
        new DeviceAlarmListService(app, answer()).requestAlarmList(id, null);
        List<DeviceAlarm> alarms = await();
        assertEquals(Arrays.asList(2005, 2002), Arrays.asList(alarms.get(0).getAlramType(), alarms.get(1).getAlramType()));
        new DeleteAlarmV2Request(app, answer()).deleteAlarmForDevice(older, id);
        assertEquals(Boolean.TRUE, await());
        new DeviceAlarmListService(app, answer()).requestAlarmList(id, null);
        assertEquals(1, this.<List<DeviceAlarm>>await().size());

        // another account's camera is refused
        StartTestSupport.logInNewAccount(app);
        new DeviceSwitchService(app, answer()).requestDeviceSwitch(id);
        // Polls reply by hand because await() would fail on an error answer. reply[0] holds the
        // error code, since onError stores the code first.
        for (int i = 0; i < 500 && reply == null; i++) {
            idle();
        }
        assertEquals(503401, reply[0]);
    }
}
