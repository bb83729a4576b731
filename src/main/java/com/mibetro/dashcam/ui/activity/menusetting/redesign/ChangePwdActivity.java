/*
 * Screen for changing the device Wi-Fi password, with three eight-character fields for the old,
 * new and confirmed password. initPresenter picks a ChangePwdView presenter by connectionType, and
 * in two of the modes it fills the old field from the menu at once. The presenter later reports
 * back through onPwdLoaded, onPwdChanged or onModifyFailed. Text watchers keep the new and confirm
 * fields alphanumeric and enable submit only when all three lengths are eight. submit checks the
 * old entry against savedPwd and the two new entries against each other before the presenter sends
 * the change. On success the menu copy is updated, the password is stored for the device, and the
 * menu becomes the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.CardChangePwdPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.HisiChangePwdPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.WifiApPasswordPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.NetworkUtils;

import com.mibetro.dashcam.ui.activity.menusetting.contract.ChangePwdView;

public class ChangePwdActivity extends BleSettingActivity
        implements View.OnClickListener {

    private static final String PWD_KEY = "pwd";
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText confirmPasswordEt;
    private ImageView oldPwdVisibleIv;
    private ImageView newPwdVisibleIv;
    private ImageView confirmPwdVisibleIv;
    private TextView submitButton;
    private TextView errorText;
    private View dividerLine;
    ChangePwdView presenter;
    /**
     * The value the old-password entry must equal; it stays empty until a mode or onPwdLoaded
     * supplies it.
     */
    private String savedPwd = "";

    public static void start(Activity activity, String deviceId, String menu, int conType) {
        Intent i = new Intent(activity, ChangePwdActivity.class);
        i.putExtra("menu", menu);
        i.putExtra("con_type", conType);
        i.putExtra("deviceId", deviceId);
        activity.startActivity(i);
    }

    /**
     * In the VersionFlagOneBis mode no password is read here, so savedPwd stays empty unless the
     * presenter later calls onPwdLoaded. The other two modes take it from hisiMenu or menuSettings
     * and show it at once.
     */
    private void initPresenter() {
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new HisiChangePwdPresenter(this);
        } else if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            savedPwd = hisiMenu.getBleWifiPwd();
            onPwdLoaded(true, savedPwd);

            presenter = new WifiApPasswordPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        } else if (connectionType == DashCamConstants.ModeSettingThree) {
            savedPwd = menuSettings.getPassWD();
            onPwdLoaded(true, savedPwd);
            presenter = new CardChangePwdPresenter(this);
        }
        // prepare runs only when the chosen presenter says it is not ready yet.
        if (!presenter.isReady()) {
            presenter.prepare();
        }
    }

    private void initViews() {
        setTitle(R.string.dc_change_password_title);
        oldPasswordEt = findViewById(R.id.change_pwd_old_password_et);
        newPasswordEt = findViewById(R.id.change_pwd_new_password_et);
        dividerLine = findViewById(R.id.view_Line);
        errorText = findViewById(R.id.change_pwd_errortext_tv);
        confirmPasswordEt = findViewById(R.id.change_pwd_new_password_again_et);
        oldPwdVisibleIv = findViewById(R.id.change_pwd_password_visible1_iv);
        newPwdVisibleIv = findViewById(R.id.change_pwd_password_visible2_iv);
        confirmPwdVisibleIv = findViewById(R.id.change_pwd_password_visible3_iv);
        submitButton = findViewById(R.id.submit);
        // The old-password field gets no watcher, so typing there neither filters characters nor
        // refreshes the submit button.
        newPasswordEt.addTextChangedListener(new PasswordTextWatcher(newPasswordEt));
        confirmPasswordEt.addTextChangedListener(new PasswordTextWatcher(confirmPasswordEt));

        oldPwdVisibleIv.setOnClickListener(this);
        newPwdVisibleIv.setOnClickListener(this);
        confirmPwdVisibleIv.setOnClickListener(this);
    }

    /**
     * The cursor position is read before the transformation changes and set again afterwards; a
     * cursor at 5 stays at 5 in either state.
     */
    public static void togglePasswordVisibility(EditText editText) {
        int cursorPosition = editText.getSelectionEnd();
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            // 当前隐藏密码，切换到显示密码
            editText.setTransformationMethod(null);
        } else {
            // 当前显示密码，切换到隐藏密码
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 恢复光标位置
        editText.setSelection(cursorPosition);
    }

    /**
     * Each watcher owns one field and remembers that field's last alphanumeric text, which it puts
     * back when an edit adds anything else.
     */
    private class PasswordTextWatcher implements TextWatcher {

        private final EditText editText;
        private String lastValidText = "";
        private boolean isRestoring = false;

        PasswordTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit hides the error message and returns the divider to its normal colour until
            // the next failed submit.
            errorText.setVisibility(View.INVISIBLE);
            dividerLine.setBackgroundColor(ContextCompat.getColor(ChangePwdActivity.this, com.mibetro.midrive.base.R.color.base_divide));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int end, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // setText below calls this method again; the flag makes that nested call return at
            // once, so it does not loop.
            if (isRestoring) return;
            String str = editable.toString();
            // Example: with "abc1" stored, typing "#" gives "abc1#", which fails, so the field
            // goes back to "abc1" with the cursor at 4. A paste holding one bad character reverts
            // the whole paste.
            if (!DashCamUtils.isAlphanumeric(str)) {
                isRestoring = true;

                // 恢复上一次合法输入（不包含最后非法字符）
                editText.setText(lastValidText);
                editText.setSelection(lastValidText.length());

                isRestoring = false;
            } else {
                // 当前输入合法，更新合法记录
                lastValidText = str;
            }
            // Runs after both an accepted edit and a revert, so the button always matches the
            // current lengths.
            submitButton.setEnabled(isInputValid());
        }
    }

    /**
     * All three lengths must be exactly 8; lengths 8, 8 and 7 give false.
     */
    private boolean isInputValid() {
        return oldPasswordEt.length() == 8
                && newPasswordEt.length() == 8
                && confirmPasswordEt.length() == 8;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void submit(View view) {
        // All three entries are trimmed, so leading or trailing spaces are ignored in the
        // comparisons.
        String pwdOld = oldPasswordEt.getText().toString().trim();
        String pwdNew = newPasswordEt.getText().toString().trim();
        String pwdSure = confirmPasswordEt.getText().toString().trim();
        validateAndSubmit(pwdOld, pwdNew, pwdSure);
    }

    private void validateAndSubmit(String pwdOld, String pwdNew, String pwdSure) {
        hideKeyboard();
        // The old password is checked first. A wrong old entry shows only that error, even if the
        // new entries also differ. Both failures turn the divider red.
        if (!pwdOld.equals(savedPwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.dc_setting_changepwd_error_text_curpwd_error);
            dividerLine.setBackgroundColor(ContextCompat.getColor(this, R.color.dc_color_ff4657));
            return;
        }
        if (!pwdNew.equals(pwdSure)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.dc_setting_changepwd_error_text_not_match);
            dividerLine.setBackgroundColor(ContextCompat.getColor(this, R.color.dc_color_ff4657));
            return;
        }
        // The progress dialog opened here is closed by the presenter callbacks onPwdChanged or
        // onModifyFailed.
        showProgressDialog();
        presenter.changePassword(pwdNew);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // Only the field that holds focus has its window token used to hide the keyboard.
        if (oldPasswordEt.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(oldPasswordEt.getWindowToken(), 0);
        }
        if (newPasswordEt.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(newPasswordEt.getWindowToken(), 0);
        }
        if (confirmPasswordEt.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(confirmPasswordEt.getWindowToken(), 0);
        }
    }


    /**
     * Passing null as the password clears the Wi-Fi password saved for this device.
     */
    public void onModifyFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        DashCamUtils.saveWifiPassword(deviceId, null, this);
    }

    /**
     * savedPwd is set even when success is false. On success pwd must be non-null, because its
     * length places the cursor. The success path also writes the menu as the activity result.
     */
    public void onPwdLoaded(Boolean success, String pwd) {
        hideProgressDialog();
        savedPwd = pwd;
        if (success) {

            oldPasswordEt.setText(pwd);
            oldPasswordEt.setSelection(pwd.length());
            setResultWithMenu();
        }
    }

    public void onPwdChanged(Boolean success, String pwd) {
        hideProgressDialog();
        if (success) {
            // hisiMenu takes precedence, and menuSettings is updated only when there is no
            // hisiMenu.
            if (hisiMenu != null) {
                hisiMenu.setBleWifiPwd(pwd);
            } else if (menuSettings != null) {
                menuSettings.setPassWD(pwd);
            }

            DashCamUtils.saveWifiPassword(deviceId, pwd, this);

            showSnack(getString(R.string.dc_setting_passport_success2));
            setResultWithMenu();
            // After the result is set, the VersionFlagOneBis mode pauses observers, while every
            // other mode sends the local exit-BLE broadcast.
            if (connectionType == DashCamConstants.VersionFlagOneBis) {
                notifyObserverPaused();
            } else {
                sendExitBleBroadcast();
            }
        } else {
            showSnack(getString(R.string.dc_setting_passport_error));
        }
    }

    private void setResultWithMenu() {
        Intent data = new Intent();
        // Whichever menu object is present goes back under the same "menu" key that start used for
        // the incoming menu.
        data.putExtra("menu", JSON.toJSONString(hisiMenu != null ? hisiMenu : menuSettings));
        setResult(RESULT_OK, data);
    }

    private void sendExitBleBroadcast() {
        Intent intent = new Intent("DeviceBleSettingActivity.exitBle");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void resetSession() {
        NetworkUtils.unbindProcessFromWifi(this);
        DashCamUtils.refreshWifiBinding(this);
    }

    /**
     * The stored device record is updated only if one exists. The Completable has no scheduler, so
     * it runs on the thread that subscribes.
     */
    private void saveWifiPwd(String pwd) {
        addDisposable(io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {

            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(ChangePwdActivity.this).getDeviceInfo(getCurrentDeviceId());
                if (deviceInfo != null) {
                    deviceInfo.setWifiPwd(pwd);
                    DeviceDatabase.getInstance(ChangePwdActivity.this).saveDeviceInfo(deviceInfo);
                }
                emitter.onComplete();
            }
        }).subscribe());
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so one tap flips the visibility once.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.change_pwd_password_visible1_iv) {
            togglePasswordVisibility(oldPasswordEt);
            // The icon's selected state is flipped together with the field's visibility, so the
            // icon reflects whether the text is shown.
            v.setSelected( ! v.isSelected());
        } else if (id == R.id.change_pwd_password_visible2_iv) {
            togglePasswordVisibility(newPasswordEt);
            v.setSelected( ! v.isSelected());
        } else if (id == R.id.change_pwd_password_visible3_iv) {
            togglePasswordVisibility(confirmPasswordEt);
            v.setSelected( ! v.isSelected());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(PWD_KEY, savedPwd);
    }

}
