/*
 * A view covering the screen that takes a short dash-cam recording through to a local download.
 * startRecord shows it and starts handler ticks that advance a progress ring 1% every 400 ms.
 * showRecord hands in the camera-side path, which freezes the ring and starts a download from the
 * camera's /SD/Share/ folder. All of this runs on the main-looper StateHandler, and the
 * package-level static accessors let DownloadCallback and its runnables read stopped and
 * lastProgress and push download states through updateState. The stopped flag, set by back presses
 * and onPause, makes posted download updates drop and parks an arriving path in STOPPING until a
 * dialog button or onResume starts the download. showPanel must supply activity and presenter
 * before startRecord, reset or any state change, because those methods dereference both.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.interactor.cardvapi.NotBusyStatusRequest;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileStore;

import callback.ResponseCallback2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 短录像面板（录制+下载状态显示）
 *
 * <p>内部状态：
 * <ul>
 *   <li>{@link #STATE_IDLE}          空闲</li>
 *   <li>{@link #STATE_RECORDING}     录制中</li>
 *   <li>{@link #STATE_RECORD_FAIL}   录制失败</li>
 *   <li>{@link #STATE_STOPPING}      录制已完成但处于停止标记下，等待继续下载</li>
 *   <li>{@link #STATE_DOWNLOADING}   下载中</li>
 *   <li>{@link #STATE_DOWNLOAD_FAIL} 下载失败</li>
 *   <li>{@link #STATE_DOWNLOAD_DONE} 下载完成</li>
 * </ul>
 *
 * <p>进度模型：
 * <ul>
 *   <li>录制阶段：由 Handler 定时器每 400ms 递增 1%，到 75% 仍未收到文件名即录制失败</li>
 *   <li>收到文件名后，从当前进度开始按已下载/总字节映射到 100%</li>
 *   <li>总大小未知时进度停在当前值，下载完成后跳到 100%</li>
 * </ul>
 */
public class ShortRecordPanel extends RelativeLayout {

    private static final String TAG = ShortRecordPanel.class.getSimpleName();

    /**
     * The download runnables pass these codes as plain numbers (4, 5, 6), so any renumbering must
     * be mirrored there.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECORD_FAIL = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWNLOAD_FAIL = 5;
    private static final int STATE_DOWNLOAD_DONE = 6;
    /**
     * StateHandler message codes: MSG_PROGRESS carries the percent in arg1, and MSG_SHOW_RECORD
     * carries the camera path in obj.
     */
    private static final int MSG_PROGRESS = 101;
    private static final int MSG_SHOW_RECORD = 103;

    private View progressContainer, buttonContainer;
    private ImageView resultIcon, recordIcon, downloadIcon;
    private TextView leftButton, rightButton;
    private RoundProgressBar progressBar;

    /**
     * Stamps downloaded names outside /SD/Share/; for example, a.mp4 becomes a_yyMMdd-HHmmss.mp4.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd-HHmmss", Locale.ENGLISH);
    /**
     * Written only by updateState and reset.
     */
    private int state = STATE_IDLE;
    /** 记录仪上的录像文件路径 */
    private String filePath;
    /** 下载完成后的本地文件 */
    private File localFile;
    private MainActivity activity;
    private MainLoadPresenterImpl presenter;
    /**
     * Main-looper handler, also used by DownloadCallback to post its runnables, so every UI change
     * from a download runs on the UI thread.
     */
    private Handler handler;
    /**
     * While true, posted download runnables do nothing, and an arriving path stops in
     * STATE_STOPPING instead of downloading.
     */
    private boolean stopped;
    /**
     * Set by startDownload and cleared by DownloadCallback on complete, error, interrupt and
     * cancel. Cancel calls use it as the key, and an empty value skips them.
     */
    private String shareUrl;
    /**
     * Ring value when the path arrived; download progress is scaled over the span from here to
     * 100.
     */
    private int lastProgress;
    private MessageDialog stopDialog, downloadStopDialog;
    /**
     * Built once per panel in initTasks and reused for every download and retry.
     */
    private DownloadTask downloader;
    private Rotate3dAnimation recordAnimation, downloadAnimation;
    /**
     * True from startRecord until hidePanel.
     */
    private boolean active;

    public ShortRecordPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor calls initTasks, so the handler and downloader exist before inflation
        // or any public call.
        initTasks();
    }

    public ShortRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTasks();
    }

    public ShortRecordPanel(Context context) {
        super(context);
        initTasks();
    }

    // 供同包的下载回调类访问面板的私有状态
    static boolean isStopped(ShortRecordPanel panel) {
        return panel.stopped;
    }

    static int getLastProgress(ShortRecordPanel panel) {
        return panel.lastProgress;
    }

    static void updateStateOf(ShortRecordPanel panel, int state, int progress) {
        // Goes through updateState, so download runnables get the same view changes and
        // cancelPending side effects as internal calls.
        panel.updateState(state, progress);
    }

    static Handler getHandler(ShortRecordPanel panel) {
        return panel.handler;
    }

    static MainActivity getActivity(ShortRecordPanel panel) {
        return panel.activity;
    }

    static void setLocalFile(ShortRecordPanel panel, File file) {
        panel.localFile = file;
    }

    static void setShareUrl(ShortRecordPanel panel, String url) {
        panel.shareUrl = url;
    }

    /**
     * 更新圆形进度条。
     */
    private void updateProgress(int progress) {
        if (getVisibility() != View.VISIBLE) return;
        // Clamped to 0..100; for example, 1200 of 1000 bytes starting from 30 gives 114, which is
        // shown as 100.
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;
        progressBar.setProgress(progress);
    }

    /**
     * 开始下载：按 filePath 中的文件名从记录仪的 /SD/Share/ 目录下载到本地。
     */
    public void startDownload() {
        // Runs first so the download icon replaces the record icon, and on retry, when the flip
        // already happened, just shows it.
        playFlipAnimation();
        // Cleared so the runnables posted for this download are not dropped.
        stopped = false;
        NetworkUtils.bindProcessToWifi(activity, false);
        // Requires filePath from showRecord. The name is the part after the last backslash;
        // without a backslash, lastIndexOf gives -1 and the whole path is used.
        String fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);
        shareUrl = "http://" + ApiUrls.getDeviceHost(getContext()) + "/SD/Share/" + fileName;
        // A new callback is created for each download, and the outcome arrives through it rather
        // than as a return value.
        downloader.download(shareUrl, null, new DownloadCallback(this, this), true);
    }

    /**
     * 录制完成后由外部传入记录仪上的文件路径。
     * @param fileName 记录仪上的文件路径
     */
    public void showRecord(String fileName) {
        // Queued on the main-looper handler so the path is applied in order with the progress
        // ticks; it is ignored unless the state is still RECORDING when handled.
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_RECORD, fileName));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated here, so every view field is null until inflation finishes and
        // updateState cannot run before then.
        LayoutInflater.from(getContext()).inflate(R.layout.dc_short_record_panel, this);
        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        resultIcon = findViewById(R.id.event_result_icon);
        buttonContainer = findViewById(R.id.event_btn_container);
        leftButton = findViewById(R.id.event_left_btn);
        rightButton = findViewById(R.id.event_right_btn);
        recordIcon = findViewById(R.id.progress_record_icon);
        downloadIcon = findViewById(R.id.progress_download_icon);
        // Consumes every touch so nothing beneath the visible panel reacts.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void cancelPending() {
        // Stops the tick chain and any undelivered path, so a late MSG_SHOW_RECORD cannot start a
        // download after a failure or reset.
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(MSG_SHOW_RECORD);
        if (!TextUtils.isEmpty(shareUrl)) downloader.cancel(shareUrl);
        // Puts the device name back in place of the status title set by updateState.
        activity.setTitle(activity.getDeviceName());
    }

    public void reset() {
        // State goes to IDLE first, so later onPause and onResume calls find no case to act on.
        stopped = false;
        state = STATE_IDLE;
        cancelPending();
        hidePanel();
    }

    /**
     * 返回键处理：录制中或下载中弹出确认停止对话框，其他状态直接关闭面板。
     */
    public boolean onBackPressed() {
        // Returns false only when hidden, leaving the back press to the activity; while visible,
        // every back press is consumed.
        if (getVisibility() != View.VISIBLE) return false;
        switch (state) {
            case STATE_RECORDING:
                // Set before the dialog appears, so a path arriving meanwhile parks in STOPPING.
                // The progress ticks keep running under the dialog, so recording can still fail at
                // 75.
                stopped = true;
                stopDialog = new MessageDialog(activity);
                stopDialog.setMessage(activity.getString(R.string.dc_record_stop));
                stopDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the path arrived while the dialog was open, the state is STOPPING and
                        // the download starts now; otherwise the running ticks simply continue.
                        stopped = false;
                        if (state == STATE_STOPPING) {
                            startDownload();
                        }
                    }
                });
                stopDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reset();
                    }
                });
                stopDialog.setCancelable(false);
                stopDialog.show();
                return true;
            case STATE_DOWNLOADING:
                stopped = true;
                // The download is cancelled immediately; the dialog's cancel button starts a new
                // one through startDownload, with a fresh URL and callback.
                if (!TextUtils.isEmpty(shareUrl)) downloader.cancel(shareUrl);
                downloadStopDialog = new MessageDialog(getContext());
                downloadStopDialog.setMessage(activity.getString(R.string.dc_record_download_stop));
                downloadStopDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopped = false;
                        startDownload();
                    }
                });
                downloadStopDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reset();
                    }
                });
                downloadStopDialog.setCancelable(false);
                downloadStopDialog.show();
                return true;
            default:
                // 其他状态 → 直接关闭
                reset();
                return true;
        }
    }

    /**
     * 暂停：录制中标记停止；下载中取消下载，未弹出停止对话框时显示下载失败。
     */
    public void onPause() {
        // Recording keeps ticking while paused; only stopped is set, so a path arriving in the
        // background waits in STOPPING.
        switch (state) {
            case STATE_RECORDING:
                stopped = true;
                break;
            case STATE_DOWNLOADING:
                stopped = true;
                if (!TextUtils.isEmpty(shareUrl)) downloader.cancel(shareUrl);
                // With the stop dialog open, its buttons decide; otherwise the fail state is
                // shown, so a retry button waits after resume instead of a frozen ring.
                if (downloadStopDialog == null || !downloadStopDialog.isShowing()) {
                    updateState(STATE_DOWNLOAD_FAIL, 0);
                }
                break;
        }
    }

    /**
     * 恢复时调用，恢复状态或重试下载。
     */
    public void onResume() {
        switch (state) {
            case STATE_RECORDING:
                // An open stop dialog keeps stopped set, leaving the choice to its buttons.
                if (stopDialog == null || !stopDialog.isShowing()) {
                    stopped = false;
                }
                break;
            case STATE_STOPPING:
                if (stopDialog == null || !stopDialog.isShowing()) {
                    stopped = false;
                    // The path came in while paused, so the download starts now.
                    startDownload();
                }
                break;
            case STATE_DOWNLOAD_FAIL:
                // Re-applied to redraw the failure title and buttons; this also runs cancelPending
                // again.
                updateState(STATE_DOWNLOAD_FAIL, 0);
                break;
            case STATE_RECORD_FAIL:
                updateState(STATE_RECORD_FAIL, 0);
                break;
        }
    }

    /**
     * Only stores the references; startRecord is what makes the panel visible.
     */
    public void showPanel(MainActivity activity, MainLoadPresenterImpl presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * 隐藏面板并恢复主界面操作区。
     */
    private void hidePanel() {
        active = false;
        // Must come before GONE, because updateProgress ignores a hidden panel and the ring would
        // otherwise keep its old value for the next recording.
        updateProgress(0);
        setVisibility(GONE);
        presenter.restoreControls();
    }

    private void initTasks() {
        // On the main looper, so handler work and posted download runnables run on the UI thread
        // whatever thread builds the panel.
        handler = new StateHandler(Looper.getMainLooper());
        downloader = new DownloadTask.DownloadManagerBuilder(getContext())
                .setFileStore(new FileStore() {
                    @Override
                    public String generate(String url) {
                        String fileName = url.substring(url.indexOf("/SD/"));
                        // Only share files keep their name; every other file gets the timestamp
                        // inserted before its last extension.
                        if (!fileName.startsWith("/SD/Share/")) {
                            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" +
                                    dateFormat.format(new Date()) + fileName.substring(fileName.lastIndexOf("."));
                        }
                        // Returns the last segment with its leading slash, such as /x.mp4.
                        return fileName.substring(fileName.lastIndexOf("/"));
                    }
                })
                .build();
    }

    private void playFlipAnimation() {
        progressContainer.setVisibility(View.VISIBLE);
        // A hidden record icon means the flip already happened, so the download icon is just shown
        // without animation.
        if (recordIcon.getVisibility() != View.VISIBLE) {
            downloadIcon.setVisibility(View.VISIBLE);
        } else {
            float centerX = DensityUtils.dpToPx(getResources(), 55f);
            float centerY = DensityUtils.dpToPx(getResources(), 55f);
            recordAnimation = new Rotate3dAnimation(getContext(), 0, -90, centerX, centerY, 5.f, true);
            downloadAnimation = new Rotate3dAnimation(getContext(), -90, 0, centerX, centerY, 5.f, false);
            // The download animation starts only from the record animation's end listener, after
            // the icons are swapped, so the whole flip takes 1.4 s.
            recordAnimation.setDuration(700);
            downloadAnimation.setDuration(700);
            recordAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    recordIcon.clearAnimation();
                    recordIcon.setVisibility(GONE);
                    downloadIcon.setVisibility(VISIBLE);
                    downloadIcon.startAnimation(downloadAnimation);
                }
            });
            downloadAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    downloadIcon.clearAnimation();
                }
            });
            recordIcon.startAnimation(recordAnimation);
        }
    }

    private void resetIcons() {
        // Cancels any flip still running, so a new recording starts with the record icon showing.
        recordIcon.clearAnimation();
        downloadIcon.clearAnimation();
        recordIcon.setVisibility(VISIBLE);
        downloadIcon.setVisibility(GONE);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Also used by the record-fail retry button, which records again from 0.
     */
    public void startRecord() {
        active = true;
        stopped = false;
        presenter.operateArea.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        updateState(STATE_RECORDING, 0);
        resetIcons();
        // First tick at 0 with no delay, then each tick re-posts itself 400 ms later; tick 75
        // arrives after 30 s and fails the recording.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 0, 0), 0);
        // Only an error is acted on, and only while still recording; the response itself is
        // ignored.
        new NotBusyStatusRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                if (state == STATE_RECORDING) {
                    ShortRecordPanel.this.updateState(STATE_RECORD_FAIL, 0);
                }
            }

            @Override
            public void onResponse(Boolean response) {
            }
        }).checkNotBusy();
    }

    /**
     * 统一更新面板 UI：进度条 + 按钮 + 标题文字。
     */
    private void updateState(final int state, int progress) {
        // Written before the switch, so IDLE records the state without touching any view.
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                break;

            case STATE_RECORDING:
            case STATE_STOPPING:
            case STATE_DOWNLOADING:
                if (state == STATE_STOPPING) {
                    AppLogger.debugTag(TAG, "updateState:" + state);
                }
                progressContainer.setVisibility(VISIBLE);
                resultIcon.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.INVISIBLE);
                // STOPPING keeps the recording title, so a parked path still looks like recording
                // in progress.
                activity.setTitle(activity.getString(
                        (state == STATE_RECORDING || state == STATE_STOPPING) ? R.string.dc_recording : R.string.dc_record_downloading));
                updateProgress(progress);
                break;

            case STATE_RECORD_FAIL:
                AppLogger.debugTag(TAG, "updateState:" + state);
                // Stops ticks, any pending path and any download, and resets the title, which is
                // then replaced below.
                cancelPending();
                progressContainer.setVisibility(View.GONE);
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                buttonContainer.setVisibility(View.VISIBLE);
                activity.setTitle(activity.getString(R.string.dc_record_fail));
                leftButton.setText(com.mibetro.midrive.base.R.string.cancel);
                // Listeners are replaced on every entry, so the buttons act on the latest result.
                leftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reset();
                    }
                });
                rightButton.setText(R.string.dc_record_retry);
                rightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRecord();
                    }
                });
                break;

            case STATE_DOWNLOAD_FAIL:
                AppLogger.debugTag(TAG, "updateState:" + state);
                // Same cleanup as the record failure.
                cancelPending();
                progressContainer.setVisibility(View.GONE);
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                buttonContainer.setVisibility(View.VISIBLE);
                activity.setTitle(activity.getString(com.mibetro.midrive.base.R.string.download_fail));
                leftButton.setText(com.mibetro.midrive.base.R.string.cancel);
                leftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reset();
                    }
                });
                rightButton.setText(R.string.dc_record_download_retry);
                rightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries the same filePath; recording is not repeated.
                        startDownload();
                    }
                });
                break;

            case STATE_DOWNLOAD_DONE:
                AppLogger.debugTag(TAG, "updateState:" + state);
                // The callback cleared shareUrl before posting this state, so only the ticks, the
                // pending path and the title are reset.
                cancelPending();
                progressContainer.setVisibility(View.GONE);
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
                buttonContainer.setVisibility(View.VISIBLE);
                activity.setTitle(activity.getString(R.string.dc_record_download_success));
                leftButton.setText(R.string.dc_record_view);
                leftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state stays DOWNLOAD_DONE after hiding; localFile was set by
                        // DownloadCallback.onComplete before this state was posted.
                        hidePanel();
                        Intent intent = activity.createDeviceIntent(VideoPlayerActivity.class);
                        intent.putExtra("local_file", localFile.getAbsolutePath());
                        activity.startActivity(intent);
                    }
                });
                rightButton.setText(R.string.dc_record_back);
                rightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                break;
        }
    }

    /**
     * Every message handled here reads and writes panel fields directly on the main thread.
     */
    public class StateHandler extends Handler {
        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (msg.arg1 < 75) { // 到 75% 即录制失败
                        updateState(STATE_RECORDING, msg.arg1);
                        // Chains the next tick; the chain stops only at 75 or when MSG_PROGRESS is
                        // removed, as cancelPending and the path message do.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, msg.arg1 + 1, 0), 400);
                    } else {
                        updateState(STATE_RECORD_FAIL, 0);
                    }
                    break;
                case MSG_SHOW_RECORD:
                    AppLogger.debugTag(TAG, "showShortRecord mState:" + state);
                    // A path arriving after a failure or reset, or after an earlier path, is
                    // ignored, so a late reply cannot reopen the download.
                    if (state == STATE_RECORDING) {
                        filePath = (String) msg.obj;
                        handler.removeMessages(MSG_PROGRESS);
                        // The frozen ring value becomes the base that ProgressRunnable scales
                        // from.
                        lastProgress = progressBar.getProgress();
                        AppLogger.debugTag(TAG, "showShortRecord mStopped:" + stopped);
                        AppLogger.debugTag(TAG, "showShortRecord file name:" + filePath);
                        // stopped means a stop dialog or pause is in effect, so the download waits
                        // for the dialog's cancel button or onResume.
                        if (stopped) {
                            updateState(STATE_STOPPING, lastProgress);
                        } else {
                            updateState(STATE_DOWNLOADING, lastProgress);
                            startDownload();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 下载回调基类：通过弱引用判断面板是否仍存在。
     */
    public abstract class WeakPanelCallback implements DownloadListener {
        /**
         * isPanelAlive only checks that the panel has not been collected; it does not look at
         * visibility or state, which the runnables check through stopped.
         */
        private final WeakReference<ShortRecordPanel> panelRef;

        public WeakPanelCallback(ShortRecordPanel panel) {
            this.panelRef = new WeakReference<>(panel);
        }

        public boolean isPanelAlive() {
            return panelRef.get() != null;
        }
    }
}
