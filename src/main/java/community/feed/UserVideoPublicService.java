/*
 * Fetches a public video's details with a GET, placing videoId at the end of the path, and parses
 * the reply into a FeedVideo.
 */
package community.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.FeedVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class UserVideoPublicService extends ResponseCallback<FeedVideo> {
    public UserVideoPublicService(Context context, ResponseCallback2<FeedVideo> callback) {
        super(context, callback);
    }

    @Override
    public FeedVideo parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), FeedVideo.class);
    }

    public void requestPublicVideo(String videoId) {
        AppConfigs.Interfaces interfaces = AppConfigManager.getInstance().getAppConfigs().interfaces;
        // The URL is the configured host, the path and the id; a null videoId becomes the text
        // "null" in the path. No body is sent.
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserVideoPublic/" + videoId;
        getStorage().get(url, this, false, true);
    }
}
