/*
 * Shows the account's devices in a swipe-to-delete list and keeps that list in step with two paged
 * sources, one for card devices and one for offline devices. onResume calls loadDevices while
 * needRefresh is set; loading first reports offline plugins and then fetches the first page of
 * both lists in one request. The adapter reads its row count and rows straight from
 * deviceListManager, which is built over both pipelines, so each change to the manager is followed
 * by an adapter notify. Paging, pull-to-refresh and delete all change the same manager and the
 * shared hasMore flag.
 */
package com.mibetro.midrive.app.device;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;
import com.mibetro.midrive.base.utils.DensityUtils;

import app.account.request.DeviceListRequest;
import callback.ResultCallback;

/**
 * Fragment behind DevicesActivity; the list, paging and refresh scaffolding come from
 * SmartRefreshFragment.
 */
@Deprecated
public class FragmentDevices extends SmartRefreshFragment {

    /**
     * Used three ways: as the page size of each pipeline, as the row count per request, and as how
     * many devices the manager adds to the list per step. The literal 30 passed to getAllDevices
     * on a full reload has the same value.
     */
    private static final int PAGE_SIZE = 30;

    private DeviceListPipeLine cardDevicePipeLine;
    private DeviceListPipeLine offlineDevicePipeLine;
    private DeviceListManager deviceListManager;
    private DeviceAdapter deviceAdapter;
    // true while further device pages remain to be loaded
    private boolean hasMore;
    private DevicesActivity devicesActivity;
    private SwipeTouchHandler swipeManager;
    /**
     * Starts true so the first onResume performs a full load.
     */
    private boolean needRefresh = true;

    /**
     * Only delegates; the view setup lives in onCreate.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
    }

    /**
     * A pipeline that needs its next page is asked for PAGE_SIZE rows after its own last bind
     * time. A list that needs nothing is sent with size 0 and a null time. For example, if only
     * the offline pipeline needs more, the call becomes getAllDevices(null, 0, offlineTime, 30).
     */
    @Override
    public void onLoadMoreData(final com.scwang.smart.refresh.layout.api.RefreshLayout refresh) {
        Long cardLastBindTime = null;
        int cardPageSize = 0;
        if (cardDevicePipeLine.needLoadNextPage()) {
            cardPageSize = PAGE_SIZE;
            cardLastBindTime = cardDevicePipeLine.getLastBindTime();
        }
        Long offlineLastBindTime = null;
        int offlinePageSize = 0;
        if (offlineDevicePipeLine.needLoadNextPage()) {
            offlinePageSize = PAGE_SIZE;
            offlineLastBindTime = offlineDevicePipeLine.getLastBindTime();
        }

        // Neither pipeline needs the network, so devices already fetched are moved into the
        // visible list and load-more is turned off once none remain pending.
        if (cardPageSize == 0 && offlinePageSize == 0) {
            deviceListManager.loadDevices(PAGE_SIZE);
            deviceAdapter.notifyDataSetChanged();

            if (!deviceListManager.hasPendingDevices()) {
                setLoadMoreEnabled(false);
            }

            finishRefresh();
            return;
        }

        // The page sizes are reassigned above, so they are not effectively final. These copies let
        // the callback see which lists were actually requested.
        final int finalCardPageSize = cardPageSize;
        final int finalOfflinePageSize = offlinePageSize;
        new DeviceListRequest(getActivity(), new callback.ResponseCallback2<AccountDeviceDataPage>() {

            @Override
            public void onError(int code, String msg) {
                finishRefreshWithError(msg);
            }

            @Override
            public void onResponse(AccountDeviceDataPage data) {
                // Only the lists that were requested are appended. A list sent with size 0 is left
                // untouched, whatever the response holds for it.
                if (finalCardPageSize > 0) {
                    cardDevicePipeLine.appendData(data.getCardeviceserviceCardeviceList());
                }
                if (finalOfflinePageSize > 0) {
                    offlineDevicePipeLine.appendData(data.getOfflinedeviceserviceDeviceList());
                }

                deviceListManager.loadDevices(PAGE_SIZE);
                deviceAdapter.notifyDataSetChanged();

                // hasMore mirrors whether the manager still holds devices it has not shown.
                // deleteDevice relies on it to decide whether an empty list is really empty.
                if (!deviceListManager.hasPendingDevices()) {
                    setLoadMoreEnabled(false);
                    hasMore = false;
                } else {
                    hasMore = true;
                }

                finishRefresh();
            }
        }).getAllDevices(cardLastBindTime, cardPageSize, offlineLastBindTime, offlinePageSize);
    }

    /**
     * Pull-to-refresh. Load-more is disabled for the whole refresh and is turned back on only if
     * the new data leaves pending devices. The device request is sent only after reporting offline
     * plugins succeeds; otherwise the message is shown and the spinner stops.
     */
    @Override
    public void onRefreshData(final com.scwang.smart.refresh.layout.api.RefreshLayout refresh) {
        setLoadMoreEnabled(false);

        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String msg) throws Exception {
                if (result) {
                    new DeviceListRequest(getActivity(), new callback.ResponseCallback2<AccountDeviceDataPage>() {
                        @Override
                        public void onError(int code, String msg) {
                            devicesActivity.showSnack(msg);
                            setRefreshing(false);
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage data) {
                            setRecyclerVisibility(View.VISIBLE);
                            devicesActivity.hideEmptyView();
                            hideFullScreenError();
                            setRefreshing(false);

                            // Both pipelines must be replaced before reset so that the manager
                            // rebuilds from the new data. loadDevices then takes the first
                            // PAGE_SIZE devices into view.
                            cardDevicePipeLine.setData(data.getCardeviceserviceCardeviceList());
                            offlineDevicePipeLine.setData(data.getOfflinedeviceserviceDeviceList());
                            deviceListManager.reset();
                            deviceListManager.loadDevices(PAGE_SIZE);

                            // When the result is empty, the empty view replaces the list and
                            // load-more stays disabled from the start of the refresh.
                            if (deviceListManager.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                devicesActivity.showEmptyView();
                            } else {
                                if (deviceListManager.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }

                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                    }).getAllDevices(null, 30, null, 30);
                } else {
                    devicesActivity.showSnack(msg);
                    setRefreshing(false);
                }
            }
        });
    }

    /**
     * The position comes from the row's adapter position when delete is confirmed. On success, an
     * "auto_refresh" event is posted on LiveDataBus, only that row is animated out, and the swipe
     * handler is detached.
     */
    public void deleteDevice(final int position) {
        showCircleProgress();
        deviceListManager.deleteDevice2(position, new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String msg) throws Exception {
                hideCircleProgress();
                if (result) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    deviceAdapter.notifyItemRemoved(position);
                    swipeManager.detach();
                    // A count of zero alone is not enough for the empty view, because further
                    // pages may still arrive; both conditions must hold.
                    if (deviceListManager.getDeviceCount() == 0 && !hasMore) {
                        setRecyclerVisibility(View.INVISIBLE);
                        devicesActivity.showEmptyView();
                        hideFullScreenError();
                    }
                } else {
                    devicesActivity.showSnack(msg);
                }
            }
        });
    }

    /**
     * Full reload with a spinner, used from onResume. It follows the same report-then-request
     * order as onRefreshData, but adds fallbacks that fill the list from
     * deviceListManager.collectDevices() when the network path fails.
     */
    public void loadDevices() {
        showCircleProgress();
        setLoadMoreEnabled(false);

        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String msg) throws Exception {
                if (result) {
                    new DeviceListRequest(getActivity(), new callback.ResponseCallback2<AccountDeviceDataPage>() {
                        @Override
                        public void onError(int code, String msg) {

                            // On a request error the devices already on screen are kept and only a
                            // message is shown. If nothing was shown, collectDevices is tried. The
                            // full-screen error appears only when that also yields no devices.
                            hideCircleProgress();
                            if (deviceListManager.getDeviceCount() == 0) {
                                deviceListManager.collectDevices();
                                if (deviceListManager.getDeviceCount() > 0) {
                                    setRecyclerVisibility(View.VISIBLE);
                                    devicesActivity.hideEmptyView();
                                    hideFullScreenError();
                                    deviceAdapter.notifyDataSetChanged();
                                    // Devices from collectDevices are not paged, so load-more
                                    // stays off.
                                    setLoadMoreEnabled(false);
                                } else {
                                    setRecyclerVisibility(View.INVISIBLE);
                                    devicesActivity.hideEmptyView();
                                    showFullScreenError(0);
                                }
                            } else {
                                devicesActivity.showSnack(msg);
                            }
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage data) {
                            // The success path matches onRefreshData, except that the spinner is
                            // hidden instead of the pull-to-refresh indicator.
                            hideCircleProgress();

                            cardDevicePipeLine.setData(data.getCardeviceserviceCardeviceList());
                            offlineDevicePipeLine.setData(data.getOfflinedeviceserviceDeviceList());
                            deviceListManager.reset();
                            deviceListManager.loadDevices(PAGE_SIZE);
                            if (deviceListManager.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                devicesActivity.showEmptyView();
                                hideFullScreenError();
                            } else {
                                setRecyclerVisibility(View.VISIBLE);
                                devicesActivity.hideEmptyView();
                                hideFullScreenError();
                                if (deviceListManager.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                    }).getAllDevices(null, 30, null, 30);
                } else {
                    // When reporting fails, the message is shown only if a list is already
                    // visible. The list is then rebuilt from collectDevices either way, and reset
                    // comes first so that the old pages do not mix with the collected devices.
                    hideCircleProgress();
                    if (deviceListManager.getDeviceCount() > 0) {
                        devicesActivity.showSnack(msg);
                    }

                    deviceListManager.reset();
                    deviceListManager.collectDevices();
                    if (deviceListManager.getDeviceCount() > 0) {
                        setRecyclerVisibility(View.VISIBLE);
                        devicesActivity.hideEmptyView();
                        hideFullScreenError();
                        deviceAdapter.notifyDataSetChanged();
                        setLoadMoreEnabled(false);
                    } else {
                        setRecyclerVisibility(View.INVISIBLE);
                        devicesActivity.hideEmptyView();
                        showFullScreenError(0);
                    }
                }
            }
        });
    }

    /**
     * Only sets the flag; the reload runs on the next onResume.
     */
    public void requestRefresh() {
        needRefresh = true;
    }

    /**
     * Builds the two pipelines and the manager over them, then wires the adapter, decoration and
     * swipe handler into the list. The cast assumes the host activity is DevicesActivity and
     * throws otherwise.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        deviceListManager = new DeviceListManager(getActivity(), true, cardDevicePipeLine, offlineDevicePipeLine);
        devicesActivity = (DevicesActivity) getActivity();
        deviceAdapter = new DeviceAdapter();
        swipeManager = new SwipeTouchHandler();
        // The same SwipeTouchHandler is shared with the activity and with every row, so only one
        // handler tracks swipes for the whole list.
        devicesActivity.setSwipeHandler(swipeManager);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new DeviceItemDecoration());
        setAdapter(deviceAdapter);
        disableMotionEventSplitting();
    }

    /**
     * Any open swipe row is closed first. Without a pending refresh, every row is still rebound so
     * that it shows the manager's current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        swipeManager.closeSwipe();
        if (needRefresh) {
            needRefresh = false;
            loadDevices();

        } else {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a 10dp gap above the first row only. A view with no adapter position reports -1, which
     * gets 0.
     */
    public class DeviceItemDecoration extends RecyclerView.ItemDecoration {

        private int topOffset;

        DeviceItemDecoration() {
            topOffset = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            outRect.top = pos == 0 ? topOffset : 0;
        }
    }

    /**
     * There is no getItemViewType override, so viewType is always 0. Row content is resolved by
     * position through deviceListManager when the row is bound.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        @NonNull
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false), viewType);
        }

        @Override
        public int getItemCount() {
            return deviceListManager.getDeviceCount();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeLayout swipeLayout;
        private ImageView iconView;
        private TextView nameView;
        private View dividerView;
        private View contentView;
        private TextView actionView;
        private ImageView notifyMarkView;

        public DeviceViewHolder(View itemView, final int viewType) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            iconView = swipeLayout.findViewById(R.id.icon);
            nameView = swipeLayout.findViewById(R.id.name);
            dividerView = swipeLayout.findViewById(R.id.divider);
            contentView = swipeLayout.findViewById(R.id.content);
            actionView = swipeLayout.findViewById(R.id.action);
            notifyMarkView = swipeLayout.findViewById(R.id.notify_mark);

            contentView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        /**
         * Each bind attaches the row's SwipeLayout to the shared handler. Swiping is allowed only
         * for devices the manager says can be deleted.
         */
        public void bindView(int position) {
            swipeManager.attach(swipeLayout);
            swipeLayout.setSwipeEnabled(deviceListManager.canDeleteDevice(position));
            iconView.setImageResource(deviceListManager.getDeviceSmallIcon(position));
            PlatformDevice device = deviceListManager.getDevice(position);
            // Rows whose plugin is "unkown" show a generic name instead of the device name; clicks
            // on them are ignored below.
            if ("unkown".equals(device.getPlugin())) {
                nameView.setText(R.string.unknow_device);
            } else {
                nameView.setText(device.getName());
            }
            // The mark shows when the manager reports an OTA for this position. The divider is
            // hidden on the first row so that the list does not start with a line.
            notifyMarkView.setVisibility(deviceListManager.hasDeviceOta2(position) ? View.VISIBLE : View.GONE);
            dividerView.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Action opens a delete confirmation. The position is read when confirm is pressed,
            // not when the dialog opens, so it reflects any moves in between.
            if (v.getId() == R.id.action) {
                MessageDialog messageDialog = new MessageDialog(getContext());
                messageDialog.setMessage(getString(R.string.device_delete_confirm));
                messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDevice(getAdapterPosition());
                    }
                });
                messageDialog.show();
            } else if (v.getId() == R.id.content) {
                // A null device or one with plugin "unkown" opens nothing. Otherwise the device
                // goes to DeviceDetailActivity as the "device" extra, with request code 1.
                PlatformDevice device = deviceListManager.getDevice(getAdapterPosition());
                if (device == null || "unkown".equals((device.getPlugin()))) {
                    return;
                }
                Intent intent = new Intent(devicesActivity, DeviceDetailActivity.class);
                intent.putExtra("device", device);
                devicesActivity.startActivityForResult(intent, 1);
            }
        }
    }

}
