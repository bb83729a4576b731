/*
 * Fetches unread account notifications from getUnreadAccountNotify using a bare TokenRequestBody,
 * and returns the NotifyPage that fastjson parses from resultBodyObject. Unlike NotifyListRequest,
 * its messages are not passed through NotifyMsgConverter here.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class UnreadNotifyRequest extends ResponseCallback<NotifyPage> {

    public UnreadNotifyRequest(Context context, callback.ResponseCallback2<NotifyPage> callback) {
        super(context, callback);
    }

    @Override
    public NotifyPage parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), NotifyPage.class);
    }

    public void getUnreadNotifications() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/getUnreadAccountNotify",
                requestBody.toString(), this);
    }
}
