/*
 * Shows a list of identifier rows for one saved device, where the user can copy a value or open
 * the regulatory page. createView inflates the layout and calls initList, which sets up the
 * RecyclerView and builds the adapter; loadDevice then reads the device from the arguments, looks
 * it up in the local database and the camera registry, and fills rowTypes. The inner adapter and
 * view holder read rowTypes, device and deviceId straight from the fragment, so the list is filled
 * before the adapter is attached. When hasDeviceOta returns false, an OTA check is started and the
 * rows are redrawn if it reports true.
 */
package com.mibetro.dashcam.ui.fragment.redesign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.DeviceInfoActivity;
import com.mibetro.dashcam.ui.fragment.RegulatoryInformationFragment;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = "b";

    private DeviceDatabase deviceManager;
    private CustomActivity activity;
    private RecyclerView recyclerView;
    /**
     * Ordered row kinds shown by the list. Adapter position i shows rowTypes.get(i), and the item
     * count is its size. loadDevice clears and rebuilds it, and the adapter and every view holder
     * read it.
     */
    private List<Integer> rowTypes = new ArrayList<>();

    private DeviceDetailAdapter adapter;
    private DashCam dashCam;

    /**
     * Scratch value that each bind and each click overwrite. It only carries the row kind within
     * one call and keeps no state between calls.
     */
    private Integer currentRowType;

    private DBDevice device;
    private String deviceId;

    /**
     * Row kinds stored in rowTypes, separate from the VIEW_TYPE values. The view types only tell
     * ROW_HEADER apart from all other kinds when a layout is chosen.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_WIFI_MAC = 1;
    private static final int ROW_BLE_MAC = 2;
    private static final int ROW_DID = 3;
    private static final int ROW_REGULATORY = 4;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns the container itself, so initList looks
        // for the list inside the container.
        View view = inflater.inflate(R.layout.dc_fragment_device_detail, container, true);
        activity = (CustomActivity) getActivity();
        deviceManager = DeviceDatabase.getInstance(activity);
        // initList must run before loadDevice, because loadDevice attaches the adapter to
        // recyclerView and both are created in initList.
        initList(view);
        loadDevice();
    }

    private void loadDevice() {
        // Precondition: the fragment was built through newInstance, which stores the device under
        // this same "device" key.
        PlatformDevice platformDevice = getArguments().getParcelable("device");
        if (platformDevice == null) {
            AppLogger.debugTag(TAG, "not an available device!");
            // A missing argument stops the fragment with an exception instead of showing an empty
            // list.
            throw new IllegalArgumentException("not an available device!");
        }
        deviceId = platformDevice.getDeviceId();
        device = deviceManager.getDeviceById(deviceId);
        // If the id is not in the local database, no rows are added and no adapter is attached, so
        // the list stays blank.
        if (device == null) return;

        dashCam = DashCamRegistry.getInstance(activity).findByDevice(device);
        if (dashCam == null) {
            AppLogger.errorTag(TAG, "DashCam model is null");
            return;
        }

        // Rows are rebuilt from scratch, so a repeated load never duplicates them. The Wi-Fi MAC
        // row is always first, and the regulatory row, when supported, is always last.
        rowTypes.clear();
        rowTypes.add(ROW_WIFI_MAC);
        if (dashCam.supportBLE()) {
            rowTypes.add(ROW_BLE_MAC);
            rowTypes.add(ROW_DID);
        } else {
            // Without BLE, a DID row appears only when a Wi-Fi MAC exists and differs from the
            // device id. For example, a MAC "A" with id "A" gives one row, and the same MAC with
            // id "B" gives two.
            if (!TextUtils.isEmpty(device.getWifiMac())) {
                if (!device.getWifiMac().equals(device.getDeviceId())) {
                    rowTypes.add(ROW_DID);
                }
            }
        }

        if (dashCam.supportRegulatoryInformation()) rowTypes.add(ROW_REGULATORY);

        // The adapter is attached only after rowTypes is complete, so its first count already
        // includes every row.
        recyclerView.setAdapter(adapter);

        // onOtaChecked only redraws the rows and never changes rowTypes.
        if (!dashCam.hasDeviceOta(platformDevice))
            dashCam.checkDeviceOta(this::onOtaChecked);
    }

    private void initList(View view) {
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundResource(R.drawable.bg_white_round12);
        // Adds 8 dp of vertical padding, converted to pixels, inside the rounded white background.
        recyclerView.setPadding(0, DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8));

        adapter = new DeviceDetailAdapter();
    }

    /**
     * Rebinds every row when the check reports true. A false result leaves the list as it is.
     */
    private void onOtaChecked(Boolean isNew) throws Exception {
        if (isNew)  adapter.notifyDataSetChanged();
    }

    /**
     * Factory that stores the device under the "device" key read by loadDevice. Use it so the
     * fragment has arguments.
     */
    public static DeviceDetailFragment newInstance(PlatformDevice device) {
        Bundle args = new Bundle();
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        args.putParcelable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debugTag(TAG, "onResume " + (device != null ? deviceId : ""));
        // Rebinds all rows each time the fragment resumes. The null check covers a resume before
        // initList has created the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
        // The title is set only when the host is DeviceInfoActivity. Other hosts keep their own
        // title.
        if (requireActivity() instanceof DeviceInfoActivity) {
            ((DeviceInfoActivity)requireActivity()).setTitle(R.string.dc_device_info);
        }
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return rowTypes.size();
        }

        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // ROW_HEADER gets the header layout, and every other kind gets the plain item layout.
            return rowTypes.get(position).equals(ROW_HEADER) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }
    }

    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views are looked up by id in whichever layout was inflated. bindView null-checks
         * notifyDot before using it.
         */
        TextView nameText;
        TextView valueText;
        ImageView iconImage;
        View arrowView;
        View notifyDot;
        View topPadView;
        View bottomPadView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            valueText = (TextView) itemView.findViewById(R.id.value);
            iconImage = (ImageView) itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyDot = itemView.findViewById(R.id.notify);
            topPadView = itemView.findViewById(R.id.top_pad);
            bottomPadView = itemView.findViewById(R.id.bottom_pad);
        }

        /**
         * The first row shows only the top pad, the last row only the bottom pad, and middle rows
         * neither. With three rows, positions 0, 1 and 2 get top, none and bottom. A single row
         * counts as first, so it gets only the top pad.
         */
        public void bindView(int pos) {
            currentRowType = rowTypes.get(pos);

            if (pos == 0) {
                topPadView.setVisibility(View.VISIBLE);
                bottomPadView.setVisibility(View.GONE);
            } else if (pos == rowTypes.size() - 1) {
                topPadView.setVisibility(View.GONE);
                bottomPadView.setVisibility(View.VISIBLE);
            } else {
                topPadView.setVisibility(View.GONE);
                bottomPadView.setVisibility(View.GONE);
            }
            if (notifyDot != null)
                notifyDot.setVisibility(View.GONE);

            // Switching on the boxed Integer unboxes it, and each case matches one ROW constant.
            switch (currentRowType) {
                case ROW_HEADER:
                    // The header icon is set only when the plugin found for deviceId is a DashCam.
                    IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(getContext(), deviceId);
                    if (plugin instanceof DashCam)
                        iconImage.setImageResource(((DashCam)plugin).getPluginIllustration());
                    break;
                case ROW_WIFI_MAC:
                    // This row shows DashCamUtils.getDeviceIdentifier(device), not getWifiMac, and
                    // onClick copies the same value.
                    String identifier = DashCamUtils.getDeviceIdentifier(device);
                    nameText.setText(R.string.dc_device_detail_wifi_mac);
                    valueText.setText(identifier);
                    arrowView.setVisibility(View.GONE);
                    // Each row registers the holder itself as the click listener, and onClick
                    // chooses the action from the row kind at click time.
                    itemView.setOnClickListener(this);
                    break;
                case ROW_BLE_MAC:
                    nameText.setText(R.string.dc_device_detail_ble_mac);
                    valueText.setText(device.getBtMac());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_DID:
                    nameText.setText(R.string.dc_device_detail_did);
                    valueText.setText(deviceId);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_REGULATORY:
                    // The value is cleared and the arrow shown, because this row opens a page
                    // instead of copying text.
                    nameText.setText(getString(R.string.dc_regulatory_information));
                    valueText.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The row is read from the current adapter position, since a recycled holder may now
            // show a different row than the one it was bound to.
            int pos = getAdapterPosition();
            currentRowType = rowTypes.get(pos);
            if (currentRowType == ROW_DID) {
                // Each copy row puts its value on the clipboard and then shows the same
                // confirmation snack.
                DashCamUtils.copyToClipboard(deviceId);
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_WIFI_MAC) {
                DashCamUtils.copyToClipboard(DashCamUtils.getDeviceIdentifier(device));
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_BLE_MAC) {
                DashCamUtils.copyToClipboard(device.getBtMac());
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_REGULATORY) {
                // Opens a new regulatory fragment through the extra transaction's
                // startDontHideSelf.
                extraTransaction().startDontHideSelf(RegulatoryInformationFragment.Companion.createInstance());
            }
        }
    }

}
