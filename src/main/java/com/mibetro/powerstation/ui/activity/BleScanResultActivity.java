/*
 * Shows the BLE devices handed over through the intent under RESULT_LIST, with a label built from
 * the "plugin" extra. Each row shows a device's name and, when a plugin is found for its type and
 * model, that plugin's icon. Tapping a row opens BindActivity with that device's details. The
 * refresh button opens BleScanActivity with the same plugin extra and closes this page. The
 * adapter and the view holder both read the activity's devices list directly, so that list must be
 * assigned before notifyDataSetChanged runs.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.PowerStationHelper;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.R;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleScanResultActivity extends BaseProjectActivity {

    /**
     * Intent extra key under which the caller passes a parcelable list of scanned BleDevice
     * objects.
     */
    public static final String RESULT_LIST = "result_list";

    private RecyclerView recyclerView;
    private ResultAdapter adapter;
    LinearLayout refreshButton;
    LinearLayout emptyView;
    /**
     * Shared by ResultAdapter and ResultViewHolder; onCreate replaces it with the intent's list,
     * so the initial empty list only matters before that assignment.
     */
    private List<BleDevice> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ps_activity_ble_scan_result);
        setTitle(getString(R.string.ps_ble_scan_result_title));

        recyclerView = (RecyclerView) findViewById(R.id.list);
        adapter = new ResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshButton = (LinearLayout) findViewById(R.id.refresh);

        TextView labelTv =  (TextView)findViewById(R.id.label);
        String pluginName = getIntent().getStringExtra("plugin");
        // The plugin name fills the format argument of the label string and is passed on again
        // when the user refreshes.
        labelTv.setText(getString(R.string.ps_ble_scan_result_label,pluginName));
        emptyView = (LinearLayout) findViewById(R.id.ln_empty);

        // Assigned before notifyDataSetChanged so the adapter counts the intent's list rather than
        // the initial empty one.
        devices = getIntent().getParcelableArrayListExtra(RESULT_LIST);
        // The empty view is only made visible here; nothing in this class hides it again.
        if(devices.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        // Start a new scan and close this result page
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BleScanResultActivity.this, BleScanActivity.class);
                // Passes on the plugin extra from this page's own intent, so the new scan screen
                // gets the same value.
                intent.putExtra("plugin", getIntent().getStringExtra("plugin"));
                BleScanResultActivity.this.startActivity(intent);
                finish();
            }
        });

    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            BleDevice device = devices.get(position);
            holder.nameView.setText(device.getName());
            // Builds the plugin lookup key from the scan record's raw type and model fields.
            DeviceType deviceType = new DeviceType(device.deviceType,device.deviceModel);
            IPlatformPlugin basePlugin = PowerStationHelper.getPluginForType(holder.itemView.getContext(),deviceType);
            // The icon is set only when a plugin is found; otherwise the image view is left
            // unchanged.
            if (basePlugin != null) {
                holder.iconView.setImageResource(basePlugin.getPluginSimpleIcon());
            }
        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_item_scan, parent, false));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the adapter then shows no rows.
            return devices != null ? devices.size() : 0;
        }
    }

    /**
     * Each row handles its own clicks and looks up its device by adapter position at click time,
     * so the holder keeps no device reference.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView iconView;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            BleDevice bleDevice = devices.get(getAdapterPosition());
            Intent intent = new Intent(BleScanResultActivity.this,BindActivity.class);
            // BindActivity gets the device as three separate extras (type, model and MAC address)
            // rather than as the parcelable object.
            intent.putExtra("ble_device_type",bleDevice.deviceType);
            intent.putExtra("ble_device_model",bleDevice.deviceModel);
            intent.putExtra("ble_device_mac",bleDevice.getAddress());
            BleScanResultActivity.this.startActivity(intent);
        }
    }
}
