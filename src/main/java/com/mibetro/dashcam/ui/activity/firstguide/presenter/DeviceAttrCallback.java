/*
 * Completes the device-attribute step of loadDeviceAttrAndMenu. A non-null response replaces the
 * presenter's cached attributes, and the emitter completes in every case, errors included, so the
 * menu request that follows still runs.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;

import io.reactivex.CompletableEmitter;

import callback.ResponseCallback2;

class DeviceAttrCallback implements ResponseCallback2<HisiDeviceAttr> {
	final HisiGuidePresenterImpl presenter;
	final CompletableEmitter emitter;

	DeviceAttrCallback(HisiGuidePresenterImpl presenter, CompletableEmitter emitter) {
		this.presenter = presenter;
		this.emitter = emitter;
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onComplete();
	}

	@Override
	public void onResponse(HisiDeviceAttr response) {
		if (response != null)
			HisiGuidePresenterImpl.setDeviceAttr(presenter, response);
		emitter.onComplete();
	}
}
