/*
 * Fetches firmware update information for one device, serving a stored copy when it is recent and
 * otherwise posting a check to the server. requestOtaInfo records the device id and reads the
 * stored record first. On a miss the reply arrives through parseResponse, which stamps that same
 * id on the parsed record, saves it through DatabaseService and returns the saved object. So
 * parseResponse relies on requestOtaInfo having run first on the same instance.
 */
package airpurifier.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class DeviceOtaInfoService extends ResponseCallback<DBDeviceOtaInfo> {

    /**
     * Written by each requestOtaInfo call and read in parseResponse; if two requests overlap, the
     * reply is stamped with whichever id was set last.
     */
    private String deviceId;
    private DatabaseService deviceInfoManager;

    public DeviceOtaInfoService(Context context, ResponseCallback2<DBDeviceOtaInfo> callback) {
        super(context, callback);
        deviceInfoManager = DatabaseService.getInstance(context);
    }

    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject response) {
        DBDeviceOtaInfo deviceOtaInfo = JSON.parseObject(response.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (deviceOtaInfo != null) {
            deviceOtaInfo.setDeviceId(deviceId);
            // The callback gets the object returned by saveDeviceOtaInfo, not the freshly parsed
            // one.
            deviceOtaInfo = deviceInfoManager.saveDeviceOtaInfo(deviceOtaInfo);
        }
        return deviceOtaInfo;
    }


    public void requestOtaInfo(Long channel, Integer deviceType, Integer deviceModule, String deviceId, String baseVersion, String baseSubversion) {
        this.deviceId = deviceId;
        DBDeviceOtaInfo dbDeviceOtaInfo = deviceInfoManager.getDeviceOtaInfo(deviceId);
        // A cached result younger than five seconds is returned without a request
        if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getQueryTime() != null && (System.currentTimeMillis() - dbDeviceOtaInfo.getQueryTime() < 1000 * 5)) {
            // Example: if queryTime was 3000 ms ago, 3000 < 5000 and the stored record goes
            // straight to the callback without parseResponse. At 6000 ms ago the request is sent.
            callback.onResponse(dbDeviceOtaInfo);
            return;
        }
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Channel, deviceType and deviceModule are sent only when deviceType is non-null. The
        // channel is further skipped when PluginUtils judges it invalid, and deviceModule is added
        // even if null.
        if (deviceType != null) {
            if (!airpurifier.config.PluginUtils.isInvalidChannel(channel)) {
                tokenRequestBody.setChannel(channel);
            }
            tokenRequestBody.addParam("deviceType", deviceType);
            tokenRequestBody.addParam("deviceModule", deviceModule);
        }
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("baseVersion", baseVersion);
        tokenRequestBody.addParam("baseSubversion", baseSubversion);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/versionApi/V2/checkNewRomFromApp", tokenRequestBody.toString(), this);
    }
}
