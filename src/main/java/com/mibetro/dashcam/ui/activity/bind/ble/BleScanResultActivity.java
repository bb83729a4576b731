/*
 * Lists the BLE devices handed over by the scan screen and routes the one the user taps. Each row
 * shows the simple icon of the platform plugin matched to the device's type and model, along with
 * the device name. Tapping a device whose Bluetooth MAC is already stored in DeviceDatabase opens
 * the main screen for that stored device and leaves the guide. Otherwise it opens BleBindActivity
 * with the device's type, model, channel and MAC as extras.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleScanResultActivity extends GuideBaseActivity {

    /**
     * Intent key that BleScanActivity uses to pass its ArrayList of found devices.
     */
    public static final String EXTRA_RESULT_LIST = "result_list";
    private TextView labelView;
    private RecyclerView resultList;
    private ResultAdapter adapter;
    private DeviceDatabase deviceManager;
    /**
     * Replaced in onCreate by the list from the intent. It becomes null if the extra is absent,
     * and getItemCount treats that as zero rows.
     */
    private List<BleDevice> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_scan_result);
        setTitle(R.string.dc_ble_scan_result_title);
        deviceManager = DeviceDatabase.getInstance(this);
        String name = "";
        if (getPlugin() != null) {
            name = DashCamUtils.getPluginName(this, getPlugin());
        } else if (getCategory() >= 0) {
            name = DashCamUtils.getCategoryName(this, getCategory());
        }
        labelView = findViewById(R.id.label);
        resultList = findViewById(R.id.list);
        labelView.setText(getString(R.string.dc_ble_scan_result_label, name));
        adapter = new ResultAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
        // The adapter is attached before the list arrives, so notifyDataSetChanged is needed to
        // make it read the new list.
        devices = getIntent().getParcelableArrayListExtra(EXTRA_RESULT_LIST);
        adapter.notifyDataSetChanged();
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            // The type and model are rebuilt into a DeviceType only to find the platform plugin
            // whose icon represents this device.
            BleDevice bleDevice = devices.get(position);
            DeviceType deviceType = new DeviceType();
            deviceType.setType(bleDevice.deviceType);
            deviceType.setModule(bleDevice.deviceModel);
            IPlatformPlugin pluginObj = DashCamUtils.getPlatformPlugin(BleScanResultActivity.this, deviceType);
            holder.iconView.setImageResource(pluginObj.getPluginSimpleIcon());
            holder.nameView.setText(devices.get(position).getName());
        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_scan, parent, false));
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, so the tap maps to the device
            // shown there.
            BleDevice bleDevice = devices.get(getAdapterPosition());
            DBDevice dbDevice = deviceManager.getDeviceByBtMac(bleDevice.getAddress());
            if (dbDevice != null) {
                DashCamUtils.startMainActivity(BleScanResultActivity.this, dbDevice.getDeviceId());
                // The main screen is started before the guide is exited.
                exitGuide(false);
            } else {
                Intent intent = createIntent(BleBindActivity.class);
                intent.putExtra("ble_device_type", bleDevice.deviceType);
                intent.putExtra("ble_device_model", bleDevice.deviceModel);
                // The channel is widened to long, so the receiving screen must read this extra as
                // a long.
                intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
                intent.putExtra("ble_device_mac", bleDevice.getAddress());
                startActivity(intent);
            }
        }
    }
}
