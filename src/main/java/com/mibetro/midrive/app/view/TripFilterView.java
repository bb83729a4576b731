/*
 * Holds a trip filter made of an optional date range and a set of selected devices, shows the
 * range as text and each selected device as a removable chip, and reports the combined TripFilter
 * to a listener. Callers supply trips through setSourceTrips, which derives the device list, drops
 * selections that no longer match, and redraws. Tapping the date text opens a DateFilterDialog and
 * tapping the icon opens a DeviceFilterDialog; each dialog is created on first use and then
 * reused. Every state change (new trips, a date pick, a device pick, a chip removal) ends in
 * notifyFilterChanged, which sends a fresh TripFilter snapshot.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.DeviceKey;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.TripDeviceUtils;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.TripDeviceUtils.DeviceTripItem;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.TripFilter;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.utils.StringFormatKt;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TripFilterView extends FrameLayout {

    /**
     * Epoch milliseconds, read through Instant.ofEpochMilli in updateDateText; if either bound is
     * null, the text shows all time.
     */
    @Nullable
    private Long startDate;
    @Nullable
    private Long endDate;

    /**
     * Insertion-ordered, so chips and the device list inside TripFilter follow the order in which
     * keys were added; lookups rely on DeviceKey equality.
     */
    private final LinkedHashSet<DeviceKey> selectedDevices = new LinkedHashSet<>();
    /**
     * Derived from sourceTrips by TripDeviceUtils; it validates selections, supplies chip labels
     * and feeds the device dialog, which will not open while this is empty.
     */
    private List<DeviceTripItem> sourceDevices = new ArrayList<>();
    /**
     * A private copy of the caller's list; while it is empty the date picker will not open.
     */
    private List<WheelPathReDesignBean.ListBean> sourceTrips = new ArrayList<>();

    /**
     * Created at field initialisation, before initViews attaches it to chipList, and kept for the
     * life of the view.
     */
    private final DeviceChipAdapter chipAdapter = new DeviceChipAdapter();
    @Nullable
    private Consumer<TripFilter> onTripFilterChanged;

    private TextView dateText;
    private ImageView deviceFilterIcon;
    private RecyclerView chipList;
    private DateFilterDialog dateRangePicker;
    private DeviceFilterDialog deviceFilterPicker;

    public TripFilterView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TripFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TripFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setOnTripFilterChanged(@Nullable Consumer<TripFilter> listener) {
        this.onTripFilterChanged = listener;
    }

    /**
     * Order matters here: sourceDevices must be rebuilt before pruneSelectedDevices and
     * refreshChips, because both read it, and the listener is notified last so it sees the final
     * state. For example, if {A, B} is selected and the new trips only contain B, A is pruned, one
     * chip remains and the filter carries [B]. An empty or null list also clears the date range; a
     * non-empty list keeps the current range.
     */
    public void setSourceTrips(@Nullable List<WheelPathReDesignBean.ListBean> trips) {
        this.sourceTrips = trips != null ? new ArrayList<>(trips) : new ArrayList<>();
        if (this.sourceTrips.isEmpty()) {
            startDate = null;
            endDate = null;
        }
        sourceDevices = TripDeviceUtils.buildDeviceTrips(getContext(), this.sourceTrips);
        pruneSelectedDevices();
        refreshChips();
        updateFilterIcon();
        updateDateText();
        notifyFilterChanged();
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_trip_filter, this, true);
        dateText = findViewById(R.id.tvDateFilter);
        deviceFilterIcon = findViewById(R.id.ivDeviceFilter);
        chipList = findViewById(R.id.rvDeviceChips);
        // The arrow is placed at the end side, so it follows the layout direction in right-to-left
        // locales.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(dateText, null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_filter_device_arrow_down, null), null);
        dateText.setOnClickListener(this::onDateFilterClick);
        deviceFilterIcon.setOnClickListener(this::onDeviceFilterClick);
        chipList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        chipList.setAdapter(chipAdapter);
        // selectedDevices is empty at this point, so the icon starts in its unselected look.
        updateFilterIcon();
    }

    private void onDateFilterClick(@SuppressWarnings("unused") @Nullable final View tv) {
        showDatePicker();
    }

    private void onDeviceFilterClick(@SuppressWarnings("unused") @Nullable final View icon) {
        showDeviceDialog();
    }

    /**
     * Called when a chip is tapped; only the device side changes, so the date text is not redrawn.
     */
    private void removeDevice(@NonNull final DeviceKey device) {
        selectedDevices.remove(device);
        refreshChips();
        updateFilterIcon();
        notifyFilterChanged();
    }


    /**
     * Receives the dialog's chosen bounds; passing null for either bound makes the text read all
     * time.
     */
    private void setDateRange(@Nullable final Long startDate, @Nullable final Long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        updateDateText();
        notifyFilterChanged();
    }

    /**
     * Replaces the whole selection with the confirmed set and keeps that set's iteration order.
     */
    private void applyDeviceSelection(@NonNull final LinkedHashSet<DeviceKey> selection) {
        selectedDevices.clear();
        selectedDevices.addAll(selection);
        refreshChips();
        updateFilterIcon();
        notifyFilterChanged();
    }

    private void showDatePicker() {
        if (sourceTrips.isEmpty()) {
            return;
        }
        final Context context = getContext();
        if (dateRangePicker == null) {
            dateRangePicker = new DateFilterDialog(context);
            dateRangePicker.setSelectionListener(this::setDateRange);
        }
        // The dialog is reused, so it is re-seeded on every open; this also reflects a range
        // cleared by setSourceTrips.
        dateRangePicker.setSelection(startDate, endDate);
        dateRangePicker.show();
    }

    private void showDeviceDialog() {
        if (sourceDevices.isEmpty()) {
            return;
        }
        final Context context = getContext();
        if (deviceFilterPicker == null) {
            deviceFilterPicker = new DeviceFilterDialog(context);
            deviceFilterPicker.setOnConfirmListener(this::applyDeviceSelection);
        }
        // A copy is passed so the dialog cannot change selectedDevices directly; changes come back
        // only through applyDeviceSelection on confirm.
        deviceFilterPicker.bindData(sourceDevices, new LinkedHashSet<>(selectedDevices));
        deviceFilterPicker.show();
    }

    // Drops selected devices that no longer appear in the source trips.
    private void pruneSelectedDevices() {
        // Used as a key set; only containsKey is read.
        final Map<DeviceKey, Boolean> validDevices = new HashMap<>();
        for (final DeviceTripItem item : sourceDevices) {
            validDevices.put(item.key, Boolean.TRUE);
        }
        // Stale keys are collected first and removed afterwards, because removing from the
        // LinkedHashSet while iterating over it would throw ConcurrentModificationException.
        final LinkedHashSet<DeviceKey> invalidSelections = new LinkedHashSet<>();
        for (final DeviceKey selected : selectedDevices) {
            if (!validDevices.containsKey(selected)) {
                invalidSelections.add(selected);
            }
        }
        selectedDevices.removeAll(invalidSelections);
    }

    /**
     * Builds one chip per selected key, in selection order, labelled with the device name from
     * sourceDevices. A key missing from sourceDevices falls back to its device id. The
     * RecyclerView is hidden when there are no chips.
     */
    private void refreshChips() {
        final Map<DeviceKey, String> labels = new HashMap<>();
        for (final DeviceTripItem item : sourceDevices) {
            labels.put(item.key, item.name);
        }
        final List<DeviceChipAdapter.ChipItem> chipItems = new ArrayList<>();
        for (final DeviceKey key : selectedDevices) {
            String label = labels.get(key);
            if (label == null) {
                label = key.getDeviceId();
            }
            // ChipItem is an inner class of the adapter, so it needs an enclosing adapter
            // instance.
            chipItems.add(chipAdapter.new ChipItem(key, label));
        }
        chipAdapter.setItems(chipItems);
        chipList.setVisibility(chipItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Converts both bounds to local dates in the device time zone. If they fall on the same local
     * day, a single ISO date (yyyy-MM-dd) is shown; otherwise the date_range template is filled
     * through its startDate and endDate placeholders.
     */
    private void updateDateText() {
        if (startDate == null || endDate == null) {
            dateText.setText(R.string.app_all_time);
            return;
        }
        final ZoneId zone = ZoneId.systemDefault();
        final LocalDate start = Instant.ofEpochMilli(startDate)
                .atZone(zone)
                .toLocalDate();
        final LocalDate end = Instant.ofEpochMilli(endDate)
                .atZone(zone)
                .toLocalDate();
        if (start.equals(end)) {
            dateText.setText(start.toString());
        } else {
            final String formattedDateRange = StringFormatKt.formatAppString(R.string.date_range,
                    MapUtils.mapOf("startDate", start.toString(), "endDate", end.toString()));
            dateText.setText(formattedDateRange);
        }
    }

    private void updateFilterIcon() {
        // The highlighted icon signals that at least one device is selected.
        deviceFilterIcon.setImageResource(selectedDevices.isEmpty() ? com.mibetro.midrive.base.R.drawable.ic_nav_filter4 : com.mibetro.midrive.base.R.mipmap.nav_filter_hightlight4_normal);
    }

    private void notifyFilterChanged() {
        if (onTripFilterChanged != null) {
            // The device list is copied so the listener's snapshot does not change with later
            // edits to the selection.
            onTripFilterChanged.accept(new TripFilter(startDate, endDate, new ArrayList<>(selectedDevices)));
        }
    }

    /**
     * Static because it only holds the label view.
     */
    private static final class ChipViewHolder extends RecyclerView.ViewHolder {
        final TextView chipLabel;

        ChipViewHolder(@NonNull final View itemView) {
            super(itemView);
            chipLabel = itemView.findViewById(R.id.tvChipLabel);
        }
    }

    /**
     * Non-static so that chip clicks can call removeDevice on the enclosing filter view.
     */
    private final class DeviceChipAdapter extends RecyclerView.Adapter<ChipViewHolder> {
        private final List<ChipItem> chipItems = new ArrayList<>();

        void setItems(final List<ChipItem> items) {
            chipItems.clear();
            chipItems.addAll(items);
            // Every refresh replaces the whole list, so a full rebind is signalled.
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public ChipViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_trip_filter_device_chip, parent, false);
            return new ChipViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ChipViewHolder holder, final int position) {
            final ChipItem item = chipItems.get(position);
            holder.chipLabel.setText(item.label);
            // The listener is set again on every bind, so a recycled holder removes the item it
            // currently shows.
            holder.chipLabel.setOnClickListener(v -> onChipClick(item, v));
        }

        @Override
        public int getItemCount() {
            return chipItems.size();
        }

        private void onChipClick(ChipItem item, View v) {
            // removeDevice rebuilds the chips, which replaces this adapter's items.
            removeDevice(item.device);
        }

        final class ChipItem {
            final DeviceKey device;
            final String label;

            ChipItem(final DeviceKey device, final String label) {
                this.device = device;
                this.label = label;
            }
        }
    }
}
