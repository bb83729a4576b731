/*
 * Shows details for one platform device and lets the user delete it. onCreate restores the
 * PlatformDevice from saved state or the launching intent, finds the owning IPlatformPlugin by the
 * device's plugin key and embeds the fragment that plugin supplies. If the plugin allows deletion,
 * an unbind button opens a confirmation dialog, and confirming asks the plugin to delete the
 * device. On success the device is removed from AppBridge, an auto_refresh event is posted and the
 * screen finishes with RESULT_OK.
 */
package com.mibetro.midrive.app.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.flutter.AppBridge;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import callback.ResultCallback;

import java.util.Map;

@Route(path = "/plugin/deviceDetails")
public class DeviceDetailActivity extends BaseActivity {

    private static final String TAG = DeviceDetailActivity.class.getSimpleName();
    private PlatformDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        ImmersionBar.with(this).statusBarColor(R.color.bg_color_f7f7f7).navigationBarColor(R.color.bg_color_f7f7f7).init();
        setupStatusBar(true, ContextCompat.getColor(this, R.color.bg_color_f7f7f7));
        setTitle(com.mibetro.midrive.base.R.string.device_manager);
        Map<String, IPlatformPlugin> allPlugins = BaseApplication.fromContext(this).getPlatformPlugins();
        // Saved state takes precedence, so a recreated activity keeps the device that
        // onSaveInstanceState wrote under the same "device" key.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("device");
        } else {
            device = (PlatformDevice) getIntent().getParcelableExtra("device");
        }
        // Nothing else here can work without a device, so creation fails with an exception instead
        // of showing an empty screen.
        if (device == null) {
            AppLogger.debugTag(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        IPlatformPlugin plugin = allPlugins.get(device.getPlugin());
        // The detail fragment is added only when the plugin exists and returns one. The fragment
        // actually added below comes from a second getDeviceDetailFragment call.
        if (plugin != null && plugin.getDeviceDetailFragment(device) != null) {
            PlatformDevice platformDevice = plugin.getDevice(device.getDeviceId());

            // If the plugin no longer knows this device ID, the activity closes at once, and the
            // return also skips the delete button setup below.
            if(platformDevice==null){//本地设备已被删除
                finish();
                return;
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_container, plugin.getDeviceDetailFragment(device));
            transaction.commit();
        }
        if (plugin != null && plugin.supportDeleteDevice()) {
            TextView view = (TextView) findViewById(R.id.tvUnBind);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> showDeleteConfirm(plugin, v));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.unbindProcessFromWifi(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", device);
    }

    private void showDeleteConfirm(IPlatformPlugin plugin, View view) {
        MessageDialog deleteDialog = new MessageDialog(this);
        deleteDialog.setMessage(String.format(getString(R.string.device_delete_confirm), device.getName()));
        deleteDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        deleteDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> onDeleteConfirmed(plugin, v));
        deleteDialog.show();
    }

    private void onDeleteConfirmed(IPlatformPlugin plugin, View view) {
        doDeleteDevice(plugin, device);
    }

    private void doDeleteDevice(IPlatformPlugin plugin, PlatformDevice device) {
        showLoading();
        // Type and module are read before deleteDevice runs and are kept final so the callback can
        // pass them to AppBridge.
        final Integer deviceType = plugin.getDeviceType(device);
        final Integer deviceModule = plugin.getDeviceModule(device);
        plugin.deleteDevice(device, new ResultCallback<Boolean, String>() {

            @Override
            public void onResult(Boolean aBoolean, String msg) throws Exception {
                hideLoading();
                // On success, the user ID from the login token, the type, the module and the
                // device ID remove the stored entry, and RESULT_OK lets DevicesActivity refresh
                // its list. On failure the plugin's message is shown and the screen stays open.
                if (aBoolean) {
                    AppBridge.removeDeviceInfo(LoginManager2.getInstance().getUserToken().userID.intValue() ,deviceType, deviceModule, device.getDeviceId());
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    DeviceDetailActivity.this.setResult(Activity.RESULT_OK);
                    DeviceDetailActivity.this.finish();
                } else {
                    showSnack(msg);
                }
            }
        });
    }
}
