package com.mibetro.midrive.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.DeviceDetailRequest;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.StartTestSupport;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.base.model.TokenRequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import callback.ResponseCallback2;
import stubserver.CloudServer;

/**
 * A cloud request (the air purifier's device detail) sent by the app's network service to the
 * cloud stand-in, and the replies its ResponseCallback turns into business callbacks or hands to the
 * app (login expired, account removed), in the app as it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestSupport.LaterRunApp.class)
public class ResponseCallbackTest {

    /** Defines only onFailure, as about 90 implementations do. */
    static class FailureOnly implements ResponseCallback2<DeviceWholeDetail> {
        DeviceWholeDetail response;
        Integer code;

        @Override
        public void onResponse(DeviceWholeDetail response) {
            this.response = response;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
        }
    }

    /** Defines onError, as most implementations do (its onFailure does nothing). */
    static class ErrorOnly extends FailureOnly {
        @Override
        public void onError(int code, String msg) {
            this.code = code;
        }

        @Override
        public void onFailure(int code, String msg) {
        }
    }

    private final MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void cloud() {
        StartTestSupport.startCloud();
    }

    @Before
    public void setUp() throws Exception {
        // the app's start registers the config provider the requests look up through ARouter
        StartTestSupport.awaitStarted(app);
        StartTestSupport.lastStartedScreen(app);
        StartTestSupport.resetCloud();
    }

    /** Until the callback or the app (a screen it opens) has the reply. */
    private void await(FailureOnly cb) throws InterruptedException {
        for (int i = 0; i < 1000 && cb.code == null && cb.response == null && shadowOf(app).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private String detailBody() {
        TokenRequestBody body = new TokenRequestBody(app);
        body.addParam("deviceId", "dev-1");
        return body.toString();
    }

    @Test
    public void signedRequestIsAcceptedAndLoginExpiryOpensLogin() throws Exception {
        FailureOnly cb = new FailureOnly();
        DeviceDetailRequest request = new DeviceDetailRequest(app, cb);
        request.getStorage().postJson(CloudServer.start() + "/offlineDeviceApi/V2/getDeviceDetail", detailBody(), request);
        await(cb);
        // no session: the stand-in passed the signature and answered 500001; the app's logout hook opens login
        assertEquals(LoginActivity.class.getName(), StartTestSupport.lastStartedScreen(app));
        assertNull(cb.code);
        assertNull(cb.response);
    }

    @Test
    public void wronglySignedRequestIsRefusedToOnFailure() throws Exception {
        com.alibaba.fastjson.JSONObject body = JSON.parseObject(detailBody());
        body.put("ts", body.getLongValue("ts") + 1);
        FailureOnly cb = new FailureOnly();
        DeviceDetailRequest request = new DeviceDetailRequest(app, cb);
        request.getStorage().postJson(CloudServer.start() + "/offlineDeviceApi/V2/getDeviceDetail", body.toJSONString(), request);
        await(cb);
        assertEquals(Integer.valueOf(501600), cb.code);
        assertNull(StartTestSupport.lastStartedScreen(app));
    }

    @Test
    public void unparsableBodyReachesOnErrorAsParseError() throws Exception {
        ErrorOnly cb = new ErrorOnly();
        DeviceDetailRequest request = new DeviceDetailRequest(app, cb);
        // the config file is a signature followed by JSON: not a JSON object
        request.getStorage().getWithCache(CloudServer.start() + "/config/app_config.json", request, false, false);
        await(cb);
        assertEquals(Integer.valueOf(-4), cb.code);
    }

    @Test
    public void successIsParsedAndAccountRemovalGoesToTheApp() throws Exception {
        FailureOnly cb = new FailureOnly();
        DeviceDetailRequest request = new DeviceDetailRequest(app, cb);
        request.onResponse(new JSONObject("{\"error\":false,\"errorCode\":0,\"resultBodyObject\":{\"dbDevice\":{\"deviceId\":\"dev-1\",\"type\":19}}}"));
        assertEquals("dev-1", cb.response.getDbDevice().getDeviceId());
        assertEquals(Integer.valueOf(19), cb.response.getDbDevice().getType());

        FailureOnly removed = new FailureOnly();
        new DeviceDetailRequest(app, removed).onResponse(new JSONObject("{\"error\":true,\"errorCode\":500006,\"resultBodyObject\":{\"deleteDate\":1700000000000}}"));
        Intent closed = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountClosedActivity.class.getName(), closed.getComponent().getClassName());
        assertEquals(1700000000000L, closed.getLongExtra("delete_time", -1));
        assertTrue(removed.code == null && removed.response == null);
    }
}
