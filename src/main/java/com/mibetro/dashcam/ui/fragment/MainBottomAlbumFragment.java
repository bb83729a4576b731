/*
 * Runs the device home screen's bottom bar with a media browser entry and a settings entry. Two
 * flags decide what is enabled: setEnabledState sets connectedFlag and drives the settings
 * controls, onSettingChanged sets operableFlag, and the browser controls come on only when the
 * incoming value allows it and the flags do not lock them. Tapping the browser entry either opens
 * the gallery at once or first shows a tip dialog, depending on a stored per-device choice.
 * Tapping settings launches the settings activity, and both paths post playDisconnect on the
 * live_con_status bus before leaving.
 */
package com.mibetro.dashcam.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.presenter.BooleanReceiver;
import com.mibetro.dashcam.ui.presenter.StateListener;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.ui.view.TipDialogView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

/**
 * 设备主页底部相册与设置入口
 */
public class MainBottomAlbumFragment extends BaseFragment implements View.OnClickListener, BooleanReceiver, StateListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    protected View browserButton;
    protected View setContainer;

    protected View albumButton;
    protected View setButton;
    private View albumIcon;
    private View setIcon;
    protected View albumArrow;
    protected View setArrow;

    /**
     * Set only when the host is a BaseDeviceActivity; the click paths and the browser tip use it
     * for the device id and for intents.
     */
    BaseDeviceActivity deviceActivity;
    boolean supportsTimeLine = false;
    /**
     * operableFlag starts true and connectedFlag false, so until setEnabledState(true) arrives
     * isControlLocked reports locked.
     */
    private boolean operableFlag = true;
    private boolean connectedFlag = false;

    public MainBottomAlbumFragment() {
    }


    public static MainBottomAlbumFragment newInstance() {
        return new MainBottomAlbumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_bottom_album, container, true);
        bindViews(root);
        setupViews();
    }

    private void setupViews() {
        if (_mActivity instanceof BaseDeviceActivity) {
            deviceActivity = ((BaseDeviceActivity) _mActivity);
            // The timeline flag is read once here and later picks DeviceAlbumActivity over
            // DeviceGalleryActivity.
            supportsTimeLine = deviceActivity.getDashCam().supportTimeLine();
        }
        // 初始时, 先禁用按钮
        browserButton.setEnabled(false);
        // Both stay disabled until the stored flags, setEnabledState or onSettingChanged enable them.
        setContainer.setEnabled(false);
        browserButton.setOnClickListener(this);
        setContainer.setOnClickListener(this);
        // Reapplies the stored connection flag right after both buttons were disabled; with the
        // default false both sides stay off, and a setEnabledState that came before the views
        // existed takes effect here.
        applyRightEnabled(connectedFlag);
    }

    private void findViews(View rootView) {
        browserButton = rootView.findViewById(R.id.browser);

        albumButton = rootView.findViewById(R.id.tv_album);
        setContainer = rootView.findViewById(R.id.constraintLayout_container_set);
        setButton = rootView.findViewById(R.id.tv_set);

        albumIcon = rootView.findViewById(R.id.iv_album);
        setIcon = rootView.findViewById(R.id.iv_set);

        albumArrow = rootView.findViewById(R.id.iv_album_arrow);
        setArrow = rootView.findViewById(R.id.iv_set_arrow);
    }

    private void bindViews(View rootView) {
        findViews(rootView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.browser) {
            // 是否已勾选不再提醒
            boolean remind = (boolean) SharedPrefsUtil.getDefault(_mActivity, "com.mibetro.dashcam.browser.tip" + deviceActivity.getCurrentDeviceId(), false);
            if (remind) {
                if (deviceActivity != null) {
                    openGalleryOrAlbum();
                }
            } else {
                // Without the stored choice, any exit dialog on MainActivity is dismissed first so
                // it does not sit with the tip.
                if (_mActivity instanceof MainActivity){
                    ((MainActivity) _mActivity).dismissExitDialog();
                }
                showBrowserTip(deviceActivity, supportsTimeLine);
            }
        } else if (id == R.id.constraintLayout_container_set) {
            if (deviceActivity != null) {
                LiveDataBus.getInstance()
                        .with("live_con_status", VideoPlayStatus.class)
                        .postValue(VideoPlayStatus.playDisconnect);
                ComRdnIntentData param = new ComRdnIntentData(
                        _mActivity,
                        deviceActivity.getCurrentDeviceId(),
                        false,
                        DashCamConstants.VersionFlagOneBis,
                        0);
                CommonRedesignSettingActivity.launch(param);
            }
        }
    }


    private void showBrowserTip(final BaseDeviceActivity activity, final boolean supportsTimeLine) {
        FlowContainerDialog flowContainerDialog = new FlowContainerDialog(_mActivity);
        TipDialogView view = new TipDialogView(_mActivity);
        view.setMessage(_mActivity.getString(R.string.dc_tip_enter_browser));
        // The checkbox starts unchecked and its callback writes the per-device flag by itself;
        // Cancel has no listener, so the stored flag does not depend on which button closes the
        // dialog.
        view.setTipCheckbox(false, _mActivity.getString(com.mibetro.midrive.base.R.string.remind_not_again), check -> saveBrowserTip(activity,check));
        view.setLeftButton(_mActivity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        view.setRightButton(_mActivity.getString(com.mibetro.midrive.base.R.string.confirm), v -> onBrowserConfirmed(activity,v));
        flowContainerDialog.addPage(view);
        flowContainerDialog.show();
    }

    private void onBrowserConfirmed(BaseDeviceActivity activity, View v){
        if (activity != null) {
            openGalleryOrAlbum();
        }
    }

    private void saveBrowserTip(BaseDeviceActivity activity,boolean check){
        SharedPrefsUtil.putDefault(_mActivity, "com.mibetro.dashcam.browser.tip" + activity.getCurrentDeviceId(), check);
    }

    /**
     * When DashCamUtils.supportsFlutterSetting is true for the device, its gallery page is opened
     * and the activity launch below is skipped; otherwise the timeline flag picks the album or the
     * gallery activity.
     */
    private void openGalleryOrAlbum() {
        LiveDataBus.getInstance()
                .with("live_con_status", VideoPlayStatus.class)
                .postValue(VideoPlayStatus.playDisconnect);
        if (DashCamUtils.supportsFlutterSetting(deviceActivity.getCurrentDeviceId())) {
            DashCamUtils.openGalleryPage(deviceActivity.getCurrentDeviceId());
            return;
        }
        _mActivity.startActivity(deviceActivity.createDeviceIntent(supportsTimeLine ? DeviceAlbumActivity.class : DeviceGalleryActivity.class));
    }

    private void setLeftButtonsEnabled(boolean enabled) {
        // Returns early before the views are bound, so a call that arrives before createView only
        // leaves its flag stored for setupViews to apply.
        if (browserButton == null || albumButton == null) {
            return;
        }
        browserButton.setEnabled(enabled);

        albumButton.setEnabled(enabled);
        albumIcon.setEnabled(enabled);
        albumArrow.setEnabled(enabled);
    }

    private void setRightButtonsEnabled(boolean enabled) {
        if (setContainer == null || setButton == null) {
            return;
        }
        setContainer.setEnabled(enabled);
        setButton.setEnabled(enabled);
        setIcon.setEnabled(enabled);
        setArrow.setEnabled(enabled);
    }

    private boolean isControlLocked() {
        return !operableFlag || !connectedFlag;
    }

    /**
     * The browser side can be enabled only while both flags are true; for example
     * onSettingChanged(true) while disconnected still leaves it disabled.
     */
    private void applyLeftEnabled(boolean enabled) {
        setLeftButtonsEnabled(isControlLocked() ? false : enabled);
    }

    /**
     * The settings side follows enabled directly, while the browser side also needs operableFlag;
     * with operableFlag false, setEnabledState(true) enables settings and leaves the browser
     * disabled.
     */
    private void applyRightEnabled(boolean enabled) {
        setLeftButtonsEnabled(operableFlag ? enabled : false);
        setRightButtonsEnabled(enabled);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        connectedFlag = enabled;
        applyRightEnabled(enabled);
    }

    @Override
    public void onSettingChanged(boolean b) {
        operableFlag = b;
        applyLeftEnabled(b);
    }

}
