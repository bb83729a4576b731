/*
 * Sends command one with a single value through commandOneUrl and reports a Boolean result.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetBooleanCommandOne extends HisiBaseTask<Boolean> {

  public SetBooleanCommandOne(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
    super(context, responseCallback);
  }

  @Override
  public Boolean parseResult(String response) {
    return true;
  }

  public void sendCommandOne(String value) {
    execute(AppConstants.commandOneUrl(context, value));
  }
}
