/*
 * Completes the settings fetch for MstarGuidePresenterImpl and caches a non-null MenuSettings
 * reply on the presenter. Errors also complete normally, so the Completable does not fail because
 * of the device's reply.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import com.mibetro.dashcam.model.MenuSettings;

import io.reactivex.CompletableEmitter;

import callback.ResponseCallback2;

class MenuSettingsCallback implements ResponseCallback2<MenuSettings> {
    final MstarGuidePresenterImpl presenter;
    final CompletableEmitter emitter;

    MenuSettingsCallback(MstarGuidePresenterImpl presenter, CompletableEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int i, String s) {
        emitter.onComplete();
    }

    @Override
    public void onResponse(MenuSettings response) {
        // A null reply keeps whatever settings the presenter already held.
        if (response != null) {
            presenter.setMenuSettings(response);
        }
        emitter.onComplete();
    }
}
