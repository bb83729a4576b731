/*
 * Base for requests to the camera's text API: a subclass builds a URL and passes itself to the
 * network service as the callback, and this class screens each reply before parse2 sees it. Null
 * replies and replies starting with "701\n" or "724\n" become onFailure calls with codes -4, -3
 * and -9; any other text goes through parse2 to the caller's ResponseCallback2. Every callback is
 * dropped once isAborted is true: after cancel, without a context, or when the owning Activity is
 * destroyed.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.base.service.NetworkService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

import callback.ResponseCallback;
import callback.ResponseCallback2;

public abstract class CardRequestBase<T> implements ResponseCallback<String> {
    public Context context;
    private String apiVersion = "V1";
    protected String errorMessage;
    /**
     * Raw ResponseCallback2, so onResponse can pass whatever parse2 returns; when it is null,
     * results and errors are discarded.
     */
    protected ResponseCallback2 callback;
    private boolean cancelled;
    private boolean silent;
    private boolean useRetry = false;

    public CardRequestBase(Context context, ResponseCallback2<T> callback) {
        this.context = context;
        this.callback = callback;
        // If the string lookup throws, errorMessage stays null, and onFailure may then hand null
        // to the caller.
        try {
            errorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        if (isAborted()) {
            return;
        }
        if (callback != null) {
            // An empty message from the network layer is replaced by the default dc_net_error
            // text.
            callback.onError(code, TextUtils.isEmpty(errorMessage) ? this.errorMessage : errorMessage);
        }
    }

    @Override
    public void setSilent(boolean silent){
        this.silent = silent;
    };

    @Override
    public String getTag() {
        return this.context instanceof Activity?((Activity)this.context).getClass().getSimpleName():null;
    }

    public NetworkService getService() {
        // Passes the negation of MainActivity.concurrentHttpEnabled, read again at each call, to
        // ServiceFactory.
        return ServiceFactory.getNetworkService(context, !MainActivity.concurrentHttpEnabled);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isSilent(){
        return silent;
    }

    @Override
    public void onResponse(String str) {
        if (isAborted()) {
            return;
        }
        AppLogger.debug(str);
        // Status prefixes are checked before parse2, so subclasses never see replies starting with
        // "701\n" or "724\n".
        if (str != null && str.startsWith("701\n")) {
            onFailure(-3, errorMessage);
            return;
        }
        if (str != null && str.startsWith("724\n")) {
            onFailure(-9, errorMessage);
            return;
        }
        if (str != null) {
            if (callback != null) {
                callback.onResponse(parse2(str));
            }
        } else {
            onFailure(-4, errorMessage);
        }
    }

    public abstract T parse2(String str);

    public void cancel() {
        cancelled = true;
        // A tag exists only when the context is an Activity; otherwise only the cancelled flag
        // stops later callbacks.
        if (!TextUtils.isEmpty(getTag()))
            ServiceFactory.getNetworkService(context, !MainActivity.concurrentHttpEnabled).cancelRequest(getTag());
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public boolean isUseRetry() {
        return useRetry;
    }

    public void setUseRetry(boolean useRetry) {
        this.useRetry = useRetry;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * Activity.isDestroyed needs API level 17, hence the annotation.
     */
    @TargetApi(17)
    public boolean isAborted() {
        if (cancelled) {
            return true;
        }

        if (context == null) {
            return true;
        }

        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }

        return false;
    }
}
