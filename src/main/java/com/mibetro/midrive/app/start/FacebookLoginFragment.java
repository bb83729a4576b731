/*
 * Runs Facebook login inside the shared third-party login fragment. onCreate wires a callback
 * manager to the login manager, startThirdLogin launches the login flow, and onActivityResult
 * feeds the returned result into the callback manager, which triggers the registered callback. A
 * successful login passes its access token to dispatchLoginResult; cancel and error both show the
 * same toast.
 */
package com.mibetro.midrive.app.start;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * facebook 登录
 */
public class FacebookLoginFragment extends ThirdLoginFragment {

  private CallbackManager callbackManager;
  private LoginManager loginManager;

  /**
   * Type and icon travel in the fragment arguments, so they survive fragment recreation.
   */
  public static ThirdLoginFragment newInstance(String type, int icon) {
    FacebookLoginFragment fragment = new FacebookLoginFragment();
    Bundle args = new Bundle();
    args.putString("thirdLoginType", type);
    args.putInt("third_icon", icon);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Null until onCreate has run; without this forwarding the Facebook callback would never fire.
    if (callbackManager != null) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    callbackManager = CallbackManager.Factory.create();
    loginManager = LoginManager.getInstance();
    loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // A result without an access token is dropped without any toast.
        if (loginResult != null && loginResult.getAccessToken() != null) {
          dispatchLoginResult(loginType, loginResult.getAccessToken().getToken());
        }
      }

      @Override
      public void onCancel() {
        Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onError(FacebookException error) {
        Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
      }
    });

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void startThirdLogin() {
    // Needs onCreate to have run, since loginManager is set there; logging out first clears the
    // current session before the new login, which asks only for the public_profile read
    // permission.
    loginManager.logOut();
    loginManager.logInWithReadPermissions(this, Collections.singletonList("public_profile"));

  }
}
