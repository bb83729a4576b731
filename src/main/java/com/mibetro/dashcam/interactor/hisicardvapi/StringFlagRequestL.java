/*
 * Hands a single string to AppConstants.buildStringFlagLUrl and loads the resulting request
 * through loadData.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class StringFlagRequestL extends HisiBaseTask<Boolean> {

    public StringFlagRequestL(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * jsonStr is never parsed, so the result is true for every reply, empty ones included.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendStringFlag(String input) {
        loadData(AppConstants.buildStringFlagLUrl(context, input));
    }
}
