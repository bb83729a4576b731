/*
 * Bridges a device callback to an RxJava Single of Boolean, turning any device error into a false
 * result instead of a failure, so subscribers such as the work-mode switch always get a value.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class BooleanResultCallback implements ResponseCallback2<Boolean> {
	final HisiGuidePresenterImpl presenter;
	final SingleEmitter<Boolean> emitter;

	BooleanResultCallback(HisiGuidePresenterImpl presenter, SingleEmitter<Boolean> emitter) {
		this.presenter = presenter;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onSuccess(false);
	}

	@Override
	public void onResponse(Boolean response) {
		emitter.onSuccess(response);
	}
}
