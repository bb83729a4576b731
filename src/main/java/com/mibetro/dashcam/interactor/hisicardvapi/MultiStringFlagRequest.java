/*
 * Sends one of seven single-string commands, each with a matching buildMultiFlag*Url builder in
 * AppConstants, through loadData, and maps every reply to true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import callback.ResponseCallback2;

public class MultiStringFlagRequest extends HisiBaseTask<Boolean> {

    public MultiStringFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * The reply body is not read, so the true passed on carries no device status and does not tell
     * which of the seven sends answered.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    /**
     * input is passed to the builder as given; nothing in this class checks or encodes it.
     */
    public void sendFlagOne(String input) {
        loadData(AppConstants.buildMultiFlagOneUrl(context, input));
    }

    public void sendFlagTwo(String input) {
        loadData(AppConstants.buildMultiFlagTwoUrl(context, input));
    }

    public void sendFlagThree(String input) {
        loadData(AppConstants.buildMultiFlagThreeUrl(context, input));
    }

    public void sendFlagFour(String input) {
        loadData(AppConstants.buildMultiFlagFourUrl(context, input));
    }

    public void sendFlagFive(String input) {
        loadData(AppConstants.buildMultiFlagFiveUrl(context, input));
    }

    public void sendFlagSix(String input) {
        loadData(AppConstants.buildMultiFlagSixUrl(context, input));
    }

    public void sendFlagSeven(String input) {
        loadData(AppConstants.buildMultiFlagSevenUrl(context, input));
    }
}
