/*
 * Fetches one park monitor video by its id from getDeviceMonitorVideoByVideoId, and parses
 * resultBodyObject into a ParkMonitorVideo with fastjson. The body is a TokenRequestBody plus a
 * videoId parameter.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class MonitorVideoRequest extends ResponseCallback<ParkMonitorVideo> {

    public MonitorVideoRequest(Context context, callback.ResponseCallback2<ParkMonitorVideo> callback) {
        super(context, callback);
    }

    @Override
    public ParkMonitorVideo parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), ParkMonitorVideo.class);
    }

    public void getMonitorVideoById(String videoId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // videoId is added as given, with no null or empty check here.
        requestBody.addParam("videoId", videoId);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoByVideoId",
                requestBody.toString(), this);
    }
}
