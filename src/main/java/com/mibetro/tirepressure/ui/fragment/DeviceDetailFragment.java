/*
 * Shows one stored tire-pressure device as rows for name, MAC and firmware version. createView
 * gets the DatabaseService, loadDevice resolves the device from the arguments and fills rowTypes,
 * and then setupRecyclerView attaches the adapter, whose count, view types and bindings all read
 * rowTypes and device. The firmware row reads the stored firmware and OTA records on every bind,
 * and onResume rebinds all rows, so coming back refreshes the version and the update marker.
 * Clicking the firmware row opens DeviceUpgradeActivity for this device.
 */
package com.mibetro.tirepressure.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tirepressure.TirePressureHelper;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.activity.DeviceUpgradeActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {

    private static final String LOG_TAG = "a";

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private static final int ROW_PLUGIN = 0;
    private static final int ROW_NAME = 1;
    private static final int ROW_MAC = 2;
    private static final int ROW_FIRMWARE = 3;
    private static final int ROW_EXTRA = 4;
    private final List<Integer> rowTypes = new ArrayList<>();

    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    private DatabaseService deviceManager;
    private DBDevice device;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true and a non-null container, inflate returns the container itself,
        // so v is the container and the list is looked up inside it.
        View v = inflater.inflate(R.layout.tp_fragment_device_detail, container, true);

        deviceManager = DatabaseService.getInstance(this.getContext());
        // The order matters: loadDevice uses deviceManager, and the adapter made in
        // setupRecyclerView reads device and rowTypes as soon as it lays out.
        loadDevice();
        setupRecyclerView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding re-reads the firmware and OTA records, for example after the upgrade screen
        // opened from the firmware row returns. adapter stays null until setupRecyclerView has
        // run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the same naming rule as OtaRemarkAdapter: the nickname if set, otherwise the plugin
     * name plus four characters from the end of the id, so "AA:BB:CC:DD:EE:FF" ends in "-EEFF". An
     * id under five characters throws.
     */
    private String buildDisplayName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        } else {
            String deviceId = device.getDeviceId();
            deviceId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return getString(R.string.tp_mai_plugin_name) + "-" + deviceId;
        }
    }

    private void loadDevice() {
        // The fragment needs an arguments bundle with a PlatformDevice under "device" and a
        // matching database record. Otherwise IllegalArgumentException escapes from createView,
        // and a missing bundle fails with NullPointerException first.
        PlatformDevice bundleDevice = getArguments().getParcelable("device");
        if (bundleDevice == null) {
            AppLogger.debugTag(LOG_TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        device = deviceManager.getDevice(bundleDevice.getDeviceId());
        if (device == null) {
            AppLogger.debugTag(LOG_TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }

        // The list is cleared first so a repeated call does not duplicate rows. ROW_PLUGIN and
        // ROW_EXTRA are not added here, so this list never uses the header layout.
        this.rowTypes.clear();
        this.rowTypes.add(ROW_NAME);
        this.rowTypes.add(ROW_MAC);
        this.rowTypes.add(ROW_FIRMWARE);
    }

    private void setupRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        this.adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(this.adapter);
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailHolder> {

        @Override
        public void onBindViewHolder(DeviceDetailHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DeviceDetailHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    holder = new DeviceDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_device_detail_head, parent, false));
                    break;
                case VIEW_TYPE_ITEM:
                    holder = new DeviceDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_device_detail, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return rowTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            int rowType = rowTypes.get(position);
            if (rowType == ROW_PLUGIN) {
                return VIEW_TYPE_HEADER;
            }
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * One holder class serves both layouts. findViewById leaves a field null when the inflated
     * layout lacks that id.
     */
    public class DeviceDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView iconView;
        TextView nameView;
        TextView valueView;
        View arrowView;
        View notifyView;

        public DeviceDetailHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        @Override
        public void onClick(View v) {
            // Looks up the row kind at click time from the holder's current position. Only the
            // firmware row acts, passing the device id as the "deviceId" extra.
            int rowType = rowTypes.get(getBindingAdapterPosition());
            if (rowType == ROW_FIRMWARE) {
                Intent i = new Intent(getActivity(), DeviceUpgradeActivity.class);
                i.putExtra("deviceId", device.getDeviceId());
                startActivity(i);
            }
        }

        /**
         * Holders are recycled across rows, so each item row sets arrow, marker and click listener
         * on every bind instead of relying on what the previous row left behind.
         */
        public void bindView(int position) {
            int rowType = rowTypes.get(position);
            switch (rowType) {
                case ROW_PLUGIN:
                    IPlatformPlugin plugin = TirePressureHelper.findPluginByDevice(getContext(), device.getDeviceId());
                    if ("MaiTirePressure".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.tp_ic_mai_device);
                    } else if ("MaiTirePressure".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.tp_ic_mai_device);
                    }
                    break;
                case ROW_NAME:
                    nameView.setText(R.string.tp_device_detail_name);
                    valueView.setText(buildDisplayName());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_MAC:
                    nameView.setText(R.string.tp_device_detail_mac);
                    valueView.setText(device.getDeviceId());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    // Clearing the listener stops a holder reused from a clickable row from
                    // staying clickable.
                    itemView.setOnClickListener(null);
                    break;
                case ROW_FIRMWARE:
                    // Read from the database on each bind, so the row shows whatever is stored at
                    // the moment it is rebound.
                    DBDeviceInfo deviceInfo = DatabaseService.getInstance(getContext()).getDeviceInfo(device.getDeviceId());
                    nameView.setText(R.string.tp_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        DBDeviceOtaInfo otaInfo = deviceManager.getDeviceOtaInfo(device.getDeviceId());
                        // The update marker shows only when an OTA record exists, its new-version
                        // flag is set, and isOlderVersion(installed, offered) returns true.
                        if (otaInfo != null && otaInfo.getNewVersion()
                                && VersionUtils.isOlderVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        // With no stored version, both text and marker are cleared, since a
                        // recycled view could still hold another row's values.
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
