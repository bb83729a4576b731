/*
 * Sends command two with a single value through commandTwoUrl and reports a Boolean result.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetBooleanCommandTwo extends HisiBaseTask<Boolean> {


  public SetBooleanCommandTwo(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
    super(context, responseCallback);
  }

  @Override
  public Boolean parseResult(String response) {
    return true;
  }

  public void sendCommandTwo(String value) {
    execute(AppConstants.commandTwoUrl(context, value));
  }
}
