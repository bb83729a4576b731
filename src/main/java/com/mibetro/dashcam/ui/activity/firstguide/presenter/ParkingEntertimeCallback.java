/*
 * Completes the Single behind setParkMonitorEnabled, passing the device's Boolean through on
 * success. On error the code and message are dropped, and the subscriber gets an exception with a
 * fixed message.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class ParkingEntertimeCallback implements ResponseCallback2<Boolean> {
	final HisiGuidePresenterImpl presenter;
	final SingleEmitter<Boolean> emitter;

	ParkingEntertimeCallback(HisiGuidePresenterImpl presenter,
	                         SingleEmitter<Boolean> emitter) {
		this.presenter = presenter;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onError(new Exception("ApiSetParkingMonitoringEntertime error"));
	}

	@Override
	public void onResponse(Boolean response) {
		emitter.onSuccess(response);
	}
}
