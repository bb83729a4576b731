/*
 * Renders a dash cam status bar: a recording dot and label plus a row of status icons (parking,
 * timelapse, edog, GPS, ADAS calibration, audio recording, SD card), each with a small and a big
 * artwork variant. bindDevice registers with the per-serial DvrStatusManager and subscribes to its
 * state stream, and each emitted DvrState passes through updateState into refreshIcons.
 * refreshIcons also notifies an optional DvrStateListener and enables or disables two back buttons
 * supplied from outside. While recording, a main-looper handler toggles the dot every second until
 * unbindDevice sets the stopped flag; unbindDevice also runs when the view is detached from its
 * window.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import io.reactivex.disposables.Disposable;

public class DvrStatusView extends ConstraintLayout {
    public static final String TAG = "DvrStatusView";
    /**
     * Message code for the self-reposting blink loop; refreshIcons checks hasMessages for it so
     * only one loop is queued at a time.
     */
    private static final int MSG_BLINK = 2;
    private DvrStatusManager dvrManager;
    /**
     * Last state received from the manager, read by updateAudioIcon, updateBackButtons and
     * getDvrStatus; refreshIcons(null) does not clear it.
     */
    private DvrState dvrState;
    private View recContainer;
    private ImageView recIcon, recText;
    private View iconContainer;
    private ImageView parkingIcon;
    private ImageView timelapseIcon;
    private ImageView edogIcon;
    private ImageView gpsIcon;
    private ImageView adasIcon;
    private ImageView audioIcon;
    private ImageView sdIcon;
    /**
     * Once hideIcons sets it, nothing here clears it; refreshIcons and setSmallSize then skip the
     * status icon row, leaving it as last drawn.
     */
    private boolean iconsHidden;
    private Disposable stateSubscription;
    private View rootView;
    /**
     * Starts true, so initViews lays out the compact variant until setSmallSize(false) is called.
     */
    private boolean small = true;
    private ImageView backButton, backButtonSecond;
    private Handler blinkHandler;
    /**
     * Taken from the last non-null state; it picks the rec drawables and decides whether the blink
     * loop runs.
     */
    private boolean recording;
    /**
     * Set by unbindDevice and cleared by bindDevice; a blink message that arrives while it is set
     * returns without reposting.
     */
    private boolean stopped;
    private String deviceSn;
    private DvrStateListener stateListener;
    /**
     * Raw calibration code from the last state; only "0", "1" and "2" map to an icon.
     */
    private String adasCalibState;

    public DvrStatusView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public DvrStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DvrStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Created before the views so refreshIcons can query it; bound to the main looper so every
        // toggle runs on the UI thread.
        blinkHandler = new BlinkHandler(Looper.getMainLooper());
        LayoutInflater.from(getContext()).inflate(R.layout.dc_dvr_status, this);
        rootView = findViewById(R.id.dvr_root);
        recContainer = findViewById(R.id.rec_conainer);
        recIcon = findViewById(R.id.iv_rec_icon);
        recText = findViewById(R.id.iv_rec_text);
        iconContainer = findViewById(R.id.icon_container);
        parkingIcon = findViewById(R.id.iv_parking);
        timelapseIcon = findViewById(R.id.iv_timelapse);
        edogIcon = findViewById(R.id.iv_edog);
        gpsIcon = findViewById(R.id.iv_gps);
        adasIcon = findViewById(R.id.iv_adas);
        audioIcon = findViewById(R.id.iv_audio);
        sdIcon = findViewById(R.id.iv_sd);
        // Applies the compact layout right away because small defaults to true; it needs rootView,
        // recContainer and iconContainer already looked up.
        updateLayout();
    }

    // Toggles the recording dot once a second while recording.
    class BlinkHandler extends Handler {
        public BlinkHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The message already queued when unbindDevice ran is consumed here without reposting,
            // which ends the loop.
            if (stopped) return;
            if (msg.what == MSG_BLINK) {
                // Alternates VISIBLE and INVISIBLE, so the label keeps its place; each toggle
                // queues the next one 1000 ms later, a full on/off cycle taking two seconds.
                recIcon.setVisibility(recIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                blinkHandler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
            }
        }
    }

    /**
     * Start margin is 0 in compact mode and 4 dp converted to pixels in big mode.
     */
    private void setIconMargin(ImageView iv, boolean small) {
        MarginLayoutParams lp = (MarginLayoutParams) iv.getLayoutParams();
        lp.setMarginStart(small ? 0 : (int) DensityUtils.dpToPx(getResources(), 4));
    }

    private void updateState(DvrState state) {
        dvrState = state;
        // Only when DashCamUtils.getModelCategory returns 1 are the icons redrawn; otherwise the
        // state is just stored and exposed through getDvrStatus.
        if (1 == DashCamUtils.getModelCategory(deviceSn)) {
            refreshIcons(state);
        }
    }

    private void updateAdasIcon() {
        adasIcon.setVisibility(View.VISIBLE);
        // The icon is made visible first and hidden again only in the fallback branch, so a null
        // or unknown code hides it.
        if ("0".equals(adasCalibState)) {
            adasIcon.setImageResource(small ? R.mipmap.dc_ic_adas_doing : R.mipmap.dc_ic_adas_doing_big);
        } else if ("1".equals(adasCalibState)) {
            adasIcon.setImageResource(small ? R.mipmap.dc_ic_adas_success : R.mipmap.dc_ic_adas_success_big);
        } else if ("2".equals(adasCalibState)) {
            adasIcon.setImageResource(small ? R.mipmap.dc_ic_adas_fail : R.mipmap.dc_ic_adas_fail_big);
        } else {
            adasIcon.setVisibility(View.GONE);
        }
    }

    private void updateAudioIcon() {
        // Picks open or closed artwork from the stored dvrState; whether the icon shows at all is
        // decided in refreshIcons through hasAudioRec.
        if (dvrState != null && dvrState.isAudioRecOn()) {
            audioIcon.setImageResource(small ? R.mipmap.dc_ic_status_audio_rec_open : R.mipmap.dc_ic_status_audio_rec_open_big);
        } else {
            audioIcon.setImageResource(small ? R.mipmap.dc_ic_status_audio_rec_close : R.mipmap.dc_ic_status_audio_rec_close_big);
        }
    }

    private void updateRecIcons() {
        if (recording) {
            recIcon.setImageResource(small ? R.drawable.dc_ic_rec_dot : R.drawable.dc_ic_rec_dot_big);
            recText.setImageResource(small ? R.drawable.dc_ic_rec_text : R.drawable.dc_ic_rec_text_big);
        } else {
            recIcon.setImageResource(small ? R.drawable.dc_ic_unrec_dot : R.drawable.dc_ic_unrec_dot_big);
            recText.setImageResource(small ? R.drawable.dc_ic_unrec_text : R.drawable.dc_ic_unrec_text_big);
        }
    }

    /**
     * Only stores the buttons; their enabled state is applied on the next refreshIcons. Either may
     * be null.
     */
    public void setBackButtons(ImageView backButton, ImageView backButtonSecond) {
        this.backButton = backButton;
        this.backButtonSecond = backButtonSecond;
    }

    public void updateLayout() {
        RelativeLayout.LayoutParams recParams = (RelativeLayout.LayoutParams) recContainer.getLayoutParams();
        RelativeLayout.LayoutParams iconsParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
        ViewGroup.LayoutParams rootLayout = rootView.getLayoutParams();
        // Root height is 28 dp compact and 60 dp big.
        rootLayout.height = DensityUtils.dpToPxInt(small ? 28 : 60);
        // Compact gets 10 dp on both sides; big gets 0 at the start and 90 dp at the end, with
        // left and right swapped under RTL so the 90 dp stays on the end side.
        if (SystemUtils.isRtl())
            rootView.setPadding((int) DensityUtils.dpToPx(getResources(), small ? 10 : 90), 0, (int) DensityUtils.dpToPx(getResources(), small ? 10 : 0), 0);
        else
            rootView.setPadding((int) DensityUtils.dpToPx(getResources(), small ? 10 : 0), 0, (int) DensityUtils.dpToPx(getResources(), small ? 10 : 90), 0);
        // Compact puts the rec block at the parent start and the icons at the parent end; big
        // moves the rec block to the end and places the icons just before it with a 30 dp gap.
        // Each branch removes the other branch's rules so switching sizes leaves no conflicting
        // rules.
        if (small) {
            recParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            recParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            iconsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconsParams.removeRule(RelativeLayout.START_OF);
            iconsParams.setMarginEnd(0);
        } else {
            recParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            recParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconsParams.addRule(RelativeLayout.START_OF, R.id.rec_conainer);
            iconsParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            iconsParams.setMarginEnd((int) DensityUtils.dpToPx(getResources(), 30));
        }
    }

    /**
     * Takes effect on the next refreshIcons or setSmallSize call.
     */
    public void hideIcons() {
        iconsHidden = true;
    }

    /**
     * Unbinds first so no later emission redraws, then passes null: the rec views and recording
     * flag keep their values, the listener receives null, and the status icons are hidden unless
     * iconsHidden is set.
     */
    public void reset() {
        unbindDevice();
        refreshIcons(null);
    }

    public boolean hasAudioRec(DvrState state) {
        // True whenever the state carries any audio_rec value; on or off artwork comes later from
        // isAudioRecOn.
        return state != null && state.getAudio_rec() != null;
    }

    public boolean hasSdAbnormal(DvrState state) {
        return state != null && state.isSdAbnormal();
    }

    /**
     * The client key is this view's hashCode as a string, and unbindDevice uses the same key. A
     * subscription is created only when none exists, so repeated calls do not stack listeners.
     */
    public void bindDevice(String sn) {
        deviceSn = sn;
        stopped = false;
        dvrManager = DvrStatusManager.getInstance(getContext(), sn);
        dvrManager.registerClient(String.valueOf(hashCode()));
        if (stateSubscription == null) {
            stateSubscription = dvrManager.addListener(s -> updateState(s));
        }
    }

    public void unbindDevice() {
        stopped = true;
        if (dvrManager != null)
            dvrManager.unregisterClient(String.valueOf(hashCode()));
        if (stateSubscription != null) {
            stateSubscription.dispose();
            // Nulled so the next bindDevice subscribes again.
            stateSubscription = null;
        }
    }

    public void refreshIcons(DvrState state) {
        // A non-null state makes both rec views visible, undoing a blink phase that left the dot
        // INVISIBLE.
        if (state != null) {
            recText.setVisibility(View.VISIBLE);
            recIcon.setVisibility(View.VISIBLE);
            recording = state.isRec();
        }
        if (stateListener != null) {
            // Runs on every refresh, null included, and before the iconsHidden check.
            stateListener.onDvrStateChanged(state);
        }
        updateRecIcons();
        updateBackButtons();
        // Starts the loop when recording begins, with the first toggle after 1000 ms, and removes
        // the queued toggle when it ends; the hasMessages check keeps repeated recording states
        // from starting a second loop.
        if (recording) {
            if (!blinkHandler.hasMessages(MSG_BLINK)) {
                blinkHandler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
            }
        } else {
            if (blinkHandler.hasMessages(MSG_BLINK)) {
                blinkHandler.removeMessages(MSG_BLINK);
            }
        }
        if (iconsHidden) return;
        // Parking, timelapse, edog and GPS show only for the exact string "1"; a null state or any
        // other value hides them.
        parkingIcon.setVisibility(state != null && "1".equals(state.getParking()) ? View.VISIBLE : View.GONE);
        timelapseIcon.setVisibility(state != null && "1".equals(state.getTimelapse()) ? View.VISIBLE : View.GONE);
        edogIcon.setVisibility(state != null && "1".equals(state.getEdog()) ? View.VISIBLE : View.GONE);
        gpsIcon.setVisibility(state != null && "1".equals(state.getGps()) ? View.VISIBLE : View.GONE);
        audioIcon.setVisibility(hasAudioRec(state) ? View.VISIBLE : View.GONE);
        sdIcon.setVisibility(hasSdAbnormal(state) ? View.VISIBLE : View.GONE);
        updateAudioIcon();
        // Cached so setSmallSize can redraw the ADAS icon without a new state.
        adasCalibState = state == null ? null : state.getAdas_calib();
        updateAdasIcon();
    }

    public void updateBackButtons() {
        // Back is enabled only when a stored state exists, the device supports it and it is not
        // recording.
        boolean enable = dvrState != null && dvrState.supportBack() && !dvrState.isRec();
        if (backButton != null)
            backButton.setEnabled(enable);
        if (backButtonSecond != null)
            backButtonSecond.setEnabled(enable);
    }

    /**
     * Layout and rec drawables are always switched; unless iconsHidden is set, every icon then
     * gets the matching size variant and start margin. Audio and ADAS go through their helpers
     * because their artwork also depends on state, and no visibility changes here.
     */
    public void setSmallSize(boolean small) {
        this.small = small;
        updateLayout();
        updateRecIcons();
        if (iconsHidden) return;
        parkingIcon.setImageResource(small ? R.mipmap.dc_ic_status_park : R.mipmap.dc_ic_status_park_big);
        timelapseIcon.setImageResource(small ? R.mipmap.dc_ic_status_timelapse : R.mipmap.dc_ic_status_timelapse_big);
        edogIcon.setImageResource(small ? R.mipmap.dc_ic_status_edog : R.mipmap.dc_ic_status_edog_big);
        gpsIcon.setImageResource(small ? R.mipmap.dc_ic_status_gps : R.mipmap.dc_ic_status_gps_big);
        sdIcon.setImageResource(small ? R.mipmap.dc_ic_status_sdstate : R.mipmap.dc_ic_status_sdstate_big);
        setIconMargin(parkingIcon, small);
        setIconMargin(timelapseIcon, small);
        setIconMargin(edogIcon, small);
        setIconMargin(gpsIcon, small);
        setIconMargin(audioIcon, small);
        setIconMargin(sdIcon, small);
        updateAudioIcon();
        updateAdasIcon();
    }

    public DvrState getDvrStatus() {
        return dvrState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.debugTag(TAG, "onDetachedFromWindow");
        // A view attached again later needs bindDevice to resume updates and blinking.
        unbindDevice();
    }

    public interface DvrStateListener {
        void onDvrStateChanged(DvrState state);
    }

    /**
     * Holds one listener; each call replaces it.
     */
    public void setDvrStateListener(DvrStateListener l) {
        this.stateListener = l;
    }
}
