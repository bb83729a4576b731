/*
 * Shows one recorded ride path on a map with its statistics, and lets the user share an image,
 * delete the path, change the map style, zoom to the path or open the animation screen. onCreate
 * binds the views and builds a PathLoader from the injected pathData. The first onResume adds the
 * map fragment, and onMapReady then loads the points in a way chosen by the store type. The load
 * callback sets pathPoints and maxSpeed before showPath draws them and fills the stats. Sharing
 * builds a QR advertisement board on a worker thread, waits for it on a latch, and stacks it with
 * the map snapshot, the bottom panel and a logo into one bitmap.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.api.CloudRepository;
import com.mibetro.midrive.app.utils.DeleteMarkStore;
import com.mibetro.midrive.app.utils.RegionUtils;
import com.mibetro.midrive.app.service.AppManager;
import com.mibetro.midrive.app.service.GpsInfoDbHelper;
import com.mibetro.midrive.app.view.MapStyleDialog;
import com.mibetro.midrive.app.view.MoreActionsPopup;
import com.mibetro.midrive.app.view.ShareDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.analytics.AnalyticsTracker;
import com.mibetro.midrive.base.utils.DateTimeUtils;
import com.mibetro.midrive.base.utils.DisplayUtils;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.Logger;
import com.mibetro.midrive.base.utils.ScreenUtils;
import com.mibetro.midrive.base.utils.WindowUtils;
import com.mibetro.midrive.base.map.MapFragment;
import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.CommonDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@Route(path = "/app_second/wheelPathDetail", group = "app_second")
public class WheelPathDetailsActivity extends BaseActivity implements MapReadyListener, View.OnClickListener {
    /**
     * The same literal key is used by the generated injector, so the two must change together.
     */
    public static final String KEY_PATH_INFO = "key_path_info";

    private static final String TAG = WheelPathDetailsActivity.class.getSimpleName();

    MapFragment mapView;
    ImageView mapStyleButton;
    ImageView startAnimationButton;
    private TextView deviceNameView;
    private TextView mileageView;
    private TextView dateTimeView;
    private TextView averageSpeedView;
    private TextView highSpeedView;
    private TextView durationView;
    private RelativeLayout rootLayout;
    private ConstraintLayout bottomLayout;
    private ImageView mapSizeButton;
    /**
     * Taken from the user token in onCreate. It is combined with the device id and start timestamp
     * to find the local GPS record and to build the delete-mark hash.
     */
    private Long userId;
    /**
     * The style shown on the map. It is passed to MapStyleDialog and the animation screen, and
     * changes only when the user picks a new style.
     */
    private int mapStyle = 1;
    @Autowired(name = KEY_PATH_INFO)
    public TemporaryPathData pathData;
    /**
     * Replaced by the loader result. Until then it is empty, so the zoom button does nothing,
     * because zooming needs more than two points.
     */
    List<WheelPathPoint> pathPoints = new ArrayList<>();
    /**
     * Set by the load callback and shown truncated to an int, so 37.8 is displayed as 37.
     */
    float maxSpeed = 0f;

    private PathLoader pathLoader;
    /**
     * Counted down by the advertisement worker after it hands over its bitmap; shareBitmap blocks
     * on await until then.
     */
    private CountDownLatch loadLatch = new CountDownLatch(1);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.rl_share:
                // Runs only after the storage write permission is granted. The share dialog
                // recycles the combined bitmap when dismissed, so that bitmap must not be used
                // afterwards.
                super.requestPermissions(() -> {
                    AnalyticsTracker.trackShare("3");
                    mapView.takeSnapshot(mapBitmap -> shareBitmap(mapBitmap, shareBitmap -> {
                        final ShareDialog shareDialog = new ShareDialog(WheelPathDetailsActivity.this, shareBitmap);
                        shareDialog.setOnDismissListener(dialog -> shareBitmap.recycle());
                        shareDialog.show();
                    }));
                }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                break;
            case R.id.iv_more:
                // The popup's action asks for confirmation, and only the positive button calls
                // deletePath.
                new MoreActionsPopup(WheelPathDetailsActivity.this, findViewById(R.id.iv_more), () -> {
                    CommonDialog dialog = new CommonDialog(WheelPathDetailsActivity.this);
                    dialog.setMessage(getString(R.string.sure_delete));
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.setPositiveButton(getString(R.string.confirm), view -> deletePath());
                    dialog.show();
                });
                break;
            case R.id.iv_control_map_style:
                new MapStyleDialog(WheelPathDetailsActivity.this, mapStyle, i -> {
                    mapView.setMapStyle(i, false);
                    mapStyle = i;
                }).show();
                break;
            case R.id.iv_control_map_size:
                // Zooms only when there are at least three points.
                if (pathPoints != null && pathPoints.size() > 2) {
                    mapView.zoomToPath(pathPoints);
                }
                break;
            case R.id.iv_start_animation:
                // Sends the animation screen the whole path, the current style and the maximum
                // speed from pathData rather than the loaded maxSpeed, with kilometre markers
                // turned off.
                Bundle bundle = new Bundle();
                bundle.putSerializable("WheelPathRouteAnimateActivity_path_data", pathData);
                bundle.putInt("WheelPathRouteAnimateActivity_map_style", mapStyle);
                bundle.putDouble("WheelPathRouteAnimateActivity_max_speed", pathData.getMaxSpeed());
                bundle.putBoolean("WheelPathRouteAnimateActivity_show_km_marker", false);
                WindowUtils.navigate("/app_second/wheelPathAnimate", this, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 删除轨迹
     */
    private void deletePath() {
        // Overseas, the delete is local only. If a local record exists, the hash of user id,
        // device id and start timestamp is marked deleted and the row is removed. Success is shown
        // and the screen closes even when no row was found.
        if (RegionUtils.isOverseas()) {
            final DBGpsInfo dbInfo = GpsInfoDbHelper.getInstance(WheelPathDetailsActivity.this).findGpsInfo(userId, pathData.getDeviceId(), pathData.getStartTs());
            if(dbInfo != null){
                final String md5 = HashUtils.md5(userId+ pathData.getDeviceId() + pathData.getStartTs());
                Logger.d("sss", "deletePath: mark already delete startTs:" + pathData.getStartTs() + "   md5: " + md5);
                DeleteMarkStore.getInstance().markDeleted(md5, true);
                GpsInfoDbHelper.getInstance(WheelPathDetailsActivity.this).deleteGpsInfo(userId, pathData.getDeviceId(), pathData.getStartTs());
            }
            showSnack(getString(R.string.delete_success));
            finish();
        } else {
            // Otherwise the server deletes the path by its id. The local row is only flagged as
            // deleted, not removed.
            final ArrayList<String> idList = new ArrayList<>();
            idList.add(pathData.getId());
            showLoading();
            addDisposable(CloudRepository.deletePaths(idList)
                    .subscribe(result -> {
                        if (result.isSuccess()) {
                            final DBGpsInfo dbInfo = GpsInfoDbHelper.getInstance(WheelPathDetailsActivity.this).findGpsInfo(userId, pathData.getDeviceId(), pathData.getStartTs());
                            if(dbInfo != null){
                                GpsInfoDbHelper.getInstance(this).setDeleted(dbInfo, true);
                            }
                            showSnack(getString(R.string.delete_success));
                            hideLoading();
                            // Posts 100 on this bus channel so observers of the path list can
                            // refresh before the screen closes.
                            LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(100);
                            finish();
                        } else {
                            // A failed result and a thrown error both hide the loading state, show
                            // a network error and keep the screen open.
                            hideLoading();
                            showSnack(getString(R.string.net_error));
                        }
                    }, e -> {
                        hideLoading();
                        showSnack(getString(R.string.net_error));
                    }));
        }
    }

    private Pair<String, String> buildAdvertiseLabels() {
        String descFormat = getString(R.string.scan_qr_code_details);
        Pair<String, String> pair;
        // Only device category 1 gets labels: the dash cam name, and the scan description
        // formatted with that name. Any other category returns null, and the board keeps its
        // layout text.
        switch (pathData.getDeviceCategory()) {
            case 1: {
                final String name = getString(R.string.dash_cam);
                pair = Pair.create(name, String.format(Locale.getDefault(), descFormat, name));
                break;
            }
            default:
                pair = null;
                break;
        }
        return pair;
    }

    //获取当前设备对应插件的名称
    private String getDevicePluginName() {
        // Looks up the plugin for the path's device module and type. When no plugin matches, a
        // single space is shown as the device name.
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(pathData.getDeviceModule());
        deviceType.setType(pathData.getDeviceType());
        IPlatformPlugin devicePlugin = RegionUtils.getPlugin(this, deviceType);
        if (devicePlugin == null) return " ";
        return devicePlugin.getPluginName();
    }

    //统计路线相关信息
    final void updateStats() {
        final Long startTime = pathData.getStartTs();
        final Long endTime = pathData.getEndTs();
        final Double mileage = pathData.getDistance();
        // Distance is shown with one decimal in the default locale, so 12.345 appears as "12.3",
        // or "12,3" in locales that use a comma.
        mileageView.setText(String.format(Locale.getDefault(), "%.1f", mileage));
        dateTimeView.setText(pathData.getPeriod());
        averageSpeedView.setText(pathData.getAvgSpeed());
        // Duration comes from the start and end timestamps, not from a stored field.
        durationView.setText(DateTimeUtils.formatDuration(startTime, endTime));
        highSpeedView.setText(String.valueOf((int) maxSpeed));
        deviceNameView.setText(getDevicePluginName());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        rootLayout = findViewById(R.id.ll_root);
        mapSizeButton = findViewById(R.id.iv_control_map_size);
        mapStyleButton = findViewById(R.id.iv_control_map_style);
        startAnimationButton = findViewById(R.id.iv_start_animation);
        bottomLayout = findViewById(R.id.ll_bottom);
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        mapSizeButton.setOnClickListener(this);
        mapStyleButton.setOnClickListener(this);
        startAnimationButton.setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        mileageView = findViewById(R.id.tv_mileage);
        deviceNameView = findViewById(R.id.tvDeviceName);
        dateTimeView = findViewById(R.id.tv_date_time);
        averageSpeedView = findViewById(R.id.tv_average_speed);
        highSpeedView = findViewById(R.id.tv_high_speed);
        durationView = findViewById(R.id.tv_duration);
        View mrlNav = findViewById(R.id.rlNav);
        ((ViewGroup.MarginLayoutParams) mrlNav.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight(this);
        //防地图点击
        bottomLayout.setOnTouchListener((v, event) -> true);
    }

    private void showPath(String decodedPath) {
        // The stats need maxSpeed, which the load callback sets before this call.
        updateStats();
            // The path is drawn even when it is empty. Zooming and the distance label only happen
            // when there are points.
            mapView.drawPath(pathPoints, false, Color.parseColor("#32BAC0"), pathData.getStorageConfigType());
        if (pathPoints.size() != 0) {
            mapView.zoomToPath(pathPoints);
            Logger.d(TAG, "loadComplete: =====>" + pathData.getDistance());
            mapView.showDistance(pathData.getDistance());
        }
            // The style and animation buttons are made visible only once a load has reached this
            // point.
            mapStyleButton.setVisibility(View.VISIBLE);
            startAnimationButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        ScreenUtils.setStatusBarDarkMode(this, false);
        setContentViewRaw(R.layout.activity_wheel_path_details);
        userId = MiDrive.getInstance().getUserToken().userID;
        initBaseViews();
        initViews();
        // Built once here and used in onMapReady to fetch the points.
        pathLoader = new PathLoader(this, pathData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map fragment is created on the first resume: type 1 outside overseas regions, 0
        // overseas.
        if (mapView == null) {
            mapView = BaseApplication.fromContext(WheelPathDetailsActivity.this).getMapPlugin().getMapView(this, !RegionUtils.isOverseas() ? 1 : 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mapView)
                    .commit();
        }
    }

    @Override
    public void onMapReady() {
        // Store type 3 loads on a new thread through ActivityLoadCallback. Null, 0 or 2 load from
        // this call with a loading indicator and the inline callback. Any other value loads
        // nothing, but the zoom listener is still attached.
        final Integer storeType = pathData.getStoreType();
        Logger.d(TAG, "onReady: " + storeType);
        if (storeType != null && storeType == 3) {
            new Thread(() -> pathLoader.load(new ActivityLoadCallback(this))).start();
        } else if (storeType == null || storeType == 0 || storeType == 2) {
            showLoading();
            pathLoader.load(new PathLoader.Callback() {
                @Override
                public void onSuccess(List<WheelPathPoint> result, String decodedPayload, float maxSpeed) {
                    WheelPathDetailsActivity.this.hideLoading();
                    // Results are stored in the fields before showPath reads them.
                    pathPoints = result;
                    WheelPathDetailsActivity.this.maxSpeed = maxSpeed;
                    showPath(decodedPayload);
                }

                @Override
                public void onError(String message) {
                    showSnack(message);
                    WheelPathDetailsActivity.this.hideLoading();
                }
            });
        }
        // The map reports when zooming makes sense, and the zoom-to-path button is shown or hidden
        // to match.
        mapView.setMapStateListener(new MapStateListener() {

            @Override
            public void showZoomButton() {
                mapSizeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideZoomButton() {
                mapSizeButton.setVisibility(View.GONE);
            }
        });
    }


    private void buildAdvertiseBitmap(Consumer<Bitmap> onFinish) {
        // Runs on a worker thread. It inflates the advertisement board, adds a QR code for the
        // download page, sets the device labels, renders the board to a bitmap, hands it to the
        // consumer, and then releases the latch.
        new Thread(() -> {
            final View topBoard = LayoutInflater.from(WheelPathDetailsActivity.this).inflate(R.layout.ll_advertise_board, null);
            TextView deviceName = (TextView) topBoard.findViewById(R.id.tv_name);
            TextView desc = (TextView) topBoard.findViewById(R.id.desc);
            ImageView qrCodeView = (ImageView) topBoard.findViewById(R.id.iv_qrcode);
            // The QR side is 60dp converted to pixels, so at a density of 3 it is 180 px.
            final Bitmap qrCode = app.common.QrCodeUtils.createQrCode(
                    AppManager.getInstance().getAppConfig().appParamList.h5DownloadPage,
                    (int) DisplayUtils.dpToPx(getResources(), 60),
                    Color.BLACK,
                    null);
            final Pair<String, String> labelPair = buildAdvertiseLabels();
            // A null pair leaves the name and description views as inflated.
            if (labelPair != null) {
                deviceName.setText(labelPair.first);
                desc.setText(labelPair.second);
            }
            qrCodeView.setImageBitmap(qrCode);
            final Bitmap bottomBoard = RegionUtils.viewToBitmap(WheelPathDetailsActivity.this, topBoard);
            try {
                onFinish.accept(bottomBoard);
                loadLatch.countDown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    Bitmap bottomBitmap;

    private void shareBitmap(Bitmap mapBitmap, Consumer<Bitmap> onFinish) {
        // Starts the advertisement build, renders the bottom panel and decodes the logo while it
        // runs, then blocks on the latch until bottomBitmap is set.
        buildAdvertiseBitmap(bitmap -> {
            bottomBitmap = bitmap;
        });
        final Bitmap topBitmap = RegionUtils.viewToBitmap(this, bottomLayout);
        final Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_70mai);
        try {
            loadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If either board is missing, the method returns without calling onFinish, so no share
        // dialog appears.
        if (bottomBitmap == null || topBitmap == null) return;
        final int mapHeight = rootLayout.getMeasuredHeight();
        // The height is the root view height plus the advertisement height, so a 1920 px root with
        // a 300 px board gives 2220 px.
        final Bitmap shareBitmap = Bitmap.createBitmap(rootLayout.getMeasuredWidth(), mapHeight + bottomBitmap.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(shareBitmap);
        canvas.drawBitmap(mapBitmap, 0, 0, null);
        // The logo sits 10dp in from the top-left corner of the map snapshot.
        canvas.drawBitmap(logoBitmap, DisplayUtils.dpToPx(getResources(), 10), DisplayUtils.dpToPx(getResources(), 10), null);
        // The panel's bottom edge is aligned with the bottom of the map area, so a 400 px panel in
        // a 1920 px root starts at y = 1520.
        canvas.drawBitmap(topBitmap, 0f, mapHeight - topBitmap.getHeight(), null);
        // The advertisement board is appended below the map area, filling the extra height.
        canvas.drawBitmap(bottomBitmap, 0f, mapHeight, null);
        canvas.save();
        canvas.restore();
        try {
            // Hands the composed bitmap to the caller. Any exception from the consumer is only
            // printed.
            onFinish.accept(shareBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
