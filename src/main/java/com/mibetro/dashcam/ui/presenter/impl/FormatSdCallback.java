/*
 * Handles one poll of the SD card formatting state. A "READY" reply ends the polling with a
 * success message, and any other reply asks the presenter to retry with the attempt count raised
 * by one. A failed request ends it with the format-failure message.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;

import callback.ResponseCallback2;

class FormatSdCallback implements ResponseCallback2<String> {
    final FormatSdRunnable formatSdRunnable;

    FormatSdCallback(FormatSdRunnable formatSdRunnable) {
        this.formatSdRunnable = formatSdRunnable;
    }
    @Override
    public void onFailure(int statusCode, String error) {
        // The screen is released on both final outcomes and never on a retry.
        formatSdRunnable.presenter.releaseScreen();
        formatSdRunnable.presenter.activity.showSnack(DashCamUtils.getFormatFailMessage(formatSdRunnable.presenter.activity));
    }

    @Override
    public void onResponse(String response) {
        if ("READY".equals(response)) {
            formatSdRunnable.presenter.releaseScreen();
            formatSdRunnable.presenter.activity.showSnack(formatSdRunnable.presenter.activity.getString(R.string.dc_sd_format_success));
        } else {
            formatSdRunnable.presenter.retryWithDelay(formatSdRunnable.attempt + 1);
        }
    }
}
