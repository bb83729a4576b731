// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the sign-in SDK is replaced by a
// plain stand-in).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
