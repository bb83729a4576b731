/*
 * Sends post text to the checkFeedText endpoint in a token request body and reports true to the
 * callback whenever a reply reaches parseResponse.
 */
package community.feed;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class FeedTextCheckService extends ResponseCallback<Boolean> {
    public FeedTextCheckService(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // The reply body is not read, so the result does not carry the outcome of the text check
        // itself.
        return true;
    }

    public void checkFeedText(String content) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", content);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/communityApi/checkFeedText", tokenRequestBody.toString(), this);
    }
}
