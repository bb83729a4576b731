/*
 * Drives the camera's Wi-Fi command interactors against a DashCamServer on a local address; the
 * cloud is used for sign-in only. Before each test, the host property points at that server, the
 * server is set to model channel 47001001 with DEVICE_ID, and the same camera is saved in the
 * device store for the new account. After each test, the host property is restored and the server
 * reset, because the first test redirects the host to a port with no listener. Request and answer
 * go through the shared reply field via answer() and await(), so requests run one at a time.
 * Uploads, heartbeat and sync use their own listeners, polled in the same way.
 */
package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.dashcam.interactor.cardvapi.OtaPushCheckInteractor;
import com.mibetro.dashcam.interactor.cardvapi.OtaStatusInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SegmentedUploader;
import com.mibetro.dashcam.interactor.cardvapi.SetLcdPowerRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FormatSdCardRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileCountInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOtaStatusInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSegmentUploader;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterD;
import com.mibetro.dashcam.interactor.hisicardvapi.SnapshotPathsRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StopRecordingRequest;
import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.manager.synchronizedPath.SyncCallback;
import com.mibetro.dashcam.manager.synchronizedPath.SyncPathManager;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileCount;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiOtaStatus;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.base.model.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import callback.ResponseCallback2;
import stubdevice.DashCamServer;

/**
 * The command sets over the camera's Wi-Fi, against the dash-cam stand-in: a setting written is
 * what the next menu read gives (both command families), the state poll sees recording stop, a
 * snapshot adds a photo to the SD card's list, its thumbnail is cached, formatting empties the
 * card, the preview heartbeat connects, and a camera that stops answering is reported. Then the firmware push,
 * the GPS track sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class DashCamCommandsTest {

    /**
     * Used both for the server's model and for the stored device, so the camera's answers and the
     * local store refer to the same device.
     */
    private static final String DEVICE_ID = "0123456789abcdef0123456789ab4700";

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StartTestSupport.startCloud();
        DashCamServer.start();
    }

    /** Signed in, with the camera it stands for (a DR2200, channel 47001001) in the device store. */
    @Before
    public void signedInWithCamera() throws Exception {
        // The host has to be set before any interactor is created in the test, because the
        // commands test later points it elsewhere.
        System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        DashCamServer.setModel(47001001L, DEVICE_ID);
        StartTestSupport.awaitStarted(app);
        UserToken token = StartTestSupport.logInNewAccount(app);
        DBDevice device = new DBDevice();
        device.setDeviceId(DEVICE_ID);
        device.setUserId(token.getUserID());
        device.setType(47);
        device.setModule(47001);
        device.setChannel(47001001L);
        device.setBindTime(System.currentTimeMillis());
        // The device carries the signed-in account's user id, so it is stored as this account's
        // camera.
        DeviceDatabase.getInstance(app).saveDevice(device);
    }

    /** The camera back on the line, as it started, for the next test. */
    @After
    public void cameraBack() throws Exception {
        // Puts the host back even if a test failed after redirecting it, and resets the server
        // before the next test uses it.
        System.setProperty(DashCamServer.HOST_PROPERTY, DashCamServer.address());
        DashCamServer.reset();
    }

    /**
     * One element means a success and two (code, message) mean an error; null means no answer yet.
     */
    private Object[] reply;

    /**
     * Clears reply when the callback is made, so it must be created right before the request it
     * serves.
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
        // At most 500 rounds of looper idle plus a 10 ms sleep.
        for (int i = 0; i < 500 && reply == null; i++) {
            idle();
        }
        assertNotNull("the camera answered", reply);
        assertEquals("no error: " + Arrays.toString(reply), 1, reply.length);
        return (T) reply[0];
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Counts the files of type "3", which the tests treat as photos. It parses the string count of
     * the first entry, so an empty count list would throw.
     */
    private int photos() throws InterruptedException {
        new HisiFileCountInteractor(app, answer()).requestFileCountFor("3");
        List<HisiFileCount> counts = await();
        return Integer.parseInt(counts.get(0).getCount());
    }

    @Test
    public void commandsChangeWhatTheCameraHoldsAndAnAbsentCameraIsReported() throws Exception {
        // settings, "hisi" JSON family
        new HisiOptionSetterD(app, answer()).applyOptionE("0");
        assertEquals(Boolean.TRUE, await());
        new GetHisiMenu(app, answer()).send();
        assertEquals("0", this.<HisiMenu>await().getVolume());
        // and the "cardv" text family
        new SetLcdPowerRequest(app, answer()).request("OFF");
        assertEquals(Boolean.TRUE, await());
        new GetMenuSettings(app, answer()).request();
        assertEquals("OFF", this.<MenuSettings>await().getLCDPower());

        // the state poll of an open device screen sees recording stop
        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class, new Intent(app, DevicesActivity.class)).setup().get();
        // Collects every rec value the poll reports while the client "test" is registered. The
        // client is unregistered with the same key once a stop has been seen.
        DvrStatusManager poll = DvrStatusManager.getInstance(app, "Mai2200HisiDashCam");
        List<String> recording = new ArrayList<>();
        poll.addListener(state -> recording.add(state.getRec()));
        poll.registerClient("test");
        new StopRecordingRequest(app, answer()).sendStopRecording();
        await();
        // idleFor moves the looper clock forward 100 ms per round so that delayed poll tasks run.
        // The loop ends as soon as any report shows rec "0".
        for (int i = 0; i < 500 && !recording.contains("0"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
        poll.unregisterClient("test");
        assertTrue(recording.toString(), recording.contains("0"));

        // a snapshot is a new photo on the card, listed first, its thumbnail cached
        int before = photos();
        new SnapshotPathsRequest(app, answer()).requestSnapshotPaths();
        String taken = this.<com.mibetro.dashcam.model.mstar.SnapshotResult>await().getFrontCamPath();
        assertEquals(before + 1, photos());
        new HisiFileBrowserInteractor(app, answer()).requestPage("3", 1);
        HisiFileNode newest = this.<HisiFileBrowserResult>await().getFileNodeList().get(0);
        assertEquals(taken, newest.getPath() + newest.getName());
        // A one-slot array lets the lambda store the callback's paths; the generic array creation
        // compiles only with an unchecked warning.
        List<String>[] thumbs = new List[1];
        // Caches the thumbnail of the newest photo for type 47, module 47001 and this camera. The
        // callback hands back local file paths, and the first of them must be a non-empty file.
        AlbumThumbCacheManager.getInstance(app).cacheThumbsFromUrls(47, 47001, DEVICE_ID,
                Arrays.asList(AppConstants.getPhotoThumbUrl(newest)), paths -> thumbs[0] = paths);
        for (int i = 0; i < 500 && thumbs[0] == null; i++) {
            idle();
        }
        assertTrue(new File(thumbs[0].get(0)).length() > 0);

        // formatting empties the card
        new FormatSdCardRequest(app, answer()).send();
        assertEquals(Boolean.TRUE, await());
        // After formatting, the photo count read back is 0.
        assertEquals(0, photos());

        // the preview heartbeat connects; a camera that stops answering: the heartbeat and a request report it
        assertEquals(Boolean.TRUE, heartbeat());
        // Port 0 binds a free port, and the socket closes when the try block exits, so the host
        // now names a port with nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(DashCamServer.HOST_PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals(Boolean.FALSE, heartbeat());
        // Uses the screen as its context this time. With no camera listening, the error message
        // must be the dc_net_error string.
        new GetHisiMenu(screen, answer()).send();
        for (int i = 0; i < 500 && reply == null; i++) {
            idle();
        }
        assertEquals(2, reply.length);
        assertEquals(app.getString(R.string.dc_net_error), reply[1]);
    }

    /**
     * Waits up to 500 rounds of a 50 ms looper advance for the connect callback. It then stops the
     * heartbeat so it does not keep running into later calls, and returns null if the callback
     * never fired.
     */
    private Boolean heartbeat() throws InterruptedException {
        Boolean[] connected = new Boolean[1];
        ConnectionHeartbeatManager.getInstance(app).connect((ok, code) -> connected[0] = ok);
        for (int i = 0; i < 500 && connected[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        ConnectionHeartbeatManager.getInstance(app).stop();
        return connected[0];
    }

    @Test
    public void firmwarePushedInSegmentsIsInstalledOnlyWhenWhole() throws Exception {
        // Seed 7 makes the 2,500,000 firmware bytes the same on every run; the md5 is taken from
        // the file as written.
        File firmware = File.createTempFile("firmware", ".bin");
        byte[] data = new byte[2_500_000];
        new Random(7).nextBytes(data);
        Files.write(firmware.toPath(), data);
        String md5 = DashCamServer.md5(firmware);

        List<Long> progress = new ArrayList<>();
        Boolean[] finished = new Boolean[1];
        new HisiSegmentUploader(app, new HisiSegmentUploader.UploadListener() {
            @Override
            public void onProgress(long total, long sent) {
                progress.add(sent);
            }

            @Override
            public void onCancelled3() {
            }

            @Override
            public void onFinished(boolean done) {
                finished[0] = done;
            }
        }).startUpload(firmware, "FW_DR2200", md5, 0);
        for (int i = 0; i < 1000 && finished[0] == null; i++) {
            idle();
        }
        assertEquals(Boolean.TRUE, finished[0]);
        // The push goes in 1,048,576-byte segments, and progress is reported at the start, after
        // each full segment and at the end. 2,500,000 − 2 × 1,048,576 leaves a last segment of
        // 402,848 bytes.
        assertEquals(Arrays.asList(0L, 1_048_576L, 2_097_152L, 2_500_000L), progress);
        // The file the server holds must have the same md5 as the one sent, so the whole firmware
        // arrived.
        assertEquals(md5, DashCamServer.md5(DashCamServer.file("/sd/upgrade/FW_DR2200")));

        // another file's md5 is not what the camera holds: it refuses, and installs nothing
        new HisiOtaStatusInteractor(app, answer()).requestOtaStart("DR2200", "2.0.0", "0".repeat(32), 3);
        assertEquals("md5check", this.<HisiOtaStatus>await().getWrong());
        new HisiOtaStatusInteractor(app, answer()).requestOtaStatus("DR2200", "2.0.0", md5, 3);
        assertEquals("uploadfinished", this.<HisiOtaStatus>await().getWrong());
        new HisiOtaStatusInteractor(app, answer()).requestOtaStart("DR2200", "2.0.0", md5, 3);
        assertEquals("", this.<HisiOtaStatus>await().getWrong());
        new DeviceAttrRequest(app, answer()).requestDeviceAttr();
        assertEquals("2.0.0", this.<HisiDeviceAttr>await().getSoftversion());

        // the MStar family: the camera gives the chunk size and where to go on, the push installs the version
        new OtaStatusInteractor(app, answer()).request("2.1.0");
        Pair<Integer, Integer> plan = await();
        assertEquals(Pair.create(1_048_576, 0), plan);
        Boolean[] sent = new Boolean[1];
        new SegmentedUploader(app, new SegmentedUploader.UploadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(long total, long loaded) {
            }

            @Override
            public void onFinished(boolean success) {
                sent[0] = success;
            }
        }, plan.second).start(firmware, "SD_CarDV.bin", "2.1.0", plan.first);
        for (int i = 0; i < 1000 && sent[0] == null; i++) {
            idle();
        }
        assertEquals(Boolean.TRUE, sent[0]);
        // After the push check succeeds, the menu must show firmware 2.1.0, and a fresh status
        // request for 2.1.0 must return -1 as its first value.
        new OtaPushCheckInteractor(app, answer()).request("2.1.0");
        assertEquals(Boolean.TRUE, await());
        new GetMenuSettings(app, answer()).request();
        assertEquals("2.1.0", this.<MenuSettings>await().getFWversion());
        new OtaStatusInteractor(app, answer()).request("2.1.0");
        assertEquals(Integer.valueOf(-1), this.<Pair<Integer, Integer>>await().first);
    }

    @Test
    public void gpsTrackSyncDownloadsTheCardsTracksAndKeepsTheDrive() throws Exception {
        // The timestamp names this sync run's folder and is used again below to build the path of
        // the stored drives.
        long timestamp = System.currentTimeMillis();
        List<String> events = new ArrayList<>();
        new SyncPathManager("Mai2200HisiDashCam", DEVICE_ID, timestamp).start(new SyncCallback() {
            @Override
            public void onPrepare() {
                events.add("prepare");
            }

            @Override
            public void onConnecting() {
                events.add("connecting");
            }

            @Override
            public void onProgress(int progress, long speed) {
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }

            @Override
            public void onNoNewData() {
                events.add("no new data");
            }
        });
        // Waits until three callbacks have been recorded, then requires exactly prepare,
        // connecting and success in that order; an error, failure or no-new-data event would break
        // the match.
        for (int i = 0; i < 1000 && events.size() < 3; i++) {
            idle();
        }
        assertEquals(Arrays.asList("prepare", "connecting", "success"), events);
        // Exactly one drive file must appear under
        // allGpsDatas/<timestamp>/<DEVICE_ID>/segmentationGpsFiles in the app's files directory.
        File drives = new File(app.getFilesDir(), "allGpsDatas/" + timestamp + "/" + DEVICE_ID + "/segmentationGpsFiles");
        assertEquals(1, drives.list().length);
    }
}
