package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

/**
 * Sends the format-card request. parseResult ignores the body and always yields true.
 */
public class HisiFormatCardTask extends HisiBaseTask<Boolean> {

    public HisiFormatCardTask(Context context, callback.ResponseCallback2<Boolean> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    /**
     * type is passed unchanged to the URL builder.
     */
    public void request(String type) {
        execute(AppConstants.formatCardUrl(context,type));
    }
}
