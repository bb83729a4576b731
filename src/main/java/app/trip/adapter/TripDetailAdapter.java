/*
 * Renders trips grouped by day in a grouped RecyclerView: each DayGroup becomes a header showing
 * its date, followed by one child row per TripItem, with no footers. setTrips swaps in the list
 * and refreshes the adapter. The group, child and header callbacks then read from that one shared
 * trips field by group and child index. Each child row derives distance, time span, duration,
 * average speed and device name from the item's ListBean, and the very last row of the list swaps
 * its line views.
 */
package app.trip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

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
public class TripDetailAdapter extends com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter {
    /**
     * Null until setTrips is called; the count methods treat null as zero groups, while the bind
     * methods index into it directly.
     */
    private List<TravelActivity.DayGroup> trips;

    public TripDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    /**
     * Keeps the given list reference rather than a copy and refreshes the whole adapter.
     */
    public void setTrips(List<TravelActivity.DayGroup> trips) {
        this.trips = trips;
        notifyDataChanged();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group gets a header once a list has been set.
        return trips != null;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_map_travel_details;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder h, int groupPosition, int childPosition) {
        TravelActivity.TripItem item = trips.get(groupPosition).items.get(childPosition);
        WheelPathReDesignBean.ListBean apiBean = item.getItem();

        // Distance is divided by 1000 to give km, e.g. 12500 becomes 12.5.
        double km = apiBean.getDistance() / 1000.0;

        Long startTs = apiBean.getStartTs();
        long endTs = apiBean.getEndTs();
        // startTs is a Long, so it is unboxed here and a null value would throw; both timestamps
        // are divided by 1000 before hoursBetween.
        double hours = DateUtils.hoursBetween(startTs / 1000, endTs / 1000);

        // The cast truncates: 12.5 km over 0.4 h gives 31.25, shown as 31; if hours is 0, the
        // division yields Infinity (cast to Integer.MAX_VALUE), or NaN for zero distance (cast to
        // 0).
        int kmPerHour = (int) (km / hours); // 每小时公里数

        String deviceName = TripDeviceUtils.getDeviceDisplayName(mContext, apiBean);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; the
        // device name row is hidden when the name is empty.
        h.setText(R.id.tvKm, String.format(java.util.Locale.ENGLISH, "%.1f", UnitManager.INSTANCE.toCurrentUnit(km)))
                .setText(R.id.tvUnit, UnitManager.INSTANCE.getCurrentUnitLabel(false))
                .setText(R.id.tvTimeQuantum, TripView.formatTimeRange(startTs, endTs))
                .setText(R.id.tvTimeLong, DateUtils.formatDuration(startTs, endTs))
                .setText(R.id.tvAvgSpeed, UnitManager.INSTANCE.formatDistance(kmPerHour, true))
                .setText(R.id.tvDeviceName, deviceName)
                .setVisible(R.id.tvDeviceName, TextUtils.isEmpty(deviceName) ? View.GONE : View.VISIBLE);
        String startPoi = apiBean.getStartPoi();
        String endPoi = apiBean.getEndPoi();
        // The address block shows only when both start and end POIs are non-empty.
        if (TextUtils.isEmpty(startPoi) || TextUtils.isEmpty(endPoi)) {
            h.setVisible(R.id.groupAddress, View.GONE);
        } else {
            h.setVisible(R.id.groupAddress, View.VISIBLE)
                    .setText(R.id.tvStartAddress, startPoi)
                    .setText(R.id.tvEndAddress, endPoi);
        }
        // Only the last child of the last group hides line and shows line2.
        if (groupPosition == trips.size() - 1 && childPosition == trips.get(groupPosition).items.size() - 1) {
            h.setVisible(R.id.line, View.GONE)
                    .setVisible(R.id.line2, View.VISIBLE);
        }

    }


    @Override
    public void onBindFooterViewHolder(BaseViewHolder h, int groupPosition) {
        // footer 不需要
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return trips != null ? trips.get(groupPosition).getItemCount() : 0;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder h, int groupPosition) {
        h.setText(R.id.tvTitle, trips.get(groupPosition).date);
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
