/*
 * Posts a comment on a feed, either plainly or with a target user id, and reports the server's
 * boolean result. Both methods post to the same replyFeed endpoint.
 */
package community.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class FeedReplyService extends ResponseCallback<Boolean> {
    public FeedReplyService(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // A missing, non-boolean or null reply all come back as false, so false does not tell a
        // refusal from a bad reply.
        if (response != null) {
            return response.optBoolean("resultBodyObject");
        }
        return false;
    }

    public void replyToFeed(String feedId, String text) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", text);
        tokenRequestBody.addParam("feedId", feedId);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/replyFeed", tokenRequestBody.toString(), this);
    }

    /**
     * The only difference from replyToFeed is the added toUserId parameter; text and feedId are
     * sent the same way.
     */
    public void replyToUser(String feedId, String text, Long toUserId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", text);
        tokenRequestBody.addParam("feedId", feedId);
        tokenRequestBody.addParam("toUserId", toUserId);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/replyFeed", tokenRequestBody.toString(), this);
    }
}
