/*
 * Shows a bottom dialog that lists devices under a leading "all devices" row and lets the user
 * pick any subset of them. The selection is held in two fields: the allSelected flag, and the set
 * of chosen device keys, which is used only while the flag is false. bindData seeds both fields,
 * and taps on the rows or the reset button change them and redraw the whole list. Confirm passes a
 * copy of the keys to the listener, with an empty set standing for every device.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.DeviceKey;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.TripDeviceUtils;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DeviceFilterDialog extends BaseBottomDialog {

    /**
     * Device rows in display order; adapter position p shows devices.get(p - 1), because position
     * 0 is the "all devices" row.
     */
    private final List<TripDeviceUtils.DeviceTripItem> devices = new ArrayList<>();
    /**
     * Keys chosen one by one, kept in the order they were ticked; ignored while allSelected is
     * true.
     */
    private final LinkedHashSet<DeviceKey> selectedIds = new LinkedHashSet<>();
    private MaxHeightRecyclerView recyclerView;
    private final DeviceAdapter adapter = new DeviceAdapter();
    private FilterConfirmListener listener;
    /**
     * When true, only the "all devices" row is checked, whatever selectedIds holds.
     */
    private boolean allSelected = true;
    public DeviceFilterDialog(Context context) {
        super(context);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Returns to the all-devices state but leaves the dialog open; nothing reaches the listener
     * until confirm.
     */
    private void onResetClicked(View v) {
        allSelected = true;
        selectedIds.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends an empty set for "all devices" or a fresh copy of selectedIds, so later taps can't
     * change what the listener got. A missing listener just dismisses.
     */
    private void onConfirmClicked(View v) {
        if (listener != null) {
            if (allSelected) {
                listener.onConfirm(new LinkedHashSet<>());
            } else {
                listener.onConfirm(new LinkedHashSet<>(selectedIds));
            }
        }
        dismiss();
    }

    private final class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private void onAllClicked(View v) {
            allSelected = true;
            selectedIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Toggles one device. From the all state a tap on A gives {A}; a tap on B then gives {A,
         * B}; tapping A again gives {B}; tapping B again empties the set, which switches back to
         * the all state, so the dialog never confirms an empty selection while allSelected is
         * false.
         */
        private void onDeviceClicked(TripDeviceUtils.DeviceTripItem item, View v) {
            if (allSelected) {
                allSelected = false;
                selectedIds.clear();
                selectedIds.add(item.key);
            } else if (selectedIds.contains(item.key)) {
                selectedIds.remove(item.key);
                if (selectedIds.isEmpty()) {
                    allSelected = true;
                }
            } else {
                selectedIds.add(item.key);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            // Position 0 is the synthetic "all devices" row; it returns early so that no device
            // lookup happens for it.
            if (position == 0) {
                holder.titleView.setText(R.string.all_device);
                holder.checkBox.setChecked(allSelected);
                holder.itemView.setOnClickListener(this::onAllClicked);
                return;
            }

            int deviceIndex = position - 1;
            TripDeviceUtils.DeviceTripItem item = devices.get(deviceIndex);
            holder.titleView.setText(item.name);
            // A device shows as checked only outside the all state, so reset and "all" clear every
            // device tick without having to visit rows.
            boolean selected = !allSelected && selectedIds.contains(item.key);
            holder.checkBox.setChecked(selected);
            holder.itemView.setOnClickListener(v -> onDeviceClicked(item, v));
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_trip_device_filter_row, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // One extra row for "all devices"; an empty device list still shows that row.
            return devices.size() + 1;
        }
    }

    public interface FilterConfirmListener {
        void onConfirm(@NonNull LinkedHashSet<DeviceKey> selectedIds);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_trip_device_filter;
    }

    @Override
    public void initView(Window window) {
        recyclerView = window.findViewById(R.id.rvDevice);
        Button tvReset = window.findViewById(R.id.tvReset);
        Button tvSure = window.findViewById(R.id.tvSure);
        ImageView ivClose = window.findViewById(R.id.ivClose);
        // The list may grow to at most half the screen height and scrolls past that.
        int maxHeight = ScreenSizeUtil.getScreenHeight(getContext()) / 2;
        recyclerView.setMaxHeightPx(maxHeight);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);


        ivClose.setOnClickListener(this::onCloseClicked);
        tvReset.setOnClickListener(this::onResetClicked);
        tvSure.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Seeds the dialog with the current filter; an empty currentSelectedIds means every device,
     * mirroring what onConfirmClicked emits.
     */
    public void bindData(@NonNull List<TripDeviceUtils.DeviceTripItem> newDevices, @NonNull LinkedHashSet<DeviceKey> currentSelectedIds) {
        this.devices.clear();
        this.devices.addAll(newDevices);
        this.selectedIds.clear();
        this.selectedIds.addAll(currentSelectedIds);
        this.allSelected = currentSelectedIds.isEmpty();
        adapter.notifyDataSetChanged();
    }

    public void setOnConfirmListener(FilterConfirmListener listener) {
        this.listener = listener;
    }


    private static final class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final CheckBox checkBox;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvDeviceName);
            checkBox = itemView.findViewById(R.id.checkSelect);
        }
    }
}
