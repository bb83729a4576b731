/*
 * Collects the old, new and confirmation Wi‑Fi password for a dashcam, checks them locally, then
 * changes the password on the device in two requests. A tap on the right button runs a chain of
 * checks that stops at the first failure and shows a toast. If no stored password is known, the
 * tap only fetches one into savedPassport and reports failure, so the next tap can compare the old
 * entry. Otherwise NonEmptyOkRequest sends the new password, and its response saves the password
 * for deviceId and calls modifyPasswordRemote. That method's status check then chooses between the
 * success dialog and an error toast.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.NonEmptyOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.PropertyRequest;
import com.mibetro.dashcam.interactor.cardvapi.SimpleStatusRequest;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.NetworkUtils;
import callback.ResponseCallback2;

public class CardvPassportDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * The old entry is compared against this value. Null or empty turns that comparison off, and
     * the property fetch in onClick can fill it in later.
     */
    private String savedPassport;
    private final String deviceId;
    private String title;
    private EditText oldPassport;
    private EditText newPassport;
    private EditText confirmPassport;
    /**
     * Kept as a field so request callbacks can disable it while a request runs and enable it again
     * when the request chain ends.
     */
    private View confirmButton;

    public CardvPassportDialog(Context context, String savedPassport, String deviceId) {
        super(context);
        this.savedPassport = savedPassport;
        this.deviceId = deviceId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_passport;
    }

    @Override
    public void initView(Window window) {
        TextView titleTV = window.findViewById(R.id.title);
        oldPassport = window.findViewById(R.id.old_passport);
        newPassport = window.findViewById(R.id.new_passport);
        confirmPassport = window.findViewById(R.id.new_passport_confirm);
        View cancel = window.findViewById(R.id.btn_left);
        confirmButton = window.findViewById(R.id.btn_right);
        // The title is copied only here, so setTitle has to be called before the window is built.
        titleTV.setText(title);

        cancel.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Second step of the change: asks the device for a status and treats only Boolean.TRUE as
     * success. False, null or an error leaves this dialog open with an error toast.
     */
    public void modifyPasswordRemote() {
        SimpleStatusRequest simpleStatusRequest = new SimpleStatusRequest(getContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean b) {
                confirmButton.setEnabled(true);
                if (!Boolean.TRUE.equals(b)) {
                    showToast(getContext().getString(R.string.dc_setting_passport_error));
                    return;
                }
                MessageDialog success = new MessageDialog(getContext());
                success.setDialogTitle(getContext().getString(com.mibetro.midrive.base.R.string.modify_success));
                success.setMessage(getContext().getString(R.string.dc_setting_passport_success));
                // Confirming the success message unbinds the process from the Wi‑Fi network and
                // asks for a fresh binding, now that the device password has changed.
                success.setSingleButton(getContext().getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUtils.unbindProcessFromWifi(getContext());
                        DashCamUtils.refreshWifiBinding(getContext());
                    }
                });
                success.show();
                // This dialog closes right after the success dialog is shown, and the success
                // dialog stays up by itself.
                dismiss();
            }

            @Override
            public void onError(int errCode, String msg) {
                confirmButton.setEnabled(true);
                showToast(getContext().getString(R.string.dc_setting_passport_error));
            }
        });
        simpleStatusRequest.checkSimpleStatus();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showToast(String msg){
        ToastManager.getInstance().showToast(getContext(), msg);
    }

    /**
     * Accepts only ASCII letters and digits, so 'abc12345' passes while 'abcd-123' or accented
     * letters fail. An empty string returns true, but callers reject empty input before this runs.
     */
    public boolean isAlphanumeric(String str){
        for(int i=0;i<str.length();i++){
            char c = str.charAt(i);
            if(('a'<=c && c<='z') || ('A'<=c && c<='Z') || ('0'<=c && c<='9')){

            }else{
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            dismiss();
        } else if (v.getId() == R.id.btn_right) {
            // The checks run in this order and stop at the first failure: old present, old matches
            // savedPassport, new present, new is exactly 8 alphanumeric characters, confirmation
            // present, confirmation equals new.
            if (TextUtils.isEmpty(oldPassport.getText())) {
                showToast(getContext().getString(R.string.dc_setting_old_passpor_toast));
                return;
            } else if (!TextUtils.isEmpty(savedPassport) && !savedPassport.equals(oldPassport.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_old_passport_wrong));
                return;
            } else if (TextUtils.isEmpty(newPassport.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_toast));
                return;
            } else if (newPassport.getText().length() != 8 || !isAlphanumeric(newPassport.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_wrong));
                return;
            } else if (TextUtils.isEmpty(confirmPassport.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_confirm_empty));
                return;
            } else if (!newPassport.getText().toString().equals(confirmPassport.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_passport_diff_error));
                return;
            } else {
                // Without a known password nothing is sent. The fetched value is stored so the
                // next tap can check the old entry, and the error toast is shown, so the tap has
                // to be repeated.
                if (TextUtils.isEmpty(savedPassport)) {
                    confirmButton.setEnabled(false);
                    new PropertyRequest(getContext(), new ResponseCallback2<String>() {
                        @Override
                        public void onResponse(String value) {
                            savedPassport = value;
                            confirmButton.setEnabled(true);
                            showToast(getContext().getString(R.string.dc_setting_passport_error));
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            confirmButton.setEnabled(true);
                            showToast(getContext().getString(R.string.dc_setting_passport_error));
                        }
                    }).fetchProperty();
                } else {
                    confirmButton.setEnabled(false);
                    // Captured before the request, so the value saved later is the one that was
                    // sent, even if the field is edited while waiting.
                    String newPwd = newPassport.getText().toString();
                    NonEmptyOkRequest nonEmptyOkRequest = new NonEmptyOkRequest(getContext(), new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean b) {
                            // Any response, whatever its Boolean, stores the new password for
                            // deviceId and moves on to the status check.
                            DashCamUtils.saveWifiPassword(deviceId, newPwd, getContext());
                            modifyPasswordRemote();
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            // On failure, saving null clears the stored password for this device.
                            DashCamUtils.saveWifiPassword(deviceId, null, getContext());
                            confirmButton.setEnabled(true);
                            showToast(getContext().getString(R.string.dc_setting_passport_error));
                        }
                    });
                    nonEmptyOkRequest.requestNonEmptyOk(newPwd);
                }
            }
        }

    }
}
