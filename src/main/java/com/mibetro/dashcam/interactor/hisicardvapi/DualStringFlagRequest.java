/*
 * Sends one of two string-argument commands, each built by its own AppConstants URL method,
 * through loadData, without inspecting the replies.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class DualStringFlagRequest extends HisiBaseTask<Boolean> {

    public DualStringFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * Returns true whatever the body holds, including an empty string, so a true result cannot
     * show which of the two sends answered.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendFirstStringFlag(String input) {
        loadData(AppConstants.buildFirstStringFlagUrl(context, input));
    }

    public void sendSecondStringFlag(String input) {
        loadData(AppConstants.buildSecondStringFlagUrl(context, input));
    }
}
