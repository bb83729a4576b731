/*
 * Shows a dashcam's recorded videos on a horizontal day list and a scrollable time axis, plays the
 * file under the chosen time in an embedded player fragment, and offers a cut mode where a second
 * timeline and step bars mark a clip window to download. Files arrive through setVideoFiles as a
 * map keyed by "yyyyMMdd-HHmmss" start times and are grouped per day into timePartGroups, which
 * feed the day adapter and both timelines. Timeline callbacks resolve a time to a file with
 * findFileNear, playVideo records the file and seek offset, and onVideoPrepared applies the seek
 * and starts an 800 ms tick that scrolls the active timeline along with playback. RS data is
 * fetched per file on an IO thread, kept in a five-entry LruCache and pushed to the RS panel and
 * the player. currentFile, currentPlayTime, currentTimePart and inCutMode are shared by nearly
 * every method, and bindViews must run before the others because it creates the player and looks
 * up every view.
 */
package com.mibetro.dashcam.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.task.VideoDownloadTask;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.adapter.TimelineAdapter;
import com.mibetro.dashcam.ui.presenter.impl.DownloadView;
import com.mibetro.dashcam.ui.presenter.FileNodePresenter;
import com.mibetro.dashcam.ui.view.CenterLayoutManager;
import com.mibetro.dashcam.ui.view.EdgeSpacingDecoration;
import com.mibetro.dashcam.ui.view.SlashView;
import com.mibetro.dashcam.ui.view.StepSeekBar;
import com.mibetro.dashcam.ui.view.TimelineRecyclerView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsPanel;

import callback.Consumer2;

/**
 * 主要负责 时间轴 日期轴布局初始化
 */

public class TimeLineAlbumFragment extends BaseFragment
        implements View.OnClickListener, DownloadView {

    private static final String TAG = "TimeLineAlbumFragment";
    /**
     * Minimum gap in milliseconds between two automatic timeline scrolls in onSeekTick; ticks
     * closer together than this are skipped.
     */
    private static final int SCROLL_INTERVAL = 1000;

    private AbstractVideoPlayer player;
    /**
     * Day groups of time parts, sorted ascending by day key in setVideoFiles, so the last entry is
     * the newest day. The list is cleared only by clearData or by setVideoFiles when reloadPending
     * is set; otherwise setVideoFiles hands the existing list to TimePart.transMapToTimePartsPair
     * as it is.
     */
    private final List<Pair<String, List<TimePart>>> timePartGroups = new ArrayList<>();
    /**
     * Set by the download button; onVideoPrepared then pauses the freshly prepared video 500 ms
     * later if the download sheet is expanded, and clears the flag.
     */
    boolean pauseAfterPrepare = false;
    private DeviceAlbumActivity deviceActivity;
    /**
     * Keys are "yyyyMMdd-HHmmss" start times: the code sorts them as strings and compares them
     * with dates formatted in that pattern, which orders them in time because the width is fixed.
     * setVideoFiles replaces the whole map; deleteVideoData removes single entries.
     */
    private ArrayMap<String, HisiFileNode> videoFilesByTime = new ArrayMap<>();

    private RecyclerView dateRecyclerView;
    private TimelineRecyclerView timeRecyclerView;
    private TimelineAdapter dateAdapter;

    private androidx.recyclerview.widget.LinearSnapHelper snapHelper;
    /**
     * Kept, together with the scroll listener, so that setupDateList can remove the previous
     * instances before adding new ones; setupDateList runs again on each setVideoFiles call.
     */
    private EdgeSpacingDecoration edgeSpacingDecoration;
    private RecyclerView.OnScrollListener dateScrollListener;


    private BottomSheetBehavior<ConstraintLayout> downloadSheetBehavior;
    private BottomSheetBehavior<RsPanel> rsPanelBehavior;

    /**
     * Last time passed through seekTo or startDownloadAt; applyStep recomputes the cut window
     * around it when the user picks another step.
     */
    private Date lastSeekDate;
    private TimelineRecyclerView cutTimeline;
    private View bsHeightView;
    private TextView timeText;
    private TextView cutTimeText;
    private TextView downloadButton;
    private com.mibetro.dashcam.ui.view.SlashView cutSlashView;
    private ConstraintLayout downloadSheet;
    private TextView slowTipText;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private TextView videoTypeText;
    private VideoPreviewContainer previewContainer;
    private FrameLayout loadingLayout;
    /**
     * True after the user touches the day list; selectDate sets it back to false before scrolling
     * it programmatically. onScrolledSnap moves the main timeline to the snapped day only while it
     * is true, so code-driven day scrolls do not jump the timeline.
     */
    private boolean ignoreScroll = false;

    /**
     * True from the download button until exitCutMode. It decides whether cutTimeline or
     * timeRecyclerView follows playback, and whether a timeline unit is 10 s or 60 s in
     * onSeekTick.
     */
    private boolean inCutMode;

    private TextView downloadTipText;
    private TextView rsLabelText;
    /**
     * Cut window bounds computed by updateCutSlider and read by startDownload to select files and
     * build the download task.
     */
    private Date videoCutStartTime;
    private Date videoCutEndTime;
    ProgressDialog downloadDialog;
    /**
     * Milliseconds into the current file to seek to once it is prepared; playVideo sets it to the
     * requested offset or 0.
     */
    long seekOffset;
    private VideoDownloadTask downloadTask;
    private TextView rsButton;
    private RsPanel rsPanel;
    private View rootView;
    private View centerLineView;
    private View downloadPanel;
    private View containerBg;

    private boolean rsFlagA;
    private boolean rsFlagB;
    int halfScreenWidth;
    /**
     * Step chosen on the active step bar; updateTimeDisplay and applyStep keep it current.
     */
    private StepSeekBar.Step currentStep;
    private StepSeekBar stepBar;
    private StepSeekBar timelapseStepBar;
    private final List<StepSeekBar.Step> cutSteps = new ArrayList<>();
    private final List<StepSeekBar.Step> timelapseSteps = new ArrayList<>();
    /**
     * Player position saved by saveCurrentPosition before a camera switch; onVideoPrepared seeks
     * there when it is zero or more and then stores -1.
     */
    private int currentPlayPosition;
    /**
     * Time to restore after a reload. While it is non-null the main timeline's onTimeChanged
     * callbacks are ignored; scrollToPendingTime consumes it and clearData drops it.
     */
    private Date pendingScrollTime;
    /**
     * Wall-clock time shown as the playback position; the tick handler advances it and
     * findFileNear overwrites it as a side effect.
     */
    private Date currentPlayTime;
    private int screenOrientation;
    /**
     * Set through setToggleEnabled; while false, setToggleVisible leaves the camera toggle's
     * visibility untouched.
     */
    private boolean toggleEnabled = false;
    private String selectedDateKey;
    private TimePart currentTimePart;
    private HisiFileNode currentFile;
    /**
     * Set by requestReload so the next setVideoFiles clears timePartGroups before rebuilding them
     * from the new map.
     */
    private boolean reloadPending = false;
    private boolean visibleState = false;
    private Disposable loadRsDisposable;
    /**
     * Starts as "0"; switchCamera changes it and it is passed to the presenter's onPathChanged and
     * to the download task. The RS sheet is forced back to collapsed when hidden only while this
     * is "0".
     */
    private String cameraType = "0";
    private ImageView cameraToggleButton;
    private FileNodePresenter urlProvider;
    /**
     * Set by playVideo; onVideoPrepared then delays hiding the thumbnail by 1200 ms, applies
     * seekOffset and clears it.
     */
    private boolean pendingPlayStart;
    /**
     * Set by clearData; onResume then rebuilds everything from videoFilesByTime through
     * setVideoFiles before playing.
     */
    private boolean needReloadData = false;

    /**
     * Casts the base fragment's host activity; getPluginName for thumbnail URLs is read through
     * it.
     */
    private BaseDeviceActivity getDeviceActivity(){
        return (BaseDeviceActivity) _mActivity;
    }

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back anywhere.
     */
    public static TimeLineAlbumFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineAlbumFragment fragment = new TimeLineAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns the container itself, so rootView is the
        // container and findViewById searches the whole container.
        rootView = inflater.inflate(R.layout.dc_fragment_device_album_timeline, container, true);
        bindViews(rootView);
        notifyInitialized();
    }

    /**
     * Posts a marker string on a LiveDataBus channel right after bindViews, so observers of that
     * channel learn that the views of this fragment exist.
     */
    private void notifyInitialized() {
        LiveDataBus.getInstance().with("TIME_LINE_ALBUM_FRAGMENT_INITIALLED", String.class)
                .postValue("TIME_LINE_ALBUM_FRAGMENT_INITIALLED");
    }

    /**
     * Rebuilds the whole timeline UI from a file map: groups it per day, sorts days, derives the
     * timelapse scale, recreates the day list, main timeline and step bars, and hides the loading
     * layer. With preserveState false and a saved pendingScrollTime, it finally scrolls back to
     * that time.
     */
    public void setVideoFiles(ArrayMap<String, HisiFileNode> fileMap, boolean preserveState) {
        // reloadPending comes from requestReload; clearing here keeps groups of the previous
        // camera from mixing with the new ones.
        if (reloadPending) {
            timePartGroups.clear();
            reloadPending = false;
        }
        videoFilesByTime = fileMap;
        // First converts the file map into per-day time-part lists, then turns that map into the
        // (day key, parts) pairs held in timePartGroups.
        ArrayMap<String, List<TimePart>> parts = TimePart.transHisiFileNodeMapToTimeParts(fileMap);
        TimePart.transMapToTimePartsPair(parts, timePartGroups);

        // Ascending day order; setupDateList, setupTimeline, onResume and playFirstVideo all treat
        // the last index as the newest day.
        Collections.sort(timePartGroups, (o1, o2) -> comparePairKeys(o1, o2));
        // Runs before setupStepBars, whose timelapse step values derive from timelapseScale; those
        // steps are built only while the list is empty, so only the scale known at the first call
        // affects them.
        updateTimelapseScale();
        setupDateList();
        setupTimeline();
        setupStepBars();
        loadingLayout.setVisibility(View.GONE);
        updateRsPanelVisibility();
        rsPanel.setTitle(getString(R.string.dc_open_bottom_rs_panel));
        // Restores the position saved before a camera switch; with preserveState true the saved
        // time stays pending.
        if (!preserveState && pendingScrollTime != null) {
            scrollToPendingTime();
        }

    }

    /**
     * Scans every group and takes the scale of the first timelapse part in it; the break leaves
     * only the inner loop, so the value kept is the one from the last day group that has a
     * timelapse part. With no timelapse parts the field keeps its previous value, 30 at first.
     */
    private void updateTimelapseScale() {
        for (Pair<String, List<TimePart>> group : timePartGroups) {
            if (group == null || group.second == null) {
                continue;
            }
            for (TimePart part : group.second) {
                if (part == null || !part.isTimelapse()) {
                    continue;
                }
                timelapseScale = part.getTimeLapseScale();
                break;
            }
        }
    }

    public void setRsFlags(boolean aE, boolean bE) {
        rsFlagA = aE;
        rsFlagB = bE;
    }

    private boolean isPanelExpanded() {
        return rsPanelBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Used when switching to camera type "1" or "2": disables and deselects the RS button, hides
     * the RS sheet and removes the RS overlay from the player.
     */
    private void resetRsPanel() {
        rsButton.setEnabled(false);
        rsButton.setSelected(false);
        rsPanelBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        player.destroyRs();
    }

    /**
     * Enables the camera toggle only when the file offers another source: cabin or rear when the
     * dashcam supports an inside camera, rear only otherwise. The file must not be null.
     */
    private void updateToggleEnabled(HisiFileNode file){
        if(deviceActivity.getDashCam().supportInsideCamera()) {
            cameraToggleButton.setEnabled(file.haveCabin() || file.haveRear());
        } else {
            cameraToggleButton.setEnabled(file.haveRear());
        }
    }

    private void setContainerBgVisible(boolean preserveD) {
        containerBg.setVisibility(preserveD ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the groups for clearing on the next setVideoFiles and asks the presenter to reload
     * paths for the current cameraType.
     */
    private void requestReload() {
        reloadPending = true;
        if (urlProvider != null) {
            urlProvider.onPathChanged(cameraType);
        }
    }

    /**
     * Timelapse types show the timelapse step bar; for other types the normal bar is shown and the
     * timelapse bar removed. The normal bar is made INVISIBLE rather than GONE, so it keeps its
     * layout space.
     */
    void updateStepBarVisibility(String type) {
        if (!DashCamUtils.isGroupOneValue(type)) {
            stepBar.setVisibility(View.VISIBLE);
            timelapseStepBar.setVisibility(View.GONE);
        } else {
            stepBar.setVisibility(View.INVISIBLE);
            timelapseStepBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the video type label and sets the same text and color on the RS panel. The checks are
     * separate ifs, not else-ifs, so a code matching several groups ends with the label of the
     * last matching check.
     */
    void setVideoTypeText(String videoType) {
        videoTypeText.setVisibility(View.VISIBLE);
        // The background container is shown only while cameraType is "1".
        boolean isRearReady = cameraType.equals("1");
        setContainerBgVisible(isRearReady);
        if (DashCamUtils.isSpecialModeCode(videoType)) {
            videoTypeText.setText(getString(R.string.dc_timeline_event_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_event_video), ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_event, null));
        }
        if (DashCamUtils.isModelCodeGroupA(videoType)) {
            videoTypeText.setText(getString(R.string.dc_timeline_loop_normal_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_loop_normal_video), ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_normal, null));
        }
        if (DashCamUtils.isModelCodeGroupB(videoType)) {
            videoTypeText.setText(getString(R.string.dc_timeline_park_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_park_video), ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_park, null));
        }
        if (DashCamUtils.isGroupOneValue(videoType)) {
            videoTypeText.setText(getString(R.string.dc_time_lapse_video));
            rsPanel.setVideoType(getString(R.string.dc_time_lapse_video), ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_time_ls, null));
        }
        if (DashCamUtils.isGroupTwoValue(videoType)) {
            videoTypeText.setText(getString(R.string.dc_timeline_vlog));
            rsPanel.setVideoType(getString(R.string.dc_timeline_vlog), ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_vlog, null));
        }
    }

    private void setRsButtonVisible(boolean isSupport) {
        rsButton.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        rsLabelText.setVisibility(isSupport ? View.VISIBLE : View.GONE);
    }

    /**
     * No-op unless toggleEnabled; callers hide the toggle in cut mode, landscape and the expanded
     * RS sheet, and show it again afterwards.
     */
    private void setToggleVisible(boolean preserveD) {
        if(toggleEnabled) {
            cameraToggleButton.setVisibility(preserveD ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The RS panel shows only when the dashcam supports it and cut mode is off.
     */
    void updateRsPanelVisibility() {
        rsPanel.setVisibility((deviceActivity.getDashCam().supportRsPanel() && inCutMode == false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the RS panel to the height left below the video in portrait: root height minus root
     * width divided by ratio minus dpToPx(5). For a 1080 px wide root and ratio 16/9 the video
     * takes 607 px, so a 1800 px root with dpToPx(5) of 15 leaves 1178 px for the panel.
     */
    private void adjustLayoutForRatio(float ratio) {
        int videoHeight = (int) (rootView.getWidth() / ratio);
        ViewGroup.LayoutParams el = rsPanel.getLayoutParams();
        el.height = rootView.getHeight() - videoHeight - DashCamUtils.dpToPx(5);
        // Panels taller than RsPanel.MIN_HEIGHT get a 65 dp peek; the check below can still lower
        // it to 25 dp.
        if (el.height > RsPanel.MIN_HEIGHT) {
            rsPanelBehavior.setPeekHeight(DashCamUtils.dpToPx(65));
        }
        // Below 300 dp the layout switches to compact: smaller buttons, margins, timeline bars,
        // download panel and a rearranged RS panel.
        if (el.height < DashCamUtils.dpToPx(300)) {
            rsPanelBehavior.setPeekHeight(DashCamUtils.dpToPx(25));
            int size = DashCamUtils.dpToPx(48);
            rsButton.getLayoutParams().height = size;
            rsButton.getLayoutParams().width = size;
            downloadButton.getLayoutParams().height = size;
            downloadButton.getLayoutParams().width = size;
            setTopMargin(R.id.tv_video_type_normal, 2);
            timeRecyclerView.setRectHeight(DashCamUtils.dpToPx(15));
            cutTimeline.setRectHeight(DashCamUtils.dpToPx(8));
            centerLineView.getLayoutParams().height = DashCamUtils.dpToPx(22);
            rootView.findViewById(R.id.v_center_line_cut_video).getLayoutParams().height = DashCamUtils.dpToPx(10);
            setTopMargin(R.id.tv_record_time, 2);
            downloadPanel.getLayoutParams().height = DashCamUtils.dpToPx(175);
            cutSlashView.getLayoutParams().height = DashCamUtils.dpToPx(8);
            setTopMargin(R.id.tv_download_video_tip, 8);
            downloadTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            adjustRsPanelLayout();
        } else {
            // Title is set only on the roomy path; setVideoFiles sets the same title on each data
            // load.
            rsPanel.setTitle(BaseMenuConfig.getString2(R.string.dc_open_bottom_rs_panel));
        }
        // updateMode receives the pixel height before the params are applied, so the panel chooses
        // its layout for the new size.
        rsPanel.updateMode(el.height);
        rsPanel.setLayoutParams(el);
    }

    /**
     * 面板高度不足时 重新排布 数据面板布局
     */
     void adjustRsPanelLayout() {
        TextView speed = (TextView) rsPanel.findViewById(com.mibetro.midrive.viewer.R.id.tv_speed_value);
        speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The two goneTopMargin values set below take effect only while each view's top constraint
        // target is GONE.
        View rollAngles = rsPanel.findViewById(com.mibetro.midrive.viewer.R.id.cl_roll_angle);
        ((ConstraintLayout.LayoutParams) speed.getLayoutParams()).goneTopMargin = DashCamUtils.dpToPx(50);
        ((ConstraintLayout.LayoutParams) rollAngles.getLayoutParams()).goneTopMargin = DashCamUtils.dpToPx(110);
        rollAngles.getLayoutParams().height = DashCamUtils.dpToPx(60);

        // Shrinks each sensor icon to 36 dp; ids not found in the panel are skipped.
        int[] images = new int[]{com.mibetro.midrive.viewer.R.id.img_altitude, com.mibetro.midrive.viewer.R.id.img_roll_angle, com.mibetro.midrive.viewer.R.id.img_pitch_angle, com.mibetro.midrive.viewer.R.id.img_acceleration, com.mibetro.midrive.viewer.R.id.img_direction};
        for (int id : images) {
            View image = rsPanel.findViewById(id);
            if (image != null) {
                image.getLayoutParams().height = DashCamUtils.dpToPx(36);
                image.getLayoutParams().width = DashCamUtils.dpToPx(36);
            }
        }
        // Unlike the icon loop, this lookup has no null check, so the panel layout must contain
        // this view.
        ConstraintLayout.LayoutParams centerValue = (ConstraintLayout.LayoutParams) rsPanel.findViewById(com.mibetro.midrive.viewer.R.id.tv_altitude_center_value).getLayoutParams();
        centerValue.topMargin = DashCamUtils.dpToPx(4);
        setTextSizes(new int[]{com.mibetro.midrive.viewer.R.id.tv_roll_angle_value, com.mibetro.midrive.viewer.R.id.tv_pitch_angle_value}, 14);
        setTextSizes(new int[]{com.mibetro.midrive.viewer.R.id.tv_roll_angle, com.mibetro.midrive.viewer.R.id.tv_pitch_angle, com.mibetro.midrive.viewer.R.id.tv_acceleration, com.mibetro.midrive.viewer.R.id.tv_direction, com.mibetro.midrive.viewer.R.id.tv_altitude}, 12);
        setTextSizes(new int[]{com.mibetro.midrive.viewer.R.id.tv_altitude_center_value, com.mibetro.midrive.viewer.R.id.tv_direction_center_value, com.mibetro.midrive.viewer.R.id.tv_acceleration_center_value}, 7);

    }

    /**
     * Sets the text size in sp for each listed id found in the RS panel; missing ids and non-found
     * views are skipped.
     */
    private void setTextSizes(int ids[], int size) {
        for (int id : ids) {
            TextView textView = (TextView) rsPanel.findViewById(id);
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    /**
     * 根据配置的ratio  让视频和布局官方排版
     */
    public void setVideoRatio(float ratio) {
        // Applies the configured aspect ratio to the thumbnail, copies it to the preview container
        // and, in portrait, resizes the RS panel; exceptions are printed and swallowed. Returns at
        // once if bindViews has not run.
        if (thumbnailView == null) {
            return;
        }
        try {
            ViewGroup.LayoutParams el = thumbnailView.getLayoutParams();
            AppLogger.debugTag("TimeLineAlbumFragment", "setVideoRatio " + el.toString());
            if (el instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) el;
                // Exact float comparison: only a ratio equal to the float 4/3 gets "4:3"; every
                // other value, including near matches, gets "16:9".
                if (ratio == 1.3333334f) {
                    lp.dimensionRatio = "4:3";
                } else {
                    lp.dimensionRatio = "16:9";
                }
            }
            thumbnailView.setLayoutParams(el);
            // Must follow the thumbnail update because updateVideoRatio copies the thumbnail's
            // dimensionRatio in portrait.
            updateVideoRatio(screenOrientation);
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                adjustLayoutForRatio(ratio);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes the top margin in place on the existing ConstraintLayout params without calling
     * setLayoutParams; ids absent from rootView are ignored.
     */
    private void setTopMargin(@androidx.annotation.IdRes int id, int margin) {
        View view = rootView.findViewById(id);
        if (view != null) {
            ConstraintLayout.LayoutParams el = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            el.topMargin = DashCamUtils.dpToPx(margin);
        }
    }

    /**
     * Refreshes type label, RS button state and step bar for a file; null input does nothing.
     */
    void updateForNode(HisiFileNode fileNode) {
        if (fileNode == null) {
            return;
        }
        setVideoTypeText(fileNode.getType());
        rsButton.setEnabled(fileNode.hasRs());
        updateStepBarVisibility(fileNode.getType());
    }

    /**
     * In cut mode, picks the active step bar's step and writes the time to the cut label, with
     * minutes for timelapse parts and seconds otherwise. Outside cut mode it moves currentPlayTime
     * and the main time label instead.
     */
    void updateTimeDisplay(TimePart timePart, Date date) {
        setVideoTypeText(String.valueOf(timePart.getType()));
        updateStepBarVisibility(String.valueOf(timePart.getType()));
        if (inCutMode) {
            if (timePart.isTimelapse()) {
                currentStep = timelapseStepBar.getStep();
                cutTimeText.setText(DateUtils.formatDateWithPattern(date, "HH:mm"));
            } else {
                currentStep = stepBar.getStep();
                cutTimeText.setText(DateUtils.formatDateWithPattern(date, "HH:mm:ss"));
            }
        } else {
            currentPlayTime = date;
            updateTimeText();
        }
    }
    /**
     * Keeps the host as DeviceAlbumActivity; attaching to any other activity throws
     * ClassCastException here, and many methods dereference deviceActivity later.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        deviceActivity = (DeviceAlbumActivity) context;
    }


    /**
     * Back first leaves cut mode, then lets the player consume it, and only then falls back to the
     * default handling.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (inCutMode) {
            exitCutMode();
            return true;
        }
        if (player != null && player.onBackPressed()) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Called from createView after onAttach has set deviceActivity. The player is created before
     * attachPlayerFragment adds it, and its completion and prepared listeners drive playNextVideo
     * and onVideoPrepared.
     */
    void bindViews(View rootView) {
        screenOrientation = getResources().getConfiguration().orientation;
        player = VideoPlayerFactory.create();


        previewContainer = (VideoPreviewContainer) rootView.findViewById(R.id.video_preview_container);
        View videoTypeSmall = rootView.findViewById(R.id.tv_video_type_small);

        videoTypeSmall.setVisibility(deviceActivity.getDashCam().supportTimeLapseGallery() ? View.VISIBLE : View.GONE);
        // Surface rendering and the host activity are set right around attaching the player
        // fragment, before any play call can reach it.
        player.setRenderToSurfaceView();
        attachPlayerFragment();
        player.setVideoPalyerActivity((DeviceAlbumActivity) requireActivity());

        player.setOnCompletionListener(this::playNextVideo);//播放完成开始播放下一个
        player.setOnPreparedListener(this::onVideoPrepared); //视频准备

        dateRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_record_date);

        // Days scroll horizontally through CenterLayoutManager; setupDateList later adds snapping
        // and edge padding.
        dateRecyclerView.setLayoutManager(new com.mibetro.dashcam.ui.view.CenterLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        timeRecyclerView = (TimelineRecyclerView) rootView.findViewById(R.id.rv_record_time);
        timeRecyclerView.setTimeChangeListener(new TimelineRecyclerView.TimeChangeListener() {
            @Override
            public void onFileNodeSelected(HisiFileNode fileNode, Date date, TimePart timePart) {
                AppLogger.debugTag("TimeLineAlbumFragment", "timeChange 1");
                // Selecting a file block on the main timeline plays that file from its start and
                // syncs the day list and time label to the block's time.
                currentTimePart = timePart;
                selectDate(date, true);
                currentPlayTime = new Date(date.getTime());
                updateTimeText();
                playVideo(fileNode, 0);
            }

            @Override
            public void onTimeChanged(Date time, int unitGap, TimePart timePart) {
                AppLogger.debugTag("TimeLineAlbumFragment", "===>timeChange time:" + time);
                //当进行重新加载数据的时候，不用响应时间轴参数的回调
                if (pendingScrollTime == null) {
                    currentTimePart = timePart;
                    playVideoAt(time);
                }
            }
        });
        // Dragging either timeline stops playback and shows a thumbnail through onTimeScroll;
        // playback resumes from the settled callbacks.
        timeRecyclerView.setTimeScrollListener(this::onTimeScroll);


        cutTimeline = (TimelineRecyclerView) rootView.findViewById(R.id.rv_video_cut);
        cutTimeline.setTimeChangeListener(new TimelineRecyclerView.TimeChangeListener() {
            @Override
            public void onFileNodeSelected(HisiFileNode fileNode, Date date, TimePart timePart) {
                currentTimePart = timePart;
                // Cut timeline callbacks go through seekTo with dragging false, which updates the
                // cut window and then starts playback at the chosen point.
                seekTo(date, false, fileNode, timePart != null ? timePart.isTimelapse() : false);
                AppLogger.debugTag("TimeLineAlbumFragment", "selectCutTime 1");
            }

            @Override
            public void onTimeChanged(Date time, int unitGap, TimePart timePart) {
                currentTimePart = timePart;
                seekTo(time, false, null, timePart != null ? timePart.isTimelapse() : false);
                AppLogger.debugTag("TimeLineAlbumFragment", "selectCutTime");
            }
        });

        cutTimeline.setTimeScrollListener(this::onTimeScroll);
        // Half the display width in pixels, computed once at bind time.
        halfScreenWidth = DashCamUtils.getDisplayWidth(requireContext()) / 2;

        timeText = (TextView) rootView.findViewById(R.id.tv_record_time);
        cutTimeText = (TextView) rootView.findViewById(R.id.tv_cut_record_time);

        downloadSheet = (ConstraintLayout) rootView.findViewById(R.id.bs_download);
        rootView.findViewById(R.id.tv_download_confirm).setOnClickListener(this);
        downloadButton = (TextView) rootView.findViewById(R.id.btn_download_video);
        // BottomSheetBehavior.from requires the sheet's parent to be a CoordinatorLayout child
        // with a bottom-sheet behavior and throws otherwise.
        downloadSheetBehavior = BottomSheetBehavior.from(downloadSheet);
        downloadButton.setOnClickListener(this);
        bsHeightView = rootView.findViewById(R.id.v_bs_height);
        // One-shot listener that sizes the download sheet to bsHeightView once the preview
        // container has a height, then removes itself.
        layoutListener = new ThumbnailLayoutListener();
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        rootView.findViewById(R.id.tv_download_cancel).setOnClickListener(this);

        rsButton = (TextView) rootView.findViewById(R.id.btn_rs);
        rsLabelText = (TextView) rootView.findViewById(R.id.tv_rs);


        rsButton.setOnClickListener(this);
        stepBar = (StepSeekBar) rootView.findViewById(R.id.sb_step_time);
        timelapseStepBar = (StepSeekBar) rootView.findViewById(R.id.sb_timelapse_step_time);
        rsPanel = (RsPanel) rootView.findViewById(R.id.rs_panel);

        centerLineView = rootView.findViewById(R.id.v_center_line);
        downloadPanel = rootView.findViewById(R.id.clDownLoadPanel);
        downloadTipText = (TextView) rootView.findViewById(R.id.tv_download_video_tip);

        // The empty click listener makes the panel clickable, so taps on it are consumed instead
        // of reaching views below.
        rsPanel.setOnClickListener((view) -> onVoidClick(view));
        rsPanelBehavior = BottomSheetBehavior.from(rsPanel);
        rsPanel.setVisibility(View.GONE);
        rsPanelBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // slideOffset rises from 0 collapsed to 1 expanded; content alpha is offset/0.2 and
            // header alpha its complement. At 0.1 both are 0.5; offsets above 0.4 return before
            // touching alpha.
            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                if (slideOffset > 0) {
                    rsPanel.getContentView().setVisibility(View.VISIBLE);
                    if (slideOffset / 0.2f > 2) {
                        return;
                    }
                    rsPanel.getContentView().setAlpha(slideOffset / 0.2f);
                    rsPanel.getHeader().setAlpha(1 - slideOffset / 0.2f);
                }
            }

            // Expanding fetches RS data and plays it in the panel, removes the player overlay if
            // the RS button is on, and hides the toggle; collapsing reverses this and re-checks
            // the toggle against currentFile.
            @Override
            public void onStateChanged(@NonNull View view, int newState) {

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    loadRsForCurrent();
                    rsPanel.play();
                    if (rsButton.isSelected()) {
                        player.stopRs();
                    }
                    setToggleVisible(false);
                }

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    rsPanel.stop();
                    if (rsButton.isSelected()) {
                        player.openRs();
                    }
                    setToggleVisible(true);
                    updateToggleEnabled(currentFile);
                }

                // For camera type "0" the sheet cannot stay hidden and snaps back to collapsed;
                // for other types resetRsPanel keeps it hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && "0".equals(cameraType)) {
                    rsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        rsPanel.setClosePanelListener(this::closeRsPanel);
        // Supplies the panel with the player's current position and the current file's duration;
        // currentFile must be set while the panel asks.
        rsPanel.setVideoProgressListener(new RsPanel.VideoProgressListener() {
            @Override
            public long getVideoCurrentPosition() {
                return player.getCurrentPosition();
            }

            @Override
            public long getVideoDuration() {
                return currentFile.getDuration();
            }
        });

        cutSlashView = (com.mibetro.dashcam.ui.view.SlashView) rootView.findViewById(R.id.dc_sv_video);
        slowTipText = (TextView) rootView.findViewById(R.id.tv_download_video_slow_tip);
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.loading);
        thumbnailView = (ImageView) rootView.findViewById(R.id.img_video_thumbnail);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        videoTypeText = (TextView) rootView.findViewById(R.id.tv_video_type);
        containerBg = rootView.findViewById(R.id.cl_container_bg);
        cameraToggleButton = (ImageView) rootView.findViewById(R.id.ic_toggle);
        // The presenter serves as URL source for playback and as the target of reload and refresh
        // requests.
        urlProvider = deviceActivity.getPresenter();
        cameraToggleButton.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_video_type_vlog)).setVisibility(deviceActivity.getDashCam().supportVlog() ? View.VISIBLE : View.GONE);
        // The vlog label line above already dereferences getDashCam(), so this null check only
        // guards the RS button setup.
        if (deviceActivity.getDashCam() != null) {
            setRsButtonVisible(deviceActivity.getDashCam().supportRsButton());
        }
    }

    /**
     * Ignored while the host activity is missing or destroyed; otherwise stores the flag and
     * applies it to the toggle at once.
     */
    public void setToggleEnabled(boolean preserveD) {
        if (deviceActivity == null || deviceActivity.isDestroyed()) {
            return;
        }
        toggleEnabled = preserveD;
        setToggleVisible(preserveD);
    }

    /**
     * Rebuilds the day list around a copy of timePartGroups, so later changes to the field do not
     * reach the adapter until the next call.
     */
    @SuppressLint("ClickableViewAccessibility")
    void setupDateList() {
        dateAdapter = new com.mibetro.dashcam.ui.adapter.TimelineAdapter(new ArrayList<>(timePartGroups), dateRecyclerView);

        dateRecyclerView.setAdapter(dateAdapter);
        int itemWidth = (int) getResources().getDimension(R.dimen.dc_timeline_item_date);
        int itemSpace = (int) getResources().getDimension(R.dimen.dc_5dp);
        int screenWidth = DashCamUtils.getDisplayWidth(requireContext());
        // Padding that lets the first and last day items reach the center: for a 1080 px screen,
        // 200 px item and 15 px spacing it is (1080 - 200 - 15) / 2 = 432 px per side.
        int sidePadding = (screenWidth - itemWidth - itemSpace) / 2;
        snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        // attachToRecyclerView throws IllegalStateException when a fling listener is already set,
        // which a previous call's snap helper leaves behind.
        dateRecyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(dateRecyclerView);
        // Removing the old decoration keeps repeated calls from stacking padding.
        if (edgeSpacingDecoration != null) {
            dateRecyclerView.removeItemDecoration(edgeSpacingDecoration);
        }
        edgeSpacingDecoration = new EdgeSpacingDecoration(sidePadding);
        dateRecyclerView.addItemDecoration(edgeSpacingDecoration);
        // Returns false, so the touch only sets ignoreScroll and the list still scrolls.
        dateRecyclerView.setOnTouchListener((v, e) -> onTimelineTouch(v, e));
        // The previous scroll listener is removed so only one snap handler reacts per idle event.
        if (dateScrollListener != null) {
            dateRecyclerView.removeOnScrollListener(dateScrollListener);
        }
        dateScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止后，检测并调整中心项
                    onScrolledSnap();
                }

            }
        };
        dateRecyclerView.addOnScrollListener(dateScrollListener);
        // Without a position to restore, the newest day is scrolled to and selected.
        if (pendingScrollTime == null) {
            dateRecyclerView.scrollToPosition(dateAdapter.getItemCount() - 1);
            dateAdapter.setSelectedIndex(dateAdapter.getItemCount() - 1);
        }

        dateAdapter.setListener(this::scrollToDate);
    }

    /**
     * Marks the next snap as user-driven so onScrolledSnap moves the main timeline to the snapped
     * day.
     */
    private boolean onTimelineTouch(View view, MotionEvent e) {
        ignoreScroll = true;
        return false;
    }

    /**
     * Moves the main timeline to the given day key; the position argument is not read.
     */
    void scrollToDate(String date, int pos) {
        timeRecyclerView.setDataAndScrollToDay(timePartGroups, 60, date);
    }

    /**
     * After scrolling stops, selects the snapped day and, if the scroll came from touch, moves the
     * main timeline to that day.
     */
    void onScrolledSnap() {
        View snappedView = snapHelper.findSnapView(dateRecyclerView.getLayoutManager());
        if (snappedView != null) {
            int snappedPosition = dateRecyclerView.getChildAdapterPosition(snappedView);
            if (snappedPosition != RecyclerView.NO_POSITION) {
                dateAdapter.setSelectedIndex(snappedPosition);
                if (ignoreScroll) {
                    scrollToDate(dateAdapter.getGroups().get(snappedPosition).first, snappedPosition);
                }
            }
        }
    }

    /**
     * Plain string comparison of day keys, which matches date order because the "yyyyMMdd" keys
     * have fixed width.
     */
    private static int comparePairKeys(Pair<String, List<TimePart>> o1, Pair<String, List<TimePart>> o2) {
        return o1.first.compareTo(o2.first);
    }

    /**
     * Loads the main timeline at the newest day; with no groups nothing is loaded.
     */
    void setupTimeline() {
        if (timePartGroups.isEmpty()) {
            return;
        }
        timeRecyclerView.setDataAndScrollToDay(timePartGroups, 60, timePartGroups.get(timePartGroups.size() - 1).first);
    }

    /**
     * Portrait re-aligns the visible timeline with the current file and player position and, in
     * cut mode, reopens the download sheet and recomputes the cut window. Landscape hides the
     * progress bar, the download sheet and the toggle.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏显示时间轴
            // scrollToFileNode returns the time and part under the new scroll position, or null
            // when nothing matched; both branches pass 0 when there is no player.
            Pair<Date, TimePart> timePair = inCutMode ? cutTimeline.scrollToFileNode(currentFile, player != null ? player.getCurrentPosition() : 0) : timeRecyclerView.scrollToFileNode(currentFile, player != null ? player.getCurrentPosition() : 0);
            if (timePair != null) {
                currentTimePart = timePair.second;
                currentPlayTime = new Date(timePair.first.getTime());
                selectDate(currentPlayTime, false);
                updateTimeText();
                // seekTo with dragging true updates labels and the cut window without restarting
                // playback.
                if (inCutMode) {
                    downloadSheet.setVisibility(View.VISIBLE);
                    downloadSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    seekTo(currentPlayTime, true, null, currentTimePart.isTimelapse());
                }
                setToggleVisible(true);
            }
        }
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏隐藏时间轴
            progressBar.setVisibility(View.GONE);
            if (inCutMode) {
                downloadSheet.setVisibility(View.GONE);
            }
            setToggleVisible(false);
        }
    }

    /**
     * Dispatches by view id; several ids are tested in turn, and the ones not matched are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_video) {
            // Cut mode needs a play time and a settled timeline; while the timeline still scrolls
            // the play time is not final.
            if (currentPlayTime == null) {
                return;
            }
            if (timeRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            // Order matters: pauseAfterPrepare is set before startDownloadAt, whose seekTo starts
            // a new playVideoAt, so onVideoPrepared pauses that playback. startDownloadAt also
            // runs before inCutMode turns true, so its seekTo updates the main time label.
            player.pauseVideo();
            downloadSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            pauseAfterPrepare = true;
            startDownloadAt(currentPlayTime);
            inCutMode = true;
            rsPanel.setVisibility(View.GONE);
            setToggleVisible(false);
        }

        if (v.getId() == R.id.tv_download_cancel) {
            cancelCutMode();
        }

        // Toggles the RS overlay; turning it on fetches data for the current and next two files,
        // and loadRsForNode then opens the overlay once data is cached.
        if (v.getId() == R.id.btn_rs) {
            if (currentPlayTime == null) {
                return;
            }
            if (!rsButton.isSelected()) {
                rsButton.setSelected(true);
                loadRsForCurrent();
            } else {
                rsButton.setSelected(false);
                player.destroyRs();
            }
        }
        // Storage permission is requested first; startDownload runs only from the permission
        // callback.
        if (v.getId() == R.id.tv_download_confirm) {
            ((BaseDeviceActivity) requireActivity()).requestPermissions(this::startDownload, null,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (v.getId() == R.id.ic_toggle) {
            switchCamera(false);
        }
    }

    /**
     * Builds a progress dialog, pauses playback, picks the files that cover the cut window and
     * starts a VideoDownloadTask with the window, camera type and inside-camera flag.
     */
    void startDownload() {
        downloadDialog = new ProgressDialog.ProgressBuilder().setIndeterminate(false).setCloseVisible(true)
                .setCloseListener(this::onDownloadRequest).build(requireContext());
        downloadDialog.setCancelable(false);
        downloadDialog.setOnCancelListener(this::onDownloadDismiss);
        pauseVideo();
        // The cut bounds are formatted like the map keys so they can be compared with them as
        // strings.
        String cutStartKey = DateUtils.formatDateWithPattern(videoCutStartTime, "yyyyMMdd-HHmmss");
        String cutEndKey = DateUtils.formatDateWithPattern(videoCutEndTime, "yyyyMMdd-HHmmss");
        List<String> timeKeys = new ArrayList<>(videoFilesByTime.keySet());
        Collections.sort(timeKeys);
        List<HisiFileNode> selectedFiles = new ArrayList<>();
        // Walks keys in time order. Slot 0 holds the latest file starting at or before the cut
        // start, replaced as later ones appear; files starting inside the window are appended. For
        // files at 10:00, 10:01, 10:02, 10:03 and a cut 10:01:30 to 10:02:30 the result is 10:01,
        // 10:02.
        for (String key : timeKeys) {
            HisiFileNode fileNode = videoFilesByTime.get(key);
            // Only files whose type equals the current file's type are considered.
            if (currentFile != null && !currentFile.getType().equals(fileNode.getType())) {
                continue;
            }
            if (key.compareTo(cutStartKey) <= 0) {
                if (selectedFiles.size() > 0) {
                    selectedFiles.set(0, fileNode);
                } else {
                    selectedFiles.add(0, fileNode);
                }
            }
            // The contains check stops a file that starts exactly at the cut start from being
            // added twice.
            if (!selectedFiles.contains(fileNode) && (key.compareTo(cutEndKey) <= 0) && (key.compareTo(cutStartKey) >= 0)) {
                selectedFiles.add(fileNode);
            }
        }
        downloadDialog.show();
        // Cut mode is closed before the task starts, so the UI returns to the main timeline behind
        // the dialog.
        cancelCutMode();
        // Progress and failure UI is posted to mSafeHandler; onError dismisses the dialog and
        // resumes playback directly before posting the failure snack.
        downloadTask = new VideoDownloadTask((BaseDeviceActivity) requireActivity(), videoCutStartTime, videoCutEndTime, selectedFiles,
                cameraType, deviceActivity.getDashCam().supportInsideCamera(), new VideoDownloadTask.DownloadListener() {

            @Override
            public void onError(Throwable throwable) {
                downloadDialog.dismiss();
                resumeVideo();
                AppLogger.errorTag(TAG, "video download error:" + throwable.getMessage());
                mSafeHandler.post(() -> {
                    showFailure();
                });
            }

            @Override
            public void onProgress(int progress) {
                mSafeHandler.post(() -> {
                    updateProgress(progress);
                });
            }

            @Override
            public void onSuccess() {
                // Success waits 1500 ms before dismissing the dialog and showing the success
                // dialog.
                mSafeHandler.postDelayed(() -> {
                    finishDownload();
                }, 1500);
            }

            private void updateProgress(int progress) {
                downloadDialog.setProgress(progress);
                downloadDialog.setMessage(deviceActivity.getString(com.mibetro.midrive.base.R.string.file_download_progress,
                        String.valueOf(progress)));
                // The success snack appears as soon as progress reaches 100, before onSuccess's
                // delayed dialog.
                if (progress >= 100) {
                    deviceActivity.showSnackById(com.mibetro.midrive.base.R.string.download_success);
                }
            }

            private void finishDownload() {
                downloadDialog.dismiss();
                resumeVideo();//视频播放在下载完成之后 继续播放
                // The success dialog is shown only while the host activity is alive and not
                // finishing.
                if (_mActivity != null && !_mActivity.isDestroyed() && !_mActivity.isFinishing()) {
                    DashCamUtils.showDownloadSuccessDialog(_mActivity, (short) 0, deviceActivity.deviceId);
                }
            }

            private void showFailure() {
                showSnack(R.string.dc_download_video_failure);
            }
        });
        downloadTask.start();
    }

    /**
     * Resumes 200 ms later through mSafeHandler; no-op without a player.
     */
    private void resumeVideo() {
        if (player != null) {
            mSafeHandler.postDelayed(this::resumePlayerDelayed, 200L);
        }
    }

    private void resumePlayerDelayed() {
        player.resumeVideo();
    }

    /**
     * Confirm action of the cancel dialog: cancels the task and closes the progress dialog, or
     * does nothing when no task exists.
     */
    private void cancelDownload(View v) {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadDialog.dismiss();
        }
    }

    /**
     * Stops RS panel playback and cancels any running download when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rsPanel != null) {
            rsPanel.stop();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * Pausing is posted with a 500 ms delay through pauseVideo.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    /**
     * With no files, shows the empty view. If a play was deferred or no groups exist, rebuilds
     * when needed, selects the newest day and plays the first file. Otherwise resumes playback
     * after 200 ms unless the download dialog is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debugTag("TimeLineAlbumFragment", "===>onResume");
        if (videoFilesByTime.isEmpty()) {
            AppLogger.debugTag("TimeLineAlbumFragment", "===>showEmpty");
            showNoVideoView();
            return;
        }
        // resumePlayPending is set by playVideo when the fragment was not resumed at the time.
        if (resumePlayPending || timePartGroups.isEmpty()) {
            AppLogger.debugTag("TimeLineAlbumFragment", "===>mNeedPlayVideoOnResume");
            if (needReloadData) {
                needReloadData = false;
                AppLogger.debugTag("TimeLineAlbumFragment", "===>needReloadData mVideosMap.size:" + videoFilesByTime.size());
                setVideoFiles(videoFilesByTime, false);
            }
            // The day adapter is created in setupDateList, so setVideoFiles must have run before
            // this point.
            dateRecyclerView.scrollToPosition(dateAdapter.getItemCount() - 1);
            dateAdapter.setSelectedIndex(dateAdapter.getItemCount() - 1);
            playFirstVideo();
            resumePlayPending = false;
            return;
        }
        if (player != null) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                AppLogger.debugTag("TimeLineAlbumFragment", "onResume isDownLoad");
                return;
            }
            mSafeHandler.postDelayed(this::resumeVideoPlayback, 200L);
        }
    }

    private void resumeVideoPlayback() {
        player.resumeVideo();
    }

    /**
     * Without a current file, plays the file whose key equals the first part's start time of the
     * newest day; with no exact key match nothing plays. Also loads cached RS data for that file.
     */
    private void playFirstVideo() {
        AppLogger.debugTag("TimeLineAlbumFragment", " playVideoOnFirstResume");
        if (currentFile == null) {
            String timeKey = DateUtils.formatDateWithPattern(timePartGroups.get(timePartGroups.size() - 1).second.get(0).getStartTime(), "yyyyMMdd-HHmmss");
            if (videoFilesByTime.containsKey(timeKey)) {
                currentFile = videoFilesByTime.get(timeKey);
            }
        }
        if (currentFile == null) {
            return;
        }
        playNormalVideo();
        loadRsForNode(currentFile);
    }

    /**
     * Sets the activity's aspect ratio from the file's size first, then plays the presenter's
     * getNodeTitle result with getNodeTime as second argument.
     */
    private void playNormalVideo() {
        AppLogger.verboseTag("TimeLineAlbumFragment", " video play  url:" + urlProvider.getNodeTitle(currentFile));
        deviceActivity.setVideoAspectRatio(DashCamUtils.getAspectRatio(currentFile.getWidth(),
                currentFile.getHeight()));
        player.play(urlProvider.getNodeTitle(currentFile), urlProvider.getNodeTime(currentFile));
    }

    /**
     * Same sequence as playNormalVideo but plays the presenter's getNodeName result with an empty
     * second argument.
     */
    private void playBackCamVideo() {
        AppLogger.verboseTag("TimeLineAlbumFragment", " video play backcam url:" + urlProvider.getNodeName(currentFile));
        deviceActivity.setVideoAspectRatio(DashCamUtils.getAspectRatio(currentFile.getWidth(),
                currentFile.getHeight()));
        player.play(urlProvider.getNodeName(currentFile), "");
    }

    /**
     * Same sequence but plays the presenter's getNodePath result with an empty second argument.
     */
    private void playInsideCamVideo() {
        AppLogger.verboseTag("TimeLineAlbumFragment", " video play insidecam url:" + urlProvider.getNodePath(currentFile));
        deviceActivity.setVideoAspectRatio(DashCamUtils.getAspectRatio(currentFile.getWidth(),
                currentFile.getHeight()));
        player.play(urlProvider.getNodePath(currentFile), "");
    }

    /**
     * Fetches RS data for the current file and the two files starting after it, so the next files'
     * data is cached ahead of playback.
     */
    void loadRsForCurrent() {
        if (currentFile != null) {
            List<HisiFileNode> list = new ArrayList<>();
            list.add(currentFile);
            list.addAll(getRecentFiles(DateUtils.parseDateWithPattern(currentFile.getTime(), "yyyyMMdd-HHmmss"), 2));//从远程获取rs
            loadRsData(list);
        }
    }

    /**
     * Empties the day groups and the current file and forgets any pending position; needReloadData
     * makes the next onResume rebuild from videoFilesByTime.
     */
    public void clearData() {
        timePartGroups.clear();
        currentFile = null;
        pendingScrollTime = null;
        needReloadData = true;
    }

    /**
     * Saves position and play time before a camera switch; onVideoPrepared and scrollToPendingTime
     * restore them after the reload.
     */
    private void saveCurrentPosition() {
        currentPlayPosition = player.getCurrentPosition();
        pendingScrollTime = currentPlayTime;
    }

    /**
     * Posts a pause 500 ms later; pausePlayer skips it when there is no player.
     */
    void pauseVideo() {
        mSafeHandler.postDelayed(this::pausePlayer, 500L);
    }

    private void stopPlayer() {
        player.stop();
    }

    /**
     * Collapses the download sheet, scrolls the main timeline to the play time, clears inCutMode,
     * restores the toggle and resets the step bars. updateRsPanelVisibility runs here while
     * inCutMode is still true, which is why cancelCutMode calls it again after the flag is
     * cleared.
     */
    void exitCutMode() {
        updateRsPanelVisibility();
        downloadSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        updateTimeText();
        timeRecyclerView.scrollToTime(currentPlayTime, false);
        inCutMode = false;
        setToggleVisible(true);
        updateToggleEnabled(currentFile);
        setupStepBars();
    }

    private void cancelCutMode() {
        exitCutMode();
        updateRsPanelVisibility();
    }

    /**
     * Snaps the cut start to the player's real position in whole 10 s units (10 s times the scale
     * for timelapse). File at 10:00:00, player at 35000 ms, start 10:00:00: real time 10:00:35,
     * three units ahead, so the start becomes 10:00:30. Then loads the cut timeline and seeks
     * there.
     */
    void startDownloadAt(Date startTime) {
        if (startTime == null) {
            return;
        }
        if (player != null && currentFile != null) {
            int playPos = player.getCurrentPosition();
            if (playPos > 0) {
                // For timelapse files one played millisecond covers timeLapseScale real
                // milliseconds, so the position is scaled before adding it to the file's start.
                long actualTime = DateUtils.parseDateWithPattern(currentFile.getTime(), "yyyyMMdd-HHmmss").getTime()
                        + (currentFile.isTimeLapse() ? (long) playPos * currentFile.getTimeLapseScale() : playPos);
                if (actualTime > startTime.getTime()) {
                    long clampTime = actualTime - startTime.getTime();
                    long durationMillis = currentFile.isTimeLapse() ? 10000 * currentFile.getTimeLapseScale() : 10000;
                    // Integer division keeps only whole units; less than one unit ahead leaves
                    // startTime unchanged.
                    long diff = (clampTime / durationMillis);
                    if (diff > 0) {
                        startTime = new Date(startTime.getTime() + diff * durationMillis);
                    }
                }
            }
        }
        cutTimeline.setTimelineData(startTime, timePartGroups, 10);
        lastSeekDate = startTime;
        // currentFile must be set here, since its timelapse flag is read without a null check.
        seekTo(startTime, false, null, currentFile.isTimeLapse());
    }

    /**
     * Hides the thumbnail, spinner and type label (after 1200 ms when a new play started), sizes
     * the download sheet, starts the seek timer 1200 ms later, pauses if cut mode was just
     * entered, then applies the pending seek offset and any saved position.
     */
    void onVideoPrepared() {
        AppLogger.debugTag("TimeLineAlbumFragment", "video onPrepared");
        mSafeHandler.postDelayed(() -> {
            thumbnailView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            videoTypeText.setVisibility(View.GONE);
        }, pendingPlayStart ? 1200L : 0L);
        setContainerBgVisible(false);
        // Same sizing as ThumbnailLayoutListener, applied again on each prepare once the preview
        // has a height.
        ViewGroup.LayoutParams el = downloadSheet.getLayoutParams();
        if (previewContainer.getHeight() > 0) {
            el.height = bsHeightView.getHeight();
        }
        mSafeHandler.postDelayed(this::startSeekTimer, 1200L);
        if (downloadSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && pauseAfterPrepare) {
            mSafeHandler.postDelayed(this::pausePlayerNow, 500L);
            pauseAfterPrepare = false;
        }
        // Offset from playVideo is applied once per play request; 0 skips the seek.
        if (pendingPlayStart) {
            if (seekOffset > 0) {
                player.seekto((int) seekOffset);
            }
            pendingPlayStart = false;
        }
        // The field starts at 0, so this branch also runs on the first prepare; it is set to -1
        // after use and restored by saveCurrentPosition.
        if (currentPlayPosition >= 0) {
            AppLogger.debugTag("TimeLineAlbumFragment", " mHadPlayMillSecond > 0 ");
            player.seekto(currentPlayPosition);
            currentPlayPosition = -1;
        }
    }

    private void pausePlayerNow() {
        player.pauseVideo();
    }

    /**
     * Restarts the 800 ms tick that moves the timeline with playback; the tick runs only in cut
     * mode or for files whose scaled duration is at least 2 minutes.
     */
    public void startSeekTimer() {
        cancelSeekTimer();

        if (inCutMode || currentFile.getDurationWithTimelapse() >= 2 * 60 * 1000) {
            // The ticks are delivered on the main thread and the subscription is tracked in
            // mCompositeDisposable.
            seekTimerDisposable = Flowable.interval(800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSeekTick);
            mCompositeDisposable.add(seekTimerDisposable);
        }
    }

    private Disposable seekTimerDisposable;

    /**
     * Disposes and untracks the tick subscription; the field keeps the disposed instance, which
     * onSeekTick's isDisposed check reads.
     */
    void cancelSeekTimer() {
        if (seekTimerDisposable != null) {
            seekTimerDisposable.dispose();
            mCompositeDisposable.remove(seekTimerDisposable);
        }
    }

    /**
     * Time of the last automatic scroll, used with SCROLL_INTERVAL to space scrolls.
     */
    long lastScrollTime;
    /**
     * Scale of timelapse files: real milliseconds per played millisecond, taken from the data in
     * updateTimelapseScale and used for the timelapse step values.
     */
    private int timelapseScale = 30;

    /**
     * Works out how many whole timeline units playback has passed beyond currentPlayTime and
     * scrolls the active timeline by that many. Main timeline, normal file starting 10:00:00,
     * currentPlayTime 10:01:00, position 125000: (125000 - 60000) / 60000 = 1, so the time becomes
     * 10:02:00 and the view scrolls one unit.
     */
    private void onSeekTick(Long aLong) throws Exception {
        int position = player.getCurrentPosition();
        int diff;
        // Ticks with no file, an unstarted player or a cancelled timer are ignored.
        if (currentFile == null || position == 0 || seekTimerDisposable.isDisposed()) {
            return;
        }
        // One unit is 10 s in cut mode and 60 s otherwise, multiplied by the scale for timelapse
        // files.
        int unitGap = inCutMode ? 10 * 1000 : 60 * 1000;
        if (currentFile.isTimeLapse()) {
            unitGap *= currentFile.getTimeLapseScale();
        }
        TimelineRecyclerView activeView = inCutMode ? cutTimeline : timeRecyclerView;
        // Distance of the shown time from the file's start, in real milliseconds.
        int offset = (int) (currentPlayTime.getTime()
                - DateUtils.parseDateWithPattern(currentFile.getTime(), "yyyyMMdd-HHmmss").getTime());
        if (currentFile.isTimeLapse()) {
            // Timelapse positions are scaled to real time before subtracting; integer division
            // truncates toward zero, so partial units and small backward gaps give 0.
            diff = (position * currentFile.getTimeLapseScale() - offset) / unitGap;
        } else {
            diff = (position - offset) / unitGap;
        }
        if (diff == 0) {
            return;
        }
        // 60 * 3 / 10 is 18 in integer arithmetic, so only jumps of 1 to 17 units scroll; larger
        // or negative differences wait for the timeline callbacks instead.
        if (System.currentTimeMillis() - lastScrollTime > SCROLL_INTERVAL && diff < 60 * 3 / 10 && diff > 0) {
            long nextTime = currentPlayTime.getTime() + diff * unitGap;
            // When the next time runs past the current part's end, the shown time jumps to the
            // start of the following part found by findTimePartAt; if none exists, the time stays
            // as it is.
            if (currentTimePart != null && nextTime > currentTimePart.getEndTime().getTime()) {
                TimePart next = findTimePartAt(currentTimePart.getEndTime().getTime());
                if (next != null) {
                    currentTimePart = next;
                    currentPlayTime = new Date(next.getStartTime().getTime());
                }
            } else {
                currentPlayTime.setTime(nextTime);
            }
            // Scrolls by diff times the view's unitGap, matching the number of units the time
            // advanced.
            activeView.scrollBy(diff * activeView.unitGap, 0);
            // In cut mode seekTo with dragging true moves the cut window along without restarting
            // playback.
            if (inCutMode) {
                seekTo(currentPlayTime, true, null, currentFile.isTimeLapse());
            } else {
                updateTimeText();
            }
            lastScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Sets the navigation bar to black whenever the fragment becomes visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        AppLogger.debugTag("TimeLineAlbumFragment", "onVisible");
        deviceActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(deviceActivity, com.mibetro.midrive.base.R.color.black));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void pausePlayer() {
        if (player != null) {
            player.pauseVideo();
        }
    }

    /**
     * Called while a timeline is dragged: stops the tick, playback and RS overlay, then shows the
     * thumbnail and type of the file near the dragged time.
     */
    public void onTimeScroll(Date time, TimePart part) {
        cancelSeekTimer();
        currentTimePart = part;
        progressBar.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
        player.destroyRs();
        player.stop();
        // findFileNear also sets currentPlayTime to the dragged time or to the next file's start.
        HisiFileNode fileNode = findFileNear(time, part.getType());
        if (fileNode != null) {
            loadThumbnail(fileNode);
            rsButton.setEnabled(fileNode.hasRs());
            updateTimeDisplay(part, time);
        }
    }

    /**
     * Fills both step lists once and attaches them to their bars, resets the cut slash and hides
     * the slow-download tip.
     */
    void setupStepBars() {
        slowTipText.setVisibility(View.GONE);

        // Each step's value goes to updateCutSlider, which allows value/2 units on each side of
        // the seek time: the 1-minute step's 12 gives 6 units per side.
        if (cutSteps.isEmpty()) {
            cutSteps.add(new StepSeekBar.Step("10" + getString(com.mibetro.midrive.base.R.string.time_unit_second), 2));
            cutSteps.add(new StepSeekBar.Step("20" + getString(com.mibetro.midrive.base.R.string.time_unit_second), 4));
            cutSteps.add(new StepSeekBar.Step("30" + getString(com.mibetro.midrive.base.R.string.time_unit_second), 6));
            cutSteps.add(new StepSeekBar.Step("1" + getString(com.mibetro.midrive.base.R.string.time_unit_minute), 12));
            cutSteps.add(new StepSeekBar.Step("2" + getString(com.mibetro.midrive.base.R.string.time_unit_minute), 24));
            cutSteps.add(new StepSeekBar.Step("3" + getString(com.mibetro.midrive.base.R.string.time_unit_minute), 36));
        }
        // Integer product before the float division: with scale 30 this is 300 / 60 = 5.0, giving
        // timelapse step values 6, 12, 24 and 48.
        float unitMinute = (timelapseScale * 10 / (float) 60);
        stepBar.setSteps(cutSteps);
        stepBar.setOnStepChangeLister(this::applyCutStep);
        // currentStep starts from the normal bar's step after each reset.
        currentStep = stepBar.getStep();
        cutSlashView.animateSlash(0, 0);

        if (timelapseSteps.isEmpty()) {
            timelapseSteps.add(new StepSeekBar.Step("15" + getString(com.mibetro.midrive.base.R.string.time_unit_minute), (int) (30 / unitMinute)));
            timelapseSteps.add(new StepSeekBar.Step("30" + getString(com.mibetro.midrive.base.R.string.time_unit_minute), (int) (60 / unitMinute)));
            timelapseSteps.add(new StepSeekBar.Step("1" + getString(com.mibetro.midrive.base.R.string.hour), (int) (120 / unitMinute)));
            timelapseSteps.add(new StepSeekBar.Step("2" + getString(com.mibetro.midrive.base.R.string.hour), (int) (240 / unitMinute)));
        }
        timelapseStepBar.setSteps(timelapseSteps);
        timelapseStepBar.setOnStepChangeLister(this::applyTimelapseStep);

    }

    /**
     * Step change on the normal bar; the slow tip follows the selected index.
     */
    private void applyCutStep(int step) {
        applyStep(cutSteps, step, 12);
    }

    private void applyTimelapseStep(int step) {
        applyStep(timelapseSteps, step, 7);

    }

    /**
     * Fetches RS data for each file on an IO thread and, on each result, reapplies the current
     * file's cached data. CompositeDisposable.remove also disposes the previous fetch, so only the
     * latest request delivers results.
     */
    void loadRsData(List<HisiFileNode> files) {
        if (loadRsDisposable != null) {
            mCompositeDisposable.remove(loadRsDisposable);
        }
        // flatMap runs fetchRsData per file; one file's failure ends the whole stream in the error
        // consumer, which only prints the trace.
        loadRsDisposable = Observable.fromIterable(files)
                .flatMap(this::fetchRsData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer2<List<RsData>>() {

                    @Override
                    public void accept(List<RsData> rsData) throws Exception {
                        // The emitted list is not used; fetchRsData has already cached it, and
                        // loadRsForNode reads the cache for whichever file is current by then.
                        loadRsForNode(currentFile);//回调之后 重放
                    }
                }, new Consumer2<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        mCompositeDisposable.add(loadRsDisposable);
    }

    /**
     * Holds parsed RS records for the five most recently fetched files, keyed by
     * AppConstants.getNodeKey.
     */
    private final LruCache<String, List<RsData>> rsCache = new LruCache<>(5);

    /**
     * Runs a blocking HTTP call, which is why loadRsData subscribes on the IO scheduler. Cached
     * files and files without RS emit an empty list at once; a failed response or parse error also
     * emits an empty list and caches nothing.
     */
    private ObservableSource fetchRsData(HisiFileNode fileNode) throws Exception {
        if (rsCache.get(AppConstants.getNodeKey(fileNode)) != null) {
            return Observable.just(new ArrayList<>());
        }
        if (!fileNode.hasRs()) {
            return Observable.just(new ArrayList<>());
        }
        Pair<Request, OkHttpClient> rsPair = DashCamUtils.createRsClient(fileNode);
        // The request and client are built by DashCamUtils for this file.
        Response rsResponse = rsPair.second.newCall(rsPair.first).execute();
        if (rsResponse.isSuccessful()) {
            if (rsResponse.body() != null) {
                try {
                    List<RsData> rsRecords = RsData.parse(rsResponse.body().byteStream());
                    rsCache.put(AppConstants.getNodeKey(fileNode), rsRecords);
                    return Observable.just(rsRecords);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a non-success status, a missing body or a parse IOException.
        return Observable.just(new ArrayList<>());
    }

    /**
     * Only normal and event files carry RS output here; every other type, and null, removes the
     * player's overlay. With no cached data the current state is left unchanged until a fetch
     * completes.
     */
    void loadRsForNode(HisiFileNode fileNode) {
        if (fileNode != null && (fileNode.isNormal() || fileNode.isEvent())) {

            List<RsData> rsRecords = rsCache.get(AppConstants.getNodeKey(fileNode));
            if (rsRecords == null) {
                return;
            }
            AppLogger.debugTag(TAG, "RS URL:" + AppConstants.getRsUrl(fileNode));
            rsPanel.setRsData(rsRecords);
            player.setRsData(rsRecords);
            // An expanded sheet plays the data in the panel; otherwise the RS button decides
            // between opening and removing the player overlay.
            if (isPanelExpanded()) {
                rsPanel.play();
            } else {
                if (rsButton.isSelected()) {
                    player.openRs();
                } else {
                    player.destroyRs();
                }
            }
        } else {
            player.destroyRs();
        }
    }

    /**
     * Preloads thumbnails with Glide for files starting strictly within 10 minutes before or after
     * the given time.
     */
    void preloadThumbnails(Date date) {
        for (Map.Entry<String, HisiFileNode> entry : videoFilesByTime.entrySet()) {
            Date fileDate = DateUtils.parseDateWithPattern(entry.getKey(), "yyyyMMdd-HHmmss");
            if (fileDate.getTime() > date.getTime() - 10 * 60 * 1000 && fileDate.getTime() < date.getTime() + 10 * 60 * 1000) {
                String msUrl = AppConstants.getThumbnailUrl(getDeviceActivity().getPluginName(), entry.getValue());
                Glide.with(this).load(msUrl).preload();
            }
        }
    }

    /**
     * Loads the file's thumbnail with a loading placeholder and makes the thumbnail view visible.
     */
    void loadThumbnail(HisiFileNode fileNode) {

        String msUrl = AppConstants.getThumbnailUrl(getDeviceActivity().getPluginName(), fileNode);
        ((RequestBuilder) Glide.with(this)
                .load(msUrl)
                .placeholder(R.drawable.dc_bg_video_loading))
                .into(thumbnailView);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the flag; no view reacts to it here.
     */
    @Override
    public void setLoading(boolean visible) {
        visibleState = visible;
    }

    /**
     * Asks the presenter to refresh the files; showNoVideoView is what hides the content.
     */
    @Override
    public void showEmptyView() {
        urlProvider.refreshFiles();
    }

    /**
     * Hides the content container and shows the full-screen empty error, inflating the error view
     * on first use.
     */
    public void showNoVideoView() {
        rootView.findViewById(R.id.cl_container).setVisibility(View.GONE);

        showFullScreenEmptyError(
                ResourcesCompat.getDrawable(getResources(), R.mipmap.dc_ic_media_empty, null),
                getString(R.string.dc_browser_video_empty),
                null,
                null,
                null
        );
    }

    /**
     * Completion listener of the player: moves on from the start time of the file that just
     * finished.
     */
    public void playNextVideo() {
        AppLogger.debugTag("TimeLineAlbumFragment", "playNext");
        if (currentFile != null) {
            Date currentDate = DateUtils.parseDateWithPattern(currentFile.getTime(), "yyyyMMdd-HHmmss");
            AppLogger.debugTag("TimeLineAlbumFragment", "playNext currentDate:" + currentDate);
            playNextAfter(currentDate);
        }
    }

    /**
     * Finds the first file starting after currentDate. With none, it steps the timeline back if
     * needed and shows the newest file's RS and step-bar state. In landscape the next file plays
     * directly; in portrait the active timeline selects it instead of calling playVideo here.
     */
    public void playNextAfter(Date currentDate) {
        AppLogger.debugTag("TimeLineAlbumFragment", " playNext dateTime:" + currentDate);
        cancelSeekTimer();
        List<HisiFileNode> nextList = getRecentFiles(currentDate, 1);//最近的下一个
        // getRecentFiles never returns null; the null check only adds safety.
        if (nextList == null || nextList.isEmpty()) {
            trimTimelineEnd(currentDate);
            HisiFileNode fileNode = getLatestFile();
            if (fileNode != null) {
                rsButton.setEnabled(fileNode.hasRs());
                updateStepBarVisibility(fileNode.getType());
            }
        } else {
            Date nextNode = DateUtils.parseDateWithPattern(nextList.get(0).getTime(), "yyyyMMdd-HHmmss");
            AppLogger.debugTag("TimeLineAlbumFragment", "playNext nextNode:" + nextNode);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏直接播放下一个
                // In cut mode landscape playback stays on the same local calendar day; the Date
                // getters compare year, month and day of month.
                if (!inCutMode || (currentDate.getYear() == nextNode.getYear()
                        && currentDate.getMonth() == nextNode.getMonth()
                        && currentDate.getDate() == nextNode.getDate())) {
                    //剪切模式下不跨天播放
                    playVideo(nextList.get(0), 0);
                }
            } else {
                // currentPlayTime is set to the next file's start before the timeline selection
                // changes.
                currentPlayTime = nextNode;
                if (inCutMode) {
                    cutTimeline.selectFileNode(nextList.get(0));
                } else {
                    timeRecyclerView.selectFileNode(nextList.get(0));
                }
            }
        }
    }

    /**
     * Makes the file current, records the seek offset and shows its thumbnail, then starts
     * playback 200 ms later if the fragment is resumed or defers it to onResume. RS data for the
     * next files is requested in both cases.
     */
    void playVideo(HisiFileNode fileNode, long offset) {
        AppLogger.debugTag("TimeLineAlbumFragment", "playVideo offset:" + offset + " fileNode:" + fileNode.toString());
        updateForNode(fileNode);
        rsButton.setEnabled(fileNode.hasRs());
        currentFile = fileNode;
        updateToggleEnabled(fileNode);
        if (offset > 0) {
            // An offset at or beyond the file's duration plays the following file instead; no
            // playback of this file is scheduled.
            if (offset >= fileNode.getDuration()) {
                playNextVideo();
                seekOffset = 0;
                return;
            }
            seekOffset = offset;
        } else {
            seekOffset = 0;
        }
        // The progress spinner is shown only outside landscape.
        if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadThumbnail(currentFile);
        updateStepBarVisibility(fileNode.getType());
        // Tells onVideoPrepared to apply seekOffset and delay hiding the thumbnail.
        pendingPlayStart = true;
        if (isResumed()) {
            AppLogger.debugTag("TimeLineAlbumFragment", "play video fragment isResumed");
            mSafeHandler.postDelayed(() -> {
                playRsVideo(fileNode);//播发rs data
            }, 200L);
        } else {
            // onResume picks this up and plays through playFirstVideo, which keeps the currentFile
            // set above.
            resumePlayPending = true;
        }
        // Runs even when playback is deferred, so RS data may already be cached when playback
        // starts.
        loadRsForCurrent();//获取rs资源，和异步回调
    }

    /**
     * Applies cached RS data before starting playback so the overlay matches the new file.
     */
    private void playRsVideo(HisiFileNode fileNode) {
        loadRsForNode(fileNode);
        playNormalVideo();
    }

    /**
     * True when playVideo ran while the fragment was not resumed; onResume plays and clears it.
     */
    private boolean resumePlayPending;

    /**
     * Plays whatever covers the given time, starting at the matching offset, or moves on to the
     * next file. currentTimePart must be set before this is called.
     */
    void playVideoAt(Date currentTime) {
        AppLogger.debugTag("TimeLineAlbumFragment", "playVideo " + currentTime);
        selectDate(currentTime, true);
        currentPlayTime = new Date(currentTime.getTime());
        updateTimeText();
        // Besides finding the file, findFileNear sets currentPlayTime to the given time or to the
        // next file's start.
        HisiFileNode selectedFileNode = findFileNear(currentTime, currentTimePart.getType());
        if (selectedFileNode != null) {
            Date startTime = DateUtils.parseDateWithPattern(selectedFileNode.getTime(), "yyyyMMdd-HHmmss");
            // Offset into the file: file at 10:00:00 and time 10:00:45 gives 45000 ms; for a
            // timelapse file with scale 30, 10:15:00 gives 900000 / 30 = 30000 ms.
            long offset = currentPlayTime.getTime() - startTime.getTime();
            if (selectedFileNode.isTimeLapse()) {
                offset /= selectedFileNode.getTimeLapseScale();
            }
            // && binds tighter than ||, so there are three alternatives: an offset past a file
            // longer than 60 s; a time left unchanged with the file starting more than its
            // duration later; or a time equal to the current part's end. Any of them skips to the
            // next file.
            if (offset >= selectedFileNode.getDuration() && selectedFileNode.getDuration() > 60000 || (currentPlayTime.getTime() == currentTime.getTime()
                    && startTime.getTime() > currentTime.getTime() && startTime.getTime() - currentTime.getTime() > selectedFileNode.getDuration())
                    || currentTimePart.getEndTime().getTime() == currentPlayTime.getTime()) {
                playNextAfter(currentPlayTime);
            } else {
                playVideo(selectedFileNode, offset);
            }
        } else {
            playNextAfter(currentPlayTime);//seek to the next video
        }
    }

    /**
     * When currentDate is not the newest key, steps the active timeline back one unit; an empty
     * file map would fail at the sorted-key lookup.
     */
    void trimTimelineEnd(Date currentDate) {
        String currentKey = DateUtils.formatDateWithPattern(currentDate, "yyyyMMdd-HHmmss");
        List<String> sortedKeys = new ArrayList(videoFilesByTime.keySet());
        Collections.sort(sortedKeys);
        String lastKey = sortedKeys.get(sortedKeys.size() - 1);
        if (lastKey == null) {
            return;
        }
        // Nothing moves when the newest file starts exactly at currentDate.
        if (lastKey.compareTo(currentKey) == 0) {
            return;
        }
        HisiFileNode lastNode = videoFilesByTime.get(sortedKeys.get(sortedKeys.size() - 1));
        String lastTime = lastNode != null ? lastNode.getTime() : "";
        if (!TextUtils.isEmpty(lastTime)) {
            // Only the timeline that is currently in use is stepped back.
            if (inCutMode) {
                cutTimeline.scrollToPreviousUnit();
            } else {
                timeRecyclerView.scrollToPreviousUnit();
            }
        }
    }

    void updateTimeText() {
        if (currentPlayTime != null && timeText != null) {
            timeText.setText(DateUtils.formatDateWithPattern(currentPlayTime, "HH:mm"));
        }
    }

    /**
     * Computes the cut window around currentTime inside the current part, capped at tenSeconds/2
     * units per side, and draws it on the slash view. Outside the part the window has zero length.
     */
    void updateCutSlider(Date currentTime, int tenSeconds) {
        float time;
        float seconds;
        // Truncated half: step value 12 gives 6 units per side, 7 gives 3.
        int unitsPerSide = (int) (tenSeconds * 0.5f);

        // The null check comes after unitsPerSide, so a missing part leaves the window from the
        // last call.
        if (currentTimePart == null) {
            return;
        }

        // Milliseconds per cut unit for this part; time and seconds below count units before and
        // after currentTime.
        float videoCutUnit = currentTimePart.getVideoCutUnit();

        if (currentTime.getTime() >= currentTimePart.getStartTime().getTime()
                && currentTime.getTime() <= currentTimePart.getEndTime().getTime()) {
            // Units left before and after, rounded to one decimal. With a 10000 ms unit, a part
            // 10:00:00 to 10:30:00 and currentTime 10:00:25, these are 2.5 and 177.5.
            time = DashCamUtils.roundToOneDecimal((currentTime.getTime() - currentTimePart.getStartTime().getTime()) / videoCutUnit, 1);
            seconds = DashCamUtils.roundToOneDecimal((currentTimePart.getEndTime().getTime() - currentTime.getTime()) / videoCutUnit, 1);
            // A zero-length part would give an empty window; one unit is forced on the open side
            // instead.
            if (currentTime.getTime() == currentTimePart.getStartTime().getTime() && seconds == 0) {
                seconds = 1;
            }
            if (currentTime.getTime() == currentTimePart.getEndTime().getTime() && time == 0) {
                time = 1;
            }
        } else {
            seconds = 0;
            time = 0;
        }

        // Caps each side at unitsPerSide; in the example with 6 units per side, 177.5 becomes 6,
        // so the window runs from 10:00:00 to 10:01:25.
        if (time - unitsPerSide >= 0) {
            time = unitsPerSide;
        }

        if (seconds - unitsPerSide >= 0) {
            seconds = unitsPerSide;
        }

        // The window is computed from the capped, unrounded values before the display adjustments
        // below.
        videoCutStartTime = new Date(currentTime.getTime() - (int) (currentTimePart.getVideoCutUnit() * time));
        videoCutEndTime = new Date(currentTime.getTime() + (int) (currentTimePart.getVideoCutUnit() * seconds));

        // Fractions between 0 and 1 are raised to 1 only for drawing, so a short side is still
        // visible on the slash view.
        if (seconds < 1 && seconds > 0) {
            seconds = 1;
        }

        if (time < 1 && time > 0) {
            time = 1;
        }

        // The slash shows the start side truncated and the end side rounded up: 2.5 and 6 draw as
        // 2 and 6.
        cutSlashView.animateSlash((int) time, (int) Math.ceil(seconds));
        AppLogger.debugTag(TAG, "startLeft:" + time + " endLeft:" + seconds + " mVideoCutStartTime:" + videoCutStartTime + " mVideoCutEndTime:" + videoCutEndTime);
    }


    /**
     * Finds the day of the date in the adapter, scrolls the day list to it with or without
     * animation, and returns its index, or -1 when the day is not listed.
     */
    private int selectDate(Date date, boolean animate) {
        String dateText = DateUtils.formatDateWithPattern(date, "yyyyMMdd");
        List<Pair<String, List<TimePart>>> adapterList = dateAdapter.getGroups();
        for (int i = 0; i < adapterList.size(); ++i) {
            if (adapterList.get(i).first.equals(dateText)) {
                // Clears the touch mark so the snap that follows this programmatic scroll does not
                // move the main timeline again.
                ignoreScroll = false;
                if (animate) {
                    dateRecyclerView.smoothScrollToPosition(i);
                } else {
                    dateRecyclerView.scrollToPosition(i);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the time on the cut label, refreshes the displays and recomputes the cut window with
     * the active bar's step. With dragging false it then plays: a given file from its start,
     * otherwise whatever covers the time.
     */
    void seekTo(Date currentTime, boolean dragging, HisiFileNode fileNode, boolean isTimelapse) {
        int step;
        // Timelapse parts use the timelapse bar's step and minute precision; others use the normal
        // bar and seconds.
        if (isTimelapse) {
            cutTimeText.setText(DateUtils.formatDateWithPattern(currentTime, "HH:mm"));
            step = timelapseStepBar.getStep().getValue();
        } else {
            cutTimeText.setText(DateUtils.formatDateWithPattern(currentTime, "HH:mm:ss"));
            step = stepBar.getStep().getValue();
        }
        lastSeekDate = currentTime;
        updateTimeDisplay(currentTimePart, lastSeekDate);
        updateCutSlider(lastSeekDate, step);
        if (!dragging) {
            // A file passed in means the user picked a block, so its start, not the touched time,
            // sets the play time.
            if (fileNode != null) {
                // 列表选择片段
                currentPlayTime = new Date(currentTime.getTime());
                updateTimeText();
                playVideo(fileNode, 0);
            } else {
                playVideoAt(currentTime);
            }
        }
    }

    /**
     * Restores the position saved before a reload: finds the file at the saved time, makes it
     * current and scrolls the day list and main timeline to it. With no matching file, the saved
     * time stays pending.
     */
    private void scrollToPendingTime() {
        hideCircleProgress();
        AppLogger.errorTag(TAG, "===> scrollToTargetPos mCurPlayTime:" + pendingScrollTime + "  \n currentHisiFileNode:" + currentFile);
        HisiFileNode tempNode = findFileAt(pendingScrollTime);
        AppLogger.errorTag(TAG, "===> scrollToTargetPos tempNode:" + tempNode);
        if (tempNode == null) {//没有匹配到 视频文件的首尾视频，不进行播放
            return;
        }
        // pendingScrollTime is cleared before scrolling so the main timeline's time callbacks are
        // handled again once it settles.
        currentFile = tempNode;
        Date temp = pendingScrollTime;
        pendingScrollTime = null;
        // The file's own day names its group; a saved time past midnight can lie in the previous day's last file.
        scrollToDate(tempNode.getTime().substring(0, 8), 0);
        // No animation, so the timeline lands directly on the saved time.
        timeRecyclerView.scrollToTime(temp, false);
    }

    /**
     * Returns the file starting at or before the date whose duration covers it, both ends
     * inclusive; otherwise the first file starting at or after the date, or null. Files at 10:00
     * (60 s) and 10:05 with date 10:02 give the 10:05 file.
     */
    private HisiFileNode findFileAt(Date date) {
        String targetKey = DateUtils.formatDateWithPattern(date, "yyyyMMdd-HHmmss");
        NavigableMap<String, HisiFileNode> sortedMap = new TreeMap<>(videoFilesByTime);
        // A sorted copy of the map allows floor and ceiling lookups by key.
        Map.Entry<String, HisiFileNode> entry = sortedMap.floorEntry(targetKey);
        if (entry != null) {
            HisiFileNode fileNode = entry.getValue();
            try {
                Date startTime = DateUtils.parseDateWithPattern(fileNode.getTime(), "yyyyMMdd-HHmmss");
                Date endTime = new Date(startTime.getTime() + fileNode.getDuration());
                if (!date.before(startTime) && !date.after(endTime)) {
                    return fileNode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when parsing the floor file's time throws.
        Map.Entry<String, HisiFileNode> followingEntry = sortedMap.ceilingEntry(targetKey);
        return followingEntry != null ? followingEntry.getValue() : null;
    }

    private FullscreenErrorView errorView;

    /**
     * A ViewStub can be inflated once; after that it is replaced in the hierarchy and the lookup
     * returns null, which the null check handles.
     */
    private void initErrorView() {
        ViewStub vs = (ViewStub) rootView.findViewById(com.mibetro.midrive.base.R.id.error_container);
        if (vs != null) {
            View inflate = vs.inflate();
            errorView = inflate.findViewById(com.mibetro.midrive.base.R.id.fullscreen_error_root);
        }
    }

    /**
     * Inflates the error view on first use and hands it the drawable, title, text, button and
     * click action.
     */
    @Override
    public void showFullScreenEmptyError(
            Drawable drawable,
            @NonNull String title,
            String content,
            String buttonText,
            View.OnClickListener clickListener) {

        if (errorView == null) {
            initErrorView();
        }

        errorView.showError(drawable, title, content, buttonText, clickListener);
    }


    /**
     * Returns the file with the greatest key, or null when there are no files.
     */
    private HisiFileNode getLatestFile() {
        if (videoFilesByTime == null || videoFilesByTime.size() == 0) {
            return null;
        }
        List<String> sortedKeys = new ArrayList(videoFilesByTime.keySet());
        Collections.sort(sortedKeys);
        return videoFilesByTime.get(sortedKeys.get(sortedKeys.size() - 1));
    }

    /**
     * Returns, in time order, up to limitCount files whose keys are strictly after from. Keys
     * 10:00, 10:01, 10:02 with from 10:00:30 and limit 1 give only 10:01. A limit of 0 or less
     * never reaches zero, so every later file is returned.
     */
    List<HisiFileNode> getRecentFiles(Date from, int limitCount) {
        List<HisiFileNode> results = new ArrayList<>();
        String fromKey = DateUtils.formatDateWithPattern(from, "yyyyMMdd-HHmmss");
        List<String> sortedKeys = new ArrayList(videoFilesByTime.keySet());
        Collections.sort(sortedKeys);
        boolean afterFrom = false;
        for (String key : sortedKeys) {
            // Keys are sorted, so once one key passes fromKey all following keys do as well.
            if (key.compareTo(fromKey) > 0) {
                afterFrom = true;
            }

            if (afterFrom) {
                limitCount--;
                results.add(videoFilesByTime.get(key));
                if (limitCount == 0) {
                    break;
                }
            }
        }
        return results;
    }

    /**
     * Returns the file starting at or before the target if isDateInFile accepts it, leaving
     * currentPlayTime at the target; otherwise the first file starting strictly after it, of any
     * type, moving currentPlayTime to that file's start. Returns null when neither exists.
     */
    HisiFileNode findFileNear(Date targetTime, int type) {
        if (videoFilesByTime == null || videoFilesByTime.isEmpty()) {
            return null;
        }
        TreeMap<String, HisiFileNode> candidateMap = new TreeMap<>(videoFilesByTime);
        String targetKey = DateUtils.formatDateWithPattern(targetTime, "yyyyMMdd-HHmmss");
        Map.Entry<String, HisiFileNode> entry = candidateMap.floorEntry(targetKey);
        HisiFileNode previousNode = entry != null ? entry.getValue() : null;
        // A target in the last 2 s of a file, or in a file of another type, falls through to the
        // next file.
        if (previousNode != null && isDateInFile(previousNode, targetTime, type)) {
            currentPlayTime = targetTime;
            return previousNode;
        } else {
            Map.Entry<String, HisiFileNode> followingEntry = candidateMap.higherEntry(targetKey);
            if (followingEntry != null) {
                HisiFileNode nextNode = followingEntry.getValue();
                currentPlayTime = DateUtils.parseDateWithPattern(nextNode.getTime(), "yyyyMMdd-HHmmss");
                return nextNode;
            }
        }
        return null;
    }

    /**
     * Accepts the date when it lies within the file's scaled duration, more than 2000 ms before
     * its end, and the file's type string equals the given type number. A 60 s file at 10:00:00
     * accepts 10:00:57 but not 10:00:59.
     */
    private boolean isDateInFile(HisiFileNode fileNode, Date date,int type) {
        Date startTime = DateUtils.parseDateWithPattern(fileNode.getTime(), "yyyyMMdd-HHmmss");
        Date endTime = new Date(startTime.getTime() + fileNode.getDurationWithTimelapse());
        boolean isWithinTimeRange = date.getTime() >= startTime.getTime() && date.getTime() <= endTime.getTime();
        boolean isTypeMatching = String.valueOf(type).equals(fileNode.getType());
        if (endTime.getTime() - date.getTime() > 2000 && isWithinTimeRange && isTypeMatching) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binary search over day groups for the first part that starts strictly after the given time;
     * returns null when no such part exists. It relies on groups and their parts being in
     * ascending order, which setVideoFiles' sort provides for the groups.
     */
    private TimePart findTimePartAt(long endTime) {
        TimePart result = null;
        int low = 0;
        int high = timePartGroups.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            List<TimePart> timeParts = timePartGroups.get(mid).second;
            if (!timeParts.isEmpty()) {
                TimePart currentPart = timeParts.get(0);
                TimePart lastPart = timeParts.get(timeParts.size() - 1);
                // A group whose last part starts at or before the time lies entirely before it, so
                // the search moves right.
                if (lastPart.getStartTime().getTime() > endTime) {
                    // The whole group starts after the time: its first part is the best candidate
                    // so far, and earlier groups may hold a closer one.
                    if (currentPart.getStartTime().getTime() > endTime) {
                        for (TimePart timePart : timeParts) {
                            if (timePart.getStartTime().getTime() > endTime) {
                                result = timePart;
                                break;
                            }
                        }
                        high = mid - 1;
                        continue;
                    } else {
                        // The time falls inside this group, so the first later part in it is the
                        // answer.
                        for (TimePart timePart : timeParts) {
                            if (timePart.getStartTime().getTime() > endTime) {
                                return timePart;
                            }
                        }
                    }
                }
            }
            // Empty groups are treated as lying before the time.
            low = mid + 1;
        }
        return result;
    }

    /**
     * Selects the step, recomputes the cut window around the last seek time and shows the
     * slow-download tip for the last two steps: indices 4 and 5 of the six cut steps, 2 and 3 of
     * the four timelapse steps.
     */
    void applyStep(List<StepSeekBar.Step> barSteps, int stepIndex, int stepSize) {
        currentStep = barSteps.get(stepIndex);
        updateCutSlider(lastSeekDate, currentStep.getValue());
        int stepCount = barSteps.size();
        if (stepCount >= 2 && stepIndex >= stepCount - 2) {
            slowTipText.setVisibility(View.VISIBLE); //显示慢时间轴提示

        } else {
            slowTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Close action of the RS panel: collapses the sheet, which triggers the collapsed-state
     * handling.
     */
    private void closeRsPanel() throws Exception {
        rsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private static void dismissDialog(MessageDialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * Does nothing; it only makes the RS panel consume clicks.
     */
    private static void onVoidClick(View v) {
    }

    /**
     * Adds the player fragment into the camera_preview container through the manager that holds
     * this fragment; commit runs asynchronously. With no manager the player is not attached.
     */
    void attachPlayerFragment() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.camera_preview, player);
            transaction.commit();
        }
    }

    private ThumbnailLayoutListener layoutListener;

    /**
     * Sizes the download sheet like bsHeightView once the preview container has a non-zero height,
     * then removes itself so this happens one time.
     */
    class ThumbnailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            ViewGroup.LayoutParams el = downloadSheet.getLayoutParams();
            if (previewContainer.getHeight() > 0) {
                el.height = bsHeightView.getHeight();
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Asks for confirmation before cancelling a download; the left button only closes the dialog,
     * the right one cancels the task.
     */
    void showDownloadCancelDialog() {
        MessageDialog messageDialog = new MessageDialog(requireContext());
        messageDialog.setMessage(getString(R.string.dc_timeline_download_cancel));
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), (view) -> {
            dismissDialog(messageDialog, view);
        });
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::cancelDownload);
        messageDialog.show();
    }

    /**
     * Close button of the progress dialog, which opens the cancel confirmation rather than
     * cancelling at once.
     */
    private void onDownloadRequest(View view) {
        showDownloadCancelDialog();
    }

    /**
     * Cancelling the progress dialog cancels the running download task, if any.
     */
    private void onDownloadDismiss(DialogInterface dialog) {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * Shows loading, saves the play position and stops playback. With notSwitchImmediate it only
     * reloads for the current camera type; otherwise it picks the next type, updates the RS sheet
     * and reloads.
     */
    public void switchCamera(boolean notSwitchImmediate) {
        showLoading();
        saveCurrentPosition();
        stopPlayer();
        if (notSwitchImmediate) {
            requestReload();
            return;
        }
        // With an inside camera: "0" goes to "2" when the file has a cabin view, else to "1"; "1"
        // goes to "0"; "2" goes to "1" when the file has a rear view, else to "0". currentFile
        // must be set.
        if (deviceActivity.getDashCam().supportInsideCamera()) {
            switch (cameraType) {
                case "0":
                    if (currentFile.haveCabin()) {
                        cameraType = "2";
                    } else {
                        cameraType = "1";
                    }
                    break;
                case "1":
                    cameraType = "0";
                    break;
                case "2":
                    if (currentFile.haveRear()) {
                        cameraType = "1";
                    } else {
                        cameraType = "0";
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Without inside-camera support the type alternates between "0" and "1"; any other
            // value becomes "1".
            cameraType = "0".equals(cameraType) ? "1" : "0";
        }
        // Types "1" and "2" hide the RS sheet and overlay; "0" collapses the sheet so it can be
        // opened again.
        if (cameraType.equals("1") || cameraType.equals("2")) {
            resetRsPanel();
        } else {
            rsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        }
        requestReload();
    }

    /**
     * The toggle stays disabled until updateToggleEnabled re-enables it for a newly played file.
     */
    private void showLoading() {
        showCircleProgress();
        cameraToggleButton.setEnabled(false);//切换video 设置false
    }

    /**
     * Landscape lets the preview fill its parent with no aspect ratio; portrait sets height 0,
     * which ConstraintLayout treats as match-constraint, and copies the thumbnail's ratio so the
     * preview matches the thumbnail.
     */
    public void updateVideoRatio(int orientation) {
        ViewGroup.LayoutParams el = previewContainer.getLayoutParams();
        AppLogger.debugTag("TimeLineAlbumFragment", "updateRatio " + el.toString());
        if (el instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) el;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                lp.dimensionRatio = "";
                lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            } else {
                lp.height = 0;//等比
                lp.dimensionRatio = ((ConstraintLayout.LayoutParams) thumbnailView.getLayoutParams()).dimensionRatio;
            }
        }
        previewContainer.setLayoutParams(el);
    }

    /**
     * Shows the RS panel again when allowed and returns the preview to its portrait ratio.
     */
    public void onVisibleRestored() {
        updateRsPanelVisibility();
        updateVideoRatio(Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Hides the RS panel and lets the preview fill the screen.
     */
    public void hideRsPanelView() {
        //隐藏RsPanelView
        rsPanel.setVisibility(View.GONE);
        updateVideoRatio(Configuration.ORIENTATION_LANDSCAPE);//更新视频view布局
    }

    /**
     * 播放列表中，已经被删除了的视频，进行数据清理
     * */
    public void deleteVideoData(HisiFileNode deletedFile) {
        // Only videoFilesByTime changes here; day groups and timelines keep the entry until the
        // next setVideoFiles.
        if (videoFilesByTime.isEmpty()) {
            return;
        }
        // The node key is the text searched for in file names when partial matching is on.
        String targetFileName = AppConstants.getNodeKey(deletedFile);
        if (targetFileName == null) {
            AppLogger.debug("===> deleteVideoData time == null");
            return;
        }

        // The dashcam decides between partial name matching through the node key and exact name
        // matching.
        boolean enableDmsCam = deviceActivity.getDashCam().deleteLinkBackCam();
        String matchedTimeKey = findMatchingFileTime(deletedFile, targetFileName, enableDmsCam);

        // The match returns the file's time string, which is used as its map key for removal.
        if (matchedTimeKey != null) {
            HisiFileNode removedFile = videoFilesByTime.remove(matchedTimeKey);
            if (removedFile != null) {
                AppLogger.debug("===> \u5220\u9664\u6210\u529f: " + removedFile.getName() +
                        (enableDmsCam ? "  mVideosMap.size():" + videoFilesByTime.size() : ""));
            }
        }
    }

    /**
     * Returns the time of the first file in map iteration order whose name contains the key
     * (partial mode) or equals the deleted file's name (exact mode); null when none matches.
     */
    private String findMatchingFileTime(HisiFileNode deletedFile, String targetFileName, boolean enableDmsCam) {
        for (HisiFileNode file : videoFilesByTime.values()) {
            boolean isMatch = enableDmsCam
                    ? file.getName().contains(targetFileName)  // 支持部分匹配
                    : file.getName().equals(deletedFile.getName());  // 精确匹配
            if (isMatch) {
                return file.getTime();
            }
        }
        return null;
    }

}
