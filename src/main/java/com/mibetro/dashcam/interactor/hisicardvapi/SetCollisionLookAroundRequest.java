package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns the look-around recording after a collision on or off. Sent as setcollisionlooksaround.cgi?collision_looks_around=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetCollisionLookAroundRequest extends HisiBaseTask<Boolean> {

    public SetCollisionLookAroundRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setcollisionlooksaround", "collision_looks_around", value));
    }
}
