/*
 * Reports that a video was played for a number of seconds, along with channel details read from
 * the application. Any reply that reaches parseResponse counts as success.
 */
package community.feed;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback2;

public class VideoPlayedReportService extends ResponseCallback<Boolean> {
    public VideoPlayedReportService(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return true;
    }

    public void reportVideoPlayed(String videoId, int sec) {
        // A plain org.json JSONObject is used instead of TokenRequestBody, so at most the five
        // keys put here are sent. Putting a null value removes its key.
        JSONObject tokenRequestBody = new JSONObject();
        try {
            tokenRequestBody.put("videoId", videoId);
            tokenRequestBody.put("sec", sec);
            tokenRequestBody.put("deviceType", BaseApplication.fromContext(context).getChannelCategory());
            tokenRequestBody.put("deviceModule", BaseApplication.fromContext(context).getChannelType());
            tokenRequestBody.put("deviceChannel", BaseApplication.fromContext(context).getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/videoPlayed", tokenRequestBody.toString(), this);
    }
}
