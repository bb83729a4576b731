/*
 * Queries getdvrstate through execute and reads the "rec" field of the JSON reply. parseResult
 * maps "1" to true and anything else, parse failures included, to false.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import callback.ResponseCallback2;

/**
 * Reads the recorder state (getdvrstate.cgi). onResponse(true) while the camera is recording, false otherwise.
 */
public class HisiStatusQuery extends HisiBaseTask<Boolean> {

    public HisiStatusQuery(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        try {
            JSONObject o = JSON.parseObject(result);
            // For example, {"rec":"1"} gives true, while {"rec":"0"}, {} or a null parse gives
            // false.
            return o != null && "1".equals(o.getString("rec"));
        } catch (Exception e) {
            // Malformed JSON yields false instead of throwing.
            return Boolean.FALSE;
        }
    }

    public void query() {
        execute(AppConstants.commandUrl(context, "getdvrstate"));
    }
}
