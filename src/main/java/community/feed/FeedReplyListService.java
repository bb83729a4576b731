/*
 * Loads comments on a feed a page at a time. Each request asks for REPLY_PAGE_SIZE items and can
 * carry a timestamp cursor. The reply's resultBodyObject is parsed as a FeedComment list.
 */
package community.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedComment;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class FeedReplyListService extends ResponseCallback<List<FeedComment>> {
    public FeedReplyListService(Context context, ResponseCallback2<List<FeedComment>> callback) {
        super(context, callback);
    }

    @Override
    public List<FeedComment> parseResponse(JSONObject response) {
        return JSON.parseArray(response.optString("resultBodyObject"), FeedComment.class);
    }

    /**
     * Five comments per request, sent as the size parameter.
     */
    public final static int REPLY_PAGE_SIZE = 5;

    public void requestReplies(String feedId, Long lastReplyTs) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // A null lastReplyTs leaves the cursor out entirely. A non-null value is sent under the
        // key lastCreateTs, not lastReplyTs.
        if(lastReplyTs != null) {
            tokenRequestBody.addParam("lastCreateTs", lastReplyTs);
        }
        tokenRequestBody.addParam("size", REPLY_PAGE_SIZE);
        tokenRequestBody.addParam("feedId", feedId);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/getReplyForFeed", tokenRequestBody.toString(), this);
    }
}
