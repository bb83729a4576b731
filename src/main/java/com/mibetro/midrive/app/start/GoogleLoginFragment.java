/*
 * Signs in with Google and hands the resulting ID token to dispatchLoginResult under the type
 * "google". startThirdLogin first tries a silent sign-in; if that succeeds, its account goes
 * straight to handleSignInResult, otherwise the interactive sign-in activity is launched and its
 * result comes back through onActivityResult to the same method. The signingIn flag blocks
 * repeated starts until one of those two paths finishes.
 */
package com.mibetro.midrive.app.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleLoginFragment extends ThirdLoginFragment {

  private static final String TAG = "c";
  /**
   * Request code shared by startActivityForResult and the check in onActivityResult; results with
   * any other code are ignored here.
   */
  private static final int RC_GOOGLE_SIGN_IN = 0x3e7;
  private ProgressDialog progressDialog;
  private boolean signingIn = false;

  public static ThirdLoginFragment newInstance(String type, int icon) {
    GoogleLoginFragment fragment = new GoogleLoginFragment();
    Bundle args = new Bundle();
    args.putString("thirdLoginType", type);
    args.putInt("third_icon", icon);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * task.getResult() cannot throw here because the task succeeded; wrapping it with
   * Tasks.forResult gives handleSignInResult the same Task shape as the activity path.
   */
  private void onSignInComplete(GoogleSignInClient googleSignInClient, Task<GoogleSignInAccount> task) {
    if (task.isSuccessful()) {
      signingIn = false;
      handleSignInResult(Tasks.forResult(task.getResult()));
    } else {
      Intent signInIntent = googleSignInClient.getSignInIntent();
      startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }
  }

  /**
   * getResult(ApiException.class) rethrows a failed sign-in as ApiException, which ends in the
   * catch; a returned account without an ID token gets the toast instead.
   */
  public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      if (account != null && !TextUtils.isEmpty(account.getIdToken())) {
        dispatchLoginResult("google", account.getIdToken());
      } else {
        ToastManager.getInstance().showToast(requireActivity(), getString(R.string.thirdpart_oauth_error));
      }
    } catch (ApiException e) {
      e.printStackTrace();
      AppLogger.debugTag(TAG, "handleSignInResult ApiException " + e.getMessage());
      Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Clearing the flag before parsing lets the user start again whatever the outcome.
    if (requestCode == RC_GOOGLE_SIGN_IN) {
      signingIn = false;
      handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
    }
  }

  @Override
  public void startThirdLogin() {
    if (signingIn) {
      return;
    }

    // Set before the asynchronous silent sign-in, so a second call while it runs returns early.
    signingIn = true;
    // Sign-in options built with the app's Google client id
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(requireActivity().getString(R.string.google_client_id))
            .requestEmail()
            .build();

// Build a GoogleSignInClient with the options specified by gso.
    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso);
    // Falls back to the sign-in activity when this task fails
    googleSignInClient.silentSignIn()
            .addOnCompleteListener(requireActivity(), task -> onSignInComplete(googleSignInClient, task));

  }
}
