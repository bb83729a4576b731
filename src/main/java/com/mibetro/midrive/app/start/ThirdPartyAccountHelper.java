/*
 * Maps a third-party account type string, "facebook" or "google", to the matching API call, login
 * fragment or display name. Every method returns null, or an empty name, for other types, and a
 * null type throws NullPointerException from the string switch.
 */
package com.mibetro.midrive.app.start;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPusher;

import io.reactivex.Observable;

public class ThirdPartyAccountHelper {
  /**
   * Facebook passes an access token and Google an ID token, matching what each login fragment
   * dispatches.
   */
  public static Observable<MaiCommonResult<Common3rdAccountBind>> bindThirdParty(String type, String tk) {
    switch (type) {
      case "facebook":
        return MiDriveApi.loginWithAccessToken(tk);
      case "google":
        return MiDriveApi.loginWithIdToken(tk);
    }
    return null;
  }

  public static Observable<MaiCommonResult<ThirdPartyUserToken>> loginWithThirdParty(Context context, String type, String tk) {
    // The device token is null when the app has no pusher, and it is sent along either way.
    final IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
    String deviceToken = pusher == null ? null : pusher.getDeviceToken();
    switch (type) {
      case "facebook":
        return MiDriveApi.loginWithAccessTokenAndDevice(tk, deviceToken);
      case "google":
        return MiDriveApi.loginWithIdTokenAndDevice(tk, deviceToken);
    }
    return null;
  }

  public static Observable<MaiCommonResult<Boolean>> unbindThirdParty(UserOauthList.OauthListBean oauthListBean) {
    // The type comes from the bean rather than a parameter, so a null bean throws before the
    // switch.
    String type = oauthListBean.getChannelType();
    switch (type) {
      case "facebook":
        return MiDriveApi.verifyOauthAccount(oauthListBean);
      case "google":
        return MiDriveApi.bindOauthAccount(oauthListBean);
    }
    return null;
  }

  /**
   * Facebook and Google each get their own fragment subclass, built with the same argument keys.
   */
  public static ThirdLoginFragment createLoginFragment(String type, int icon) {
    switch (type) {
      case "facebook":
        return FacebookLoginFragment.newInstance(type, icon);
      case "google":
        return GoogleLoginFragment.newInstance(type, icon);
    }
    return null;
  }

  public static String getThirdPartyName(String type, Context context) {
    String name = "";
    switch (type) {
      case "facebook":
        name = context.getString(R.string.app_facebook);
        break;
      case "google":
        name = context.getString(R.string.app_google);
        break;
    }
    return name;
  }
}
