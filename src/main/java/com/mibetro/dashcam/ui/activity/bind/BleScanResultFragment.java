/*
 * Shows the BLE devices found by a scan inside a CategoryGuideAcivity, with a spinning scan icon,
 * and starts BleBindActivity for the device the user taps. The list arrives either from the
 * fragment arguments under "key_param1" in onCreate or later through setDevices. The adapter reads
 * the shared devices field on every bind, so a replaced list appears after notifyDataSetChanged. A
 * tap builds the bind intent on the host's createIntent, so the guide extras travel with the
 * device's own extras, and then finishes the host. Back stops the host's scan before the default
 * handling runs.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Intent;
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

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

public class BleScanResultFragment extends BaseFragment {
    /**
     * Shared with the adapter, which reads it on every bind; null counts as an empty list.
     */
    private List<BleDevice> devices;
    private ScanResultAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView scanIcon;

    /**
     * Casts the host directly, so attaching this fragment to any other activity throws
     * ClassCastException on the first call.
     */
    private CategoryGuideAcivity getScanActivity() {
        return (CategoryGuideAcivity) _mActivity;
    }

    private void launchBleBind(BleDevice bleDevice) {
        if (bleDevice != null) {
            Intent intent = getScanActivity().createIntent(BleBindActivity.class);
            intent.putExtra("ble_device_type", bleDevice.deviceType);
            intent.putExtra("ble_device_model", bleDevice.deviceModel);
            // The channel is stored as a long extra, so the receiver has to read it with a long
            // getter to find it.
            intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
            intent.putExtra("ble_device_mac", bleDevice.getAddress());
            startActivity(intent);
            // Finishing the host after starting the bind screen takes the scan screens off the
            // back stack.
            _mActivity.finish();
        }
    }

    /**
     * Keeps the given list reference. Before createView the adapter is still null, so the list is
     * only stored and is shown once the view is built.
     */
    public void setDevices(List<BleDevice> devices) {
        this.devices = devices;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_fragment_ble_scan_result, container);
        scanIcon = container.findViewById(R.id.scan);
        recyclerView = container.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ScanResultAdapter();
        recyclerView.setAdapter(adapter);
        startScanAnimation();
    }

    private void startScanAnimation() {
        // Pivots on the icon's own centre (0.5, 0.5) and turns 360 degrees every 1000 ms; a repeat
        // count of -1 repeats it without end.
        RotateAnimation animation = new RotateAnimation(0, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        scanIcon.startAnimation(animation);
    }

    @Override
    public boolean onBackPressedSupport() {
        getScanActivity().stopScanning();
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            devices = getArguments().getParcelableArrayList("key_param1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getScanActivity().setTitle(R.string.dc_ble_scan_result_title);
    }

    public class ScanResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;
        BleDevice device;

        public ScanResultViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        public void bindDevice(BleDevice device) {
            this.device = device;
            DeviceType deviceType = new DeviceType();
            deviceType.setType(device.deviceType);
            deviceType.setModule(device.deviceModel);
            // The plugin is looked up from the device's type and model. When none matches, the
            // icon view is left as it is.
            IPlatformPlugin platformPlugin = DashCamUtils.getPlatformPlugin(_mActivity, deviceType);
            if (platformPlugin != null) {
                icon.setImageResource(platformPlugin.getPluginSimpleIcon());
            }
            name.setText(device.getName());
        }

        @Override
        public void onClick(View v) {
            launchBleBind(device);
        }
    }

    public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultViewHolder> {

        @NonNull
        @Override
        public ScanResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ScanResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_scan, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ScanResultViewHolder holder, int position) {
            holder.bindDevice(devices.get(position));
        }

        @Override
        public int getItemCount() {
            // Zero rows while no list has been supplied.
            return devices != null ? devices.size() : 0;
        }
    }
}
