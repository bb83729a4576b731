/*
 * Shows a list of BLE devices passed in as arguments under a spinning scan icon. Each row's icon
 * comes from the first platform plugin that supports the device's type and model. The owner keeps
 * the list current through updateDevices and receives row taps through setDeviceClickListener. The
 * adapter reads the devices field on every bind, so replacing that field and notifying is enough
 * to redraw.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;
import java.util.Map;

import callback.Consumer2;

public class BleScanResultFragment extends MiDriveBaseActivity {

    private RecyclerView recyclerView;
    private BleDeviceAdapter adapter;
    /**
     * Null until arguments supply a list or updateDevices is called; the adapter treats null as an
     * empty list.
     */
    private List<BleDevice> devices;

    private ImageView scanImage;

    private Consumer2<BleDevice> deviceClickListener;

    /**
     * Returns the first plugin, in the map's iteration order, whose support list contains the type
     * by equals; null when the map is null or empty or nothing matches.
     */
    private IPlatformPlugin findPluginForType(DeviceType type) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            for (IPlatformPlugin plugin : plugins.values()) {
                if (plugin.supportList().contains(type)) {
                    return plugin;
                }
            }
        }
        return null;
    }


    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        layoutInflater.inflate(R.layout.fragment_ble_scanner_result, viewGroup);
        // The views are looked up in the container after inflating into it, so startScanAnimation
        // below can rely on scanImage being set.
        scanImage = viewGroup.findViewById(R.id.scan);
        recyclerView = viewGroup.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BleDeviceAdapter();
        recyclerView.setAdapter(adapter);
        startScanAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the same key the launching activity writes; the list stays null when the key
            // is absent.
            devices = getArguments().getParcelableArrayList("key_param1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _mActivity.setTitle(R.string.ble_scanner_result);
        // Only that activity type offers record state and the more button, so other hosts keep
        // their own title bar.
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).setRecordState(true, getResources().getColor(R.color.white));
            ((BaseProjectActivity) _mActivity).hideMore();
        }
    }

    private void startScanAnimation() {
        // Pivots at half the view's own width and height, so the icon spins about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(1000);
        // A repeat count of -1 equals Animation.INFINITE: one full turn every 1000 ms until the
        // view's animation is cleared.
        rotateAnimation.setRepeatCount(-1);
        scanImage.startAnimation(rotateAnimation);
    }

    public void setDeviceClickListener(Consumer2<BleDevice> deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
    }

    public void updateDevices(List<BleDevice> devices) {
        // Replaces the reference instead of copying, so the adapter shows the caller's list and
        // sees its later changes on the next notify.
        this.devices = devices;
        this.adapter.notifyDataSetChanged();
    }

    public class BleDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView nameView;
        /**
         * Kept so onClick reports the device this row was last bound to.
         */
        BleDevice device;

        public BleDeviceViewHolder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            nameView = v.findViewById(R.id.name);
            v.setOnClickListener(this);
        }

        public void bind(BleDevice bleDevice) {
            this.device = bleDevice;
            DeviceType type = new DeviceType();
            type.setType(bleDevice.deviceType);
            type.setModule(bleDevice.deviceModel);
            // When no plugin matches, the icon is left as it was.
            IPlatformPlugin plugin = findPluginForType(type);
            if (plugin != null) {
                icon.setImageResource(plugin.getPluginSimpleIcon());
            }
            nameView.setText(bleDevice.getName());
        }

        @Override
        public void onClick(View v) {
            // Rows tapped before any bind, or with no listener set, do nothing; an exception from
            // the listener is printed rather than thrown.
            if (deviceClickListener != null && device != null) {
                try {
                    deviceClickListener.accept(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull BleDeviceViewHolder holder, int position) {
            holder.bind(devices.get(position));
        }

        @Override
        @NonNull
        public BleDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scanner_result, parent, false);
            return new BleDeviceViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }
}
