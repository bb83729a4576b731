/*
 * Shows a settings-style list for one power-station device: nickname, Bluetooth MAC, firmware
 * version, a fault help page and, in debug builds, an OTA debug entry. createView loads the device
 * record from the local database using the "device" argument, builds the ordered list of row
 * codes, then attaches an adapter whose holders draw each code and handle its taps. A rename goes
 * through a text dialog and then an UpdateDeviceDetail request. Only when that request succeeds is
 * the device saved locally, the list redrawn and other screens notified. onResume rebinds every
 * row, so firmware data saved while another screen was open shows on return.
 */
package com.mibetro.powerstation.ui.fragment;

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

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.interactor.offlineDeviceApi.UpdateDeviceDetail;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.ui.activity.DeviceManualPushActivity;
import com.mibetro.powerstation.ui.activity.DeviceUpgradeActivity;
import com.mibetro.powerstation.ui.activity.WebViewActivity;

import app.helper.PowerStationHelper;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

public class DeviceDetailFragment extends BaseFragment {

    /**
     * Tag passed to AppLogger for this fragment's debug messages.
     */
    private static final String TAG = "m";

    /**
     * Row codes stored in items. Each code selects one row's content in bindView and its action in
     * onClick, and getItemViewType maps each code to a layout kind.
     */
    private static final int ITEM_HEAD = 0;
    private static final int ITEM_NAME = 1;
    private static final int ITEM_MAC = 2;
    private static final int ITEM_FIRMWARE = 3;
    private static final int ITEM_FAULT = 4;
    private static final int ITEM_DEBUG = 5;
    private RecyclerView recyclerView;

    /**
     * Layout kinds returned by getItemViewType and switched on in onCreateViewHolder; they are a
     * separate numbering from the row codes above.
     */
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    /**
     * Ordered row codes. An adapter position is an index into this list, and both bindView and
     * onClick look up the row this way.
     */
    private List<Integer> items;

    /**
     * Device record read from DeviceDbManager. A rename changes this object in place, and this
     * same object is sent to the server and later saved.
     */
    private DBDevice device;

    private DeviceDbManager deviceManager;
    private DeviceDetailAdapter adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns container itself, so initRecyclerView
        // looks up the list view inside the container.
        View view = inflater.inflate(R.layout.ps_fragment_device_detail, container, true);
        deviceManager = DeviceDbManager.getInstance(getContext());

        // 加载device
        loadDevice();

        // This call must come after loadDevice, because the adapter reads items and device as soon
        // as it is attached, and items is null until loadDevice runs.
        initRecyclerView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until createView has run. Rebinding re-reads firmware and OTA info
        // from the database for the firmware row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDevice() {
        // Only the device id is taken from the parcelled PlatformDevice; the full record is then
        // re-read from the database.
        PlatformDevice platformDevice = getArguments().getParcelable("device");
        if (platformDevice == null) {
            AppLogger.debugTag(TAG, "not an available device!");
            // Throwing here aborts view creation. A device missing from the arguments or from the
            // database is treated as a caller error rather than shown as an empty screen.
            throw new IllegalArgumentException("not an available device!");
        }

        device = deviceManager.getDevice(platformDevice.getDeviceId());
        if (device == null) {
            AppLogger.debugTag(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }


        // For example, with debugFlag off the list is NAME, MAC, FIRMWARE, FAULT, which is 4 rows.
        // With the flag on, DEBUG becomes a fifth row at position 4. ITEM_HEAD is never added
        // here.
        items = new ArrayList<>();
        items.add(ITEM_NAME);
        items.add(ITEM_MAC);
        items.add(ITEM_FIRMWARE);
        items.add(ITEM_FAULT);
        if (BaseApplication.debugFlag) {
            items.add(ITEM_DEBUG);
        }

    }


    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter holds no data of its own and reads the fragment's items and device fields
     * directly, so rows are refreshed by calling notifyDataSetChanged after those fields change.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {

        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both layouts use the same holder class, whose constructor looks up the same set of
            // view ids in either layout.
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the row code at a position to a layout kind. For example, position 2 holds
            // ITEM_FIRMWARE (3), which maps to VIEW_TYPE_ITEM (2).
            int viewType = items.get(position);
            switch (viewType) {
                case ITEM_HEAD:
                    return VIEW_TYPE_HEAD;
                case ITEM_NAME:
                case ITEM_MAC:
                case ITEM_FIRMWARE:
                case ITEM_FAULT:
                case ITEM_DEBUG:
                    return VIEW_TYPE_ITEM;
            }
            return super.getItemViewType(position);
        }
    }

    /**
     * The holder is also its row's click listener. It reads its current position at click time, so
     * a recycled holder acts for whichever row it shows now.
     */
    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        /**
         * Each branch sets every view state it touches, including text, arrow, badge and listener,
         * because holders are recycled between rows. For example, the MAC branch clears the click
         * listener that a previous NAME binding set.
         */
        public void bindView(int position) {
            int item = items.get(position);
            switch (item) {
                case ITEM_HEAD:

                    break;
                case ITEM_NAME:
                    nameView.setText(R.string.ps_device_detail_name);
                    valueView.setText(PowerStationHelper.getDeviceName(device));
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);

                    itemView.setOnClickListener(this);
                    break;

                case ITEM_MAC:
                    nameView.setText(R.string.ps_device_detail_mac);
                    valueView.setText(device.getBtMac());

                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;

                case ITEM_FIRMWARE:
                    // Firmware info is read from the database on every bind rather than cached, so
                    // a rebind from onResume picks up a newer version.
                    DBDeviceInfo deviceInfo = DeviceDbManager.getInstance(getContext()).getDeviceInfo(device.getDeviceId());

                    nameView.setText(R.string.ps_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);

                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());

                        DBDeviceOtaInfo dbDeviceOtaInfo = deviceManager.getDeviceOtaInfo(device.getDeviceId());
                        // The update badge shows only when the OTA record is flagged as new and
                        // VersionUtils reports the installed version as older than the OTA
                        // version. Both conditions must hold.
                        if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getNewVersion() && VersionUtils.isOlderVersion(deviceInfo.getFWversion(), dbDeviceOtaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }

                    } else {
                        // With no device info or an empty version, the value is blank and no badge
                        // shows, but the row stays tappable and still opens the upgrade screen.
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;

                case ITEM_FAULT:
                    nameView.setText(R.string.ps_check_fault_book);
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_DEBUG:
                    // This label is a literal string rather than a resource. The row exists only
                    // when debugFlag was set at load time.
                    nameView.setText("ota debug");
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
            }

        }

        @Override
        public void onClick(View v) {

            // NO_POSITION is returned while the holder is being removed or before a data change
            // has been laid out; such taps are ignored.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Each check below is a separate if statement, and a row code matches at most one of
            // them.
            int item = items.get(position);

            if (item == ITEM_FIRMWARE) {
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivity(intent);
            }

            if (item == ITEM_NAME) {
                TextInputDialog input = new TextInputDialog(getContext());
                input.setTitle(getString(R.string.ps_device_detail_name));
                input.setInitialText(PowerStationHelper.getDeviceName(device));
                input.setHint(getString(R.string.ps_device_detail_name_hint));
                // The dialog is limited to nicknames of 1 to 50 characters.
                input.setMinLength(1);
                input.setMaxLength(50);
                input.setListener(new TextInputDialog.TextInputListener() {
                    @Override
                    public void onTextInput(String text) {
                        // The nickname is set on the shared device object before the server call,
                        // so the request sends the new name.
                        device.setNickName(text);
                        setDeviceOffline();
                    }
                });
                input.show();
            }

            if (item == ITEM_FAULT) {

                // The help page URL comes from the device's plugin configuration. Nothing opens if
                // the plugin, its config model or h5FaultHelpPage is missing or empty.
                IPlatformPlugin plugin = PowerStationHelper.getPluginForDevice(getContext(), device.getDeviceId());
                if (plugin != null) {
                    PowerStationPlugin powerStationPlugin = (PowerStationPlugin) plugin;
                    if (powerStationPlugin.getConfigModel() != null) {
                        if (!TextUtils.isEmpty(powerStationPlugin.getConfigModel().h5FaultHelpPage)) {
                            WebViewActivity.start(getContext(), powerStationPlugin.getConfigModel().h5FaultHelpPage, getString(R.string.ps_fault_title));
                        }
                    }
                }
            }

            if (item == ITEM_DEBUG) {
                Intent intent = new Intent(getContext(), DeviceManualPushActivity.class);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivity(intent);
            }
        }

        /**
         * Sends device through updateDetail and shows a progress indicator until either callback
         * runs. On error, the server message is shown as a snack and the local database is not
         * written.
         */
        private void setDeviceOffline() {
            showCircleProgress();
            new UpdateDeviceDetail(getContext(), new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                    if (getActivity() instanceof CustomActivity) {
                        ((CustomActivity) getActivity()).showSnack(msg);
                    }
                }

                @Override
                public void onResponse(Boolean response) {
                    hideCircleProgress();
                    // The device is saved only after the server accepts the change, and then every
                    // row is rebound to show the new name.
                    deviceManager.saveDevice(device);
                    adapter.notifyDataSetChanged();

                    if (getActivity() instanceof CustomActivity) {
                        ((CustomActivity) getActivity()).showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    }
                    // These calls run after the local save, so anything they cause to reload from
                    // the database reads the new nickname.
                    PowerStationHelper.sendDeleteBroadcast(getContext());

                    PowerStationHelper.notifyAutoRefresh(getActivity());
                }
            }).updateDetail(device);
        }
    }
}
