/*
 * Lets the user bind or change the email address or mobile number on their account by requesting a
 * verification code and then submitting the account together with that code. onCreate takes the
 * mode from saved state or the launch intent, builds the views and creates a one-minute
 * ResendTimer. onClick normalizes the typed account and sends it to sendVerifyCode or bindAccount.
 * sendVerifyCode starts the timer before its request; its error callback and its consumer both
 * cancel the timer and restore the button. A successful bind returns RESULT_OK to the caller of
 * launch and closes the screen.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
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

import androidx.annotation.NonNull;

import callback.ResponseCallback2;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.ErrorMessages;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;
import callback.Consumer2;
import app.account.request.EmailChangeService;
import app.account.request.MobileChangeService;
import app.account.request.SendVerifyCodeService;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode values stored under EXTRA_TYPE, both in the launch intent and in saved instance state.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;

    public static final String EXTRA_TYPE = "type";

    private EditText accountInput;
    private EditText codeInput;
    private TextView verifyButton;
    private TextView loginButton;
    private TextView verifyHelp;
    private TextView titleView;

    /**
     * Current mode, TYPE_PHONE or TYPE_EMAIL; it drives hints, titles, input validation and
     * whether the subscription row is shown.
     */
    private int type;

    /**
     * isEmail true sends TYPE_EMAIL; the caller receives RESULT_OK for reqCode only when
     * bindAccount succeeds.
     */
    public static void launch(Activity activity, boolean isEmail, int reqCode) {
        Intent intent = new Intent(activity, ChangeAccountActivity.class);
        intent.putExtra(EXTRA_TYPE, isEmail ? TYPE_EMAIL : TYPE_PHONE);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Its selected state is the subscription opt-in that bindAccount reads; it is only wired to a
     * click handler in email mode.
     */
    private ImageView subscribedCheckbox;
    private View subscribedContainer;

    /**
     * The account must be classified as the kind the mode expects before any request is made, e.g.
     * in email mode an input classed as 2 only shows bind_email_illegal.
     */
    private void bindAccount(final String phoneNumber, String code) {
        // 1 = email, 2 = mobile number
        final int accountType = AppUtils.getAccountType(phoneNumber);
        if (type == TYPE_EMAIL && accountType != 1) {
            showSnack(getString(R.string.bind_email_illegal));
            return;
        }
        if (type == TYPE_PHONE && accountType != 2) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        // Loading is shown before the request, and both callback paths hide it again.
        showLoading();
        ResponseCallback2<Boolean> callback = new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                // Falls back to the generic bind_fail text when the error code maps to no message.
                String errorText = ErrorMessages.getErrorMessage(code, ChangeAccountActivity.this);
                if (TextUtils.isEmpty(errorText)) {
                    errorText = getString(R.string.bind_fail);
                }
                showSnack(errorText);
            }

            @Override
            public void onResponse(Boolean response) {
                hideLoading();
                // A null or false response counts as failure, so the screen stays open for another
                // attempt.
                if (response != null && response) {
                    setResult(Activity.RESULT_OK);
                    showToast(R.string.bind_success);
                    finish();
                } else {
                    showToast(R.string.bind_fail);
                }
            }
        };
        // The service is chosen by the detected account type; the earlier checks make it match the
        // mode, so the checkbox is only read for email binds.
        if (accountType == 1) {
            boolean subscribed = subscribedCheckbox.isSelected() && type == TYPE_EMAIL;
            new EmailChangeService(this, callback).changeEmail(phoneNumber, code, subscribed);
        } else {
            new MobileChangeService(this, callback).changeMobile(phoneNumber, code);
        }
    }

    /**
     * Flips the selected state and swaps the icon so the image always matches the state that
     * bindAccount reads.
     */
    private void toggleSubscribed(View view) {
        subscribedCheckbox.setSelected(!subscribedCheckbox.isSelected());
        subscribedCheckbox.setImageResource(subscribedCheckbox.isSelected() ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    /**
     * Only email mode has a separate empty-input message; in phone mode any input not classed as 2
     * gets bind_phone_illegal.
     */
    private void sendVerifyCode(final String phoneNumber) {
        final int accountType = AppUtils.getAccountType(phoneNumber);
        if (type == TYPE_EMAIL) {
            if (TextUtils.isEmpty(phoneNumber)) {
                showSnack(getString(R.string.bind_email_empty));
                return;
            }
            if (accountType != 1) {
                showSnack(getString(R.string.bind_email_illegal));
                return;
            }
        } else if (type == TYPE_PHONE) {
            if (accountType != 2) {
                showSnack(getString(R.string.bind_phone_illegal));
                return;
            }
        }

        // Starting the countdown first means its first tick disables the button at once, which
        // blocks repeat taps while the request is in flight.
        resendTimer.start();
        ResponseCallback2<String> callback = new ResponseCallback2<String>() {
            @Override
            public void onError(int code, String message) {
                // Restores the button the same way ResendTimer.onFinish does: accent colour if an
                // account is typed, tertiary otherwise.
                resendTimer.cancel();
                verifyButton.setEnabled(true);
                verifyButton.setTextColor(accountInput.length() > 0 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorTertiary));
                verifyButton.setText(R.string.account_send_verify);
                // This code gets a dialog whose conflict text depends on the mode; any other error
                // shows the server message in a snackbar.
                if (code == 5002008) {
                    showDialog(getString(type == TYPE_EMAIL ? R.string.change_email_conflict_binded : R.string.change_phone_conflict_binded));
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(String info) {
                // On success the countdown keeps running, so a resend stays blocked until the
                // minute runs out.
                codeInput.requestFocus();
                AppLogger.debug(info);
            }
        };
        // Called by the service with a Long value; it stops the countdown like the error path and
        // then shows the unsubscribe dialog for this account.
        Consumer2<Long> consumer2 = new Consumer2<Long>() {
            @Override
            public void accept(Long tick) throws Exception {
                resendTimer.cancel();
                verifyButton.setEnabled(true);
                verifyButton.setTextColor(accountInput.length() > 0 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorTertiary));
                verifyButton.setText(R.string.account_send_verify);
                // Skips the dialog when the activity is finishing or destroyed, since its window
                // can no longer host one.
                if (!isFinishing() && !isDestroyed()) {
                    AppUtils.showUnsubscribeDialog(ChangeAccountActivity.this, tick, phoneNumber, accountType, accountType == 1 ? 4 : 5);
                }
            }
        };
        // The last argument is 4 for an email and 5 for a mobile number; the same value goes to
        // showUnsubscribeDialog.
        new SendVerifyCodeService(this, callback, consumer2).sendVerifyCode(phoneNumber, accountType, accountType == 1 ? 4 : 5);
    }

    /**
     * Plain notice with a single acknowledge button that has no click listener.
     */
    private void showDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    /**
     * Hides the keyboard only for whichever input has focus; if neither has focus it does nothing.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (codeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    /**
     * Must run after setContentView and after type is set, because it branches on the mode; the
     * back view is optional in the layout.
     */
    public void initViews() {
        View backupButton = findViewById(R.id.backup);
        if (backupButton != null) {
            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        accountInput = findViewById(R.id.account);
        codeInput = findViewById(R.id.verification_code);
        verifyButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelp = findViewById(R.id.verify_help);
        titleView = findViewById(R.id.title);
        subscribedContainer = findViewById(R.id.subscribed_container);
        subscribedCheckbox = findViewById(R.id.subscribed_checkbox);

        // Only email mode shows the subscription row and wires its toggle; phone mode leaves the
        // row's visibility as the layout sets it.
        if (type == TYPE_EMAIL) {
            accountInput.setHint(R.string.bind_email_hint);
            loginButton.setText(com.mibetro.midrive.base.R.string.submit);
            titleView.setText(R.string.bind_email_title);
            subscribedContainer.setVisibility(View.VISIBLE);
            subscribedCheckbox.setOnClickListener(this::toggleSubscribed);
        } else {
            accountInput.setHint(R.string.bind_phone_empty);
            loginButton.setText(com.mibetro.midrive.base.R.string.submit);
            titleView.setText(R.string.bind_phone_title);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only when both fields are non-empty; both watchers run the
                // same check, so an edit to either field updates it.
                loginButton.setEnabled((accountInput.length() != 0 && codeInput.length() != 0));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recolours only when the button is enabled, so it stays tertiary during the
                // countdown.
                if (verifyButton.isEnabled())
                    verifyButton.setTextColor(accountInput.length() > 0 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorTertiary));
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled((accountInput.length() != 0 && codeInput.length() != 0));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loginButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        verifyHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Account is trimmed and stripped of every dash, e.g. " 555-123-4567 " becomes
        // "5551234567"; the code field is used untrimmed.
        String phoneNumber = accountInput.getText().toString().trim().replaceAll("-", "");
        String pwd = codeInput.getText().toString();
        if (view.getId() == R.id.login_button) {
            hideKeyboard();
            bindAccount(phoneNumber, pwd);
        } else if (view.getId() == R.id.verification_button) {
            hideKeyboard();
            sendVerifyCode(phoneNumber);
        } else if (view.getId() == R.id.verify_help) {
            // The help screen opens without any input checks.
            SystemUtils.openActivity(this, VerifyHelpActivity.class, null);
        }
    }

    /**
     * Created in onCreate and shared by sendVerifyCode and its callbacks.
     */
    private ResendTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Saved state takes priority so recreation keeps the mode; a missing intent extra defaults
        // to phone.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt(EXTRA_TYPE);
        } else {
            type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PHONE);
        }
        initContentView();
        initViews();
        // 1 * 60 * 1000 = 60000 ms with 1000 ms ticks, so the label counts down once per second
        // for one minute.
        resendTimer = new ResendTimer(1 * 60 * 1000, 1000);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, type);
    }

    /**
     * Inner class, so it updates the outer activity's verify button directly.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown, the button is re-enabled. It shows the accent color only
            // if an account has been typed.
            if (accountInput.length() != 0) {
                verifyButton.setEnabled(true);
                verifyButton.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                verifyButton.setEnabled(true);
                verifyButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            }
            verifyButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyButton.setEnabled(false);
            verifyButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            // Integer division gives whole seconds, e.g. 59400 ms shows as "59" in
            // account_verify_timer.
            verifyButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }
}
