/*
 * Shows a list of the user's devices, with an extra first row for the app, and returns the picked
 * entry to the host activity as a result extra. Device data arrives in pages from two sources,
 * card devices and offline devices, each kept in its own DeviceListPipeLine. A DeviceListManager
 * built over both pipelines gives the adapter its row count, names and devices. The first load and
 * pull-to-refresh fetch only after AppUtils.reportAllOfflinePlugins reports success, while
 * load-more asks again only for the sources that still need a page. onViewCreated must run before
 * any load, because it creates the pipelines, the manager and the adapter.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.service.PlatformDevice;

import app.account.request.DeviceListRequest;

import callback.ResponseCallback2;

import callback.ResultCallback;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class FeedbackDevicesFragment extends SmartRefreshFragment {

    /**
     * Used as the page size of both pipelines, as the page size sent for each source in a request,
     * and as the step by which the manager moves devices into view.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Key under which the chosen PlatformDevice is put into the result intent.
     */
    public static final String EXTRA_DEVICE = "FragmentFeedbackDevices_extra_device";

    /**
     * Set in onAttach and used to show snack messages, to set the result and to finish.
     */
    private FeedBackDevicesActivity activity;

    /**
     * Each pipeline holds the pages fetched from one source, and its last bind time is the cursor
     * for the next page.
     */
    private DeviceListPipeLine cardDevices;
    private DeviceListPipeLine offlineDevices;
    private DeviceListManager deviceManager;

    private DeviceAdapter adapter;

    public static FeedbackDevicesFragment newInstance() {
        Bundle args = new Bundle();

        FeedbackDevicesFragment fragment = new FeedbackDevicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other host.
        activity = (FeedBackDevicesActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here, so each new view starts with empty pipelines and a new manager.
        cardDevices = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevices = new DeviceListPipeLine(PAGE_SIZE);
        deviceManager = new DeviceListManager(getActivity(), true, cardDevices, offlineDevices);

        adapter = new DeviceAdapter();

        setLayoutManager(new LinearLayoutManager(activity));
        setAdapter(adapter);
        disableMotionEventSplitting();
        loadDevices();
    }

    @Override
    public void onLoadMoreData(RefreshLayout refreshLayout) {
        loadMoreDevices();
    }

    @Override
    public void onRefreshData(RefreshLayout refreshLayout) {
        refreshDevices();
    }

    /**
     * Shows the spinner and keeps load-more off until a first page shows that more devices are
     * pending. Null cursors with PAGE_SIZE for both sources ask for the first page of each, and
     * DeviceDataCallback handles the reply and hides the spinner.
     */
    public void loadDevices() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        AppUtils.reportAllOfflinePlugins(getContext(), (o, s) -> {
            if (o) {
                new DeviceListRequest(getActivity(), new DeviceDataCallback(this)).getAllDevices(null, PAGE_SIZE,null, PAGE_SIZE);
            } else {
                // When the report fails and nothing is shown yet, collectDevices is tried as a
                // fallback, and the list is redrawn only if that yields devices. If rows are
                // already shown, only the message is displayed.
                hideCircleProgress();
                if (deviceManager.getDeviceCount() == 0) {
                    deviceManager.collectDevices();
                    if (deviceManager.getDeviceCount() > 0) {
                        adapter.notifyDataSetChanged();
                        setLoadMoreEnabled(false);
                    }
                } else {
                    activity.showSnack(s);
                }
            }
        });
    }

    /**
     * A page size of 0 tells the request to skip that source, so only pipelines that still need a
     * page are fetched. For example, if only the card pipeline needs more, the call is
     * getAllDevices(lastCardBindTime, 30, null, 0).
     */
    public void loadMoreDevices() {
        final int cardPageSize;
        final int offlinePageSize;
        Long cardId = null;
        Long offlineId = null;
        if (cardDevices.needLoadNextPage()) {
            cardId = cardDevices.getLastBindTime();
            cardPageSize = PAGE_SIZE;
        } else {
            cardPageSize = 0;
        }
        if (offlineDevices.needLoadNextPage()) {
            offlineId = offlineDevices.getLastBindTime();
            offlinePageSize = PAGE_SIZE;
        } else {
            offlinePageSize = 0;
        }
        // Neither source has another page, so no request is sent, and the manager moves its next
        // PAGE_SIZE devices into view from data it already holds.
        if (cardPageSize == 0 && offlinePageSize == 0) {
            deviceManager.loadDevices(PAGE_SIZE);
            if (!deviceManager.hasPendingDevices()) {
                setLoadMoreEnabled(false);
            }
            adapter.notifyDataSetChanged();
            finishRefresh();
        } else {
            new DeviceListRequest(getActivity(), new ResponseCallback2<AccountDeviceDataPage>() {

                @Override
                public void onError(int errorCode, String message) {
                    finishRefreshWithError(message);
                }

                @Override
                public void onResponse(AccountDeviceDataPage response) {
                    // Only sources that were asked for are appended. The final page sizes captured
                    // here decide which lists of the response are used.
                    if (cardPageSize > 0) {
                        cardDevices.appendData(response.getCardeviceserviceCardeviceList());
                    }
                    if (offlinePageSize > 0) {
                        offlineDevices.appendData(response.getOfflinedeviceserviceDeviceList());
                    }
                    // Load-more is turned off once the manager has no devices left to show.
                    deviceManager.loadDevices(PAGE_SIZE);
                    if (!deviceManager.hasPendingDevices()) {
                        setLoadMoreEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                    finishRefresh();
                }
            }).getAllDevices(cardId, cardPageSize, offlineId, offlinePageSize);
        }
    }

    /**
     * Works like loadDevices but ends with setRefreshing(false) instead of the spinner. On any
     * failure it shows the message and leaves the current rows as they are.
     */
    public void refreshDevices() {
        setLoadMoreEnabled(false);
        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {

            @Override
            public void onResult(Boolean o, String message) throws Exception {
                if (o) {
                    new DeviceListRequest(getActivity(), new ResponseCallback2<AccountDeviceDataPage>() {

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            activity.showSnack(errorMessage);
                            setRefreshing(false);
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            setRefreshing(false);

                            // setData replaces the earlier pages. The manager is reset before
                            // loadDevices, so it starts again from the new first pages instead of
                            // keeping its old position.
                            cardDevices.setData(response.getCardeviceserviceCardeviceList());
                            offlineDevices.setData(response.getOfflinedeviceserviceDeviceList());
                            deviceManager.reset();
                            deviceManager.loadDevices(PAGE_SIZE);
                            // Load-more is turned back on only when the manager still holds
                            // devices it has not shown yet. The list is redrawn even when the
                            // refresh found no devices, so the earlier rows go.
                            if (deviceManager.getDeviceCount() > 0) {
                                if (deviceManager.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }).getAllDevices(null, PAGE_SIZE,null, PAGE_SIZE);
                } else {
                    activity.showSnack(message);
                    setRefreshing(false);
                }
            }
        });


    }

    /**
     * A static nested class that keeps an explicit fragment reference. It can still read the
     * fragment's private fields because it is nested in the same class. It handles only the
     * first-page reply from loadDevices.
     */
    private static class DeviceDataCallback implements ResponseCallback2<AccountDeviceDataPage> {

        final FeedbackDevicesFragment fragment;

        DeviceDataCallback(FeedbackDevicesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(AccountDeviceDataPage accountDeviceDataPage) {
            fragment.hideCircleProgress();
            fragment.cardDevices.setData(accountDeviceDataPage.getCardeviceserviceCardeviceList());
            fragment.offlineDevices.setData(accountDeviceDataPage.getOfflinedeviceserviceDeviceList());
            fragment.deviceManager.reset();
            fragment.deviceManager.loadDevices(PAGE_SIZE);
            // The list is redrawn only when the manager holds devices after the load, and
            // load-more is enabled only if some are still pending.
            if (fragment.deviceManager.getDeviceCount() > 0) {
                if (fragment.deviceManager.hasPendingDevices()) {
                    fragment.setLoadMoreEnabled(true);
                }
                fragment.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            fragment.hideCircleProgress();
            // The same fallback as a failed report in loadDevices: if no devices are shown,
            // collectDevices is tried, otherwise the message is shown.
            if (fragment.deviceManager.getDeviceCount() == 0) {
                fragment.deviceManager.collectDevices();
                if (fragment.deviceManager.getDeviceCount() > 0) {
                    fragment.adapter.notifyDataSetChanged();
                    fragment.setLoadMoreEnabled(false);
                }
            } else {
                fragment.activity.showSnack(message);
            }
        }
    }


    /**
     * Adapter position 0 is the app row, and position n reads manager index n - 1.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_device, parent, false));
        }

        @Override
        public int getItemCount() {
            // One extra row at the top for the app itself
            return deviceManager.getDeviceCount() + 1;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView label;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        /**
         * For example, position 3 shows the name of manager device 2.
         */
        public void bindView(int position) {
            if(position==0){
                label.setText(getString(R.string.app_name));
            }else{
                label.setText(deviceManager.getDeviceName(position -1));
            }
        }

        /**
         * Sets the chosen device as an OK result and closes the host.
         */
        @Override
        public void onClick(View v) {
            PlatformDevice device;
            if(getAdapterPosition()==0){
                // The app row gets a new PlatformDevice that carries only the app name.
                device = new PlatformDevice();
                device.setName(getString(R.string.app_name));
            }else{
                device = deviceManager.getDevice(getAdapterPosition() - 1);
                // Devices whose plugin is empty or equals "unkown" cannot be picked, and the click
                // does nothing.
                if (TextUtils.isEmpty(device.getPlugin()) || "unkown".equals(device.getPlugin())){
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE, device);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
