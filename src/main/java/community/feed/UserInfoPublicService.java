/*
 * Fetches a user's public profile with a GET whose path ends in the user id and parses the reply
 * into Feed.FeedUserInfo.
 */
package community.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class UserInfoPublicService extends ResponseCallback<Feed.FeedUserInfo> {
    public UserInfoPublicService(Context context, ResponseCallback2<Feed.FeedUserInfo> callback) {
        super(context, callback);
    }

    @Override
    public Feed.FeedUserInfo parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), Feed.FeedUserInfo.class);
    }

    public void requestPublicUserInfo(Long userId) {
        // The id is joined in by string concatenation, so userId 42 gives .../getUserInfoPublic/42
        // and null gives .../getUserInfoPublic/null. No request body is built.
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserInfoPublic/" + userId;
        getStorage().get(url, this, false, true);
    }
}
