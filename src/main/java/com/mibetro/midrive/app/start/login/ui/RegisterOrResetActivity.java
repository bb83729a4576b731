/*
 * Runs one screen for two flows, chosen by an int extra: registering a new account, or resetting a
 * password. Both flows need an account, a verification code and a password. A text watcher
 * re-checks the submit and send-code buttons after every edit. Sending a code starts a 60-second
 * countdown that locks the send button until the countdown ends, the request fails, or the
 * unsubscribe callback fires. Submitting checks the input, shows a loading dialog and then issues
 * either RegisterRequest or ChangePwdRequest. A global layout listener guesses whether the
 * keyboard is showing and hides the title area while it is.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.MainRouter;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;

import callback.ResponseCallback;
import callback.Consumer2;
import app.account.request.ChangePwdRequest;
import app.account.request.RegisterRequest;
import app.account.request.SendVerifyCodeService;
import app.span.LinkUtils;

public class RegisterOrResetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Values for loginAction. The code only ever tests for ACTION_REGISTER, so any other value,
     * not just ACTION_RESET, takes the reset path.
     */
    public static final int ACTION_REGISTER = 1;
    public static final int ACTION_RESET = 2;

    /**
     * These keys are used both for the launching Intent's extras and for the saved instance state
     * Bundle, so onCreate can read either source the same way.
     */
    public static final String EXTRA_LOGIN_ACTION = "login_action";
    public static final String EXTRA_LOGIN_ACCOUNT = "login_account";

    private View titleContainer;

    private EditText accountInput;
    private EditText verificationCodeInput;
    private TextView verificationButton;
    private EditText passwordInput;
    private ImageView passwordVisibleButton;
    private TextView verifyHelpView;
    private TextView submitButton;
    /**
     * A single timer is reused for every send. sendVerifyCode starts it, and it is cancelled on a
     * send error, in the Consumer2 callback and in onDestroy.
     */
    private VerificationCountDownTimer countDownTimer;

    private TextView agreementText;
    private ImageView agreementCheckbox;
    private View agreementContainer;
    private View subscribedContainer;
    private ImageView subscribedCheckbox;
    private TextView titleView;

    /**
     * Holds the account passed in by the caller, not what the user types. In reset mode a
     * non-empty value fills and locks the account field, and after a successful reset a non-null
     * value triggers logout.
     */
    private String account;

    private int loginAction;

    /**
     * Holds at most one dialog. showLoading replaces it and hideLoading nulls it.
     */
    ProgressDialog loadingDialog;
    /**
     * Stores the last keyboard state that was reported, so the listener fires only when the state
     * flips.
     */
    private boolean keyboardVisible;
    /**
     * Holds the full display height in pixels, read once in onCreate. The keyboard check compares
     * the visible frame against it.
     */
    private int screenHeight;
    private KeyboardVisibilityListener keyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Only toggleAgreement changes this. It starts false, so registration is refused until the
     * user ticks the box.
     */
    private boolean agreementChecked;
    /**
     * Used as the account field's only filter. It drops an insertion that is exactly one space;
     * see filterSpaces.
     */
    private final InputFilter spaceFilter = (source, start, end, dest, dstart, dend) ->
            filterSpaces(source, start, end, dest, dstart, dend);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        // Saved state wins over the intent, so a recreated screen keeps its flow and account. A
        // missing action falls back to register.
        if (savedInstanceState == null) {
            loginAction = getIntent().getIntExtra(EXTRA_LOGIN_ACTION, ACTION_REGISTER);
            account = getIntent().getStringExtra(EXTRA_LOGIN_ACCOUNT);
        } else {
            loginAction = savedInstanceState.getInt(EXTRA_LOGIN_ACTION, ACTION_REGISTER);
            account = savedInstanceState.getString(EXTRA_LOGIN_ACCOUNT);
        }
        setContentView(R.layout.activity_register);

        // The countdown lasts 60000 ms and ticks every 1000 ms, so the send button shows the
        // remaining whole seconds once a second.
        countDownTimer = new VerificationCountDownTimer(60 * 1000, 1000);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        windowManager.getDefaultDisplay().getSize(p);
        screenHeight = p.y;

        initViews();
    }

    private void initViews() {
        titleContainer = findViewById(R.id.title_content);
        titleView = findViewById(R.id.title);
        accountInput = findViewById(R.id.account);
        verificationCodeInput = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        // Sending a code uses the email account-type rules (getEmailAccountType) to classify the
        // typed account.
        verificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyByEmail(v);
            }
        });
        passwordInput = findViewById(R.id.password);
        passwordVisibleButton = findViewById(R.id.password_visible);
        // Resets the typeface explicitly, so the password field uses the default font rather than
        // one picked by its input type.
        passwordInput.setTypeface(Typeface.DEFAULT);
        verifyHelpView = findViewById(R.id.verify_help);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitByEmail(v);
            }
        });
        agreementText = findViewById(R.id.agreement_and_privacy);
        agreementCheckbox = findViewById(R.id.agreement_and_privacy_checkbox);
        agreementContainer = findViewById(R.id.agreement_and_privacy_container);
        subscribedContainer = findViewById(R.id.subscribed_container);
        subscribedCheckbox = findViewById(R.id.subscribed_checkbox);

        final View backButton = findViewById(R.id.backup);
        // The back view is optional in the layout, so it is only wired when present.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (loginAction == ACTION_REGISTER) {
            titleView.setText(getString(R.string.account_regist_account));
            passwordInput.setHint(getString(R.string.account_regist_password_hint_new));
            if (agreementText != null) {
                AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
                // Builds the agreement sentence with two links, whose URLs come from the app
                // configs. Each link label is the localized protocol or policy name wrapped in 《》.
                String text = AppUtils.formatHtmlLinks(this, R.string.protocol_and_policy_agreen,
                        new Pair<>(configs.appParamList.h5protocol, "《" + getString(R.string.privacy_user_protocol) + "》"),
                        new Pair<>(configs.appParamList.h5policy, "《" + getString(R.string.privacy_user_policy) + "》"));
                // LinkMovementMethod makes the links tappable, and a transparent highlight hides
                // the pressed background.
                agreementText.setText(LinkUtils.htmlWithLinks(text, getResources().getColor(R.color.colorAccent)));
                agreementText.setMovementMethod(LinkMovementMethod.getInstance());
                agreementText.setHighlightColor(Color.TRANSPARENT);
                agreementText.setVisibility(View.VISIBLE);
                if (agreementCheckbox != null) {
                    refreshAgreementCheckbox();
                    agreementCheckbox.setOnClickListener(this::toggleAgreement);
                }
            }
            // The subscribe choice lives only in the checkbox's selected flag, which submitRequest
            // reads.
            subscribedContainer.setVisibility(View.VISIBLE);
            subscribedCheckbox.setOnClickListener(this::toggleSubscribed);
        } else {
            titleView.setText(getString(R.string.account_reset_password));
            passwordInput.setHint(getString(R.string.account_reset_password_hint));

            if (agreementContainer != null) {
                agreementContainer.setVisibility(View.GONE);
            }

            // The account is filled before the text watchers are added below, so afterTextChanged
            // does not run for this setText. That is why the send button colour is set here by
            // hand.
            if (!TextUtils.isEmpty(account)) {
                accountInput.setText(account);
                accountInput.setEnabled(false);
                verificationButton.setTextColor(accountInput.length() <= 0 ? getResources().getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
            }
        }

        accountInput.addTextChangedListener(this);
        verificationCodeInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        verifyHelpView.setOnClickListener(this);
        // setFilters replaces the field's whole filter array, so the space filter becomes its only
        // filter.
        accountInput.setFilters(new InputFilter[]{spaceFilter});
        if (passwordVisibleButton != null) {
            passwordVisibleButton.setOnClickListener(this::togglePasswordVisibility);
        }
        // Hides the title area while the keyboard is up, to free vertical space, and restores it
        // when the keyboard goes away.
        keyboardListener = new KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible, int top) {
                if (keyboardVisible) {
                    titleContainer.setVisibility(View.GONE);
                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                View contentView = getWindow().getDecorView();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = RegisterOrResetActivity.this.screenHeight;
                // The name says position, but the value is really the height not covered by the
                // visible frame. For example, with screenHeight 2000 and a 1200 px frame the value
                // is 800, which is above 666, so the keyboard counts as visible. A 1900 px frame
                // gives 100, which counts as hidden.
                int keyboardVerticalPosition = screenHeight - (r.bottom - r.top);

                boolean visible = keyboardVerticalPosition > screenHeight / 3;

                // The condition is true only when the new state differs from the stored one, so
                // repeated layout passes with the keyboard unchanged report nothing.
                if (keyboardVisible && !visible || !keyboardVisible && visible) {
                    keyboardVisible = visible;
                    keyboardListener.onKeyboardVisibilityChanged(keyboardVisible, keyboardVerticalPosition);
                }
            }
        };
        // This is removed again in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

    }

    private void toggleAgreement(View v) {
        agreementChecked = !agreementChecked;
        refreshAgreementCheckbox();
    }

    private void toggleSubscribed(View v) {
        // The checked state is the view's selected flag; the icon is then chosen from the new
        // value.
        subscribedCheckbox.setSelected(!subscribedCheckbox.isSelected());
        subscribedCheckbox.setImageResource(subscribedCheckbox.isSelected() ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    private void togglePasswordVisibility(View v) {
        AppUtils.togglePasswordVisibility(passwordInput);
        // The eye icon's selected state follows the visibility toggle, so its drawable can show
        // the current mode.
        v.setSelected(!v.isSelected());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog first, so its window is not left attached to a destroyed activity.
        hideLoading();
        super.onDestroy();
        // Detaches the layout listener and stops the timer, so neither touches the views after
        // destruction.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        countDownTimer.cancel();
    }

    /**
     * Both overloads write the same two keys. This variant is only called for activities that use
     * persistable state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(EXTRA_LOGIN_ACTION, loginAction);
        outState.putString(EXTRA_LOGIN_ACCOUNT, account);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_LOGIN_ACTION, loginAction);
        outState.putString(EXTRA_LOGIN_ACCOUNT, account);
    }

    //拦截输入的单个空格
    private static CharSequence filterSpaces(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the insertion and null accepts it unchanged. Only a source equal to
        // exactly " " is blocked, so typing a space is rejected, while pasting "a b" passes
        // through.
        if (source.equals(" ")) return "";
        return null;
    }

    private boolean canSubmit() {
        // All three fields must be non-empty. The six-character password minimum is enforced
        // later, in submitRequest.
        return accountInput.length() != 0 && verificationCodeInput.length() > 0 && passwordInput.length() != 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the trimmed text is over 50 characters, the field whose Editable is s is cleared;
        // it is matched by reference, and anything unmatched falls to accountInput. Clearing
        // re-runs the watcher with empty text, so this does not loop.
        if (s.toString().trim().length() > 50) {
            showSnackById(R.string.input_longer_tips);
            // Matches s by reference against each field's Editable. Anything that is not the code
            // or password Editable is treated as the account field.
            EditText target = s == verificationCodeInput.getText() ? verificationCodeInput
                    : s == passwordInput.getText() ? passwordInput : accountInput;
            target.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit in any of the three watched fields, so both buttons always reflect
        // the current text.
        submitButton.setEnabled(canSubmit());
        verificationButton.setEnabled(accountInput.length() > 0);
        // A grey colour means the account is empty and the accent colour means it is filled. The
        // same expression recurs wherever the send button is reset.
        verificationButton.setTextColor(accountInput.length() <= 0 ? getResources().getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(String message) {
        // Only one dialog exists at a time. Any earlier dialog is dismissed before a new one is
        // created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this);
        // Cancelling the dialog, for example with back, closes the whole screen rather than just
        // the dialog.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks in quick succession are ignored. Only the help link is routed here.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.verify_help) {
            SystemUtils.openActivity(this, VerifyHelpActivity.class, null);

        }
    }

    public void sendVerify(View v) {
        // Classifies the account with the general getAccountType rules, whereas sendVerifyByEmail
        // uses the email rules.
        String account = accountInput.getText().toString().trim();
        int accountType = AppUtils.getAccountType(account);
        sendVerifyCode(account, accountType);
    }

    public void sendVerifyByEmail(View v) {
        String account = accountInput.getText().toString().trim();
        int accountType = AppUtils.getEmailAccountType(account);
        sendVerifyCode(account, accountType);
    }

    public void submit(View v) {
        String account = accountInput.getText().toString().trim();
        // Only the account is trimmed. The code and password are sent exactly as typed.
        String verificationCode = verificationCodeInput.getText().toString();
        String password = passwordInput.getText().toString();
        int accountType = AppUtils.getAccountType(account);
        submitRequest(account, accountType, password, verificationCode);
    }

    public void submitByEmail(View v) {
        String account = accountInput.getText().toString().trim();
        String verificationCode = verificationCodeInput.getText().toString();
        String password = passwordInput.getText().toString();
        int accountType = AppUtils.getEmailAccountType(account);
        submitRequest(account, accountType, password, verificationCode);
    }

    private void submitRequest(String account, int accountType, String password, String verificationCode) {
        hideKeyboard();
        // The checks run in this order: agreement (register only), password length, then account
        // type. For example, a 5-character password with the box ticked stops at the length check,
        // even when the account type is also -1.
        if (loginAction == ACTION_REGISTER && !agreementChecked) {
            showSnackById(R.string.protocol_and_policy_alert);
            return;
        }
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        // An account type of -1 means the account was not recognised. Which message is shown
        // depends on AppUtils.isNotExcludedDevice().
        if (accountType == -1) {
            showSnack(getString(AppUtils.isNotExcludedDevice() ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        }
        showLoading();
        if (loginAction == ACTION_REGISTER) {
            // The subscribe flag is read once here, before the asynchronous request starts.
            final boolean subscribed = subscribedCheckbox.isSelected();
            new RegisterRequest(this, new ResponseCallback<UserToken>() {
                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    showSnack(message);
                }

                @Override
                public void onResponse(UserToken token) {
                    hideLoading();
                    showSnack(getString(R.string.account_register_success));
                    // Saves the token and leaves the screen, then broadcasts a finish request
                    // naming LoginActivity.
                    saveTokenAndNavigate(token);
                    BaseProjectActivity.sendFinishBroadcast(RegisterOrResetActivity.this,
                            true, LoginActivity.class.getName());
                }
            }).register(account, accountType, password, verificationCode, subscribed);
        } else {
            new ChangePwdRequest(this, new ResponseCallback<String>() {
                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    showSnack(message);
                }

                @Override
                public void onResponse(String result) {
                    hideLoading();
                    showSnack(getString(R.string.account_reset_password_success));
                    // The screen closes on success. If it was opened with an account, the current
                    // session is also logged out.
                    finish();
                    if (RegisterOrResetActivity.this.account != null) {
                        LoginManager2.getInstance().logout();
                    }
                }
            }).changePassword(account, accountType, password, verificationCode);
        }
    }

    private void refreshAgreementCheckbox() {
        agreementCheckbox.setImageResource(agreementChecked ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    public void saveTokenAndNavigate(UserToken userToken) {
        LoginManager2 loginManager = LoginManager2.getInstance();
        loginManager.saveUserToken(userToken);
        // After saving the token, the session is reset before navigation, which is posted 200 ms
        // later through handler.
        loginManager.resetSession();

        handler.postDelayed(() -> RegisterOrResetActivity.this.finishOrOpenMain(), 200);
    }

    private void finishOrOpenMain() {
        // When login is disabled the screen just closes; otherwise it routes to the main screen,
        // using a bundle built from this screen's intent.
        if (MiDrive.getInstanceFrom(this).isLoginDisabled()) {
            finish();
        } else {
            MainRouter.navigateFromActivity(this, MainActivity.buildMainBundle(getIntent()));
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the field that has focus holds the keyboard, so each field's window token is tried
        // in turn.
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (verificationCodeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
        }
        if (passwordInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    public void sendVerifyCode(String account, int accountType) {
        if (TextUtils.isEmpty(account) || AppUtils.getAccountType(account) == -1) {
            showSnack(getString(AppUtils.isNotExcludedDevice() ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        }
        if (accountType == -1) {
            showSnack(getString(AppUtils.isNotExcludedDevice() ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        }
        // The timer starts before the server answers, so the button locks at once. Both failure
        // paths below cancel it and restore the button.
        countDownTimer.start();
        new SendVerifyCodeService(this, new ResponseCallback<String>() {
            @Override
            public void onError(int code, String message) {
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() <= 0 ? getResources().getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
                verificationButton.setText(R.string.account_send_verify);
                showSnack(message);
            }

            @Override
            public void onResponse(String t) {
                // On success the cursor moves to the code field and the raw response is only
                // logged.
                verificationCodeInput.requestFocus();
                AppLogger.debug(t);
            }
        }, new Consumer2<Long>() {
            @Override
            public void accept(Long timeStamp) throws Exception {

                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() <= 0 ? getResources().getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
                verificationButton.setText(R.string.account_send_verify);
                // The dialog is shown only while the activity is still alive, since this callback
                // can arrive after the screen has closed.
                if (!isFinishing() && !isDestroyed()) {
                    AppUtils.showUnsubscribeDialog(RegisterOrResetActivity.this,
                            timeStamp, account, accountType, loginAction);
                }
            }
        }).sendVerifyCode(account, accountType, loginAction);
    }

    /**
     * This is an inner, non-static class, so it can reach the activity's views and resources.
     */
    class VerificationCountDownTimer extends CountDownTimer {

        public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button is usable again, with its colour reflecting
            // whether an account is filled.
            verificationButton.setEnabled(true);
            verificationButton.setTextColor(accountInput.length() <= 0 ? getResources().getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppLogger.debugTag("ssss", "  " + millisUntilFinished);
            // Each tick disables the button again, which overrides any enable made by
            // afterTextChanged during the countdown.
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            // Shows the whole seconds left. For example, 45300 ms becomes "45".
            verificationButton.setText(getString(R.string.account_verify_timer, "" + millisUntilFinished / 1000));

        }
    }

    public interface KeyboardVisibilityListener {
        /**
         * The listener in initViews passes screenHeight minus the visible frame height as height.
         */
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int height);
    }
}
