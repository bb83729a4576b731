// Stand-in for Google Play services' GoogleSignInClient (Play services are not served). There is no
// Google account on the device, so a silent sign-in fails with SIGN_IN_REQUIRED and the app falls
// back to the sign-in screen's intent, whose result GoogleSignIn reads.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        return intent;
    }
}
