/*
 * Shows live pressure, temperature and battery alerts for four tyre sensors read from the dash
 * cam, and keeps the device's sensor binding in step with the sensor list held by the host
 * activity. Each time the fragment becomes visible, or the user pulls to refresh,
 * fetchTirePressure queries the device, and its success callback fills the four data views and
 * warning icons. On the first response for each saved state, it compares the reported sensor IDs
 * with activity.contentBeans and sends a bind request on any mismatch, and a successful bind
 * triggers another fetch. The host must be TirePressureMainActivity, which supplies deviceId,
 * subDeviceId and contentBeans, and leaving goes through handleBackPress.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiPressureTempQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.TirePressureBindRequest;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.hisi.PressureTempBattery;
import com.mibetro.dashcam.model.hisi.TirePressureBind;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.dashcam.ui.view.TirePressureDataView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import callback.ResponseCallback2;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public class TirePressureMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String title;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set in onAttach, and used as the Context for every device request and dialog, so it must be
     * non-null before createView or onVisible run.
     */
    private TirePressureMainActivity activity;
    private TirePressureDataView leftFrontDataView, rightFrontDataView, leftRearDataView, rightRearDataView;
    private ImageView leftFrontWheel, rightFrontWheel, leftRearWheel, rightRearWheel;
    private ImageView leftFrontBattery, rightFrontBattery, leftRearBattery, rightRearBattery;
    private ImageView carBody;
    private View moreButton;
    /**
     * True until the first successful response, which clears it. It gates the one-time sensor
     * mismatch check and survives recreation through the "isFirst" key.
     */
    private Boolean firstLoad = true;
    /**
     * Cached so that a second createView call reuses the same view instead of inflating again.
     */
    private View rootView;


    public TirePressureMainFragment() {

    }

    public static TirePressureMainFragment newInstance() {
        TirePressureMainFragment fragment = new TirePressureMainFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns the container itself, so rootView is the
        // container and the lookups in initViews search everything it now holds.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.dc_fragment_main_tire_pressure, container, true);
        // Runs on every createView call, including when rootView was cached, so the views and
        // listeners are looked up and set again each time.
        initViews(rootView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A direct cast: hosting this fragment in any other activity throws ClassCastException at
        // attach time.
        activity = (TirePressureMainActivity) context;

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refetches on every return to the screen, not only the first, so the data shown is never
        // older than the last time the page was visible.
        fetchTirePressure();
    }

    @Override
    public boolean onBackPressedSupport() {
        handleBackPress();
        // Returning true consumes the back press, so the default pop or finish never runs, and
        // handleBackPress alone decides how the activity closes.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            handleBackPress();
        } else if (v.getId() == R.id.title_bar_more) {
            // Passes both device IDs from the host activity, so the settings screen works on the
            // same device and sub-device shown here.
            startActivity(TirePressureSettingActivity.createIntent(activity, activity.deviceId, activity.subDeviceId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.errorTag("sss", "===> : TirePressureMainFragment  onDestroyView");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment does not repeat the mismatch check and bind request
        // once the first response has already been handled.
        outState.putBoolean("isFirst", firstLoad);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // The default of false applies only if the key is missing, which would skip the
            // first-load check.
            firstLoad = savedInstanceState.getBoolean("isFirst", false);
        }
    }

    // ====================== 私有方法 ======================

    /**
     * 初始化视图组件
     */
    private void initViews(View view) {
        TextView title = view.findViewById(R.id.title_bar_title);
        ImageView isSniffing = view.findViewById(R.id.title_bar_return);
        isSniffing.setOnClickListener(this);
        moreButton = view.findViewById(R.id.title_bar_more);
        moreButton.setOnClickListener(this);
        // Stays disabled until a fetch succeeds, and a failed fetch disables it again, so settings
        // only open while the device is answering.
        moreButton.setEnabled(false);

        refreshLayout = view.findViewById(R.id.pull_refresh_frame);
        CommonRefreshHeader commonRefreshHeader = new CommonRefreshHeader(requireContext());
        commonRefreshHeader.getRefreshText().setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
        commonRefreshHeader.getRefreshing().setImageResource(R.mipmap.ic_loading_white);
        refreshLayout.setRefreshHeader(commonRefreshHeader);
        // Only pull-down refresh is used. The listener feeds into the same fetch path that
        // onVisible uses.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        carBody = view.findViewById(R.id.car_body);
        leftFrontDataView = view.findViewById(R.id.car_left_front_data);
        rightFrontDataView = view.findViewById(R.id.car_right_front_data);
        leftRearDataView = view.findViewById(R.id.car_left_rear_data);
        rightRearDataView = view.findViewById(R.id.car_right_rear_data);

        leftFrontWheel = view.findViewById(R.id.car_left_front_wheel);
        rightFrontWheel = view.findViewById(R.id.car_right_front_wheel);
        leftRearWheel = view.findViewById(R.id.car_left_rear_wheel);
        rightRearWheel = view.findViewById(R.id.car_right_rear_wheel);

        leftFrontBattery = view.findViewById(R.id.car_left_front_battery);
        rightFrontBattery = view.findViewById(R.id.car_right_front_battery);
        leftRearBattery = view.findViewById(R.id.car_left_rear_battery);
        rightRearBattery = view.findViewById(R.id.car_right_rear_battery);
        View root = view.findViewById(R.id.root);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // Pushes the content below the status bar by that bar's height. It changes the existing
        // layout params object in place.
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(activity);
    }

    /**
     * 处理刷新请求，获取胎压数据
     */
    private void onRefreshRequested(RefreshLayout layout) {
        // The layout argument is not used; fetchTirePressure's callbacks end the refresh animation
        // when the request finishes either way.
        fetchTirePressure();
    }

    /**
     * 退出页面并重置wifi到默认状态
     */
    private void exitAndResetWifi(View view) {
        // The process is unbound from Wi-Fi first, then the binding is refreshed, and only then is
        // the activity finished, so both steps run while the Context is still valid.
        NetworkUtils.unbindProcessFromWifi(requireContext());
        DashCamUtils.refreshWifiBinding(requireContext());
        activity.finish();
    }

    /**
     * 检查获取到的传感器数据是否与本地数据不一致
     */
    private boolean hasSensorMismatch(PressureTempBattery pressureTemp) {
        // A missing response counts as a mismatch, so callers treat it as needing a bind.
        if (pressureTemp == null) {
            return true;
        }
        boolean needBind = false;
        List<SubDevice.ContentBean> sensorList = activity.contentBeans;
        // Positions 1 to 4 map to left front, right front, left rear and right rear. Other
        // positions are ignored, and an empty list yields false. For example, a list entry at
        // position 2 with code "A", while the device reports mRightFront.sensorId "B", makes this
        // return true.
        for (SubDevice.ContentBean sensorInfo : sensorList) {
            Integer position = sensorInfo.getPosition();
            String code = sensorInfo.getCode();

            if (position == 1 && (pressureTemp.mLeftFront == null || !pressureTemp.mLeftFront.sensorId.equals(code))) {
                needBind = true;
            } else if (position == 2 && (pressureTemp.mRightFront == null || !pressureTemp.mRightFront.sensorId.equals(code))) {
                needBind = true;
            } else if (position == 3 && (pressureTemp.mLeftRear == null || !pressureTemp.mLeftRear.sensorId.equals(code))) {
                needBind = true;
            } else if (position == 4 && (pressureTemp.mRightRear == null || !pressureTemp.mRightRear.sensorId.equals(code))) {
                needBind = true;
            }

        }
        // Every entry is checked, even after a mismatch is found, but the result is only whether
        // any entry differed.
        return needBind;
    }

    /**
     * 处理返回按钮点击事件
     */
    private void handleBackPress() {
        // The confirm dialog appears only while connected to this device's Wi-Fi, matched by its
        // identifier and stored SSID. Otherwise the process binding is dropped and the activity
        // closes without refreshing the Wi-Fi binding.
        if (NetworkUtils.isConnectedToWifi(activity, DashCamUtils.getDeviceIdentifierOf(activity.deviceId), getCurrentSsid())) {
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessage(getString(R.string.dc_confirm_close_wifi));
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            // Cancel passes no listener, so it only closes the dialog and the user stays on the
            // page. Confirm runs exitAndResetWifi.
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::exitAndResetWifi);
            messageDialog.show();
        } else {
            NetworkUtils.unbindProcessFromWifi(activity);
            activity.finish();
        }
    }

    /**
     * 获取当前设备的SSID
     */
    private String getCurrentSsid() {
        DBDevice dbDevice = DeviceDatabase.getInstance(activity).getDeviceById(activity.deviceId);
        // Returns a non-null fallback when the database holds no record for activity.deviceId, so
        // the Wi-Fi check never receives null.
        return dbDevice != null ? dbDevice.getSsid() : "";
    }

    /**
     * 绑定传感器
     */
    private void bindSensors() {
        List<SubDevice.ContentBean> contentBeans = activity.contentBeans;
        // A bind is only sent for a full set of four entries. Any other count, or a null list,
        // returns without a request or any message.
        if (contentBeans == null || contentBeans.size() != 4) {
            return;
        }
        String mLeftFrontId = null;
        String mRightFrontId = null;
        String mLeftRearId = null;
        String mRightRearId = null;

        // If two entries share a position, the later one wins. If a position from 1 to 4 is
        // absent, its ID stays null and is passed as null to sendBind.
        for (SubDevice.ContentBean sensorInfo : activity.contentBeans) {
            int mPosition = sensorInfo.getPosition();
            String mSensorId = sensorInfo.getCode();
            if (mPosition == 1) {
                mLeftFrontId = mSensorId;
            } else if (mPosition == 2) {
                mRightFrontId = mSensorId;
            } else if (mPosition == 3) {
                mLeftRearId = mSensorId;
            } else if (mPosition == 4) {
                mRightRearId = mSensorId;
            }
        }

        // 发送绑定请求到设备
        TirePressureBindRequest bindRequest = new TirePressureBindRequest(activity, new ResponseCallback2<TirePressureBind>() {
            @Override
            public void onResponse(TirePressureBind response) {
                ToastManager.makeSuccessToast(BaseApplication.getAppContext(), getString(R.string.dc_bind_success)).show();
                // Refetches so the views show the newly bound sensors. firstLoad is already false
                // by now, so this fetch does not bind again and cannot loop.
                fetchTirePressure();
            }

            @Override
            public void onError(int error, String message) {
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(getString(R.string.dc_bind_failure));
                // The single button only closes the dialog. No retry is made, and a new bind
                // attempt needs firstLoad to be true again.
                messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), v -> dismissDialog(messageDialog, v));
                messageDialog.show();
            }

            private static void dismissDialog(MessageDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        bindRequest.sendBind(mLeftFrontId, mRightFrontId, mLeftRearId, mRightRearId);
    }

    /**
     * 获取当前胎压数据
     */
    private void fetchTirePressure() {
        HisiPressureTempQuery pressureTempQuery = new HisiPressureTempQuery(activity, new ResponseCallback2<PressureTempBattery>() {
            @Override
            public void onResponse(PressureTempBattery pressureTemp) {
                // Only a pull-to-refresh puts the layout in the Refreshing state. Fetches started
                // by onVisible or after a bind have no animation to finish.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                moreButton.setEnabled(true);
                if (firstLoad) {
                    // Cleared before the mismatch check and any bind, so the bind's follow-up
                    // fetch skips this block.
                    firstLoad = false;
                    boolean isNeedBind = hasSensorMismatch(pressureTemp);
                    if (isNeedBind) {
                        bindSensors();
                    }
                }
                // Each wheel is updated only when the response contains it. A wheel missing from
                // this response keeps whatever its view and icons showed before.
                if (pressureTemp.mLeftFront != null) {
                    leftFrontDataView.updateSensorData(pressureTemp.mLeftFront);
                    updateSensorIcons(leftFrontWheel, leftFrontBattery, pressureTemp.mLeftFront);
                }
                if (pressureTemp.mLeftRear != null) {
                    leftRearDataView.updateSensorData(pressureTemp.mLeftRear);
                    updateSensorIcons(leftRearWheel, leftRearBattery, pressureTemp.mLeftRear);
                }
                if (pressureTemp.mRightFront != null) {
                    rightFrontDataView.updateSensorData(pressureTemp.mRightFront);
                    updateSensorIcons(rightFrontWheel, rightFrontBattery, pressureTemp.mRightFront);
                }
                if (pressureTemp.mRightRear != null) {
                    rightRearDataView.updateSensorData(pressureTemp.mRightRear);
                    updateSensorIcons(rightRearWheel, rightRearBattery, pressureTemp.mRightRear);
                }
            }

            @Override
            public void onError(int error, String message) {
                showSnack(R.string.dc_net_error);
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                // Also disables the button after a failed fetch, even if an earlier fetch had
                // enabled it.
                moreButton.setEnabled(false);
            }
        });
        // The query runs asynchronously; all view changes happen in the callbacks above.
        pressureTempQuery.fetchPressureTemp();
    }

    /**
     * 根据胎压、温度、电池状态更新对应图标
     *
     * @param wheelView   胎压图标
     * @param batteryView 电池图标
     * @param sensorData  传感器数据
     */
    private void updateSensorIcons(ImageView wheelView, ImageView batteryView, com.mibetro.dashcam.model.hisi.PressureTempBattery.SensorData sensorData) {
        // 胎压或温度异常
        if ("1".equals(sensorData.lowPressure) ||
                "1".equals(sensorData.highPressure) ||
                "1".equals(sensorData.lowTemperature) ||
                "1".equals(sensorData.highTemperature)) {
            // The wheel warning shows when any of the four pressure or temperature flags equals
            // "1". A null or any other value counts as normal, because the comparison starts from
            // the literal. For example, lowPressure "1" with the rest "0" shows the icon.
            wheelView.setVisibility(View.VISIBLE);
        } else {
            wheelView.setVisibility(View.GONE);
        }
        // 电池状态
        if ("1".equals(sensorData.lowBattery)) {
            // The battery warning depends only on lowBattery being exactly "1". Any other value
            // hides the icon, so a cleared alarm removes the icon on the next update.
            batteryView.setVisibility(View.VISIBLE);
        } else {
            batteryView.setVisibility(View.GONE);
        }
    }

}
