/*
 * Fetches the notification stream from getAccountNotifyStream using a bare TokenRequestBody.
 * parseResponse parses resultBodyObject directly into a NotifyMsg list with fastjson. It runs each
 * message through NotifyMsgConverter, which changes them in place, and returns that same list.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class NotifyStreamRequest extends ResponseCallback<List<NotifyMsg>> {

    public NotifyStreamRequest(Context context, callback.ResponseCallback2<List<NotifyMsg>> callback) {
        super(context, callback);
    }

    @Override
    public List<NotifyMsg> parseResponse(JSONObject response) {
        // Here the body is a plain array rather than a NotifyPage wrapper. A null list is returned
        // as it is, without any conversion.
        List<NotifyMsg> list = JSON.parseArray(response.optString("resultBodyObject"), NotifyMsg.class);
        if (list != null) {
            for (NotifyMsg msg : list) {
                NotifyMsgConverter.getInstance(context).convertMessage(msg);
            }
        }
        return list;
    }

    public void getNotifyStream() {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAccountNotifyStream",
                requestBody.toString(), this);
    }

}
