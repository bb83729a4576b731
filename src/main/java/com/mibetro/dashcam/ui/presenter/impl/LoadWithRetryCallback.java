/*
 * Handles the guide request result for loadWithRetry. While the page is valid and state is still 6
 * (STATE_DETAIL_LOADING), success moves on to loadSdCard(0) and an error schedules attempt plus
 * one after 400 ms through LoadWithRetryRunnable.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import callback.ResponseCallback2;

class LoadWithRetryCallback implements ResponseCallback2<Boolean> {

    final HisiMainLoadSuperPresenter presenter;
    final int attempt;

    LoadWithRetryCallback(HisiMainLoadSuperPresenter presenter, int attempt) {
        this.presenter = presenter;
        this.attempt = attempt;
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (HisiMainLoadSuperPresenter.isPageInvalid(presenter)) return;
        if (presenter.state != 6) return;
        presenter.handler.postDelayed(new LoadWithRetryRunnable(this), 400);
    }

    @Override
    public void onResponse(Boolean value) {
        if (HisiMainLoadSuperPresenter.isPageInvalid(presenter)) return;
        if (presenter.state != 6) return;
        presenter.loadSdCard(0);
    }
}
