/*
 * Sets the device resolution either alone through sendResolution or together with a codec through
 * sendPair; both go through the inherited execute, and neither inspects the reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetResolutionRequest extends HisiBaseTask<Boolean> {

    public SetResolutionRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // TRUE is returned for any body, so both send methods report the same fixed result
        // whatever the device answers.
        return Boolean.TRUE;
    }

    public void sendResolution(String value) {
        execute(AppConstants.getSetResolutionUrl(context, value));
    }

    /**
     * Sends the codec together with the resolution, codec first.
     */
    public void sendPair(String encode, String resolution) {
        execute(AppConstants.getSetResolutionPairUrl(context, encode, resolution));
    }
}
