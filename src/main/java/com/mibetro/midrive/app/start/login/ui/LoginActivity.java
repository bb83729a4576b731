/*
 * Shows the sign-in screen and turns each sign-in route into a saved user token followed by
 * leaving the screen. Password sign-in runs from loginByEmail or login into doLogin, which checks
 * the input and sends a PwdLoginRequest whose success path is onLoginSuccess. Third-party sign-in
 * starts in a ThirdLoginFragment, comes back through onThirdLoginResult and ends in
 * handleThirdPartyLogin. Child screens started with request codes 1 and 2 finish the flow through
 * onActivityResult. Every successful path sets RESULT_OK and calls leaveLoginScreen, which passes
 * the shared launchArguments bundle on to the main screen.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.MainRouter;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.ThirdPartyAccountHelper;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.SystemUtils;

import callback.Consumer;
import callback.ResponseCallback2;
import app.account.request.PwdLoginRequest;
import app.span.LinkUtils;
import com.mibetro.midrive.app.start.login.ChannelBindCallback;

import io.reactivex.Observable;

@Route(path = "/app/login")
public class LoginActivity extends BaseActivity implements View.OnClickListener, ChannelBindCallback {
    /**
     * These values are written under the "login_action" key of launchArguments before
     * RegisterOrResetActivity opens; 1 asks it to register and 2 asks it to reset.
     */
    private final static int REQUEST_LOGIN_ACTION_NONE = 0;
    private final static int LOGIN_ACTION_REGISTER = 1;
    private final static int LOGIN_ACTION_RESET = 2;
    private View closeButton;
    private EditText accountInput;
    private EditText passwordInput;
    private View loginButton;
    private View loginByMiButton;
    private View loginByWechatButton;
    private View registAccountButton;
    private View forgetPasswordButton;
    private View loginByFacebookButton;
    private View loginByGoogleButton;
    private TextView agreementAndPrivacyText;
    private LoginManager2 userManager;
    private ProgressDialog loadingDialog;
    private ThirdLoginFragment xiaomiLoginFragment;
    private ThirdLoginFragment wechatLoginFragment;
    private ThirdLoginFragment facebookLoginFragment;
    private ThirdLoginFragment googleLoginFragment;
    private ImageView passwordVisibleButton;
    /**
     * Starts false, so while the agreement checkbox is present, every route that checks it is
     * blocked until the user taps the checkbox once.
     */
    private boolean agreementChecked;
    private ImageView agreementCheckbox;
    /**
     * Built from the launch intent in onCreate and passed to both MainRouter and
     * RegisterOrResetActivity; onClick writes into it, so a "login_action" value stays in the
     * bundle for later navigation.
     */
    private Bundle launchArguments;
    private TextView dataMigrationText;
    /**
     * Only the account field uses this filter; the password field keeps spaces.
     */
    private final InputFilter spaceFilter = (source, start, end, dest, destStart, destEnd) -> filterSpaces(source, start, end, dest, destStart, destEnd);

    /**
     * When login is not disabled, the app routes to the main screen with the original launch
     * arguments; otherwise the activity only finishes, and the caller reads the result set just
     * before.
     */
    private void leaveLoginScreen() {
        if (!MiDrive.getInstanceFrom(this).isLoginDisabled()) {
            MainRouter.navigateFromActivity(this, launchArguments);
        } else {
            finish();
        }
    }

    /**
     * Every view except the login button is null-checked, so a layout may leave out any optional
     * control; each third-party fragment is placed inside its button's container by that view's
     * id.
     */
    private void initViews() {
        closeButton = findViewById(R.id.close);
        accountInput = findViewById(R.id.account);
        passwordInput = findViewById(R.id.password);
        passwordVisibleButton = findViewById(R.id.password_visible);
        loginButton = findViewById(R.id.login_button);
        // The main button uses the email-only account check, not the general one used by login.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByEmail(v);
            }
        });
        loginByMiButton = findViewById(R.id.login_by_mi_button);
        loginByWechatButton = findViewById(R.id.login_by_wechat_button);
        registAccountButton = findViewById(R.id.regist_account);
        forgetPasswordButton = findViewById(R.id.forget_password);
        loginByFacebookButton = findViewById(R.id.fb_login_button);
        loginByGoogleButton = findViewById(R.id.google_login_button);
        agreementAndPrivacyText = findViewById(R.id.agreement_and_privacy);
        agreementCheckbox = findViewById(R.id.agreement_and_privacy_checkbox);
        dataMigrationText = findViewById(R.id.data_migration_v);
        if (null != closeButton) {
            closeButton.setOnClickListener(this);
        }
        if (null != accountInput) {
            accountInput.setFilters(new InputFilter[]{spaceFilter});
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text longer than 50 characters after trimming is cleared with a warning;
                    // clearing fires this watcher again with empty text, and afterTextChanged then
                    // disables the login button.
                    if (s.toString().trim().length() > 50) {
                        showToast(R.string.input_longer_tips);
                        accountInput.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button is enabled only when both fields hold at least one character; "a"
                    // and "" leave it disabled.
                    loginButton.setEnabled(accountInput.length() != 0 && passwordInput.length() != 0);
                }
            });
        }
        if (null != passwordInput) {
            // The default typeface replaces the font a password input type may set, so both fields
            // look the same.
            passwordInput.setTypeface(Typeface.DEFAULT);
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The same enable rule is repeated here so that edits to either field refresh
                    // the button.
                    loginButton.setEnabled(accountInput.length() != 0 && passwordInput.length() != 0);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        if (null != passwordVisibleButton) {
            // togglePasswordVisibility flips both the field and the icon's selected state.
            passwordVisibleButton.setOnClickListener(v -> togglePasswordVisibility(v));
        }
        if (null != loginByMiButton) {
            loginByMiButton.setOnClickListener(this);
            xiaomiLoginFragment = ThirdPartyAccountHelper.createLoginFragment("xiaomi", R.mipmap.ic_quick_login_xiaomi);
            // The commit runs asynchronously, but the field already holds the fragment, so the
            // quick-login methods can call it later.
            getSupportFragmentManager().beginTransaction().replace(loginByMiButton.getId(), xiaomiLoginFragment).commit();
        }
        if (null != loginByWechatButton) {
            loginByWechatButton.setOnClickListener(this);
            wechatLoginFragment = ThirdPartyAccountHelper.createLoginFragment("wechat", R.mipmap.ic_quick_login_weixin);
            getSupportFragmentManager().beginTransaction().replace(loginByWechatButton.getId(), wechatLoginFragment).commit();
        }
        if (null != registAccountButton) {
            registAccountButton.setOnClickListener(this);
        }
        if (null != forgetPasswordButton) {
            forgetPasswordButton.setOnClickListener(this);
        }
        if (null != loginByFacebookButton) {
            facebookLoginFragment = ThirdPartyAccountHelper.createLoginFragment("facebook", R.drawable.ic_quick_login_facebook);
            getSupportFragmentManager().beginTransaction().replace(loginByFacebookButton.getId(), facebookLoginFragment).commit();
        }
        if (null != loginByGoogleButton) {
            googleLoginFragment = ThirdPartyAccountHelper.createLoginFragment("google", R.drawable.ic_quick_login_google);
            getSupportFragmentManager().beginTransaction().replace(loginByGoogleButton.getId(), googleLoginFragment).commit();
        }
        if (null != agreementAndPrivacyText) {
            // The protocol and policy URLs come from the app configuration and are paired with
            // their titles in 《》 brackets; formatHtmlLinks inserts them into the agreement string.
            AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();
            String content = AppUtils.formatHtmlLinks(this, R.string.protocol_and_policy_agreen, new Pair[]{
                    new Pair(appConfigs.appParamList.h5protocol, "《" + getString(R.string.privacy_user_protocol) + "》"),
                    new Pair(appConfigs.appParamList.h5policy, "《" + getString(R.string.privacy_user_policy) + "》")});
            agreementAndPrivacyText.setText(LinkUtils.htmlWithLinks(content, getResources().getColor(R.color.colorAccent)));
            agreementAndPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // A highlight colour of 0 is fully transparent, so a tapped link shows no coloured
            // background.
            agreementAndPrivacyText.setHighlightColor(0);

            if (null != agreementCheckbox) {
                // Drawn once before the listener is attached, so the unchecked icon shows from the
                // start.
                updateAgreementCheckbox();
                agreementCheckbox.setOnClickListener(v -> toggleAgreement(v));
            }
        }
        // The data migration notice appears only in regions that AppUtils reports as restricted;
        // elsewhere it keeps its layout visibility.
        if (null != dataMigrationText && AppUtils.isRestrictedRegion(this)) {
            dataMigrationText.setVisibility(View.VISIBLE);
            dataMigrationText.setText(getString(R.string.app_data_migration));
        }
    }

    private void togglePasswordVisibility(View v) {
        AppUtils.togglePasswordVisibility(passwordInput);
        // The selected state tracks each toggle, so the icon can switch images through a selector.
        v.setSelected(!v.isSelected());
    }

    private void toggleAgreement(View v) {
        agreementChecked = !agreementChecked;
        updateAgreementCheckbox();
    }

    /**
     * 过滤输入空格
     */
    private static CharSequence filterSpaces(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Input is dropped only when the inserted text is exactly one space: typing " " returns ""
        // and nothing is inserted. Pasting "a b" has source "a b", which is kept because returning
        // null accepts the change as it is.
        if (source.equals(" ")) {
            return "";
        }
        return null;
    }

    /**
     * The checks run in a fixed order (agreement, then password length, then account format), so
     * the user sees only the first failing message and no request is sent.
     */
    private void doLogin(final String account, String pwd, int accountType) {
        if (null != agreementCheckbox && !agreementChecked) {
            showToast(R.string.protocol_and_policy_alert);
            return;
        }
        // At least 6 characters are needed: "12345" is rejected, while "123456" passes to the
        // format check.
        if (pwd.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (accountType == -1) {
            // The message variant depends on the device check, which selects the international or
            // the local wording.
            showSnack(getString(AppUtils.isNotExcludedDevice() ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match)); //不是正确的邮箱或手机号格式
            return;
        }
        // Both callbacks below hide the loading indicator, so it is closed whether the request
        // succeeds or fails.
        showLoading();
        new PwdLoginRequest(LoginActivity.this, new ResponseCallback2<UserToken>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showSnack(errorMessage);
            }

            @Override
            public void onResponse(UserToken response) {
                hideLoading();
                onLoginSuccess(response);
            }
        }).loginByPassword(account, accountType, pwd);
    }

    private void startXiaomiLogin() {
        xiaomiLoginFragment.startThirdLogin();
    }

    private void updateAgreementCheckbox() {
        agreementCheckbox.setImageResource(agreementChecked ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    /**
     * The token is saved before the deletion check; if checkAccountDeleted returns true, the
     * method stops with no result set and the screen stays open.
     */
    public void onLoginSuccess(UserToken response) {
        userManager.saveUserToken(response);
        if (userManager.checkAccountDeleted(response)) {
            return;
        }
        userManager.resetSession();
        setResult(RESULT_OK);
        // The screen closes after a 200 ms delay through the activity handler; RESULT_OK is set
        // first, so the caller sees success even though finishing happens later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leaveLoginScreen();
            }
        }, 200);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Only the field that has focus releases the keyboard, so at most one hide call matters at
        // a time.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput != null && accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (passwordInput != null && passwordInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    /**
     * A non-empty registration token means the third-party account must still be bound; 2 is
     * passed, the same value onActivityResult accepts as a request code. Otherwise the token is
     * saved and the screen closes at once, with no deletion check and no delay.
     */
    public void handleThirdPartyLogin(String platform, ThirdPartyUserToken token) {
        String regToken = token.oauthRegistToken;
        if (!TextUtils.isEmpty(regToken)) {
            BindAccountActivity.start(this, platform, regToken, 2);
        } else {
            userManager.saveUserToken(token);
            userManager.resetSession();
            setResult(RESULT_OK);
            leaveLoginScreen();
        }
    }

    /**
     * Message 0 comes from onResume five seconds after it is scheduled, and it closes and clears
     * any loading dialog still open.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                break;
        }

    }

    public void dataMigration(View v) {
        AppConfigs configsData = AppConfigManager.getInstance().getAppConfigs();
        // Each link in the configuration chain is checked, so a missing config or URL does nothing
        // at all.
        if (configsData != null && configsData.appParamList != null && configsData.appParamList.h5AccountTransfer != null) {
            SystemUtils.openUrl(LoginActivity.this, AppConfigManager.getInstance().getAppConfigs().appParamList.h5AccountTransfer,
                    null);
        }
    }

    /**
     * Differs from loginByEmail only in the account type function, which may also accept phone
     * numbers.
     */
    public void login(View v) {
        hideKeyboard();
        String username = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString();
        doLogin(username, pwd, AppUtils.getAccountType(username));
    }

    public void loginByEmail(View v) {
        hideKeyboard();
        String username = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString();
        doLogin(username, pwd, AppUtils.getEmailAccountType(username));
    }

    @Override
    public void onThirdLoginResult(String platform, String accessToken) {
        Observable<MaiCommonResult<ThirdPartyUserToken>> observable = ThirdPartyAccountHelper.loginWithThirdParty(LoginActivity.this, platform, accessToken);
        if (observable == null) {
            return;
        }
        showLoading();
        // The subscription is registered with addDisposable; on a failed result a toast shows the
        // error text, and a thrown error only hides the loading indicator, with no message.
        addDisposable(observable.subscribe(new Consumer<MaiCommonResult<ThirdPartyUserToken>>() {
            @Override
            public void accept(MaiCommonResult<ThirdPartyUserToken> result) throws Exception {
                hideLoading();
                if (result.isSuccess()) {
                    handleThirdPartyLogin(platform, result.resultBodyObject);
                } else {
                    showToast(result.getDisplayErrorStringRes());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the phone quick login and code 2 from account binding; any other code,
        // or a result other than OK, leaves the screen open.
        if ((requestCode == 2
                || requestCode == 1) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            leaveLoginScreen();
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Back navigation is always handled first; a refresh is sent only when the user leaves
        // without signing in.
        if (!LoginManager2.getInstance().isLoggedIn()) {
            LoginManager2.getInstance().notifyRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too close together are ignored, so only one child screen is started.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.close) {
            onBackPressed();
        } else if (v.getId() == R.id.regist_account) {
            launchArguments.putInt("login_action", LOGIN_ACTION_REGISTER);
            SystemUtils.openActivity(LoginActivity.this, RegisterOrResetActivity.class, launchArguments);
        } else if (v.getId() == R.id.forget_password) {
            launchArguments.putInt("login_action", LOGIN_ACTION_RESET);
            SystemUtils.openActivity(LoginActivity.this, RegisterOrResetActivity.class, launchArguments);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light status bar flags are set before the base onCreate runs, for the generic case
        // and for the two vendor-specific cases.
        StatusBarUtil.setLightStatusBar(getWindow(), true);
        StatusBarUtil.setMiuiDarkIcons(getWindow(), true);
        StatusBarUtil.setMeizuDarkIcons(getWindow(), true);
        super.onCreate(savedInstanceState);

        userManager = LoginManager2.getInstance();
        launchArguments = MainActivity.buildMainBundle(this.getIntent());
        // The layout is inflated only when login is disabled or no user is signed in; otherwise
        // the user goes straight to the main screen and initViews never runs, so every view field
        // stays null.
        if (MiDrive.getInstanceFrom(LoginActivity.this).isLoginDisabled() || !userManager.isLoggedIn()) {
            setContentLayout(R.layout.activity_login);
            initViews();
        } else {
            MainRouter.navigateFromActivity(this, launchArguments);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.debugTag("loginActivity", "onDestroy  ");
        // Closes any loading dialog still open so it does not outlive the activity window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingDialog != null) {
            // Each resume while a dialog is open schedules one more message 0, which closes it
            // after 5000 ms.
            handler.sendEmptyMessageDelayed(0, 5 * 1000);
        }
    }

    public void quickLoginFacebook(View v) {
        // If no Facebook container was in the layout, the fragment is null and the tap does
        // nothing, even before the agreement check.
        if (facebookLoginFragment != null) {
            if (null != agreementCheckbox && !agreementChecked) {
                showToast(R.string.protocol_and_policy_alert);
                return;
            }
            facebookLoginFragment.startThirdLogin();
        }
    }

    public void quickLoginGoogle(View v) {
        if (googleLoginFragment != null) {
            if (null != agreementCheckbox && !agreementChecked) {
                showToast(R.string.protocol_and_policy_alert);
                return;
            }
            googleLoginFragment.startThirdLogin();
        }
    }

    /**
     * This route has no agreement check; request code 1 sends a successful result back through
     * onActivityResult.
     */
    public void quickLoginPhone(View v) {
        startActivityForResult(new Intent(this, QuickLoginActivity.class), 1);
    }

    public void quickLoginWeixin(View v) {
        // WeChat login needs agreement only when the checkbox exists; the fragment was created
        // only if its container was found in initViews.
        if (null != agreementCheckbox && !agreementChecked) {
            showToast(R.string.protocol_and_policy_alert);
            return;
        }
        wechatLoginFragment.startThirdLogin();
    }

    public void quickLoginXiaomi(View v) {
        // Same agreement rule as the other quick logins, after which the Xiaomi fragment starts
        // its own sign-in.
        if (null != agreementCheckbox && !agreementChecked) {
            showToast(R.string.protocol_and_policy_alert);
            return;
        }
        startXiaomiLogin();
    }
}
