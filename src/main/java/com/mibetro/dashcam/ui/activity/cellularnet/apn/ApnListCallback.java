/*
 * Turns an ApnRequest response into the result of the check step. Each JSON object in the
 * response's APN list becomes one ApnInfo, whose apn field holds that object's JSON text and whose
 * userSet is false. One list is emitted, then completion. A null or empty list, or a request
 * failure, ends the stream with an error, which the fragment turns into the check-failure dialog.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import com.mibetro.dashcam.model.ApnResponse;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;

import io.reactivex.ObservableEmitter;

import callback.ResponseCallback2;

class ApnListCallback implements ResponseCallback2<ApnResponse> {

    final ApnAutoSyncFragment fragment;
    final ObservableEmitter<Object> emitter;
    ApnListCallback(ApnAutoSyncFragment fragment, ObservableEmitter<Object> emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int i, String s) {
        emitter.onError(new Exception("getApns fail"));
    }

    @Override
    public void onResponse(ApnResponse apnResponse) {
        WwanProtos.Wwan.ApnInfo.List apnList = null;
        // For example, a response with 3 objects gives a 3-element array in the same order. Zero
        // objects leaves apnList null.
        if(apnResponse.getApnList() != null && apnResponse.getApnList().size() > 0){

            apnList = new WwanProtos.Wwan.ApnInfo.List();
            apnList.list = new WwanProtos.Wwan.ApnInfo[apnResponse.getApnList().size()];
            for(int i = 0;i < apnResponse.getApnList().size();i++){
                WwanProtos.Wwan.ApnInfo info = new WwanProtos.Wwan.ApnInfo();
                info.userSet = false;
                info.apn = apnResponse.getApnList().getJSONObject(i).toString();
                apnList.list[i] = info;
            }
        }

        if(apnList != null){
            emitter.onNext(apnList);
            emitter.onComplete();
        }else {
            emitter.onError(new Exception("getApns empty"));
        }

    }


}
