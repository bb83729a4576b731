/*
 * Fetches the home-screen hero adverts for the current channel and turns the server's JSON reply
 * into a list of DBValidAdvertHomeHero objects. requestValidAdvertHeroes builds a token body with
 * the channel id, category and type. It then posts the body and passes this object as the
 * callback, so the reply is read by parseResponse.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertHomeHeroRequest extends ResponseCallback<List<DBValidAdvertHomeHero>> {


    public AdvertHomeHeroRequest(Context context, callback.ResponseCallback2<List<DBValidAdvertHomeHero>> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public List<DBValidAdvertHomeHero> parseResponse(JSONObject response) {
        List<DBValidAdvertHomeHero> heroes = new ArrayList<>();
        // optJSONArray yields null when resultBodyObject is absent or is not an array; the loop is
        // then skipped and an empty list comes back, never null.
        JSONArray array = response.optJSONArray("resultBodyObject");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An element that is not an object throws here, is logged and skipped, and the
                    // loop goes on. For example, with three entries where the second is a number,
                    // two heroes are returned. Missing keys read as empty strings through
                    // optString.
                    JSONObject object = array.getJSONObject(i);
                    DBValidAdvertHomeHero hero = new DBValidAdvertHomeHero();
                    hero.setLinkUrl(object.optString("redirUrl"));
                    hero.setPicUrl(object.optString("picUrl"));
                    hero.setTitle(object.optString("title"));
                    hero.setAdvertisementId(object.optString("advertisementId"));
                    heroes.add(hero);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return heroes;
    }

    public void requestValidAdvertHeroes() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
        requestBody.addParam("type", MiDrive.getInstanceFrom(context).getChannelCategory());
        requestBody.addParam("module", MiDrive.getInstanceFrom(context).getChannelType());
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getValidAdvertHomeHero", requestBody.toString(), this);
    }
}
