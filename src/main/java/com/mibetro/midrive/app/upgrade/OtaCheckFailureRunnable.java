/*
 * Posted by UpgradeActivity after a failed update check: hides the loading indicator and shows the
 * empty state.
 */
package com.mibetro.midrive.app.upgrade;

class OtaCheckFailureRunnable implements Runnable {
    final UpgradeActivity activity;

    OtaCheckFailureRunnable(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        activity.showEmptyState();
    }
}
