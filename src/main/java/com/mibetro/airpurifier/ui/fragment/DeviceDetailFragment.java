/*
 * Shows one air purifier's details as a list. loadDevice looks up the DBDevice named by the
 * "device" argument and fills itemTypes with the row kinds to show, and DeviceDetailAdapter turns
 * each entry of itemTypes into one row drawn by DeviceDetailViewHolder. createView must set
 * deviceManager before loadDevice queries it, and loadDevice must fill itemTypes before
 * initRecyclerView attaches the adapter. The firmware row reads version and OTA data from the
 * database on every bind, so a refresh is just a rebind: after an OTA check reports true, on
 * resume, and when DeviceUpgradeActivity, started from a firmware tap, returns RESULT_UPGRADED.
 */
package com.mibetro.airpurifier.ui.fragment;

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

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import airpurifier.config.PluginUtils;

/**
 * 设备详情
 */

public class DeviceDetailFragment extends BaseFragment {
    private static final String TAG = "b";

    /**
     * Request code for DeviceUpgradeActivity; onActivityResult rebinds only when this request
     * comes back with RESULT_UPGRADED.
     */
    public static final int REQUEST_UPGRADE = 1;
    public static final int RESULT_UPGRADED = 2;

    /**
     * Row kinds stored in itemTypes and switched on by bindView and onClick; getItemViewType gives
     * ITEM_ICON the head layout and every other kind the plain row layout.
     */
    private final static int ITEM_ICON = 0;
    private final static int ITEM_NAME = 1;
    private final static int ITEM_MAC = 2;
    private final static int ITEM_FIRMWARE = 3;
    private final static int ITEM_RESERVED = 4;

    /**
     * View types passed from getItemViewType to onCreateViewHolder, which picks the layout from
     * them.
     */
    private final static int VIEW_TYPE_HEAD = 1;
    private final static int VIEW_TYPE_ITEM = 2;

    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    /**
     * Row kinds in display order; an index in this list is the adapter position, and its size is
     * the row count.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    private DBDevice device;
    private DatabaseService deviceManager;

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With attachToRoot true the returned view is viewGroup itself, so the list is looked up
        // inside that parent.
        View root = layoutInflater.inflate(R.layout.ap_fragment_device_detail, viewGroup, true);
        deviceManager = DatabaseService.getInstance(getContext());
        // Throws IllegalArgumentException for a missing or unknown device, so createView stops
        // before any list is built.
        loadDevice();
        initRecyclerView(root);
    }

    /**
     * Uses the nickname when it is non-empty; otherwise it appends four MAC characters to the
     * plugin name. For "AA:BB:CC:DD:EE:FF" (length 17), substring(12, 14) gives "EE" and
     * substring(15) gives "FF", so the name ends in "-EEFF". The MAC must be at least five
     * characters long or substring throws.
     */
    private String buildDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String mac = device.getDeviceId();
        String sn = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
        return getString(R.string.ap_mai_plugin_name) + "-" + sn;
    }

    private void loadDevice() {
        // getArguments must be non-null and hold a PlatformDevice under "device"; a missing
        // argument and a device absent from the database both end in IllegalArgumentException.
        PlatformDevice platformDevice = getArguments().getParcelable("device");
        if (platformDevice == null) {
            AppLogger.debugTag(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        device = deviceManager.getDevice(platformDevice.getDeviceId());

        if (device == null) {
            AppLogger.debugTag(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }

        // Cleared first so a repeat call does not add the rows twice; these three kinds become
        // rows 0, 1 and 2.
        itemTypes.clear();
        itemTypes.add(ITEM_NAME);
        itemTypes.add(ITEM_MAC);
        itemTypes.add(ITEM_FIRMWARE);

        // The OTA check runs only when a plugin exists for the device and reports no OTA data yet;
        // its answer arrives in onOtaChecked.
        IPlatformPlugin plugin = PluginUtils.getPlugin(getContext(), device.getDeviceId());
        if (plugin != null && !plugin.hasDeviceOta(platformDevice)) {
            plugin.checkDeviceOta(this::onOtaChecked);
        }
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With a fixed size, changes to the row content do not make the RecyclerView re-measure
        // itself.
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code leaves the list untouched.
        if (requestCode == REQUEST_UPGRADE && resultCode == RESULT_UPGRADED) {
            adapter.notifyItemChanged(ITEM_FIRMWARE);

        }
    }

    /**
     * The Boolean is unboxed, so the callback must not pass null; true rebinds every row so the
     * firmware badge picks up the new OTA data.
     */
    private void onOtaChecked(Boolean bo) throws Exception {
        if (bo) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is assigned only in initRecyclerView, hence the null check; rebinding on resume
        // lets the rows show database changes made while the fragment was hidden.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }


    /**
     * One holder class serves both layouts; bindView fills it by row kind, and for rows that take
     * clicks the holder itself is the click listener.
     */
    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView valueText;
        ImageView iconImage;
        View arrowView;
        View notifyBadge;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.name);
            this.valueText = itemView.findViewById(R.id.value);
            this.iconImage = itemView.findViewById(R.id.icon);
            this.arrowView = itemView.findViewById(R.id.list_arrow);
            this.notifyBadge = itemView.findViewById(R.id.notify);
        }

        /**
         * Holders are recycled, so each case sets the arrow and badge visibility and the click
         * listener again rather than relying on layout defaults; the MAC row clears a listener
         * that a recycled firmware row may have left.
         */
        public void bindView(int position) {
            int itemType = DeviceDetailFragment.this.itemTypes.get(position);
            switch (itemType) {
                case ITEM_ICON:
                    // The icon depends on the plugin's name; a name other than the two shown
                    // leaves the image unchanged, and a null plugin would throw here.
                    IPlatformPlugin plugin = PluginUtils.getPlugin(getContext(), device.getDeviceId());
                    if ("MaiAirPurifier".equals(plugin.getPlugin())) {
                        this.iconImage.setImageResource(R.mipmap.ap_ic_mai_device);
                    } else if ("Mai2AirPurifier".equals(plugin.getPlugin())) {
                        this.iconImage.setImageResource(R.mipmap.ap_ic_mai2_device);
                    }
                    break;
                case ITEM_NAME:
                    this.nameText.setText(R.string.ap_device_detail_name);
                    this.valueText.setText(DeviceDetailFragment.this.buildDeviceName());
                    this.arrowView.setVisibility(View.GONE);
                    this.notifyBadge.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_MAC:
                    this.nameText.setText(R.string.ap_device_detail_mac);
                    this.valueText.setText(device.getDeviceId());
                    this.arrowView.setVisibility(View.GONE);
                    this.notifyBadge.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_FIRMWARE:
                    // Read from the database on every bind rather than cached, which is why
                    // notifying the adapter is enough to show a new version.
                    DBDeviceInfo deviceInfo = DatabaseService.getInstance(getContext()).getDeviceInfo(device.getDeviceId());
                    this.nameText.setText(R.string.ap_device_detail_fw_version);
                    this.arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        this.valueText.setText(deviceInfo.getFWversion());
                        DBDeviceOtaInfo otaInfo = deviceManager.getDeviceOtaInfo(device.getDeviceId());
                        // The badge appears only when the OTA info flags a new version and
                        // VersionUtils reports the installed firmware as older than the offered
                        // one; without a firmware version the value is blank and no badge shows.
                        if (otaInfo != null && otaInfo.getNewVersion()
                                && VersionUtils.isOlderVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                            this.notifyBadge.setVisibility(View.VISIBLE);
                        } else {
                            this.notifyBadge.setVisibility(View.GONE);
                        }
                    } else {
                        this.valueText.setText("");
                        this.notifyBadge.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time so it matches the row the holder is bound to now;
            // onClick acts on the firmware row only, so a tap on the name row starts nothing.
            int itemType = DeviceDetailFragment.this.itemTypes.get(this.getBindingAdapterPosition());
            switch (itemType) {
                case ITEM_FIRMWARE:
                    Intent otaIntent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                    otaIntent.putExtra("deviceId", device.getDeviceId());
                    // Started through the fragment, so the result comes back to this fragment's
                    // onActivityResult with REQUEST_UPGRADE.
                    startActivityForResult(otaIntent, REQUEST_UPGRADE);
                    break;
            }
        }
    }

    /**
     * Row count and view type both come from itemTypes; all binding is left to
     * DeviceDetailViewHolder.bindView.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A view type other than the two constants leaves holder null; getItemViewType returns
            // only those two.
            DeviceDetailViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    holder = new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_device_detail_head, parent, false));
                    break;
                case VIEW_TYPE_ITEM:
                    holder = new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_device_detail, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return DeviceDetailFragment.this.itemTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The Integer from the list is unboxed for the comparison, so values, not references,
            // are compared.
            if (DeviceDetailFragment.this.itemTypes.get(position) == ITEM_ICON) {
                return VIEW_TYPE_HEAD;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
    }
}
