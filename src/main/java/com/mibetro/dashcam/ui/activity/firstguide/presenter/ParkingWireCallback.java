/*
 * Completes the Single behind checkConnection with the device's parking-wire answer. A device
 * error fails it with a fixed-message exception, which saveSetting shows as the modify-failure
 * snack.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class ParkingWireCallback implements ResponseCallback2<Boolean> {
	final HisiGuidePresenterImpl presenter;
	final SingleEmitter<Boolean> emitter;

	ParkingWireCallback(HisiGuidePresenterImpl presenter, SingleEmitter<Boolean> emitter) {
		this.presenter = presenter;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onError(new Exception("ApiGetParkingWire error"));
	}

	@Override
	public void onResponse(Boolean response) {
		emitter.onSuccess(response);
	}
}
