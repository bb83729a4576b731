/*
 * Asks the server for an advert page and returns the reply's resultBodyObject as a raw string, or
 * an empty string when it is absent.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class AdvertPageRequest extends ResponseCallback<String> {

    public AdvertPageRequest(Context context, callback.ResponseCallback2<String> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public String parseResponse(JSONObject response) {
        return response.optString("resultBodyObject");
    }

    public void requestAdvertPage(String url) {
        getStorage().post(AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPageByclient", url.substring(url.lastIndexOf("/") + 1), this);
    }
}
