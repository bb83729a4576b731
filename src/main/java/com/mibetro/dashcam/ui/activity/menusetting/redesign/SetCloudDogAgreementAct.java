/*
 * Shows the cloud electronic-dog agreement screen with one button that joins or exits depending on
 * whether the user has agreed. The agreed flag comes from saved state or the launch intent and
 * sets the button text. A tap sends "1" to join or "0" to exit through a presenter chosen by
 * connection type. The reply comes back through the public onAgreementResult and onRequestFailed
 * methods. Either way the screen closes, and the caller receives EXTRA_AGREE in a RESULT_OK
 * intent.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.CloudDogAgreementPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.CloudDogAgreementPresenter2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.CloudDogPresenterInterface;

public class SetCloudDogAgreementAct extends BleSettingActivity {

    private TextView joinView;
    public static final String EXTRA_AGREE = "isAgree";
    public static final int REQUEST_AGREE = 10;
    public static final int REQUEST_EXIT = 20;

    /**
     * Current agreement state. It is saved in onSaveInstanceState so that a recreated screen
     * restores it instead of rereading the launch intent.
     */
    private boolean agreed = false;

    CloudDogPresenterInterface presenter;

    public static void start(Activity act, String deviceId, boolean joined, int requestCode, int connectionType) {
        Intent intent = new Intent(act, SetCloudDogAgreementAct.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_AGREE, joined);
        intent.putExtra("con_type", connectionType);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * The forward transition here pairs with the reverse one that finish plays on every close.
     */
    public static void startWithAnimation(Activity act, String deviceId, boolean joined, int requestCode, int connectionType) {
        start(act, deviceId, joined, requestCode, connectionType);
        act.overridePendingTransition(R.anim.second_activity_in, R.anim.first_activity_out);
    }

    private void initViews() {
        setTitle(R.string.dc_setting_cloud_electronic_agreement_title);
        setReturnIcon(com.mibetro.midrive.base.R.drawable.ic_nav_close);

        joinView = findViewById(R.id.setting_cloud_electronicdog_join_tv);

        // The button text shows the action that a tap would take, so an agreed user sees the exit
        // text.
        if (agreed) {
            joinView.setText(R.string.dc_setting_cloud_electronic_agreement_exit);
        } else {
            joinView.setText(R.string.dc_setting_cloud_electronic_agreement_join);
        }

        findViewById(R.id.setting_cloud_electronicdog_join_tv).setOnClickListener(v -> {
            onJoinClick(v);
        });

    }

    private void onJoinClick(View v) {
        // Sends the opposite of the current state: "0" when agreed, "1" when not.
        requestAgreement(agreed ? "0" : "1");
    }

    public void requestAgreement(String cmd) {
        showProgressDialog();
        presenter.setAgreement(cmd);
    }

    /**
     * No new result is set here, so the caller keeps the one set in onCreate, which carries the
     * unchanged state.
     */
    public void onRequestFailed() {
        hideProgressDialog();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.first_activity_in, R.anim.second_activity_out);
    }

    public void onAgreementResult(String cmd) {
        hideProgressDialog();
        // Any command other than "1", including null, counts as not agreed.
        agreed = "1".equals(cmd);
        returnResult();
        finish();
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_AGREE, agreed);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_cloud_electronicdog_agreement);
        // A restored bundle takes priority over the intent, which still holds the value from the
        // original launch.
        if (savedInstanceState != null) {
            agreed = savedInstanceState.getBoolean(EXTRA_AGREE, false);
        } else {
            agreed = getIntent().getBooleanExtra(EXTRA_AGREE, false);
        }

        // Only these two connection types assign a presenter, and each is constructed with this
        // activity.
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagOneBis){
            presenter = new CloudDogAgreementPresenter2(this);
        }
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagTwoBis){
            presenter = new CloudDogAgreementPresenter(this,
                    BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

        initViews();
        // Sets a RESULT_OK result from the start, so leaving by back or after a failure still
        // reports the current state to the caller.
        returnResult();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_AGREE, agreed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
