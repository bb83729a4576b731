/*
 * Looks up OTA firmware information for a device from the version service and keeps a per-device
 * copy in DeviceDatabase. Each check method first stores deviceId and channel in fields. All of
 * them except checkRomForCategory then hand a cached entry straight to the callback if it was
 * queried under five seconds ago. Otherwise the method posts a TokenRequestBody to the account's
 * checkNewRomFromApp endpoint with this object as the handler. parseResponse reads the stored
 * fields back, so they always reflect the most recent check call.
 */
package com.mibetro.dashcam.interactor.versionapi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.RouterUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class OtaVersionQuery extends ResponseCallback<DBDeviceOtaInfo> {

    /**
     * Per-device OTA cache: the check methods read it synchronously, and parseResponse writes to
     * it on an io thread.
     */
    private final DeviceDatabase cacheManager;
    /**
     * Set by every check method before it posts, then copied onto the parsed entry in
     * parseResponse.
     */
    private String deviceId;
    private Long channel;

    public OtaVersionQuery(Context context, ResponseCallback2<DBDeviceOtaInfo> callback) {
        super(context, callback);
        cacheManager = DeviceDatabase.getInstance(context);
    }

    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject response) {
        DBDeviceOtaInfo obj = JSON.parseObject(response.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (obj != null) {
            obj.setDeviceId(deviceId);
            obj.setChannel(channel);
            obj.setQueryTime(System.currentTimeMillis());
        }
        // The save runs on RxJava's io scheduler and is not awaited, so the entry is returned
        // before it is written. saveDeviceOtaInfo is called even when parsing gave null.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter e) throws Exception {
                cacheManager.saveDeviceOtaInfo(obj);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return obj;
    }

    public void checkRomForDevice(Long deviceChannel, Integer deviceType, Integer deviceModule, String deviceId, String baseVersion, String baseSubversion, int deviceCategory) {
        this.deviceId = deviceId;
        this.channel = deviceChannel;

        // Cache shortcut. With a queryTime of 10,000 ms and a current time of 13,000 ms, the gap
        // is 3,000 ms, which is under 5,000, so the cached entry goes to the callback and no
        // request is sent. At 16,000 ms the request goes out. Math.abs also treats a queryTime up
        // to five seconds in the future as fresh.
        DBDeviceOtaInfo deviceOtaInfo = cacheManager.getDeviceOtaInfo(deviceId);
        if (deviceOtaInfo != null && deviceOtaInfo.getQueryTime() != null
                && Math.abs(System.currentTimeMillis() - deviceOtaInfo.getQueryTime()) < 5_000L) {
            callback.onResponse(deviceOtaInfo);
            return;
        }

        TokenRequestBody requestBody = new TokenRequestBody(context);
        // A null deviceType leaves channel, type and module out of the body altogether.
        if (deviceType != null) {
            requestBody.addParam("deviceChannel", deviceChannel);
            requestBody.addParam("deviceType", deviceType);
            requestBody.addParam("deviceModule", deviceModule);
        }
        requestBody.addParam("baseVersion", baseVersion);
        requestBody.addParam("baseSubversion", baseSubversion);
        // A positive deviceCategory sends the real category and deviceId. Zero or a negative value
        // sends both keys with empty-string values.
        if (deviceCategory > 0) {
            requestBody.addParam("deviceCategory", deviceCategory);
            requestBody.addParam("deviceId", deviceId);
        } else {
            requestBody.addParam("deviceId", "");
            requestBody.addParam("deviceCategory", "");
        }
        // The endpoint path is prefixed with the account name from the IConfigProvide service,
        // looked up through RouterUtils.
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        getStorage().post(configProvide.getAccountName() + "/versionApi/V3/checkNewRomFromApp", requestBody.toString(), this);
    }

    public void checkRomForModule(String deviceId, Long deviceChannel, Integer deviceType, Integer deviceModule, String baseVersion) {
        this.deviceId = deviceId;
        this.channel = deviceChannel;

        DBDeviceOtaInfo deviceOtaInfo = cacheManager.getDeviceOtaInfo(deviceId);
        if (deviceOtaInfo != null && deviceOtaInfo.getQueryTime() != null
                && Math.abs(System.currentTimeMillis() - deviceOtaInfo.getQueryTime()) < 5_000L) {
            callback.onResponse(deviceOtaInfo);
            return;
        }
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("baseVersion", baseVersion);
        // Module checks always send baseSubversion "a" and deviceCategory 2, whatever the caller
        // passes.
        requestBody.addParam("baseSubversion", "a");
        requestBody.addParam("deviceCategory", 2);
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        getStorage().post(configProvide.getAccountName() + "/versionApi/V3/checkNewRomFromApp", requestBody.toString(), this);
    }

    public void checkRomForCategory(String deviceId, Long deviceChannel, Integer deviceType, Integer deviceModule) {
        this.deviceId = deviceId;
        this.channel = deviceChannel;

        // Unlike the other checks, this one skips the cache and always posts. It sends category 3
        // with an empty baseVersion and an empty deviceId.
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("deviceCategory", 3);
        requestBody.addParam("baseVersion", "");
        requestBody.addParam("baseSubversion", "a");
        requestBody.addParam("deviceId", "");
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        getStorage().post(configProvide.getAccountName() + "/versionApi/V3/checkNewRomFromApp", requestBody.toString(), this);
    }

    public void checkRomForMaster(String deviceId, String masterDeviceId, Long deviceChannel, Integer deviceType, Integer deviceModule, String baseVersion) {
        this.deviceId = deviceId;
        this.channel = deviceChannel;

        DBDeviceOtaInfo deviceOtaInfo = cacheManager.getDeviceOtaInfo(deviceId);
        if (deviceOtaInfo != null && deviceOtaInfo.getQueryTime() != null
                && Math.abs(System.currentTimeMillis() - deviceOtaInfo.getQueryTime()) < 5_000L) {
            callback.onResponse(deviceOtaInfo);
            return;
        }

        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceChannel", deviceChannel);
        requestBody.addParam("deviceType", deviceType);
        requestBody.addParam("deviceModule", deviceModule);
        requestBody.addParam("baseVersion", baseVersion);
        requestBody.addParam("baseSubversion", "a");
        // Identifies the device through masterDeviceId with masterDeviceCategory 2 and sends no
        // deviceId or deviceCategory keys, although the cache check above is still keyed by
        // deviceId.
        requestBody.addParam("masterDeviceId", masterDeviceId);
        requestBody.addParam("masterDeviceCategory", 2);
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        getStorage().post(configProvide.getAccountName() + "/versionApi/V3/checkNewRomFromApp", requestBody.toString(), this);
    }
}
