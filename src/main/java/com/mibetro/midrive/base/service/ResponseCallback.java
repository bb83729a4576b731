/*
 * Adapts a JSON network response into a typed result for a business-level ResponseCallback2.
 * onResponse first drops the response if the context is gone, then parses it into
 * MidriveHttpResponse and on success passes the subclass's parseResponse result on. Two error
 * codes trigger app-wide hooks instead, and all other failures go through onFailure to
 * callback.onError with a localized message. Subclasses supply parseResponse and may override
 * getHeaders; the loading, silent and version values are only stored and returned here.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.MidriveHttpResponse;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ErrorMessages;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callback.ResponseCallback2;

public abstract class ResponseCallback<T> implements callback.ResponseCallback<JSONObject> {
    public Context context;
    protected IConfigProvide configProvider;
    /**
     * The cloud host the requests post to (the config's server.host, as IConfigProvide gives it).
     */
    protected final ApiHost apiHost = new ApiHost();
    /**
     * 真正回调到业务的接口
     */
    protected ResponseCallback2 callback;
    private boolean loading;

    private boolean silent = false;

    private String version = "V1";

    /**
     * The config provider is looked up once here through RouterUtils and may be null, in which
     * case ApiHost returns null.
     */
    public ResponseCallback(Context context, ResponseCallback2<T> callback) {
        this.context = context;
        configProvider = RouterUtils.getProvider(IConfigProvide.class);
        this.callback = callback;
    }

    @Override
    public void onFailure(int code, String msg) {
        // Drops the error when the context is null or a destroyed Activity, so no callback runs
        // against a dead screen.
        if (isContextInvalid()) {
            return;
        }
        if (this.callback != null)
            callback.onError(code, msg);
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public String getTag() {
        // Uses the Activity's simple class name as the tag, and null for any other kind of
        // context.
        return context instanceof Activity ? ((Activity) context).getClass().getSimpleName() : null;
    }

    /**
     * Asks ServiceFactory on every call; getStorage and getHttpClient return the same thing.
     */
    public NetworkService getNetworkService() {
        return ServiceFactory.getBaseNetworkService(context);
    }

    public NetworkService getStorage() {
        return getNetworkService();
    }

    public NetworkService getHttpClient() {
        return getNetworkService();
    }

    public String getVersion() {
        return version;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (isContextInvalid()) {
            return;
        }
        AppLogger.debug(response.toString());
        // Default text, kept when the body can't be parsed or no better message is found.
        String message = BaseApplication.getAppContext().getString(R.string.net_error);
        MidriveHttpResponse baseResponse = JSON.parseObject(response.toString(), MidriveHttpResponse.class);
        if (baseResponse != null && !baseResponse.isError()) {
            if (this.callback != null)
                this.callback.onResponse(parseResponse(response));
        } else if (baseResponse != null && baseResponse.getErrorCode() == 500001) {
            BaseApplication.fromContext(context).onLogoutHook();
        } else if (baseResponse != null && baseResponse.getErrorCode() == 500006) {
            // deleteDate stays 0 if resultBodyObject is absent or has no deleteDate value.
            long deleteDate = 0;
            try {
                JSONObject resultBody = response.optJSONObject("resultBodyObject");
                if (resultBody != null) {
                    deleteDate = resultBody.optLong("deleteDate");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            BaseApplication.fromContext(context).onProgress(deleteDate);
        } else {
            // -4 when the response could not be parsed
            int code = baseResponse != null ? baseResponse.getErrorCode() : -4;
            if (baseResponse != null) {
                // Message lookup order: a local text for the code, then the server's errorMessage
                // if that text is empty; an unparsed response keeps net_error.
                message = ErrorMessages.getErrorMessage(baseResponse.getErrorCode(), BaseApplication.getAppContext());
                if (TextUtils.isEmpty(message)) {
                    message = baseResponse.getErrorMessage();
                }
            }
            onFailure(code, message);
        }
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Apart from null, only an Activity context can become invalid; an application or service
     * context always counts as valid.
     */
    public boolean isContextInvalid() {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    public class ApiHost {
        /**
         * Returns configProvider.getAccountName(), or null without a provider; getHost returns the
         * same value.
         */
        public String getBaseUrl() {
            return configProvider != null ? configProvider.getAccountName() : null;
        }

        public String getHost() {
            return getBaseUrl();
        }
    }

    public abstract T parseResponse(JSONObject response);

}
