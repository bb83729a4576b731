/*
 * Creates a community feed post with either pictures or a video, both by posting a token request
 * body to the same createFeed endpoint. The created Feed is parsed from the reply's
 * resultBodyObject. Both builders mark the post open and add text, coordinates and poi. They add
 * tags only when the list has entries and differ only in the media fields they send.
 */
package community.feed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class FeedCreateService extends ResponseCallback<Feed> {
    public FeedCreateService(Context context, ResponseCallback2<Feed> callback) {
        super(context, callback);
    }

    /**
     * picIds is varargs, so calling with no ids yields an empty array and picIdList goes out as
     * []. Only an explicit null array skips the loop, and the empty list is still sent.
     */
    public void createFeedWithPictures(String coordinatesLat, String coordinatesLng, String poi, String text,
                                       List<String> tags, String... picIds) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("open", true);
        tokenRequestBody.addParam("text", text);
        // A null or empty tag list leaves the tags key out entirely; otherwise the tags are copied
        // in order, e.g. ["a","b"] becomes ["a","b"].
        if (tags != null && tags.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String tag : tags) {
                jsonArray.add(tag);
            }
            tokenRequestBody.addParam("tags", jsonArray);
        }

        // Unlike tags, picIdList is added on every call, so the key is present even with no
        // pictures.
        JSONArray picIdList = new JSONArray();
        if(picIds != null) {
            for (String picId : picIds) {
                picIdList.add(picId);
            }
        }
        tokenRequestBody.addParam("picIdList", picIdList);
        tokenRequestBody.addParam("coordinatesLat", coordinatesLat);
        tokenRequestBody.addParam("coordinatesLng", coordinatesLng);
        tokenRequestBody.addParam("poi", poi);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/createFeed", tokenRequestBody.toString(), this);
    }

    /**
     * Sends videoId and videoKey in place of a picture list, adds playbackRate as a float, and
     * never sends picIdList.
     */
    public void createVideoFeed(String coordinatesLat, String coordinatesLng, String poi, String text,
                                List<String> tags, String videoId, String videoKey, float playbackRate) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("open", true);
        tokenRequestBody.addParam("text", text);
        if (tags != null && tags.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String tag : tags) {
                jsonArray.add(tag);
            }
            tokenRequestBody.addParam("tags", jsonArray);
        }
        tokenRequestBody.addParam("videoId", videoId);
        tokenRequestBody.addParam("videoKey", videoKey);
        tokenRequestBody.addParam("coordinatesLat", coordinatesLat);
        tokenRequestBody.addParam("coordinatesLng", coordinatesLng);
        tokenRequestBody.addParam("poi", poi);
        tokenRequestBody.addParam("playbackRate", playbackRate);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/createFeed", tokenRequestBody.toString(), this);
    }

    @Override
    public Feed parseResponse(JSONObject response) {
        // Both create methods share this parse, so a picture post and a video post return the same
        // Feed type.
        return JSON.parseObject(response.optString("resultBodyObject"), Feed.class);
    }
}
