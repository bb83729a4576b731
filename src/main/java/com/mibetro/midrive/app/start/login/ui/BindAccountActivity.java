/*
 * Lets a user who signed in through a third-party account attach an email address or phone number
 * to it. The account text and a one-time code are checked locally, then sent to an email or mobile
 * authentication service, and the server's registration type decides the next step. Type 1 opens
 * the add-password screen. Types 2 and 3 show a conflict dialog whose confirm button completes an
 * OAuth registration and saves the returned token. A countdown timer disables the send-code button
 * between requests, and success ends this screen with RESULT_OK for its caller.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.ThirdPartyAccountHelper;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.SystemUtils;

import callback.ResponseCallback2;

import app.account.request.EmailAuthenticationService;
import app.account.request.MobileAuthenticationService;
import app.account.request.OauthRegisterRequest;
import app.account.request.SendVerifyCodeService;

/**
 * 创建第三方账号时的绑定页面
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Field modes. MODE_EMAIL accepts only type-1 accounts and shows the subscription checkbox;
     * MODE_PHONE_OR_EMAIL accepts any account whose type is not -1.
     */
    public static final int MODE_PHONE_OR_EMAIL = 0;
    public static final int MODE_EMAIL = 1;
    /**
     * Intent extra keys, written by start and read back in onCreate.
     */
    private static final String OAUTH_TOKEN_KEY = "oauthRegistToken";
    private static final String LOGIN_TYPE_KEY = "login_type";
    private EditText accountInput;
    private EditText codeInput;
    private TextView verificationButton;
    private TextView loginButton;
    private TextView verifyHelpView;
    private TextView titleView;
    /**
     * Overwritten in onCreate before initViews reads it to adjust the layout.
     */
    private int accountMode = MODE_PHONE_OR_EMAIL;

    /**
     * Created once in onCreate and restarted on each send-code request; the send-code failure
     * paths cancel it and restore the button.
     */
    private VerifyCountDownTimer countDownTimer;

    private LoginManager2 sessionStore;
    /**
     * Taken from the launching intent and passed unchanged to both authentication services; stays
     * null if the extra is absent.
     */
    private String oauthToken;
    private String loginType;
    private View subscribedContainer;
    private ImageView subscribedCheckbox;

    /**
     * Launches for a result, so the caller's requestCode receives RESULT_OK once binding or login
     * completes.
     */
    public static void start(Activity activity, String loginType, String token, int requestCode) {
        Intent intent = new Intent(activity, BindAccountActivity.class);
        intent.putExtra(LOGIN_TYPE_KEY, loginType);
        intent.putExtra(OAUTH_TOKEN_KEY, token);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Must run before initViews, which shows the email hint, title and checkbox only in
        // MODE_EMAIL.
        accountMode = AppUtils.isNotExcludedDevice() ? MODE_EMAIL : MODE_PHONE_OR_EMAIL;
        Intent intent = getIntent();
        if (intent != null) {
            oauthToken = intent.getStringExtra(OAUTH_TOKEN_KEY);
            loginType = intent.getStringExtra(LOGIN_TYPE_KEY);
        }
        initSystemBar();
        sessionStore = LoginManager2.getInstance();
        initViews();
        // Sixty seconds in one-second ticks; onTick shows the remaining whole seconds on the
        // send-code button.
        countDownTimer = new VerifyCountDownTimer(60000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 1 means binding finished on the launched screen, so the
        // success is passed up and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dashes and surrounding spaces are removed before any type check, so "555-0100" is
        // validated and sent as "5550100".
        String account = accountInput.getText().toString().trim().replaceAll("-", "");
        String code = codeInput.getText().toString();
        if (v.getId() == R.id.login_button) {
            hideKeyboard();
            bindAccount(account, code);
        } else if (v.getId() == R.id.verification_button) {
            hideKeyboard();
            sendVerificationCode(account);
        } else if (v.getId() == R.id.verify_help) {
            SystemUtils.openActivity(this, VerifyHelpActivity.class, null);
        }
    }

    /**
     * Validates the account for the current mode, then sends account, OAuth token and code to the
     * service matching the account type; the shared callback routes on the server's reply.
     */
    private void bindAccount(String account, String code) {
        int type = AppUtils.getAccountType(account);
        // Email mode rejects anything not type 1; the other mode rejects only type -1, so a type 2
        // account passes there.
        if (accountMode == MODE_EMAIL && type != 1) {
            showSnack(getString(R.string.bind_email_illegal));
            return;
        } else if (accountMode == MODE_PHONE_OR_EMAIL && type == -1) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        showDefaultLoading();
        // One callback serves both the email and mobile requests, and it captures account and type
        // for building the follow-up messages.
        ResponseCallback2<ThirdPartyUserToken> callback = new ResponseCallback2<ThirdPartyUserToken>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                dismissLoading();
                // This error code is handled as an expired login: a toast is shown and the screen
                // closes instead of showing the message.
                if (errorCode == 5002017) {
                    showToast(R.string.login_expired);
                    finish();
                } else {
                    showSnack(msg);
                }
            }

            @Override
            public void onResponse(ThirdPartyUserToken userToken) {
                dismissLoading();
                if (userToken != null) {
                    // A null token or an unlisted registration type only dismisses the loading
                    // indicator, leaving the user on this screen.
                    switch (userToken.oauthRegistType) {
                        case 1: // 跳转设置密码页面
                            int titleRes;
                            // Stays empty when the type is neither 1 nor 2, so the add-password
                            // screen then gets a blank title.
                            String title = "";
                            if (type == 1) {
                                title = getString(R.string.add_password_desc_email, account);
                            } else if (type == 2) {
                                title = getString(R.string.add_password_desc_phone_number, account);
                            }
                            AddPasswordActivity.start(BindAccountActivity.this, title, userToken.oauthRegistToken, userToken.oauthRegistType);
                            break;
                        case 2: // 账号冲突, 弹窗确认
                            // Type 1 selects the email-exists message; every other type uses the
                            // phone message.
                            titleRes = type == 1 ? R.string.bind_email_conflict_existed :
                                    R.string.bind_phone_conflict_existed;
                            showConflictDialog(titleRes, userToken.oauthRegistToken, userToken.oauthRegistType);
                            break;
                        case 3: // 账号冲突, 弹窗确认
                            titleRes = R.string.bind_phone_email_conflict_binded;
                            showConflictDialog(titleRes, userToken.oauthRegistToken, userToken.oauthRegistType);
                            break;
                    }
                }
            }
        };
        if (type == 1) {
            // The subscription choice is sent only in email mode, even if the checkbox is
            // selected.
            boolean subscribed = subscribedCheckbox.isSelected() && accountMode == MODE_EMAIL;
            new EmailAuthenticationService(this, callback).authenticateEmail(account, oauthToken, code, subscribed);
        } else {
            new MobileAuthenticationService(this, callback).authenticateMobile(account, oauthToken, code);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSubscribedClick(View view) {
        // The selected state is what bindAccount reads; the image is swapped only to mirror it.
        subscribedCheckbox.setSelected(!subscribedCheckbox.isSelected());
        subscribedCheckbox.setImageResource(subscribedCheckbox.isSelected() ?
                R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    /**
     * Cancelling abandons binding entirely, closing both the dialog and the screen.
     */
    private void onConflictCancelled(MessageDialog messageDialog, View v) {
        messageDialog.dismiss();
        finish();
    }

    /**
     * Token and type come from the server reply that raised the conflict dialog.
     */
    private void onConflictConfirmed(String token, int type, View v) {
        verifyAndLogin(token, type);
    }

    private void verifyAndLogin(String token, int type) {
        showDefaultLoading();
        // Completes registration with the conflict token and type, passing an empty string as the
        // third argument; error handling matches bindAccount.
        new OauthRegisterRequest(this, new ResponseCallback2<UserToken>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                dismissLoading();
                if (errorCode == 5002017) {
                    showToast(R.string.login_expired);
                    finish();
                } else {
                    showSnack(msg);
                }
            }

            @Override
            public void onResponse(UserToken userToken) {
                dismissLoading();
                onLoginSuccess(userToken);
            }
        }).oauthRegister(token, type, "");
    }

    /**
     * Validation mirrors bindAccount, except email mode first reports an empty field with its own
     * message.
     */
    private void sendVerificationCode(final String account) {
        final int type = AppUtils.getAccountType(account);
        if (accountMode == MODE_EMAIL) {
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.bind_email_empty));
                return;
            }

            if (type != 1) {
                showSnack(getString(R.string.bind_email_illegal));
                return;
            }
        } else if (accountMode == MODE_PHONE_OR_EMAIL) {
            if (type == -1) {
                showSnack(getString(R.string.bind_phone_or_email_illegal));
                return;
            }
        }

        // Started before the request so the button disables at once; both failure callbacks cancel
        // it and re-enable the button.
        countDownTimer.start();
        // The same 3-or-11 value chosen by account type is passed to the request and to the
        // unsubscribe dialog.
        new SendVerifyCodeService(this, new ResponseCallback2<String>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() <= 0 ?
                        getResources().getColor(R.color.textColorTertiary) :
                        getResources().getColor(R.color.colorAccent));
                verificationButton.setText(R.string.account_send_verify);
                showSnack(msg);
            }

            @Override
            public void onResponse(String response) {
                codeInput.requestFocus();
                Logger2.debug(response);
            }
        }, new callback.Consumer2<Long>() {
            @Override
            public void accept(Long millisUntilFinished) throws Exception {
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() <= 0 ?
                        getResources().getColor(R.color.textColorTertiary) :
                        getResources().getColor(R.color.colorAccent));
                verificationButton.setText(R.string.account_send_verify);
                // Showing a dialog on a finishing or destroyed activity would fail, so it is
                // skipped then.
                if (!isFinishing() && !isDestroyed())
                    AppUtils.showUnsubscribeDialog(BindAccountActivity.this, millisUntilFinished,
                            account, type, type == 1 ? 3 : 11);
            }
        }

        ).sendVerifyCode(account, type, type == 1 ? 3 : 11);
    }

    private void showConflictDialog(int titleRes, final String token, final int type) {
        // The conflict message is a format string filled with the display name of the third-party
        // login type.
        String title = String.format(getString(titleRes), ThirdPartyAccountHelper.getThirdPartyName(this.loginType, this));
        MessageDialog messageDialog = new MessageDialog(BindAccountActivity.this);
        messageDialog.setMessage(title);
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v ->
                onConflictCancelled(messageDialog, v));
        // Not cancelable, so the user must choose cancel (close screen) or confirm (register).
        messageDialog.setCancelable(false);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v ->
                onConflictConfirmed(token, type, v));
        messageDialog.show();
    }

    public void onLoginSuccess(UserToken userToken) {
        // The token is saved before the session is reset, then the caller is told of success.
        sessionStore.saveUserToken(userToken);
        sessionStore.resetSession();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a field that currently has focus has its window token used to hide the keyboard.
        if (accountInput.hasFocus())
            im.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        if (codeInput.hasFocus())
            im.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    public void initViews() {
        // The back button is optional in the layout, so its absence is tolerated.
        View backButton = findViewById(R.id.backup);
        if (backButton != null) {
            backButton.setOnClickListener(this::onBackClick);
        }
        accountInput = findViewById(R.id.account);
        codeInput = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelpView = findViewById(R.id.verify_help);
        titleView = findViewById(R.id.title);
        subscribedContainer = findViewById(R.id.subscribed_container);
        subscribedCheckbox = findViewById(R.id.subscribed_checkbox);
        // Email mode switches the hint, button text and title, and shows and wires the
        // subscription checkbox.
        if (accountMode == MODE_EMAIL) {
            accountInput.setHint(R.string.bind_email_hint);
            loginButton.setText(com.mibetro.midrive.base.R.string.submit);
            titleView.setText(R.string.bind_email_title);
            subscribedContainer.setVisibility(View.VISIBLE);
            subscribedCheckbox.setOnClickListener(this::onSubscribedClick);
        }
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login is enabled only when both fields are non-empty; the code field's watcher
                // repeats this check.
                loginButton.setEnabled(accountInput.length() != 0 && codeInput.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Colour changes only while the button is enabled, so a running countdown keeps
                // its grey text.
                if (verificationButton.isEnabled()) {
                    verificationButton.setTextColor(accountInput.length() <= 0 ?
                            getResources().getColor(R.color.textColorTertiary) :
                            getResources().getColor(R.color.colorAccent));
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(accountInput.length() != 0 && codeInput.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);
        verifyHelpView.setOnClickListener(this);
    }

    /**
     * Drives the send-code button: disabled with a seconds label while running, re-enabled with
     * the original label when finished.
     */
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled. Its colour is the accent only if
            // an account has been typed; an empty field leaves it greyed.
            if (accountInput.length() != 0) {
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            }
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-applied on every tick; integer division turns 45300 ms remaining into "45".
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            verificationButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }
}
