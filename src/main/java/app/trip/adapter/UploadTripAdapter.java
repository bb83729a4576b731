/*
 * Lists trips that have not been uploaded, grouped by day with a date header per DayGroup, one
 * child row per TripItem, and an empty view when there are none. setTrips stores the list and
 * refreshes the adapter. Each child row shows distance, an HH:mm time range, duration and average
 * speed, and wires its upload button. A tap passes that row's ListBean to the Consumer set through
 * setUploadListener, if one is set.
 */
package app.trip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.UnitManager;

import java.util.List;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

//未上传-列表
public class UploadTripAdapter extends com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter {
    public UploadTripAdapter(Context context) {
        super(context);
    }

    /**
     * Null until setTrips is called; the counts treat null as empty, but header and child binding
     * index it directly.
     */
    private List<TravelActivity.DayGroup> trips;

    /**
     * Read at tap time, so a listener set after rows are bound still receives taps; while it is
     * null, taps are ignored.
     */
    private Consumer<WheelPathReDesignBean.ListBean> uploadListener;

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group has a header; with no list there are zero groups.
        return true;
    }

    public void setTrips(List<TravelActivity.DayGroup> trips) {
        this.trips = trips;
        notifyDataChanged();
    }


    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_upload_trip;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder h, int groupPosition, int childPosition) {
        TravelActivity.TripItem item = trips.get(groupPosition).items.get(childPosition);
        WheelPathReDesignBean.ListBean apiBean = item.getItem();

        // Divided by 1000 to give km, e.g. 5400 becomes 5.4.
        double km = apiBean.getDistance() / 1000.0;

        Long startTs = apiBean.getStartTs();
        long endTs = apiBean.getEndTs();
        // startTs is unboxed here; both timestamps are divided by 1000 before hoursBetween.
        double hours = DateUtils.hoursBetween(startTs / 1000, endTs / 1000);

        // Truncating cast: 5.4 km over 0.25 h gives 21.6, shown as 21; zero hours gives Infinity
        // (Integer.MAX_VALUE), or NaN for zero distance (0).
        int kmPerHour = (int) (km / hours); // 每小时公里数
        // The time range is two HH:mm strings joined by a dash, e.g. 08:15-09:40; Locale.ENGLISH
        // keeps a dot decimal separator for the distance.
        h.setText(R.id.tvKm, String.format(java.util.Locale.ENGLISH, "%.1f", UnitManager.INSTANCE.toCurrentUnit(km)))
                .setText(R.id.tvUnit, UnitManager.INSTANCE.getCurrentUnitLabel(false))
                .setText(R.id.tvTimeQuantum, AppUtils.formatDate(mContext, startTs, "HH:mm") + "-" + AppUtils.formatDate(mContext, endTs, "HH:mm"))
                .setText(R.id.tvTimeLong, DateUtils.formatDuration(startTs, endTs))
                .setText(R.id.tvAvgSpeed, UnitManager.INSTANCE.formatDistance(kmPerHour, true));
        TextView clBtn = h.get(R.id.tvUpload);
        // Each bind replaces the click listener with one that captures this row's ListBean, so a
        // recycled view reports the trip it currently shows.
        clBtn.setOnClickListener(v -> onUploadClick(apiBean, v));

    }

    private void onUploadClick(WheelPathReDesignBean.ListBean item, View v) {
        if (uploadListener != null) { uploadListener.accept(item); }
    }

    public void setUploadListener(Consumer<WheelPathReDesignBean.ListBean> listener) {
        this.uploadListener = listener;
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
    public View getEmptyView(ViewGroup children) {
        // Inflated without attaching to the parent, with the non-transparent empty-trips icon and
        // the trip_list_empty text.
        View view = LayoutInflater.from(children.getContext()).inflate(R.layout.view_empty_common, children, false);
        ((ImageView) view.findViewById(R.id.ivIcon)).setImageDrawable(ResourcesCompat.getDrawable(children.getResources(), R.mipmap.ic_empty_state_trips, null));
        ((TextView) view.findViewById(R.id.tvMsg)).setText(children.getContext().getString(R.string.trip_list_empty));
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
