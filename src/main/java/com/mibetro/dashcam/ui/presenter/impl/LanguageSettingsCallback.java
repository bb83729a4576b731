/*
 * Finishes a language change once the settings have been re-read. It saves the default language
 * for general device types, updates the presenter's cached settings, uploads the fresh settings
 * and refreshes the list. The progress dialog is hidden on every outcome. A failed read or null
 * settings show the modify-failure message even though the change itself was accepted.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import callback.ResponseCallback2;

class LanguageSettingsCallback implements ResponseCallback2<MenuSettings> {

    final LanguageCallback languageCallback;

    LanguageSettingsCallback(LanguageCallback languageCallback) {
        this.languageCallback = languageCallback;
    }

    @Override
    public void onFailure(int statusCode, String error) {
        languageCallback.presenter.activity.hideProgressDialog();
        languageCallback.presenter.activity.showSnack(languageCallback.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(MenuSettings response) {
        languageCallback.presenter.activity.hideProgressDialog();
        if (response != null) {
            if (DashCamUtils.isGeneralDeviceType()) {
                // A language whose text contains the traditional Chinese label is saved as the
                // plain Chinese label; any other language is saved as chosen.
                SharedPrefsUtil.putDefault(languageCallback.presenter.activity, "saved.app.intl.default_language",
                        languageCallback.language.contains(languageCallback.presenter.activity.getString(com.mibetro.dashcam.R.string.dc_language_traditional_chinese)) ? languageCallback.presenter.activity.getString(com.mibetro.dashcam.R.string.dc_language_chinese) : languageCallback.language);
            }
            // The language comes from the user's choice and speech sensitivity from the fresh
            // read. The fresh settings are then uploaded, and the whole list is refreshed rather
            // than one row.
            languageCallback.presenter.menuSettings.setApkLanguage(languageCallback.language);
            languageCallback.presenter.menuSettings.setApkGetSpeechSens(response.getApkGetSpeechSens());
            languageCallback.presenter.activity.showSnack(languageCallback.presenter.activity.getString(R.string.modify_success));
            languageCallback.presenter.uploadMenuSettings(response);
            languageCallback.presenter.adapter.notifyDataSetChanged();
        } else {
            // A null reply leaves the cached settings untouched.
            languageCallback.presenter.activity.showSnack(languageCallback.presenter.activity.getString(R.string.modify_fail));
        }
    }
}
