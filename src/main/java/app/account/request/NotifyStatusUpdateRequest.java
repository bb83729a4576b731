/*
 * Posts a list of notification ids with a fixed status value to the account service and returns
 * the boolean resultBodyObject of the reply, which is false when the key is absent.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyUpdateStatusRequsetBody;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class NotifyStatusUpdateRequest extends ResponseCallback<Boolean> {

    public NotifyStatusUpdateRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return response.optBoolean("resultBodyObject");
    }

    public void updateNotifyStatus(List<Long> notifys) {
        TokenRequestBody body = new TokenRequestBody(context);
        NotifyUpdateStatusRequsetBody statusRequsetBody = new NotifyUpdateStatusRequsetBody();
        // Each call sends status "2" as a string; this method takes no status argument.
        statusRequsetBody.setStatus("2");
        statusRequsetBody.setListId(notifys);
        // fastjson turns the bean into its JSONObject form, and addParams merges those fields into
        // the token body, so the bean's property names become the request keys.
        body.addParams((com.alibaba.fastjson.JSONObject) JSON.toJSON(statusRequsetBody));
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/updateNotifyStatus", body.toString(), this);
    }

}
