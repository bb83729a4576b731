/*
 * Completes the menu step of loadDeviceAttrAndMenu. A non-null menu replaces the presenter's
 * cache, while errors and null responses only complete the emitter, leaving any restored menu in
 * place so the chain still completes.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import com.mibetro.dashcam.model.hisi.HisiMenu;

import io.reactivex.CompletableEmitter;

import callback.ResponseCallback2;

class MenuCallback implements ResponseCallback2<HisiMenu> {
	final HisiGuidePresenterImpl presenter;
	final CompletableEmitter emitter;

	MenuCallback(HisiGuidePresenterImpl presenter, CompletableEmitter emitter) {
		this.presenter = presenter;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onComplete();
	}

	@Override
	public void onResponse(HisiMenu response) {
		if (response != null)
			HisiGuidePresenterImpl.setMenu(presenter, response);
		emitter.onComplete();
	}
}
