/*
 * Shows and edits the front and rear standard tire pressures of the current device. On creation it
 * loads the stored device record, or makes a new one carrying the device id. It then reads the
 * front value (selector 0x01) and the rear value (0x02) over BLE, one after the other. The list is
 * attached only after both reads succeed; otherwise an error state replaces it. Pressures are
 * integers in tenths of a bar, and each value read or set is saved back to the device record.
 * Tapping a standard row opens a picker, sends the new value, and on acknowledgement refreshes
 * that row and its range row.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleConnectManager.BleResponseHandler;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.ui.view.NumberPickerDialog;

import java.util.Locale;

import tirepressure.TireCommandCodec;

public class DevicePressureSettingActivity extends BaseDeviceConnectActivity {

    /**
     * These constants double as adapter positions 0 through 4: bind, onClick and every
     * notifyItemChanged call use them as the index of a row, so reordering them moves rows.
     */
    private static final int TYPE_UNIT = 0;
    private static final int TYPE_FRONT_STANDARD = 1;
    private static final int TYPE_REAR_STANDARD = 2;
    private static final int TYPE_FRONT_RANGE = 3;
    private static final int TYPE_REAR_RANGE = 4;

    /**
     * One row per row constant; bind's switch has a case for each of the positions 0 to 4.
     */
    private static final int ITEM_COUNT = 5;
    private RecyclerView recyclerView;
    private PressureSettingAdapter adapter;

    /**
     * Standard pressures in tenths of a bar, null until the matching BLE read returns a parsable
     * value. bind unboxes them without a check, which works because the adapter is attached only
     * after both reads have set them.
     */
    private Integer frontPressure;
    private Integer rearPressure;
    /**
     * Set by any failed or unparsable read. Each loadStep checks it first, so the chain stops
     * there and the error state is shown.
     */
    private boolean loadFailed;
    /**
     * Cached record for the current device, updated and saved after every successful read or
     * acknowledged write.
     */
    private DBDeviceInfo deviceInfo;
    private DatabaseService deviceInfoManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_pressuree_setting);
        setTitle(R.string.tp_device_setting_pressure);
        deviceInfoManager = DatabaseService.getInstance(this);
        deviceInfo = deviceInfoManager.getDeviceInfo(this.getCurrentDeviceId());
        // A device with no stored record gets a new one keyed by the current id, so the saves
        // after each read and write always have an object to fill.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(this.getCurrentDeviceId());
        }
        // Views and adapter must exist before loading starts, because loadStep shows or hides
        // recyclerView and attaches the adapter.
        initViews();

        startLoading();
    }

    private void startLoading() {
        showLoading();
        loadStep(0);
    }

    /**
     * Runs one step of a sequential load. Each BLE callback re-enters with step + 1: step 0 reads
     * the front pressure, step 1 the rear, and step 2 finishes. For example, if the front read
     * succeeds and the rear read fails, loadStep(2) sees loadFailed and shows the error state
     * instead of the list.
     */
    private void loadStep(final int step) {
        if (loadFailed) {
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            showErrorState(ContextCompat.getDrawable(DevicePressureSettingActivity.this, com.mibetro.midrive.base.R.mipmap.ic_base_net_error),
                    getString(R.string.tp_device_setting_net_fail));
            return;
        }
        // Both reads succeeded. Attaching the adapter only here keeps bind from ever seeing a null
        // pressure.
        if (step > 1) {
            hideLoading();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
            return;
        }
        if (step == 0) {
            // Selector 0x01 asks for the front value; the result goes to frontPressure.
            sendData(TireCommandCodec.buildGetCriterionPressureCommand((byte) 0x01), new BleResponseHandler<byte[]>() {

                @Override
                public void onFailure(int i, String errorMsg) {
                    loadFailed = true;
                    loadStep(step + 1);
                }

                // Like every handler in this class, it reports not ready once the activity's
                // lifecycle reaches DESTROYED.
                @Override
                public boolean isReady() {
                    return DevicePressureSettingActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    frontPressure = TireCommandCodec.parseCriterionPressureValue(response);
                    // A response that does not parse is treated the same as a transport failure.
                    if (frontPressure == null) {
                        loadFailed = true;
                    } else {
                        // Persist the value just read so the stored record matches what the device
                        // reports.
                        deviceInfo.setFrontPressure(frontPressure);
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadStep(step + 1);
                }
            });
        } else if (step == 1) {
            // Same as step 0 for the rear wheel, with selector 0x02, the rearPressure field and
            // the rear setter on the record.
            sendData(TireCommandCodec.buildGetCriterionPressureCommand((byte) 0x02), new BleResponseHandler<byte[]>() {

                @Override
                public void onFailure(int i, String errorMsg) {
                    loadFailed = true;
                    loadStep(step + 1);
                }

                @Override
                public boolean isReady() {
                    return DevicePressureSettingActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    rearPressure = TireCommandCodec.parseCriterionPressureValue(response);
                    if (rearPressure == null) {
                        loadFailed = true;
                    } else {
                        deviceInfo.setRearPressure(rearPressure);
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadStep(step + 1);
                }
            });
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        adapter = new PressureSettingAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public class PressureSettingAdapter extends RecyclerView.Adapter<PressureItemViewHolder> {

        /**
         * View types here only choose a layout, not what a row shows. Positions 1 and 2 share one
         * layout, 3 and 4 share another, and 0 gets the unit layout. The row's text and values are
         * chosen by position in bind.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 1 || position == 2)
                return TYPE_REAR_STANDARD;
            else if (position == 3 || position == 4)
                return TYPE_FRONT_STANDARD;
            return TYPE_UNIT;
        }

        @Override
        public PressureItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REAR_STANDARD)
                return new PressureItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item3_1, parent, false));
            else if (viewType == TYPE_FRONT_STANDARD)
                return new PressureItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item1_2, parent, false));
            return new PressureItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(PressureItemViewHolder holder, int position) {
            // The holder reads its own adapter position, so the position argument is not passed
            // on.
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

    /**
     * One holder class serves all three layouts. It looks up every view id a row may use, and bind
     * touches only the fields needed for the row at its position.
     */
    class PressureItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        ImageView arrowView;
        View dividerView;
        TextView unitView;
        TextView unitTipView;
        TextView unitValueView;

        public PressureItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divider);

            unitView = itemView.findViewById(R.id.text);
            unitTipView = itemView.findViewById(R.id.text1);
            unitValueView = itemView.findViewById(R.id.text2);

            // Every row gets the listener, but onClick opens a picker only for the two standard
            // rows.
            itemView.setOnClickListener(this);
        }

        public void bind() {
            // Switches on adapter position, with the row constants used as indexes.
            switch (getAdapterPosition()) {
                case TYPE_UNIT:
                    unitView.setText(R.string.tp_device_setting_pressure_unit);
                    unitTipView.setText(R.string.tp_device_setting_pressure_unit_tip);
                    unitValueView.setText(R.string.tp_device_setting_pressure_unit_value);
                    break;
                case TYPE_FRONT_STANDARD:
                    nameView.setText(R.string.tp_device_setting_pressure_front_stanrd);
                    // Converts tenths of a bar to bar with one decimal; a stored 24 shows as 2.4
                    // BAR.
                    valueView.setText(String.format(Locale.getDefault(), "%.1f BAR", (float) frontPressure / 10));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_REAR_STANDARD:
                    nameView.setText(R.string.tp_device_setting_pressure_rear_stanrd);
                    valueView.setText(String.format(Locale.getDefault(), "%.1f BAR", (float) rearPressure / 10));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_FRONT_RANGE:
                    nameView.setText(R.string.tp_device_setting_pressure_front_range);
                    // Shows the allowed band as 75% to 125% of the standard, floored to whole
                    // tenths before dividing by 10. Example: 25 gives floor(18.75) = 18 and
                    // floor(31.25) = 31, shown as 1.8 and 3.1.
                    valueView.setText(getString(R.string.tp_device_setting_pressure_range_threshold,
                            String.format(Locale.getDefault(), "%.1f", Math.floor(frontPressure * 0.75) / 10),
                            String.format(Locale.getDefault(), "%.1f", Math.floor(frontPressure * 1.25) / 10)));
                    arrowView.setVisibility(View.GONE);
                    break;
                case TYPE_REAR_RANGE:
                    nameView.setText(R.string.tp_device_setting_pressure_rear_range);
                    valueView.setText(getString(R.string.tp_device_setting_pressure_range_threshold,
                            String.format(Locale.getDefault(), "%.1f", Math.floor(rearPressure * 0.75) / 10),
                            String.format(Locale.getDefault(), "%.1f", Math.floor(rearPressure * 1.25) / 10)));
                    arrowView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Hides the divider under the last row, position 4, and shows it on every other row.
            dividerView.setVisibility(getAdapterPosition() >= TYPE_REAR_RANGE ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // A new dialog is built on every tap, even for rows whose case below does nothing with
            // it.
            final NumberPickerDialog dialog = new NumberPickerDialog(DevicePressureSettingActivity.this);
            switch (getAdapterPosition()) {
                case TYPE_FRONT_STANDARD:
                    dialog.setTitle(getString(R.string.tp_device_setting_pressure_front_select_tip));
                    // The picker works in tenths of a bar: 1 to 64 covers 0.1 to 6.4 BAR. It
                    // starts at 24 (2.4 BAR) when no front value is known.
                    dialog.setMaxValue(64);
                    dialog.setMinValue(1);
                    dialog.setCurrentValue(frontPressure != null ? frontPressure : 24);
                    dialog.setValueFormatter(new NumberPickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%.1f BAR", (float) value / 10);
                        }
                    });
                    dialog.setOnValueSelectedListener(new NumberPickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(final int value) {
                            showLoading();
                            // The chosen value is sent as-is, in tenths, with selector 0x01 for
                            // the front wheel.
                            sendData(TireCommandCodec.buildSetCriterionPressureCommand((byte) 0x01, value), new BleResponseHandler<byte[]>() {
                                @Override
                                public void onFailure(int i, String errorMsg) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public boolean isReady() {
                                    return DevicePressureSettingActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }

                                @Override
                                public void onResponse(byte[] response) {
                                    hideLoading();
                                    // Only an acknowledging response commits the value. Any other
                                    // response leaves the field, the rows and the stored record at
                                    // the old value.
                                    if (TireCommandCodec.isCriterionPressureAck(response)) {
                                        frontPressure = value;
                                        // Both rows are refreshed because the range row is derived
                                        // from the same pressure.
                                        adapter.notifyItemChanged(TYPE_FRONT_STANDARD);
                                        adapter.notifyItemChanged(TYPE_FRONT_RANGE);
                                        deviceInfo.setFrontPressure(frontPressure);
                                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
                case TYPE_REAR_STANDARD:
                    // Same flow as the front row, with selector 0x02 and the rear field, rows and
                    // record setter.
                    dialog.setTitle(getString(R.string.tp_device_setting_pressure_rear_select_tip));
                    dialog.setMaxValue(64);
                    dialog.setMinValue(1);
                    dialog.setValueFormatter(new NumberPickerDialog.ValueFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%.1f BAR", (float) value / 10);
                        }
                    });
                    dialog.setCurrentValue(rearPressure != null ? rearPressure : 24);
                    dialog.setOnValueSelectedListener(new NumberPickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(final int value) {
                            showLoading();
                            sendData(TireCommandCodec.buildSetCriterionPressureCommand((byte) 0x02, value), new BleResponseHandler<byte[]>() {
                                @Override
                                public void onFailure(int i, String errorMsg) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public boolean isReady() {
                                    return DevicePressureSettingActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }

                                @Override
                                public void onResponse(byte[] response) {
                                    hideLoading();
                                    if (TireCommandCodec.isCriterionPressureAck(response)) {
                                        rearPressure = value;
                                        adapter.notifyItemChanged(TYPE_REAR_STANDARD);
                                        adapter.notifyItemChanged(TYPE_REAR_RANGE);
                                        deviceInfo.setRearPressure(rearPressure);
                                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
                // Range rows are derived from the standards and open nothing when tapped.
                case TYPE_FRONT_RANGE:
                case TYPE_REAR_RANGE:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
