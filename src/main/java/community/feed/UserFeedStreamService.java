/*
 * Requests a page of feeds from the getFeedForUserCreated endpoint, FEED_PAGE_SIZE at a time. A
 * creation timestamp can be passed as the cursor for later pages. The reply's resultBodyObject is
 * parsed into a FeedStream.
 */
package community.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedStream;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class UserFeedStreamService extends ResponseCallback<FeedStream> {
    public UserFeedStreamService(Context context, ResponseCallback2<FeedStream> callback) {
        super(context, callback);
    }

    @Override
    public FeedStream parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), FeedStream.class);
    }

    /**
     * Ten feeds per request, twice the page size FeedReplyListService uses for comments.
     */
    public final static int FEED_PAGE_SIZE = 10;

    public void requestUserFeeds(Long lastCreateTs) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // A null lastCreateTs leaves the key out, so only size is sent.
        if (lastCreateTs != null) {
            tokenRequestBody.addParam("lastCreateTs", lastCreateTs);
        }
        tokenRequestBody.addParam("size", FEED_PAGE_SIZE);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/getFeedForUserCreated", tokenRequestBody.toString(), this);
    }
}
