/*
 * Hosts the cellular diagnosis screens for one stored device, starting with
 * DiagnosisStartFragment. onCreate resolves the device id (saved state first, then the intent),
 * loads the DBDevice and its DashCam. It throws if no device is found, and finishes if no DashCam
 * is found. The public methods give hosted content access to the device, plugin names and dialogs.
 * wwanDid, iccid and imsi stay null until applyDeviceInfo fills them; copyIccid and saveDevice
 * read them afterwards. pluginName is looked up lazily and cached.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;

public class DiagnosisActivity extends BaseActivity {
    private static final String TAG = "DiagnosisActivity";

    /**
     * This key is used for both the launch intent extra and the saved instance state.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    private DeviceDatabase deviceManager;
    private DBDevice device;
    private String deviceId;

    private String pluginName;
    private DashCam dashCam;
    /**
     * Set in onCreate from whether the device has sub-devices; it decides what showMajorAlert
     * does.
     */
    private boolean majorAlert = false;

    private String wwanDid;
    private String iccid;
    private String imsi;

    private void onKnowClick(View v) {
        finish();
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in; no call is placed. If no app handles
     * it, the exception is only printed.
     */
    private void onCallClick(View v){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "4000000000");
        intent.setData(data);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without sub-devices, the activity finishes at once instead of showing the alert.
     */
    public void showMajorAlert() {
        if (isMajorAlert()) {
            MessageDialog messageDialog = new MessageDialog(DiagnosisActivity.this);
            messageDialog.setDialogTitle(getString(R.string.dc_diagnosis_major_alert_title));
            messageDialog.setMessage(getString(R.string.dc_diagnosis_tirePressure_alert));
            messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onKnowClick);
            messageDialog.show();
        } else {
            finish();
        }
    }

    public void showCustomerService() {
        MessageDialog messageDialog = new MessageDialog(DiagnosisActivity.this);
        messageDialog.setMessage(getString(R.string.dc_diagnosis_customer_service,"400-000-0000"));
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(getString(R.string.dc_diagnosis_call), this::onCallClick);
        messageDialog.show();
    }

    /**
     * A null or empty iccid does nothing, with no snack. Otherwise the trimmed value is copied as
     * plain text.
     */
    public void copyIccid() {
        if(!TextUtils.isEmpty(iccid)){

            ClipboardManager cmb = (ClipboardManager)BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = ClipData.newPlainText(null,iccid.trim());
            cmb.setPrimaryClip(clipData);

            showSnack(getString(R.string.dc_diagnosis_iccid_copied));
        }
    }

    public DashCam getDashCam() {
        return dashCam;
    }

    public Integer getDeviceType() {
        // A null type is reported as -1.
        return device.getType() == null ? -1 : device.getType();
    }

    public String getPluginName() {
        // The lookup repeats on each call while the cached name is still empty, for example when
        // no plugin matches the device id.
        if(TextUtils.isEmpty(pluginName)){
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
            pluginName = plugin == null ? null : plugin.getPlugin();
        }
        return pluginName;
    }

    public String getPluginDisplayName() {
        return DashCamUtils.getPluginName(this, getPluginName());
    }

    /**
     * The device id is passed under the same "deviceId" key. The activity finishes, so back from
     * the new screen does not return here.
     */
    public void openActivePlugin(){
        Intent intent = new Intent(DiagnosisActivity.this, ActivePluginActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
        finish();
    }

    /**
     * The DashCam is looked up again by type and module. The converted device is reported together
     * with wwanDid and imsi, so applyDeviceInfo should run first.
     */
    public void saveDevice(){
        DashCam cam = DashCamRegistry.getInstance(this).findByTypeAndModule(device.getType(), device.getModule());
        com.mibetro.midrive.base.service.PlatformDevice dbDevice = cam.convertDevice(device);
        BaseApplication.fromContext(this).onDeviceMessage(dbDevice,wwanDid,imsi);
    }

    public boolean isMajorAlert() {
        return majorAlert;
    }

    /**
     * Copies the ICCID if known, then runs the application's startup hook.
     */
    public void copyIccidAndRefresh(){
        copyIccid();
        BaseApplication.fromContext(this).onStartupHook();
    }

    public void applyDeviceInfo(WwanProtos.Wwan.DeviceInfo info){
        this.wwanDid = info.wwanDid;
        this.iccid = info.iccid;
        this.imsi = info.imsi;
    }

    public DBDevice getDevice() {
        return device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_diagnosis);
        deviceManager = DeviceDatabase.getInstance(this);
        // Saved state wins over the intent, so a recreated activity keeps the same device.
        if(savedInstanceState != null){
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        }else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }

        // The assignment inside the condition sets device only when the id is non-empty; an empty
        // id or an unknown device throws.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDeviceById(deviceId)) == null) {
            AppLogger.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }

        dashCam = DashCamRegistry.getInstance(this).findByDevice(device);
        if (dashCam == null) {
            // Returning right after finish keeps the fragment from loading and majorAlert from
            // being computed.
            finish();
            AppLogger.errorTag(TAG, " no dashcam pluin find");
            return;
        }

        majorAlert = deviceManager.hasSubDevices(deviceId);

        loadRootFragment(com.mibetro.midrive.base.R.id.base_content, new DiagnosisStartFragment());
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is stored under the extra's key so onCreate can restore it.
        outState.putString(EXTRA_DEVICE_ID,deviceId);
    }
}
