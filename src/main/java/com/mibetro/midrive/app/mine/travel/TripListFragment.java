/*
 * Shows the user's trips grouped into day sections under sticky headers, with local filtering by
 * time range and device. Data arrives through requestTrips, which calls the inherited loadTripData
 * and hands each loaded page to showTrips with append false. That path also runs on lazyInit and
 * whenever the "notify_wheel_path_head_or_list" bus event fires. showTrips keeps an unfiltered
 * copy in trips and gives it to the filter view, whose callback applyFilter rebuilds groups. The
 * groups list is shared by addTripsToGroups, the adapter and the child click handler.
 * onViewCreated2 uses adapter and ivBack, so bindViews must have run first.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.trip.adapter.TripListAdapter;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.DeviceKey;
import com.mibetro.midrive.app.mine.travel.tripFilterHelp.TripFilter;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.TripFilterView;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有行程
 */
public class TripListFragment extends BaseTravelFragment {
    /**
     * Bundle keys read in onCreate; newInstance stores an empty Bundle, so both lookups return
     * null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private TripListAdapter adapter;
    private ImageView ivBack;
    private StickyHeaderLayout stickyHeaderLayout;
    private TripFilterView filterView;
    private SmartRefreshLayout smartRefreshLayout;
    private MainRefreshFooter footer;


    /**
     * Day sections in display order, cleared and refilled in place and passed to the adapter after
     * each rebuild.
     */
    private List<TravelActivity.DayGroup> groups = new ArrayList<>();
    /**
     * Full, unfiltered list from the last non-append load; applyFilter reads only this list, never
     * the adapter's contents.
     */
    private List<WheelPathReDesignBean.ListBean> trips = new ArrayList<>();
    /**
     * Last trip of the most recent non-empty page, set in both branches of showTrips.
     */
    private WheelPathReDesignBean.ListBean lastTrip;


    /**
     * Walks the trips in order and starts a new group only when a trip's date differs from the
     * current group's date, so trips must arrive sorted by time for each date to get one section.
     * For dates A, A, B, A it yields three groups: A, B, A. With append, the first trip of a new
     * page can join the last existing group; without append, groups is emptied first.
     */
    private void addTripsToGroups(List<WheelPathReDesignBean.ListBean> list, boolean append) {
        TravelActivity.DayGroup lastGroup = null;
        if (append) {
            if (groups.size() > 0) {
                lastGroup = groups.get(groups.size() - 1);
            }
        } else {
            groups.clear();
        }
        for (WheelPathReDesignBean.ListBean trip : list) {
            // A DayGroup is built for every trip just to compute its date, and is kept only if
            // that date starts a new section.
            TravelActivity.DayGroup dayGroup = new TravelActivity.DayGroup(requireContext(),trip.getStartTs());
            String date = dayGroup.getDate();
            if (lastGroup == null || !lastGroup.getDate().equals(date)) {
                groups.add(dayGroup);
                lastGroup = dayGroup;
            }
            new TravelActivity.TripItem(lastGroup, trip);
        }
    }



    /**
     * Arguments bundle is set but left empty.
     */
    public static TripListFragment newInstance() {
        TripListFragment fragment = new TripListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setTitleBar() {
        return R.id.topBar;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_trips;
    }

    @Override
    public void onViewCreated2() {
        // Clicks do nothing while offline; otherwise the tapped trip opens in TripDetailsFragment
        // while this fragment stays visible.
        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    return;
                }
                // Only groupPosition is range-checked against groups; childPosition is used as the
                // adapter gives it.
                if (groupPosition < getGroups(TripListFragment.this).size()) {
                    final WheelPathReDesignBean.ListBean itemBean = groups.get(groupPosition).items.get(childPosition).getItem();
                    itemBean.getStoreType();
                    extraTransaction().startDontHideSelf(TripDetailsFragment.newInstance(itemBean));
                }
            }
        });
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed and
        // each event reloads from scratch.
        LiveDataBus.getInstance()
                .with("notify_wheel_path_head_or_list", Integer.class)
                .observe(getViewLifecycleOwner(), this::onHeadOrListChanged);
        ivBack.setOnClickListener(this::onBackClicked);
    }

    /**
     * Static accessor used by the anonymous click listener; returns the live list, not a copy.
     */
    static List getGroups(TripListFragment tripListFragment) {
        return tripListFragment.groups;
    }

    private void onHeadOrListChanged(Integer integer) {
        // Uses the same -1 page size as the first load, so the result replaces the list instead of
        // appending.
        requestTrips(-1);
    }

    @Override
    public void bindViews(View rootView) {
        ivBack =  rootView.findViewById(R.id.ivBack);
        smartRefreshLayout = rootView.findViewById(R.id.smartLayout);

        // Pull-to-refresh and load-more gestures are off, so loads start only from lazyInit or the
        // bus event.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);

        stickyHeaderLayout = rootView.findViewById(R.id.stickyHeaderLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TripListAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        filterView = rootView.findViewById(R.id.tripFilterView);
        // Each filter change rebuilds the visible groups from trips through applyFilter.
        filterView.setOnTripFilterChanged(this::applyFilter);
    }

    private void onBackClicked(View view) {
        pop();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The first request waits for lazyInit rather than view creation.
        requestTrips(-1);
    }

    private void onTripPageLoaded(WheelPathReDesignBean bean) {
        showTrips(bean, false);
    }

    /**
     * Used as the error callback, so failure messages from loadTripData are dropped.
     */
    private static void ignoreMessage(String ignored) {
    }

    private void requestTrips(int pageSize) {
        // Success always goes to showTrips with append false, which replaces trips rather than
        // adding to it.
        loadTripData(pageSize, this::onTripPageLoaded, TripListFragment::ignoreMessage);
    }

    /**
     * Keeps trips that pass both the time filter and the device filter, then rebuilds the day
     * groups from the survivors. Example: with a range of 1000 to 2000, a trip from 1500 to 2500
     * overlaps and stays, while one from 2100 to 2300 is dropped.
     */
    private void applyFilter(TripFilter filter) {
        // With no loaded trips the filter is ignored and the empty view shows.
        if (trips.isEmpty()) {
            groups.clear();
            adapter.setTrips(groups);
            adapter.showEmptyView(true);
            return;
        }
        List<WheelPathReDesignBean.ListBean> filteredTrips = new ArrayList<>();
        Long startTs = filter.getStartTime();
        Long endTs = filter.getEndTime();
        // The time filter applies only when both bounds are set; one null bound disables it
        // entirely.
        boolean useTimeFilter = startTs != null && endTs != null;
        List<DeviceKey> selectedKeys = filter.getItems();
        for (WheelPathReDesignBean.ListBean trip : trips) {
            if (useTimeFilter) {
                long tripStart = trip.getStartTs();
                long tripEnd = trip.getEndTs();
                // Overlap test with inclusive ends: a trip ending exactly at startTs or starting
                // exactly at endTs is kept.
                if (tripEnd < startTs || tripStart > endTs) {
                    continue;
                }
            }
            // An empty device selection means every device matches.
            if (!selectedKeys.isEmpty()) {
                // Matching uses DeviceKey.equals against each selected key, a linear scan per
                // trip.
                DeviceKey key = DeviceKey.of(trip);
                boolean match = false;
                for (DeviceKey selectedKey : selectedKeys) {
                    if (selectedKey.equals(key)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    continue;
                }
            }
            filteredTrips.add(trip);
        }
        // Child rows are hidden whenever the filter reports isSameDay.
        adapter.setShowItems(!filter.isSameDay());
        groups.clear();
        // Rebuilt without append so previous sections never leak into the filtered view.
        addTripsToGroups(filteredTrips, false);
        adapter.setTrips(groups);
        adapter.showEmptyView(filteredTrips.isEmpty());
        // The sticky header is refreshed after the data swap so it reflects the new first section.
        if (stickyHeaderLayout != null) {
            adapter.getItemCount();
            stickyHeaderLayout.updateStickyView();
        }
    }

    @Override
    public void showTrips(WheelPathReDesignBean rsp, boolean append) {
        List<WheelPathReDesignBean.ListBean> list;
        if (rsp != null) {
            list = rsp.getList();
        } else {
            list = null;
        }
        if (rsp == null) {
            if (append) {
                if (footer != null) {
                    footer.setMore(false);
                    footer.onFinish(smartRefreshLayout, true);
                }
                smartRefreshLayout.finishLoadMore(100, true, true);
            } else {
                smartRefreshLayout.finishRefresh();
            }
        } else {
            if (!append) {
                if (list != null && !list.isEmpty()) {
                    lastTrip = list.get(list.size() - 1);
                    // Copied so later changes to the response's list do not alter trips.
                    trips = new ArrayList<>(list);
                    filterView.setVisibility(View.VISIBLE);
                    filterView.setSourceTrips(trips);
                } else {
                    // Filter view is hidden because there is nothing to filter.
                    trips.clear();
                    filterView.setVisibility(View.GONE);
                    filterView.setSourceTrips(Collections.<WheelPathReDesignBean.ListBean>emptyList());
                    groups.clear();
                    adapter.setTrips(groups);
                    adapter.showEmptyView(true);
                }
                smartRefreshLayout.finishRefresh(100);
            } else {
                if (list != null && !list.isEmpty()) {
                    lastTrip = list.get(list.size() - 1);
                    // Appended pages go straight into groups, not into trips, so applyFilter does
                    // not see them.
                    addTripsToGroups(list, append);
                }
                if (footer != null) {
                    // 10 is the page-size threshold: a full page implies more may follow.
                    footer.setMore(list != null && list.size() >= 10);
                    footer.onFinish(smartRefreshLayout, true);
                }
                smartRefreshLayout.finishLoadMore(100, true, list == null || list.size() < 10);
            }
            // Groups are pushed for both branches; in the non-append, non-empty case they are not
            // rebuilt here.
            adapter.setTrips(groups);
        }
    }
}
