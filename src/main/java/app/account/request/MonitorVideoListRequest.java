/*
 * Loads park monitor videos, PAGE_SIZE at a time, from getDeviceMonitorVideoList, and parses
 * resultBodyObject as a list of ParkMonitorVideo with fastjson. getMonitorVideos sends only the
 * page count. getMonitorVideosSince adds a lastTs value to the same body.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class MonitorVideoListRequest extends ResponseCallback<List<ParkMonitorVideo>> {
    /**
     * Both methods send this value under the pageCount key.
     */
    public static final int PAGE_SIZE = 10;

    public MonitorVideoListRequest(Context context, callback.ResponseCallback2<List<ParkMonitorVideo>> callback) {
        super(context, callback);
    }

    @Override
    public List<ParkMonitorVideo> parseResponse(JSONObject response) {
        return JSON.parseArray(response.optString("resultBodyObject"), ParkMonitorVideo.class);
    }

    public void getMonitorVideos() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("pageCount", PAGE_SIZE);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoList",
                requestBody.toString(), this);
    }

    public void getMonitorVideosSince(long lastTs) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("pageCount", PAGE_SIZE);
        // lastTs is a primitive long, so it is always sent, unlike the nullable times in the
        // device list requests.
        requestBody.addParam("lastTs", lastTs);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoList",
                requestBody.toString(), this);
    }
}
