/*
 * Lets the user place or edit a circular fence for a device on a map, set its radius and save it
 * to the server. onCreate either copies the incoming fence, converting its radius into the current
 * display unit, or restores it from saved state; createView builds the views and adds the map
 * fragment. onMapReady, the map point callbacks and the POI result then move the centre and redraw
 * the circle. The seek bar, the +/- buttons and the map callbacks all write into the shared fence
 * object, and saveFence sends it with createFence or updateFence depending on isCreate and returns
 * it to the caller as a fragment result.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.FenceRequestBase;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.StringFormatKt;
import com.mibetro.midrive.base.utils.UnitManager;

import org.json.JSONObject;

import com.mibetro.midrive.base.map.listener.MapListener;
import com.mibetro.midrive.base.map.CoordinateConverter;
import callback.ResponseCallback2;

/**
 * View clicks, map readiness and changed map points arrive through the implemented interfaces; map
 * touch, drag and point selection arrive through the separate mapListener field.
 */
public class EditFenceFragment extends BaseFragment
        implements View.OnClickListener, com.mibetro.midrive.base.map.listener.MapReadyListener, BaseMapFragment.OnMapPointListener {
    /**
     * These keys serve both the arguments bundle and saved state, so onCreate reads either source
     * the same way.
     */
    public static String extraDeviceFence = "extra_device_fence";
    public static String extraIsCreate = "extra_is_create";
    private static final int REQUEST_POI = 1;

    /**
     * Upper bound of the radius in the current display unit; seek bar progress 0..100 maps
     * linearly onto it. Because it is static, onCreate of any instance reassigns it for all
     * instances.
     */
    public static float maxRadius = 300f;
    public static int defaultUnit = 1;

    private View titleContainer;
    private ImageView titleReturn;
    private TextView titleNext;
    private TextView titleText;
    private ImageView titleBg;
    private BaseMapFragment mapView;
    private View locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;

    private boolean isCreate;
    private DeviceFence fence;
    private View seekContainer;
    private ImageView upButton;
    private ImageView downButton;
    private SeekBar radiusSeekBar;
    private TextView radiusText;
    /**
     * When true, the fence radius is read as already being in the current display unit; otherwise
     * it is read in the fence's stored radiusUnit. onCreate sets it, and every radius change sets
     * it again.
     */
    private boolean radiusEdited = false;

    private View poiContainer;

    // Step size for the +/- buttons grows with the current progress.
    private int seekStepFor(int progress) {
        // Example: progress 12 falls in the 5..19 band, so each tap moves the radius by 5; at
        // progress 50 or more each tap moves it by 25.
        if (progress < 5) {
            return 1;
        } else if (progress < 20) {
            return 5;
        } else if (progress < 50) {
            return 10;
        } else {
            return 25;
        }
    }

    /**
     * Must run after onCreate, because the title, the initial seek position and the radius label
     * read isCreate, fence and maxRadius.
     */
    private void initViews(View contentView, Bundle savedInstanceState) {
        titleContainer = contentView.findViewById(R.id.title_container);
        View padView = titleContainer.findViewById(R.id.pad);
        titleReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleText = titleContainer.findViewById(R.id.title_bar_title);
        titleNext = titleContainer.findViewById(R.id.title_bar_next);

        titleBg = titleContainer.findViewById(R.id.title_bg);
        titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        ConstraintLayout.LayoutParams padLayoutParams = (ConstraintLayout.LayoutParams) padView.getLayoutParams();
        // Gives the pad view the status bar's height so the title content sits below the status
        // bar.
        padLayoutParams.height = StatusBarUtil.getStatusBarHeight(_mActivity);
        padView.setLayoutParams(padLayoutParams);
        // The map fragment comes from the application's map manager and is added as a child
        // fragment. This fragment receives its point events, its touch and drag events (via
        // mapListener) and its clicks.
        mapView = BaseApplication.fromContext(_mActivity).getMapManager().getDMapView(_mActivity);
        mapView.setPointListener(this);
        mapView.setMapListener(mapListener);
        mapView.setMapClickListener(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.edie_map, mapView)
                .commit();
        locationButton = contentView.findViewById(R.id.location);
        locationButton.setOnClickListener(this);
        zoomUpButton = contentView.findViewById(R.id.zoom_up);
        zoomDownButton = contentView.findViewById(R.id.zoom_down);

        setTitle(getString(isCreate ? R.string.dc_el_fence_create : R.string.dc_el_fence_edit));

        seekContainer = contentView.findViewById(R.id.seek_container);
        seekContainer.setClickable(true);
        upButton = contentView.findViewById(R.id.up);
        downButton = contentView.findViewById(R.id.down);
        radiusSeekBar = contentView.findViewById(R.id.seek);

        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        radiusText = contentView.findViewById(R.id.text1);

        ImageView locationIcon = new ImageView(_mActivity);
        locationIcon.setImageResource(R.mipmap.dc_bg_remote_park_mark);
        mapView.addMarker(31.114371, 121.498144, locationIcon, false);

        // The seek bar listener is attached only further down, so this initial setProgress does
        // not rewrite the fence radius. Example: radius 150 with maxRadius 300 gives progress 50.
        Pair<Integer, Double> progress = getRadiusProgress();
        radiusSeekBar.setProgress(progress.first);
        radiusText.setText(formatRadius(progress.second));
        titleNext.setText(com.mibetro.midrive.base.R.string.common_save);
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setBackground(ContextCompat.getDrawable(_mActivity, R.drawable.dc_bg_ff631b_round15));
        titleNext.setOnClickListener(this);
        titleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        poiContainer = contentView.findViewById(R.id.edit_poi_container);
        poiContainer.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps back linearly, with a floor of 1: progress 50 with maxRadius 300
                // gives 150, and progress 0 gives 1. This also runs for setProgress calls made
                // from code, which is why seekUp and seekDown store their exact radius afterwards.
                double r = Math.max(1, maxRadius * progress / 100);
                int radius = (int) r;
                fence.setRadius(radius);
                radiusEdited = true;
                UnitManager unitManager = UnitManager.INSTANCE;
                UnitManager.UnitType radiusUnitType = unitManager.getCurrentUnit();
                UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
                // The map takes the radius in kilometres as a whole number, so the current-unit
                // radius is converted and then rounded; for example, 2.6 km is drawn as 3.
                double convertedRadius = unitManager.convertUnit(fence.getRadius(), radiusUnitType, mapUnitType);
                int updateups = (int)Math.round(convertedRadius);
                mapView.drawFence(fence.getCoordinatesLat(), fence.getCoordinatesLng(), updateups, fence.getPoi(),
                        R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.black),
                        ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
                radiusText.setText(formatRadius(radius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * A null fence is left out of the arguments; callers must still supply a non-null fence,
     * because onCreate hands the argument straight to copyFence.
     */
    public static EditFenceFragment newInstance(DeviceFence deviceFence, boolean isCreate) {
        EditFenceFragment editFenceFragment = new EditFenceFragment();
        Bundle bundle = new Bundle();
        if (deviceFence != null) {
            bundle.putParcelable(extraDeviceFence, deviceFence);
        }
        bundle.putBoolean(extraIsCreate, isCreate);
        editFenceFragment.setArguments(bundle);
        return editFenceFragment;
    }

    private void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Does nothing when the centre is exactly (0, 0), the value this class uses for "no location
     * chosen". Otherwise it shows a progress indicator, which both callbacks hide, and sends
     * createFence or updateFence.
     */
    private void saveFence() {

        if (fence.getCoordinatesLat() == 0d && fence.getCoordinatesLng() == 0d) {
            return;
        }
        showCircleProgress();
        FenceRequestBase<Boolean> fenceRequestBase = new FenceRequestBase<Boolean>(_mActivity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideCircleProgress();
                // Error 502500 gets the package-expired message in either mode; other errors get
                // the create or update failure text. In every failure case the screen stays open,
                // with no pop.
                if (errorCode == 502500) {
                    showSnack(R.string.dc_package_expired);
                } else if (isCreate) {
                    showSnack(getString(R.string.dc_el_fence_create_fail));
                } else {
                    showSnack(getString(R.string.dc_el_fence_update_fail));
                }
            }

            @Override
            public void onResponse(Boolean data) {
                hideCircleProgress();
                // A true body means success. The fence returned under extraDeviceFence with result
                // code 1 has status true when it is new, and radiusUnit set to the current unit,
                // which is the unit its radius is held in.
                if (data) {
                    if (isCreate) {
                        showSnack(getString(R.string.dc_el_fence_create_success));
                    } else {
                        showSnack(getString(R.string.dc_el_fence_update_success));
                    }
                    Bundle bundle = new Bundle();
                    if (isCreate) {
                        fence.setStatus(true);
                    }
                    fence.setRadiusUnit(UnitManager.INSTANCE.getCurrentUnit().getId());
                    AppLogger.debug("===> saveFence success :" + JsonUtils.toJson(fence));
                    bundle.putParcelable(extraDeviceFence, fence);
                    setFragmentResult(1, bundle);
                } else {
                    if (isCreate) {
                        showSnack(getString(R.string.dc_el_fence_create_fail));
                    } else {
                        showSnack(getString(R.string.dc_el_fence_update_fail));
                    }
                }
                // Pops after any parsed response, including a false body; only onFailure keeps the
                // screen open.
                pop();
            }
        }) {
            @Override
            public Boolean parseResponse(JSONObject json) {
                // optBoolean yields false when the key is missing or is not a boolean, and
                // onResponse treats that as a failure.
                return json.optBoolean("resultBodyObject");
            }
        };
        if (isCreate) {
            fenceRequestBase.createFence(fence);
        } else {
            fenceRequestBase.updateFence(fence);
        }

    }

    /**
     * Radii of 1 or less are left unchanged. Example with maxRadius 300: radius 100 at progress 33
     * steps down by 10 to 90, at progress 30. The existing circle is resized with updateRadius
     * rather than drawn again.
     */
    private void seekDown() {
        int r = fence.getRadius();
        if (r <= 1) {
            return;
        }
        int newR = Math.max(r - seekStepFor(radiusSeekBar.getProgress()), 0);
        float newRFloat = newR;
        radiusSeekBar.setProgress((int) (newRFloat / maxRadius * 100f));
        AppLogger.debugTag("map", "seekDown " + newR + "    " + newRFloat / maxRadius * 100f);
        // Stored after setProgress, whose listener has already written the coarser radius derived
        // from progress. Example: a stepped radius of 100 gives progress 33, which the listener
        // turns into 99; this line restores 100.
        fence.setRadius(newR);
        radiusEdited = true;
        UnitManager unitManager = UnitManager.INSTANCE;
        UnitManager.UnitType radiusUnitType = unitManager.getCurrentUnit();
        UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
        double convertedRadius = unitManager.convertUnit(newR, radiusUnitType, mapUnitType);
        int updateups = (int)Math.round(convertedRadius);
        mapView.updateRadius(updateups);
        radiusText.setText(formatRadius(newR));
    }

    /**
     * Stops at maxRadius and clamps the step to it. Example with maxRadius 300: radius 295 at
     * progress 98 would step by 25 to 320; it is clamped to 300, at progress 100.
     */
    private void seekUp() {
        double r = fence.getRadius();
        if (r >= maxRadius) {
            return;
        }
        r += seekStepFor(radiusSeekBar.getProgress());
        r = Math.min(r, maxRadius);
        radiusSeekBar.setProgress((int) (100 * (r / maxRadius)));
        AppLogger.debugTag("map", "seekUp " + r + "    " + 100 * (r / maxRadius));
        // Written after setProgress so that the exact stepped value replaces the radius the
        // listener derived from progress.
        int radius = (int)r;
        fence.setRadius(radius);
        radiusEdited = true;
        UnitManager unitManager = UnitManager.INSTANCE;
        UnitManager.UnitType radiusUnitType = unitManager.getCurrentUnit();
        UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
        double convertedRadius = unitManager.convertUnit(r, radiusUnitType, mapUnitType);
        int updateups = (int)Math.round(convertedRadius);
        mapView.updateRadius(updateups);
        radiusText.setText(formatRadius(r));
    }

    /**
     * Rounds the radius to a whole number and passes value and unit entries to formatAppString
     * with the dc_el_fence_edit_text3 template. The unit label is miles when imperial units are
     * active and kilometres otherwise; for example, 149.6 is shown as 150.
     */
    public String formatRadius(double radius) {
        String radiusText = String.valueOf(Math.round(radius));
        boolean isMi = UnitManager.INSTANCE.isImperial();
        String unit = getString(isMi ? R.string.dc_unit_mi : com.mibetro.midrive.base.R.string.distance_unit_km);
        return StringFormatKt.formatAppString(
                R.string.dc_el_fence_edit_text3,
                EntryMapBuilder.of("value", radiusText
                        , "unit", unit));
    }

    /**
     * Pairs the seek position, a truncated percentage of maxRadius, with the raw radius. Example:
     * radius 100 with maxRadius 300 gives (33, 100.0); with the imperial maximum of 186, radius 93
     * gives (50, 93.0).
     */
    public Pair<Integer, Double> getRadiusProgress() {
        double r = fence.getRadius();
        return Pair.create((int) (100 * r / maxRadius), r);
    }

    /**
     * Keeps Save disabled while the map is being touched or dragged. ACTION_DOWN disables it, and
     * lifting the finger re-enables it only if no drag has started. After a drag, onPointSelect
     * re-enables it once the new centre is reported, unless a finger is still down.
     */
    private final MapListener mapListener = new MapListener() {
        boolean dragging = false;
        boolean touching = false;

        @Override
        public void onPointSelect(PoiEntity poiEntity, DeviceInfo deviceInfo) {
            poiEntity.setName(DashCamUtils.getLocationName(_mActivity, deviceInfo));
            poiEntity.setAddress(DashCamUtils.getLocationText(_mActivity, deviceInfo));
            dragging = false;
            if (!touching) {
                titleNext.setEnabled(true);
            }
            Coordinate coordinate;
            // For device types other than general, the coordinate is passed through
            // CoordinateConverter before it is stored; for general types it is stored as given.
            if (DashCamUtils.isGeneralDeviceType()) {
                coordinate = new Coordinate(poiEntity.getLatitude(), poiEntity.getLongitude());
            } else {
                coordinate = CoordinateConverter.convert(poiEntity.getLatitude(), poiEntity.getLongitude());
            }
            fence.setCoordinatesLat(coordinate.getLatitude());
            fence.setCoordinatesLng(coordinate.getLongitude());
            fence.setPoi(poiEntity.getName());
            fence.setAddress(poiEntity.getAddress());
            UnitManager unitManager = UnitManager.INSTANCE;
            // When radiusEdited is set, the radius is read in the current display unit, the unit
            // in which copyFence and the radius controls store it. Otherwise it is read in the
            // fence's saved radiusUnit, with KILOMETER as the default argument.
            UnitManager.UnitType radiusUnitType = radiusEdited ? unitManager.getCurrentUnit() : UnitManager.UnitType.Companion.findUnitOrDefault(fence.getRadiusUnit(),UnitManager.UnitType.KILOMETER);
            UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
            double convertedRadius = unitManager.convertUnit(fence.getRadius(), radiusUnitType, mapUnitType);
            int updateups = (int)Math.round(convertedRadius);
            mapView.drawFence(fence.getCoordinatesLat(), fence.getCoordinatesLng(), updateups, fence.getPoi(),
                    R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.black),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
            AppLogger.debugTag(" map ", " onPointSelect " + poiEntity);
        }

        @Override
        public void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    titleNext.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    if (!dragging) {
                        titleNext.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onMapMove() {
            dragging = true;
        }
    };

    /**
     * Builds a separate DeviceFence, so edits never alter the caller's instance; source must be
     * non-null. The radius is converted from the source's stored unit into the current display
     * unit and rounded, so the seek bar and the labels all work in that unit. radiusUnit keeps the
     * source unit until a successful save replaces it.
     */
    public void copyFence(DeviceFence source) {
        fence = new DeviceFence();
        fence.setDeviceId(source.getDeviceId());
        fence.setAddress(source.getAddress());
        fence.setPoi(source.getPoi());
        fence.setCoordinatesLat(source.getCoordinatesLat());
        fence.setCoordinatesLng(source.getCoordinatesLng());
        fence.setStatus(source.getStatus());
        fence.setRadiusUnit(source.getRadiusUnit());
        UnitManager unitManager = UnitManager.INSTANCE;
        UnitManager.UnitType radiusUnitType = UnitManager.UnitType.Companion.findUnitOrDefault(source.getRadiusUnit(), UnitManager.UnitType.KILOMETER);
        double convertedRadius = unitManager.convertUnit(source.getRadius(), radiusUnitType, unitManager.getCurrentUnit());
        int radius = (int)Math.round(convertedRadius);
        fence.setRadius(radius);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater.inflate(R.layout.dc_fragment_edit_fence, container), savedInstanceState);
    }

    /**
     * A missing fence, or a centre of exactly (0, 0), leaves the radius controls disabled and
     * clears any circle until a point or POI is chosen. Otherwise the seek bar is brought in line
     * with the fence and the saved circle is drawn.
     */
    @Override
    public void onMapReady() {
        mapView.bindZoomButtons(zoomUpButton, zoomDownButton);
        AppLogger.debug("===> mDeviceFence：" + JsonUtils.toJson(fence ));
        if (fence == null || (fence.getCoordinatesLat() == 0 && fence.getCoordinatesLng() == 0)) {
            radiusSeekBar.setEnabled(false);
            downButton.setEnabled(false);
            upButton.setEnabled(false);
            mapView.clearFence();
        } else {
            radiusSeekBar.setEnabled(true);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            Pair<Integer, Double> progress = getRadiusProgress();
            radiusSeekBar.setProgress(progress.first);
            UnitManager unitManager = UnitManager.INSTANCE;
            UnitManager.UnitType radiusUnitType = radiusEdited ? unitManager.getCurrentUnit() : UnitManager.UnitType.Companion.findUnitOrDefault(fence.getRadiusUnit(),UnitManager.UnitType.KILOMETER);
            UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
            double convertedRadius = unitManager.convertUnit(fence.getRadius(), radiusUnitType, mapUnitType);
            int updateups = (int)Math.round(convertedRadius);
            mapView.drawFence(fence.getCoordinatesLat(), fence.getCoordinatesLng(), updateups, fence.getPoi(),
                    R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.black),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        }
    }

    /**
     * The POI picker is opened with REQUEST_POI, and its answer comes back in onFragmentResult.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.up) {
            seekUp();
        } else if (v.getId() == R.id.down) {
            seekDown();
        } else if (v.getId() == R.id.location) {
            mapView.moveToLocation();
        } else if (v.getId() == R.id.title_bar_next) {
            saveFence();
        } else if (v.getId() == R.id.edit_poi_container) {
            startForResult(FencePoiFragment.newInstance(), REQUEST_POI);
        }
    }

    /**
     * maxRadius is set here, before any view reads it: 186 in imperial mode and 300 otherwise.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceFence deviceFence = null;
        if (savedInstanceState != null) {
            deviceFence = savedInstanceState.getParcelable(extraDeviceFence);
            isCreate = savedInstanceState.getBoolean(extraIsCreate);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                deviceFence = bundle.getParcelable(extraDeviceFence);
                isCreate = bundle.getBoolean(extraIsCreate);
            }
        }
        UnitManager unitManager = UnitManager.INSTANCE;
        maxRadius = unitManager.isImperial() ? 186f : 300f;
        // Restored state already holds the copied fence with its converted radius, so it is used
        // as is. Only a first start goes through copyFence; running it again would convert the
        // radius a second time.
        if (savedInstanceState != null) {
            fence = deviceFence;
        } else {
            copyFence(deviceFence);
        }
        radiusEdited= true;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Missing "lat" or "lng" extras read as 0.0, which onMapReady and saveFence treat as
        // no location.
        if (requestCode == REQUEST_POI && resultCode == 1 && data != null) {
            double lat = data.getDouble("lat");
            double lng = data.getDouble("lng");
            String name = data.getString("name");
            String address = data.getString("address");
            AppLogger.debug("===> poi完成 lat：" + lat + "  lng:" + lng + "  name:" + name + "  address:"+address);
            fence.setPoi(name);
            fence.setAddress(address);
            Coordinate mapCoordinate;
            if (DashCamUtils.isGeneralDeviceType()) {
                mapCoordinate = new Coordinate(lat, lng);
            } else {
                mapCoordinate = CoordinateConverter.convert(lat, lng);
            }

            fence.setCoordinatesLat(mapCoordinate.getLatitude());
            fence.setCoordinatesLng(mapCoordinate.getLongitude());

            // Drawing is posted 200 ms later on mSafeHandler, while the radius controls are
            // enabled at once. The runnable reads the fence when it runs, so it draws whatever
            // radius is current at that moment.
            mSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnitManager unitManager = UnitManager.INSTANCE;
                    UnitManager.UnitType radiusUnitType = radiusEdited ? unitManager.getCurrentUnit() : UnitManager.UnitType.Companion.findUnitOrDefault(fence.getRadiusUnit(),UnitManager.UnitType.KILOMETER);
                    UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
                    double convertedRadius = unitManager.convertUnit(fence.getRadius(), radiusUnitType, mapUnitType);
                    int updateups = (int)Math.round(convertedRadius);
                    mapView.drawFence(fence.getCoordinatesLat(), fence.getCoordinatesLng(), updateups, fence.getPoi(),
                            R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.black),
                            ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
                }
            }, 200L);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            radiusSeekBar.setEnabled(true);
        }
    }

    /**
     * Saves the working fence, with its radius already in the display unit, together with isCreate
     * under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(extraDeviceFence, fence);
        outState.putBoolean(extraIsCreate, isCreate);
    }

    /**
     * Acts only in create mode. There, choosing a point starts a new circle of radius 1, with the
     * device alias as address and the device type as poi. Radius 1 with maxRadius 300 gives
     * progress (int)(100/300) = 0, and the listener also turns that progress into the minimum of
     * 1.
     */
    @Override
    public void onPointChanged(double lat, double lng, DeviceInfo deviceInfo) {
        if (isCreate) {
            radiusSeekBar.setEnabled(true);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            fence.setRadius(1);
            fence.setAddress(deviceInfo.getAlias());
            fence.setPoi(deviceInfo.getDeviceType());
            Coordinate coordinate ;
            if (DashCamUtils.isGeneralDeviceType()) {
                coordinate = new Coordinate(lat, lng);
            } else {
                coordinate = CoordinateConverter.convert(lat, lng);
            }
            fence.setCoordinatesLat(coordinate.getLatitude());
            fence.setCoordinatesLng(coordinate.getLongitude());
            radiusSeekBar.setProgress(getRadiusProgress().first);
            radiusText.setText(formatRadius(fence.getRadius()));
            radiusEdited = true;
            UnitManager unitManager = UnitManager.INSTANCE;
            UnitManager.UnitType radiusUnitType = unitManager.getCurrentUnit();
            UnitManager.UnitType mapUnitType = UnitManager.UnitType.KILOMETER;
            double convertedRadius = unitManager.convertUnit(fence.getRadius(), radiusUnitType, mapUnitType);
            int updateups = (int)Math.round(convertedRadius);
            // The map label here is the address, unlike the other drawFence calls, which pass poi.
            mapView.drawFence(fence.getCoordinatesLat(), fence.getCoordinatesLng(), updateups, fence.getAddress(),
                    R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.black),
                    ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        }
    }
}
