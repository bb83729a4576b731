/*
 * Shows a bottom-sheet filter where the user picks cloud-gallery devices and an optional month
 * range, then hands the choice to a listener. setDevices fills the shared items list, which the
 * inner adapter renders as a header row, one row per device and a date footer; while collapsed,
 * only the first five devices appear. Row clicks, the expand icon and the date pickers in the view
 * holder change the dialog's own fields (each item's selected flag, expanded, startTime, endTime)
 * and refresh the adapter. The bottom buttons either reset those fields or validate them, report
 * the selection through OnFilterConfirmListener and dismiss.
 */
package com.mibetro.midrive.app.view;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CloudGalleryFilterDialog extends BaseBottomDialog implements View.OnClickListener {
    private final CustomActivity activity;
    /**
     * Formats startTime and endTime for the footer's date labels.
     */
    private final SimpleDateFormat dateFormat;
    private View leftButton;
    private View rightButton;
    private OnFilterConfirmListener filterListener;
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    /**
     * Every device passed to setDevices, in order, each with its own selection flag; the confirm
     * step reads selections only from here.
     */
    private final List<SelectableDevice> items = new ArrayList<>();
    /**
     * Either items itself or a subList view of its first five entries, so both hold the same
     * SelectableDevice objects and selections made while collapsed persist.
     */
    private List<SelectableDevice> visibleItems = new ArrayList<>();
    /**
     * When false the adapter shows visibleItems, when true all of items; toggled by the header's
     * expand icon.
     */
    private boolean expanded;
    /**
     * Epoch millis of the chosen range, null meaning no date filter; the first pick on either date
     * fills both, and the reset button clears both, so the two are either both null or both set.
     */
    private Long startTime;
    private Long endTime;

    public CloudGalleryFilterDialog(CustomActivity activity, SimpleDateFormat dateFormat) {
        super(activity);
        this.activity = activity;
        this.dateFormat = dateFormat;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cloud_gallery_filter_titel;
    }

    @Override
    public void initView(Window window) {
        bindViews(window);
    }

    /**
     * The adapter is created here, so the click handlers that notify it depend on initView having
     * run first.
     */
    private void bindViews(Window window) {
        window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        leftButton = window.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = window.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        recyclerView = window.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The left button clears every filter but leaves the dialog open.
        if (v.getId() == R.id.btn_left) {
            startTime = null;
            endTime = null;
            for (SelectableDevice item : items) {
                item.selected = false;
            }
            adapter.notifyDataSetChanged();
        } else {
            // A range whose start lies after its end, for example start month 5 and end month 3 of
            // one year, is rejected and the dialog stays open.
            if (startTime != null && endTime != null && startTime > endTime) {
                activity.showSnack(activity.getString(R.string.cloud_gallery_select_date_err));
                return;
            }
            List<CloudGalleryDevice> selected = new ArrayList<>();
            for (SelectableDevice item : items) {
                if (item.selected) {
                    selected.add(item.device);
                }
            }
            // Because the dates are set and cleared together, a null startTime means no range;
            // confirming needs a range or at least one device, otherwise a hint is shown.
            if (startTime == null && selected.size() == 0) {
                activity.showSnack(activity.getString(R.string.cloud_gallery_select_one));
                return;
            } else {
                // The listener gets the selected devices in list order and the possibly null
                // times; the dialog closes even when no listener is set.
                if (filterListener != null) {
                    filterListener.onConfirm(selected, startTime, endTime);
                }
                dismiss();
            }
        }
    }

    /**
     * Replaces the device list and drops any earlier selection; with five or more devices the list
     * starts collapsed, with fewer the whole list is visible and expanded is left as it was.
     * Nothing here notifies the adapter.
     */
    public void setDevices(List<CloudGalleryDevice> devices) {
        items.clear();
        for (CloudGalleryDevice d : devices) {
            SelectableDevice item = new SelectableDevice(d, false);
            items.add(item);
        }
        if (items.size() >= 5) {
            // subList returns a view backed by items, not a copy.
            visibleItems = items.subList(0, 5);
            expanded = false;
        } else {
            visibleItems = items;
        }
    }

    public void setFilterListener(OnFilterConfirmListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Pairs a device with its checked state for this dialog.
     */
    private static class SelectableDevice {
        public CloudGalleryDevice device;
        public boolean selected;

        public SelectableDevice(CloudGalleryDevice device, boolean selected) {
            this.device = device;
            this.selected = selected;
        }
    }

    public interface OnFilterConfirmListener {
        void onConfirm(List<CloudGalleryDevice> devices, Long startTime, Long endTime);
    }

    /**
     * Adds 10dp above and below each device row (view type 3) and no spacing around the header or
     * footer.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            LinearLayoutManager layoutmanager = (LinearLayoutManager) parent.getLayoutManager();
            FilterAdapter filterAdapter = (FilterAdapter) parent.getAdapter();
            if (layoutmanager != null && filterAdapter != null
                    && filterAdapter.getItemViewType(layoutmanager.getPosition(view)) == 3) {
                outRect.set(0, (int) DensityUtils.dpToPx(activity.getResources(), 10.0F), 0, (int) DensityUtils.dpToPx(activity.getResources(), 10.0F));
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Position 0 is the header, positions 1 to n map to items.get(position - 1), and the last
     * position is the date footer; with no devices the count is 2 and only header and footer
     * appear.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        // 1: header, 2: date range footer, 3: device item
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            // Dispatches on position the same way getItemViewType does, so the two must stay in
            // step.
            if (position == 0) {
                holder.bindExpandIcon(items.size());
            } else if (position == getItemCount() - 1) {
                holder.bindDateViews();
            } else {
                holder.bindDevice(items.get(position - 1));
            }
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter_header, parent, false);
            } else if (viewType == 3) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter, parent, false);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter_bottom, parent, false);
            }
            return new FilterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Example: 8 devices collapsed gives 5 + 2 = 7 rows, expanded gives 8 + 2 = 10.
            // Because visibleItems is a prefix of items, position - 1 indexes items correctly in
            // both modes.
            int size = expanded ? items.size() : visibleItems.size();
            return size + 2;
        }
    }


    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView expandIcon;
        private final TextView deviceName;
        private final TextView startTimeView;
        private final TextView endTimeView;

        /**
         * One holder class serves all three row layouts; a view whose id is absent from the
         * inflated layout stays null and gets no listener. The whole row is also a click target,
         * which onClick acts on only for device rows.
         */
        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            expandIcon = itemView.findViewById(R.id.expand);
            deviceName = itemView.findViewById(R.id.text);

            startTimeView = itemView.findViewById(R.id.time_start);
            endTimeView = itemView.findViewById(R.id.time_end);
            if (expandIcon != null) {
                expandIcon.setOnClickListener(this);
            }
            if (startTimeView != null) {
                startTimeView.setOnClickListener(this);
            }
            if (endTimeView != null) {
                endTimeView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * An unset time shows placeholder text in the tertiary colour; a set one shows the
         * formatted time in the primary colour.
         */
        public void bindDateViews() {
            startTimeView.setText(startTime == null ? activity.getString(com.mibetro.midrive.base.R.string.base_start) : dateFormat.format(new Date(startTime)));
            startTimeView.setTextColor(ContextCompat.getColor(activity, startTime == null ? R.color.textColorTertiary : R.color.textColorPrimary));

            endTimeView.setText(endTime == null ? activity.getString(com.mibetro.midrive.base.R.string.base_end) : dateFormat.format(new Date(endTime)));
            endTimeView.setTextColor(ContextCompat.getColor(activity, endTime == null ? R.color.textColorTertiary : R.color.textColorPrimary));

        }

        /**
         * The expand icon appears only with at least five devices, and its arrow points up while
         * expanded.
         */
        public void bindExpandIcon(int itemCount) {
            if (itemCount >= 5) {
                expandIcon.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(expanded ? R.mipmap.ic_cloud_gallery_expand_up : R.mipmap.ic_cloud_gallery_expand_down);
            } else {
                expandIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Selection drives text colour and background. The label is the device id when type or
         * module is missing; otherwise it is the plugin's name for this device id if non-empty,
         * else the plugin's own name, and it is empty when no plugin matches the type.
         */
        public void bindDevice(SelectableDevice item) {
            deviceName.setTextColor(ContextCompat.getColor(activity, item.selected ? R.color.textColorPrimary : R.color.textColorTertiary));
            deviceName.setBackgroundResource(item.selected ? R.drawable.bg_color_accent_alph10_radius_20dp : R.drawable.bg_f7f7f7_radius_20dp);
            Integer dt = item.device.getDeviceType();
            Integer dm = item.device.getDeviceModule();
            if (dt == null || dm == null) {
                deviceName.setText(item.device.getDeviceId());
            } else {
                DeviceType dType = new DeviceType();
                dType.setType(dt);
                dType.setModule(dm);
                CharSequence deviceNameText = "";
                IPlatformPlugin targetPlugin = AppUtils.findPluginForDevice(activity, dType);
                if (targetPlugin != null) {
                    PlatformDevice device = targetPlugin.getDevice(item.device.getDeviceId());
                    if (device != null && !TextUtils.isEmpty(device.getName())) {
                        deviceNameText = device.getName();
                    } else {
                        deviceNameText = targetPlugin.getPluginName();
                    }
                }
                deviceName.setText(deviceNameText);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.expand) {
                // Flipping expanded changes getItemCount, so the whole list is refreshed rather
                // than one row.
                expanded = !expanded;
                adapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.time_start) {
                TimeFilterDialog dialog = new TimeFilterDialog(activity);
                dialog.setTitle(activity.getString(R.string.cloud_gallery_select_date));
                // The picker opens on the current time while no start is set, otherwise on the
                // start month.
                dialog.setSelectedDate(startTime == null ? System.currentTimeMillis() : startTime);
                dialog.setOnDateSetListener(new TimeFilterDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month) {
                        Calendar calendar = Calendar.getInstance();
                        // The picker's month is 1-based and Calendar's is 0-based, hence month -
                        // 1; this yields the first day of the month at 00:00:00.
                        calendar.set(year, month - 1, 1, 0, 0, 0);
                        // On a first pick the end is filled to the close of the same month, so
                        // picking month 3 selects all of month 3; later picks move only the start.
                        if (startTime == null) {
                            startTime = calendar.getTimeInMillis();
                            // clear resets every field, milliseconds included, before the
                            // next-month boundary is set; a month index of 12 rolls over to
                            // January of the next year under Calendar's default lenient mode.
                            calendar.clear();
                            // end of the chosen month: one second before the next month starts
                            calendar.set(year, month, 1, 0, 0, 0);
                            endTime = calendar.getTimeInMillis() - 1000;
                        } else {
                            startTime = calendar.getTimeInMillis();
                        }
                        // Only the footer row, which owns this click, is redrawn.
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                });
                dialog.show();
            } else if (v.getId() == R.id.time_end) {
                TimeFilterDialog dialog = new TimeFilterDialog(activity);
                dialog.setTitle(activity.getString(R.string.cloud_gallery_select_date));
                dialog.setSelectedDate(endTime == null ? System.currentTimeMillis() : endTime);
                dialog.setOnDateSetListener(new TimeFilterDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month) {
                        Calendar calendar = Calendar.getInstance();
                        // The end boundary is the first instant of the following month, with
                        // December mapped to January of year + 1 explicitly.
                        if (month == 12) {
                            calendar.set(year + 1, 0, 1, 0, 0, 0);
                        } else {
                            calendar.set(year, month, 1, 0, 0, 0);
                        }
                        // On a first pick the start is filled to the first day of the same month;
                        // later picks move only the end. Example: picking month 6 gives a start of
                        // the 1st of month 6 at 00:00:00 and an end of 23:59:59 on its last day.
                        if (endTime == null) {
                            endTime = calendar.getTimeInMillis() - 1000;
                            calendar.clear();
                            calendar.set(year, month - 1, 1, 0, 0, 0);
                            startTime = calendar.getTimeInMillis();
                        } else {
                            endTime = calendar.getTimeInMillis() - 1000;
                        }
                        adapter.notifyItemChanged(getBindingAdapterPosition());
                    }
                });
                dialog.show();
            } else if (getItemViewType() == 3) {
                // Device rows sit one position after their index in items because of the header.
                items.get(getBindingAdapterPosition() - 1).selected = !items.get(getBindingAdapterPosition() - 1).selected;
                adapter.notifyItemChanged(getBindingAdapterPosition());
            }
        }
    }
}
