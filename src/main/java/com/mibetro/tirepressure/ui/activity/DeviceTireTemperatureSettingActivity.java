/*
 * Lets the user view and change a connected tire-pressure device's front and rear alarm
 * temperatures over BLE. On creation it loads the stored device record, then loadSettings chains
 * two read commands, front then rear, where each callback calls the next step; only after both
 * succeed is a three-row list attached. Tapping an alarm row opens a 55 to 90 picker whose choice
 * is sent as a write command, and the shown value and saved record change only after the device
 * acknowledges. Read and write results are cached in deviceInfo and persisted through
 * DatabaseService.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.manager.BleConnectManager;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.ui.view.NumberPickerDialog;
import tirepressure.TireCommandCodec;

import java.util.Locale;

public class DeviceTireTemperatureSettingActivity extends BaseDeviceConnectActivity {
    /**
     * Row positions in the list; getItemViewType, bind and onClick switch on these, and
     * getItemCount limits the list to the first three.
     */
    private final static int ITEM_TEMPERATURE_UNIT = 0;
    private final static int ITEM_FRONT_ALARM = 1;
    private final static int ITEM_REAR_ALARM = 2;
    private final static int ITEM_EXTRA = 3;

    /**
     * Sticky failure flag: set by any failed or unparseable read and never cleared here, so every
     * later loadSettings call goes straight to the error state whatever its step.
     */
    private boolean netError;
    private RecyclerView recyclerView;
    private TemperatureAdapter adapter;

    private DBDeviceInfo deviceInfo;
    private DatabaseService databaseService;

    /**
     * Alarm thresholds read from or written to the device; null until the matching read succeeds.
     * The list is attached only when both are non-null, which keeps the auto-unboxing in the
     * picker's setValue from meeting null.
     */
    private Integer frontTemperature;
    private Integer rearTemperature;

    private void loadData() {
        showLoading();
        loadSettings(0);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created here but attached to the RecyclerView only by loadSettings once both reads
        // succeed, so rows never bind before the values exist.
        adapter = new TemperatureAdapter();
    }

    // Step 0 reads the front alarm temperature, step 1 the rear one; afterwards the list is shown.
    public void loadSettings(int step) {
        // Checked before the step so a failure ends the chain: if the front read fails, netError
        // becomes true, the call with step 1 lands here, the rear read is never sent and the
        // network-error state replaces the list.
        if (netError) {
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            showErrorState(ContextCompat.getDrawable(this, com.mibetro.midrive.base.R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail));
        } else if (step > 1) {
            hideLoading();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        } else {
            if (step == 0) {
                // Selector 1 asks for the front threshold; the front write command below uses the
                // same selector.
                sendData(TireCommandCodec.buildGetCriterionTemperatureCommand((byte) 1), new BleConnectManager.BleResponseHandler<byte[]>() {
                    @Override
                    public void onError(int code, String msg) {
                        netError = true;
                        loadSettings(step + 1);
                    }

                    @Override
                    public boolean isReady() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }

                    @Override
                    public void onResponse(byte[] response) {
                        frontTemperature = TireCommandCodec.parseCriterionTemperatureValue(response);
                        // A null parse result means the reply held no valid temperature; it counts
                        // as a failure and the stored record is left unchanged.
                        if (frontTemperature == null) {
                            netError = true;
                        } else {
                            // Caches the read value in the device record and persists it, so the
                            // stored record mirrors the device.
                            deviceInfo.setFrontTemperature(frontTemperature);
                            databaseService.saveDeviceInfo(deviceInfo);
                        }
                        // Advances in both branches; the netError check at the top decides whether
                        // the next step still runs.
                        loadSettings(step + 1);
                    }
                });
            } else {
                // Selector 2 targets the rear threshold.
                sendData(TireCommandCodec.buildGetCriterionTemperatureCommand((byte) 2), new BleConnectManager.BleResponseHandler<byte[]>() {
                    @Override
                    public void onError(int code, String msg) {
                        netError = true;
                        loadSettings(step + 1);
                    }

                    @Override
                    public boolean isReady() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }

                    @Override
                    public void onResponse(byte[] response) {
                        rearTemperature = TireCommandCodec.parseCriterionTemperatureValue(response);
                        if (rearTemperature == null) {
                            netError = true;
                        } else {
                            deviceInfo.setRearTemperature(rearTemperature);
                            databaseService.saveDeviceInfo(deviceInfo);
                        }
                        // Step 2 either attaches the list or, if this read failed, shows the error
                        // state.
                        loadSettings(step + 1);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.tp_activity_pressuree_setting);
        setTitle(R.string.tp_device_setting_temperature);

        databaseService = DatabaseService.getInstance(this);

        // With no stored record for this device, a fresh one carrying only the device id is used,
        // so the later setters and saves always have a record to work on.
        deviceInfo = databaseService.getDeviceInfo(getCurrentDeviceId());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }

        // initViews must run first because loadSettings uses recyclerView and adapter.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One holder class serves both row layouts; each position fills only the views its row uses
     * (title, tip and unit text for the unit row; name, value and arrow for the alarm rows), and a
     * click anywhere on the row goes to onClick.
     */
    class TemperatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        ImageView arrowView;
        View dividerView;

        TextView titleView;
        TextView tipView;
        TextView unitView;

        public TemperatureViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divider);

            titleView = itemView.findViewById(R.id.text);
            tipView = itemView.findViewById(R.id.text1);
            unitView = itemView.findViewById(R.id.text2);

            itemView.setOnClickListener(this);
        }

        /**
         * Called from onBindViewHolder; it switches on getAdapterPosition, which for this fixed
         * three-row list matches the bound position.
         */
        public void bind() {
            switch (getAdapterPosition()) {
                case ITEM_TEMPERATURE_UNIT:
                    titleView.setText(R.string.tp_device_setting_temperature_unit);
                    tipView.setText(R.string.tp_device_setting_temperature_unit_tip);
                    unitView.setText(R.string.tp_device_setting_temperature_unit_value);
                    break;
                case ITEM_FRONT_ALARM:
                    nameView.setText(R.string.tp_device_setting_temperature_front_alarm);
                    valueView.setText(getString(R.string.tp_device_setting_temperature_value, frontTemperature));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_REAR_ALARM:
                    nameView.setText(R.string.tp_device_setting_temperature_rear_alarm);
                    valueView.setText(getString(R.string.tp_device_setting_temperature_value, rearTemperature));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
            }
            // Hides the divider on the last row only: positions 0 and 1 show it, position 2, the
            // rear alarm, hides it.
            dividerView.setVisibility(getAdapterPosition() >= ITEM_REAR_ALARM ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Only the two alarm positions configure and show the dialog; for any other position
            // nothing further happens.
            final NumberPickerDialog numberPickerDialog = new NumberPickerDialog(DeviceTireTemperatureSettingActivity.this);
            switch (getAdapterPosition()) {
                case ITEM_FRONT_ALARM:
                    numberPickerDialog.setTitle(getString(R.string.tp_device_setting_temperature_front_select_tip));
                    // Offered range is 55 to 90; setValue preselects the current front value,
                    // which is non-null because the list exists only after both reads succeed.
                    numberPickerDialog.setMaxValue(90);
                    numberPickerDialog.setMinValue(55);
                    numberPickerDialog.setValue(frontTemperature);
                    numberPickerDialog.setValueFormatter(new NumberPickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            // Appends the Celsius degree sign to the number, so 70 is shown as
                            // 70℃.
                            return String.format(Locale.getDefault(), "%1$d\u2103", value);
                        }
                    });
                    numberPickerDialog.setOnValueSelectedListener(new NumberPickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(int v) {
                            showLoading();
                            // Writes the chosen value with selector 1; nothing local changes until
                            // the reply is checked.
                            sendData(TireCommandCodec.buildSetCriterionTemperatureCommand((byte) 1, v), new BleConnectManager.BleResponseHandler<byte[]>() {
                                @Override
                                public void onError(int code, String msg) {
                                    // A failed write leaves the shown value and the stored record
                                    // untouched; it only ends the loading state and reports
                                    // failure.
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public boolean isReady() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }

                                @Override
                                public void onResponse(byte[] response) {
                                    hideLoading();
                                    // Only an acknowledgement commits the value: the field, the
                                    // rebound row and the saved record are updated together,
                                    // otherwise all keep the old value. Example: picking 80 and
                                    // getting an ack shows 80 on the front row and stores 80 in
                                    // deviceInfo.
                                    if (TireCommandCodec.isCriterionTemperatureAck(response)) {
                                        frontTemperature = v;
                                        // Rebinds just this row through bind, which re-reads
                                        // frontTemperature for the new text.
                                        adapter.notifyItemChanged(ITEM_FRONT_ALARM);

                                        deviceInfo.setFrontTemperature(frontTemperature);
                                        databaseService.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }
                            });
                        }
                    });
                    numberPickerDialog.show();
                    break;
                case ITEM_REAR_ALARM:
                    // Same flow as the front row, using selector 2 and rearTemperature throughout.
                    numberPickerDialog.setTitle(getString(R.string.tp_device_setting_temperature_rear_select_tip));
                    numberPickerDialog.setMaxValue(90);
                    numberPickerDialog.setMinValue(55);
                    numberPickerDialog.setValue(rearTemperature);
                    numberPickerDialog.setValueFormatter(new NumberPickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%1$d\u2103", value);
                        }
                    });
                    numberPickerDialog.setOnValueSelectedListener(new NumberPickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(int v) {
                            showLoading();
                            sendData(TireCommandCodec.buildSetCriterionTemperatureCommand((byte) 2, v), new BleConnectManager.BleResponseHandler<byte[]>() {
                                @Override
                                public void onError(int code, String msg) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public boolean isReady() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }

                                @Override
                                public void onResponse(byte[] response) {
                                    hideLoading();
                                    // As with the front row, the rear value is adopted and saved
                                    // only when the reply is an acknowledgement.
                                    if (TireCommandCodec.isCriterionTemperatureAck(response)) {
                                        rearTemperature = v;
                                        adapter.notifyItemChanged(ITEM_REAR_ALARM);

                                        deviceInfo.setRearTemperature(rearTemperature);
                                        databaseService.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }
                            });
                        }
                    });
                    numberPickerDialog.show();
                    break;
            }
        }
    }

    public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureViewHolder> {

        @Override
        public void onBindViewHolder(TemperatureViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 2, the two alarm rows, gets item3_1; type 1, the unit row, falls to the
            // default item2 layout.
            switch (viewType) {
                case 2:
                    return new TemperatureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item3_1, parent, false));
                default:
                    return new TemperatureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item2, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at three rows: unit, front alarm, rear alarm.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets type 1 and every other position type 2; onCreateViewHolder picks the
            // layout from these numbers.
            switch (position) {
                case ITEM_TEMPERATURE_UNIT:
                    return 1;
                default:
                    return 2;
            }
        }
    }
}
