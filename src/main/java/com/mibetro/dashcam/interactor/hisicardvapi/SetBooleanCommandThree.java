/*
 * Sends command three with a single value through commandThreeUrl and reports a Boolean result.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetBooleanCommandThree extends HisiBaseTask<Boolean> {


  public SetBooleanCommandThree(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
    super(context, responseCallback);
  }

  @Override
  public Boolean parseResult(String response) {
    return true;
  }

  public void sendCommandThree(String value) {
    execute(AppConstants.commandThreeUrl(context, value));
  }
}
