package com.mibetro.midrive.app.retrofit;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.api.ApiGetSizeInfo;
import com.mibetro.midrive.base.api.CheckRequest;
import com.mibetro.midrive.base.api.ListUtils;
import com.mibetro.midrive.base.api.ApiExecutor;

/**
 * Sends the wrapped request through UserSessionManager and passes its success or failure to the
 * caller unchanged.
 */
public class AuthenticatedRequest<M> implements ApiExecutor<M> {

    private final CheckRequest<M, MiDriveService> request;

    AuthenticatedRequest(@NonNull CheckRequest<M, MiDriveService> request) {
        this.request = request;
    }

    @Override
    public ListUtils<M> execute(ListUtils.CheckFailed<M> callback) {
        if (UserSessionManager.requireInstance().getUserToken() != null){
            UserSessionManager.requireInstance().getUserToken().getToken();
        }
        // callback must be non-null; the wrapper calls it for both outcomes.
        return UserSessionManager.requireInstance().submit(this.request,new ListUtils.CheckFailed<M>() {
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
