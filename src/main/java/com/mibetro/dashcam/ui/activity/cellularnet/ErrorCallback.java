/*
 * Handles a failed request in the fragment's RxJava chain. It closes the fragment's loading
 * dialog, then shows a CustomException's own message as a snack and any other error as a generic
 * network-error toast.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.model.CustomException;
import com.mibetro.midrive.base.R;

import io.reactivex.functions.Consumer;

class ErrorCallback implements Consumer<Throwable> {
    final P2PMonitorFragment fragment;
    ErrorCallback(P2PMonitorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void accept(Throwable t) throws Exception {
        fragment.dismissLoading();
        if (t instanceof CustomException) {
            fragment.getP2PActivity().showSnack(t.getMessage());
        } else {
            fragment.getP2PActivity().showToast(R.string.net_error);
        }
    }
}
