/*
 * Runs the cigarette-lighter step of device binding: three rows act as a single-choice list, and
 * the first row starts selected. Pressing Next with the first row selected goes straight to
 * connectDeviceWifi, which picks the next guide screen. With any other row selected, a dialog asks
 * whether to open the setting, and saveLighterSetting sends that choice to the device. Whether
 * that request succeeds or fails, the flow then goes on to connectDeviceWifi. The route depends on
 * the plugin name, on formMode (read from the intent or the saved state), on the device info, and
 * on the static stream URL and mode in MainLoadPresenterImpl.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import com.mibetro.midrive.base.ui.ClickGuard;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusCheckRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardOptionRequest;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import callback.ResponseCallback2;
import com.mibetro.midrive.base.ui.view.MessageDialog;

/**
 * 绑定设备 车载点烟器页
 */
public class DeviceGuideCigaretteLighterActivity extends DeviceGuideBaseActivity implements View.OnClickListener {

    /**
     * This one key serves both as the intent extra name and as the saved-state entry that holds
     * formMode.
     */
    public static final String FORM_FLASH_GUIDE_KEY = "isFormFlashGuide";

    private ImageView checkbox1Image;
    private ImageView checkbox2Image;
    private ImageView checkbox3Image;
    private View checkboxContainer1;
    private View checkboxContainer2;
    private View checkboxContainer3;
    private View nextButton;
    private MessageDialog confirmDialog;
    /**
     * Holds -1 when the intent carries no extra. Only the value 1 enables the voice-guide branch
     * in connectDeviceWifi.
     */
    private int formMode;

    private void initViews() {
        checkboxContainer1 = findViewById(R.id.checkbox_container1);
        checkbox1Image = (ImageView) findViewById(R.id.checkbox1);
        checkboxContainer1.setOnClickListener(this);

        checkboxContainer2 = findViewById(R.id.checkbox_container2);
        checkbox2Image = (ImageView) findViewById(R.id.checkbox2);
        checkboxContainer2.setOnClickListener(this);

        checkboxContainer3 = findViewById(R.id.checkbox_container3);
        checkbox3Image = (ImageView) findViewById(R.id.checkbox3);
        checkboxContainer3.setOnClickListener(this);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // The icon is set by hand here as well as the selected flag, because in this class the
        // icons change only through explicit setImageResource calls.
        checkboxContainer1.setSelected(true);
        checkbox1Image.setImageResource(R.mipmap.dc_ic_checked);
    }

    @Override
    public void onClick(View v) {
        // The toggle runs before the id check, so it also flips the selected flag of the Next
        // button itself.
        v.setSelected(!v.isSelected());
        // Each row branch draws the clicked row from its new selected state and clears the other
        // two, so at most one row is ever selected. Clicking the selected row again deselects it
        // and leaves no row selected.
        if (v.getId() == R.id.checkbox_container1) {
            checkbox1Image.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            checkbox2Image.setImageResource(R.mipmap.dc_ic_uncheck);
            checkbox3Image.setImageResource(R.mipmap.dc_ic_uncheck);
            checkboxContainer2.setSelected(false);
            checkboxContainer3.setSelected(false);
        } else if (v.getId() == R.id.checkbox_container2) {
            checkbox1Image.setImageResource(R.mipmap.dc_ic_uncheck);
            checkbox2Image.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            checkbox3Image.setImageResource(R.mipmap.dc_ic_uncheck);
            checkboxContainer1.setSelected(false);
            checkboxContainer3.setSelected(false);
        } else if (v.getId() == R.id.checkbox_container3) {
            checkbox1Image.setImageResource(R.mipmap.dc_ic_uncheck);
            checkbox2Image.setImageResource(R.mipmap.dc_ic_uncheck);
            checkbox3Image.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
            checkboxContainer1.setSelected(false);
            checkboxContainer2.setSelected(false);
        } else {
            // Only the Next path is throttled. Checkbox toggles are not.
            if (ClickGuard.isRapidClick())
                return;
            // For example, if row 2 is selected then row 1 is not, so the dialog appears instead
            // of going straight on.
            if (!checkboxContainer1.isSelected()) {
                // Returning here keeps a second dialog from stacking on top of one that is already
                // showing.
                if (confirmDialog != null && confirmDialog.isShowing())
                    return;
                confirmDialog = new MessageDialog(this);
                confirmDialog.setMessage((CharSequence) getString(R.string.dc_cigarett_ligher_dailog));
                confirmDialog.setLeftButton(getString(R.string.dc_not_open), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The left button passes 0 and the right button passes 1.
                        // saveLighterSetting turns that number into the command string.
                        saveLighterSetting(0);
                    }
                });
                confirmDialog.setRightButton(getString(R.string.dc_open), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        saveLighterSetting(1);
                    }
                });
                confirmDialog.show();
            } else {
                connectDeviceWifi();
            }
        }
        // Next stays enabled only while some row is selected. Deselecting the only selected row
        // disables it.
        nextButton.setEnabled(checkboxContainer1.isSelected() || checkboxContainer2.isSelected() || checkboxContainer3.isSelected());
    }

    /**
     * Example: with plugin "MAIDashCam1s", formMode 1 and an empty speech-sens value, a non-empty
     * streamUrl in video mode opens DeviceCameraAngleCheckActivity. An empty streamUrl shows a
     * snack and opens DeviceGuideComplete instead. Other plugins never check the stream and fall
     * back to the angle check.
     */
    private void connectDeviceWifi() {
        if ("MAIDashCam1s".equals(getPluginName())) {
            if (formMode == 1) {
                if (getDeviceInfo() != null && !TextUtils.isEmpty(getDeviceInfo().getApkGetSpeechSens())) {
                    startActivity(buildIntent(DeviceGuideVoiceActivity.class));
                } else if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.currentMode)) {
                    startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
                } else {
                    showSnack(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                    startActivity(buildIntent(DeviceGuideComplete.class));
                }
            } else {
                if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.currentMode)) {
                    startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
                } else {
                    showSnack(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                    startActivity(buildIntent(DeviceGuideComplete.class));
                }
            }
        } else {
            if (formMode == 1) {
                if (getDeviceInfo() != null && !TextUtils.isEmpty(getDeviceInfo().getApkGetSpeechSens())) {
                    startActivity(buildIntent(DeviceGuideVoiceActivity.class));
                } else {
                    startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
                }
            } else {
                startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
            }
        }
    }

    /**
     * A type of 1 sends "20MIN" for both request kinds. Any other value sends "OFF" to
     * ArgStatusCheckRequest and "0" to HisiCardOptionRequest. Both callbacks hide the loading
     * indicator and continue the guide, so a failed save does not block the flow.
     */
    private void saveLighterSetting(int type) {
        showLoading();
        if ("MAIDashCam1s".equals(getPluginName())) {
            new ArgStatusCheckRequest(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean data) {
                    hideLoading();
                    connectDeviceWifi();
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    connectDeviceWifi();
                }
            }).checkStatusWithArg(type == 1 ? "20MIN" : "OFF");
        } else {
            new HisiCardOptionRequest(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean data) {
                    hideLoading();
                    connectDeviceWifi();
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    connectDeviceWifi();
                }
            }).sendCommand(type == 1 ? "20MIN" : "0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation formMode comes from the saved bundle, and the intent extra is read only on
        // first creation.
        if (savedInstanceState != null) {
            formMode = savedInstanceState.getInt(FORM_FLASH_GUIDE_KEY);
        } else {
            formMode = getIntent().getIntExtra(FORM_FLASH_GUIDE_KEY, -1);
        }

        setContentView(R.layout.dc_activity_70mai_device_guide_cigarette_lighter);
        setTitle(R.string.dc_70mai_device_guide_car_cigarett_title);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving formMode lets the restore branch in onCreate find it again.
        outState.putInt(FORM_FLASH_GUIDE_KEY, formMode);
    }
}
