/*
 * Loads one page of home-screen stream tips for the current channel's category and type, and
 * returns them as a list. The caller drives the paging: requestHomeStreams sends the id of the
 * last tip it already holds and asks for PAGE_SIZE more.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeStreamTipsRequest extends ResponseCallback<List<DBAccountHomeStreamTip>> {

    /**
     * Number of tips asked for on each call, sent as the count parameter.
     */
    public static final int PAGE_SIZE = 10;

    public HomeStreamTipsRequest(Context context, callback.ResponseCallback2<List<DBAccountHomeStreamTip>> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public List<DBAccountHomeStreamTip> parseResponse(JSONObject response) {
        List<DBAccountHomeStreamTip> tips = JSON.parseArray(response.optString("resultBodyObject"),
                DBAccountHomeStreamTip.class);
        // A null parse result becomes an empty list, and a non-null one is copied into a new
        // ArrayList, so the caller always receives a non-null ArrayList.
        return tips == null ? new ArrayList<DBAccountHomeStreamTip>() : new ArrayList<>(tips);
    }

    public void requestHomeStreams(long lastId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("type", MiDrive.getInstanceFrom(context).getChannelCategory());
        requestBody.addParam("module", MiDrive.getInstanceFrom(context).getChannelType());
        requestBody.addParam("lastTipId", lastId);
        requestBody.addParam("count", PAGE_SIZE);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/homepageApi/loadHomepageStreams", requestBody.toString(), this);
    }


}
