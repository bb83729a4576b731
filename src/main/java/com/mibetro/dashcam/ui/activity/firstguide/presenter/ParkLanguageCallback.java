/*
 * Turns the reply to the name request from checkDeviceName into a Single<Boolean>. On a response,
 * the requested string is written into the presenter's MenuSettings as the app language and saved
 * as the default app language preference, then the device's Boolean is emitted. A request error
 * emits false instead of failing.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class ParkLanguageCallback implements ResponseCallback2<Boolean> {
    final MstarGuidePresenterImpl presenter;
    final String language;
    final SingleEmitter emitter;

    ParkLanguageCallback(MstarGuidePresenterImpl presenter, String language, SingleEmitter emitter) {
        this.presenter = presenter;
        this.language = language;
        this.emitter = emitter;
    }

    @Override
    public void onError(int i, String s) {
        emitter.onSuccess(false);
    }

    @Override
    public void onResponse(Boolean response) {
        // Without cached settings nothing is stored, but the device's reply is still emitted.
        if (presenter.getMenuSettings() != null) {
            presenter.getMenuSettings().setApkLanguage(language);
            if (presenter.getMenuSettings().getApkLanguage() != null) {
                // traditional Chinese variants are stored as the plain Chinese app language
                SharedPrefsUtil.putDefault(presenter.activity,
                        "saved.app.intl.default_language",
                        presenter.getMenuSettings().getApkLanguage().contains(presenter.activity.getString(R.string.dc_language_traditional_chinese))
                                ? presenter.activity.getString(R.string.dc_language_chinese)
                                : presenter.getMenuSettings().getApkLanguage());
            }
        }
        emitter.onSuccess(response);
    }
}
