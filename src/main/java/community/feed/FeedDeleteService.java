/*
 * Deletes a feed post by id through a token request body and reports the server's boolean result.
 */
package community.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class FeedDeleteService extends ResponseCallback<Boolean> {
    public FeedDeleteService(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void deleteFeed(String feedId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // open is sent as false here, while FeedCreateService sends true.
        tokenRequestBody.addParam("open", false);
        tokenRequestBody.addParam("id", feedId);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/deleteFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // optBoolean gives false when resultBodyObject is missing or cannot be read as a boolean,
        // and a null response also yields false. So false covers both a refusal and an unreadable
        // reply.
        if (response != null) {
            return response.optBoolean("resultBodyObject");
        }
        return false;
    }
}
