/*
 * Asks the server whether a newer ROM version exists for one device, keeping the per-device result
 * in DatabaseService. requestNewRomCheck first looks up the stored DBDeviceOtaInfo and returns it
 * when it is fresh enough; otherwise it posts the device and version fields to
 * /versionApi/V2/checkNewRomFromApp on the configured host. parseResponse maps resultBodyObject to
 * DBDeviceOtaInfo, tags it with the deviceId saved by the latest requestNewRomCheck call, and
 * stores it. deviceId is a single field, so two overlapping calls on one instance would save the
 * first reply under the second device's id.
 */
package ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import org.json.JSONObject;

import callback.ResponseCallback2;
import app.tirepressure.TirePressureHelper;

public class DeviceOtaInfoRequest extends ResponseCallback<DBDeviceOtaInfo> {

    private String deviceId;
    private DatabaseService deviceInfoManager;

    public DeviceOtaInfoRequest(Context context, ResponseCallback2<DBDeviceOtaInfo> callback) {
        super(context, callback);
        // The store fetched here is used both to read the cached entry and to save each parsed
        // reply.
        deviceInfoManager = DatabaseService.getInstance(context);
    }

    public void requestNewRomCheck(Long channel,
                                   Integer deviceType,
                                   Integer deviceModule,
                                   String deviceId,
                                   String baseVersion,
                                   String baseSubversion) {
        this.deviceId = deviceId;
        // deviceId is recorded before the cache check, so a cache hit updates it too. A missing
        // entry, or one without a queryTime, always leads to a request; an entry queried 3000 ms
        // ago is returned, while one queried 5000 ms ago is requested again.
        DBDeviceOtaInfo dbDeviceOtaInfo = deviceInfoManager.getDeviceOtaInfo(deviceId);
        // A cached result younger than five seconds is returned without a request
        if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getQueryTime() != null && System.currentTimeMillis() - dbDeviceOtaInfo.getQueryTime() < 5000) {
            // The cached object is delivered synchronously on the calling thread, and no body is
            // built or posted.
            callback.onResponse(dbDeviceOtaInfo);
            return;
        }


        TokenRequestBody requestBody = new TokenRequestBody(context);


        // A null deviceType skips the channel, deviceType and deviceModule together, while
        // deviceId and both version fields are always sent.
        if (deviceType != null) {
            // The channel is set on the body only when isVersionSupported returns false for it.
            if (!TirePressureHelper.isVersionSupported(channel)) {
                requestBody.setChannel(channel);
            }

            requestBody.addParam("deviceType", deviceType);
            requestBody.addParam("deviceModule", deviceModule);
        }

        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("baseVersion", baseVersion);
        requestBody.addParam("baseSubversion", baseSubversion);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/versionApi/V2/checkNewRomFromApp", requestBody.toString(), this);

    }


    /**
     * A null parse result is returned without saving; otherwise the object returned by
     * saveDeviceOtaInfo replaces the parsed one.
     */
    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject response) {
        DBDeviceOtaInfo uploadToken = JSON.parseObject(response.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (uploadToken != null) {
            uploadToken.setDeviceId(deviceId);
            uploadToken = deviceInfoManager.saveDeviceOtaInfo(uploadToken);
        }
        return uploadToken;

    }
}
