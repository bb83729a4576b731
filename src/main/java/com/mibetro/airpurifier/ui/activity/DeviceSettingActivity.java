/*
 * Shows and changes the settings of one connected air purifier over Bluetooth LE in a list of
 * rows: filter element, power switch, work mode and, after a hidden unlock, factory reset. On
 * creation it loads the stored device record, chains a switch-status query into a work-mode query,
 * and subscribes to device notifications. Each reply or notification updates the cached
 * switchStatus and workMode fields, saves the record through the database service and refreshes
 * the matching rows. The adapter and view holder read those shared fields when binding, and row
 * clicks send commands whose replies go back through the same update, save and refresh path.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.manager.BluetoothClientHolder;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.ui.view.SingleSelectDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.Logger2;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import airpurifier.config.AirPurifierConfig;
import airpurifier.config.BleCommandBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceSettingActivity extends BaseDeviceConnectActivity implements View.OnClickListener, BleNotifyResponse {

    /**
     * Row positions in the list; bind and onClick switch on the adapter position, so these values
     * are also the display order.
     */
    private final static int ITEM_FILTER_ELEMENT = 0;
    private final static int ITEM_FILTER_POWER = 1;
    private final static int ITEM_WORK_MODE = 2;
    private final static int ITEM_FACTORY_RESET = 3;
    /**
     * Number of rows shown. It is static, so every instance of this activity shares it, and
     * onCreate resets it; 3 hides the factory-reset row at position 3, and 4 shows it.
     */
    private static int itemCount = 4;

    private SettingAdapter adapter;
    private DatabaseService deviceManager;
    private DBDeviceInfo deviceInfo;
    /**
     * Last known power state from the device; bind treats 0 as off and any other value as on, and
     * it drives both the power switch and whether the work-mode row is enabled.
     */
    private int switchStatus;
    /**
     * Last known work-mode code from the device, compared against the values in workModeValues.
     */
    private int workMode;
    private RecyclerView recyclerView;

    /**
     * Parallel lists filled in onCreate: the display name at index n belongs to the device code at
     * index n.
     */
    private List<String> workModeNames;
    private List<Integer> workModeValues;

    /**
     * Sends a new work-mode code; when the reply carries the set-work-mode command, the code it
     * echoes back is stored in the field and the saved record.
     */
    private void sendWorkMode(int value) {
        showProgressDialog();
        sendRequest(BleCommandBuilder.workModeCommand(value), new BleConnectionManager.ResponseHandler<byte[]>() {
            @Override
            public void onFailure(int i, String s) {
                hideProgressDialog();

            }

            @Override
            public boolean isEnabled() {
                // Returns false once the activity is destroyed; every request in this class uses
                // the same check.
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                hideProgressDialog();
                BleNotifyResult bleNotifyResult = new BleNotifyResult(data);
                if (bleNotifyResult.getCmd() == BleCommandBuilder.CMD_SET_WORK_MODE) {
                    workMode = (int) bleNotifyResult.getData();
                    deviceInfo.setWorkMode(workMode);
                    deviceManager.saveDeviceInfo(deviceInfo);
                }
                // Runs even when the reply's command does not match, so the row is redrawn from
                // the unchanged record.
                adapter.notifyItemChanged(ITEM_WORK_MODE);
            }
        });
    }

    /**
     * Two-step status read: type 0 asks for the power state and, only when that reply matches,
     * calls itself with type 1 to ask for the work mode. The progress dialog shown in onCreate is
     * hidden by a failure at either step or by the work-mode reply; any other type sends nothing.
     */
    private void queryStatus(int type) {
        if (type == 0) {
            sendRequest(BleCommandBuilder.querySwitchStatus(), new BleConnectionManager.ResponseHandler<byte[]>() {
                @Override
                public void onFailure(int i, String s) {
                    hideProgressDialog();
                }

                @Override
                public boolean isEnabled() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    BleNotifyResult bleNotifyResult = new BleNotifyResult(data);
                    if (bleNotifyResult.getCmd() == BleCommandBuilder.CMD_SWITCH) {
                        switchStatus = (int) bleNotifyResult.getData();
                        deviceInfo.setSwitchStatus(switchStatus);
                        deviceManager.saveDeviceInfo(deviceInfo);
                        // Starts the second step only after the first result has been stored, so
                        // the two requests never overlap.
                        queryStatus(type + 1);
                    }
                }
            });
        } else if (type == 1) {
            sendRequest(BleCommandBuilder.queryWorkMode(), new BleConnectionManager.ResponseHandler<byte[]>() {
                @Override
                public void onFailure(int i, String s) {
                    hideProgressDialog();
                }

                @Override
                public boolean isEnabled() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    hideProgressDialog();
                    BleNotifyResult bleNotifyResult = new BleNotifyResult(data);
                    if (bleNotifyResult.getCmd() == BleCommandBuilder.CMD_WORK_MODE) {
                        workMode = (int) bleNotifyResult.getData();
                        deviceInfo.setWorkMode(workMode);
                        deviceManager.saveDeviceInfo(deviceInfo);
                        // Refreshes every row because the work-mode row's enabled state also
                        // depends on the switch status read in the first step.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends the reset command and reports the outcome in a snackbar:
     * BleCommandBuilder.isResetSuccess judges the reply bytes, and a transport failure is shown as
     * a failure too.
     */
    private void factoryReset() {
        showProgressDialog();
        sendRequest(BleCommandBuilder.factoryResetCommand(), new BleConnectionManager.ResponseHandler<byte[]>() {
            @Override
            public void onFailure(int i, String s) {
                hideProgressDialog();
                showSnack(getString(R.string.ap_device_setting_fail));
            }

            @Override
            public boolean isEnabled() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                hideProgressDialog();
                if (BleCommandBuilder.isResetSuccess(data)) {
                    showSnack(getString(R.string.ap_device_setting_success));
                } else {
                    showSnack(getString(R.string.ap_device_setting_fail));
                }
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Drops the device connection when leaving with back; onDestroy also disconnects.
        disconnect();
    }

    /**
     * Times of the last five taps on the title-bar button, oldest first, used for the hidden
     * unlock of the factory-reset row.
     */
    long[] clickTimestamps = new long[5];
    private boolean developerUnlocked;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.mibetro.midrive.base.R.id.title_bar_next) {
            if (!developerUnlocked) {
                // Shifts the window left by one, dropping the oldest tap, then puts the current
                // time in the last slot.
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                // Unlocks when the oldest of the five taps is no more than 3000 ms old, meaning
                // five taps within three seconds. Example: taps at 10000, 10500, 11000, 11800 and
                // 12400 ms give 10000 >= 12400 - 3000, so the row unlocks.
                if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 3000) {
                    developerUnlocked = true;
                    itemCount = 4;
                    // The count is raised to 4 first, so the inserted position 3 lies within the
                    // adapter's size.
                    adapter.notifyItemInserted(ITEM_FACTORY_RESET);
                    for (int j = 0; j < clickTimestamps.length; j++) {
                        clickTimestamps[j] = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_setting);
        setTitle(R.string.ap_setting);
        // A next button with blank text on the title bar is the hidden tap target handled in
        // onClick.
        setNextButton("  ", this);
        // A new instance starts locked, so this sets the shared count back to three rows.
        itemCount = developerUnlocked ? 4 : 3;
        deviceManager = DatabaseService.getInstance(this);
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        // If no record is saved for this device yet, it starts with an empty one carrying only the
        // device id, which later replies fill in and save.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }
        workModeNames = new ArrayList<>();
        workModeValues = new ArrayList<>();
        // Names are added in display order, and each name and value pair links a shown mode to its
        // device code, so the code order differs from the list order.
        workModeNames.add(getString(R.string.ap_auto));
        workModeValues.add(0);
        workModeNames.add(getString(R.string.ap_extremespeed));
        workModeValues.add(3);
        workModeNames.add(getString(R.string.ap_standard));
        workModeValues.add(2);
        workModeNames.add(getString(R.string.ap_volume));
        workModeValues.add(1);
        initRecyclerView();
        // The dialog stays up until the status chain started next ends or fails.
        showProgressDialog();
        queryStatus(0);

        // Subscribes this activity to notifications from the device on the service and
        // characteristic returned by getUuidA and getUuidC; onNotify filters on the same pair.
        BluetoothClientHolder.getClient().notify(getCurrentDeviceId(), AirPurifierConfig.getUuidA(getPluginName()), AirPurifierConfig.getUuidC(getPluginName()), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    /**
     * The row count comes from the static itemCount; every row uses the same layout and is set up
     * by the holder's bind.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            holder.bind();
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * One list row: bind picks which of the shared layout's views show for the current position,
     * and clicks are routed by the same position.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        Switch switchView;
        ImageView arrowView;
        View divider1;
        View divider2;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
            switchView = itemView.findViewById(R.id.switch_btn);
            arrowView = itemView.findViewById(R.id.list_arrow);
            divider1 = itemView.findViewById(R.id.divide1);
            divider2 = itemView.findViewById(R.id.divide2);
        }

        public void bind() {
            int adapterPosition = getAdapterPosition();
            switch (adapterPosition) {
                // Power row: the switch only reflects switchStatus and is not clickable itself; a
                // tap on the whole row toggles it in onClick.
                case ITEM_FILTER_POWER:
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    titleView.setText(R.string.ap_device_setting_filter_power);
                    if (switchStatus == 0) {
                        switchView.setChecked(false);
                    } else {
                        switchView.setChecked(true);
                    }
                    switchView.setClickable(false);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_WORK_MODE:
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ap_device_setting_filter_status);
                    // indexOf gives -1 for an unknown code and 0 for the first entry, and both
                    // leave index at 0. Example: code 2 gives index 2, shown with the standard
                    // mode name.
                    int index = 0;
                    if (workModeValues.indexOf(deviceInfo.getWorkMode()) > 0) {
                        index = workModeValues.indexOf(deviceInfo.getWorkMode());
                    }
                    valueView.setText(workModeNames.get(index));
                    // With the power off (status 0) the row's enabled flag is cleared; with any
                    // other status it is set.
                    if (switchStatus == 0) {
                        itemView.setEnabled(false);
                        itemView.setOnClickListener(null);
                        titleView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, com.mibetro.midrive.base.R.color.textColorPrimary));
                        valueView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, com.mibetro.midrive.base.R.color.textColorTertiary));
                    } else {
                        itemView.setEnabled(true);
                        itemView.setOnClickListener(this);
                        titleView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, com.mibetro.midrive.base.R.color.textColorPrimary));
                        valueView.setTextColor(ContextCompat.getColor(DeviceSettingActivity.this, com.mibetro.midrive.base.R.color.textColorTertiary));
                    }
                    itemView.setOnClickListener(this);
                    break;
                // The filter element row opens a separate screen and shows no value.
                case ITEM_FILTER_ELEMENT:
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ap_device_setting_filter_element);
                    itemView.setOnClickListener(this);
                    break;
                // This row is only bound when itemCount is 4, that is, after the hidden unlock.
                case ITEM_FACTORY_RESET:
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.ap_device_setting_factory_reset);
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            switch (adapterPosition) {
                case ITEM_FILTER_POWER: {
                    // Toggles the switch before sending, so the command carries the new state:
                    // checked sends 1, unchecked sends 0.
                    switchView.setChecked(!switchView.isChecked());
                    showProgressDialog();
                    sendRequest(BleCommandBuilder.switchCommand(switchView.isChecked() ? 1 : 0), new BleConnectionManager.ResponseHandler<byte[]>() {
                        @Override
                        public void onFailure(int i, String s) {
                            hideProgressDialog();
                            // On failure the switch returns to the last confirmed status, and both
                            // rows redraw because the work-mode row depends on it.
                            switchView.setChecked(switchStatus == 1);
                            adapter.notifyItemChanged(ITEM_FILTER_POWER);
                            adapter.notifyItemChanged(ITEM_WORK_MODE);
                        }

                        @Override
                        public boolean isEnabled() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }

                        @Override
                        public void onResponse(byte[] data) {
                            hideProgressDialog();
                            BleNotifyResult bleNotifyResult = new BleNotifyResult(data);
                            if (bleNotifyResult.getCmd() == BleCommandBuilder.CMD_SET_SWITCH) {
                                // Stores the status echoed in the reply, not the one requested.
                                switchStatus = (int) bleNotifyResult.getData();
                                deviceInfo.setSwitchStatus(switchStatus);
                                deviceManager.saveDeviceInfo(deviceInfo);
                            }
                            adapter.notifyItemChanged(ITEM_FILTER_POWER);
                            adapter.notifyItemChanged(ITEM_WORK_MODE);
                        }
                    });
                    break;
                }
                case ITEM_WORK_MODE: {
                    Integer workMode = deviceInfo.getWorkMode();
                    int initialIndex = 0;
                    // Same lookup as in bind: an unknown code or the first code selects index 0.
                    if (workModeValues.indexOf(workMode) > 0) {
                        initialIndex = workModeValues.indexOf(workMode);
                    }
                    SingleSelectDialog dialog = new SingleSelectDialog(DeviceSettingActivity.this);
                    dialog.setDialogTitle(getString(R.string.ap_device_workmode_change_tip));
                    dialog.setOptions(
                            workModeNames,
                            initialIndex,
                            true,
                            com.mibetro.midrive.base.R.color.colorAccent,
                            com.mibetro.midrive.base.R.color.textColorSecondary);
                    // Copied into an effectively final local so the anonymous listener can read
                    // it.
                    int finalInitialIndex = initialIndex;
                    dialog.setOnItemSelectedListener(new SingleSelectDialog.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(int position) {
                            // Choosing the preselected option sends nothing.
                            if (position == finalInitialIndex) {
                                return;
                            }
                            sendWorkMode(workModeValues.get(position));
                        }
                    });
                    dialog.show();
                    break;
                }
                case ITEM_FILTER_ELEMENT:
                    startActivity(createDeviceIntent(DeviceFilterElementSettingActivity.class));
                    break;
                case ITEM_FACTORY_RESET:
                    // Asks for confirmation first; the cancel button has no listener, and only the
                    // confirm button starts factoryReset.
                    final MessageDialog messageDialog = new MessageDialog(DeviceSettingActivity.this);
                    messageDialog.setMessage(getString(R.string.ap_device_setting_reset_alert));
                    messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            factoryReset();
                        }
                    });
                    messageDialog.show();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onResponse(int i) {

    }

    @Override
    public void onNotify(UUID service, UUID uuid, byte[] value) {
        if (!service.equals(AirPurifierConfig.getUuidA(getPluginName()))) {
            return;
        }
        if (!uuid.equals(AirPurifierConfig.getUuidC(getPluginName()))) {
            return;
        }
        if (value.length != 5) {
            return;
        }
        Logger2.debugTag("yk", "--" + ((value[1] & 0x7F) == 0x0B) + " : " + (value[3] & 0x7F));
        if ((value[1] & 0x7F) == 0x0B && (value[3] & 0x7F) == 0x0A) {
            Logger2.debug(" -- switch " + (value[2] & 0x01) + "  -  mode  " + (value[4] & 0x03));
            // Each field is saved and its row redrawn only when the frame's value differs from the
            // cache, so repeated identical frames cause no work.
            if (switchStatus != (value[2] & 0x01)) {
                switchStatus = (value[2] & 0x01);
                deviceInfo.setSwitchStatus(switchStatus);
                adapter.notifyItemChanged(ITEM_FILTER_POWER);
                deviceManager.saveDeviceInfo(deviceInfo);
            }
            if (workMode != (value[4] & 0x03)) {
                // The mask limits the mode to 0..3, the same range as the codes in workModeValues.
                workMode = (value[4] & 0x03);
                deviceInfo.setWorkMode(workMode);
                deviceManager.saveDeviceInfo(deviceInfo);
                adapter.notifyItemChanged(ITEM_WORK_MODE);
            }
        }
    }
}
