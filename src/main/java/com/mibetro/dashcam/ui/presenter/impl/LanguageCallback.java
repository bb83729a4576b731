/*
 * Handles the reply to a language change for DeviceSettingPresenter. If the change is accepted, it
 * re-reads the menu settings, and LanguageSettingsCallback handles that reply using this object's
 * presenter and language. A rejection or failed request hides the progress dialog and shows the
 * modify-failure message.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.midrive.base.R;

import callback.ResponseCallback2;

class LanguageCallback implements ResponseCallback2<Boolean> {

    final DeviceSettingPresenter presenter;
    final String language;

    LanguageCallback(DeviceSettingPresenter presenter, String language) {
        this.presenter = presenter;
        this.language = language;
    }

    @Override
    public void onFailure(int statusCode, String error) {
        presenter.activity.hideProgressDialog();
        presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean response) {
        if (response) {
            // The progress dialog stays open until the follow-up read answers.
            GetMenuSettings languageSettingsRequest = new GetMenuSettings(presenter.activity, new LanguageSettingsCallback(this));
            languageSettingsRequest.request();
        } else {
            presenter.activity.hideProgressDialog();
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
        }
    }
}
