/*
 * Requests the device's log file description: requestLogFile runs the AppConstants log-file URL
 * through execute, and parseResult turns the JSON reply into a LogFileBean.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.utils.JsonUtils;

public class LogFileRequest extends HisiBaseTask<LogFileBean> {

    public LogFileRequest(Context context,
            callback.ResponseCallback2<LogFileBean> callback) {
        super(context, callback);
    }

    @Override
    public LogFileBean parseResult(String result) {
        // Null or empty bodies return null before they reach the dashcam JsonUtils.fromString
        // parser.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JsonUtils.fromString(result, LogFileBean.class);
    }

    public void requestLogFile() {
        execute(AppConstants.getLogFileUrl(context));
    }
}
