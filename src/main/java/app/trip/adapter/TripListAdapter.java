/*
 * Renders trips grouped by day as a dated list: a date header per DayGroup, one child row per
 * TripItem, and an empty view when there are no trips. A showItems flag, changed through
 * setShowItems, turns every header off without touching the child rows. Both setters refresh the
 * adapter. Children read distance, time span, duration, speed, device name and addresses from each
 * item's ListBean, and headers also get a fixed light background color.
 */
package app.trip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.TripDeviceUtils;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.UnitManager;

import java.util.List;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * 轨迹列表：按日期分组渲染
 */
public class TripListAdapter extends com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter {
    /**
     * Shared by every callback; null means zero groups and zero children in the count methods.
     */
    private List<TravelActivity.DayGroup> trips;

    /**
     * Starts true, so headers show by default.
     */
    private boolean showItems = true;

    public TripListAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    public void setTrips(List<TravelActivity.DayGroup> trips) {
        this.trips = trips;
        notifyDataChanged();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // With showItems false no group has a header, but getChildrenCount still returns the rows,
        // so children stay listed.
        if (!showItems) {
            return false;
        }
        // Headers exist only for indexes inside a non-null list.
        if (trips == null || groupPosition < 0 || groupPosition >= trips.size()) { return false; }
        return true;
    }

    public void setShowItems(boolean showItems) {
        // notifyDataChanged runs only when the value actually changes, so repeating the same value does nothing.
        if (this.showItems != showItems) {
            this.showItems = showItems;
            notifyDataChanged();
        }
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_map_all_travel_details;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder h, int groupPosition, int childPosition) {
        TravelActivity.TripItem item = trips.get(groupPosition).items.get(childPosition);
        WheelPathReDesignBean.ListBean apiBean = item.getItem();

        // Divided by 1000 to give km, e.g. 8000 becomes 8.0 before conversion to the current unit.
        double km = apiBean.getDistance() / 1000.0;

        Long startTs = apiBean.getStartTs();
        long endTs = apiBean.getEndTs();
        // startTs is a Long and is unboxed here; both timestamps are divided by 1000 for
        // hoursBetween.
        double hours = DateUtils.hoursBetween(startTs / 1000, endTs / 1000);

        // Truncating cast: 8 km over 0.75 h gives 10.67, shown as 10; zero hours gives Infinity
        // (Integer.MAX_VALUE), or NaN for zero distance (0).
        int kmPerHour = (int) (km / hours); // 每小时公里数

        String deviceName = TripDeviceUtils.getDeviceDisplayName(mContext, apiBean);

        // Locale.ENGLISH fixes the dot as the decimal separator; tvDeviceName gets the name, but
        // its visibility is left as the layout sets it.
        h.setText(R.id.tvKm, String.format(java.util.Locale.ENGLISH, "%.1f", UnitManager.INSTANCE.toCurrentUnit(km)))
                .setText(R.id.tvUnit, UnitManager.INSTANCE.getCurrentUnitLabel(false))
                .setText(R.id.tvTimeQuantum, TripView.formatTimeRange(startTs, endTs))
                .setText(R.id.tvTimeLong, DateUtils.formatDuration(startTs, endTs))
                .setText(R.id.tvDeviceName, deviceName)
                .setText(R.id.tvAvgSpeed, UnitManager.INSTANCE.formatDistance(kmPerHour, true));
        String startPoi = apiBean.getStartPoi();
        String endPoi = apiBean.getEndPoi();
        // Both POIs must be non-empty for the address group to show.
        if (TextUtils.isEmpty(startPoi) || TextUtils.isEmpty(endPoi)) {
            h.setVisible(R.id.groupAddress, View.GONE);
        } else {
            h.setVisible(R.id.groupAddress, View.VISIBLE).setText(R.id.tvStartAddress, startPoi).setText(R.id.tvEndAddress, endPoi);
        }
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Returns the base class's view type unchanged.
        return super.getChildViewType(groupPosition, childPosition);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder h, int groupPosition) {
        // footer 不需要
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards a null list and a null group, but groupPosition must still be within range.
        return (trips != null && trips.get(groupPosition) != null) ? trips.get(groupPosition).getItemCount() : 0;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder h, int groupPosition) {
        // An out-of-range index or a missing list leaves the header unbound.
        if (trips == null || groupPosition < 0 || groupPosition >= trips.size()) { return; }
        h.setText(R.id.tvTitle, trips.get(groupPosition).date);
        h.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.bg_f7f7f7, null));
    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        // Inflated without attaching to parent; it uses the transparent empty-trips icon and the
        // trip_list_empty text.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_common, parent, false);
        ((ImageView) view.findViewById(R.id.ivIcon)).setImageDrawable(ResourcesCompat.getDrawable(parent.getResources(), R.mipmap.ic_empty_state_trips_transparent, null));
        ((TextView) view.findViewById(R.id.tvMsg)).setText(parent.getContext().getString(R.string.trip_list_empty));
        return view;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return trips != null ? trips.size() : 0;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_wheel_path_date_title;
    }

}
