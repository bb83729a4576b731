/*
 * Lets the user assign four tire-pressure sensor IDs, one per wheel, and sends them to the cloud
 * either as a new sub-device or as an update of an existing one. Tapping a wheel records its slot
 * in selectedPosition and, after the camera permission request, opens the QR scanner. A scanned ID
 * arriving on the LiveDataBus key sensor_id is then shown in that slot. The text views are the
 * only store of the IDs: each check rereads them into sensorCode1–4, which buildContentList sends.
 * On success it tells other screens to refresh and offers to move on to Wi‑Fi connection for the
 * dash cam.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.AddSubdeviceRequest;
import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceUpdateRequest;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import callback.ResponseCallback2;

/**
 * Use the {@link AddSensorIdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddSensorIdFragment extends com.mibetro.midrive.base.ui.BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String ARG_DEVICE_ID = "device_id";
    public static final String ARG_SENSOR_ID = "sensor_id";
    private String argParam1;
    private SubDevice subDevice;
    /**
     * Read from ARG_PARAM2. True means an existing sub-device, parsed from argParam1, is being
     * edited, so its id is used for the update call.
     */
    private Boolean editMode;
    private String deviceId;
    private DBDevice dbDevice;
    /**
     * Static, so the chosen slot (1 left front, 2 right front, 3 left rear, 4 right rear, 0 before
     * any tap) is shared by every instance and kept across scanner round trips.
     */
    private static int selectedPosition = 0;
    private String pluginId;
    private IPlatformPlugin platformPlugin;

    /**
     * Trimmed copies of the four sensor ID text views, refreshed by readSensorIdInputs before each
     * check and read by buildContentList.
     */
    private String sensorCode1;
    private String sensorCode2;
    private String sensorCode3;
    private String sensorCode4;

    private View rootView;
    private TextView addSensorOne;
    private TextView addSensorTwo;
    private TextView addSensorThree;
    private TextView addSensorFour;
    private TextView sensorIdOne;
    private TextView sensorIdTwo;
    private TextView sensorIdThree;
    private TextView sensorIdFour;
    private Group groupLeftFront;
    private Group groupRightFront;
    private Group groupLeftRear;
    private Group groupRightRear;
    private ImageView backgroundImage;
    private TextView addButton;

    /**
     * Scratch set reused by hasDuplicateSensorIds to count distinct IDs.
     */
    private final HashSet<String> sensorIdSet = new HashSet<>();
    /**
     * Success dialog, built on the first success and reused afterwards.
     */
    private MessageDialog dialog;


    @SuppressLint("CheckResult")
    private void onAddClick(View view) {
        // Ignores taps that ClickGuard reports as coming too soon after the last one.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        // allSensorIdsFilled also refreshes sensorCode1–4, so the request methods below see the
        // current text.
        if (allSensorIdsFilled()) {
            if (editMode) {
                updateSensorIdOnServer();
            } else {
                bindSubDeviceToCloud();
            }
        }
    }

    private void openQrCodeScanner() throws Exception {
        Intent qrCodeIntent = QRCodeActivity.createIntent(_mActivity);
        startActivity(qrCodeIntent);
    }


    private void bindViews(View view) {
        addSensorOne = view.findViewById(R.id.tvAddSensorOne);
        addSensorTwo = view.findViewById(R.id.tvAddSensorTwo);
        addSensorThree = view.findViewById(R.id.tvAddSensorThree);
        addSensorFour = view.findViewById(R.id.tvAddSensorFour);

        addSensorOne.setOnClickListener(this::onSensorSlotClick);
        addSensorTwo.setOnClickListener(this::onSensorSlotClick);
        addSensorThree.setOnClickListener(this::onSensorSlotClick);
        addSensorFour.setOnClickListener(this::onSensorSlotClick);
        view.findViewById(R.id.ivLeftFront).setOnClickListener(this::onSensorSlotClick);
        view.findViewById(R.id.ivRightFront).setOnClickListener(this::onSensorSlotClick);
        view.findViewById(R.id.ivLeftRear).setOnClickListener(this::onSensorSlotClick);
        view.findViewById(R.id.ivRightRear).setOnClickListener(this::onSensorSlotClick);

        sensorIdOne = view.findViewById(R.id.tvSensorIdOne);
        sensorIdTwo = view.findViewById(R.id.tvSensorIdTwo);
        sensorIdThree = view.findViewById(R.id.tvSensorIdThree);
        sensorIdFour = view.findViewById(R.id.tvSensorIdFour);

        groupLeftFront = view.findViewById(R.id.groupLeftFront);
        groupRightFront = view.findViewById(R.id.groupRightFront);
        groupLeftRear = view.findViewById(R.id.groupLeftRear);
        groupRightRear = view.findViewById(R.id.groupRightRear);

        backgroundImage = view.findViewById(R.id.ivBg);
        // The wheel diagram image is chosen by DashCamUtils and not by the layout.
        final int resourceId = DashCamUtils.getAddSensorIcon();
        backgroundImage.setImageResource(resourceId);

        addButton = view.findViewById(R.id.tvAdd);
        addButton.setOnClickListener(this::onAddClick);
    }

    private void onSensorSlotClick(View v) {
        boolean shouldShowReplaceDialog;
        final int viewId = v.getId();
        if (viewId == R.id.tvAddSensorOne || viewId == R.id.ivLeftFront) {
            // The add label is GONE only after showSensorSlot has filled this slot, so a tap on a
            // filled wheel asks for confirmation before replacing its ID.
            shouldShowReplaceDialog = addSensorOne.getVisibility() == View.GONE;
            selectedPosition = 1;
        } else if (viewId == R.id.tvAddSensorTwo || viewId == R.id.ivRightFront) {
            shouldShowReplaceDialog = addSensorTwo.getVisibility() == View.GONE;
            selectedPosition = 2;
        } else if (viewId == R.id.tvAddSensorThree || viewId == R.id.ivLeftRear) {
            shouldShowReplaceDialog = addSensorThree.getVisibility() == View.GONE;
            selectedPosition = 3;
        } else if (viewId == R.id.tvAddSensorFour || viewId == R.id.ivRightRear) {
            shouldShowReplaceDialog = addSensorFour.getVisibility() == View.GONE;
            selectedPosition = 4;
        } else {
            shouldShowReplaceDialog = false;
        }
        if (shouldShowReplaceDialog) {
            buildReplaceDialog().show();
        } else {
            checkCameraPermission();
        }
    }

    @NonNull
    private MessageDialog buildReplaceDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.confirm_replace_tirepressure));
        // Cancel has no listener; only confirm goes on to the permission check and the scanner.
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onReplaceConfirmed);
        return dialog;
    }

    private void onReplaceConfirmed(View view) {
        checkCameraPermission();
    }

    /**
     * The scanner starts only as the callback of the activity's CAMERA permission request. The
     * host must be a BaseProjectActivity, or the cast throws.
     */
    private void checkCameraPermission() {
        ((BaseProjectActivity) _mActivity).requestPermissions(this::openQrCodeScanner, null, Manifest.permission.CAMERA);
    }

    /**
     * Marks a slot as filled: it shows the slot's group, hides its add label (the state
     * onSensorSlotClick checks) and writes the ID.
     */
    private void showSensorSlot(String sensorId, Group group, TextView addSensorView, TextView sensorIdView) {
        group.setVisibility(View.VISIBLE);
        addSensorView.setVisibility(View.GONE);
        sensorIdView.setText(sensorId);
    }

    /**
     * Check if all four sensor IDs are filled.
     *
     * @return true if all sensor IDs are not empty; false otherwise.
     */
    private boolean allSensorIdsFilled() {
        readSensorIdInputs();

        // Strings that are empty after trimming count as unfilled, for example a slot holding only
        // spaces.
        return !TextUtils.isEmpty(sensorCode1) && !TextUtils.isEmpty(sensorCode2) && !TextUtils.isEmpty(sensorCode3) && !TextUtils.isEmpty(sensorCode4);
    }

    private void readSensorIdInputs() {
        sensorCode1 = sensorIdOne.getText().toString().trim();
        sensorCode2 = sensorIdTwo.getText().toString().trim();
        sensorCode3 = sensorIdThree.getText().toString().trim();
        sensorCode4 = sensorIdFour.getText().toString().trim();
    }

    private boolean hasDuplicateSensorIds() {
        if (!sensorIdSet.isEmpty()) {
            sensorIdSet.clear();
        }

        // Rereads the text views so that the check and the list built afterwards use the same
        // values.
        readSensorIdInputs();

        sensorIdSet.add(sensorCode1);
        sensorIdSet.add(sensorCode2);
        sensorIdSet.add(sensorCode3);
        sensorIdSet.add(sensorCode4);

        // True when fewer than four distinct IDs remain. For A1, B2, A1, C3 the set holds three
        // entries, so a duplicate is reported.
        return sensorIdSet.size() != 4;
    }

    /**
     * The duplicate check runs before sending.
     */
    private void bindSubDeviceToCloud() {
        if (hasDuplicateSensorIds()) {
            showSnack(R.string.dc_sensor_id_can_not_repeat);
            return;
        }

        // Sends type 1, the host device id and the four wheel entries. A null SubDevice response
        // produces no message and no dialog.
        new AddSubdeviceRequest(_mActivity, new ResponseCallback2<SubDevice>() {
            @Override
            public void onResponse(SubDevice subDevice) {
                if (subDevice != null) {
                    AppLogger.errorTag("sss", "===> : 云端绑定成功 "); //云端绑定成功
                    onSubDeviceBound(subDevice);
                }


            }

            @Override
            public void onError(int code, String errMsg) {

                // Code 502005 shows the repeat-add message filled in with the tire-pressure name;
                // any other error shows the network error text.
                if (code == 502005) {
                    showSnack(String.format(_mActivity.getString(R.string.dc_add_sub_device_repeat), _mActivity.getString(R.string.dc_tire_pressure)));
                } else {
                    showSnack(_mActivity.getString(R.string.dc_net_error));
                }

            }
        }).addSubdevice(1, deviceId, buildContentList());

    }

    /**
     * Builds one entry per wheel, pairing each code with positions 1 to 4, the same mapping
     * restoreSensorViews uses to place codes back in slots. It reads the cached sensorCode fields,
     * so those must be refreshed first.
     */
    private ArrayList<SubDevice.ContentBean> buildContentList() {
        ArrayList<SubDevice.ContentBean> contentList = new ArrayList<>();

        contentList.add(new SubDevice.ContentBean(sensorCode1, 1));
        contentList.add(new SubDevice.ContentBean(sensorCode2, 2));
        contentList.add(new SubDevice.ContentBean(sensorCode3, 3));
        contentList.add(new SubDevice.ContentBean(sensorCode4, 4));
        return contentList;
    }

    /**
     * Needs subDevice from argParam1, because its id identifies the record to update; a successful
     * response replaces the cached subDevice.
     */
    private void updateSensorIdOnServer() {
        if (hasDuplicateSensorIds()) {
            showSnack(R.string.dc_sensor_id_can_not_repeat);
            return;
        }

        new SubDeviceUpdateRequest(_mActivity, new ResponseCallback2<SubDevice>() {
            @Override
            public void onResponse(SubDevice subDevice) {
                if (subDevice != null) {
                    AppLogger.debugTag("sss", "===> : 胎压传感器id更新成功");
                    AddSensorIdFragment.this.subDevice = subDevice;
                    onSubDeviceBound(subDevice);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Every update failure shows the same network error, whatever the code.
                showSnack(_mActivity.getString(R.string.dc_net_error));
            }
        }).updateSubdevice(subDevice.getId(), 1, deviceId, buildContentList());
    }

    public AddSensorIdFragment() {
        // Required empty public constructor
    }

    private void onSubDeviceBound(SubDevice subDevice) {
        showAddSensorDialog(subDevice);
    }

    private void showAddSensorDialog(SubDevice subDevice) {
        // Both bus posts run on each success before the dialog appears, so screens observing these
        // keys refresh even if the user cancels.
        LiveDataBus.getInstance().with("call_sub_device_list", Boolean.class).postValue(Boolean.FALSE);
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        // Because the dialog is created only once, its go-connect action keeps the SubDevice
        // passed on the first success.
        if (dialog == null) {
            dialog = new MessageDialog(_mActivity);
            dialog.setMessage(getString(R.string.dc_guide_connect_dashcam_add_sensor));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.go_connect), view -> goToWifiConnect(subDevice, view));
        }
        dialog.show();
    }

    private void goToWifiConnect(SubDevice subDevice, View view) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("subDeviceId", String.valueOf(subDevice.getId()));
        String deviceTitle = DashCamUtils.getDeviceIdentifier(dbDevice);
        // Returns to SubDeviceListFragment and keeps it. Then it starts Wi‑Fi connection in mode 2
        // with the device title, id, extras and SSID, and finishes the host activity.
        popTo(SubDeviceListFragment.class, false);
        WifiConnectActivity.startConnectWithMode(_mActivity, 2, deviceTitle, deviceId, args, dbDevice.getSsid());
        _mActivity.finish();
        AppLogger.debugTag("sss", "bindSuccess: pop to  ");
    }

    /**
     * param1 is the JSON of an existing SubDevice or null, param2 is the edit flag, and device is
     * the dash cam id; onCreate reads them back.
     */
    public static AddSensorIdFragment newInstance(String param1, Boolean param2, String device) {
        AddSensorIdFragment fragment = new AddSensorIdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putString(ARG_DEVICE_ID, device);
        fragment.setArguments(args);
        return fragment;
    }

    private void restoreSensorViews() {
        if (subDevice != null) {
            List<SubDevice.ContentBean> contentBeans = subDevice.getContent();
            // Entries whose position is outside 1 to 4 are skipped, and a later entry with the
            // same position overwrites an earlier one.
            for (int i = 0; i < contentBeans.size(); i++) {
                SubDevice.ContentBean contentBean = contentBeans.get(i);
                String code = contentBean.getCode();
                Integer position = contentBean.getPosition();
                if (position == 1) {
                    showSensorSlot(code, groupLeftFront, addSensorOne, sensorIdOne);
                } else if (position == 2) {
                    showSensorSlot(code, groupRightFront, addSensorTwo, sensorIdTwo);
                } else if (position == 3) {
                    showSensorSlot(code, groupLeftRear, addSensorThree, sensorIdThree);
                } else if (position == 4) {
                    showSensorSlot(code, groupRightRear, addSensorFour, sensorIdFour);
                }
            }
        }
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and attached to the container. bindViews still runs every time, finding
        // the views again and setting their listeners again on that root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dc_fragment_add_sensor_id, container, true);
        }
        bindViews(rootView);

        restoreSensorViews();

        // In edit mode the button stays off until a new ID is scanned, so nothing is sent before a
        // slot changes. In add mode it is on only when all four slots already hold text.
        if (editMode) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(allSensorIdsFilled());
        }
        // Observed with the view lifecycle owner, so each view instance gets its own observer,
        // which is removed when that view is destroyed.
        LiveDataBus.getInstance().with(ARG_SENSOR_ID, String.class).observe(getViewLifecycleOwner(), this::onSensorIdReceived);
    }

    private void onSensorIdReceived(String s) {
        // The ID goes to the slot tapped last; while selectedPosition is 0 it is shown nowhere,
        // but the button state is still updated.
        if (selectedPosition == 1) {
            showSensorSlot(s, groupLeftFront, addSensorOne, sensorIdOne);
        } else if (selectedPosition == 2) {
            showSensorSlot(s, groupRightFront, addSensorTwo, sensorIdTwo);
        } else if (selectedPosition == 3) {
            showSensorSlot(s, groupLeftRear, addSensorThree, sensorIdThree);
        } else if (selectedPosition == 4) {
            showSensorSlot(s, groupRightRear, addSensorFour, sensorIdFour);
        }
        if (editMode) {
            // In edit mode any received ID enables the button, even if other slots are empty;
            // onAddClick still checks all four.
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(allSensorIdsFilled());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            deviceId = getArguments().getString(ARG_DEVICE_ID);
            // Defaults to false when the flag is absent from the bundle.
            editMode = getArguments().getBoolean(ARG_PARAM2, false);
        }
        // Stops with IllegalArgumentException when the id is empty or unknown, since later steps
        // use dbDevice's identifier and SSID.
        if (TextUtils.isEmpty(deviceId) || (dbDevice = DeviceDatabase.getInstance(getContext()).getDeviceById(deviceId)) == null) {
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }

        platformPlugin = DashCamUtils.getPluginByDeviceId(getContext(), deviceId);

        if (argParam1 != null) {
            // Parsed only when JSON was passed, so subDevice stays null in plain add mode.
            subDevice = JsonUtils.fromString(argParam1, SubDevice.class);
        }
    }


    @Override
    public void onDestroyView() {
        // Clears the activity's touch interceptor when the view is destroyed; the cast needs a
        // BaseProjectActivity host.
        super.onDestroyView();
        ((BaseProjectActivity) getActivity()).setTouchEventInterceptor(null);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        _mActivity.setTitle(getString(R.string.dc_add_sensor));
    }

    public String getPluginId() {
        // Caches the plugin id lazily. An empty or null cached value triggers another lookup, and
        // null is returned when no plugin was found.
        if (TextUtils.isEmpty(pluginId)) {
            pluginId = platformPlugin != null ? platformPlugin.getPlugin() : null;
        }
        return pluginId;
    }


}
