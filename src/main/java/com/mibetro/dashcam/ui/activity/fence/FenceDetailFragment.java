/*
 * Shows one device's geofence on a map and lets the user create, edit, enable, disable or delete
 * it. onCreate reads the device id and fence from saved state or arguments, initViews installs the
 * map fragment, and once onMapReady fires, updateFenceViews picks either the "not created" panel
 * or the detail panel with the fence drawn on the map. Create and edit open EditFenceFragment for
 * a result, and onFragmentResult replaces the held fence and redraws it. Delete and status changes
 * go through FenceRequestBase, whose callbacks update the shared fence field and the views. The
 * title bar's next button acts as the enable/disable toggle and is rebuilt by refreshFenceStatus
 * whenever the status changes.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.interactor.dashcamApi.FenceRequestBase;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.StringFormatKt;
import com.mibetro.midrive.base.utils.UnitManager;
import com.mibetro.midrive.base.utils.UnitManager.UnitType;

import java.util.Locale;

import org.json.JSONObject;

import callback.ResponseCallback2;
import com.mibetro.midrive.base.map.listener.MapReadyListener;

public class FenceDetailFragment extends BaseFragment implements View.OnClickListener, MapReadyListener {

    /**
     * Request codes passed to startForResult; onFragmentResult treats both codes the same way, so
     * create and edit share one result path.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_CREATE = 2;

    private BaseMapFragment mapView;
    /**
     * Fence currently shown; set to null after a successful delete, while showFenceDetails,
     * refreshFenceStatus, formatRadiusText, startEditFence and deleteFence read it without a null
     * check.
     */
    private DeviceFence fence;
    private View createContainer;
    private TextView createTextView;
    private View editContainer;
    private TextView fenceStatusText;
    private TextView poiText;
    private TextView addressText;
    private TextView deleteText;
    private TextView editText;
    private String deviceId;

    private ImageView backButton;
    private TextView titleText;
    private TextView nextButton;
    private ImageView titleBackground;
    private View statusContainer;

    private View locationView;
    private TextView tipText;

    private View zoomContainer;
    private ImageView zoomUpView, zoomDownView;

    private View titleContainer;


    /**
     * Builds a fresh fence for the current device with radius 1 (the radius unit is not set here)
     * and opens the editor in create mode; the saved fence comes back through onFragmentResult
     * under REQUEST_CREATE.
     */
    private void startCreateFence() {
        DeviceFence newFence = new DeviceFence();
        newFence.setDeviceId(deviceId);
        newFence.setRadius(1);
        startForResult(EditFenceFragment.newInstance(newFence, true), REQUEST_CREATE);
    }

    private void deleteFence() {
        // Progress is shown here and hidden at the start of both callbacks, so every outcome
        // removes the spinner.
        showCircleProgress();
        // The request targets the device id stored in the fence itself, not the deviceId field.
        new FenceRequestBase<Boolean>(_mActivity, new ResponseCallback2<Boolean>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideCircleProgress();
                if (NetworkUtils.isNetworkAvailable()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                } else {
                    showSnack(errorMsg);
                }
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                // The parsed Boolean may be null, so only an explicit true counts as success.
                if (aBoolean != null && aBoolean) {
                    showSnack(getString(R.string.delete_success));
                    // On success the screen returns to the uncreated state: the toggle button and
                    // tip are hidden, the map selection and circle are cleared, and fence is
                    // nulled so later drawFenceOnMap calls treat the fence as absent.
                    showUncreated();
                    hideNextButton();
                    tipText.setVisibility(View.GONE);
                    mapView.clearSelection();
                    mapView.clearFence();
                    fence = null;
                } else {
                    showSnack(getString(R.string.delete_fail));
                }
            }
        }) {
            // The success flag is read from "resultBodyObject"; optBoolean yields false when that
            // key is absent.
            @Override
            public Boolean parseResponse(JSONObject response) {
                return response.optBoolean("resultBodyObject");
            }
        }.deleteFence(fence.getDeviceId());
    }

    /**
     * Opens the editor in edit mode with the current fence; changes come back through
     * onFragmentResult under REQUEST_EDIT.
     */
    private void startEditFence() {
        startForResult(EditFenceFragment.newInstance(fence, false), REQUEST_EDIT);
    }



    private void hideNextButton() {
        nextButton.setVisibility(View.GONE);
        nextButton.setText("");
    }

    private void initViews(View root, Bundle savedInstanceState) {
        // Title bar parts are looked up inside titleContainer, not the whole root.
        titleContainer = root.findViewById(com.mibetro.dashcam.R.id.title_container);
        View pad = titleContainer.findViewById(com.mibetro.dashcam.R.id.pad);
        backButton = titleContainer.findViewById(com.mibetro.dashcam.R.id.title_bar_return);
        titleText = titleContainer.findViewById(com.mibetro.dashcam.R.id.title_bar_title);
        nextButton = titleContainer.findViewById(com.mibetro.dashcam.R.id.title_bar_next);
        titleBackground = titleContainer.findViewById(com.mibetro.dashcam.R.id.title_bg);
        titleBackground.setImageResource(com.mibetro.dashcam.R.drawable.dc_bg_map_title_bar);
        // The pad's height is set to the status bar height so the title content sits below the
        // status bar; the cast requires the pad's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(_mActivity);
        pad.setLayoutParams(layoutParams);
        // The map fragment comes from the application's map manager, and the listener is set
        // before the transaction so onMapReady reaches this fragment.
        mapView = BaseApplication.fromContext(_mActivity).getMapManager().getDMapView(_mActivity);
        mapView.setMapListener(this);
        getChildFragmentManager().beginTransaction().replace(com.mibetro.dashcam.R.id.map, mapView).commit();

        //地图中心回退按钮控制监听
        locationView = root.findViewById(com.mibetro.dashcam.R.id.location);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.moveToCurrentLocation();
            }
        });
        tipText=root.findViewById(com.mibetro.dashcam.R.id.tip);

        zoomUpView=root.findViewById(com.mibetro.dashcam.R.id.zoom_up);
        zoomDownView=root.findViewById(com.mibetro.dashcam.R.id.zoom_down);
        zoomContainer=root.findViewById(com.mibetro.dashcam.R.id.llZoomContainer);

        statusContainer = root.findViewById(com.mibetro.dashcam.R.id.status_container);
        // A clickable view consumes touch events, so taps on the status panel are not passed to
        // views beneath it.
        statusContainer.setClickable(true);

        createContainer = root.findViewById(com.mibetro.dashcam.R.id.create_container);
        createTextView = createContainer.findViewById(com.mibetro.dashcam.R.id.create_tv);
        editContainer = root.findViewById(com.mibetro.dashcam.R.id.edit_container);
        fenceStatusText = editContainer.findViewById(com.mibetro.dashcam.R.id.text1);
        poiText = editContainer.findViewById(com.mibetro.dashcam.R.id.text2);
        addressText = editContainer.findViewById(com.mibetro.dashcam.R.id.text3);
        deleteText = editContainer.findViewById(com.mibetro.dashcam.R.id.delete_tv);
        editText = editContainer.findViewById(com.mibetro.dashcam.R.id.edit_tv);

        // Generic title shown until the fence state is known in onMapReady.
        setFenceTitle(getString(com.mibetro.dashcam.R.string.dc_el_fence));

        createTextView.setOnClickListener(this);
        editText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
    }

    /**
     * The argument keys match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static FenceDetailFragment newInstance(String deviceId, DeviceFence fence) {
        FenceDetailFragment fragment = new FenceDetailFragment();
        Bundle args = new Bundle();
        args.putString("extra_device", deviceId);
        args.putParcelable("extra_fence", fence);
        fragment.setArguments(args);
        return fragment;
    }

    private void setFenceTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Shows only the create panel and hides the details; it does not touch the toggle button or
     * the map.
     */
    private void showUncreated() {
        setFenceTitle(getString(com.mibetro.dashcam.R.string.dc_el_fence_not_create));
        createContainer.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.GONE);
    }



    /**
     * Only the right button leads to deleteFence; the left button's handler is empty.
     */
    private void confirmDelete() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(com.mibetro.dashcam.R.string.dc_delete_fence_tips));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFence();
            }
        });
        dialog.show();
    }

    /**
     * Refreshes title, toggle button and tip first, then shows the detail panel with strong colors
     * when the fence is enabled and faded hint colors when disabled.
     */
    private void showFenceDetails() {
        refreshFenceStatus();

        createContainer.setVisibility(View.GONE);
        editContainer.setVisibility(View.VISIBLE);

        if(fence.getStatus()){
            fenceStatusText.setTextColor(ContextCompat.getColor(_mActivity, com.mibetro.dashcam.R.color.colorAccent));
            poiText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorPrimary));
            addressText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorPrimary));
        }else{
            fenceStatusText.setTextColor(ContextCompat.getColor(_mActivity, com.mibetro.dashcam.R.color.colorAccent_30));
            poiText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorHint));
            addressText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorHint));
        }

        fenceStatusText.setText(getString(com.mibetro.dashcam.R.string.dc_el_fence_edit_text1, fence.getRadius()));

        // fenceStatusText ends up with the formatRadiusText string, which replaces the text set on
        // the line before.
        fenceStatusText.setText(formatRadiusText());
        poiText.setText(fence.getPoi());
        addressText.setText(fence.getAddress());
    }

    /**
     * Each call replaces the button's listener, so only the most recently set toggle action is
     * active.
     */
    private void setNextButton(String title, int background, View.OnClickListener listener) {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(title);
        nextButton.setBackground(ContextCompat.getDrawable(_mActivity, background));
        nextButton.setOnClickListener(listener);
    }

    /**
     * A fence counts as created only when both latitude and longitude are nonzero; for example lat
     * 0 with lng 116.4 shows the uncreated panel.
     */
    private void updateFenceViews() {
        if (fence != null && fence.getCoordinatesLat() != 0 && fence.getCoordinatesLng() != 0) {
            showFenceDetails();
            drawFenceOnMap();
        } else {
            showUncreated();
        }
    }

    /**
     * enabled is the target status; on a response the fence's status is set locally and the title,
     * toggle button, tip, map circle and detail panel are refreshed.
     */
    private void updateFenceStatus(final boolean enabled) {
        showCircleProgress();
        new FenceRequestBase<Boolean>(_mActivity, new ResponseCallback2<Boolean>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 502500: the service package has expired
                if (errorCode == 502500 && enabled)
                    showSnack(com.mibetro.dashcam.R.string.dc_package_expired);
                // The spinner is hidden for every error, while the snack appears only when
                // enabling.
                hideCircleProgress();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                fence.setStatus(enabled);
                refreshFenceStatus();
                drawFenceOnMap();
                showFenceDetails();
            }
        }) {
            @Override
            public Boolean parseResponse(JSONObject response) {
                return response.optBoolean("resultBodyObject");
            }
        }.updateFenceStatus(fence.getDeviceId(), enabled);
    }

    private void drawFenceOnMap() {
        if (fence != null) {
            // The radius is converted from the fence's unit (kilometers when the unit code is
            // unknown) to kilometers and rounded to an int; for a fence stored in kilometers, 2.6
            // becomes 3 and 0.4 becomes 0.
            int radius = (int) Math.round(
                    UnitManager.INSTANCE.convertUnit(
                            fence.getRadius(),
                            UnitType.Companion.findUnitOrDefault(fence.getRadiusUnit(), UnitType.KILOMETER),
                            UnitType.KILOMETER
                    )
            );
            // Enabled fences use the red marker and red fill/stroke colors, disabled ones the grey
            // marker and grey colors.
            if (fence.getStatus()) {
                mapView.drawFence(
                        fence.getCoordinatesLat(),
                        fence.getCoordinatesLng(),
                        radius,
                        fence.getPoi(),
                        com.mibetro.dashcam.R.mipmap.dc_ic_fence_map_red,
                        ContextCompat.getColor(_mActivity, R.color.black),
                        ContextCompat.getColor(_mActivity, com.mibetro.dashcam.R.color.dc_color_1aff4657),
                        ContextCompat.getColor(_mActivity, com.mibetro.dashcam.R.color.dc_color_ff4657)
                );
            } else {
                mapView.drawFence(
                        fence.getCoordinatesLat(),
                        fence.getCoordinatesLng(),
                        radius,
                        fence.getPoi(),
                        com.mibetro.dashcam.R.mipmap.dc_ic_fence_map_grey,
                        ContextCompat.getColor(_mActivity, R.color.textColorTertiary),
                        ContextCompat.getColor(_mActivity, com.mibetro.dashcam.R.color.dc_color_1a666666),
                        ContextCompat.getColor(_mActivity, com.mibetro.dashcam.R.color.dc_color_a4a4a4)
                );
            }
        } else {
            // With no fence, any circle left on the map is removed.
            mapView.clearFence();
        }
    }

    /**
     * Converts the stored radius from its unit (default kilometers) to the user's current unit and
     * labels it miles or kilometers by isImperial; a whole value such as 3.0 prints as "3",
     * otherwise one decimal is kept, so 2.46 prints as "2.5". Locale.ENGLISH keeps the decimal
     * separator a point.
     */
    public String formatRadiusText() {
        int radiusUnit = fence.getRadiusUnit();
        // The open and closed templates differ, so the text follows the current status.
        int formatRes = fence.getStatus()
                ? com.mibetro.dashcam.R.string.dc_el_fence_edit_text1_open
                : com.mibetro.dashcam.R.string.dc_el_fence_edit_text1_closed;
        UnitType fenceUnit = UnitType.Companion.findUnitOrDefault(radiusUnit, UnitType.KILOMETER);
        UnitManager unitManager = UnitManager.INSTANCE;
        double radius = unitManager.convertUnit(fence.getRadius(), fenceUnit, unitManager.getCurrentUnit());
        String unitLabel = getString(unitManager.isImperial()
                ? com.mibetro.dashcam.R.string.dc_unit_mi
                : R.string.distance_unit_km);
        // The cast truncates toward zero; comparing it with radius detects whole values.
        long wholeRadius = (long) radius;
        // whole values are shown without a decimal part
        return StringFormatKt.formatAppString(formatRes,
                java.util.Map.of("value",
                        radius == wholeRadius ? String.valueOf(wholeRadius) : String.format(Locale.ENGLISH, "%.1f", radius),
                        "unit", unitLabel));
    }


    /**
     * Sets the title, the toggle button's label and background, and shows the tip only while the
     * fence is enabled. The click listener reads the status at click time, so it always requests
     * the opposite of the current state.
     */
    public void refreshFenceStatus() {
        setFenceTitle(getString(fence.getStatus() ? com.mibetro.dashcam.R.string.dc_el_fence_open : com.mibetro.dashcam.R.string.dc_el_fence_close));
        setNextButton(fence.getStatus() ? getString(com.mibetro.dashcam.R.string.dc_fence_location_close) : getString(com.mibetro.dashcam.R.string.dc_open),
                fence.getStatus() ? com.mibetro.dashcam.R.drawable.dc_bg_ff4657_round15 : com.mibetro.dashcam.R.drawable.dc_bg_ff631b_round15,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateFenceStatus(!fence.getStatus());
                    }
                });
        tipText.setVisibility(fence.getStatus()?View.VISIBLE:View.GONE);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.mibetro.dashcam.R.layout.dc_fragment_fence, container);
        initViews(view, savedInstanceState);
    }


    @Override
    public void onMapReady() {
        // Hides the spinner started in lazyInit and reveals the controls that were held back until
        // the map existed.
        hideCircleProgress();
        statusContainer.setVisibility(View.VISIBLE);
        locationView.setVisibility(View.VISIBLE);
        zoomContainer.setVisibility(View.VISIBLE);
        // Fence views are first filled here because drawing them needs a ready map.
        updateFenceViews();
        // Zoom buttons are bound only after the map is ready.
        mapView.bindZoomButtons(zoomUpView, zoomDownView);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Progress stays visible until onMapReady hides it.
        showCircleProgress();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.mibetro.dashcam.R.id.create_tv) {
            startCreateFence();
        } else if (v.getId() == com.mibetro.dashcam.R.id.edit_tv) {
            startEditFence();
        } else if (v.getId() == com.mibetro.dashcam.R.id.delete_tv) {
            confirmDelete();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments, so a fence changed by edit, create or
        // delete survives recreation; onSaveInstanceState writes the same keys.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        if (source != null) {
            deviceId = source.getString("extra_device");
            fence = source.getParcelable("extra_fence");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Result code 1 means the editor returned a fence under EditFenceFragment.extraDeviceFence;
     * data is read without a null check in that case.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE || requestCode == REQUEST_EDIT) {
            if (resultCode == 1) {
                    fence = data.getParcelable(EditFenceFragment.extraDeviceFence);
                    Logger2.debug("===> onFragmentResult:" + JsonUtils.toJson(fence));
                    // The detail panel updates at once, while the map drawing is posted 500 ms
                    // later through mSafeHandler.
                    showFenceDetails();
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawFenceOnMap();
                        }
                    }, 500);

            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_device", deviceId);
        outState.putParcelable("extra_fence", fence);
    }


}
