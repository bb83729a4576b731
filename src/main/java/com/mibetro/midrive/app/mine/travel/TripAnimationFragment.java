/*
 * Shows one finished trip on a map, plays its route as a path animation, and can screen-record
 * that animation so the video can be shared. Once the map is ready, loadTripData loads the path,
 * and the load callback either starts the recording flow after a short delay or plays the route
 * directly, depending on justPlay. TripAnimationListener receives the map's start, progress and
 * end events. It switches between the animation panel and the details panel, and reveals alarm
 * markers up to the timestamp at the current distance. Recording binds ScreenRecordService, asks
 * for screen-capture permission, then starts the recorder in onActivityResult; releaseRecording
 * undoes the binding. The fields animationPending and currentProgress carry the animation state
 * between the map callbacks and late-arriving alarm data.
 */
package com.mibetro.midrive.app.mine.travel;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.helper.ScreenRecordManager;
import com.mibetro.midrive.app.mine.travel.helper.WheelPathDistanceIndex;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.ScreenRecordService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.UnitManager;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmPoint;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import com.mibetro.midrive.base.map.listener.MapAnimationListener;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TripAnimationFragment extends BaseTravelFragment implements View.OnClickListener {
    private static final String LOG_TAG = "a1";

    /**
     * Both keys are written by newInstance and read back in onCreate, so the two places must use
     * the same strings.
     */
    private static final String ARG_BEAN_KEY = "param1";
    private static final String ARG_JUST_PLAY_KEY = "param2";

    /**
     * Passed to both screen-capture permission requests and matched in onActivityResult; only a
     * result with this code and RESULT_OK starts recording.
     */
    private final int recordRequestCode = 1;

    private ConstraintLayout clRoot;
    private ConstraintLayout clDetails;
    private ConstraintLayout clDetailsTop;
    private ConstraintLayout clAnimation;
    private Group groupAnimation;
    private ImageView ivAvatarAnimate;
    private TextView tvUserName;
    private TextView tvDateTime;
    private TextView tvMileage;
    private TextView tvDuration;
    private TextView tvAvgSpeed;
    private ConstraintLayout clAddressAnimation;
    private TextView tvStartAddress;
    private TextView tvEndAddress;
    private TextView tvChangeKm;
    private ConstraintLayout clShare;
    private View logoAnchor;
    private View logoAnchorDetails;
    private TextView tvExit;
    private ImageView ivReplay;
    private Group groupGradient;
    private ImageView civBottomAvatar;
    /**
     * Read from the arguments in onCreate; onViewBound dereferences it without a check, so the
     * fragment depends on being created through newInstance with a non-null bean.
     */
    private WheelPathReDesignBean.ListBean tripBean;
    /**
     * When true, a finished load plays the route at once instead of starting the recording flow,
     * and the exit button stays visible during the animation; onClick rewrites it on replay and
     * share.
     */
    private boolean justPlay;
    /**
     * Set on each subscription to bindRecordService; releaseRecording unbinds it and resets it to
     * null, so a second release does not unbind again.
     */
    private ServiceConnection serviceConnection;

    /**
     * Maps a distance along the route to a timestamp; built lazily in prepareMapPlayback and
     * rebuilt whenever alarm data arrives.
     */
    private WheelPathDistanceIndex wheelPathHelper;

    /**
     * Starts as an empty list rather than null, so updateProgress can call isEmpty without a null
     * test.
     */
    private List<AlarmPoint> trackSegments = Collections.emptyList();
    /**
     * True from the animation's onStart until onEnd, and cleared when the view is destroyed; it
     * picks the panel shown after loading and decides whether late alarm data must catch up to the
     * animation.
     */
    private boolean animationPending = false;
    /**
     * Last distance reported by onProgress, reset to zero on start, so alarms fetched
     * mid-animation can be revealed up to where the playback already is.
     */
    private double currentProgress = 0d;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trip_animation;
    }

    @Override
    protected void bindViews(View view) {
        // Obtains a map view from the map manager and swaps it into the container as a child
        // fragment; the map reports readiness later, through the listener set in onViewCreated2.
        mapView = BaseApplication.fromContext(requireContext()).getMapManager().getMapView(requireContext(), 4);
        getChildFragmentManager().beginTransaction().replace(R.id.container, mapView).commit();
        clRoot = view.findViewById(R.id.root);
        clDetails = view.findViewById(R.id.clDetails);
        clDetailsTop = view.findViewById(R.id.clDetailsTop);
        clAnimation = view.findViewById(R.id.clAnimation);
        groupAnimation = view.findViewById(R.id.groupAnimation);
        ivAvatarAnimate = view.findViewById(R.id.ivAvatarAnimate);
        tvUserName = view.findViewById(R.id.tvUserNameAnimate);
        tvDateTime = view.findViewById(R.id.tvDateTimeAnimation);
        tvMileage = view.findViewById(R.id.tvMileageAnimation);
        tvDuration = view.findViewById(R.id.tvDurationAnimation);
        tvAvgSpeed = view.findViewById(R.id.tvAvgSpeedAnimation);
        clAddressAnimation = view.findViewById(R.id.clAddressAnimation);
        tvStartAddress = view.findViewById(R.id.tvStartAddressAnimation);
        tvEndAddress = view.findViewById(R.id.tvEndAddressAnimation);
        tvChangeKm = view.findViewById(R.id.tvChangeKm);
        clShare = view.findViewById(R.id.clShare);
        logoAnchor = view.findViewById(R.id.logoAnchor);
        logoAnchorDetails = view.findViewById(R.id.logoAnchorDetails);
        tvExit = view.findViewById(R.id.tvExit);
        ivReplay = view.findViewById(R.id.ivReplay);
        groupGradient = view.findViewById(R.id.groupGradient);
        civBottomAvatar = view.findViewById(R.id.civBottomAvatar);
        TextView tvKm = view.findViewById(R.id.tvKmAnimation);
        TextView tvChangeUnit = view.findViewById(R.id.tvChangeUnit);
        TextView tvAvgDesc = view.findViewById(R.id.tvAvgSpeedDescAnimation);
        // The false flag gives the distance label and the true flag the speed label for the
        // current unit.
        tvKm.setText(UnitManager.INSTANCE.getCurrentUnitLabel(false));
        tvChangeUnit.setText(UnitManager.INSTANCE.getCurrentUnitLabel(false));
        tvAvgDesc.setText(UnitManager.INSTANCE.getCurrentUnitLabel(true));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvExit.getLayoutParams();
        // Pushes the exit button below the status bar; for example, a 63 px status bar plus 14 dp
        // at density 3 (42 px) gives a 105 px top margin.
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(activity) + DensityUtils.dp2px(14);
    }

    @Override
    public void onViewBound() {
        DBAccountUserInfo accountUserInfo;
        String avatar = null;
        DataManager dataManager = DataManager.getInstance(activity);
        // Both the avatar and the names fall back to null when no account data is stored; a null
        // avatar shows the default image.
        if (dataManager.getAccountUserInfo() != null) {
            accountUserInfo = dataManager.getAccountUserInfo();
            avatar = accountUserInfo.getFaceImageUrl();
        }
        String nickName = null;
        if (dataManager.getAccountUser() != null) {
            nickName = dataManager.getAccountUser().getNickName();
        }
        String userName = null;
        if (dataManager.getAccountUser() != null) {
            userName = dataManager.getAccountUser().getUserName();
        }

        ImageUtils2.displayUrl(ivAvatarAnimate, avatar, R.mipmap.ic_avatar_default);
        ImageUtils2.displayUrl(civBottomAvatar, avatar, R.mipmap.ic_avatar_default);

        // Prefers the nickname, then the user name, and otherwise clears the text.
        if (!TextUtils.isEmpty(nickName)) {
            tvUserName.setText(nickName);
        } else if (!TextUtils.isEmpty(userName)) {
            tvUserName.setText(userName);
        } else tvUserName.setText("");
        // The distance is divided by 1000 before unit conversion; for example, 12345 becomes
        // 12.345, which is shown as "12.3" when the current unit leaves kilometres unchanged.
        double distanceKm = tripBean.getDistance() / 1000d;
        tvMileage.setText(String.format(Locale.ENGLISH, "%.1f", UnitManager.INSTANCE.toCurrentUnit(distanceKm)));
        long start = tripBean.getStartTs();
        long end = tripBean.getEndTs();
        tvDateTime.setText(TripView.formatDateRange((Long) start, (Long) end));
        // The timestamps are divided by 1000 only for hoursBetween; formatDuration and
        // formatDateRange receive them unchanged.
        double hours = DateUtils.hoursBetween(start / 1000L, end / 1000L);
        // For example, 12.345 over 0.5 hours gives 24.69, and the int cast in the next line shows
        // it as "24" before any unit change.
        double avg = distanceKm / hours;
        tvAvgSpeed.setText(String.valueOf((int) UnitManager.INSTANCE.toCurrentUnit(avg)));
        tvDuration.setText(DateUtils.formatDuration(start, end));
        // The address panel is shown only when both addresses are non-empty; otherwise its layout
        // visibility is left as it is.
        if (!TextUtils.isEmpty(tripBean.getStartPoi()) && !TextUtils.isEmpty(tripBean.getEndPoi())) {
            clAddressAnimation.setVisibility(View.VISIBLE);
            tvStartAddress.setText(tripBean.getStartPoi());
            tvEndAddress.setText(tripBean.getEndPoi());
        }
    }

    @Override
    protected boolean isAlarmDisplayed() {
        return false;
    }

    @Override
    protected boolean isDeferAlarmBind() {
        return true;
    }

    @Override
    protected void onAlarmsFetched(List<AlarmPoint> segments) {
        // A null list is replaced by an empty one, and the markers are bound with false as the
        // last argument of bindMarkers.
        trackSegments = segments != null ? segments : Collections.emptyList();
        bindAlarmHelpers();
        if (alarmHelper != null) {
            alarmHelper.bindMarkers(trackSegments, tripBean, false);
            // If the animation is already running, markers are revealed up to the timestamp at the
            // current distance, so data that arrives late catches up with playback.
            if (animationPending && wheelPathHelper != null) {
                long time = wheelPathHelper.timestampAtDistance(currentProgress);
                alarmHelper.revealUpTo(time);
            }
        }
        // The index is rebuilt after the catch-up step, so that step uses the previous index, or
        // is skipped if there is none yet.
        if (routePoints != null && !routePoints.isEmpty()) {
            wheelPathHelper = WheelPathDistanceIndex.buildFromPoints(routePoints);
        }
    }

    @Override
    public void onViewCreated2() {
        // The trip is loaded only once the map reports ready, because loadTripData draws into it
        // and attaches the animation listener.
        setLoadCallback(this::onLoadFinished);
        mapView.setOnMapReadyListener(this::loadTripData);
        clShare.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        ivReplay.setOnClickListener(this);
        // Both panels consume every touch, so gestures on them never reach the map underneath.
        clDetails.setOnTouchListener((TripAnimationFragment::consumeAnimationTouch));
        clAnimation.setOnTouchListener((TripAnimationFragment::consumeDetailsTouch));
    }

    private void onLoadFinished(Boolean success) {
        AppLogger.debugTag(LOG_TAG, "===> load finish " + success);
        // A fresh load leaves animationPending false, so the details panel is shown; the
        // transition is posted so it runs after layout.
        if (success) {
            scheduleAlarmRender();
            if (animationPending) {
                clAnimation.post(this::startAnimationTransition);
            } else {
                clDetails.post(this::startDetailsTransition);
            }
        }
        // Without justPlay, the share and recording flow starts 300 ms after a successful load.
        if (success && !justPlay) {
            activity.handler.postDelayed(this::requestShare, 300L);
        }
        // Runs even when loading failed, because showPlayback checks for route data itself.
        if (justPlay) {
            showPlayback();
        }
    }

    private void startAnimationTransition() {
        transitionToAnimation();
    }

    private void startDetailsTransition() {
       transitionToDetails();
    }

    private void loadTripData() {
        loadLocalPath(tripBean);
        mapView.setAnimationListener(new TripAnimationListener(this));
    }

    // Swallows touches so they do not reach the map below the panel.
    private static boolean consumeAnimationTouch(View v, MotionEvent ev) {
        return true;
    }

    /**
     * Also returns true; onViewCreated2 attaches it to the animation panel.
     */
    private static boolean consumeDetailsTouch(View v, MotionEvent ev) {
        return true;
    }

    /**
     * Does nothing unless the view is resumed, so a playback request that arrives while the screen
     * is not in the foreground is dropped rather than queued.
     */
    private void showPlayback() {
        if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Both the point list and the history must be non-empty, because startPathAnimation
        // receives both along with the trip distance.
        if (routePoints != null && !routePoints.isEmpty() && tripBean != null &&  routeHistory != null && !routeHistory.isEmpty()) {
            prepareMapPlayback();
            if (alarmHelper != null) {
                alarmHelper.setClickable(false);
            }
            mapView.startPathAnimation(routePoints, routeHistory, true, tripBean.getDistance());
        }
    }

    /**
     * Resets the map to the whole route before each playback: it keeps an existing distance index,
     * hides the markers, redraws the path in the accent color, fits the camera to it and sets the
     * total distance after the same division by 1000.
     */
    private void prepareMapPlayback() {
        if (wheelPathHelper == null) {
            wheelPathHelper = WheelPathDistanceIndex.buildFromPoints(routePoints);
        }
        bindAlarmHelpers();
        if (alarmHelper != null) {
            alarmHelper.resetMarkers();
        }
        mapView.clearMap();
        mapView.drawPath(routePoints, false, R.color.colorAccent, "gps");
        mapView.moveCameraToPoints(routePoints);
        mapView.setTotalDistance(tripBean.getDistance() / 1000d);
    }

    /**
     * Called when the animation starts; markers are removed and made unclickable so that
     * updateProgress can reveal them one by one.
     */
    private void pauseRecordingUi() {
        bindAlarmHelpers();
        if (alarmHelper != null) {
            alarmHelper.removeMarkers();
            alarmHelper.setClickable(false);
        }
    }

    /**
     * Called when the animation ends; every marker is shown and clicks are enabled again.
     */
    private void stopRecordingUi() {
        bindAlarmHelpers();
        if (alarmHelper != null) {
            alarmHelper.revealAll();
            alarmHelper.setClickable(true);
        }
    }

    /**
     * Converts the distance covered into a timestamp and reveals the markers up to that time;
     * nothing happens until the index, the helper and at least one segment exist.
     */
    private void updateProgress(double progress) {
        if (wheelPathHelper != null && alarmHelper != null && !trackSegments.isEmpty()) {
            long time = wheelPathHelper.timestampAtDistance(progress);
            alarmHelper.revealUpTo(time);
        }
    }

    private void requestShare() {
        // Repeated taps in quick succession are ignored.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // From Android 14 the flow starts directly; older versions first ask for storage write
        // permission and start the flow only through the grant callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startRecordingFlow();
        } else {
            activity.requestPermissions(this::startRecordingFlow, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void startRecordingFlow() {
        // The disposable is handed to the base class, and prepareRecording runs only after the
        // service reports a connection state.
        addDisposable(bindRecordService().flatMap(this::prepareRecording).subscribe());
    }

    private Observable<Boolean> bindRecordService() {
        // Emits true when the service connects and false when it disconnects, then completes; the
        // connection is stored so releaseRecording can unbind it.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        ScreenRecordService screenRecordService = ((ScreenRecordService.ScreenRecordBinder) service).getService();
                        ScreenRecordManager.setService(screenRecordService);
                        AppLogger.debugTag(LOG_TAG, "===> service bind success");
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName arg0) {
                        AppLogger.debugTag(LOG_TAG, "===> service bind false");
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                };
                Intent intent = new Intent(activity, ScreenRecordService.class);
                activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * On a successful bind, registers the state listener and asks for capture permission by the
     * pre-Q or Q+ route; both use recordRequestCode. It returns an empty observable, so the chain
     * completes without items.
     */
    private ObservableSource prepareRecording(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            ScreenRecordManager.addListener(animationListener);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ScreenRecordManager.requestPermission(activity, recordRequestCode);
            } else {
                ScreenRecordManager.requestScreenCapture(activity, recordRequestCode);
            }
        }
        return Observable.empty();
    }

    private final ScreenRecordManager.RecordStateListener animationListener = new ScreenRecordManager.RecordStateListener() {

        // Reports that recording is not possible, stops the service on Q and later, and closes the
        // screen.
        @Override
        public void onRecordStop() {
            Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                stopRecordService();
            }
            pop();
        }

        @Override
        public void onRecordStart(String time) {
            AppLogger.debugTag(LOG_TAG, "===> onRecording  " + time);
        }

        @Override
        public void onRecordResume() {
        }

        @Override
        public void onRecordMessage(String stopMode) {
            // Reacts only when the message equals this fixed string; it then offers a share dialog
            // and stops the service on Q and later, while any other message is ignored.
            if (stopMode.equals("\u5f55\u5236\u5b8c\u6210")) {
                MessageDialog dialog = new MessageDialog(_mActivity);
                dialog.setMessage(getString(R.string.wheel_path_video_have_save), Gravity.CENTER);
                dialog.setSingleButton(getString(R.string.wheel_path_go_share), this::shareRecording);
                dialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    stopRecordService();
                }
            }
        }

        @Override
        public void onRecordFinish() {
        }

        private void shareRecording(View view) {
            String recordPath = ScreenRecordManager.getRecordPath();
            // With no stored path the share is abandoned; a missing file is only logged, and the
            // share is still attempted.
            if (TextUtils.isEmpty(recordPath)) {
                AppLogger.debugTag(LOG_TAG, "===> get video file path failure");
                return;
            }
            File file = new File(recordPath);
            AppLogger.debug("===> start share " + file.exists() + "  " + recordPath);
            AppUtils.shareFile(_mActivity, file, "video/*");
        }

        // Playback starts when the manager reports a pause, subject to showPlayback's
        // resumed-state check.
        @Override
        public void onRecordPause() {
            showPlayback();
        }
    };

    /**
     * The bean is stored with putSerializable, so it travels with the fragment's arguments.
     */
    public static TripAnimationFragment newInstance(WheelPathReDesignBean.ListBean bean, boolean justPlay) {
        TripAnimationFragment fragment = new TripAnimationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN_KEY, bean);
        args.putBoolean(ARG_JUST_PLAY_KEY, justPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tripBean stays null and justPlay stays false.
        if (getArguments() != null) {
            tripBean = (WheelPathReDesignBean.ListBean) getArguments().getSerializable(ARG_BEAN_KEY);
            justPlay = getArguments().getBoolean(ARG_JUST_PLAY_KEY, false);
        }
        AppLogger.debugTag(LOG_TAG, "===> justPlay " + justPlay);
    }

    @Override
    public void onDestroyView() {
        // Cleared before teardown so nothing still treats the animation as running while the view
        // goes away.
        animationPending = false;
        super.onDestroyView();
        releaseRecording();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the whole app goes to the background, the screen is popped quietly instead of being
        // kept.
        if (ActivityManager.getInstance().isInBackground()) {
            AppLogger.debug("===> isAppBackGround");
            popQuiet();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Recording is released before the default back handling closes the fragment.
        releaseRecording();
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // Replay sets justPlay so the exit button stays visible; share clears it before starting
        // the recording flow.
        if (v.getId() == R.id.ivReplay) {
            justPlay = true;
            showPlayback();
        } else if (v.getId() == R.id.clShare) {
            justPlay = false;
            requestShare();
        } else if (v.getId() == R.id.tvExit) {
            pop();
        }
    }

    /**
     * Called from both onDestroyView and back navigation; the null check on the connection keeps
     * the second call from unbinding again.
     */
    private void releaseRecording() {
        ScreenRecordManager.cancelRecording();
        ScreenRecordManager.pauseRecording();
        ScreenRecordManager.release();
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
            serviceConnection = null;
        }
        ScreenRecordManager.removeListener(animationListener);
    }

    private void stopRecordService() {
        Intent intent = new Intent(activity, ScreenRecordService.class);
        activity.stopService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted result for recordRequestCode starts recording; before Q the recorder
        // starts directly, and later versions pass the result code and data to the foreground
        // service as extras.
        if (requestCode == recordRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ScreenRecordManager.startRecording(resultCode, data);
                } else {
                    Intent intent = new Intent(activity, ScreenRecordService.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    activity.startForegroundService(intent);
                }
            } catch (Exception e) {
                AppLogger.errorTag("sss", "===> : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the image down by the given factor, blurs it with the RenderScript blur intrinsic,
     * and writes the result back into the scaled bitmap, so the output keeps the reduced size; for
     * example, 1080x1920 with scale 4 gives 270x480. The intrinsic accepts radii above 0 up to 25.
     */
    private Bitmap blurBitmap(Context context, Bitmap image, float scale, int radius) {
        int width = (int) (image.getWidth() / scale);
        int height = (int) (image.getHeight() / scale);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, true);
        RenderScript rs = RenderScript.create(context);
        AppLogger.infoTag("renderScriptBlurBitmap ", "scale size:" + inputBitmap.getWidth() + "*" + inputBitmap.getHeight());

        final Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(inputBitmap);
        rs.destroy();
        return inputBitmap;
    }

    /**
     * Holds the fragment as a plain field; every callback returns early if the fragment is invalid
     * or its view lifecycle is destroyed.
     */
    private static final class TripAnimationListener implements MapAnimationListener {

        final TripAnimationFragment fragment;

        TripAnimationListener(TripAnimationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            if (fragment.isInValid() || fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            AppLogger.debugTag(LOG_TAG + "888", "onStart: ");
            // Marks the animation as running from zero, hides replay and details, shows the
            // animation group and clears the markers; the panel switch is posted so it runs after
            // these visibility changes are laid out.
            fragment.animationPending = true;
            fragment.currentProgress = 0d;
            fragment.mapView.setAnimationMode(true);
            fragment.ivReplay.setVisibility(View.GONE);
            fragment.clDetails.setVisibility(View.GONE);
            fragment.groupAnimation.setVisibility(View.VISIBLE);
            fragment.tvExit.setVisibility(fragment.justPlay ? View.VISIBLE : View.GONE);
            fragment.pauseRecordingUi();
            fragment.clAnimation.post(this::showAnimationPanel);
        }

        @Override
        public void onEnd() {
            if (fragment.isInValid() || fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            AppLogger.debugTag(LOG_TAG + "888", "onEnd: ");
            // Reverses onStart: it shows replay and details, hides the animation group and shows
            // every marker, then posts the switch to the details panel.
            fragment.animationPending = false;
            fragment.mapView.setAnimationMode(false);
            fragment.ivReplay.setVisibility(View.VISIBLE);
            fragment.clDetails.setVisibility(View.VISIBLE);
            fragment.groupAnimation.setVisibility(View.GONE);
            fragment.stopRecordingUi();
            fragment.clDetails.post(this::showDetailsPanel);
        }

        @Override
        public void onProgress(double progress, float speed) {
            if (fragment.isInValid() || fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            // The progress is stored for late alarm data and shown with two decimals after unit
            // conversion; for example, 3.456 shows as "3.46" when the unit stays in kilometres.
            fragment.currentProgress = progress;
            fragment.tvChangeKm.setText(String.format(Locale.ENGLISH, "%.2f", UnitManager.INSTANCE.toCurrentUnit(progress)));
            fragment.updateProgress(progress);
        }

        private void showAnimationPanel() {
            fragment.transitionToAnimation();
        }

        private void showDetailsPanel() {
            fragment.transitionToDetails();
        }
    }

    /**
     * Binds the map overlays to the animation panel's logo anchor with right alignment and zero
     * offset, then restores them.
     */
    private void transitionToAnimation() {
        View root = requireView().findViewById(R.id.container);
        bindMapViews(root, logoAnchor, MapAlignment.right, 0.0F, clAnimation);
        restoreMapViews();
    }

    /**
     * Same as transitionToAnimation, but it uses the details panel and its own logo anchor.
     */
    private void transitionToDetails() {
        View root = requireView().findViewById(R.id.container);
        bindMapViews(root, logoAnchorDetails, MapAlignment.right, 0.0F, clDetails);
        restoreMapViews();
    }
}
