/*
 * Shows a peek panel with the newest trip in detail (user, device name, distance, time range,
 * average speed, duration, addresses) above a list of older trips grouped by day. setListData
 * binds the first trip through bindTrip, reloads the unuploaded GPS records, and groups the
 * remaining trips into DayGroup entries for TripDetailAdapter. A child click maps back through
 * tripGroups to its trip. Clicks on the upload row and on the trip row are forwarded to Boolean
 * consumers, and when the window gains focus the panel reports its peek height to a consumer.
 * Static helpers turn start and end timestamps into date and time range text using the application
 * context.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.trip.adapter.TripDetailAdapter;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class TripView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "TripView";
    private CircleImageView avatarView;
    private TextView deviceNameText;
    private TextView mileageText;
    private TextView userNameText;
    private TextView dateTimeText;
    private TextView averageSpeedText;
    private TextView durationText;
    private TextView highSpeedText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView distanceDescText;
    private ConstraintLayout addressLayout;
    private Group gradientGroup;
    private RelativeLayout uploadLayout;
    private TextView tipsText;
    private RelativeLayout tripLayout;
    private TripDetailAdapter tripAdapter;

    private Context context;
    /**
     * The click handler indexes this list with adapter group and child positions, so it must match
     * what was last passed to setTrips.
     */
    private final List<TravelActivity.DayGroup> tripGroups = new ArrayList<>();
    /**
     * Unuploaded GPS records for the current user, reloaded by resetUploadState and checked in
     * setListData.
     */
    private List<DBGpsInfo> gpsInfos;
    private ConstraintLayout topLayout;
    private Consumer<Integer> peekHeightConsumer;
    private Consumer<Boolean> allTripsListener;
    private Consumer<Boolean> uploadTripsListener;
    private Consumer<WheelPathReDesignBean.ListBean> onTripItemClickListener;

    public TripView(@NonNull final Context context) {
        this(context, null);
    }

    public TripView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here. context is stored before bindViews because bindViews
     * and resetUploadState use it. Inflating with this as the root attaches the layout to this
     * view.
     */
    public TripView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bindViews(LayoutInflater.from(context).inflate(com.mibetro.midrive.app.R.layout.view_trip_peek_view, this));
    }

    /**
     * A new day group starts whenever a trip's date string differs from that of the previous
     * group, so same-day trips are merged only when they are adjacent. For example, days D1, D1,
     * D2, D1 give three groups: [D1 x2], [D2], [D1].
     */
    private void groupTrips(final List<WheelPathReDesignBean.ListBean> trips) {
        tripGroups.clear();

        TravelActivity.DayGroup currentDayGroup = null;

        for (final WheelPathReDesignBean.ListBean trip : trips) {
            // A DayGroup is built for every trip just to compute its date; it is kept only when it
            // starts a new day.
            final TravelActivity.DayGroup dayGroup = new TravelActivity.DayGroup(context, trip.getStartTs());
            final String date = dayGroup.getDate();

            if (currentDayGroup == null || !currentDayGroup.getDate().equals(date)) {
                currentDayGroup = dayGroup;
                tripGroups.add(currentDayGroup);
            }

            // The new TripItem is not stored here; it receives currentDayGroup, and the click
            // handler later reads children from that group's items.
            new TravelActivity.TripItem(currentDayGroup, trip);
        }
    }

    /**
     * The comparison uses the formatted date strings. Same-day trips produce one line, "date start
     * - end"; otherwise the start date and time end in a dash and the end date and time follow on
     * a second line.
     */
    public static String formatDateRange(Long startTime, Long endTime) {
        Context context = BaseApplication.getAppContext();
        String startDate = AppUtils.formatDate(context, startTime, context.getString(R.string.date_format_yyyyMMdd));
        String endDate = AppUtils.formatDate(context, endTime, context.getString(R.string.date_format_yyyyMMdd));
        final String startTimeStr = AppUtils.formatDate(context, startTime, "HH:mm");
        final String endTimeStr = AppUtils.formatDate(context, endTime, "HH:mm");
        if (startDate.equals(endDate)) {
            return startDate + " " + startTimeStr + " - " + endTimeStr;
        }
        return startDate + " " + startTimeStr + "-" + "\n" + endDate + " " + endTimeStr;
    }

    public static String formatTimeRange(Long startTime, Long endTime) {
        Context context = BaseApplication.getAppContext();
        final String startTimeStr = AppUtils.formatDate(context, startTime, "HH:mm");
        final String endTimeStr = AppUtils.formatDate(context, endTime, "HH:mm");
        // In right-to-left locales the string is built end first, so the visual order still reads
        // start to end.
        return SystemUtils.isRtl()? endTimeStr + "-" + startTimeStr : startTimeStr + "-" + endTimeStr;
    }

    private void bindViews(View view) {
        avatarView = view.findViewById(com.mibetro.midrive.app.R.id.ivAvatar);
        deviceNameText = view.findViewById(com.mibetro.midrive.app.R.id.tvDeviceName);
        mileageText = view.findViewById(com.mibetro.midrive.app.R.id.tv_mileage);
        userNameText = view.findViewById(com.mibetro.midrive.app.R.id.tvUserName);
        dateTimeText = view.findViewById(com.mibetro.midrive.app.R.id.tv_date_time);
        averageSpeedText = view.findViewById(com.mibetro.midrive.app.R.id.tv_average_speed);
        durationText = view.findViewById(com.mibetro.midrive.app.R.id.tv_duration);
        highSpeedText = view.findViewById(com.mibetro.midrive.app.R.id.tv_high_speed);
        startAddressText = view.findViewById(com.mibetro.midrive.app.R.id.tvStartAddress);
        endAddressText = view.findViewById(com.mibetro.midrive.app.R.id.tvEndAddress);

        // Unit labels are set only here, so a later unit change shows only when the view is built
        // again.
        final TextView kmText = view.findViewById(com.mibetro.midrive.app.R.id.tvKm);
        final TextView tvAvgSpeedUnit = view.findViewById(com.mibetro.midrive.app.R.id.tvAvgSpeedUnit);
        final TextView tvKmDescEnd = view.findViewById(com.mibetro.midrive.app.R.id.tvKmDescEnd);

        UnitManager unitManager = UnitManager.INSTANCE;
        kmText.setText(unitManager.getCurrentUnitLabel(false));
        tvAvgSpeedUnit.setText(unitManager.getCurrentUnitLabel(true));
        tvKmDescEnd.setText(unitManager.getCurrentUnitLabel(true));

        addressLayout = view.findViewById(com.mibetro.midrive.app.R.id.clAddress);
        distanceDescText = view.findViewById(com.mibetro.midrive.app.R.id.tvDistanceDesc);
        gradientGroup = view.findViewById(com.mibetro.midrive.app.R.id.groupGradient);

        uploadLayout = view.findViewById(com.mibetro.midrive.app.R.id.rlTripUpload);
        tipsText = view.findViewById(com.mibetro.midrive.app.R.id.tvTips);
        tripLayout = view.findViewById(com.mibetro.midrive.app.R.id.rlTrip);
        RecyclerView recycleView = view.findViewById(com.mibetro.midrive.app.R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        recycleView.setAdapter(tripAdapter = new TripDetailAdapter(context));
        // This must run after tripLayout is found, because it reads tripLayout's layout params.
        resetUploadState();
        tripAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter groupedAdapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // The adapter positions index straight into tripGroups and then into that group's
                // items.
                TravelActivity.TripItem tripItem = tripGroups.get(groupPosition).items.get(childPosition);
                if (onTripItemClickListener != null) {
                    onTripItemClickListener.accept(tripItem.getItem());
                }
            }
        });
        uploadLayout.setOnClickListener(this);
        tripLayout.setOnClickListener(this);
        topLayout = view.findViewById(com.mibetro.midrive.app.R.id.top);
    }

    /**
     * Reloads gpsInfos for the logged-in user, then hides the upload row and sets the trip row's
     * top margin to 0 on its existing params object.
     */
    private void resetUploadState() {
        gpsInfos = DbService.getInstance(context).getUnuploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tripLayout.getLayoutParams();
        uploadLayout.setVisibility(View.GONE);
        layoutParams.topMargin = 0;
    }

    public void bindTrip(WheelPathReDesignBean.ListBean trip) {
        DataManager dataManager = DataManager.getInstance(context);

        // The account user info and the account user are each null-checked before their fields are
        // read, so a missing account leaves the values null.
        String faceImageUrl = dataManager.getAccountUserInfo() != null ? dataManager.getAccountUserInfo().getFaceImageUrl() : null;
        String nickName = dataManager.getAccountUser() != null ? dataManager.getAccountUser().getNickName() : null;
        String userName = dataManager.getAccountUser() != null ? dataManager.getAccountUser().getUserName() : null;
        // When there is no face URL the avatar is left untouched, so it keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(faceImageUrl)) {
            ImageUtils2.displayUrl(avatarView, faceImageUrl, com.mibetro.midrive.app.R.mipmap.ic_avatar_default);
        }
        // Nickname wins over username, and the text is cleared when both are empty so a previous
        // user's name does not linger.
        if (!TextUtils.isEmpty(nickName)) {
            userNameText.setText(nickName);
        } else if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        } else {
            userNameText.setText("");
        }

        DeviceType type = new DeviceType();
        type.setType(trip.getDeviceType());
        type.setModule(trip.getDeviceModule());
        // A device plugin, found by type and module, supplies the name; without one, only
        // categories 1 to 3 map to built-in strings, and any other category leaves the previous
        // text.
        IPlatformPlugin plugin = AppUtils.findPluginForDevice(context, type);
        if (plugin != null) {
            deviceNameText.setText(plugin.getDeviceNameById(Long.valueOf(trip.getDeviceChannel()), trip.getDeviceId()));
        } else {
            switch (trip.getDeviceCategory()) {
                case 1://dc
                    deviceNameText.setText(context.getString(com.mibetro.midrive.app.R.string.dash_cam));
                    break;
                case 2://ec
                    deviceNameText.setText(context.getString(com.mibetro.midrive.app.R.string.smart_electrocar));
                    break;
                case 3://mc
                    deviceNameText.setText(context.getString(com.mibetro.midrive.app.R.string.plugin_select_device_type_smartmirror));
                    break;
                default:
                    break;
            }
        }

        // The raw distance is divided by 1000 before unit conversion and formatted with one
        // decimal; the English locale forces a dot separator. For example, 12345 gives 12.345,
        // shown as "12.3" before conversion.
        double distance = trip.getDistance() / 1000.0;
        mileageText.setText(String.format(Locale.ENGLISH, "%.1f", UnitManager.INSTANCE.toCurrentUnit(distance)));

        Long startTime = trip.getStartTs();
        Long endTime = trip.getEndTs();
        AppLogger.debugTag(TAG, " " + formatDateRange(startTime, endTime));
        dateTimeText.setText(formatDateRange(startTime, endTime));

        // Hours come from second timestamps, and the speed is truncated to an int after
        // conversion. For example, 12.345 over 0.5 h is 24.69, shown as 24 when no conversion
        // applies.
        double avgSpeed = distance / DateUtils.hoursBetween(startTime / 1000, endTime / 1000);
        averageSpeedText.setText(String.valueOf((int) UnitManager.INSTANCE.toCurrentUnit(avgSpeed)));
        durationText.setText(DateUtils.formatDuration(startTime, endTime));

        // Both points must be non-empty; this method only makes the address block visible and
        // never hides it again.
        if (!TextUtils.isEmpty(trip.getStartPoi()) && !TextUtils.isEmpty(trip.getEndPoi())) {
            addressLayout.setVisibility(View.VISIBLE);
            startAddressText.setText(trip.getStartPoi());
            endAddressText.setText(trip.getEndPoi());
        }
    }

    public void setHighSpeed(float speed) {
        // The converted speed is truncated to an int before formatting.
        highSpeedText.setText(String.format(Locale.ENGLISH, "%1d", (int) UnitManager.INSTANCE.toCurrentUnit(speed)));
    }

    public void adjustTipsMargin() {
        LayoutParams layoutParams = (LayoutParams) tipsText.getLayoutParams();
        // The params object is assigned back so the new 19dp top margin takes effect in the next
        // layout pass.
        layoutParams.topMargin = DensityUtils.dpToPx(19);
        tipsText.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Both rows had this view set as their click listener in bindViews; each consumer is
        // always sent true.
        if (v.getId() == com.mibetro.midrive.app.R.id.rlTripUpload) {
            if (uploadTripsListener != null) {
                uploadTripsListener.accept(true);
            }
        } else if (v.getId() == com.mibetro.midrive.app.R.id.rlTrip) {
            if (allTripsListener != null) {
                allTripsListener.accept(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on every focus gain, when measured heights are available. The height is the top
        // section plus 44dp, plus the upload row's height and 12dp when that row is visible. For
        // example, a 300px top section at density 3 with no upload row gives 300 + 132 = 432.
        if (hasWindowFocus && peekHeightConsumer != null) {
            int height = topLayout.getMeasuredHeight();
            if (uploadLayout.getVisibility() == VISIBLE) {
                final int tripUploadHeight = uploadLayout.getMeasuredHeight();
                AppLogger.debugTag("888", "onWindowFocusChanged: tripUploadHeight-->" + tripUploadHeight);
                height += tripUploadHeight;
                height += DensityUtils.dpToPx(12);
                height += DensityUtils.dpToPx(44);
            } else {
                height += DensityUtils.dpToPx(44);
            }
            peekHeightConsumer.accept(height);
            AppLogger.debugTag("888", "onWindowFocusChanged: " + height);
        }
    }

    public void setAllTripsListener(Consumer<Boolean> allTripsListener) {
        this.allTripsListener = allTripsListener;
    }

    public void setListData(List<WheelPathReDesignBean.ListBean> list) {
        // An empty list changes nothing, so the previous content stays on screen.
        if (!list.isEmpty()) {
            AppLogger.debugTag(TAG, "===> ");
            bindTrip(list.get(0));
            // This runs before the gpsInfos check below, so that check uses a fresh query.
            resetUploadState();

            // A copy is taken so that removing the featured first trip does not change the
            // caller's list.
            final List<WheelPathReDesignBean.ListBean> tripTravels = new ArrayList<>(list);

            tripTravels.remove(0);
            // The trip row is hidden when the featured trip is the only one.
            tripLayout.setVisibility(tripTravels.isEmpty() ? GONE : VISIBLE);
            if (tripTravels.isEmpty() && !gpsInfos.isEmpty()) {
                if (uploadLayout.getVisibility() == VISIBLE) {
                    adjustTipsMargin();
                }
            }

            // Rebuilds tripGroups from the remaining trips before the adapter receives them, so
            // click positions line up with the groups.
            groupTrips(tripTravels);
            tripAdapter.setTrips(tripGroups);
        }
    }

    public void setOnTripItemClickListener(Consumer<WheelPathReDesignBean.ListBean> listener) {
        this.onTripItemClickListener = listener;
    }

    public void setPeekHeightConsume(Consumer<Integer> peekHeightConsumer) {
        this.peekHeightConsumer = peekHeightConsumer;
    }

    public void setUploadTripsListener(Consumer<Boolean> uploadTripsListener) {
        this.uploadTripsListener = uploadTripsListener;
    }
}
