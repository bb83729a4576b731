package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.midrive.base.utils.JsonUtils;

public class DvrStateRequest extends HisiBaseTask<DvrState> {

    public DvrStateRequest(Context context,
            callback.ResponseCallback2<DvrState> callback) {
        super(context, callback);
    }

    /**
     * Empty or null body yields null; parsing uses the midrive base JsonUtils.fromJson, not the
     * dashcam JsonUtils used elsewhere here.
     */
    @Override
    public DvrState parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JsonUtils.fromJson(result, DvrState.class);
    }

    public void requestDvrState() {
        execute(AppConstants.getDvrStateUrl(context));
    }
}
