/*
 * Supplies the current access token and the full user token for a context; either may be null.
 */
package com.mibetro.midrive.app.retrofit;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.model.UserToken;

public interface TokenProvider {
    @Nullable
    String getToken(Context context);

    @Nullable
    UserToken getUserToken(Context context);
}
