/*
 * Completes the Single behind checkDeviceName. On success it makes the chosen language the cached
 * menu's default and saves it as the app's language preference, then emits the device's result. On
 * error it emits false rather than failing.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class LanguageSetCallback implements ResponseCallback2<Boolean> {
	final HisiGuidePresenterImpl presenter;
	final String language;
	final SingleEmitter<Boolean> emitter;

	LanguageSetCallback(HisiGuidePresenterImpl presenter, String language,
	                    SingleEmitter<Boolean> emitter) {
		this.presenter = presenter;
		this.language = language;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onSuccess(false);
	}

	@Override
	public void onResponse(Boolean response) {
		if (HisiGuidePresenterImpl.getMenu(presenter) != null) {
			HisiGuidePresenterImpl.getMenu(presenter).setLanguage_default(language);
			if (HisiGuidePresenterImpl.getMenu(presenter).getLanguage_default() != null) {
				// A default containing the traditional-Chinese label is saved as the plain Chinese
				// label, and any other language is saved unchanged; for example, "English" is
				// stored as it is.
				SharedPrefsUtil.putDefault(presenter.activity, "saved.app.intl.default_language",
						HisiGuidePresenterImpl.getMenu(presenter).getLanguage_default()
								.contains(presenter.activity.getString(R.string.dc_language_traditional_chinese)) ?
								presenter.activity.getString(R.string.dc_language_chinese) : HisiGuidePresenterImpl.getMenu(presenter).getLanguage_default());
			}
		}
		emitter.onSuccess(response);
	}
}
