/*
 * Shows the tire temperature alarm settings as a header row followed by one row each for the front
 * and rear wheels, joined through a ConcatAdapter. initItems fills the shared items list with the
 * two row type codes. The row adapter turns each code into a label and the current frontTemp or
 * rearTemp value. onCreate asks for the thresholds with loadTempThresholds when either value is
 * still null. Tapping a row opens a TirePressureDialog limited to 55–90, and the picked value is
 * saved together with the other wheel's current value. onAttach requires the host context to be a
 * TirePressureSettingActivity.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.view.TirePressureDialog;

import java.util.Locale;

public class TireTempAlarmFragment extends ThresholdSettingFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row type codes stored in items; bindView and onClick both switch on them, so a new row type
     * needs a case in each.
     */
    private static final int TYPE_FRONT = 1;
    private static final int TYPE_REAR = 2;


    /**
     * Attaches an empty Bundle, so the fragment reads no creation arguments.
     */
    public static TireTempAlarmFragment newInstance() {
        TireTempAlarmFragment fragment = new TireTempAlarmFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initItems() {
        // Clearing first keeps repeated calls from duplicating rows; the add order puts front
        // above rear.
        items.clear();
        items.add(TYPE_FRONT);
        items.add(TYPE_REAR);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The header adapter comes first, so it sits above the rows. Positions inside
        // TempOptionAdapter stay local to it, so indexing items by getBindingAdapterPosition is
        // not shifted by the header.
        RecyclerView.Adapter[] adapters = new RecyclerView.Adapter[]{new UnitHeaderAdapter(1), new TempOptionAdapter()};
        return new ConcatAdapter(adapters);
    }

    public TireTempAlarmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity; the stored
        // activity is later used to set the title.
        activity = (TirePressureSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thresholds are loaded only while one of them is missing, so values already present are
        // not fetched again.
        if (frontTemp == null || rearTemp == null) {
            loadTempThresholds();
        }
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // The title is set each time the page becomes visible, replacing whatever another settings
        // page set.
        activity.setTitle(R.string.dc_tire_temp_alarm_threshold);
    }


    private class TempOptionAdapter extends RecyclerView.Adapter<TempOptionAdapter.TempOptionViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull TempOptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        @NonNull
        public TempOptionViewHolder onCreateViewHolder(@NonNull ViewGroup p, int v) {
            return new TempOptionViewHolder(LayoutInflater.from(p.getContext()).inflate(R.layout.dc_item_setting_old, p, false));
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TempOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView nameView;
            private final TextView valueView;
            private final View dividerView;


            public TempOptionViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                this.dividerView = itemView.findViewById(R.id.divide);
            }

            public void bindView(int position) {
                // items holds type codes rather than indexes, so the switch picks the row's wheel
                // from the code.
                int pos = items.get(position);
                switch (pos) {
                    case TYPE_FRONT:
                        nameView.setText(R.string.dc_standard_tire_temp_on_the_front_wheels);
                        // A null threshold is shown as 0. Locale.ENGLISH keeps ASCII digits on any
                        // device locale, so 70 shows as "70°C".
                        valueView.setText(String.format(Locale.ENGLISH, "%1$d°C", frontTemp != null ? frontTemp : 0));
                        break;
                    case TYPE_REAR:
                        nameView.setText(R.string.dc_standard_tire_temp_on_the_rear_wheels);
                        valueView.setText(String.format(Locale.ENGLISH, "%1$d°C", rearTemp != null ? rearTemp : 0));
                        break;
                }
                // The divider is hidden on every row, whatever its type.
                dividerView.setVisibility(View.GONE);
                // The holder itself handles the tap and is set again on every bind.
                itemView.setOnClickListener(this);
            }

            /**
             * Dialog formatter that uses the single ℃ character, unlike the "°C" text in the list;
             * 60 becomes "60℃".
             */
            private static String formatTemperature(int temperature) {
                return String.format(Locale.ENGLISH, "%1$d℃", temperature);
            }

            @Override
            public void onClick(View v) {
                // Taps are ignored until both thresholds are known, because a pick is saved
                // together with the other wheel's current value.
                if (frontTemp == null || rearTemp == null) {
                    return;
                }
                int type = items.get(getBindingAdapterPosition());

                TirePressureDialog dialog = new TirePressureDialog(requireContext());
                // Both wheels share the same 55 to 90 range in the picker.
                dialog.setMaxValue(90);
                dialog.setMinValue(55);
                dialog.setFormatter(TempOptionViewHolder::formatTemperature);
                switch (type) {
                    case TYPE_FRONT:
                        dialog.setTitle(getString(R.string.dc_high_temperature_alarm));
                        dialog.setCurrentValue(frontTemp);
                        dialog.setConfirmListener(this::pickFrontTemp);
                        dialog.show();
                        break;
                    case TYPE_REAR:
                        dialog.setTitle(getString(R.string.dc_high_temperature_alarm));
                        dialog.setCurrentValue(rearTemp);
                        dialog.setConfirmListener(this::pickRearTemp);
                        dialog.show();
                        break;
                }
            }

            /**
             * Marks the front wheel as the one changed, then saves while the rear keeps its value;
             * front 70 and rear 65 with a pick of 80 save (80, 65).
             */
            private void pickFrontTemp(int value) {
                isFrontSelected = true;
                saveTempThresholds(value, rearTemp);
            }

            /**
             * Mirror of pickFrontTemp: clears the front flag and saves the pick as the rear value
             * while the front value stays the same.
             */
            private void pickRearTemp(int value) {
                isFrontSelected = false;
                saveTempThresholds(frontTemp, value);
            }
        }
    }
}
