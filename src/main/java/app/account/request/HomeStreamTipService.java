/*
 * Loads the home stream of tips in pages of PAGE_SIZE. loadHomeStream gets the first page and
 * loadHomeStreamAfter the page after a given tip id. Both use the same endpoint, and parseResponse
 * turns either reply into a list.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class HomeStreamTipService extends ResponseCallback<List<DBAccountHomeStreamTip>> {
    public HomeStreamTipService(Context context,
                                 ResponseCallback2<List<DBAccountHomeStreamTip>> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public List<DBAccountHomeStreamTip> parseResponse(JSONObject obj) {
        List<DBAccountHomeStreamTip> parsed =
                JSON.parseArray(obj.optString("resultBodyObject"), DBAccountHomeStreamTip.class);
        // Never returns null: a null parse becomes an empty list. A parsed list is copied into a
        // new ArrayList, so callers get a modifiable list of their own.
        List<DBAccountHomeStreamTip> data = parsed == null
                ? new ArrayList<DBAccountHomeStreamTip>() : new ArrayList<DBAccountHomeStreamTip>(parsed);
        return data;
    }

    /**
     * Sent as the string "20" in the count param of both requests.
     */
    public final static int PAGE_SIZE = 20;

    public void loadHomeStream() {
        TokenRequestBody request = new TokenRequestBody(context);
        request.addParam("count", String.valueOf(PAGE_SIZE));
        getStorage().post(AppConfigManager.getInstance().getHost() + "/homepageApi"
                + "/generateHomepageStream", request.toString(), this);
    }

    public void loadHomeStreamAfter(long lastId) {
        TokenRequestBody request = new TokenRequestBody(context);
        // Numbers go as text, e.g. lastId 57 is sent as "57" alongside the same page size.
        request.addParam("lastTipId", String.valueOf(lastId));
        request.addParam("count", String.valueOf(PAGE_SIZE));
        getStorage().post(AppConfigManager.getInstance().getHost() + "/homepageApi"
                + "/generateHomepageStream", request.toString(), this);
    }

}
