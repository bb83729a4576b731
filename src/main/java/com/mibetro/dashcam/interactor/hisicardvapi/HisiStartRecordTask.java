/*
 * Sends the request AppConstants.startRecordUrl builds from type; parseResult discards the body
 * and returns true whenever it runs, so the Boolean carries no device status.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class HisiStartRecordTask extends HisiBaseTask<Boolean> {

    public HisiStartRecordTask(Context context, callback.ResponseCallback2<Boolean> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void request(String type) {
        execute(AppConstants.startRecordUrl(context,type));
    }
}
