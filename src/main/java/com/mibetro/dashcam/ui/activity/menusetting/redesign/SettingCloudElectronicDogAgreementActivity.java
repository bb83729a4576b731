/*
 * Shows the cloud electronic dog agreement screen, whose single button either joins or exits
 * depending on the agreed flag it was started with. start() packs deviceId, the flag and type into
 * the intent. onCreate restores the flag, picks a presenter by the inherited connectionType and
 * sets up the view. A click shows loading and hands "1" or "0" to the presenter.
 * handleAgreementResult then records the outcome, sets it as the result and closes.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.CloudDogPresenterInterface;
import com.mibetro.dashcam.ui.activity.menusetting.present.CloudDogAgreementPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.CloudDogAgreementPresenter2;

public class SettingCloudElectronicDogAgreementActivity extends BleSettingActivity {
    public static final int REQUEST_CODE_JOIN = 10;
    public static final int REQUEST_CODE_EXIT = 20;
    public static final String EXTRA_IS_AGREE = "isAgree";

    CloudDogPresenterInterface presenter;

    private TextView joinTextView;
    private boolean agreed = false;
    private Context context = this;

    /**
     * Opens the screen for a result, so the caller gets the isAgree extra back in onActivityResult
     * under the given requestCode.
     */
    public static void start(Activity activity, String deviceId, boolean isAgree, int requestCode, int type) {
        Intent intent = new Intent(activity, SettingCloudElectronicDogAgreementActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_IS_AGREE, isAgree);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initView() {
        setTitle(R.string.dc_setting_cloud_electronic_agreement_title);
        setReturnIcon(R.mipmap.icon_titlbar_left);
        joinTextView = findViewById(R.id.setting_cloud_electronicdog_join_tv);
        // The label shows the action the click will take: when already agreed it shows the exit
        // text, otherwise the join text.
        if (agreed) {
            joinTextView.setText(R.string.dc_setting_cloud_electronic_agreement_exit);

        } else {
            joinTextView.setText(R.string.dc_setting_cloud_electronic_agreement_join);

        }
        findViewById(R.id.setting_cloud_electronicdog_join_tv).setOnClickListener(v -> {
            // Sends the opposite of the current state: agreed true submits "0" (exit), false
            // submits "1" (join).
            submitAgreement(agreed ? "0" : "1");
        });


    }


    /**
     * setResult keeps its last value until the activity ends, so each call replaces the isAgree
     * that the caller will receive.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_AGREE, agreed);
        setResult(RESULT_OK, intent);
    }

    /**
     * Hides the loading shown by submitAgreement and closes without setting a new result, so the
     * caller receives whatever returnResult set last.
     */
    public void cancel() {
        hideLoading();
        finish();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.first_activity_in, R.anim.second_activity_out);
    }

    public void submitAgreement(String agreement) {
        showLoading();
        presenter.setAgreement(agreement);

    }


    public void handleAgreementResult(String agreement) {
        hideLoading();
        // Only the exact string "1" counts as agreed; "0", any other value or null leaves agreed
        // false.
        agreed = "1".equals(agreement);
        returnResult();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_cloud_electronicdog_agreement);
        // Saved state takes precedence over the launch intent, so after recreation the flag comes
        // from onSaveInstanceState.
        if (savedInstanceState != null) {
            agreed = savedInstanceState.getBoolean(EXTRA_IS_AGREE, false);
        } else {
            agreed = getIntent().getBooleanExtra(EXTRA_IS_AGREE, false);
        }

        // CloudDogAgreementPresenter2 gets only this activity, while CloudDogAgreementPresenter
        // also gets the BLE device looked up by deviceId through the manager and the local
        // database.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new CloudDogAgreementPresenter2(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new CloudDogAgreementPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
        initView();
        // Setting the result right away means leaving with back still returns RESULT_OK with the
        // unchanged flag.
        returnResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_AGREE, agreed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
