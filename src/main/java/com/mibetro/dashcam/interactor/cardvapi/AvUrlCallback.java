/*
 * Turns the av value reported by ApiGetAvValue into the live stream address kept in
 * MainLoadPresenterImpl.streamUrl, then completes the RxJava emitter owned by
 * CardvUrlInteractor.requestAvUrl. A transport failure or a null value is reported as an error
 * instead, which lets the retry around that request try again.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;

class AvUrlCallback implements callback.ResponseCallback2<Integer> {

    /**
     * Emitter of a single Completable.create subscription; a new callback is made for each
     * attempt.
     */
    final io.reactivex.CompletableEmitter emitter;
    final CardvUrlInteractor interactor;

    AvUrlCallback(CardvUrlInteractor interactor, io.reactivex.CompletableEmitter emitter) {
        this.interactor = interactor;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int code, String desc) {
        emitter.onError(new Exception("ApiQueryAV1Url error"));
    }

    @Override
    public void onResponse(Integer r) {
        if (r != null) {

            // The host comes from the interactor's context through its package-level accessor.
            String deviceHost = ApiUrls.deviceHost(CardvUrlInteractor.getContext(interactor));
            // MJPEG over HTTP is the default, kept for any value outside 1 to 4, such as 0 or 5.
            MainLoadPresenterImpl.streamUrl = "http://" + deviceHost + "/cgi-bin/liveMJPEG";
            try {
                switch (r) {
                    case 1:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + deviceHost + "/liveRTSP/av1";
                        break;
                    case 2:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + deviceHost + "/liveRTSP/v1";
                        break;
                    case 3:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + deviceHost + "/liveRTSP/av2";
                        break;
                    case 4:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + deviceHost + "/liveRTSP/av4";
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Completion comes after streamUrl is written, so later steps in the chain see the
            // chosen address.
            emitter.onComplete();
        } else {
            // Null here means ApiGetAvValue could not parse a value.
            emitter.onError(new Exception("ApiQueryAV1Url fail"));
        }
    }
}
