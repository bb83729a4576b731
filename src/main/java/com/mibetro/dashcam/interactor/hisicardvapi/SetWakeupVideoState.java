/*
 * Sends a token to the wakeup-video-state URL and uses fastjson to parse the JSON reply into
 * WakeupVideoState.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.WakeupVideoState;

public class SetWakeupVideoState extends HisiBaseTask<WakeupVideoState> {

    public SetWakeupVideoState(Context context, final callback.ResponseCallback2<WakeupVideoState> callback) {
        super(context, callback);
    }

    public void send(String token) {
        execute(AppConstants.setWakeupVideoStateUrl(context, token));

    }

    @Override
    public WakeupVideoState parseResult(String responseString) {
        // A null or empty body returns null and skips the parser, so a null result means no state
        // came back.
        return TextUtils.isEmpty(responseString) ? null : JSON.parseObject(responseString, WakeupVideoState.class);
    }
}
