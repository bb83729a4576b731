// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the sign-in SDK is replaced by a
// plain stand-in). A login starts the login screen's intent (ACTION_LOGIN) for a result; the result
// intent's "access_token" extra becomes the login's access token, a cancelled result without one is
// a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                currentToken = new AccessToken(token);
                callback.onSuccess(new LoginResult(currentToken));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onError(new FacebookException("login result has no access token"));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // Starts whatever activity answers ACTION_LOGIN, unlike the SDK, which opens its own login
        // screen; if no activity handles the action, startActivityForResult throws
        // ActivityNotFoundException.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        currentToken = null;
    }

    public AccessToken getCurrentAccessToken() {
        return currentToken;
    }
}
