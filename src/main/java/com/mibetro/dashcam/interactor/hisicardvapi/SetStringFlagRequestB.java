/*
 * Sends one string-argument command built by AppConstants.buildSetStringFlagBUrl through the
 * inherited loadData.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class SetStringFlagRequestB extends HisiBaseTask<Boolean> {

    public SetStringFlagRequestB(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * The body is ignored, so every reply handled here, empty or not, parses to true.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendStringFlag(String input) {
        loadData(AppConstants.buildSetStringFlagBUrl(context, input));
    }
}
