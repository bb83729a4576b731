/*
 * Bridges a device callback to an RxJava Completable that completes on both success and error, so
 * prepareConnection never fails because of a device error; the Boolean result is discarded.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.CompletableEmitter;

import callback.ResponseCallback2;

class CompletableCallback implements ResponseCallback2<Boolean> {
	final HisiGuidePresenterImpl presenter;
	final CompletableEmitter emitter;

	CompletableCallback(HisiGuidePresenterImpl presenter, CompletableEmitter emitter) {
		this.presenter = presenter;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onComplete();
	}

	@Override
	public void onResponse(Boolean response) {
		emitter.onComplete();
	}
}
