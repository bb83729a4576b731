/*
 * Shows a one-row list of sub-device kinds that can be added to the dash cam chosen in
 * ConnectedDevicesActivity, and opens the sensor-ID screen when the tire-pressure row is tapped.
 * onAttach stores the host activity. onCreate loads the stored device and its BLE model.
 * createView fills itemTypes and attaches an ItemAdapter that reads that list directly. The
 * fragment must be hosted by ConnectedDevicesActivity, and that activity's current device id is
 * what the next screen receives.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceFragment extends BaseFragment {
    private static final String ARG_DEVICE_ID = "device_id";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Row kind for the tire-pressure entry; it is compared with equals because the list items are
     * boxed Integer values.
     */
    private static final Integer TIRE_PRESSURE_TYPE = 0;

    private String deviceId;
    private String param2Value;

    private ConnectedDevicesActivity hostActivity;
    private DeviceDatabase deviceManager;
    private DBDevice dbDevice;
    private BleDeviceModel bleDevice;

    /**
     * Row kinds in display order; ItemAdapter reads this list on every bind and count, so changing
     * it needs the adapter to be notified or rebuilt.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    private View rootView;


    public AddDeviceFragment() {
        // Required empty public constructor
    }


    /**
     * Each call appends one entry; createView clears itemTypes before calling it.
     */
    private void addTirePressureItem() {
        itemTypes.add(TIRE_PRESSURE_TYPE);
    }

    private void setupRecyclerView(View view) {
        RecyclerView recycleView = view.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycleView.setAdapter(new ItemAdapter());
    }

    /**
     * Packs the device id and a second string into the arguments bundle, which onCreate reads back
     * under the same keys.
     */
    public static AddDeviceFragment newInstance(String param1, String param2) {
        AddDeviceFragment fragment = new AddDeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and attached straight to the container; later calls
        // reuse the same root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dc_fragment_can_connected_devices, container, true);
        }

        // Clearing first keeps repeated createView calls from stacking duplicate tire-pressure
        // rows; the adapter is then rebuilt over the fresh list.
        itemTypes.clear();
        addTirePressureItem();
        setupRecyclerView(rootView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // hostActivity later supplies the title target and the device id passed on.
        hostActivity = (ConnectedDevicesActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString(ARG_DEVICE_ID);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
        // Looks up the stored device, then reuses the BLE model registered under the same id, or
        // registers one built from that stored device.
        deviceManager = DeviceDatabase.getInstance(getContext());
        dbDevice = deviceManager.getDeviceById(deviceId);
        bleDevice = BleDeviceManager.getInstance().getDeviceModel(deviceId);
        if (bleDevice == null) {
            bleDevice = BleDeviceManager.getInstance().addDevice(dbDevice);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Runs each time the fragment becomes visible, so the title and the hidden menu are set
        // again after returning from a pushed screen.
        hostActivity.setTitle(getString(com.mibetro.midrive.base.R.string.add_device));
        hostActivity.hideMore();
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private void onItemClick(Integer type, View v) {
            // Only the tire-pressure row acts on a tap; rows of other kinds do nothing.
            if (TIRE_PRESSURE_TYPE.equals(type)) {

                // Pushes AddSensorIdFragment in add mode: no saved sub-device JSON, an edit flag
                // of false, and the host activity's device id rather than this fragment's
                // argument. startDontHideSelf keeps this fragment visible below it.
                extraTransaction()
                        .setCustomAnimations(com.mibetro.midrive.base.R.anim.v_fragment_enter
                                , com.mibetro.midrive.base.R.anim.v_fragment_pop_exit
                                , com.mibetro.midrive.base.R.anim.v_fragment_pop_enter
                                , com.mibetro.midrive.base.R.anim.v_fragment_exit)
                        .startDontHideSelf(AddSensorIdFragment.newInstance(null, false, hostActivity.getCurrentDeviceId()));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Rows of any kind other than tire pressure keep the holder's default text and icon,
            // but they still get a click listener.
            Integer itemType = itemTypes.get(position);
            if (TIRE_PRESSURE_TYPE.equals(itemType)) {
                holder.nameText.setText(R.string.dc_tire_pressure);
                holder.iconImage.setImageResource(R.mipmap.dc_sub_device_tire_pressure);
            }
            holder.itemView.setOnClickListener(v -> this.onItemClick(itemType, v));
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_fixed_sub_device, parent, false));
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;
            private final ImageView iconImage;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvSubDeviceName);
                iconImage = itemView.findViewById(R.id.ivSubDevice);
            }
        }
    }

}
