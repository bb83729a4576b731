/*
 * Runs a repeating BLE scan for devices of one category while showing either BleStepOneFragment or
 * CategoryStepOneFragment, and lists new devices that are not yet stored in a
 * BleScanResultFragment. onCreate builds the (type, module) pairs from enabled plugins of that
 * category, but only when the Bluetooth adapter is on. onResume asks for Bluetooth permission once
 * and, on grant, schedules the first scan. ScanCallback2 feeds finds into handleFoundDevice; on
 * stop or failure, onScanFinished publishes the round and reposts stopScanTask, so rounds repeat
 * until onPause or stopScanning. The flags stopped and scanGranted gate that loop across pause and
 * resume.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/dashcam/category/step/one")
public class CategoryGuideAcivity extends GuideBaseActivity {
    /**
     * Set on the first resume, so the permission request is made at most once per activity
     * instance.
     */
    private boolean permissionChecked;
    private boolean scanFinished;
    /**
     * Set in onPause and cleared in onResume. onResume also reads it to know that scanning has to
     * be restarted after a pause.
     */
    private boolean stopped;
    /**
     * Set only in the permission-grant callback. onResume restarts scanning after a pause only
     * when it is true.
     */
    private boolean scanGranted;

    /**
     * The (type, module) pairs handed to ScanRecognizer. The list stays empty when Bluetooth was
     * off at creation or no enabled plugin matched, and then neither onResume nor the grant
     * callback posts a scan.
     */
    private final List<Pair<Integer, Integer>> deviceTypes = new ArrayList<>();
    /**
     * Devices collected during the current round. It is copied into displayDevices and emptied
     * when the round ends.
     */
    private final List<BleDevice> foundDevices = new ArrayList<>();
    /**
     * The devices currently shown. A new find is appended at once, and the whole list is replaced
     * at the end of each round. It is declared as ArrayList because it is passed to
     * putParcelableArrayList.
     */
    private final ArrayList<BleDevice> displayDevices = new ArrayList<>();
    /**
     * When true, no result fragment is created, but an existing one still receives list updates.
     */
    public boolean resultsPaused = false;

    /**
     * Posted on the handler to start the next scan round. Every scheduling path uses this one
     * instance, so removeCallbacks(stopScanTask) cancels any pending start.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            startBleScan();
        }
    };

    private static class ScanRecognizer extends BeaconRecognizer {
        public ScanRecognizer(@Nullable List<Pair<Integer, Integer>> bcast) {
            super(new WeakReference<>(bcast).get());
        }
    }

    /**
     * Holds the activity only weakly, so a pending search does not keep a finished activity
     * reachable, and each callback is dropped once the activity is gone. Failure and stop both end
     * the round through onScanFinished.
     */
    private static class ScanCallback2 implements SearchCallback {
        private final WeakReference<CategoryGuideAcivity> activityRef;

        public ScanCallback2(CategoryGuideAcivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int code) {
            CategoryGuideAcivity activity = activityRef.get();
            Log.d("nmure"," onFailed "+code);
            if (activity != null) {
                activity.onScanFinished();
            }
        }

        @Override
        public void onFound(BleDevice bleDevice) {
            CategoryGuideAcivity activity = activityRef.get();
            Log.d("nmure"," onFound "+bleDevice.deviceType);
            if (activity != null) {
                activity.handleFoundDevice(bleDevice);
            }
        }

        @Override
        public void onStop() {
            CategoryGuideAcivity activity = activityRef.get();
            Log.d("nmure"," onStop ");
            if (activity != null) {
                activity.onScanFinished();
            }
        }
    }

    public static void launch(Context context, int category){
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        RouterUtils.navigate("/dashcam/category/step/one", context, bundle, true);
    }

    /**
     * Creates a new recognizer and a new callback for each round.
     */
    private void startBleScan() {
        Log.d("nure","scanBleDevice ");
        BluetoothManager.get().searchBleByRecognizer(new ScanRecognizer(deviceTypes), new ScanCallback2(this), 15000);
    }

    /**
     * scanFinished is set even when the activity is going away and is never reset. No new round
     * is scheduled while the activity is paused. The shown list is replaced by this
     * round's finds, so a device missing from a round drops off the list.
     */
    private void onScanFinished() {
        scanFinished = true;
        if (isDestroyed() || isFinishing()) {
            return;
        }
        displayDevices.clear();
        displayDevices.addAll(foundDevices);
        updateDeviceList();
        // foundDevices is cleared only after it has been copied, so the next round starts empty
        // while the display keeps this round's finds. Example: if round one shows A and B and
        // round two finds only B, the list becomes just B.
        foundDevices.clear();
        // scan again shortly after the previous round ended
        if (!stopped) {
            handler.postDelayed(stopScanTask, 500L);
        }
    }
    /**
     * A device is taken only when three checks pass: the registry knows its type and model, its
     * channel is supported by that camera, and its Bluetooth address is not in the device
     * database. The contains checks rely on BleDevice equality to skip repeats.
     */
    private void handleFoundDevice(@NonNull BleDevice device){
        DashCamRegistry registry = DashCamRegistry.getInstance(this);
        DashCam dashCam = registry.findByTypeAndModule(device.deviceType, device.deviceModel);
        if (dashCam != null && DashCamUtils.isSupportedByPlugin(device.deviceChannel, dashCam)){
            DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);
            // skip devices that are already stored
            if (deviceDatabase.getDeviceByBtMac(device.getAddress()) == null) {
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                }
                // updateDeviceList runs only for a device not already shown, so repeated reports
                // of the same device do not refresh the list.
                if (!displayDevices.contains(device)) {
                    displayDevices.add(device);
                    updateDeviceList();
                }
            }
        }
    }
    /**
     * With no result fragment yet, one is created only when there is something to show and results
     * are not paused. After that, the existing fragment receives the displayDevices list on every
     * call.
     */
    private void updateDeviceList() {
        BleScanResultFragment resultFragment = findFragment(BleScanResultFragment.class);
        if (resultFragment == null) {
            if (displayDevices.size() == 0) {
                return;
            }
            if (!resultsPaused) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_param1", displayDevices);
                resultFragment = new BleScanResultFragment();
                resultFragment.setArguments(bundle);
                showFragment(resultFragment);
            }
        } else {
            resultFragment.setDevices(displayDevices);
        }
    }

    /**
     * Clearing deviceTypes keeps onResume and the grant callback from scheduling scans again.
     * removeCallbacks cancels a round that is already pending.
     */
    public void stopScanning() {
        if (deviceTypes != null)
            deviceTypes.clear();
        BluetoothManager.get().stopSearch();
        handler.removeCallbacks(stopScanTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_two_title);
        // deviceTypes is built only here. If Bluetooth is off at this point, this instance
        // schedules no scan even if Bluetooth is turned on later.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isEnabled()) {
            List<DashCam> dashCams = DashCamRegistry.getInstance(this).findByCategory(getCategory());
            for (DashCam dashCam : dashCams) {
                // The results of findByCategory are filtered again by category and by whether the
                // plugin is enabled. Each supported DeviceType adds one (type, module) pair.
                if (dashCam.getDashCamCategory() == getCategory() && BaseApplication.fromContext(this).isPluginEnabled(dashCam)) {
                    for (DeviceType type : dashCam.supportList()){
                        deviceTypes.add(Pair.create(type.getType(), type.getModule()));
                    }
                }
            }
        }
        // Category 3 shows BleStepOneFragment; every other category shows CategoryStepOneFragment.
        if (getCategory() == 3){
            replaceFragment(com.mibetro.midrive.base.R.id.base_content, new BleStepOneFragment());
        }else{
            replaceFragment(com.mibetro.midrive.base.R.id.base_content, new CategoryStepOneFragment());
        }
    }

    /**
     * Stops the running search and drops any pending restart. If a stop callback follows,
     * onScanFinished sees stopped set and posts nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopped = true;
        BluetoothManager.get().stopSearch();
        handler.removeCallbacks(stopScanTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This branch runs only after a pause, because stopped starts false. Removing the callback
        // first keeps only one start pending.
        if (stopped) {
            stopped = false;
            if (scanGranted && !deviceTypes.isEmpty()) {
                handler.removeCallbacks(stopScanTask);
                handler.postDelayed(stopScanTask, 200L);
            }
        }
        // On the first resume, only this permission branch can start scanning, and only once the
        // grant callback has run.
        if (!permissionChecked) {
            permissionChecked = true;
            // 权限检查
            SystemUtils.requestBluetoothPermissions(this, () ->{
                // 拒绝
            }, () -> {
                // 同意
                scanGranted = true;
                if (!deviceTypes.isEmpty()) {
                    handler.postDelayed(stopScanTask, 200L);
                }
            });
        }
    }
}
