/*
 * Changes a dashcam's Wi‑Fi password with one command, after local checks on the old entry, on a
 * new password of exactly 8 ASCII letters or digits, and on a matching confirmation. When no
 * stored password is known, a tap only reads the device's Wi‑Fi info, keeps its key in
 * savedPassport and reports failure, so the next tap can check the old entry. With a known
 * password, SetBooleanCommandSeven sends the new one. Any response saves it for deviceId and opens
 * the success dialog, while an error clears the saved password and enables the button again.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiWifiInfo;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandSeven;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.NetworkUtils;
import callback.ResponseCallback2;

public class HisiPassportDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * The old entry is compared against this value; null or empty skips that check.
     */
    private String savedPassport;
    private final String deviceId;
    private String title;
    private EditText oldPassport;
    private EditText newPassport;
    private EditText confirmPassport;
    private View confirmButton;

    public HisiPassportDialog(Context context, String savedPassport, String deviceId) {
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
        // The title is read once here, so setTitle has to come before the window is built.
        titleTV.setText(title);
        cancel.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Shows the success message, then closes this dialog. Confirming the message unbinds the
     * process from Wi‑Fi and refreshes the binding for the changed password.
     */
    public void showSuccessDialog() {
        MessageDialog success = new MessageDialog(getContext());
        success.setDialogTitle(getContext().getString(com.mibetro.midrive.base.R.string.modify_success));
        success.setMessage(getContext().getString(R.string.dc_setting_passport_success));
        success.setSingleButton(getContext().getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.unbindProcessFromWifi(getContext());
                DashCamUtils.refreshWifiBinding(getContext());
            }
        });
        success.show();
        dismiss();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showToast(String msg){
        ToastManager.getInstance().showToast(getContext(), msg);
    }

    /**
     * Only ASCII a–z, A–Z and 0–9 pass. An empty string yields true, though empty input is
     * rejected before this is called.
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
            // The checks stop at the first failure, each with its own toast, in this order: old
            // present, old matches, new present, new valid, confirmation present, confirmation
            // equal.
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
                // No request changes the password here. The fetched key only lets the next tap
                // check the old entry, and the error toast is still shown.
                if (TextUtils.isEmpty(savedPassport)) {
                    confirmButton.setEnabled(false);
                    new GetHisiWifiInfo(getContext(), new ResponseCallback2<HisiWifiInfo>() {
                        @Override
                        public void onResponse(HisiWifiInfo info) {
                            savedPassport = info.getWifikey();
                            confirmButton.setEnabled(true);
                            showToast(getContext().getString(R.string.dc_setting_passport_error));
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            confirmButton.setEnabled(true);
                            showToast(getContext().getString(R.string.dc_setting_passport_error));
                        }
                    }).send();
                } else {
                    confirmButton.setEnabled(false);
                    // The button stays disabled on success because the dialog closes; it is
                    // enabled again only on error.
                    new SetBooleanCommandSeven(getContext(), new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            // The password is read from the field when the response arrives, not
                            // when the command was sent, and the Boolean result is not checked.
                            DashCamUtils.saveWifiPassword(HisiPassportDialog.this.deviceId, newPassport.getText().toString(), getContext());
                            showSuccessDialog();
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            // Saving null clears the stored password for this device.
                            DashCamUtils.saveWifiPassword(deviceId, null, getContext());
                            confirmButton.setEnabled(true);
                            showToast(getContext().getString(R.string.dc_setting_passport_error));
                        }
                    }).sendCommandSeven(newPassport.getText().toString());
                }
            }
        }

    }
}
