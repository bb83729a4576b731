/*
 * Asks the server to delete one device monitor video by its id and reports the outcome as a
 * boolean.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class DeleteMonitorVideoService extends ResponseCallback<Boolean> {
    public DeleteMonitorVideoService(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // Without an explicit fallback, optBoolean yields false when resultBodyObject is missing
        // or not a boolean.
        return obj.optBoolean("resultBodyObject");
    }

    public void deleteMonitorVideo(String videoId) {
        TokenRequestBody request = new TokenRequestBody(context);
        // Only videoId is added; the token fields come from TokenRequestBody.
        request.addParam("videoId", videoId);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3"
                + "/deleteDeviceMonitorVideoByVideoId", request.toString(), this);
    }
}
