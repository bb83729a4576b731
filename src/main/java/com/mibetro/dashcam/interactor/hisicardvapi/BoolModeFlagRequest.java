/*
 * Sends a named flag to the device as either an enabled or a disabled request, picking one of two
 * AppConstants URL builders, and treats every reply as success.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import io.reactivex.Observable;
import callback.ResponseCallback2;

public class BoolModeFlagRequest extends HisiBaseTask<Boolean> {

    public BoolModeFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * The body is never read, so an empty or error-shaped reply still yields true.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendEnabledFlag(String flag) {
        sendModeFlag(flag, true);
    }

    /**
     * When enabled is true, buildEnabledFlagUrl is used, otherwise buildDisabledFlagUrl; either
     * way loadData receives the resulting Observable<String>.
     */
    public void sendModeFlag(String flag, boolean enabled){
        Observable<String> url;
        if (enabled) {
            url = AppConstants.buildEnabledFlagUrl(context, flag);
        } else {
            url = AppConstants.buildDisabledFlagUrl(context, flag);
        }
        loadData(url);
    }
}
