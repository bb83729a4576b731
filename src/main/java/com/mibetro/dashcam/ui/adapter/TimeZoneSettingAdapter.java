/*
 * Builds a time zone settings screen from a list of SettingMenu entries. The TIME_ZONE entry
 * becomes a switch row that reflects HisiMenu's timezone flag. Every other entry becomes a row
 * holding a nested list of zone names loaded from resources. The switch row and each zone name
 * report taps through the same OnSettingClickListener, and the type argument (TYPE_TIME_ZONE or
 * TYPE_LIST) tells them apart. setMenus must be called before the list is laid out, because
 * counting and typing the rows both read menus directly.
 */
package com.mibetro.dashcam.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.view.NoRecyclerView;

import java.util.Arrays;
import java.util.List;

public class TimeZoneSettingAdapter extends RecyclerView.Adapter<TimeZoneSettingAdapter.SettingViewHolder> {

    /**
     * These values serve both as the view types from getItemViewType and as the type passed to
     * onItemClick.
     */
    public static final int TYPE_TIME_ZONE = 0;
    public static final int TYPE_LIST = 1;

    private Context context;
    private List<SettingMenu> menus;
    /**
     * Read only at bind time, so a change to its timezone shows once the switch row is rebound.
     */
    private HisiMenu hisiMenu;
    private OnSettingClickListener clickListener;

    public TimeZoneSettingAdapter(Context context, HisiMenu hisiMenu) {
        this.context = context;
        this.hisiMenu = hisiMenu;
    }

    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (getItemViewType(position) == TYPE_TIME_ZONE) {
            holder.title.setText(context.getString(R.string.time_zone_settings));
            holder.arrow.setVisibility(View.GONE);
            holder.switchButton.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // The switch image is open only when getTimezone() returns "1". Any other value,
            // including null, shows it closed.
            holder.switchButton.setImageResource("1".equals(hisiMenu.getTimezone()) ? com
                    .mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);

            // Reports the outer row position with TYPE_TIME_ZONE, so the listener knows the
            // position is not an index into the zone list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(TYPE_TIME_ZONE, v, position);
                    }
                }
            });
        } else {
            // A new inner adapter is built on every bind, so the zone names are reloaded from
            // resources each time this row is rebound.
            holder.recycleView.setHasFixedSize(true);
            holder.recycleView.setLayoutManager(new LinearLayoutManager(context));
            holder.recycleView.setAdapter(new TimeZoneAdapter(context));
        }
    }

    @Override
    @NonNull
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Two layouts are used: the standard settings row for the switch, and a layout holding a
        // nested list for everything else. SettingViewHolder looks up every view, so fields
        // missing from a layout stay null and are only used with their own type.
        if (viewType == TYPE_TIME_ZONE) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        } else {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any menu other than TIME_ZONE becomes a list row.
        if (menus.get(position).equals(SettingMenu.TIME_ZONE)) {
            return TYPE_TIME_ZONE;
        } else {
            return TYPE_LIST;
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    public static class SettingViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView arrow;
        private ImageView switchButton;
        private View divider;
        private NoRecyclerView recycleView;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.name);
            arrow = itemView.findViewById(R.id.list_arrow);
            switchButton = itemView.findViewById(R.id.btn_switch);
            divider = itemView.findViewById(R.id.divide);
            recycleView = itemView.findViewById(R.id.recycleView);
        }
    }

    public interface OnSettingClickListener {
        void onItemClick(int type, View view, int position);
    }

    public void setClickListener(OnSettingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Non-static so its rows can reach the outer clickListener. The position it reports is an
     * index into the time_zone_names array.
     */
    private class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> {
        private Context context;

        private List<String> zoneNameList;
        private List<String> zoneNames;
        private final String[] zoneValues;

        public TimeZoneAdapter(Context context) {
            this.context = context;

            // Arrays.asList returns a fixed-size view, so this name list cannot grow or shrink.
            zoneNames = Arrays.asList(context.getResources().getStringArray(R.array.time_zone_names));
            zoneValues = context.getResources().getStringArray(R.array.time_zone_values);
        }

        @Override
        public void onBindViewHolder(@NonNull final TimeZoneViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            String name = zoneNames.get(position);
            holder.title.setText(name);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(TYPE_LIST, v, position);
                    }
                }
            });
        }

        @Override
        @NonNull
        public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the platform's one-line list item, whose text view is android.R.id.text1.
            return new TimeZoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public int getItemCount() {
            return zoneNames.size();
        }

        public class TimeZoneViewHolder extends RecyclerView.ViewHolder {

            private TextView title;

            public TimeZoneViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
