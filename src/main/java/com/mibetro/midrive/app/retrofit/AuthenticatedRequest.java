/*
 * Wraps one CheckRequest so it can run as an ApiExecutor, handing the actual submission to the
 * shared ApiBridge instance.
 */
package com.mibetro.midrive.app.retrofit;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.api.ApiGetSizeInfo;
import com.mibetro.midrive.base.api.CheckRequest;
import com.mibetro.midrive.base.api.ListUtils;
import com.mibetro.midrive.base.api.ApiExecutor;

/**
 * Sends the wrapped request through ApiBridge and passes its success or failure to the
 * caller unchanged.
 */
public class AuthenticatedRequest<M, S> implements ApiExecutor<M> {

    private final CheckRequest<M, MiDriveApiService> request;

    /**
     * The constructor is package-private, so only code in this package can create these.
     */
    AuthenticatedRequest(@NonNull CheckRequest<M, MiDriveApiService> request) {
        this.request = request;
    }

    @Override
    public ListUtils<M> execute(ListUtils.CheckFailed<M> callback) {
        if (ApiBridge.requireInstance().getUserToken() != null){
            ApiBridge.requireInstance().getUserToken().getToken();
        }
        // The ListUtils returned by submit goes back to the caller unchanged. callback must be
        // non-null, because both outcomes are forwarded to it.
        return ApiBridge.requireInstance().submit(this.request,new ListUtils.CheckFailed<M>() {
            @Override
            public void onFailure(ApiGetSizeInfo apiGetSizeInfo) {
                callback.onFailure(apiGetSizeInfo);
            }

            @Override
            public void onSuccess(M m) {
                callback.onSuccess(m);
            }
        });
    }
}
