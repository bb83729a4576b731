/*
 * Requests file counts from the device, either for every id or for one id, and parses the JSON
 * array reply into a list of HisiFileCount.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiFileCount;

import java.util.ArrayList;
import java.util.List;

public class HisiFileCountInteractor extends HisiBaseTask<List<HisiFileCount>> {

  public HisiFileCountInteractor(Context context, callback.ResponseCallback2<List<HisiFileCount>> responseCallback) {
    super(context, responseCallback);
  }

  public void requestFileCount() {
    execute(AppConstants.fileCountUrl(context));
  }

  public void requestFileCountFor(String id) {
    execute(AppConstants.fileCountUrlFor(context, id));
  }

  @Override
  public List<HisiFileCount> parseResult(String response) {
    // An empty or null response gives null rather than an empty list, so callers must handle null.
    if (TextUtils.isEmpty(response)) return null;
    return new ArrayList<>(JSON.parseArray(response, HisiFileCount.class));
  }
}
