/*
 * Handles one SD-format status poll: "READY" ends polling with success, any other reply schedules
 * the next poll, and an error ends it with failure.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;

import callback.ResponseCallback2;

class FormatStatusCallback implements ResponseCallback2<String> {
    final RetryFormatTask task;

    FormatStatusCallback(RetryFormatTask formatTask) {
        this.task = formatTask;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        task.presenter.clearScreenLock();
        task.presenter.activity.showSnack(task.presenter.activity.getString(R.string.dc_sd_format_fail));
    }

    @Override
    public void onResponse(String response) {
        if ("READY".equals(response)) {
            task.presenter.clearScreenLock();
            task.presenter.activity.showSnack(task.presenter.activity.getString(R.string.dc_sd_format_success));
        } else {
            // retryCount + 1 moves toward the limit that scheduleFormatCheck checks.
            task.presenter.scheduleFormatCheck(task.retryCount + 1);
        }
    }
}
