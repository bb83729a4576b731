/*
 * Shows one device's alarms as a sticky-header list of date labels and alarm rows, with
 * pull-to-refresh, paged load-more and per-row delete. The first refresh starts in lazyInit;
 * refreshAlarms and loadMoreAlarms call DeviceAlarmListService, feed the results to buildItems and
 * then notify the adapter. The fragment keeps two parallel lists: alarms holds the raw alarms and
 * items holds the flat rows the adapter draws, each AlarmEntry linked to its DateHeader. Deletes
 * come from the swipe menu through the host activity's dialog, or from the detail fragment's
 * result, and both end in removeItemAt. onCreate must run before the views are bound, because it
 * builds the date formats that the binding code uses.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceAlarmListService;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.ui.view.RecyclerViewStickyHeaderLayout;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.SwipeMenuLayout;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.SystemUtils;

import callback.ResponseCallback2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import callback.Consumer2;

public class AlarmListFragment extends BaseFragment {

    /**
     * These view-type values are stored in each ListItem.viewType, returned by getItemViewType,
     * and TYPE_HEADER is also the group type the sticky layout pins.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_ERROR = 3;
    /**
     * All three formats are built in onCreate from pattern strings in resources and stay null
     * until then.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Raw alarms in server order. A refresh replaces the whole list with the list the service
     * returned, load-more appends to it, and removeItemAt takes entries out of it.
     */
    private List<DeviceAlarm> alarms = new ArrayList<>();

    private String deviceId;
    private long deviceType;
    private int deviceModule;
    /**
     * Paging cursor: the create time of the last alarm received, passed to requestAlarmList by
     * loadMoreAlarms. refreshAlarms always passes null for the first page instead.
     */
    private Long lastCreateTime;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private AlarmAdapter adapter;

    private View rootView;
    /**
     * Flat list backing the adapter: each DateHeader followed by its AlarmEntry rows, or a single
     * ErrorEntry placeholder. It is final, so the adapter always reads the same list object.
     */
    private final List<ListItem> items = new ArrayList<>();
    private TextView titleView;
    private ImageView backView;
    private View titleContainer;
    private RecyclerViewStickyHeaderLayout stickyLayout;
    private CommonRefreshFooter refreshFooter;

    /**
     * Passed to startForResult for the detail fragment; onFragmentResult checks it together with
     * result code 1 before removing the deleted alarm.
     */
    private static final int REQUEST_CODE_ALARM_DELETE = 99;
    public static final String EXTRA_DELETE_ID = "extra_delete_id";

    /**
     * Argument keys written by newInstance and read back in onCreate and onNewBundle.
     */
    private static final String EXTRA_DEVICE = "extra_device";

    private static final String EXTRA_DEVICE_TYPE = "extra_device_type";
    private static final String EXTRA_DEVICE_MODULE = "extra_device_module";

    /**
     * Replaces every row with one TYPE_ERROR row carrying the empty icon and message, and turns
     * off load-more so the user can't page past an empty list. Called when a refresh returns
     * nothing and when the last row is deleted.
     */
    private void showEmptyPlaceholder() {
        refreshLayout.finishRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        // Sticky headers are disabled while the empty placeholder is shown.
        stickyLayout.setSticky(false);
        items.clear();
        ErrorEntry errorEntry = new ErrorEntry();
        errorEntry.viewType = TYPE_ERROR;
        errorEntry.iconRes = R.mipmap.ic_base_msg_empty;
        errorEntry.message = getString(com.mibetro.dashcam.R.string.dc_alarm_list_null);
        items.add(errorEntry);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search for the first AlarmEntry whose alarm id matches; an empty id or no match
     * leaves the list alone. It hands off to removeItemAt so header cleanup and the empty
     * placeholder behave as for a swipe delete.
     */
    private void removeAlarmById(String id) {
        if (TextUtils.isEmpty(id)) return;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item instanceof AlarmEntry) {
                DeviceAlarm alarm = ((AlarmEntry) item).alarm;
                if (alarm != null && id.equals(alarm.getId())) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            removeItemAt(index);
        }
    }

    // Remove the AlarmEntry at the given adapter position, keeping alarms master list
    // and the adapter in sync. If the matching date header becomes empty, remove it too.
    private void removeItemAt(int position) {
        // Out-of-range positions and rows that are not alarms are ignored, so a position that now
        // points at a header or placeholder does nothing.
        if (position < 0 || position >= items.size()) return;
        ListItem li = items.get(position);
        if (!(li instanceof AlarmEntry)) return;
        AlarmEntry entry = (AlarmEntry) li;
        DeviceAlarm alarm = entry.alarm;
        if (alarm == null) return;
        DateHeader group = entry.group;
        // The row leaves both lists and is notified before any header removal, so each notify
        // matches the list at that step. Example: items [H, A1, A2]; removing position 1 notifies
        // 1, and H stays because its group still holds A2.
        alarms.remove(alarm);
        items.remove(position);
        adapter.notifyItemRemoved(position);

        if (group != null && group.items != null) {
            group.items.remove(entry);
            if (group.items.isEmpty()) {
                // find & remove the header that belongs to this group
                int headerIdx = -1;
                // A group's header sits above its rows, so the scan walks backward from the
                // removed slot and stops at the first other header. Example: [H, A2] after
                // removing A2 at 1 finds H at index 0.
                for (int i = position - 1; i >= 0; i--) {
                    ListItem listItem = items.get(i);
                    if (listItem == group) {
                        headerIdx = i;
                        break;
                    }
                    if (listItem instanceof DateHeader) break;
                }
                // Falls back to a full identity scan when the backward scan met a different header
                // first.
                if (headerIdx == -1) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) == group) {
                            headerIdx = i;
                            break;
                        }
                    }
                }
                if (headerIdx >= 0) {
                    items.remove(headerIdx);
                    adapter.notifyItemRemoved(headerIdx);
                }
            }
        }

        // Example: [H, A] with A deleted becomes [H], then [] once H is removed, and the empty
        // placeholder takes over.
        if (items.isEmpty()) {
            showEmptyPlaceholder();
        }
    }

    /**
     * Casts the hosting activity, so this fragment only works inside a DeviceAlarmActivity; any
     * other host throws ClassCastException.
     */
    private DeviceAlarmActivity getHostActivity() {
        return (DeviceAlarmActivity) _mActivity;
    }

    /**
     * Groups alarms by their formatted date label, not by the raw timestamp: a new header is added
     * whenever an alarm's label differs from the current header's. Only neighbouring alarms are
     * grouped, so the same day gets a single header only when its alarms arrive next to each
     * other. Alarms with no create time all show "----" and share a header when adjacent.
     */
    private void buildItems(List<DeviceAlarm> alarms, boolean append) {
        DateHeader dateHeader = null;
        // When appending, grouping continues under the last row's header, so an alarm on the same
        // day as the previous page's last alarm gets no second header.
        if (append) {
            if (items.size() > 0) {
                dateHeader = ((AlarmEntry) items.get(items.size() - 1)).group;
            }
        } else {
            items.clear();
        }
        for (DeviceAlarm alarm : alarms) {
            // A candidate header is built for every alarm and kept only when its label changes.
            // Example: alarms from today, today and an earlier day give H(today), A, A, H(earlier
            // day), A.
            DateHeader header = alarm.getCreateTime() == null ? new DateHeader(null) : new DateHeader(new Date(alarm.getCreateTime()));
            String date = header.formatDate(_mActivity, monthDayFormat, dateFormat);
            String lastDate = dateHeader != null ? dateHeader.formatDate(_mActivity, monthDayFormat, dateFormat) : "";
            if (dateHeader == null || !date.equals(lastDate)) {
                items.add(header);
                dateHeader = header;
            }
            // The AlarmEntry constructor adds itself to dateHeader's group list, which
            // removeItemAt uses to tell when a header has no rows left.
            items.add(new AlarmEntry(dateHeader, alarm));
        }
    }

    /**
     * Finds the title-bar and list views, sets the pad view's height to the status bar height,
     * wires the refresh header, footer and listeners, and sets up the adapter.
     */
    private void initViews() {
        titleContainer = rootView.findViewById(com.mibetro.dashcam.R.id.title_container);
        backView = rootView.findViewById(com.mibetro.dashcam.R.id.title_bar_return);
        ImageView rightView = rootView.findViewById(com.mibetro.dashcam.R.id.title_bar_more);
        titleView = rootView.findViewById(com.mibetro.dashcam.R.id.title_bar_title);
        View pad = titleContainer.findViewById(com.mibetro.dashcam.R.id.pad);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        lp.height = StatusBarUtil.getStatusBarHeight(_mActivity);
        pad.setLayoutParams(lp);

        refreshLayout = rootView.findViewById(com.mibetro.dashcam.R.id.refresh);
        stickyLayout = rootView.findViewById(com.mibetro.dashcam.R.id.stick_layout);
        // Tells the sticky layout which view type to treat as the pinned group header.
        stickyLayout.setGroupViewType(TYPE_HEADER);
        recyclerView = rootView.findViewById(com.mibetro.dashcam.R.id.recycleView);
        refreshFooter = new CommonRefreshFooter(_mActivity);
        refreshLayout.setRefreshHeader(new CommonRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(refreshFooter);

        // A pull runs refreshAlarms and a load-more runs loadMoreAlarms; both listeners ignore the
        // RefreshLayout argument.
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new AlarmAdapter();
        recyclerView.setAdapter(adapter);

        titleView.setText(getString(com.mibetro.dashcam.R.string.dc_alarm_center));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
        rightView.setVisibility(View.VISIBLE);
        rightView.setImageResource(R.drawable.ic_nav_setting);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open swipe row before leaving the list.
                SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
                if (swipeMenuLayout != null) {
                    swipeMenuLayout.smoothClose();
                }
                DeviceAlarmActivity activity = (DeviceAlarmActivity) requireActivity();
                DashCam dashCam = activity.getDashCam();
                // Without a DashCam from the host, the settings screen is not opened.
                if (dashCam == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The channel may be null; it is passed to setDefaultChannel as is, but the switch
                // lookup gets 0 instead.
                Long channelId = dashCam.getDeviceChannel(dashCam.getDevice(deviceId));
                dashCam.setDefaultChannel(channelId);
                bundle.putString("key_param1", deviceId);
                bundle.putLong("key_param3", deviceType);
                bundle.putInt("key_param_device_module", deviceModule);
                // The settings screen opens whether or not a switch comes back; key_param2 is
                // simply left out when it is null.
                DeviceSwitch.getDeviceSwitchAsync(dashCam, (int) deviceType, deviceModule, channelId != null ? channelId : 0L, deviceSwitch -> {
                    if (deviceSwitch != null) {
                        bundle.putString("key_param2", JsonUtils.toJson(deviceSwitch));
                    }
                    SystemUtils.openFragmentActivity(requireContext(), AlarmSettingFragment.class, bundle);
                });
            }
        });


        ImageView mTitleBg = rootView.findViewById(com.mibetro.dashcam.R.id.title_bg);
        mTitleBg.setImageResource(R.color.transparent);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refreshAlarms();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadMoreAlarms();
    }

    /**
     * Runs the action only when it is non-null; the view argument is not read.
     */
    private static void runRunnable(Runnable runnable, View v) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Stores the device id, type and module as arguments, so they are there again when the
     * fragment is recreated; onCreate pops the fragment if no arguments are present.
     */
    public static AlarmListFragment newInstance(String deviceId, long deviceType, int deviceModule) {
        AlarmListFragment fragment = new AlarmListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DEVICE, deviceId);
        bundle.putLong(EXTRA_DEVICE_TYPE, deviceType);
        bundle.putInt(EXTRA_DEVICE_MODULE, deviceModule);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Treats 10 as the page size: fewer than 10 alarms means this was the only page, so load-more
     * reports no more data. Otherwise the cursor becomes the last alarm's create time. Example: 10
     * alarms set the cursor to alarms[9]'s time and allow more; 7 alarms stop paging and leave the
     * cursor as it was.
     */
    private void applyRefreshResult() {
        refreshLayout.setEnableLoadMore(true);
        if (alarms.size() < 10) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
            lastCreateTime = alarms.get(alarms.size() - 1).getCreateTime();
        }
        refreshLayout.finishRefresh(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the network-error row and ends the refresh as failed, with load-more turned off until
     * a refresh succeeds.
     */
    private void showNetErrorPlaceholder() {
        refreshLayout.finishRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        items.clear();
        ErrorEntry errorEntry = new ErrorEntry();
        errorEntry.viewType = TYPE_ERROR;
        errorEntry.iconRes = R.mipmap.ic_base_net_error;
        errorEntry.message = getString(R.string.net_error);
        items.add(errorEntry);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup frame, Bundle savedInstanceState) {
        // The layout is inflated into frame first, because initViews looks everything up through
        // rootView.
        rootView = inflater.inflate(com.mibetro.dashcam.R.layout.dc_fragment_alarm_list, frame);
        initViews();
    }

    /**
     * Asks for the page after lastCreateTime. On success the new alarms are appended to both lists
     * and only the inserted range is notified, so rows already on screen are not rebound. Example:
     * items holds 25 rows and the page adds one header plus 10 alarms, giving
     * notifyItemRangeInserted(25, 11).
     */
    public void loadMoreAlarms() {
        DeviceAlarmListService service = new DeviceAlarmListService(_mActivity, new ResponseCallback2<List<DeviceAlarm>>() {
            @Override
            public void onError(int code, String msg) {
                // On failure the load-more ends as failed and the message is shown; the cursor is
                // unchanged, so the next attempt asks for the same page.
                refreshLayout.finishLoadMore(false);
                AlarmListFragment.this.showSnack(msg);
            }

            @Override
            public void onResponse(List<DeviceAlarm> deviceAlarms) {
                if (null != deviceAlarms && !deviceAlarms.isEmpty()) {
                    lastCreateTime = deviceAlarms.get(deviceAlarms.size() - 1).getCreateTime();
                    // The no-more-data flag is set on the layout and, separately, on the custom
                    // footer, using the same fewer-than-10 rule.
                    refreshLayout.setNoMoreData(deviceAlarms.size() < 10);
                    refreshFooter.setNoMoreData(deviceAlarms.size() < 10);
                    int lastIndex = items.size();
                    alarms.addAll(deviceAlarms);
                    buildItems(deviceAlarms, true);
                    adapter.notifyItemRangeInserted(lastIndex, items.size() - lastIndex);
                } else {
                    // A null or empty page means there is nothing further to load.
                    refreshLayout.setNoMoreData(true);
                }
                refreshLayout.finishLoadMore();
            }

        });
        service.requestAlarmList(deviceId, lastCreateTime);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Runs when the fragment first becomes visible; autoRefresh fires the refresh listener set
        // in initViews, which starts refreshAlarms.
        refreshLayout.autoRefresh();
    }

    /**
     * Always asks for the first page with a null cursor. On success alarms is set to the returned
     * list itself and the rows are rebuilt from scratch; an empty result shows the empty
     * placeholder, and an error shows the network-error placeholder.
     */
    public void refreshAlarms() {
        DeviceAlarmListService service = new DeviceAlarmListService(_mActivity, new ResponseCallback2<List<DeviceAlarm>>() {
            @Override
            public void onError(int code, String msg) {
                showNetErrorPlaceholder();
            }

            @Override
            public void onResponse(List<DeviceAlarm> deviceAlarms) {
                if (null != deviceAlarms && !deviceAlarms.isEmpty()) {
                    alarms = deviceAlarms;
                    // The footer is updated here, while applyRefreshResult sets the layout's own
                    // no-more-data flag with the same threshold.
                    refreshFooter.setNoMoreData(deviceAlarms.size() < 10);
                    buildItems(alarms, false);
                    applyRefreshResult();
                } else {
                    showEmptyPlaceholder();
                }
            }

        });
        service.requestAlarmList(deviceId, null);
    }

    /**
     * Reads items directly; each row's view type comes from its ListItem.viewType.
     */
    public class AlarmAdapter extends RecyclerView.Adapter<AlarmViewHolder> {
        @NonNull
        @Override
        public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new AlarmViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_device_alarm_label, viewGroup, false));
            } else if (viewType == TYPE_ERROR) {
                AlarmViewHolder alarmViewHolder = new AlarmViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_device_alarm_err, viewGroup, false));
                ViewGroup.LayoutParams lp = alarmViewHolder.itemView.getLayoutParams();
                // Makes the placeholder row fill the list area minus 70dp, measured when the
                // holder is created. Example: a 1200px refresh layout at 3x density gives 1200 -
                // 210 = 990px.
                lp.height = (int) (refreshLayout.getHeight() - DensityUtils.dpToPx(getResources(), 70));
                alarmViewHolder.itemView.setLayoutParams(lp);
                return alarmViewHolder;
            } else {
                return new AlarmViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_device_alarm_v2, viewGroup, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmViewHolder alarmViewHolder, int i) {
            alarmViewHolder.bindView(i);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

    /**
     * Base row type. Each instance has its own pair of Calendars, which formatDate reuses, so
     * formatting one header never touches another's Calendar state.
     */
    public static class ListItem {
        public int viewType;
        public Calendar dateCalendar = Calendar.getInstance();
        public Calendar todayCalendar = Calendar.getInstance();
    }

    /**
     * An alarm row, linked to the DateHeader whose group list contains it.
     */
    public static class AlarmEntry extends ListItem {

        public DeviceAlarm alarm;
        public DateHeader group;

        /**
         * group must be non-null, because the constructor registers the entry with it.
         */
        public AlarmEntry(DateHeader group, DeviceAlarm deviceAlarm) {
            viewType = TYPE_ITEM;
            this.group = group;
            this.alarm = deviceAlarm;
            group.addItem(this);
        }

        /**
         * Sets only the alarm; viewType stays 0 and group stays null.
         */
        public AlarmEntry(DeviceAlarm deviceAlarm) {
            alarm = deviceAlarm;
        }
    }

    /**
     * A date label row; date is null when the alarm had no create time. items lists the rows under
     * this header, and removeItemAt drops the header once that list is empty.
     */
    public static class DateHeader extends ListItem {

        public List<AlarmEntry> items = new ArrayList<>();
        public Date date;

        public DateHeader(Date date) {
            viewType = TYPE_HEADER;
            this.date = date;
        }

        public void addItem(AlarmEntry item) {
            items.add(item);
        }

        /**
         * Compares the year, then the day of year, against the current time: the same day gives
         * the "today" string, the same year gives monthDayFormat, and any other year gives
         * yearMonthDayFormat. The result depends on when it is called, and buildItems compares
         * these same labels to decide grouping.
         */
        public String formatDate(Context context, SimpleDateFormat monthDayFormat, SimpleDateFormat yearMonthDayFormat) {
            if (null != date) {
                dateCalendar.setTime(date);
                todayCalendar.setTime(new Date(System.currentTimeMillis()));
                if (dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                    if (dateCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
                        return context.getString(R.string.today);
                    }
                    return monthDayFormat.format(date);
                } else {
                    return yearMonthDayFormat.format(date);
                }
            } else {
                return "----";
            }
        }

        public int getEntryCount() {
            return items.size();
        }
    }

    /**
     * The single row shown for an empty list or a network error; whoever creates it sets viewType.
     */
    public static class ErrorEntry extends ListItem {
        public int iconRes;
        public String message;
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for views a layout
     * lacks, so each bind method touches only the views of its own row type.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView textView;
        private final TextView subTextView;
        private final View markView;
        private final ImageView imageView;
        private final TextView timeView;
        private final ImageView otherVideoView;
        private final View playerView;
        private final View imagePad;
        private final View pad20;
        private final View pad30;
        private final View topMark;
        private final TextView titleView;
        private final View topLine;
        private final ImageView errorIcon;
        private final TextView errorMessage;
        private SwipeMenuLayout swipeMenu;
        private View labelView;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            topLine = itemView.findViewById(com.mibetro.dashcam.R.id.top_line);
            topMark = itemView.findViewById(com.mibetro.dashcam.R.id.top_mark);
            titleView = itemView.findViewById(com.mibetro.dashcam.R.id.title);
            markView = itemView.findViewById(com.mibetro.dashcam.R.id.mark);
            timeView = itemView.findViewById(com.mibetro.dashcam.R.id.time_tv);
            imageView = itemView.findViewById(com.mibetro.dashcam.R.id.img_iv);
            otherVideoView = itemView.findViewById(com.mibetro.dashcam.R.id.other_video_iv);
            playerView = itemView.findViewById(com.mibetro.dashcam.R.id.player_iv);
            imagePad = itemView.findViewById(com.mibetro.dashcam.R.id.iv_pad);
            textView = itemView.findViewById(com.mibetro.dashcam.R.id.text_tv);
            subTextView = itemView.findViewById(com.mibetro.dashcam.R.id.text_sub_tv);
            pad20 = itemView.findViewById(com.mibetro.dashcam.R.id.pad20);
            pad30 = itemView.findViewById(com.mibetro.dashcam.R.id.pad30);

            errorIcon = itemView.findViewById(com.mibetro.dashcam.R.id.error_icon);
            errorMessage = itemView.findViewById(com.mibetro.dashcam.R.id.error_msg);
            labelView = itemView.findViewById(com.mibetro.dashcam.R.id.clLabel);
        }

        /**
         * Looks up the swipe menu and both click areas on every bind and makes this holder their
         * listener, then fills in the time, picture, badges and texts.
         */
        private void bindAlarm(AlarmEntry entry) {
            swipeMenu = itemView.findViewById(com.mibetro.dashcam.R.id.sml);
            ConstraintLayout clDelete = itemView.findViewById(com.mibetro.dashcam.R.id.clDelete);
            ConstraintLayout clContent = itemView.findViewById(com.mibetro.dashcam.R.id.clContent);
            clContent.setOnClickListener(this);
            clDelete.setOnClickListener(this);
            if (entry.alarm.getCreateTime() == null) {
                timeView.setText("");
            } else {
                timeView.setText(timeFormat.format(new Date(entry.alarm.getCreateTime())));
            }

            // Type 106 shows the picture URL and every other type shows the cover URL; this URL
            // also controls the multiple-video badge below.
            String imgBigUrl = entry.alarm.getAlramType() != null && 106 == entry.alarm.getAlramType() ? entry.alarm.getPictureUrl() : entry.alarm.getCoverUrl();
            // No alarm type means no image, and pad30 is used in place of pad20.
            if (entry.alarm.getAlramType() == null) {
                imageView.setVisibility(View.GONE);
                imagePad.setVisibility(View.GONE);
                pad20.setVisibility(View.GONE);
                pad30.setVisibility(View.VISIBLE);
            } else if (101 == entry.alarm.getAlramType()
                    || 103 == entry.alarm.getAlramType()
                    || 106 == entry.alarm.getAlramType()
                    || 107 == entry.alarm.getAlramType()) {

                if (!TextUtils.isEmpty(imgBigUrl)) {
                    imageView.setVisibility(View.VISIBLE);
                    imagePad.setVisibility(View.VISIBLE);
                    // The old image is cleared first, so a recycled row doesn't show the previous
                    // alarm's picture while the new one loads.
                    imageView.setImageDrawable(null);
                    ImageUtils2.loadUrlIntoBitmap(_mActivity, imgBigUrl, 0, 0, new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            int pos = getBindingAdapterPosition();
                            // The bitmap arrives later; it is applied only if this holder still
                            // shows the same entry, since the row may have been recycled. The
                            // aspect ratio comes from the bitmap, so 1280x720 gives "1280:720".
                            if (bitmap != null && pos >= 0 && pos < items.size() && items.get(pos) == entry) {
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                                lp.dimensionRatio = String.format(Locale.US, "%d:%d", bitmap.getWidth(), bitmap.getHeight());
                                imageView.setLayoutParams(lp);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                    imagePad.setVisibility(View.GONE);
                }
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else if (102 == entry.alarm.getAlramType()) {
                imageView.setVisibility(View.VISIBLE);
                imagePad.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                imageView.setImageResource(com.mibetro.dashcam.R.mipmap.dc_ic_alarm_fence_out);
                // Types 102 and 109 use bundled icons at a fixed 16:9 ratio and differ only in
                // which icon is shown.
                lp.dimensionRatio = String.format(Locale.ENGLISH, "%d:%d", 16, 9);
                imageView.setLayoutParams(lp);
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else if (109 == entry.alarm.getAlramType()) {
                imageView.setVisibility(View.VISIBLE);
                imagePad.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                imageView.setImageResource(com.mibetro.dashcam.R.mipmap.dc_ic_alarm_fence_in);
                lp.dimensionRatio = String.format(Locale.ENGLISH, "%d:%d", 16, 9);
                imageView.setLayoutParams(lp);
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else {
                // Any other type is laid out like a missing type: no image and pad30.
                imageView.setVisibility(View.GONE);
                imagePad.setVisibility(View.GONE);
                pad20.setVisibility(View.GONE);
                pad30.setVisibility(View.VISIBLE);
            }
            //播放事件
            if (!TextUtils.isEmpty(entry.alarm.getCoverUrl())) {
                // The play icon follows the cover URL, even for type 106, whose displayed image is
                // the picture URL.
                playerView.setVisibility(View.VISIBLE);
            } else {
                playerView.setVisibility(View.GONE);
            }
            //多个视频
            if (!TextUtils.isEmpty(imgBigUrl)) {
                // The badge needs both an image URL and more than one attachment.
                if (entry.alarm.getAttachmentList() != null && entry.alarm.getAttachmentList().size() > 1) {
                    otherVideoView.setVisibility(View.VISIBLE);
                } else {
                    otherVideoView.setVisibility(View.GONE);
                }
            } else {
                otherVideoView.setVisibility(View.GONE);
            }

            textView.setText(entry.alarm.getAlarmTitle(_mActivity));
            subTextView.setText(entry.alarm.getAlarmDetail(_mActivity));
        }

        private void bindError(ErrorEntry entry) {
            errorIcon.setImageResource(entry.iconRes);
            errorMessage.setText(entry.message);
        }

        /**
         * Hides the divider above the very first row; tapping a header closes any open swipe menu.
         */
        private void bindDateHeader(DateHeader entry, int index) {
            topLine.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
            titleView.setText(entry.formatDate(_mActivity, monthDayFormat, dateFormat));
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
                    if (swipeMenuLayout != null) {
                        swipeMenuLayout.quickClose();
                    }
                }
            });
        }

        /**
         * Picks the bind method from the row's viewType; an unknown type binds nothing.
         */
        public void bindView(int index) {
            ListItem listItem = items.get(index);
            if (listItem.viewType == TYPE_ITEM) {
                bindAlarm((AlarmEntry) listItem);
            } else if (items.get(index).viewType == TYPE_HEADER) {
                bindDateHeader((DateHeader) listItem, index);
            } else if (listItem.viewType == TYPE_ERROR) {
                bindError((ErrorEntry) listItem);
            }
        }


        @Override
        public void onClick(View v) {
            // The position is read again at click time because removals shift rows; -1 or a
            // position past the end means the holder is detached or stale, so the click is
            // dropped.
            int currentPosition = getBindingAdapterPosition();
            if (currentPosition < 0 || currentPosition >= items.size()) {
                return;
            }
            ListItem item = items.get(currentPosition);
            if (item == null) {
                return;
            }
            // Closes this row's swipe menu before handling the tap.
            if (swipeMenu != null) {
                swipeMenu.quickClose();
            }

            if (item instanceof AlarmEntry) {
                AlarmEntry entry = (AlarmEntry) item;

                DeviceAlarm alarm = entry.alarm;
                if (v.getId() == com.mibetro.dashcam.R.id.clContent) {
                    // Alarms that report canHandler false do not open anything.
                    if (!alarm.canHandler()) {
                        return;
                    }

                    String alarmText = JSON.toJSONString(alarm);
                    String alarmTitle = alarm.getAlarmTitle(_mActivity);

                    // Fence alarms with a body open the separate fence-details screen when
                    // DashCamUtils.isAlwaysSupported allows it. Every other alarm opens the detail
                    // fragment for a result, and that result removes the alarm through
                    // removeAlarmById.
                    if (DashCamUtils.isAlwaysSupported() && alarm.isFenceType() && !TextUtils.isEmpty(alarm.getBody())) {
                        DashCamUtils.openFenceAlarmDetails(JsonUtils.toJson(alarm), alarm.getDeviceId(), alarm.getId());
                    } else {
                        DeviceAlarmDetailFragment detailFragment = DeviceAlarmDetailFragment.newInstance(alarmText, alarmTitle);
                        startForResult(detailFragment, REQUEST_CODE_ALARM_DELETE);
                    }
                } else if (v.getId() == com.mibetro.dashcam.R.id.clDelete) {
                    int position = getBindingAdapterPosition();
                    DeviceAlarmActivity activity = (DeviceAlarmActivity) _mActivity;
                    // The host activity shows the delete dialog; on success removeItemAt receives
                    // the position read when the delete was tapped, and on failure a retry message
                    // is shown.
                    getHostActivity().showDeleteDialog(alarm.getId(), alarm.getDeviceId(), new Consumer2<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            if (success) {
                                removeItemAt(position);
                                showSnack(R.string.delete_success);
                            } else {
                                AlarmListFragment.this.showSnack(R.string.delete_fail_retry);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows a confirmation dialog: the cancel button has no listener, and the delete button runs
     * positiveAction when it is non-null.
     */
    public void showDeleteConfirm(final Runnable positiveAction) {
        MessageDialog deleteDialog = new MessageDialog(_mActivity);
        deleteDialog.setMessage(getString(com.mibetro.dashcam.R.string.dc_delete_event_tips));
        deleteDialog.setLeftButton(BaseApplication.getAppContext().getString(R.string.cancel), null);
        deleteDialog.setRightButton(BaseApplication.getAppContext().getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runRunnable(positiveAction, v);
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment pops itself and returns, leaving the formats and device
        // fields unset.
        if (getArguments() == null) {
            pop();
            return;
        }
        // The patterns come from localized resources, while the formatting symbols come from the
        // English locale.
        dateFormat = new SimpleDateFormat(_mActivity.getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);
        monthDayFormat = new SimpleDateFormat(_mActivity.getString(R.string.date_format_MMdd_2), Locale.ENGLISH);
        timeFormat = new SimpleDateFormat(_mActivity.getString(R.string.date_format_HHmm), Locale.ENGLISH);
        deviceId = getArguments().getString(EXTRA_DEVICE);
        // Type and module default to -1 when their keys are missing.
        deviceType = getArguments().getLong(EXTRA_DEVICE_TYPE, -1L);
        deviceModule = getArguments().getInt(EXTRA_DEVICE_MODULE, -1);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Acts only on the detail fragment's request code, with result code 1, non-null data and a
        // non-empty id.
        if (requestCode == REQUEST_CODE_ALARM_DELETE && resultCode == 1 && data != null) {
            String id = data.getString(EXTRA_DELETE_ID);
            if (!TextUtils.isEmpty(id)) {
                removeAlarmById(id);
            }
        }
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        // Only the device id is replaced; type and module keep their values, and the list is not
        // reloaded here.
        deviceId = args.getString(EXTRA_DEVICE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the type and id under the same keys used for the arguments.
        outState.putLong(EXTRA_DEVICE_TYPE, deviceType);
        outState.putString(EXTRA_DEVICE, deviceId);
    }
}
