/*
 * Starts a firmware update on the device and polls its status. Both use the same OTA URL, with a
 * flag that is false for start and true for status. The JSON reply is parsed into HisiOtaStatus.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiOtaStatus;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

public class HisiOtaStatusInteractor extends HisiBaseTask<HisiOtaStatus> {

  public HisiOtaStatusInteractor(Context context, callback.ResponseCallback2<HisiOtaStatus> responseCallback) {
    super(context, responseCallback);
  }

  public void requestOtaStart(String otaParams, String otaMd5, String otaProgressUrl, int lenth) {
    // Start requests use a 20000 ms timeout with no retries and a backoff multiplier of 1; status
    // requests go through execute with the task's default handling.
    subscribeRequest(AppConstants.otaRequestUrl(context, false, otaParams, otaMd5, String.valueOf(lenth), otaProgressUrl), new DefaultRetryPolicy(20000, 0, 1f));
  }

  /**
   * Same as requestOtaStart, but takes a long length and builds its URL with otaRequestUrlLong.
   */
  public void requestOtaStartLong(String otaParams, String otaMd5, String otaProgressUrl, long lenth) {
    subscribeRequest(AppConstants.otaRequestUrlLong(context, false, otaParams, otaMd5, String.valueOf(lenth), otaProgressUrl), new DefaultRetryPolicy(20000, 0, 1f));
  }

  @Override
  public HisiOtaStatus parseResult(String response) {
    // An empty or null response gives null.
    if (!TextUtils.isEmpty(response))
      return JSON.parseObject(response, HisiOtaStatus.class);
    return null;
  }

  public void requestOtaStatus(String otaParams, String otaMd5, String otaProgressUrl, int lenth) {
    execute(AppConstants.otaRequestUrl(context, true, otaParams, otaMd5, String.valueOf(lenth), otaProgressUrl));
  }

  public void requestOtaStatusLong(String otaParams, String otaMd5, String otaProgressUrl, long lenth) {
    execute(AppConstants.otaRequestUrlLong(context, true, otaParams, otaMd5, String.valueOf(lenth), otaProgressUrl));
  }
}
