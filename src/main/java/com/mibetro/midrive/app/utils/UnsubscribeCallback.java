/*
 * Reports the result of the unsubscribe email request started by AppUtils.sendUnsubscribeEmail.
 * Both outcomes hide the loading indicator that call showed and then show a snackbar, but nothing
 * happens once the activity is finishing or destroyed.
 */
package com.mibetro.midrive.app.utils;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.NetworkUtils;

import callback.ResponseCallback2;

class UnsubscribeCallback implements ResponseCallback2<Boolean> {

    final BaseActivity baseActivity;

    UnsubscribeCallback(BaseActivity activity) {
        baseActivity = activity;
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (baseActivity.isDestroyed() || baseActivity.isFinishing()) {
            return;
        }
        baseActivity.hideLoading();
        // Error code 5002021 has its own message; other errors show a generic send failure when
        // the network is available, or a network-unavailable hint otherwise.
        if (errorCode == 5002021) {
            baseActivity.showSnack(baseActivity.getString(R.string.email_unsubscribe_send_too_more));
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                baseActivity.showSnack(baseActivity.getString(R.string.email_unsubscribe_send_error));
            } else {
                baseActivity.showSnack(baseActivity.getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
            }
        }
    }

    @Override
    public void onResponse(Boolean o) {
        if (baseActivity.isDestroyed() || baseActivity.isFinishing()) {
            return;
        }
        baseActivity.hideLoading();
        baseActivity.showSnack(baseActivity.getString(R.string.email_unsubscribe_sended));
    }
}
