/*
 * Shows a tracked camera device's last known parking position on a map, with a reverse-geocoded
 * address, an optional parking photo, and a control that turns position tracking on or off. Device
 * identity and position come as parcelables from saved state or the launching intent.
 * refreshLocation runs from onCreate and again from onMapReady: it draws the marker and address,
 * connects the socket when the position status is 1, and queries the track status. While resumed,
 * typed socket messages overwrite the shared latitude, longitude, lastUpdateTime and trackStatus
 * fields, which the update methods then read. Lost-mode requests feed the same fields, and a
 * disconnect broadcast or a failed reconnect shows a retry dialog.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;

import com.meldenix.socket.DeviceSocketManager;
import com.meldenix.socket.DeviceSocketClient;
import com.meldenix.socket.TypedMessageListener;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.LostModeInteractor;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.DeviceTrackPos;
import com.mibetro.dashcam.model.DeviceTrackStatus;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.MapUtils;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.google.gson.Gson;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import callback.ActionCallback;
import analytics.Analytics;
import callback.ResponseCallback2;
import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.GeocodeCallback;
import com.mibetro.midrive.base.map.listener.MarkerClickListener;

/**
 * Receives clicks for the track button, help icon and navigation view through onClick, typed
 * socket messages through onMessage, and the map-loaded callback through onMapReady.
 */
public class LocationTrackActivity extends BaseActivity implements View.OnClickListener, TypedMessageListener, MapReadyListener {

    /**
     * Key for the TrackDeviceInfo parcelable in both the intent and saved state. Callers must
     * supply it, because onResume, onPause and every lost-mode request call getDeviceId on it
     * directly.
     */
    public static final String EXTRA_TRACK_DEVICE = "track_device";
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply carrying this code finishes this
     * screen as well.
     */
    private static final int REQUEST_CODE_EXIT = 1;
    /**
     * Key for the DevicePosition parcelable. It is required, because refreshLocation reads it at
     * once. Its status selects the title, the navigation visibility, whether the socket is
     * connected and whether the track bar is shown.
     */
    public static final String EXTRA_DEVICE_BRIEF = "device_brief";

    private ImageView titleBarMore, titleBarReturn;
    private ImageView titleBg;
    private TextView titleBarTitle;
    private View titleContainer;
    private BaseMapFragment mapView;
    private View trackContainer;
    private TextView trackText;
    private ImageView trackHelpIcon;
    private TextView trackUpdateText;
    private TextView locationTip;
    private ImageView locationButton;
    private ImageView zoomUp;
    private ImageView zoomDown;
    private FrameLayout parkMarkLayout;
    /**
     * A 40 x 48 dp size for the marker frame, computed once in initViews.
     */
    private ViewGroup.LayoutParams markLayoutParams;
    private CircleImageView parkPicView;
    private TextView locationDes;
    private TextView locationSubDes;
    private TextView locationUpdate;
    private View navView;

    /**
     * Parsed from the extras; supplies the device id, type, module and channel used for requests,
     * plugin lookup and saved media.
     */
    private TrackDeviceInfo trackDeviceInfo;
    /**
     * Parsed from the extras. Lost-mode responses write their status back into it, so a rebuilt
     * activity restores the updated status.
     */
    private DevicePosition devicePosition;
    /**
     * Latest tracking state from a lost-mode response or a socket status message; null until the
     * first arrives, and then the track bar shows the not-open variant.
     */
    private DeviceTrackStatus trackStatus;
    /**
     * Filled in initViews with the display size in pixels; its width caps the track label's width.
     */
    private final Point screenSize = new Point();

    private DeviceSocketManager socketManager;

    /**
     * Boxed on purpose: null means no position is known yet. The marker, zoom controls and
     * navigation need both latitude and longitude to be non-null.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Holds -1 until a timestamp arrives; only values above 0 are formatted, so -1 leaves the
     * update label empty.
     */
    private Long lastUpdateTime = -1l;
    /**
     * parkPicTime, parkPicUrl and parkBitmap are set together only when the parking photo bitmap
     * loads. parkBitmap gates the photo dialog, parkPicUrl is the download source, and parkPicTime
     * becomes the saved item's creation time.
     */
    private Long parkPicTime;
    private String parkPicUrl;
    private Bitmap parkBitmap;

    /**
     * Set by the reverse-geocode callback and cleared for a (0, 0) position; passed to the route
     * page, so it stays null if navigation starts before geocoding returns.
     */
    private String carAddress;
    private String carAddressDetail;
    /**
     * Built on the first photo save and then reused.
     */
    private DownloadTask downloadManager;

    private DashCam dashCam;
    /**
     * Set at the end of onCreate; reportLocationEvent sends the elapsed milliseconds for any code
     * other than 2.
     */
    private long startTimeMillis;
    private ImageView unusedImageView;

    /**
     * mapViewContainer, locationView and optionArea are the views handed to
     * MapUtils.bindMapLayout, and layoutListener keeps what that call returns. A non-null listener
     * means the layout is already bound, so onMapReady binds only once and onDestroy unbinds it.
     */
    private View mapViewContainer;
    private View locationView;
    private View optionArea;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Re-adds the parking marker at the current coordinates with the same call updateParkView
     * uses; it does nothing until both coordinates are known.
     */
    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mapView != null && latitude != null && longitude != null) {

                mapView.addMarker(latitude, longitude, parkMarkLayout, true);
            }

        }
    };

    /**
     * Opens the full-screen photo only for the marker id "carlocation", and only after the parking
     * bitmap has loaded. It returns true for every id.
     */
    private final MarkerClickListener locationNotifyListener = new MarkerClickListener() {
        @Override
        public boolean onMarkerClick(String id) {
            if ("carlocation".equals(id)) {
                if (parkBitmap != null) {
                    showParkPhotoDialog();
                }
            }
            return true;
        }
    };

    /**
     * Runs 3000 ms after a reconnect attempt. It hides the progress dialog and returns quietly
     * when the device's client exists and is authenticated; otherwise the retry dialog appears
     * again.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (trackDeviceInfo != null) {
                hideProgressDialog();
                DeviceSocketClient client = DeviceSocketManager.getInstance().getClient(trackDeviceInfo.getDeviceId());
                if (client != null && client.isAuthenticated()) {
                    return;
                }
                showReconnectDialog(trackDeviceInfo.getDeviceId());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRaw(R.layout.dc_fragment_4g_remote);
        // Shared manager used for connecting and for registering message listeners.
        socketManager = DeviceSocketManager.getInstance();

        // Saved state takes priority over the intent, so a recreated screen keeps any status that
        // lost-mode responses wrote into devicePosition.
        if (savedInstanceState != null) {
            trackDeviceInfo = savedInstanceState
                    .getParcelable(EXTRA_TRACK_DEVICE);
            devicePosition = savedInstanceState
                    .getParcelable(EXTRA_DEVICE_BRIEF);
        } else {
            trackDeviceInfo = getIntent().getParcelableExtra(EXTRA_TRACK_DEVICE);
            devicePosition = getIntent().getParcelableExtra(EXTRA_DEVICE_BRIEF);
        }

        // Must come before refreshLocation, which writes to the views and the map fragment that
        // initViews creates.
        initViews(savedInstanceState);
        // May be null; navigation visibility and analytics both check for that.
        dashCam = findDashCam(trackDeviceInfo);
        // The observer is bound to this activity's lifecycle. A disconnect broadcast brings up the
        // retry dialog only when the broadcast id matches this screen's device.
        LiveDataBus.getInstance().with("web_socket_disconnected", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String deviceId) {
                if (deviceId.equals(trackDeviceInfo.getDeviceId())) {
                    showReconnectDialog(trackDeviceInfo.getDeviceId());
                }
            }
        });
        // Draws from the passed-in position at once; onMapReady repeats the call once the map has
        // loaded.
        refreshLocation();
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Shows the track bar only when the position status is 1. If the held status reports lost
     * mode, the button reads as close, the label reads as opened, and the current point is drawn
     * as a track point. Otherwise the button reads as open and any drawn track is cleared.
     */
    private void updateTrackStatus() {
        if (devicePosition.getStatus() == 1) {
            trackContainer.setVisibility(View.VISIBLE);
            if (trackStatus != null && trackStatus.isLost()) {
                trackUpdateText.setText(getString(R.string.dc_fence_location_close));
                trackUpdateText.setTextColor(ContextCompat.getColor(this, com.mibetro.midrive.base.R.color.white));
                trackUpdateText.setBackground(ContextCompat.getDrawable(this, R.drawable.dc_bg_ff4657_round14));
                // Posted so that the button has been measured with its new label. The label width
                // limit is the screen width minus 86 dp minus the button width. For example, a
                // 1080 px screen at density 3 with a 200 px button gives 1080 - 258 - 200 = 622
                // px.
                trackUpdateText.post(new Runnable() {
                    @Override
                    public void run() {
                        trackText.setMaxWidth(screenSize.x - DensityUtils.dp2px(86) - trackUpdateText.getWidth());
                        trackText.setText(getString(R.string.dc_track_status_opened));
                    }
                });
                if (latitude != null && longitude != null) {
                    mapView.updateTrackPoint(latitude, longitude);
                }

            } else {
                trackUpdateText.setText(getString(R.string.dc_open));
                trackUpdateText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                trackUpdateText.setBackground(ContextCompat.getDrawable(this, R.drawable.dc_bg_1aff631b_round14));
                trackUpdateText.post(new Runnable() {
                    @Override
                    public void run() {
                        trackText.setMaxWidth(screenSize.x - DensityUtils.dp2px(86) - trackUpdateText.getWidth());
                        trackText.setText(getString(R.string.dc_track_status_not_open));
                    }
                });
                // Without lost mode, no track line stays on the map.
                mapView.clearTrack();

            }
        } else {
            trackContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up and wires every view, creates and attaches the map fragment, and builds the
     * reusable marker frame.
     */
    private void initViews(Bundle savedInstanceSate) {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(screenSize);

        titleContainer = findViewById(R.id.title_container);
        // The pad view's height is set to the status bar height, which pushes the title controls
        // below the status bar.
        ConstraintLayout.LayoutParams lp0 = (ConstraintLayout.LayoutParams) titleContainer
                .findViewById(R.id.pad).getLayoutParams();
        lp0.height = StatusBarUtil.getStatusBarHeight(this);
        titleContainer.findViewById(R.id.pad).setLayoutParams(lp0);
        titleBarReturn = (ImageView) titleContainer
                .findViewById(R.id.title_bar_return);
        titleBarTitle = (TextView) titleContainer
                .findViewById(R.id.title_bar_title);
        titleBarMore = (ImageView) titleContainer.findViewById(R.id.title_bar_more);
        titleBg = titleContainer.findViewById(R.id.title_bg);
        titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        titleBarMore.setImageResource(R.mipmap.dc_ic_fault_diagnosis);
        // Opens the diagnosis screen for this device, passing the id under the "deviceId" extra.
        titleBarMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationTrackActivity.this, DiagnosisActivity.class);
                intent.putExtra("deviceId", trackDeviceInfo.getDeviceId());
                startActivity(intent);
            }
        });

        // The map fragment comes from the application's map manager, and its load callback is
        // onMapReady. The commit is asynchronous, so the map is not ready when onCreate continues.
        mapView = BaseApplication.fromContext(this).getMapManager().getDMapView(this);
        mapView.setOnMapLoadedListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapView).commit();

        trackContainer = findViewById(R.id.track_container);
        trackContainer.setClickable(true);
        trackText = findViewById(R.id.track_tv);
        trackHelpIcon = findViewById(R.id.track_help_iv);
        trackHelpIcon.setClickable(true);
        trackHelpIcon.setOnClickListener(this);
        trackUpdateText = findViewById(R.id.track_update_tv);
        trackUpdateText.setOnClickListener(this);
        locationTip = findViewById(R.id.location_tip);
        locationButton = findViewById(R.id.location);
        locationButton.setOnClickListener(locationClickListener);
        zoomUp = findViewById(R.id.zoom_up);
        zoomDown = findViewById(R.id.zoom_down);

        // One frame with the pin background, reused for every marker. updateParkView swaps its
        // child image and passes the frame itself as the marker view.
        parkMarkLayout = new FrameLayout(this);
        parkMarkLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.dc_bg_remote_park_mark));
        markLayoutParams = new ViewGroup.LayoutParams((int) DensityUtils.dpToPx(getResources(), 40), (int) DensityUtils.dpToPx(getResources(), 48));
        parkMarkLayout.setLayoutParams(markLayoutParams);

        locationDes = findViewById(R.id.location_des);
        locationSubDes = findViewById(R.id.location_sub_des);
        locationUpdate = findViewById(R.id.location_update);
        navView = findViewById(R.id.nav);
        navView.setOnClickListener(this);

        // locationView is the locate button itself; these three views are the ones the map layout
        // binding adjusts.
        mapViewContainer = findViewById(R.id.map);
        locationView = locationButton;
        optionArea = findViewById(R.id.option_area);
    }

    /**
     * Binds the map layout once, only when the fragment and views exist, then redraws. That redraw
     * reconnects the socket when the status is 1 and queries the track status again.
     */
    @Override
    public void onMapReady() {
        if (layoutListener == null && this.mapView != null) {
            if (this.mapViewContainer != null && this.locationView != null) {
                this.layoutListener = MapUtils.bindMapLayout(this.mapView, this.mapViewContainer, this.locationView, -10.0F, true, this.optionArea);
            }
        }

        refreshLocation();
    }

    /**
     * Reports only when the device plugin supports these analytics. Code 2, sent after tracking is
     * enabled, fires a one-off event. Any other code sends the milliseconds since onCreate, so a
     * 90-second visit sends 90000.
     */
    private void reportLocationEvent(int stop) {
        if (dashCam != null && dashCam.support4GAnalyst()) {
            if (stop == 2) {
                Analytics.onEvent("Event_device_4g_location_01");
            } else {
                Analytics.onEventValue("Event_device_4g_locationlong", null, (int) (System.currentTimeMillis() - startTimeMillis));
            }
        }
    }

    /**
     * Builds a DeviceType from the device's type and module and asks for the matching platform
     * plugin. It returns null when either field is missing or no plugin exists; otherwise the
     * plugin is cast to DashCam.
     */
    private DashCam findDashCam(TrackDeviceInfo trackDeviceInfo) {
        if (trackDeviceInfo == null) {
            return null;
        } else {
            if (trackDeviceInfo.getModule() == null || trackDeviceInfo.getType() == null) {
                return null;
            }

            DeviceType deviceType = new DeviceType();
            deviceType.setType(trackDeviceInfo.getType());
            deviceType.setModule(trackDeviceInfo.getModule());
            IPlatformPlugin plugin = DashCamUtils.getPlatformPlugin(this, deviceType);
            if (plugin == null) {
                return null;
            }
            return (DashCam) plugin;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with REQUEST_CODE_EXIT closes this screen; other results are
        // ignored.
        if (requestCode == REQUEST_CODE_EXIT && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The same button toggles tracking: it disables lost mode when the held status is lost and
        // enables it otherwise, including when no status has arrived yet.
        if (v.getId() == R.id.track_update_tv) {
            if (trackStatus != null && trackStatus.isLost()) {
                requestLostTrack();
            } else {
                requestTrackUpdate();
            }
        } else if (v.getId() == R.id.track_help_iv) {
            showTrackTipDialog();
        } else if (v.getId() == R.id.nav) {
            startNavigation();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The latest device info and position, including status changes from responses, are saved
        // so onCreate can restore them; the map fragment saves its own state too.
        outState.putParcelable(EXTRA_TRACK_DEVICE, trackDeviceInfo);
        outState.putParcelable(EXTRA_DEVICE_BRIEF,
                devicePosition);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Messages are received only between onResume and onPause, so updates sent while paused do
        // not reach this screen.
        socketManager.addTypedListener(trackDeviceInfo.getDeviceId(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        socketManager.removeTypedListener(trackDeviceInfo.getDeviceId(), this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the layout listener before teardown and clears the reference. After super, it
        // clears the track, destroys the map, cancels a pending reconnect check, and reports the
        // visit length with code 3.
        MapUtils.unbindMapLayout(mapViewContainer, locationView, layoutListener, optionArea);
        layoutListener = null;
        super.onDestroy();
        mapView.clearTrack();
        mapView.onDestroy();
        handler.removeCallbacks(reconnectRunnable);
        reportLocationEvent(3);
    }

    /**
     * Parses the JSON payload with Gson according to the message type; other types are logged and
     * ignored.
     */
    @Override
    public void onMessage(int type, String msg) {
        AppLogger.debugTag("LocationTrackActivity", "onNotify  " + type + "   " + msg);
        Gson gson;
        switch (type) {
            // track position
            case 20003:
                gson = new Gson();
                DeviceTrackPos trackPos = gson.fromJson(msg, DeviceTrackPos.class);
                // A position is applied only when latitude, longitude and timestamp are all
                // present. It then moves the track point and redraws the marker, address and
                // update time.
                if (trackPos != null && trackPos.getCoordinatesLat() != null && trackPos.getCoordinatesLng() != null && trackPos.getTimestamp() != null) {
                    latitude = trackPos.getCoordinatesLat();
                    longitude = trackPos.getCoordinatesLng();
                    lastUpdateTime = trackPos.getTimestamp();
                    updateMapLocation();
                    updateParkView();
                    AppLogger.debugTag("LocationTrackActivity", "onNotify TRACK_POS  " + lastUpdateTime);
                }
                break;
            // track status
            case 90002:
                gson = new Gson();
                DeviceTrackStatus trackStatus = gson.fromJson(msg, DeviceTrackStatus.class);
                if (trackStatus != null) {
                    // A status message is dropped when both it and the held status carry non-empty
                    // lost session ids that differ. For example, a held id "a" and an incoming id
                    // "b" cause a drop, while an incoming empty id is accepted.
                    if (!TextUtils.isEmpty(trackStatus.getLostSessionId()) && this.trackStatus != null && !TextUtils.isEmpty(this.trackStatus.getLostSessionId()) && !trackStatus.getLostSessionId().equals(this.trackStatus.getLostSessionId())) {
                        return;
                    }
                    this.trackStatus = trackStatus;
                    AppLogger.debugTag("LocationTrackActivity", "onNotify  TRACK_STATUS  ");
                    // The bar's visibility still follows devicePosition's status, which socket
                    // messages do not change.
                    updateTrackStatus();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Disables lost mode for the device. On success, it copies any returned status into
     * devicePosition, so the title and track bar both reflect it. An error only hides the progress
     * dialog.
     */
    private void requestLostTrack() {
        showProgressDialog();
        new LostModeInteractor(this, new ResponseCallback2<DeviceTrackStatus>() {
            @Override
            public void onError(int errId, String msg) {
                hideProgressDialog();
            }

            @Override
            public void onResponse(DeviceTrackStatus response) {
                hideProgressDialog();
                if (response != null) {
                    trackStatus = response;
                    if (trackStatus.getStatus() != null) {
                        devicePosition.setStatus(trackStatus.getStatus());
                    }
                    updateStatusView();
                    updateTrackStatus();
                }
            }
        }).disableLostMode(trackDeviceInfo.getDeviceId());
    }

    /**
     * Enables lost mode. The response status is stored first. If the remaining count is null or
     * negative and an upgrade is available, only the upgrade dialog appears and the views are not
     * refreshed. For example, -1 shows the dialog, while 0 takes the normal path and reports code
     * 2.
     */
    private void requestTrackUpdate() {
        showProgressDialog();
        new LostModeInteractor(this, new ResponseCallback2<DeviceTrackStatus>() {
            @Override
            public void onError(int errId, String msg) {
                hideProgressDialog();
            }

            @Override
            public void onResponse(DeviceTrackStatus response) {
                hideProgressDialog();
                if (response != null) {
                    trackStatus = response;
                    if (trackStatus.getStatus() != null) {
                        devicePosition.setStatus(trackStatus.getStatus());
                    }
                    if ((response.getRemainingCount() == null || response.getRemainingCount() < 0) && DashCamUtils.isUpgradeAvailable()) {
                        showUpgradeDialog();
                    } else {
                        updateStatusView();
                        updateTrackStatus();
                        reportLocationEvent(2);
                    }
                }
            }
        }).enableLostMode(trackDeviceInfo.getDeviceId());
    }

    /**
     * Queries the current lost-mode state without a progress dialog and ignores errors. Unlike the
     * enable and disable calls, it leaves devicePosition's status unchanged.
     */
    private void requestTrackStatus() {
        new LostModeInteractor(this, new ResponseCallback2<DeviceTrackStatus>() {
            @Override
            public void onError(int errId, String msg) {

            }

            @Override
            public void onResponse(DeviceTrackStatus response) {
                if (response != null) {
                    trackStatus = response;
                    updateTrackStatus();
                }
            }
        }).queryLostStatus(trackDeviceInfo.getDeviceId());
    }

    /**
     * Parses the passed-in coordinate strings. If parsing fails partway, the fields already parsed
     * keep their new values. For example, latitude "31.2" with longitude "x" sets latitude but
     * keeps the previous longitude and update time.
     */
    private void refreshLocation() {
        if (devicePosition.getPosition() != null && !TextUtils.isEmpty(devicePosition.getPosition().getCoordinatesLat()) && !TextUtils.isEmpty(devicePosition.getPosition().getCoordinatesLng())) {
            try {
                latitude = Double.parseDouble(devicePosition.getPosition().getCoordinatesLat());
                longitude = Double.parseDouble(devicePosition.getPosition().getCoordinatesLng());
                lastUpdateTime = devicePosition.getPosition().getLastUpdateTime();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Only status 1 opens the socket, so other statuses never receive live positions.
        if (devicePosition.getStatus() == 1) {
            socketManager.connectDevice(trackDeviceInfo.getDeviceId());
        }

        updateStatusView();
        updateParkView();
        requestTrackStatus();
    }

    /**
     * Redraws the marker and the address block from the current coordinates; with no coordinates
     * it falls back to the no-location placeholders.
     */
    private void updateParkView() {
        mapView.setZoomViews(zoomUp, zoomDown);

        if (latitude != null && longitude != null) {
            zoomUp.setVisibility(View.VISIBLE);
            zoomDown.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
            parkMarkLayout.removeAllViews();
            // Without a photo URL, an 18 dp default icon with 11 dp side margins fills the 40 dp
            // frame exactly (11 + 18 + 11 = 40), and the marker is added at once.
            if (devicePosition.getPosition() == null || TextUtils.isEmpty(devicePosition.getPosition().getParkPicUrl())) {
                ImageView parkImage = new ImageView(this);
                parkImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.dc_ic_remote_park_default_car));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) DensityUtils.dpToPx(getResources(), 18), (int) DensityUtils.dpToPx(getResources(), 18));
                lp.setMargins((int) DensityUtils.dpToPx(getResources(), 11), (int) DensityUtils.dpToPx(getResources(), 11), (int) DensityUtils.dpToPx(getResources(), 11), 0);
                parkImage.setLayoutParams(lp);
                parkMarkLayout.addView(parkImage);
                mapView.addMarker(latitude, longitude, parkMarkLayout, true);
            } else {
                // With a photo URL, a 30 dp round image with 5 dp margins also spans 40 dp. The
                // marker and its click listener are added only when the bitmap loads, and the URL
                // and time are read from devicePosition at that moment.
                CircleImageView parkImage = new CircleImageView(this);
                parkImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.dc_ic_remote_park_default_car));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) DensityUtils.dpToPx(getResources(), 30), (int) DensityUtils.dpToPx(getResources(), 30));
                lp.setMargins((int) DensityUtils.dpToPx(getResources(), 5), (int) DensityUtils.dpToPx(getResources(), 5), (int) DensityUtils.dpToPx(getResources(), 5), 0);
                parkImage.setLayoutParams(lp);
                parkMarkLayout.addView(parkImage);
                parkPicView = parkImage;
                ImageUtils2.loadUrlIntoBitmap(this, devicePosition.getPosition().getParkPicUrl(), 0, 0, new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            parkBitmap = bitmap;
                            parkPicUrl = devicePosition.getPosition().getParkPicUrl();
                            parkPicTime = devicePosition.getPosition().getLastUpdateTime();
                            parkPicView.setImageBitmap(parkBitmap);
                            mapView.addMarker(latitude, longitude, parkMarkLayout, true);
                            mapView.setOnMarkerClickListener(locationNotifyListener);
                        }
                    }
                });
            }
            boolean hasLocation = true;
            // Coordinates of exactly (0, 0) count as unknown: the address is cleared, the labels
            // show unknown location, and navigation is disabled.
            if (latitude != null && latitude == 0 && longitude != null && longitude == 0) {
                hasLocation = false;
            }
            if (!hasLocation) {
                carAddress = "";
                carAddressDetail = "";
                locationDes.setText(getString(R.string.dc_location_unknow));
                locationSubDes.setText("");
            } else {
                // Reverse geocoding reports back through the callback, which fills the address
                // fields and labels. A synchronous exception instead fills them from an empty
                // DeviceInfo.
                GeocodeManager geocodeManager = BaseApplication.fromContext(this).getMapManager().getGeocodeManager(this);
                try {
                    geocodeManager.reverseGeocode(latitude, longitude, new GeocodeCallback() {
                        @Override
                        public void onResult(DeviceInfo deviceInfo) {
                            carAddress = DashCamUtils.getLocationName(LocationTrackActivity.this, deviceInfo);
                            carAddressDetail = DashCamUtils.getLocationText(LocationTrackActivity.this, deviceInfo);
                            locationDes.setText(carAddress);
                            locationSubDes.setText(carAddressDetail);
                        }
                    });
                } catch (Exception e) {
                    AppLogger.error("LocationTrackActivity queryByGsp fail", e);
                    carAddress = DashCamUtils.getLocationName(LocationTrackActivity.this, new DeviceInfo());
                    carAddressDetail = DashCamUtils.getLocationText(LocationTrackActivity.this, new DeviceInfo());
                    locationDes.setText(carAddress);
                    locationSubDes.setText(carAddressDetail);
                }
            }
            if (lastUpdateTime > 0) {
                locationUpdate.setText(DateUtils.formatUpdateTime(this, lastUpdateTime));
            } else {
                locationUpdate.setText("");
            }
            navView.setEnabled(hasLocation);
        } else {
            showNoLocationState();
        }
    }

    /**
     * Shows placeholder text and empties the marker frame. It still shows a known update time, and
     * it leaves the zoom and locate buttons as they were.
     */
    private void showNoLocationState() {
        locationDes.setText(R.string.dc_unkonow_park_poi);
        locationSubDes.setText(R.string.dc_unkonow_park_address);
        if (lastUpdateTime > 0) {
            locationUpdate.setText(DateUtils.formatUpdateTime(this, lastUpdateTime));
        } else {
            locationUpdate.setText("");
        }
        parkMarkLayout.removeAllViews();
        navView.setEnabled(false);
    }

    /**
     * Sets the title for statuses 0 to 3. The tip is visible only for status 0, and navigation is
     * always hidden for status 1. For statuses 0, 2 and 3, navigation is shown only when the
     * plugin supports routes. Any other status leaves every view as it was.
     */
    private void updateStatusView() {
        boolean hasNav = dashCam != null && dashCam.supportNavRoute();
        switch (devicePosition.getStatus()) {
            case 0:
                titleBarTitle.setText(R.string.dc_4g_status_0);
                locationTip.setVisibility(View.VISIBLE);
                navView.setVisibility(hasNav ? View.VISIBLE : View.GONE);
                break;
            case 1:
                titleBarTitle.setText(R.string.dc_4g_status_1);
                locationTip.setVisibility(View.GONE);
                navView.setVisibility(View.GONE);
                break;
            case 2:
                titleBarTitle.setText(R.string.dc_4g_status_2);
                locationTip.setVisibility(View.GONE);
                navView.setVisibility(hasNav ? View.VISIBLE : View.GONE);
                break;
            case 3:
                titleBarTitle.setText(R.string.dc_4g_status_3);
                locationTip.setVisibility(View.GONE);
                navView.setVisibility(hasNav ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Called only after a socket position supplied both coordinates.
     */
    private void updateMapLocation() {
        mapView.updateTrackPoint(latitude, longitude);
    }

    /**
     * Does nothing without both coordinates. It asks for coarse and fine location, and on grant it
     * opens the route page with the coordinates and the current address strings. Denial does
     * nothing.
     */
    private void startNavigation() {
        if (longitude != null && latitude != null) {
            requestPermissions(new ActionCallback() {
                @Override
                public void run() throws Exception {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", latitude);
                    bundle.putDouble("longitude", longitude);
                    bundle.putString("carAddress", carAddress);
                    bundle.putString("carAddressDetail", carAddressDetail);
                    RouterUtils.navigate("/app/carroute", LocationTrackActivity.this, bundle);
                }
            }, new ActionCallback() {
                @Override
                public void run() throws Exception {

                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Downloads from the parkPicUrl captured when the bitmap loaded, showing progress until
     * storage is found unavailable, the download completes, or it fails.
     */
    private void downloadParkPhoto() {
        if (downloadManager == null) {
            downloadManager = new DownloadTask.DownloadManagerBuilder(this).fileNameGenerator(new FileNameGenerator()).build();
        }
        showProgressDialog();
        downloadManager.download(
                parkPicUrl, null, new DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onStorageUnavailable() {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.download_storage_unavailable));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onProgress(long received, long total) {

                    }

                    @Override
                    public void onComplete(File file) {
                        hideProgressDialog();
                        // The saved message appears before the file check. Only an existing,
                        // non-empty file is registered as a media item, stamped with the photo
                        // time or, if absent, the current time.
                        showSnack(getString(R.string.dc_saved_park_photo));
                        if (file.exists() && file.length() > 0) {
                            LocalMediaItem mediaItem = new LocalMediaItem();
                            mediaItem.setName(file.getName());
                            mediaItem.setPath(file.getPath());
                            mediaItem.setType((short) 1);
                            mediaItem.setSize(file.length());
                            mediaItem.setCreateTimeStamp(parkPicTime != null ? parkPicTime : System.currentTimeMillis());
                            mediaItem.setChannel(trackDeviceInfo.getChannel());
                            mediaItem.setDeviceModule(trackDeviceInfo.getModule());
                            mediaItem.setDeviceType(trackDeviceInfo.getType());
                            mediaItem.setDeviceId(trackDeviceInfo.getDeviceId());
                            mediaItem.setHevc(false);
                            mediaItem.setFrom((short) 0);
                            BaseApplication.fromContext(LocationTrackActivity.this).onMediaItemSelected(mediaItem, true);
                        }
                    }

                    @Override
                    public void onError() {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.download_fail));

                    }
                }, true);
    }

    /**
     * Cancels any pending reconnect check first, so an earlier timer cannot raise a second dialog.
     * Retry reconnects, shows progress, and checks the client again after 3000 ms.
     */
    private void showReconnectDialog(String deviceId) {
        handler.removeCallbacks(reconnectRunnable);
        MessageDialog reconnectDialog = new MessageDialog(LocationTrackActivity.this);
        reconnectDialog.setDialogTitle(getString(R.string.dc_socket_connect_err));
        reconnectDialog.setMessage(getString(R.string.dc_socket_disconnect));
        reconnectDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.retry), R.color.colorAccent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnectDialog.dismiss();
                socketManager.connectDevice(deviceId);
                showProgressDialog();
                handler.postDelayed(reconnectRunnable, 3000);
            }
        });
        reconnectDialog.show();
    }

    /**
     * Shows the loaded bitmap full screen. Tapping outside the photo dismisses it. A long press
     * requests storage write permission and then asks whether to save, and it returns false.
     */
    private void showParkPhotoDialog() {
        PhotoView parkImage = new PhotoView(this);
        Dialog fullScreenDialog = new Dialog(this, R.style.FullScreenDialog);
        fullScreenDialog.setContentView(parkImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parkImage.setImageBitmap(parkBitmap);
        parkImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                requestPermissions(new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        showSavePhotoDialog();
                    }
                }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                return false;
            }
        });
        parkImage.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                fullScreenDialog.dismiss();
            }
        });
        if (fullScreenDialog.getWindow() != null) {
            fullScreenDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Reapplies the immersive flags on every system UI visibility change, so the bars hide
            // again after they reappear.
            fullScreenDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    fullScreenDialog.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                            | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }

            });
        }

        fullScreenDialog.setCancelable(true);
        fullScreenDialog.show();
    }

    /**
     * Confirm starts the download; cancel has no listener of its own.
     */
    private void showSavePhotoDialog() {
        MessageDialog savePhotoDialog = new MessageDialog(LocationTrackActivity.this);
        savePhotoDialog.setMessage(getString(R.string.dc_save_park_photo));
        savePhotoDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        savePhotoDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadParkPhoto();
            }
        });
        savePhotoDialog.show();
    }

    /**
     * A single acknowledge button closes the tracking explanation.
     */
    private void showTrackTipDialog() {
        MessageDialog trackTipDialog = new MessageDialog(LocationTrackActivity.this);
        trackTipDialog.setMessage(getString(R.string.dc_track_tip));
        trackTipDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackTipDialog.dismiss();
            }
        });
        trackTipDialog.show();
    }

    /**
     * Cannot be cancelled; its only button dismisses the dialog and closes the screen.
     */
    private void showNoTimesDialog() {
        MessageDialog noTimeDialog = new MessageDialog(LocationTrackActivity.this);
        noTimeDialog.setDialogTitle(getString(R.string.dc_track_no_times));
        noTimeDialog.setMessage(getString(R.string.dc_track_times_limit_tip));
        noTimeDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTimeDialog.dismiss();
                finish();
            }
        });
        noTimeDialog.setCancelable(false);
        noTimeDialog.show();
    }

    /**
     * Cannot be cancelled. The left button closes the screen. The right button opens the
     * subscriptions page and closes the screen only when a config provider and its URL exist;
     * otherwise the dialog stays open.
     */
    private void showUpgradeDialog() {
        MessageDialog upgradeDialog = new MessageDialog(LocationTrackActivity.this);
        upgradeDialog.setDialogTitle(getString(R.string.dc_track_no_times2));
        upgradeDialog.setMessage(getString(R.string.dc_track_times_limit_tip2));
        upgradeDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                finish();
            }
        });
        upgradeDialog.setRightButton(getString(R.string.dc_go_upgrade), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IConfigProvide configProvide = RouterUtils.getProvider(IConfigProvide.class);
                if (configProvide != null && configProvide.getMySubscriptionsUrl() != null) {
                    configProvide.openDialog(LocationTrackActivity.this, configProvide.getMySubscriptionsUrl(), "");
                    finish();
                }
            }
        });
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }

}
