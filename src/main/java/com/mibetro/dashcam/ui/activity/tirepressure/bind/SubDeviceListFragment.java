/*
 * Shows the current dashcam's sub-devices in a two-column grid. The list is loaded from
 * SubDeviceListService, and when that request fails the fragment falls back to rows in
 * DeviceDatabase. Empty and offline states swap the grid for a placeholder with an add or retry
 * button. A load runs on lazyInit and on every CALL_SUB_DEVICE_LIST bus value, whose Boolean
 * decides whether a spinner shows. The subDevices list is shared by the adapter, the server load,
 * the database fallback and fetchSubDevice, and each of them clears it or replaces its entries in
 * place. Tapping a type 1 item fetches the latest record first and then either starts a Wi-Fi
 * connection or opens SubDeviceDetailsFragment.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceListService;
import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

public class SubDeviceListFragment extends BaseFragment {
    /**
     * Bus key whose Boolean value becomes isAuto; UnbindResponseCallback posts false, so the
     * reload after an unbind runs without a spinner.
     */
    public static final String CALL_SUB_DEVICE_LIST = "call_sub_device_list";

    /**
     * Cast in onAttach, so the host must be a ConnectedDevicesActivity.
     */
    private ConnectedDevicesActivity activity;

    private TextView tvDesc;
    private TextView tvAdd;

    private RecyclerView recycleView;
    private View llNull;

    private ImageView ivStatus;
    private TextView tvStatus;
    private SubDeviceAdapter subDeviceAdapter;
    /**
     * Starts true so the first load shows the spinner; each bus value overwrites it for all later
     * loads, including retries.
     */
    private boolean isAuto = true;
    private DeviceDatabase deviceDatabase;

    public static SubDeviceListFragment newInstance() {
        SubDeviceListFragment fragment = new SubDeviceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        tvDesc = rootView.findViewById(com.mibetro.dashcam.R.id.tvDesc);
        recycleView = rootView.findViewById(com.mibetro.dashcam.R.id.recycleView);
        llNull = rootView.findViewById(com.mibetro.dashcam.R.id.llNull);
        tvAdd = rootView.findViewById(com.mibetro.dashcam.R.id.tvAdd);
        ivStatus = rootView.findViewById(com.mibetro.dashcam.R.id.ivStatus);
        tvStatus = rootView.findViewById(com.mibetro.dashcam.R.id.tvStatus);
        // The decoration below uses position parity, which matches columns only while the span
        // count is 2.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recycleView.setLayoutManager(layoutManager);
        subDeviceAdapter = new SubDeviceAdapter();
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // Every item gets a 15dp bottom gap; with two columns, position 3 keeps its 15dp
                // left gap while position 2 is reset to 0 below.
                outRect.left = (int) DensityUtils.dpToPx(getResources(), 15);
                outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 15);

                // first column has no left spacing
                if (itemPosition % 2 == 0) {
                    outRect.left = 0;
                }
            }
        };
        recycleView.addItemDecoration(itemDecoration);

        recycleView.setAdapter(subDeviceAdapter);
    }

    private void switchToDetails(SubDevice subDevice) {
        // The sub-device is serialized because SubDeviceDetailsFragment parses it back from its
        // arguments.
        extraTransaction().
                setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit,
                        R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                .startDontHideSelf(SubDeviceDetailsFragment.newInstance(JsonUtils.toJson(subDevice)));
    }

    private void connectSubDevice(SubDevice subDevice) {
        Bundle params = new Bundle();
        // The sub-device id travels as a string in the params bundle, together with the current
        // device id.
        params.putString("deviceId", activity.getCurrentDeviceId());
        params.putString("subDeviceId", String.valueOf(subDevice.getId()));
        String devID = DashCamUtils.getDeviceIdentifier(activity.getDevice());
        WifiConnectActivity.startConnectWithMode(activity, 2, devID, activity.getCurrentDeviceId(), params, activity.getDevice().getSsid());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.mibetro.dashcam.R.layout.dc_fragment_connected_devices, container, true);
        bindViews(rootView);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed.
        LiveDataBus.getInstance()
                .with(CALL_SUB_DEVICE_LIST, Boolean.class).observe(this.getViewLifecycleOwner(),
                this::refreshDeviceList);
    }

    private void refreshDeviceList(Boolean aBoolean) {
        AppLogger.debugTag("sss", "createView: 解绑 绑定 或更新成功 ");
        // Stored so that this load and later ones use the caller's spinner choice.
        isAuto = aBoolean;
        loadSubDeviceList();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        loadSubDeviceList();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (ConnectedDevicesActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceDatabase = DeviceDatabase.getInstance(requireContext());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(activity.getPluginName());
        // Each time the page becomes visible, the add icon is reinstalled, because
        // SubDeviceDetailsFragment hides it.
        activity.setMoreIcon(com.mibetro.dashcam.R.drawable.dc_nav_add_more, this::gotoAdd);
    }

    /**
     * Final and refilled in place, so the adapter always reads the same list instance.
     */
    private final List<SubDevice> subDevices = new ArrayList<>();

    private void gotoAdd(View v) {
        extraTransaction()
                .startDontHideSelf(AddDeviceFragment.newInstance(activity.getCurrentDeviceId(), null));
    }

    private void retry(View v) {
       loadSubDeviceList();
    }

    /**
     * Replaces the list with database rows converted to SubDevice; a null or empty list returns
     * early and leaves the current list and views untouched.
     */
    private void getDbData( List<DBSubDeviceInfo> offLineSubDeviceList) {
        if (offLineSubDeviceList == null || !(offLineSubDeviceList.size() > 0)) {
            return;
        }
        subDevices.clear();
        tvDesc.setVisibility(View.VISIBLE);
        recycleView.setVisibility(View.VISIBLE);
        llNull.setVisibility(View.GONE);
        for (DBSubDeviceInfo subDeviceInfo : offLineSubDeviceList) {
            SubDevice subDevice = new SubDevice();
            subDevice.setId(subDeviceInfo.getId());
            subDevice.setType(subDeviceInfo.getType());
            String subDeviceContent = subDeviceInfo.getContent();
            // Content is parsed only when non-empty; otherwise the new SubDevice keeps its default
            // content.
            if (!TextUtils.isEmpty(subDeviceContent)) {
                List<SubDevice.ContentBean> contentBeans = JsonUtils.fromStringType(subDeviceContent, new com.google.gson.reflect.TypeToken<List<SubDevice.ContentBean>>() {
                }.getType());
                subDevice.setContent(contentBeans);
            }
            subDevice.setOfflineDeviceId(subDeviceInfo.getOfflineDeviceId());
            subDevices.add(subDevice);
        }
        subDeviceAdapter.notifyDataSetChanged();
    }

    private void loadSubDeviceList() {

        if (isAuto) {
            showCircleProgress();
        }
        SubDeviceListService subDeviceListService = new SubDeviceListService(activity, new ResponseCallback2<List<SubDevice>>() {

            @Override
            public void onResponse(List<SubDevice> response) {
                // Hidden even when isAuto suppressed the spinner.
                hideCircleProgress();
                subDevices.clear();
                if (response != null && response.size() > 0) {
                    tvDesc.setVisibility(View.VISIBLE);
                    recycleView.setVisibility(View.VISIBLE);
                    llNull.setVisibility(View.GONE);
                    subDevices.addAll(response);
                } else {
                    // An empty or null server list also clears the cached sub-device rows before
                    // showing the add placeholder.
                    deviceDatabase.deleteAllSubDeviceInfos();
                    showEmptyView(true);
                }

                // The non-short-circuit & evaluates both sides; for an empty result no
                // notification is sent, and the grid is hidden by showEmptyView.
                if (subDeviceAdapter != null & !subDevices.isEmpty()) {
                    subDeviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String exceptionMessage) {
                hideCircleProgress();
                // Cached rows are keyed by the current device id.
                List<DBSubDeviceInfo> offLineSubDeviceList = deviceDatabase.getSubDeviceInfos(activity.getCurrentDeviceId());
                if (offLineSubDeviceList != null && !offLineSubDeviceList.isEmpty()) {
                    // A non-empty cache is shown in place of the server list.
                    getDbData(offLineSubDeviceList);
                }
                if (offLineSubDeviceList != null && offLineSubDeviceList.isEmpty()) {
                    // With no cached rows, the placeholder offers add when a network is available
                    // and retry otherwise; a null list leaves the views as they were.
                    showEmptyView(NetworkUtils.isNetworkAvailable());
                }
            }
        });
        subDeviceListService.requestSubDeviceList(activity.getCurrentDeviceId());
    }

    private void showEmptyView(boolean show) {
        tvDesc.setVisibility(View.GONE);
        recycleView.setVisibility(View.GONE);
        llNull.setVisibility(View.VISIBLE);
        // true shows the no-device state with an add button; false shows the network error state
        // with retry. The button's listener is replaced on each call.
        if (show) {
            ivStatus.setImageResource(R.mipmap.ic_empty_no_device);
            tvStatus.setText(getString(R.string.device_empty));
            this.tvAdd.setText(getString(R.string.add_device));
            tvAdd.setOnClickListener(this::openAddDevice);

        } else {
            ivStatus.setImageResource(R.mipmap.ic_empty_no_network);
            tvStatus.setText(com.mibetro.dashcam.R.string.dc_net_error);
            this.tvAdd.setText(com.mibetro.dashcam.R.string.dc_retry);
            this.tvAdd.setOnClickListener(this::retry);
        }
    }

    private void openAddDevice(View v) {
        extraTransaction()
                .startDontHideSelf(AddDeviceFragment.newInstance(activity.getCurrentDeviceId(), null));
    }

    /**
     * Reads the outer subDevices directly, so callers must notify after changing that list.
     */
    private class SubDeviceAdapter extends RecyclerView.Adapter<SubDeviceAdapter.SubDeviceViewHolder> {
        @Override
        public int getItemCount() {
            return subDevices.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SubDeviceAdapter.SubDeviceViewHolder holder, int position) {
            SubDevice subDevice = subDevices.get(position);
            if (subDevice == null) {
                return;
            }
            // Only type 1 sets a name and image; the click handlers below also act only for type
            // 1.
            if (subDevice.getType() == 1) {
                holder.tvName.setText(com.mibetro.dashcam.R.string.dc_tire_pressure);
                if (DashCamUtils.isGeneralDeviceType()) {
                    holder.ivDevice.setImageResource(com.mibetro.dashcam.R.mipmap.dc_sub_device_tire_pressure_ex);
                } else {
                    holder.ivDevice.setImageResource(com.mibetro.dashcam.R.mipmap.dc_sub_device_tire_pressure);
                }
            }

            // The lambdas capture the item bound at this position; fetchSubDevice refreshes it
            // before it is used.
            holder.itemView.setOnClickListener(v -> onItemClick(subDevice, v));

            holder.ivDetails.setOnClickListener(v -> onDetailsClick(subDevice, v));
        }

        private void onDetailsClick(SubDevice subDevice, View v) {
            if (subDevice.getType() == 1) {

                // The method reference resolves to the one-argument overload, which receives the
                // fetched device or null.
                fetchSubDevice(subDevice.getId(), this::onDetailsClick);
            }

        }

        /**
         * A null from fetchSubDevice means no usable record, so nothing opens.
         */
        private void onDetailsClick(SubDevice subDevice) {
            if (subDevice != null) {
                switchToDetails(subDevice);
            }
        }

        @NonNull
        @Override
        public SubDeviceAdapter.SubDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubDeviceAdapter.SubDeviceViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_sub_device_connected, parent, false)
            );
        }

        /**
         * Rapid clicks are dropped before any request or spinner starts.
         */
        private void onItemClick(SubDevice subDevice, View v) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            if (subDevice.getType() == 1) {
               fetchSubDevice(subDevice.getId(),this::connectDevice);
            }
        }

        /**
         * Same null contract as the details overload; a non-null device starts the Wi-Fi connect
         * flow.
         */
        private void connectDevice(SubDevice subDevice) {
            if (subDevice != null) {
                connectSubDevice(subDevice);
            }
        }

        public class SubDeviceViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvName;
            private final ImageView ivDevice;
            private final ImageView ivDetails;

            public SubDeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(com.mibetro.dashcam.R.id.tvSubDeviceName);
                ivDevice = itemView.findViewById(com.mibetro.dashcam.R.id.ivSubDevice);
                ivDetails = itemView.findViewById(com.mibetro.dashcam.R.id.ivDetails);
            }
        }
    }

    /**
     * Shows a spinner, requests the record by id, and always calls callback exactly once, passing
     * null when no record with content is available. On success it also replaces every list entry
     * with the same id. On failure it falls back to the activity's copy.
     */
    private void fetchSubDevice(long id, Consumer<SubDevice> callback) {
        showCircleProgress();
        SubDeviceService subDeviceService = new SubDeviceService(activity, new ResponseCallback2<SubDevice>() {
            @Override
            public void onResponse(SubDevice response) {
                hideCircleProgress();
                // A response without content counts as a failure: a snackbar shows and the
                // callback receives null.
                if (response == null || response.getContent() == null || response.getContent().isEmpty()) {
                    activity.showSnackById(R.string.net_error);
                    callback.accept(null);
                    return;
                }
                for (SubDevice subDevice : subDevices) {
                    if (subDevice.getId() == response.getId()) {
                        int index = subDevices.indexOf(subDevice);
                        // set replaces the element without changing the list's size, so the
                        // ongoing for-each continues.
                        subDevices.set(index, response);
                        subDeviceAdapter.notifyItemChanged(index);
                    }
                }
                callback.accept(response);
            }

            @Override
            public void onFailure(int code, String exceptionMessage) {
                hideCircleProgress();
                // The activity's copy is used only if it has content; the network error snackbar
                // shows either way.
                SubDevice subDevice = activity.getSubDevice(id);
                if (subDevice != null && subDevice.getContent() != null && !subDevice.getContent().isEmpty()) {
                    callback.accept(subDevice);
                } else {
                    callback.accept(null);
                }
                activity.showSnackById(R.string.net_error);
            }
        });
        // The second argument is the current device id; the long id is narrowed to int.
        subDeviceService.requestSubDevice((int) id, activity.getCurrentDeviceId());
    }
}
