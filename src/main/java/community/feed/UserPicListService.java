/*
 * Fetches public pictures for a list of ids with one GET request and parses the reply's
 * resultBodyObject as a FeedPic list.
 */
package community.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class UserPicListService extends ResponseCallback<List<FeedPic>> {
    public UserPicListService(Context context, ResponseCallback2<List<FeedPic>> callback) {
        super(context, callback);
    }

    @Override
    public List<FeedPic> parseResponse(JSONObject response) {
        return JSON.parseArray(response.optString("resultBodyObject"), FeedPic.class);
    }

    public void requestPublicPics(List<String> ids) {
        // Puts "&" between ids in one path segment, e.g. ["a","b","c"] gives a&b&c. An empty list
        // leaves the URL ending in a slash, a null list throws at ids.size(), and ids are not
        // URL-encoded.
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < ids.size(); i++) {
            params.append((i == 0 ? "" : "&") + ids.get(i));
        }
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserPicListPublic/" +params.toString();
        getStorage().get(url, this, false, true);
    }
}
