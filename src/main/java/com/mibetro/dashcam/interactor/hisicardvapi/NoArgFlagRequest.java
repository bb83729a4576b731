/*
 * Sends a single argument-free command built by AppConstants.buildNoArgFlagUrl through loadData.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class NoArgFlagRequest extends HisiBaseTask<Boolean> {

    public NoArgFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * Any reply, empty or not, parses to true because the body is ignored.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendFlag() {
        loadData(AppConstants.buildNoArgFlagUrl(context));
    }
}
