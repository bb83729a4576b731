/*
 * Delayed UI half of a successful update check: it hides loading and passes the AppOtaInfo to
 * handleOtaInfo only when the result succeeded, has a body and reports a new version. Any other
 * result shows the no-update view.
 */
package com.mibetro.midrive.app.upgrade;

import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.base.model.MaiCommonResult;

class OtaCheckSuccessRunnable implements Runnable {
    final UpgradeActivity activity;
    final MaiCommonResult result;

    OtaCheckSuccessRunnable(UpgradeActivity activity, MaiCommonResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        if (result.isSuccess() && result.resultBodyObject != null
                && ((AppOtaInfo) result.resultBodyObject).getNewVersion()) {
            activity.handleOtaInfo((AppOtaInfo) result.resultBodyObject);
        } else {
            activity.showNoUpdate();
        }
    }
}
