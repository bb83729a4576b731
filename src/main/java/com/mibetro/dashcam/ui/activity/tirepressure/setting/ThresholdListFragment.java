/*
 * Shows the top-level threshold settings list with two rows, one for the tire pressure alarm
 * threshold and one for the tire temperature alarm threshold, and opens the matching detail
 * fragment when a row is tapped. It relies on ThresholdSettingFragment for the layout, the
 * RecyclerView setup and the shared static threshold values. Its initItems fills the row list and
 * also starts loading both the pressure and the temperature thresholds from the device, so the
 * cached values can be ready before a detail screen opens. The title is set again on each
 * onVisible call, because the detail screens set their own title on the same host activity.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;

public class ThresholdListFragment extends ThresholdSettingFragment {

    public static final int ITEM_PRESSURE_THRESHOLD = 0;
    public static final int ITEM_TEMP_THRESHOLD = 1;
    public static final int ITEM_TYPE_UNUSED_2 = 2;
    public static final int ITEM_TYPE_UNUSED_3 = 3;

    public static ThresholdListFragment newInstance() {
        ThresholdListFragment fragment = new ThresholdListFragment();
        // No arguments are stored; the bundle stays empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initItems() {
        // Clearing first keeps the list at exactly two entries, even if initItems runs more than
        // once for the same instance.
        items.clear();
        items.add(ITEM_PRESSURE_THRESHOLD);
        items.add(ITEM_TEMP_THRESHOLD);
        // Both loads start here rather than in the detail screens and fill the static cache.
        // ThresholdValueFragment checks that cache before it queries again.
        loadPressureThresholds();
        loadTempThresholds();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ThresholdListAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Runs each time this screen becomes visible again, so returning from a detail screen
        // restores the list title.
        activity.setTitle(R.string.setting);
    }

    private class ThresholdListAdapter extends RecyclerView.Adapter<ThresholdListAdapter.ThresholdListViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ThresholdListViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        @NonNull
        public ThresholdListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting_old, parent, false);
            return new ThresholdListViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // The row count comes from the shared items list, so it follows whatever initItems
            // added.
            return items.size();
        }

        public class ThresholdListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView nameView;
            private final View dividerView;

            public ThresholdListViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(com.mibetro.dashcam.R.id.name);
                dividerView = itemView.findViewById(com.mibetro.dashcam.R.id.divide);
            }

            public void bindView(int position) {
                // Switches on the position itself; with the two rows added in initItems, positions
                // 0 and 1 equal ITEM_PRESSURE_THRESHOLD and ITEM_TEMP_THRESHOLD.
                switch (position) {
                    case ITEM_PRESSURE_THRESHOLD:
                        nameView.setText(com.mibetro.dashcam.R.string.dc_tire_pressure_alarm_threshold);
                        break;
                    case ITEM_TEMP_THRESHOLD:
                        nameView.setText(com.mibetro.dashcam.R.string.dc_tire_temp_alarm_threshold);
                        break;
                }
                // The divider is hidden on every row.
                dividerView.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getBindingAdapterPosition gives the row index within this adapter, and the id
                // stored there picks the detail screen to push.
                switch (items.get(getBindingAdapterPosition())) {
                    case ITEM_PRESSURE_THRESHOLD:
                        extraTransaction().start(ThresholdValueFragment.newInstance());
                        break;
                    case ITEM_TEMP_THRESHOLD:
                        extraTransaction().start(TireTempAlarmFragment.newInstance());
                        break;
                }
            }
        }
    }
}
