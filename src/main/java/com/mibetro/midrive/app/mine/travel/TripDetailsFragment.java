/*
 * Shows one recorded trip passed in as a serialized path bean: the user's avatar and name, the
 * device name, distance, date range, average speed, duration and optional addresses, over a map of
 * the route. newInstance stores the bean, onCreate reads it back, bindViews creates the map view
 * and finds the views, and onViewBound fills the texts, so bindViews must come first. When the map
 * is ready, initMapAndPath binds it, loads the path and registers a load callback that renders
 * alarms. The menu leads to deletion or to map settings, and share and video open
 * TripAnimationFragment.
 */
package com.mibetro.midrive.app.mine.travel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.TravelMenuPopup;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.app.mine.travel.datasource.TripAlarmLocalStore;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.UnitManager;

import java.util.ArrayList;
import java.util.Locale;

import com.mibetro.midrive.base.map.listener.MapStateListener;

public class TripDetailsFragment extends BaseTravelFragment implements View.OnClickListener {
    /**
     * Tag for this class's debug log lines.
     */
    public static final String TAG17 = "b0";
    private static final String ARG_PATH_BEAN = "pathBean";
    private static final String ARG_PARAM2 = "param2";
    private ImageView backButton;
    private ImageView menuButton;
    private RelativeLayout startPathLayout;
    /**
     * The trip shown on this page. It is read from the arguments in onCreate; when it is null,
     * onViewBound and initMapAndPath both pop the page.
     */
    private WheelPathReDesignBean.ListBean pathBean;
    private ImageView locationButton;
    private View shareButton;
    private View logoAnchorView;
    private CircleImageView avatarView;
    private TextView totalDistanceText;

    private TextView highSpeedText;
    private TextView userNameText;
    private TextView dateTimeText;
    private TextView mileageText;
    private TextView averageSpeedText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView distanceDescText;
    private TextView deviceNameText;
    private Group gradientGroup;
    private ConstraintLayout addressLayout;

    /**
     * Set once the map view reports ready. It gates the alarm re-render in onVisible and the
     * zoom-to-route button.
     */
    private boolean mapLoaded;

    /**
     * The bean is stored with putSerializable, so ListBean must implement Serializable.
     */
    public static TripDetailsFragment newInstance(WheelPathReDesignBean.ListBean pathBean) {
        TripDetailsFragment fragment = new TripDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PATH_BEAN, pathBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel_details;
    }

    /**
     * Fills the trip texts from pathBean and from the logged-in account. It reads the view fields
     * assigned in bindViews, so those must already be bound.
     */
    @Override
    public void onViewBound() {
        // 如果没有轨迹数据，直接返回
        if (pathBean == null) {
            pop();
            return;
        }

        // 初始化用户信息显示
        DataManager dataManager = DataManager.getInstance(
                activity);

        // The avatar URL and both names start as null, so a missing account or user leaves them
        // empty instead of failing.
        String avatarUrl = null;
        DBAccountUserInfo accountUserInfo = dataManager.getAccountUserInfo();
        if (accountUserInfo != null) {
            avatarUrl = dataManager.getAccountUserInfo().getFaceImageUrl();
        }
        String nickName = null;
        if (dataManager.getAccountUser() != null) {
            nickName = dataManager.getAccountUser().getNickName();
        }

        String userName = null;

        if (dataManager.getAccountUser() != null) {
            userName = dataManager.getAccountUser().getUserName();
        }
        // Only a non-empty URL is loaded; otherwise the avatar keeps whatever the layout shows.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageUtils2.displayUrl(avatarView, avatarUrl, R.mipmap.ic_avatar_default);
        }
        // The shown name is the nickname, then the user name as a fallback, then an empty string.
        if (!TextUtils.isEmpty(nickName)) {
            userNameText.setText(nickName);
        } else if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        } else {
            userNameText.setText("");
        }
        // A DeviceType built from the trip's type and module selects the platform plugin. With a
        // plugin, the name comes from it by channel and device id. Without one, the name comes
        // from the device category, and codes other than 1, 2 and 3 leave the text unchanged.
        DeviceType deviceType = new DeviceType();
        deviceType.setType(pathBean.getDeviceType());
        deviceType.setModule(pathBean.getDeviceModule());
        IPlatformPlugin plugin = AppUtils.findPluginForDevice(_mActivity, deviceType);
        if (plugin != null) {
            deviceNameText.setText(plugin.getDeviceNameById(Long.valueOf(pathBean.getDeviceChannel()), pathBean.getDeviceId()));
        } else {
            switch (pathBean.getDeviceCategory()) {
                case 1:
                    deviceNameText.setText(getString(R.string.dash_cam));
                    break;
                case 2:
                    deviceNameText.setText(getString(R.string.smart_electrocar));
                    break;
                case 3:
                    deviceNameText.setText(getString(R.string.plugin_select_device_type_smartmirror));
                    break;
            }
        }

        // The distance is divided by 1000 and converted to the current unit, and Locale.ENGLISH
        // keeps a dot as the decimal separator. For example, 12345 becomes 12.345 and shows as
        // "12.3" when the conversion leaves the value unchanged.
        double routeLength = pathBean.getDistance() / 1000.0;
        mileageText.setText(String.format(Locale.ENGLISH, "%.1f", UnitManager.INSTANCE.toCurrentUnit(routeLength)));
        Long startTime = pathBean.getStartTs();
        long endTime = pathBean.getEndTs();

        dateTimeText.setText(TripView.formatDateRange(startTime, endTime));

        // The speed divides that length by the hours between the two timestamps, each divided by
        // 1000 first. For example, 12.345 over 0.5 hours gives 24.69, which the int cast shows as
        // 24 when the conversion leaves it unchanged.
        double averageSpeed = routeLength / DateUtils.hoursBetween(startTime / 1000, endTime / 1000);
        averageSpeedText.setText(String.valueOf((int) UnitManager.INSTANCE.toCurrentUnit(averageSpeed)));
        // totalDistanceText receives the formatted duration between the start and end timestamps.
        totalDistanceText.setText(DateUtils.formatDuration(startTime, endTime));


        // Addresses appear only when both the start and end POI are non-empty; otherwise
        // addressLayout keeps its layout visibility. This is the last step, so returning early
        // skips nothing else.
        if (TextUtils.isEmpty(pathBean.getStartPoi()) || TextUtils.isEmpty(pathBean.getEndPoi())) {
            return;
        }
        addressLayout.setVisibility(View.VISIBLE);
        startAddressText.setText(pathBean.getStartPoi());
        endAddressText.setText(pathBean.getEndPoi());
    }

    /**
     * Runs through the load callback set in initMapAndPath, and a false flag does nothing. On load
     * it renders alarms and shows the routeLength field as a whole number: the int cast truncates,
     * and "%1d" only sets a minimum width of one. It then posts restoreMapViews so that it runs
     * after the current work on the UI thread.
     */
    private void onMapLoaded(Boolean isLoaded) {
        if (isLoaded) {
            AppLogger.debugTag(TAG17,"===> trip details map load finish set map style");
            scheduleAlarmRender();
            highSpeedText.setText(String.format(Locale.ENGLISH, "%1d",
                    (int) UnitManager.INSTANCE.toCurrentUnit(this.routeLength)));
            startPathLayout.post(this::restoreMapViews);
        }
    }

    @Override
    public void onViewCreated2() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        // The touch listener returns true, so touches on the start-path panel are consumed there
        // and never reach the views beneath it.
        startPathLayout.setOnTouchListener((v, event) -> true);
        // Map-dependent setup waits for the ready callback instead of running here.
        mapView.setOnMapReadyCallback(this::initMapAndPath);
    }

    /**
     * mapLoaded is set before the null check, so it is true even when the page then pops. The map
     * is bound to the container, to the logo anchor (right-aligned, zero offset) and to the
     * start-path panel before the route loads.
     */
    private void initMapAndPath() {
        mapLoaded = true;
        bindMapViews(requireView().findViewById(R.id.container), logoAnchorView, MapAlignment.right, 0.0F, startPathLayout);
        if (pathBean == null) {
            pop();
            return;
        }
        // 加载路径
        loadLocalPath(pathBean);
        // 页面可见时随地图回调显示或隐藏定位按钮
        mapView.setLocationButtonCallback(new MapStateListener() {
            @Override
            public void hideLocationButton() {
                // Visibility changes are ignored unless this page is RESUMED, so map events that
                // arrive while another page is started on top leave the button alone.
                if (Lifecycle.State.RESUMED != getLifecycle().getCurrentState()) {
                    return;
                }
                locationButton.setVisibility(View.GONE);
            }

            @Override
            public void showLocationButton() {
                if (Lifecycle.State.RESUMED != getLifecycle().getCurrentState()) {
                    return;
                }
                locationButton.setVisibility(View.VISIBLE);
            }
        });
        setLoadCallback(this::onMapLoaded);
    }

    /**
     * 执行删除操作
     * 包含删除网络请求和UI更新
     */
    private void deletePath() {

        if (pathBean == null) {
            return;
        }
        // The result of AppUtils.isNotExcludedDevice() chooses between a local-only delete and a
        // server delete followed by local cleanup.
        if (AppUtils.isNotExcludedDevice()) {
            AppLogger.debugTag(TAG17,"===> delete path intl");
            // Local branch: a boolean true is stored under an MD5 of the user id, device id and
            // start timestamp combined. Then the trip's GPS rows and alarms are removed locally,
            // with the same three values identifying the trip in each call.
            Long userId = LoginManager2.getInstance().getUserToken().userID;
            final String key = CryptoUtils.md5Hex(userId + pathBean.getDeviceId() + pathBean.getStartTs());
            AppPreferences.getInstance().setBoolean(key, true);

            DbService.getInstance(_mActivity).deleteGpsInfo(userId, pathBean.getDeviceId(), pathBean.getStartTs());
            new TripAlarmLocalStore(_mActivity).deleteTrip(userId, pathBean.getDeviceId(), pathBean.getStartTs());
            // Posting 1 on this LiveDataBus channel tells its observers that the trip list
            // changed; the server branch posts the same value after a successful delete.
            LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(1);
            pop();
            return;
        }
        AppLogger.debugTag(TAG17,"===> delete path inner");
        // Server branch: shows progress and sends the trip id as a one-element list.
        showCircleProgress();
        // 构建删除请求
        ArrayList<String> deleteList = new ArrayList<>();
        deleteList.add(pathBean.getId());

        // 发起删除请求
        addDisposable(MiDriveApi.deleteNotifyMessages(deleteList)
                .subscribe(mResultBean -> {
                    // Only a success result removes the local alarms, notifies and pops. A failed
                    // result and an error both hide the progress and show the network error, and
                    // the page stays open.
                    if (mResultBean.isSuccess()) {
                        // 删除本地告警与轨迹
                        new TripAlarmLocalStore(_mActivity)
                                .deleteTrip(LoginManager2.getInstance().getUserToken().userID,
                                        pathBean.getDeviceId(), pathBean.getStartTs());
                        showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
                        hideCircleProgress();
                        LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(1);
                        pop();
                        AppLogger.errorTag("888", "deletePath: " + JsonUtils.toJson(pathBean));
                    } else {
                        hideCircleProgress();
                        showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                    }
                }, throwable -> {
                    // 处理删除失败
                    hideCircleProgress();
                    showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                }));
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteDialog() {
        // Only the confirm button runs deletePath; the cancel button is given no listener.
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(getString(R.string.sure_delete));
        // 设置对话框按钮
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> deletePath());
        dialog.show();
    }

    /**
     * The isLoaded argument is ignored. The settings page starts without hiding this one, and it
     * saves its changes when it pauses.
     */
    private void showMapSettings(Boolean isLoaded) {
        // 显示地图设置页面
        extraTransaction().startDontHideSelf(MapSettingFragment.newInstance());
    }

    /**
     * Re-renders alarms each time the page becomes visible again, for example after the map
     * settings page closes, but only once both the map and the path have loaded.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (mapLoaded && pathLoaded) {
            AppLogger.debugTag(TAG17,"===> trip details set map style");
            scheduleAlarmRender();
        }
    }

    @Override
    protected void bindViews(View view) {
        // 初始化地图视图
        mapView = BaseApplication.fromContext(requireContext()).getMapManager().getMapView(requireContext(), 4);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, mapView)
                .commit();
        deviceNameText = view.findViewById(R.id.tvDeviceName);
        // 初始化视图控件
        avatarView = view.findViewById(R.id.ivAvatar);
        mileageText = view.findViewById(R.id.tvMileage);
        userNameText = view.findViewById(R.id.tvUserName);
        dateTimeText = view.findViewById(R.id.tvDateTime);
        averageSpeedText = view.findViewById(R.id.tv_average_speed);
        totalDistanceText = view.findViewById(R.id.tvTotalDistance);
        highSpeedText = view.findViewById(R.id.tv_high_speed);
        startAddressText = view.findViewById(R.id.tvStartAddress);
        endAddressText = view.findViewById(R.id.tvEndAddress);
        distanceDescText = view.findViewById(R.id.tvDistanceDesc);
        gradientGroup = view.findViewById(R.id.groupGradient);
        addressLayout = view.findViewById(R.id.clAddress);

        locationButton = view.findViewById(R.id.ivLocation);
        shareButton = view.findViewById(R.id.tvShare);
        logoAnchorView = view.findViewById(R.id.logoAnchor);
        menuButton = view.findViewById(R.id.ivMenu);
        backButton = view.findViewById(R.id.ivBack);
        TextView kmText = view.findViewById(R.id.tvKm);
        TextView avgSpeedUnitText = view.findViewById(R.id.tvAvgSpeedUnit);
        TextView distanceDescEndText = view.findViewById(R.id.tvKmDescEnd);
        // The distance label uses getCurrentUnitLabel(false), while the average-speed and
        // distance-description labels use true.
        kmText.setText(UnitManager.INSTANCE.getCurrentUnitLabel(false));
        avgSpeedUnitText.setText(UnitManager.INSTANCE.getCurrentUnitLabel(true));
        distanceDescEndText.setText(UnitManager.INSTANCE.getCurrentUnitLabel(true));

        startPathLayout = view.findViewById(R.id.rlStartPathDetails);
        view.findViewById(R.id.ivVideo).setOnClickListener(this);
        // The cast assumes the back button's parent is a ConstraintLayout. The status bar height
        // as top margin keeps the button below the status bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeight(activity);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            pop();
        } else if (v.getId() == R.id.ivMenu) {
            if (pathBean == null) {
                return;
            }
            // The popup receives the delete-dialog and map-settings callbacks; it is not shown
            // when there is no trip.
            new TravelMenuPopup(requireContext(), menuButton, this::showDeleteDialog, this::showMapSettings);
        } else if (v.getId() == R.id.ivLocation) {
            // Zooming needs a ready map and at least two route points.
            if (mapLoaded && routePoints != null && routePoints.size() >= 2) {
                mapView.zoomToPoints(routePoints);
            }
        } else if (v.getId() == R.id.tvShare) {
            if (pathBean != null) {
                // Share and video open the same animation page and differ only in the boolean
                // flag.
                extraTransaction().startDontHideSelf(TripAnimationFragment.newInstance(pathBean, false));
            }
        } else if (v.getId() == R.id.ivVideo) {
            if (pathBean != null) {
                extraTransaction().startDontHideSelf(TripAnimationFragment.newInstance(pathBean, true));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments leave pathBean null, which makes the page pop itself.
            pathBean = (WheelPathReDesignBean.ListBean) getArguments().getSerializable(ARG_PATH_BEAN);

        }
    }

}
