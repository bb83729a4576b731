/*
 * Runs the camera angle check screen: it plays the live camera preview behind a guide line and,
 * when the user continues, opens the default-position adjustment screen, whose completion closes
 * the host with result code 20. createView reads a VideoPlayModel and a JSON-encoded HisiMenu from
 * the arguments, then builds the views and player. onResume posts loadPreview, which loads the
 * stream the first time and reloads it on later resumes. The host is cast to BaseDeviceActivity in
 * onAttach and to CameraAngleCheckActivity in createView, so it must be both.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.VideoPlayModel;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.AdjustDefaultPositionFragment;
import com.mibetro.dashcam.ui.view.SelectFieldDialog;
import com.mibetro.dashcam.ui.view.SettingVideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import java.util.ArrayList;
import java.util.List;

public class CameraAngleCheckFragment extends BaseFragment implements VideoPlayerCallback {
    private static final String TAG = "g";
    /**
     * Host as a BaseDeviceActivity, set in onAttach; initPlayer uses it as the context and
     * plugin-name source for the viewer.
     */
    private BaseDeviceActivity activity;

    private SettingVideoPreviewContainer previewContainer;
    private View checkLine;
    private TextView angleInfoTv, angleInfoTv2;

    private View nextButton;
    /**
     * Trip video download address from the dash cam's config model, left null when the device has
     * no config model.
     */
    private String downloadAddr = null;

    private CameraAngleCheckActivity cameraActivity;
    /**
     * True until the first loadPreview sets the media URL and loads; after that, resumes only
     * reload the stream.
     */
    private boolean firstLoad = true;
    /**
     * Model from the key_param1 argument; initViews reads its scroll-view title and content from
     * it, so the argument must be present.
     */
    private VideoPlayModel model;
    private AbstractPreviewPlayer player;
    private HisiMenu menu;

    private void openAdjustPosition() {
        // Stops the preview before the next screen opens, so the stream is not left playing
        // underneath it.
        player.stop();
        // The adjustment screen gets its step title, finish label and description, and its
        // completion callback leads to onPositionAdjusted, which ends the whole flow.
        start(AdjustDefaultPositionFragment.newInstance(new AdjustPositionModel(0,
                getString(R.string.dc_adas_horizontal_steptwo_title),
                getString(R.string.dc_adas_angle_finish),
                getString(R.string.dc_adas_horizontal_angle_desc2), "", true), () -> {
            onPositionAdjusted();
        }));
    }

    private void onSetupComplete() {
    }

    private void initPlayer() {
        // The viewer type depends on the host's plugin name, and this fragment registers itself as
        // the player's callback.
        player = DashCamUtils.createCameraViewer(activity, activity.getPluginName());
        player.setVideoPalyerActivity(this);
        CustomRtspMediaControllerWithEmptyView mediaController = new CustomRtspMediaControllerWithEmptyView(_mActivity);
        player.setMediaController(mediaController);
    }

    private void initViews(View view) {

        initPlayer();
        // Devices other than Mai4800HisiDashCam first get the vertical-angle guide dialog over the
        // check screen.
        if (!(cameraActivity.getDashCam() instanceof Mai4800HisiDashCam)) {
            showVerticalAngleGuide();
        }
        previewContainer = view.findViewById(R.id.video_preview_container);
        previewContainer.attachPreviewFromManager(getChildFragmentManager(), player);
        checkLine = view.findViewById(R.id.check_line);
        RelativeLayout camera_preview = view.findViewById(R.id.camera_preview);

        angleInfoTv = view.findViewById(R.id.camera_angle_check_info_tv);
        angleInfoTv2 = view.findViewById(R.id.camera_angle_check_info_tv2);
        angleInfoTv.setText(model.getScrollViewTitle());
        angleInfoTv2.setText(model.getScrollViewContent());

        checkLine.setVisibility(View.VISIBLE);

        if (angleInfoTv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) angleInfoTv.getLayoutParams();
            if (params != null) {
                // The top margin is 24dp when the host's getType2() is 86 or more and 68dp
                // otherwise; it is only changed when the text view sits in a LinearLayout.
                params.topMargin = DensityUtils.dpToPx(cameraActivity.getType2() >= 86 ? 24 : 68);
            }
            angleInfoTv.setLayoutParams(params);
        }

        // Measured sizes are only known after layout, so the guide line is placed in a
        // global-layout callback. Its bottom margin is 0.17695473 of the preview height; for
        // example, a 486px preview gives 486 × 0.17695473 = 86px.
        camera_preview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = camera_preview.getMeasuredWidth();
                int height = camera_preview.getMeasuredHeight();
                // 打印获取到的宽高
                Log.i(TAG, width + " " + height);

                // Place the check line at a fixed ratio of the preview height
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkLine.getLayoutParams();
                params.bottomMargin = (int) (height * 0.17695473F);
                checkLine.setLayoutParams(params);
                // 移除布局监听器，避免多次回调
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    private void onPositionAdjusted() {
        // Result code 20 is set on the host activity before it finishes, so whoever started it can
        // tell the position was adjusted.
        finishWithResult(20);
    }

    private void onNextClicked(View view) {
        openAdjustPosition();
    }

    /**
     * Packs the model as a parcelable and the menu as a JSON string; createView reads both back
     * under the same keys.
     */
    public static CameraAngleCheckFragment newInstance(VideoPlayModel model, String menu) {
        CameraAngleCheckFragment fragment = new CameraAngleCheckFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_param1", model);
        args.putString("key_param2", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String translate(String source) {
        return null;
    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void setLoadingVisible(boolean isOnlineLive) {

    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    private static void onDialogDismissed(SelectFieldDialog dialog, DialogInterface dialogInterface) {
        dialog.onPrepared();
    }

    private void finishWithResult(int resultCode) {
        _mActivity.setResult(resultCode);
        _mActivity.finish();
    }

    private void showVerticalAngleGuide() {
        // Guide dialog with a single image item; dismissing it calls onPrepared on the dialog.
        SelectFieldDialog dialog = new SelectFieldDialog<>(cameraActivity);
        dialog.setTitle(getString(R.string.dc_adas_vertical_angle_title));
        dialog.setDescription(getString(R.string.dc_adas_vertical_angle_content));
        List<SelectFieldDialog.Item> items = new ArrayList<>();
        SelectFieldDialog.Item item = new SelectFieldDialog.Item();
        item.setImageRes(R.mipmap.dc_gif_guide_install4);
        items.add(item);
        dialog.setItems(items);
        dialog.setOnDismissListener(dialogInterface -> {
            onDialogDismissed(dialog, dialogInterface);
        });
        dialog.show();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to the container whenever the container is
        // non-null.
        View view = inflater.inflate(R.layout.dc_fragment_angle_check_stepone, container);
        cameraActivity = (CameraAngleCheckActivity) _mActivity;
        cameraActivity.setTitleBarColors(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        if (getArguments() != null && getArguments().getParcelable("key_param1") != null) {
            model = getArguments().getParcelable("key_param1");
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("key_param2"))) {
            // The menu argument is parsed with fastjson only when non-empty; otherwise menu stays
            // null.
            menu = JSON.parseObject(getArguments().getString("key_param2"), HisiMenu.class);
        }
        DashCam dashCam = ((CameraAngleCheckActivity) _mActivity).getDashCam();
        if (dashCam.getConfigModel() != null) {
            downloadAddr = dashCam.getConfigModel().openTripVideoDownloadAddr;
        }
        // Runs after model is read, because initViews fills the info texts from it.
        initViews(view);
        onSetupComplete();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseDeviceActivity) context;
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the load to a later message on mSafeHandler, after onResume has returned.
        mSafeHandler.post(this::loadPreview);
    }

    private void loadPreview() {
        previewContainer.hideStatusPanel();
        if (null != player) {
            // The first load sets the media URL, starts playback and hides the controller; later
            // resumes reload the stream that is already set.
            if (firstLoad) {
                player.setMediaUrl(AppConstants.getMediaUrl());
                player.load();
                player.showController(false);
                firstLoad = false;
            } else {
                player.reLoad();
            }
        }
        // The next button is enabled once loading has been started, whether or not a player
        // exists.
        nextButton.setEnabled(true);
    }
}
