/*
 * Sends one of four flag commands, each taking a single string and built by its own AppConstants
 * method, through the inherited loadData; each reply maps to true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class FourStringFlagRequest extends HisiBaseTask<Boolean> {

    public FourStringFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * jsonStr is ignored, so true only means some reply reached this method, and the callback
     * cannot tell which of the four sends it belongs to.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendFlagOne(String flag) {
        loadData(AppConstants.buildFlagOneUrl(context, flag));
    }

    public void sendFlagTwo(String flag) {
        loadData(AppConstants.buildFlagTwoUrl(context, flag));
    }

    public void sendFlagThree(String flag) {
        loadData(AppConstants.buildFlagThreeUrl(context, flag));
    }

    public void sendFlagFour(String flag) {
        loadData(AppConstants.buildFlagFourUrl(context, flag));
    }
}
