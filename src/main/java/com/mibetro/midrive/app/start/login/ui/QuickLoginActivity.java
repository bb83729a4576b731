/*
 * Runs a phone-number login screen where the user asks for a one-time code, enters it, and signs
 * in after accepting the linked protocol and policy. Text watchers on the two inputs keep the
 * login and send-code buttons in step with what has been typed. Taps pass through onClick, which
 * checks the input and then calls UserLoginService or VerifyCodeService. The inner countdown timer
 * drives the send-code button's label while a code is pending. A successful login stores the token
 * and returns RESULT_OK to the caller.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.AppLogger;

import callback.ResponseCallback;
import app.account.request.VerifyCodeService;
import app.account.request.UserLoginService;
import app.span.LinkUtils;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {

    private View titleContent;
    private EditText accountInput;
    private EditText codeInput;
    private TextView verifyButton;
    private TextView loginButton;
    private TextView verifyHelp;
    private TextView agreementText;
    private ImageView agreementCheckbox;
    /**
     * Starts false, so the user must tap the checkbox before any login attempt passes the check in
     * onClick.
     */
    private boolean agreed;
    private LoginManager2 loginManager;
    /**
     * One 60-second timer with one-second ticks lives for the whole activity; it is restarted for
     * each code request and cancelled on failure or on destroy.
     */
    private VerifyCodeTimer verifyTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        verifyTimer = new VerifyCodeTimer(60 * 1000, 1000);
        loginManager = LoginManager2.getInstance();
        setContentView(R.layout.activity_quick_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from updating the views of an activity that has already
        // been destroyed.
        verifyTimer.cancel();
    }

    private void initViews() {
        titleContent = findViewById(R.id.title_content);
        accountInput = findViewById(R.id.account);
        codeInput = findViewById(R.id.verification_code);
        verifyButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelp = findViewById(R.id.verify_help);
        agreementText = findViewById(R.id.agreement_and_privacy);
        agreementCheckbox = findViewById(R.id.agreement_and_privacy_checkbox);
        // The back view may be missing from the layout, so it is null-checked before use.
        View backView = findViewById(R.id.backup);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickLoginActivity.this.onBackPressed();
                }
            });
        }
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only while both fields hold at least one character; the code
                // field's watcher applies the same rule, so typing in either field keeps the
                // button current.
                loginButton.setEnabled(accountInput.length() != 0 && codeInput.length() != 0);
                // The colour is changed only while the button is enabled, so the grey set by the
                // countdown is not overwritten during typing.
                if (verifyButton.isEnabled()) {
                    verifyButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.colorAccent : R.color.textColorTertiary));
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(accountInput.length() != 0 && codeInput.length() != 0);
            }
        });
        loginButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        verifyHelp.setOnClickListener(this);
        if (agreementText != null) {
            // Each pair holds a link target from the app config and the label shown for it,
            // wrapped in corner brackets; both are passed to formatHtmlLinks to fill the agreement
            // string.
            Pair<String, String>[] paramsList = new Pair[2];
            AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();
            paramsList[0] = new Pair<>(appConfigs.appParamList.h5protocol, "《" + getString(R.string.privacy_user_protocol) + "》");
            paramsList[1] = new Pair<>(appConfigs.appParamList.h5policy, "《" + getString(R.string.privacy_user_policy) + "》");
            String htmlText = AppUtils.formatHtmlLinks(this, R.string.protocol_and_policy_agreen, paramsList);
            agreementText.setText(LinkUtils.htmlWithLinks(htmlText, getResources().getColor(R.color.colorAccent)));
            // Without LinkLinkMovementMethod the spans would be drawn but could not be tapped; the
            // transparent highlight hides the tap flash.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setHighlightColor(Color.TRANSPARENT);
            // The checkbox is wired only when the agreement text exists, so a layout without the
            // text never offers the toggle.
            if (agreementCheckbox != null) {
                updateCheckbox();
                agreementCheckbox.setOnClickListener(view -> {
                    toggleAgreement(view);
                });
            }
        }
    }

    private void toggleAgreement(View view) {
        agreed = !agreed;
        updateCheckbox();
    }

    private void updateCheckbox() {
        agreementCheckbox.setImageResource(agreed ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    /**
     * Saves the token before resetting the session and then finishes with RESULT_OK, so the
     * launching screen sees the login only after the token is stored.
     */
    public void onLoginSuccess(UserToken userToken) {
        loginManager.saveUserToken(userToken);
        loginManager.resetSession();
        setResult(RESULT_OK);
        finish();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput.hasFocus())
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        if (codeInput.hasFocus())
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }


    ProgressDialog progressDialog;

    @Override
    public void showProgress() {
        showProgress(null);
    }

    /**
     * Any earlier dialog is dismissed first, so at most one progress dialog is shown at a time.
     */
    @Override
    public void showProgress(String s) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        // Cancelling the dialog closes the whole screen, even while a login request is still in
        // flight.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                QuickLoginActivity.this.finish();
            }
        });
        if (!TextUtils.isEmpty(s)) {
            progressDialog.setMessage(s);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void onClick(View v) {
        // Repeated taps flagged by ClickGuard are dropped, which keeps double taps from sending
        // two requests.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // Surrounding spaces are trimmed from the account but not from the code, which is sent
        // exactly as typed.
        final String account = accountInput.getText().toString().trim();
        final String code = codeInput.getText().toString();
        if (v.getId() == R.id.login_button) {
            // Checks run in order: keyboard hidden, agreement accepted, then account type; only
            // after these pass is the progress dialog shown and the request sent.
            hideKeyboard();
            if (!agreed) {
                showMessage(R.string.protocol_and_policy_alert);
                return;
            }
            // Any account whose type from AppUtils.getAccountType is not 2 is rejected here,
            // before a request is made.
            if (AppUtils.getAccountType(account) != 2) {
                showSnack(getString(R.string.login_quick_account_not_match));
                return;
            }
            showProgress();
            new UserLoginService(this, new ResponseCallback<UserToken>() {
                @Override
                public void onFailure(int code, String message) {
                    hideProgress();
                    showSnack(message);
                }

                @Override
                public void onResponse(UserToken userToken) {
                    hideProgress();
                    onLoginSuccess(userToken);
                }
            }).loginWithMobile(account, code);
        } else if (v.getId() == R.id.verification_button) {
            // An empty account gets its own message here, before the type check runs.
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.login_quick_account_empty));
                return;
            }
            if (AppUtils.getAccountType(account) != 2) {
                showSnack(getString(R.string.login_quick_account_not_match));
                return;
            }
            // The timer starts before the request, so the button is disabled at once and cannot
            // fire a second request while the first is pending.
            verifyTimer.start();
            new VerifyCodeService(this, new ResponseCallback<String>() {
                @Override
                public void onFailure(int code, String message) {
                    // On failure the countdown is stopped and the button is reset the same way
                    // onFinish does, so the user can retry at once.
                    verifyTimer.cancel();
                    verifyButton.setEnabled(true);
                    verifyButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.colorAccent : R.color.textColorTertiary));
                    verifyButton.setText(R.string.account_send_verify);
                    showSnack(message);
                }

                @Override
                public void onResponse(String s) {
                    // On success, focus moves to the code field; the timer keeps running until it
                    // ends.
                    codeInput.requestFocus();
                    AppLogger.debug(s);
                }
            }).requestVerifyCode(account);
        } else if (v.getId() == R.id.verify_help) {
            SystemUtils.openActivity(this, VerifyHelpActivity.class, null);
        }
    }

    class VerifyCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verifyButton.setEnabled(true);
            verifyButton.setTextColor(getResources().getColor(accountInput.length() > 0 ? R.color.colorAccent : R.color.textColorTertiary));
            verifyButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick, about once a second, keeps the button disabled and grey and shows the
            // whole seconds left; for example 59500 ms becomes 59 through integer division.
            verifyButton.setEnabled(false);
            verifyButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            verifyButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }
}
