/*
 * Shows a recorded trip as a path on a map, replays it as an animation, and can screen-record that
 * replay into a shareable video. onCreate builds a PathLoader over the injected pathData, adds the
 * map fragment, fills in the trip statistics and binds ScreenRecordService. When the map reports
 * ready, onMapReady loads the points, draws them and reveals the start button. Tapping start plays
 * the animation directly. Save/share instead requests permissions and a capture; the recording
 * callback then starts the same animation, and when recording stops it offers to share the saved
 * file.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.utils.RegionUtils;
import com.mibetro.midrive.app.service.ScreenRecordService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.AnalyticsTracker;
import com.mibetro.midrive.base.utils.DateTimeUtils;
import com.mibetro.midrive.base.utils.Logger;
import com.mibetro.midrive.base.utils.ScreenUtils;
import com.mibetro.midrive.base.utils.WindowUtils;
import com.mibetro.midrive.base.map.MapFragment;
import com.mibetro.midrive.base.map.listener.MapAnimationListener;
import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.ClickUtils;
import com.mibetro.midrive.base.ui.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Route(path = "/app_second/wheelPathAnimate", group = "app_second")
public class WheelPathRouteAnimateActivity extends BaseActivity implements MapReadyListener, View.OnClickListener {
    private static final String TAG = WheelPathRouteAnimateActivity.class.getSimpleName();
    /**
     * These keys must stay identical to the strings the Autowired injector reads. Otherwise the
     * extras are silently ignored and the fields keep their defaults.
     */
    public static final String MAP_STYLE_EXTRA = "WheelPathRouteAnimateActivity_map_style";
    public static final String SHOW_KM_MARKER_EXTRA = "WheelPathRouteAnimateActivity_show_km_marker";
    public static final String MAX_SPEED_EXTRA = "WheelPathRouteAnimateActivity_max_speed";
    public static final String PATH_DATA_EXTRA = "WheelPathRouteAnimateActivity_path_data";

    /**
     * The injected fields are assigned directly by the generated injector class, so they cannot be
     * private.
     */
    @Autowired(name = MAP_STYLE_EXTRA)
    public int mapStyle;
    @Autowired(name = SHOW_KM_MARKER_EXTRA)
    public boolean showKmMarker;
    @Autowired(name = MAX_SPEED_EXTRA)
    public double maxSpeed;
    @Autowired(name = PATH_DATA_EXTRA)
    public TemporaryPathData pathData;
    MapFragment mapFragment;
    private PathLoader pathLoader;
    /**
     * Assigned only by the PathLoader callback branch of onMapReady, so it is null until that load
     * has finished.
     */
    List<WheelPathPoint> pathPoints;
    ImageView startButton;

    private TextView mileageText;
    private TextView averageSpeedText;
    private TextView durationText;
    private TextView highSpeedText;
    private LinearLayout bottomLayout;
    private RelativeLayout timeSpeedLayout;
    private TextView timeMileageText;

    private ServiceConnection screenRecordConnection;
    private HomeKeyReceiver homeKeyReceiver;

    /**
     * Tags the capture request so onActivityResult can recognise its own result.
     */
    private final int requestCode = 1;

    /**
     * Listens for the system's close-dialogs broadcast. A "homekey" or "recentapps" reason only
     * sets pendingFinish; the actual finish happens later in onStop.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String REASON_KEY = "reason";
        static final String HOME_KEY_VALUE = "homekey";
        static final String RECENT_APPS_VALUE = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (!TextUtils.isEmpty(reason)) {
                    if (reason.equals(HOME_KEY_VALUE) || reason.equals(RECENT_APPS_VALUE)) {
                        pendingFinish = true;
                    }
                }
            }
        }
    }

    /**
     * Holds one list of points per load. onMapReady clears it first so that a repeated ready event
     * does not stack duplicate segments.
     */
    List<List<WheelPathPoint>> pathSegments = new ArrayList<>();

    private Boolean pendingFinish = false;

    private void initViews() {
        // Requests map view variant 0 when RegionUtils reports the domestic region, and variant 1
        // otherwise.
        mapFragment = BaseApplication.getInstance(this).getMapProvider().getMapView(this, RegionUtils.isDomesticRegion() ? 0 : 1);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, mapFragment)
                .commit();

        ImageView returnButton = (ImageView) findViewById(R.id.iv_return);

        startButton = (ImageView) findViewById(R.id.iv_start);
        mileageText = (TextView) findViewById(R.id.tv_mileage);
        averageSpeedText = (TextView) findViewById(R.id.tv_average_speed);
        durationText = (TextView) findViewById(R.id.tv_duration);
        highSpeedText = (TextView) findViewById(R.id.tv_high_speed);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        timeSpeedLayout = (RelativeLayout) findViewById(R.id.rl_time_speed);
        timeMileageText = (TextView) findViewById(R.id.tv_time_mileage);
        TextView saveShareText = (TextView) findViewById(R.id.tv_save_share);

        returnButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        saveShareText.setOnClickListener(this);

        // The return button's top margin is set to the status bar height so the button sits below
        // the status bar. The layout params object is changed in place.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) returnButton.getLayoutParams();

        marginLayoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);

    }

    /**
     * Requires pathData to be non-null and initViews to have run first. maxSpeed is truncated, so
     * 37.9 shows as "37". Distance is shown with one decimal in the default locale, so 12.345
     * shows as "12.3".
     */
    private void showTripStats() {
        averageSpeedText.setText(pathData.getAvgSpeed());
        durationText.setText(DateTimeUtils.formatDuration(pathData.getStartTs(), pathData.getEndTs()));
        highSpeedText.setText(String.valueOf((int) maxSpeed));
        mileageText.setText(String.format(Locale.getDefault(), "%.1f", pathData.getDistance()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. pathLoader is created before onMapReady can use it, and
        // showTripStats depends on the views bound by initViews.
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarMode(this, false);
        setContentViewRaw(R.layout.activity_wheel_path_route_animate);
        WindowUtils.setupWindow(this);
        pathLoader = new PathLoader(this, pathData);
        hideTitleBar();
        initViews();
        showTripStats();
        bindScreenRecordService();
    }

    /**
     * Once the service connects, its instance is handed to ScreenRecordManager, which the capture
     * and stop calls below rely on.
     */
    private void bindScreenRecordService() {
        screenRecordConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ScreenRecordManager.setService(((ScreenRecordService.RecordBinder) iBinder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };

        Intent intent = new Intent(WheelPathRouteAnimateActivity.this, ScreenRecordService.class);
        bindService(intent, screenRecordConnection, BIND_AUTO_CREATE);
    }

    /**
     * The lambda runs after the storage permissions are granted. A fast repeat click is dropped.
     * The callback is registered before the capture request so that onRecordStart can start
     * playback. Below Android Q the manager requests the capture itself; on Q and above the
     * service-based request is used.
     */
    private void startRecordingWithPermission() {
        requestPermissions(() -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            ScreenRecordManager.addCallback(recordCallback);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ScreenRecordManager.requestCapture(this, requestCode);
            } else {
                ScreenRecordManager.requestServiceCapture(this, requestCode);
            }
        }, null, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * This only reacts to this activity's request code with RESULT_OK. Below Q the result goes
     * straight to the manager. On Q and above the code and data are passed as extras to a started
     * foreground service. Failures are logged and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ScreenRecordManager.onCaptureResult(resultCode, data);
                } else {
                    Intent intent = new Intent(WheelPathRouteAnimateActivity.this, ScreenRecordService.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    startForegroundService(intent);
                }

            } catch (Exception e) {
                Logger.error("sss", "===> : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * This can run several times, from back, return and onDestroy. The null check makes sure
     * unbindService is called at most once, while the manager calls repeat each time.
     */
    private void stopRecording() {
        ScreenRecordManager.stopRecord();
        ScreenRecordManager.release();
        ScreenRecordManager.reset();
        if (screenRecordConnection != null) {
            unbindService(screenRecordConnection);
            screenRecordConnection = null;
        }
        ScreenRecordManager.removeCallback(recordCallback);
    }

    private void stopScreenRecordService() {
        Intent intent = new Intent(WheelPathRouteAnimateActivity.this, ScreenRecordService.class);
        stopService(intent);
    }

    @Override
    public void onBackPressedSupport() {
        stopRecording();
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                AnalyticsTracker.trackWheelPathEvent("2"); //开始回放
                // Replays the loaded points with the total distance. This is the same call the
                // recording callback makes.
                mapFragment.playPathAnimation(pathPoints, pathSegments, true, pathData.getDistance());
                break;
            case R.id.tv_save_share:
                AnalyticsTracker.trackWheelPathEvent("4"); //开始录制
                startRecordingWithPermission();
                break;
            case R.id.iv_return:
                stopRecording();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRecording();
    }

    /**
     * Finishes the screen only if the receiver saw home or recent apps, so leaving the app through
     * those keys ends the replay.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pendingFinish) {
            finish();
        }
    }

    /**
     * A new receiver is registered on every resume and unregistered in onPause, so at most one
     * registration is active while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * storeType 3 loads on a new background thread through a PathReadTask. null, 2 and 0 use the
     * callback loader with a loading indicator. Any other value, such as 1, loads nothing, but the
     * animation listener is still installed.
     */
    @Override
    public void onMapReady() {
        if (!pathSegments.isEmpty()) {
            pathSegments.clear();
        }
        Integer storeType = pathData.getStoreType();
        Logger.debug("sss", "===> :onReady storeType::"+storeType);
        if (storeType != null && storeType == 3) {
            new Thread(() -> {
                pathLoader.loadWithTask(new PathReadTask(this));
            }).start();
        } else if (storeType == null || storeType == 2 || storeType == 0) {
            showLoading();
            pathLoader.load(new PathLoader.Callback() {

                @Override
                public void onLoaded(List<WheelPathPoint> points, String pathFileId, final float startMile) {
                    pathPoints = points;
                    // One segment is added per successful load, and the same list is passed to
                    // playPathAnimation.
                    pathSegments.add(points);
                    hideLoading();
                    mapFragment.drawPath(points, false, Color.parseColor("#32BAC0"), pathData.getStorageConfigType());
                    mapFragment.zoomToPath(points);
                    mapFragment.setTotalDistance(pathData.getDistance());
                    mapFragment.setStyle(mapStyle, showKmMarker);
                    // The start button appears only after the path is drawn, so playback cannot
                    // start before points exist in this branch.
                    startButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(String message) {
                    showSnack(message);
                    hideLoading();
                }
            });
        }
        // onStart hides the stats panel and start button and shows the live time/speed panel.
        // onFinish reverses this and rewrites the mileage text.
        mapFragment.setAnimationListener(new MapAnimationListener() {
            @Override
            public void onProgress(double mileage,float z) {
                // Progress mileage is shown with two decimals. For example, 3.456 shows as "3.46".
                timeMileageText.setText(String.format(Locale.getDefault(), "%.2f", mileage));
            }

            @Override
            public void onStart() {
                bottomLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                timeSpeedLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                mileageText.setText(String.format(Locale.getDefault(), "%.1f", pathData.getDistance()));
                bottomLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                timeSpeedLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starting playback from onRecordStart makes the recording capture the animation from its
     * beginning.
     */
    private final ScreenRecordManager.RecordCallback recordCallback = new ScreenRecordManager.RecordCallback() {
        @Override
        public void onRecordStart() {
            mapFragment.playPathAnimation(pathPoints, pathSegments, true, pathData.getDistance());
        }

        @Override
        public void onRecordPause() {

        }

        @Override
        public void onRecordResume() {

        }

        @Override
        public void onRecordError(String s) {

        }

        @Override
        public void onRecordStop(String s) {
            // The share dialog appears only when the stop message equals the completion text.
            // Other stop messages skip it.
            if (s.equals("录制完成")) {
                CommonDialog commonDialog = new CommonDialog(WheelPathRouteAnimateActivity.this);
                commonDialog.setMessage(getString(R.string.wheel_path_video_have_save), Gravity.CENTER);
                commonDialog.setPositiveButton(getString(R.string.wheel_path_go_share), v -> {
                    String savePath = ScreenRecordManager.getSavePath();
                    RegionUtils.shareFile(WheelPathRouteAnimateActivity.this,new File(savePath),"video/*");
                });
                commonDialog.show();
            }
            // On Q and above the foreground recording service is stopped after every stop, whether
            // or not the recording completed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                stopScreenRecordService();
            }
        }
    };


}
