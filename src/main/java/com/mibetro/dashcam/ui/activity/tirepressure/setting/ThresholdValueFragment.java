/*
 * Edits the standard front and rear tire pressures and shows the alarm range derived from each. A
 * ConcatAdapter puts a pressure unit header above four rows: two editable pressure rows and two
 * read-only range rows computed from the same cached values. Tapping a pressure row opens a
 * TirePressureDialog. A confirmed value goes to savePressureThresholds together with the other
 * side's current value, and the base class then updates the cache and redraws every row, so the
 * range rows follow the new pressure. Values are loaded from the device on creation only when the
 * shared cache is missing one of them.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.view.TirePressureDialog;

import java.util.Locale;

public class ThresholdValueFragment extends ThresholdSettingFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row identifiers start at 1. Rows are looked up by the value stored in items, so these
     * numbers only need to be distinct.
     */
    private static final int ITEM_PRESSURE_FRONT = 1;
    private static final int ITEM_PRESSURE_REAR = 2;
    private static final int ITEM_RANGE_FRONT = 3;
    private static final int ITEM_RANGE_REAR = 4;

    public static ThresholdValueFragment newInstance() {
        ThresholdValueFragment fragment = new ThresholdValueFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initItems() {
        items.clear();
        items.add(ITEM_PRESSURE_FRONT);
        items.add(ITEM_PRESSURE_REAR);
        items.add(ITEM_RANGE_FRONT);
        items.add(ITEM_RANGE_REAR);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Inside a ConcatAdapter each child adapter receives positions relative to itself, so the
        // header row does not shift the indexes into items.
        return new ConcatAdapter(new UnitHeaderAdapter(ThresholdTypeDef.UNIT_PRESSURE), new ThresholdValueAdapter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips the query when an earlier screen already filled both values. If only one of them
        // is null, both are fetched again.
        if (frontPressure == null || rearPressure == null) {
            loadPressureThresholds();
        }

        // Also filled again in onViewCreated through the base class; the clear() at the start of
        // initItems keeps the four rows from doubling.
        initItems();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(R.string.dc_tire_pressure_alarm_threshold);
    }

    private class ThresholdValueAdapter extends RecyclerView.Adapter<ThresholdValueAdapter.ThresholdValueViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ThresholdValueViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        @NonNull
        public ThresholdValueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false);
            return new ThresholdValueViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ThresholdValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView nameView;
            private final TextView valueView;
            private final View dividerView;
            private final ImageView arrowView;

            public ThresholdValueViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                dividerView = itemView.findViewById(R.id.divide);
                arrowView = itemView.findViewById(R.id.list_arrow);
            }

            public void bindView(int position) {
                // Each row is chosen by the id stored at the position, not by the position itself.
                switch (items.get(position)) {
                    case ITEM_PRESSURE_FRONT: {
                        nameView.setText(R.string.dc_standard_tire_pressure_on_the_front_wheels);
                        // A null value shows as 0.0 BAR, and 24 shows as 2.4 BAR.
                        valueView.setText(String.format(Locale.ENGLISH, "%.1f BAR", frontPressure != null ? frontPressure / 10f : 0));
                        itemView.setOnClickListener(this);
                        break;
                    }
                    case ITEM_PRESSURE_REAR: {
                        nameView.setText(R.string.dc_standard_tire_pressure_on_the_rear_wheels);
                        valueView.setText(String.format(Locale.ENGLISH, "%.1f BAR", rearPressure != null ? rearPressure / 10f : 0));
                        itemView.setOnClickListener(this);
                        break;
                    }

                    case ITEM_RANGE_FRONT: {
                        nameView.setText(R.string.dc_the_front_wheel);
                        valueView.setText(getString(
                                R.string.dc_device_setting_pressure_range_threshold,
                                String.format(Locale.ENGLISH, "%.1f", Math.floor((frontPressure != null ? frontPressure : 0) * 0.75) / 10.0),
                                String.format(Locale.ENGLISH, "%.1f", Math.floor((frontPressure != null ? frontPressure : 0) * 1.25) / 10.0)));

                        // Range rows get no click listener in this method and hide their arrow,
                        // since they are derived from the pressure rows.
                        arrowView.setVisibility(View.GONE);
                        break;
                    }
                    case ITEM_RANGE_REAR: {
                        nameView.setText(R.string.dc_the_rear_wheel);
                        valueView.setText(getString(
                                R.string.dc_device_setting_pressure_range_threshold,
                                String.format(Locale.ENGLISH, "%.1f", Math.floor((rearPressure != null ? rearPressure : 0) * 0.75) / 10.0),
                                String.format(Locale.ENGLISH, "%.1f", Math.floor((rearPressure != null ? rearPressure : 0) * 1.25) / 10.0)));

                        arrowView.setVisibility(View.GONE);
                        break;
                    }
                }
                dividerView.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                // The dialog opens only after both pressures have loaded, because a save sends
                // both sides and needs the value of the side being left alone.
                if (frontPressure != null && rearPressure != null) {
                    // The position is relative to this adapter inside the ConcatAdapter, so it
                    // indexes items directly.
                    Integer type = items.get(getBindingAdapterPosition());

                    TirePressureDialog dialog = new TirePressureDialog(requireContext());
                    // The dialog range is 1 to 56 in tenths of a BAR, which the formatter shows as
                    // 0.1 BAR to 5.6 BAR.
                    dialog.setMaxValue(56);
                    dialog.setMinValue(1);
                    switch (type) {
                        case ITEM_PRESSURE_FRONT:
                            dialog.setTitle(getString(R.string.dc_standard_tire_pressure_on_the_front_wheels));
                            dialog.setCurrentValue(frontPressure != null ? frontPressure : 24);
                            dialog.setFormatter((it) -> formatFrontPressure(it));
                            dialog.setConfirmListener(it -> onFrontPressureSelected(it));
                            dialog.show();
                            break;
                        case ITEM_PRESSURE_REAR:
                            dialog.setTitle(getString(R.string.dc_standard_tire_pressure_on_the_rear_wheels));
                            dialog.setCurrentValue(rearPressure != null ? rearPressure : 24);
                            dialog.setFormatter((it) -> formatRearPressure(it));
                            dialog.setConfirmListener(it -> onRearPressureSelected(it));
                            dialog.show();
                            break;
                    }
                }
            }

            /**
             * Formats the dialog's raw value; 35 shows as 3.5 BAR.
             */
            private static String formatFrontPressure(int it) {
                return String.format(Locale.ENGLISH, "%.1f BAR", it / 10f);
            }

            /**
             * Flags the front side before saving, so the success callback writes only
             * frontPressure. The rear goes out unchanged from the cache.
             */
            private void onFrontPressureSelected(int pressure) {
                isFrontSelected = true;
                savePressureThresholds(pressure, rearPressure);
            }

            private static String formatRearPressure(int it) {
                return String.format(Locale.ENGLISH, "%.1f BAR", it / 10f);
            }

            /**
             * Mirror of the front case: the new rear value is sent with the cached front value,
             * and only rearPressure is updated on success.
             */
            private void onRearPressureSelected(int pressure) {
                isFrontSelected = false;
                savePressureThresholds(frontPressure, pressure);
            }
        }
    }
}
