/*
 * Builds tips that suggest changing a dash cam's video compression and, when the user accepts,
 * sends the codec change to the camera. The constructor chooses the codec name strings by model
 * category and looks up the DashCam for the model. The public create methods return a tip only
 * when the camera supports codec checks and the given codec is H.264; accepting that tip asks for
 * the hevc name. updateCodec sends one of three requests: a pair request with a resolution for the
 * listed Hisi models, SetRetryingFlag for other category 1 models, and SetVideoCodecRequest for
 * all other categories. Each tip's checkbox saves its state in default shared preferences through
 * setCodecTipDismissed.
 */
package com.mibetro.dashcam.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import callback.ResponseCallback2;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.SetVideoCodecRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPairRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetRetryingFlag;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.ui.presenter.impl.DataLoadable;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.ui.view.TipDialogView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.lang.ref.WeakReference;

public class VideoCodecTipHelper {

    /**
     * Held through a WeakReference, so the helper does not keep the activity alive. Each builder
     * and updateCodec read it again and stop when it has been cleared.
     */
    private WeakReference<BaseProjectActivity> activityRef;
    private String deviceModel;
    /**
     * Found from the model name. The public create methods call supportCheckVideCode on it
     * directly, so the model must be known to the registry.
     */
    private DashCam dashCam;
    private final String prefSuffix;

    /**
     * Codec option strings sent to the camera. Category 1 uses "hevc"/"h264", and every other
     * category uses "H265"/"H264".
     */
    String hevcCodecName  = null;
    String h264CodecName  = null;

    public VideoCodecTipHelper(BaseProjectActivity activity, String deviceModel, String prefSuffix) {
        activityRef = new WeakReference<>(activity);
        this.deviceModel = deviceModel;
        this.prefSuffix = prefSuffix;
        this.dashCam = DashCamRegistry.getInstance(activity).getByPlugin(this.deviceModel);
        if (1 == DashCamUtils.getModelCategory(deviceModel)) {
            hevcCodecName  = "hevc";
            h264CodecName  = "h264";
        } else {
            hevcCodecName  = "H265";
            h264CodecName  = "H264";
        }
    }

    /**
     * Returns the H.264 resolution values for the current model, or an empty array for any model
     * not listed. The first if stands apart from the else-if chain, but its three models match
     * none of the later branches, so they keep that array. For the 2400/2401 models, two channel
     * ids pick the inland array and every other id picks the regular one.
     */
    private String[] getHisi264Resolutions(BaseProjectActivity activity) {
        long channelId = BaseApplication.fromContext(activity).getChannelId();
        String[] resolutions = new String[0];
        if ("MAIHisiDashCam".equals(deviceModel) || "MAIHisiMirrorDashCam".equals(deviceModel) ||
                "MAIHisiDashCam2".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.hisi_video_264_resolution_values);
        }
        if ("MAI4KHisiDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(deviceModel) || "Mai2500HisiDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(deviceModel) || "Mai2401HisiDashCam".equals(deviceModel)) {
            resolutions = (channelId == 2001001 || channelId == 2001002) ?
                    activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values) :
                    activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
        }
        return resolutions;
    }

    /**
     * Same lookup for H.265, as a single chain. Each model maps to exactly one array, and any
     * other model gets an empty array. The channel-id rule for the 2400/2401 models matches the
     * H.264 version.
     */
    private String[] getHisi265Resolutions(BaseProjectActivity activity) {
        long channelId = BaseApplication.fromContext(activity).getChannelId();
        String[] resolutions = new String[0];
        if ("MAIHisiDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.hisi_video_265_resolution_values);
        } else if ("MAIHisiMirrorDashCam".equals(deviceModel) || "MAIHisiDashCam2".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(deviceModel) || "Mai2500HisiDashCam".equals(deviceModel)) {
            resolutions = activity.getResources().getStringArray(R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(deviceModel) || "Mai2401HisiDashCam".equals(deviceModel)) {
            resolutions = (channelId == 2001001 || channelId == 2001002) ?
                    activity.getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values) :
                    activity.getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
        }
        return resolutions;
    }

    private String getDismissPrefKey() {
        // A null or empty suffix shares one key, while a suffix such as "a" gives
        // "com.mibetro.dashcam.browser.dialog_a", so each suffix is remembered on its own.
        return TextUtils.isEmpty(prefSuffix) ? "com.mibetro.dashcam.browser.dialog" : "com.mibetro.dashcam.browser.dialog_" + prefSuffix;
    }

    /**
     * Builds a message dialog whose accept button switches to h264CodecName. It returns null once
     * the activity has been cleared.
     */
    private MessageDialog createH264TipDialog(final DataLoadable dataLoadable) {
        Context context = activityRef.get();
        if (context == null) return null;
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setMessage(context.getString(R.string.tips_set_h264_compression));
        messageDialog.setTipsText(context.getString((com.mibetro.midrive.base.R.string.remind_not_again)));
        messageDialog.setTipsListener(new MessageDialog.OnTipsCheckedListener() {
            @Override
            public void onTipsCheckedChanged(boolean isChecked) {
                setCodecTipDismissed(isChecked);
            }
        });
        // The cancel button is given no listener and does nothing beyond what MessageDialog itself
        // does.
        messageDialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(context.getString(R.string.dc_change_button_text), view -> applyH264Codec(dataLoadable, view));
        return messageDialog;
    }

    /**
     * Popup version of the H.264 tip. The checkbox starts unchecked and writes its state on every
     * toggle.
     */
    private TipDialogView createH264TipPopup(final DataLoadable dataLoadable) {
        Context context = activityRef.get();
        if (context == null) return null;
        TipDialogView tipDialogView = new TipDialogView(context);
        tipDialogView.setMessage(context.getString(R.string.tips_set_h264_compression));
        tipDialogView.setTipCheckbox(false, context.getString(com.mibetro.midrive.base.R.string.remind_not_again), checked -> setCodecTipDismissed(checked));
        tipDialogView.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        tipDialogView.setRightButton(context.getString(R.string.dc_change_button_text), view -> applyH264CodecPopup(dataLoadable, view));
        return tipDialogView;
    }

    /**
     * Tip offered for an H.264 codec. Its accept button goes to applyH265Codec, which sends
     * hevcCodecName. The checkbox saves its state immediately on each change, not when the dialog
     * closes.
     */
    private MessageDialog createHighCompressionDialog(final DataLoadable dataLoadable) {
        Context context = activityRef.get();
        if (context == null) return null;
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setMessage(context.getString(R.string.tips_set_hight_compression));
        messageDialog.setTipsText(context.getString((com.mibetro.midrive.base.R.string.remind_not_again)));
        messageDialog.setTipsListener(new MessageDialog.OnTipsCheckedListener() {
            @Override
            public void onTipsCheckedChanged(boolean isChecked) {
                setCodecTipDismissed(isChecked);
            }
        });
        messageDialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(context.getString(R.string.dc_change_button_text), view -> applyH265Codec(dataLoadable, view));
        return messageDialog;
    }

    /**
     * Popup version of the high-compression tip, used by createCodecTipPopup. The checkbox starts
     * unchecked, and the accept button sends hevcCodecName.
     */
    private TipDialogView createHighCompressionPopup(final DataLoadable dataLoadable) {
        Context context = activityRef.get();
        if (context == null) return null;
        TipDialogView tipDialogView = new TipDialogView(context);
        tipDialogView.setMessage(context.getString(R.string.tips_set_hight_compression));
        tipDialogView.setTipCheckbox(false, context.getString(com.mibetro.midrive.base.R.string.remind_not_again), checked -> setCodecTipDismissed(checked));
        tipDialogView.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        tipDialogView.setRightButton(context.getString(R.string.dc_change_button_text), view -> applyH265CodecPopup(dataLoadable, view));
        return tipDialogView;
    }

    /**
     * The apply methods ignore the clicked view and differ only in which codec name they pass to
     * updateCodec.
     */
    private void applyH264Codec(DataLoadable dataLoadable, View clickedView) {
        updateCodec(h264CodecName, dataLoadable);
    }

    private void applyH264CodecPopup(DataLoadable dataLoadable, View clickedView) {
        updateCodec(h264CodecName, dataLoadable);
    }

    private void applyH265Codec(DataLoadable dataLoadable, View clickedView) {
        updateCodec(hevcCodecName, dataLoadable);
    }

    private void applyH265CodecPopup(DataLoadable dataLoadable, View clickedView) {
        updateCodec(hevcCodecName, dataLoadable);
    }

    /**
     * Shows progress, then sends SetRetryingFlag with the codec option. Both callbacks hide the
     * progress first. Only a true response reloads the data and shows success; false or an error
     * shows the failure snack.
     */
    private void updateCodecV2(final BaseProjectActivity activity, final String opt, final DataLoadable dataLoadable) {
        activity.showProgressDialog();
        new SetRetryingFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String errMessage) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                if (result) {
                    dataLoadable.loadData();
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
                }
            }
        }).send(opt);
    }

    /**
     * Pairs the codec with the first entry of the model's resolution list. "hevc" takes the H.265
     * list and any other option the H.264 list. Only lowercase "hevc" is matched, which is the
     * name category 1 models use, and only category 1 models reach this method.
     */
    private void updateCodecHisi(final BaseProjectActivity activity, final String opt, final DataLoadable dataLoadable) {
        String pair = "hevc".equals(opt) ? getHisi265Resolutions(activity)[0] : getHisi264Resolutions(activity)[0];
        activity.showProgressDialog();
        new SetPairRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String errMessage) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                if (result) {
                    dataLoadable.loadData();
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
                }
            }
        }).sendPair(opt, pair);
    }

    /**
     * Does nothing if the activity is gone or opt is empty. For a category 1 model named
     * "Mai16HisDashCam" with opt "hevc", the call goes to updateCodecHisi, which pairs the option
     * with the first video_265_dr0016 value. A category 1 model not in the list goes to
     * updateCodecV2.
     */
    private void updateCodec(String opt, final DataLoadable dataLoadable) {
        final BaseProjectActivity activity = activityRef.get();
        if (activity == null || TextUtils.isEmpty(opt)) return;
        if (1 == DashCamUtils.getModelCategory(deviceModel)) {
            if ("MAIHisiDashCam".equals(deviceModel) || "MAIHisiMirrorDashCam".equals(deviceModel) ||
                    "MAIHisiDashCam2".equals(deviceModel) || "MAI4KHisiDashCam".equals(deviceModel) ||
                    "Mai16HisDashCam".equals(deviceModel) || "Mai2500HisiDashCamIntl".equals(deviceModel) || "Mai2500HisiDashCam".equals(deviceModel) ||
                    "Mai2400HisiDashCam".equals(deviceModel) || "Mai2401HisiDashCam".equals(deviceModel)) {
                updateCodecHisi(activity, opt, dataLoadable);
            } else {
                updateCodecV2(activity, opt, dataLoadable);
            }
            return;
        }
        // For models outside category 1, the codec option is sent as is through
        // SetVideoCodecRequest.setOption. Success and failure are handled the same way as in the
        // other two paths.
        activity.showProgressDialog();
        new SetVideoCodecRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String errMessage) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                if (result) {
                    dataLoadable.loadData();
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
                }
            }
        }).setOption(opt);
    }

    @Nullable
    public MessageDialog createCodecTipDialog(String codec, DataLoadable dataLoadable) {
        MessageDialog dialog = null;
        if (!dashCam.supportCheckVideCode()) return null;
        if ("h264".equals(codec) || "H264".equals(codec)) {
            dialog = createHighCompressionDialog(dataLoadable);
        }
        return dialog;
    }

    @Nullable
    public FlowContainerDialog createCodecTipView(String codec, DataLoadable dataLoadable) {
        TipDialogView view = createCodecTipPopup(codec, dataLoadable);
        if (view == null || activityRef.get() == null) return null;
        FlowContainerDialog dialog = new FlowContainerDialog(activityRef.get());
        dialog.addPage(view);
        return dialog;
    }

    /**
     * Reads the flag under the key for this prefSuffix and defaults to false, so the tip counts as
     * not dismissed until a checkbox stores true.
     */
    public boolean isCodecTipDismissed() {
        return (Boolean) SharedPrefsUtil.getDefault(BaseApplication.getAppContext(), getDismissPrefKey(), false);
    }

    @Nullable
    public TipDialogView createCodecTipPopup(String codec, final DataLoadable dataLoadable) {
        TipDialogView view = null;
        if (!dashCam.supportCheckVideCode()) return null;
        if ("h264".equals(codec) || "H264".equals(codec)) {
            view = createHighCompressionPopup(dataLoadable);
        }
        return view;
    }

    /**
     * Writes under the same key that isCodecTipDismissed reads. Helpers with different prefSuffix
     * values keep separate flags.
     */
    public void setCodecTipDismissed(boolean dismissed) {
        SharedPrefsUtil.putDefault(BaseApplication.getAppContext(), getDismissPrefKey(), dismissed);
    }

}
