/*
 * Lets the user bind or unbind one device's ability to its car. The device arrives as a Parcelable
 * from the intent or from saved state. The button label follows isAbilityBound, and a tap goes to
 * handleBindClick, which looks up the device's platform plugin and calls deviceBindVehicle through
 * bindAbility. When the ability is flagged as already used, binding asks for confirmation first,
 * and each successful change sets the updated device as the RESULT_OK result.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.Map;

import callback.ResultCallback;

/**
 * 绑定车辆设备能力
 */
public class VehicleDeviceAblityActivity extends BaseActivity {

    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_ABLITY_USED = "ablityUsed";
    //设备信息
    private PlatformDevice device;
    /**
     * Set from the launcher's extra. It is cleared after any successful change, so later binds
     * skip the confirmation dialog.
     */
    private boolean abilityUsed;

    private TextView nameView;
    private TextView bindButton;

    private void handleBindClick() {
        Map plugins = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        // If no plugin is registered for the device's plugin key, the tap is ignored without any
        // message.
        if (plugins == null || plugins.get(device.getPlugin()) == null) {
            return;
        }

        // A bound ability is unbound directly; only binding can need confirmation.
        if (isAbilityBound()) {
            bindAbility(false, (IPlatformPlugin) plugins.get(device.getPlugin()));
        } else {
            if (abilityUsed) {
                MessageDialog dialog  = new MessageDialog(this);
                dialog.setMessage(getString(R.string.vehicle_bind_ablity_already_used));
                dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindAbility(true, (IPlatformPlugin) plugins.get(device.getPlugin()));
                    }
                });
                dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.show();
            } else {
                bindAbility(true, (IPlatformPlugin) plugins.get(device.getPlugin()));
            }
        }
    }

    /**
     * Bound means bindType is set and equals the device's bindable ability; a null bindType counts
     * as unbound.
     */
    private boolean isAbilityBound() {
        return (device.getBindType() != null && device.getBindType() == device.getBindAblity());
    }

    private void bindAbility(final boolean bind, IPlatformPlugin plugin) {
        showProgressDialog();
        // Unbinding sends 0 as the ability, and binding sends the device's own ability.
        plugin.deviceBindVehicle(device.getAccountCarId(), device, bind ? device.getBindAblity() : 0, new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String errorMsg) throws Exception {
                hideProgressDialog();
                if(result) {
                    abilityUsed = false;
                    //改变火对应有能力的显示状态
                    device.setBindType(bind ? device.getBindAblity() : 0);
                    //对应能力选择的按钮状态
                    bindButton.setText(bind ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
                    //弹出提示
                    showSnack(!bind ? getString(R.string.vehicle_device_debind_ablity_success) : getString(R.string.vehicle_device_bind_ablity_success));
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_DEVICE, device);
                    // The result carries the updated device, so the launching screen can read its
                    // new bind type.
                    setKeptResult(RESULT_OK, resultIntent);
                } else {
                    showSnack(errorMsg);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_device_ablity);

        // Saved state takes precedence over the intent. The device must be present, because
        // setTitle dereferences it right below.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            abilityUsed = savedInstanceState.getBoolean(EXTRA_ABLITY_USED, false);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            abilityUsed = getIntent().getBooleanExtra(EXTRA_ABLITY_USED, false);
        }
        setTitle(device.getName());
        nameView = findViewById(R.id.name);
        bindButton = findViewById(R.id.bind);
        nameView.setText(device.getBindAblityName());
        bindButton.setText(isAbilityBound() ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBindClick();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both values keeps a bind made before recreation, and a cleared confirmation flag,
        // after the activity is restored.
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_ABLITY_USED, abilityUsed);
    }
}
