package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

/**
 * Despite its name, sets the Wi-Fi channel (its only callers, the channel popup and the stored
 * channel's reset, pass the channel): setwifichannel.cgi?wifiChannel=VALUE, the menu field it
 * changes. parseResult ignores the body and always yields true.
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
     * type, the channel, is passed unchanged to the URL builder.
     */
    public void request(String type) {
        execute(AppConstants.setValueUrl(context, "setwifichannel", "wifiChannel", type));
    }
}
