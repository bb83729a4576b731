/*
 * Edits the shared map setting: the map type (hidden location, standard or satellite), whether
 * traffic is shown, and a zoom step. onCreate takes the MapSetting object from MapSettingStore.
 * createView inflates the layout, wires listeners in initViews, then shows the stored values
 * through syncMapSettingUi. Every tap, switch or slider change writes straight into that same
 * object, and onPause serializes it to JSON and hands it back to the store. onCreate must run
 * before createView, because initViews already reads the zoom level.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.VideoDurationView;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.ui.view.SwitchButton;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.base.utils.StatusBarUtil;

public class MapSettingFragment extends MiDriveBaseActivity implements View.OnClickListener {
    /**
     * Map-type codes compared in syncMapSettingUi; each select method writes exactly one of them
     * back into mapSetting.
     */
    public static final int MAP_TYPE_HIDDEN = 0;
    public static final int MAP_TYPE_STANDARD = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public static String savedMapType;
    private ImageView hiddenIcon;
    private ImageView standardIcon;
    private ImageView darkIcon;
    private TextView hiddenText;
    private TextView standardText;
    private TextView darkText;
    /**
     * Set in onAttach by casting the host context, so the host must be a TravelActivity or
     * attaching throws ClassCastException.
     */
    private TravelActivity activity;
    private VideoDurationView durationView;
    /**
     * Obtained from MapSettingStore in onCreate and changed in place by every control; nothing
     * reaches the store until onPause.
     */
    private MapSetting mapSetting;
    private SwitchButton switchButton;

    /**
     * Restores the controls from mapSetting: first the traffic switch, then the highlight for the
     * stored map type. A type other than the three known codes matches no branch, so no option is
     * highlighted and the stored type stays as it was.
     */
    private void syncMapSettingUi() {
        // 回显交通流量
        switchButton.setChecked(mapSetting.isTrafficEnabled());

        // 回显地图类型
        if (mapSetting.getMapType() == MAP_TYPE_STANDARD) {
            selectStandardMap();
        } else if (mapSetting.getMapType() == MAP_TYPE_HIDDEN) {
            selectHiddenMap();
        } else if (mapSetting.getMapType() == MAP_TYPE_SATELLITE) {
            selectSatelliteMap();
        }

    }

    private void initViews(View view) {
        RelativeLayout topBar = view.findViewById(R.id.topBar);
        // The cast assumes topBar sits directly in a ConstraintLayout. Using the status bar height
        // as its top margin pushes the bar below the status bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeight(requireContext());
        hiddenIcon = view.findViewById(R.id.ivHidden);
        standardIcon = view.findViewById(R.id.ivStandard);
        hiddenText = view.findViewById(R.id.tvHidden);
        standardText = view.findViewById(R.id.tvStandard);
        darkText = view.findViewById(R.id.tvDark);
        darkIcon = view.findViewById(R.id.ivDark);
        durationView = view.findViewById(R.id.videoDurationView);
        hiddenIcon.setOnClickListener(this);
        standardIcon.setOnClickListener(this);
        hiddenText.setOnClickListener(this);
        standardText.setOnClickListener(this);
        darkText.setOnClickListener(this);
        darkIcon.setOnClickListener(this);
        switchButton = view.findViewById(R.id.sw_switch);
        // Traffic changes go into the model at once and are persisted only when the screen pauses.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                mapSetting.setTrafficEnabled(isChecked);
            }
        });

        // The slider starts at the stored zoom level, and each step change overwrites that level,
        // so the step value and the zoom level share one scale.
        durationView.setCurrentTime(mapSetting.getZoomLevel());
        durationView.setOnStepChangeListener(new VideoDurationView.OnStepChangeListener() {

            @Override
            public void onStepChanged(int step) {
                mapSetting.setZoomLevel(step);
            }
        });
        view.findViewById(R.id.ivBack).setOnClickListener(this::onBackClicked);

        // When AppUtils.isNotExcludedDevice() returns true, the satellite option (the dark* icon
        // and text) is hidden; otherwise both are shown.
        if (AppUtils.isNotExcludedDevice()) {
            darkText.setVisibility(View.GONE);
            darkIcon.setVisibility(View.GONE);
        } else {
            darkText.setVisibility(View.VISIBLE);
            darkIcon.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClicked(View v) {
        pop();
    }

    /**
     * The arguments bundle is empty; the screen takes all its state from MapSettingStore.
     */
    public static MapSettingFragment newInstance() {
        MapSettingFragment fragment = new MapSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each select method writes its type into mapSetting, gives its own option the selected icon
     * and the accent text color, and resets the other two to the normal icon and the secondary
     * color. A new option would need matching resets in all three methods.
     */
    private void selectSatelliteMap() {
        mapSetting.setMapType(MAP_TYPE_SATELLITE);
        darkIcon.setImageResource(R.mipmap.ic_satellite_map_select);
        darkText.setTextColor(getResources().getColor(R.color.colorAccent));
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);
        standardText.setTextColor(getResources().getColor(R.color.textColorSecondary));
        hiddenText.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    private void selectHiddenMap() {
        mapSetting.setMapType(MAP_TYPE_HIDDEN);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location_selected);
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);
        hiddenText.setTextColor(getResources().getColor(R.color.colorAccent));
        standardText.setTextColor(getResources().getColor(R.color.textColorSecondary));
        darkIcon.setImageResource(R.mipmap.ic_satellite_map_normal);
        darkText.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    private void selectStandardMap() {
        mapSetting.setMapType(MAP_TYPE_STANDARD);
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map_selected);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);
        standardText.setTextColor(getResources().getColor(R.color.colorAccent));
        hiddenText.setTextColor(getResources().getColor(R.color.textColorSecondary));
        darkIcon.setImageResource(R.mipmap.ic_satellite_map_normal);
        darkText.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, and findViewById in
        // initViews still reaches the inflated children through it. initViews must run before
        // syncMapSettingUi, because the latter uses the view fields that initViews assigns.
        View view = inflater.inflate(R.layout.fragment_trip_setting, container, true);
        initViews(view);
        syncMapSettingUi();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (TravelActivity) context;
    }

    @Override
    public void onClick(View view) {
        // The icon and the label of each option go to the same select method, so tapping either
        // has the same effect.
        if (view.getId() == R.id.ivStandard || view.getId() == R.id.tvStandard) {
            selectStandardMap();
        } else if (view.getId() == R.id.ivHidden || view.getId() == R.id.tvHidden) {
            selectHiddenMap();
        } else if (view.getId() == R.id.tvDark || view.getId() == R.id.ivDark) {
            selectSatelliteMap();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapSetting = MapSettingStore.getInstance().getMapSetting();
    }

    /**
     * Saves mapSetting as JSON through MapSettingStore before calling super. Each pause therefore
     * writes every change made so far, traffic and zoom included.
     */
    @Override
    public void onPause() {
        // 保存地图设置数据
        MapSettingStore.getInstance().saveMapSetting(JsonUtils.toJson(mapSetting));
        super.onPause();
    }

}
