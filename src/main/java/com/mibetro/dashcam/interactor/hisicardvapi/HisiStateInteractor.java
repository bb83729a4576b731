/*
 * Reads the device's state as an integer from the stateUrl reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;

import org.json.JSONObject;

public class HisiStateInteractor extends HisiBaseTask<Integer> {

  public HisiStateInteractor(Context context, callback.ResponseCallback2<Integer> responseCallback) {
    super(context, responseCallback);
  }

  @Override
  public Integer parseResult(String response) {
    if (!TextUtils.isEmpty(response)) {
      try {
        JSONObject jsonObject = new JSONObject(response);
        return Integer.parseInt(jsonObject.optString("state"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  public void requestState() {
    execute(AppConstants.stateUrl(context));
  }
}
