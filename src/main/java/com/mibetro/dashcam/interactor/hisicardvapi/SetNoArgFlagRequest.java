/*
 * Sends one argument-free command built by AppConstants.buildSetNoArgFlagUrl through loadData.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class SetNoArgFlagRequest extends HisiBaseTask<Boolean> {

    public SetNoArgFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * Returns true for any body, including an empty one; nothing in the reply is checked.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendFlag() {
        loadData(AppConstants.buildSetNoArgFlagUrl(context));
    }
}
