/*
 * Lists the account's devices that are not yet bound to a vehicle, lets the user tick one, and
 * binds it to the car of the hosting VehicleBindDeviceActivity. Two server lists, car devices and
 * offline devices, each fill a DeviceListPipeLine, and a DeviceListManager merges them into the
 * positions the adapter reads. The first load and pull-to-refresh both report offline plugins
 * first, then fetch the first page of both sources. Load-more fetches only the sources whose
 * pipelines ask for more. The selectedPosition index is shared by the row views, selection and
 * binding.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.request.UnboundDeviceListRequest;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.Map;

import callback.ResultCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import callback.ResponseCallback2;

public class FragmentVehicleBindDevice extends SmartRefreshFragment {

    /**
     * Used both as the per-source request size and as how many devices each loadDevices call moves
     * into the visible list.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Each pipeline is also held by deviceList, so setData and appendData on these fields change
     * what the adapter shows after the next loadDevices.
     */
    private DeviceListPipeLine cardPipeLine;
    private DeviceListPipeLine offlinePipeLine;

    private DeviceListManager deviceList;

    private VehicleBindDeviceActivity activity;
    private VehicleDeviceAdapter adapter;

    /**
     * Index into deviceList positions; -1 means nothing is selected, and reloads set it back to -1
     * because old positions may point at different devices.
     */
    private int selectedPosition = -1;

    /**
     * Set by markNeedRefresh and consumed once in onResume.
     */
    private boolean needRefresh = false;

    /**
     * Compared with each device's accountCarId so that a device already bound to this car is not
     * bound again.
     */
    private long accountCarId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardPipeLine = new DeviceListPipeLine(PAGE_SIZE);
        offlinePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        // Built after both pipelines because it reads from them.
        deviceList = new DeviceListManager(getActivity(), false, cardPipeLine, offlinePipeLine);

        // The host must be a VehicleBindDeviceActivity, or this cast throws ClassCastException.
        activity = (VehicleBindDeviceActivity) getActivity();
        accountCarId = activity.getCar().getId();
        adapter = new VehicleDeviceAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new TopSpacingDecoration());
        setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each markNeedRefresh causes one refresh only.
        if (needRefresh) {
            needRefresh = false;
            refreshDevices();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load uses the full-screen progress and error path rather than the
        // pull-to-refresh one.
        loadAccountDevices();
    }

    @Override
    public void onLoadMoreData(RefreshLayout refreshLayout) {
        loadNextPage();
    }

    @Override
    public void onRefreshData(RefreshLayout refreshLayout) {
        refreshDevices();
    }

    /**
     * Finishes without binding when there is no valid selection or the device is already on this
     * car. If no plugin matches the device, nothing happens and the screen stays open. A null or
     * zero bind ability binds with type 0; an ability the activity does not hold yet binds with
     * that ability; one it already holds asks the user first.
     */
    public void bindSelectedDevice() {
        // Example: with 5 devices and selectedPosition still -1, this check is true and the
        // activity simply closes.
        if (deviceList.getDeviceCount() <= 0 || selectedPosition < 0 || selectedPosition >= deviceList.getDeviceCount()) {
            activity.finish();
            return;
        }
        final PlatformDevice device = deviceList.getDevice(selectedPosition);
        // A null car id means the device is unbound; longValue compares the number rather than the
        // boxed objects.
        if (device.getAccountCarId() != null && device.getAccountCarId().longValue() == accountCarId) {
            // nothing to do
            activity.finish();
            return;
        }
        final Map<String, IPlatformPlugin> pluginMap = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();
        if (pluginMap != null && pluginMap.get(device.getPlugin()) != null) {
            // The null check comes first so the comparison with 0 never unboxes a null.
            if (device.getBindAblity() == null || device.getBindAblity() == 0) {
                bindDevice(0, pluginMap.get(device.getPlugin()), device);
            } else {
                if (!activity.containsAbility(device.getBindAblity())) {
                    bindDevice(device.getBindAblity(), pluginMap.get(device.getPlugin()), device);
                } else {
                    // ability already in use: confirm binds with the ability, cancel binds without it
                    MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setMessage(getString(R.string.vehicle_bind_ablity_already_used));
                    dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindDevice(device.getBindAblity(), pluginMap.get(device.getPlugin()), device);
                        }
                    });
                    dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindDevice(0, pluginMap.get(device.getPlugin()), device);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Shows progress until the plugin answers. On success it writes the car id and bind type into
     * the local device, returns it in the result intent and closes; on failure it shows the
     * message and stays.
     */
    private void bindDevice(final int bindType, final IPlatformPlugin plugin, final PlatformDevice device) {
        showCircleProgress();
        plugin.deviceBindVehicle(accountCarId, device, bindType, new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean isOk, String msg) throws Exception {
                hideCircleProgress();
                if (isOk) {
                    activity.showSnack(getString(R.string.bind_success));
                    device.setAccountCarId(accountCarId);
                    device.setBindType(bindType);
                    Intent intent = new Intent();
                    // The updated device travels back under the key "device" along with RESULT_OK.
                    intent.putExtra("device", device);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    activity.showSnack(msg);
                }
            }
        });
    }

    /**
     * Load-more is turned off and the selection cleared before the request, so no stale position
     * can be used while data is replaced. A failed plugin report gives the same full-screen error
     * as a failed request.
     */
    public void loadAccountDevices() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        selectedPosition = -1;
        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean isOk, String msg) throws Exception {
                if (isOk) {
                    UnboundDeviceListRequest request = new UnboundDeviceListRequest(getActivity(), new ResponseCallback2<AccountDeviceDataPage>() {
                        @Override
                        public void onError(int errCode, String errMessage) {
                            hideCircleProgress();
                            setRecyclerVisibility(View.INVISIBLE);
                            activity.hideErrorView();
                            showFullScreenError(0);
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage result) {
                            hideCircleProgress();
                            // setData replaces each source, and reset plus loadDevices rebuild the
                            // visible list from its first page.
                            cardPipeLine.setData(result.getCardeviceserviceCardeviceList());
                            offlinePipeLine.setData(result.getOfflinedeviceserviceDeviceList());
                            deviceList.reset();
                            deviceList.loadDevices(PAGE_SIZE);
                            // An empty result shows the empty state; otherwise the list and the
                            // complete button appear, and load-more is enabled only while
                            // deviceList still has pending devices.
                            if (deviceList.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmptyState();
                                hideFullScreenError();
                            } else {
                                setRecyclerVisibility(View.VISIBLE);
                                activity.hideErrorView();
                                activity.showCompleteButton();
                                hideFullScreenError();
                                if (deviceList.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Null last times with PAGE_SIZE for both sources request the first page of
                    // each.
                    request.getNotBindCarDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    hideCircleProgress();
                    setRecyclerVisibility(View.INVISIBLE);
                    activity.hideErrorView();
                    showFullScreenError(0);
                }
            }
        });
    }

    /**
     * A source with count 0 and a null last time is not fetched. Example: if only the card
     * pipeline needs more, the call is (cardLastTime, 30, null, 0) and only card data is appended.
     */
    public void loadNextPage() {
        int cardCount = 0;
        int offlineCount = 0;
        Long cardLastTime = null;
        Long offlineLastTime = null;

        if (cardPipeLine.needLoadNextPage()) {
            cardCount = PAGE_SIZE;
            cardLastTime = cardPipeLine.getLastBindTime();
        }
        if (offlinePipeLine.needLoadNextPage()) {
            offlineCount = PAGE_SIZE;
            offlineLastTime = offlinePipeLine.getLastBindTime();
        }
        // Neither source needs a fetch, so the next PAGE_SIZE devices come from data already held,
        // with no network call.
        if (cardCount == 0 && offlineCount == 0) {
            deviceList.loadDevices(PAGE_SIZE);
            if (!deviceList.hasPendingDevices()) {
                setLoadMoreEnabled(false);
            }
            adapter.notifyDataSetChanged();
            finishRefresh();
        } else {
            // Final copies let the callback know which sources were requested.
            final int finCardCount = cardCount;
            final int finOfflineCount = offlineCount;
            UnboundDeviceListRequest request = new UnboundDeviceListRequest(getActivity(), new ResponseCallback2<AccountDeviceDataPage>() {
                @Override
                public void onError(int errCode, String errMessage) {
                    finishRefreshWithError(errMessage);
                }

                @Override
                public void onResponse(AccountDeviceDataPage result) {
                    // Only requested sources are appended, so a source that was not asked for is
                    // left unchanged.
                    if (finCardCount > 0) {
                        cardPipeLine.appendData(result.getCardeviceserviceCardeviceList());
                    }
                    if (finOfflineCount > 0) {
                        offlinePipeLine.appendData(result.getOfflinedeviceserviceDeviceList());
                    }
                    deviceList.loadDevices(PAGE_SIZE);
                    // Load-more is switched off once deviceList has no pending devices.
                    if (!deviceList.hasPendingDevices()) {
                        setLoadMoreEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                    finishRefresh();
                }
            });
            request.getNotBindCarDevices(cardLastTime, cardCount, offlineLastTime, offlineCount);
        }
    }

    /**
     * Pull-to-refresh path: any error only shows a snack and stops the spinner, leaving the
     * current list on screen. On success it clears the selection, disables the complete button and
     * rebuilds the list as the first load does.
     */
    public void refreshDevices() {
        setLoadMoreEnabled(false);
        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean isOk, String msg) throws Exception {
                if (isOk) {
                    UnboundDeviceListRequest request = new UnboundDeviceListRequest(getActivity(), new ResponseCallback2<AccountDeviceDataPage>() {

                        @Override
                        public void onError(int errCode, String errMessage) {
                            activity.showSnack(errMessage);
                            setRefreshing(false);
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage result) {
                            setRecyclerVisibility(View.VISIBLE);
                            activity.hideErrorView();
                            hideFullScreenError();
                            setRefreshing(false);
                            // The selection is cleared before the data is replaced, because the
                            // old position may now point at a different device.
                            selectedPosition = -1;
                            activity.setCompleteEnabled(false);

                            cardPipeLine.setData(result.getCardeviceserviceCardeviceList());
                            offlinePipeLine.setData(result.getOfflinedeviceserviceDeviceList());
                            deviceList.reset();
                            deviceList.loadDevices(PAGE_SIZE);
                            if (deviceList.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmptyState();
                            } else {
                                activity.showCompleteButton();
                                if (deviceList.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    request.getNotBindCarDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    activity.showSnack(msg);
                    setRefreshing(false);
                }
            }
        });
    }

    /**
     * Defers the refresh until the fragment next resumes.
     */
    public void markNeedRefresh() {
        needRefresh = true;
    }

    /**
     * Redraws the previously selected row, if any, and the new one, so only one checkbox shows as
     * checked. Example: last 2 and pos 5 rebind rows 2 and 5.
     */
    public void selectDevice(final int pos) {
        final int last = selectedPosition;
        selectedPosition = pos;
        if (last >= 0) {
            adapter.notifyItemChanged(last);
        }
        adapter.notifyItemChanged(selectedPosition);

        activity.setCompleteEnabled(true);
    }

    public class VehicleDeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_device, parent, false));
        }

        @Override
        public int getItemCount() {
            // The row count always mirrors what deviceList has loaded so far, not the totals on
            // the server.
            return deviceList.getDeviceCount();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private ImageView checkboxView;
        private View dividerView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            checkboxView = (ImageView) itemView.findViewById(R.id.checkbox);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        public void bindView(final int position) {
            iconView.setImageResource(deviceList.getDeviceSmallIcon(position));
            nameView.setText(deviceList.getDeviceName(position));
            // The first row has no divider above it.
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            checkboxView.setVisibility(View.VISIBLE);
            if (selectedPosition == position) {
                checkboxView.setImageResource(R.mipmap.ic_checkbox_checked);
            } else {
                checkboxView.setImageResource(R.mipmap.ic_checkbox_unchecked);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position rather than the one it was bound with, so
            // clicks stay correct after rows shift.
            selectDevice(getAdapterPosition());
        }
    }

    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topSpacing;

        public TopSpacingDecoration() {
            // 10dp is converted to pixels once, which needs the fragment to be attached to its
            // activity.
            topSpacing = (int) DensityUtils.dp2px(getActivity().getResources(), 10.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first item gets top spacing; every other row gets none.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? topSpacing : 0;
        }
    }
}
