/*
 * Builds the add-device screen's lists of categories and platform plugins, and runs a repeating
 * BLE scan whose results are recognised by those plugins and shown both in the BleScanner and in a
 * result screen. onCreate resolves every plugin named in the filtered plugin list and collects
 * those with a scan-result recognizer; if any exist, onResume requests Bluetooth permission once
 * and then starts a 15 second search. Each found device goes into the current round's list and the
 * displayed list. When a round stops or fails, the displayed list is replaced with that round's
 * finds and a new round is posted 500 ms later. onPause stops the search and drops any pending
 * restart.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.BleScanner;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import analytics.Analytics;
import callback.ActionCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

@Route(path = "/app_second/plugin/select", group = "app_second", extras = 1)
public class PluginSelecterActivity extends BaseActivity {

    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_PLUGIN = 1;

    public static final int TYPE_PLATFORM_CATEGORY = 2;

    public static final int TYPE_SCANNER = 3;

    private static final String TAG = "PluginSelecterActivity";

    /**
     * Plugins whose bleScanResultRecognizer is non-null, in list order; recognition tries them in
     * this order, and scanning is only set up when this is non-empty.
     */
    private final List<IPlatformPlugin> scanPlugins = new ArrayList<>();

    /**
     * Devices seen in the round now running; cleared when a round ends so the next round starts
     * empty.
     */
    private final List<BleDevice> foundDevices = new ArrayList<>();
    /**
     * What the scanner and result screen show. Devices found this round are appended at once; at
     * round end the list is rebuilt from that round, so a device missing from a whole round drops
     * out. The same instance is handed out, so it is changed in place.
     */
    private final ArrayList<BleDevice> displayedDevices = new ArrayList<>();

    public List<ListItem> getPluginItems() {
        return pluginItems;
    }

    /**
     * Every category heading plus one entry per resolved plugin, without any grouping.
     */
    private List<ListItem> pluginItems;

    public List<ListItem> getListItems() {
        return listItems;
    }

    /**
     * Category headings, single plugins and grouped platform categories; a scanner entry is put at
     * index 0 when scanning is available.
     */
    private List<ListItem> listItems;

    public BleScanner getBleScanner() {
        return bleScanner;
    }

    private BleScanner bleScanner;
    /**
     * Null means permission has not been requested; false is set before asking and kept until the
     * second callback sets true, so a resume while the request is open does not ask again.
     */
    private Boolean scanEnabled;
    /**
     * Set on the first search only and never reset, so the reported time spans from the first
     * round, not the current one.
     */
    private Long scanStartTime;
    private boolean scanSuccessReported = false;

    /**
     * Held in a field so onPause can remove the exact instance that was posted.
     */
    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            searchBleDevices();
        }
    };

    private IPlatformPlugin findPluginForType(DeviceType type) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            for (IPlatformPlugin plugin : plugins.values()) {
                if (plugin.supportList().contains(type)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    private void bindDevice(BleDevice bleDevice) {
        // The event is logged even when no plugin is found and nothing is bound.
        Analytics.onEvent("Event_app_add_page_scan_result_click");
        IPlatformPlugin plugin = findPluginForType(new DeviceType(bleDevice.deviceType, bleDevice.deviceModel));
        if (plugin != null) {
            plugin.bindBleDevice(PluginSelecterActivity.this, bleDevice);
        }
    }

    private void showScanResultFragment() {
        Bundle args = new Bundle();
        // Passes the live displayed list; later refreshes also push it into the screen through
        // updateDevices.
        args.putParcelableArrayList("key_param1", displayedDevices);
        BleScanResultFragment fragment = new BleScanResultFragment();
        fragment.setDeviceClickListener((bleDevice -> {
            bindDevice(bleDevice);
        }));
        fragment.setArguments(args);
        start(fragment);
    }


    /**
     * Holds the activity weakly so the search started through BluetoothManager.get() does not keep
     * a finished activity in memory; once it is collected, every result is treated as
     * unrecognised.
     */
    private static class WeakRecognizer implements Recognizer {
        WeakReference<PluginSelecterActivity> activityRef;

        public WeakRecognizer(PluginSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public BleDevice recognize(ScanResult scanResult) {
            if (activityRef.get() != null) {
                return activityRef.get().recognizeBleDevice(scanResult);
            }
            return null;
        }
    }

    /**
     * Forwards search events only while the activity is still reachable; after it is collected the
     * events are dropped.
     */
    private static class WeakSearchCallback implements SearchCallback {
        WeakReference<PluginSelecterActivity> activityRef;

        public WeakSearchCallback(PluginSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFound(BleDevice bleDevice) {
            PluginSelecterActivity activity = activityRef.get();
            if (activity != null) activity.onDeviceFound(bleDevice);
        }

        @Override
        public void onFailed(int i) {
            PluginSelecterActivity activity = activityRef.get();
            if (activity != null) activity.onSearchFailed();
        }

        @Override
        public void onStop() {
            PluginSelecterActivity activity = activityRef.get();
            if (activity != null) activity.onSearchStopped();
        }
    }

    /**
     * Returns the first BleDevice produced by a recognizer, trying plugins in scanPlugins order; a
     * recognizer that throws or returns something else is skipped, and null means no plugin
     * claimed the result.
     */
    public BleDevice recognizeBleDevice(ScanResult result) {
        if (scanPlugins.size() > 0) {
            for (IPlatformPlugin scanPlugin : scanPlugins) {
                try {
                    Object bleDevice = scanPlugin.bleScanResultRecognizer().apply(result);
                    if (bleDevice instanceof BleDevice) {
                        return (BleDevice) bleDevice;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void onSearchFailed() {
        // Stops a late callback from posting another round onto an activity that is going away.
        if (isDestroyed() || isFinishing()) return;
        displayedDevices.clear();
        // Failure ends the round the same way as a normal stop: show what this round found, then
        // restart.
        displayedDevices.addAll(foundDevices);
        refreshScanResult();
        foundDevices.clear();
        handler.postDelayed(startScanRunnable, 500);
    }

    public void onDeviceFound(BleDevice bleDevice) {
        if (!scanSuccessReported && scanStartTime != null) {
            // Whole seconds from the first search to the first find, by integer division: a find
            // 4700 ms in reports 4. The flag keeps this to one report per activity.
            Analytics.onEventValue("Event_app_add_page_scan_success", null, (int) ((System.currentTimeMillis() - scanStartTime) / 1000));
            scanSuccessReported = true;
        }
        // Both lists de-duplicate by equals; the view is refreshed only when the displayed list
        // grows, so a device already shown causes no redraw.
        if (!foundDevices.contains(bleDevice)) {
            foundDevices.add(bleDevice);
        }
        if (!displayedDevices.contains(bleDevice)) {
            displayedDevices.add(bleDevice);
            refreshScanResult();
        }
    }

    public void onSearchStopped() {
        if (isDestroyed() || isFinishing()) return;
        displayedDevices.clear();
        // Copying must come before clearing, or the display would be rebuilt from an empty list.
        displayedDevices.addAll(foundDevices);
        refreshScanResult();
        foundDevices.clear();
        handler.postDelayed(startScanRunnable, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this activity's lifecycle, so the observer is removed when it is destroyed.
        LiveDataBus.getInstance().with("auto_refresh", String.class).observe(this, this::onAutoRefreshEvent);
        PluginList pluginList = AppUtils.getFilteredPluginList(this);
        pluginItems = new ArrayList<>();
        listItems = new ArrayList<>();

        for (String category : pluginList.getCategoryList()) {
            // Four known category keys map to localised headings; any other key is shown as its
            // raw text.
            if ("smartmirror".equals(category)) {
                CategoryItem categoryItem = new CategoryItem(getString(R.string.plugin_select_device_type_smartmirror));
                pluginItems.add(categoryItem);
                listItems.add(categoryItem);
            } else if ("dashcam".equals(category)) {
                CategoryItem categoryItem = new CategoryItem(getString(R.string.plugin_select_device_type_dashcam));
                pluginItems.add(categoryItem);
                listItems.add(categoryItem);
            } else if ("electricscooter".equals(category)) {
                CategoryItem categoryItem = new CategoryItem(getString(R.string.plugin_select_device_type_electricscooter));
                pluginItems.add(categoryItem);
                listItems.add(categoryItem);
            } else if ("other".equals(category)) {
                CategoryItem categoryItem = new CategoryItem(getString(R.string.plugin_select_device_type_other));
                pluginItems.add(categoryItem);
                listItems.add(categoryItem);
            } else {
                CategoryItem categoryItem = new CategoryItem(category);
                pluginItems.add(categoryItem);
                listItems.add(categoryItem);
            }
            List<PluginList.Plugin> plugins = pluginList.getPluginListByCategory(category);
            List<DeviceProfile> platformCategoryList = new ArrayList<>();
            for (PluginList.Plugin plugin : plugins) {
                // Entries that no installed platform plugin supports are skipped in both lists and
                // never scanned for.
                IPlatformPlugin iPlatformPlugin = findPluginForType(plugin.getDeviceType());
                if (iPlatformPlugin == null) {
                    continue;
                }
                if (iPlatformPlugin.bleScanResultRecognizer() != null) {
                    scanPlugins.add(iPlatformPlugin);
                }
                pluginItems.add(new PluginItem(findPluginForType(plugin.getDeviceType())));
                DeviceProfile platformPluginCategory =
                        iPlatformPlugin.getPlatformPluginCategory();
                // A plugin with no platform category, or one without a device name, is listed on
                // its own.
                if (platformPluginCategory == null || TextUtils.isEmpty(platformPluginCategory.getDeviceName())) {
                    listItems.add(new PluginItem(findPluginForType(plugin.getDeviceType())));
                    continue;
                }
                // plugins sharing a platform category are listed once, under that category
                if (platformCategoryList.size() > 0) {
                    boolean added = false;
                    for (DeviceProfile item : platformCategoryList) {
                        if (platformPluginCategory.getDeviceName().equals(item.getDeviceName())) {
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        platformCategoryList.add(platformPluginCategory);
                    }
                } else {
                    platformCategoryList.add(platformPluginCategory);
                }
                platformPluginCategory.setDevice(plugin.getDeviceType());
            }
            if (platformCategoryList.size() > 0) {
                // Ascending by device code, so codes 3, 1, 2 are listed 1, 2, 3; grouped entries
                // follow the category's single plugins.
                Collections.sort(platformCategoryList, new Comparator<DeviceProfile>() {
                    @Override
                    public int compare(DeviceProfile o1, DeviceProfile o2) {
                        return o1.getDeviceCode() - o2.getDeviceCode();
                    }
                });
                for (DeviceProfile item : platformCategoryList) {
                    listItems.add(new PlatformCategoryItem(item));
                }
            }
        }
        if (scanPlugins.size() > 0) {
            // The scanner entry goes first in the whole list, ahead of every category heading.
            listItems.add(0, new ListItem(TYPE_SCANNER));
            bleScanner = new BleScanner(PluginSelecterActivity.this);
            // Tapping the scanner opens the result screen; tapping a device in the scanner binds
            // it directly.
            bleScanner.setItemClick(this::onScanClick);
            bleScanner.setBleDeviceClick(this::bindDevice);
        }
        loadRootFragment(R.id.base_content, new AddDeviceFragment());
    }

    private void onAutoRefreshEvent(String o) {
        // Only the exact value "auto_refresh" closes the screen; other values on the same key are
        // ignored.
        if (!o.equals("auto_refresh")) return;
        AppLogger.debugTag(TAG, "AppBusKey.AUTOREFRESH ");
        finish();
    }

    private void onScanClick(View v) {
        showScanResultFragment();
    }

    private void searchBleDevices() {
        if (scanStartTime == null) scanStartTime = System.currentTimeMillis();
        // Each round gets fresh weak wrappers and ends after 15 * 1000 = 15000 ms, which leads to
        // onSearchStopped and the next round.
        BluetoothManager.get().searchBleByRecognizer(new WeakRecognizer(this), new WeakSearchCallback(this), 15 * 1000);
    }

    private void refreshScanResult() {
        // Null when no plugin can scan; the result screen is updated only if it is in the stack.
        if (bleScanner != null) {
            bleScanner.setDevices(displayedDevices);
        }
        BleScanResultFragment f = findFragment(BleScanResultFragment.class);
        if (f != null) {
            f.updateDevices(displayedDevices);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here and removing the pending restart means no round runs while paused;
        // onResume starts again only if scanEnabled is true.
        BluetoothManager.get().stopSearch();
        handler.removeCallbacks(startScanRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (scanPlugins.size() > 0) {
            if (scanEnabled == null) {
                scanEnabled = false;
                // The first callback closes the screen; the second enables scanning and starts the
                // first round.
                SystemUtils.requestBluetoothPermissions(PluginSelecterActivity.this, new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        scanEnabled = true;
                        searchBleDevices();
                    }
                });
            } else if (scanEnabled) {
                searchBleDevices();
            }
        }

    }

    /**
     * Base row model; a plain ListItem is used for the scanner entry, which carries no data.
     */
    public static class ListItem {
        private final int type;

        ListItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class CategoryItem extends ListItem {
        private final String categoryName;

        CategoryItem(String categoryName) {
            super(TYPE_CATEGORY);
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    public static class PluginItem extends ListItem {
        private final IPlatformPlugin plugin;

        PluginItem(IPlatformPlugin plugin) {
            super(TYPE_PLUGIN);
            this.plugin = plugin;
        }

        public IPlatformPlugin getPlugin() {
            return plugin;
        }
    }

    public static class PlatformCategoryItem extends ListItem {
        private final DeviceProfile platformCategory;

        PlatformCategoryItem(DeviceProfile platformCategory) {
            super(TYPE_PLATFORM_CATEGORY);
            this.platformCategory = platformCategory;
        }

        public DeviceProfile getPlatformCategory() {
            return platformCategory;
        }
    }

}
