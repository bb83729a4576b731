/*
 * Displays one device alarm as a map of where it happened, with the alarm's video or picture above
 * it when there is one, and lets the user cycle through camera attachments, export media and
 * delete the alarm. onCreate parses the alarm from its JSON argument and reads its coordinates,
 * and createView binds the views and sizes the map area. onMapReady then picks the media path:
 * cloud file details for alarms with attachments (loadCloudFiles, then applyFileDetails), the
 * alarm's own URLs otherwise (refreshMediaView), or an emptied map when there is no alarm. Both
 * media paths end in updateActions, which sets the action button and fills the address.
 * currentAttachmentKey and fileDetails are shared by display, attachment switching, photo viewing
 * and download building, and the more button opens a popup offering export through
 * CloudDownloadTask or deletion through the host activity.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.utils.CameraNamesKt;
import com.mibetro.dashcam.utils.CameraPosition;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.interactor.dashcamApi.DevicePositionService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.MapUtils;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.CloudDownloadTask;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.UnitManager;
import com.mibetro.midrive.download.file.LocalFileStore;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.MediaControllerNew;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import analytics.AppConstants;

import callback.ResponseCallback2;

import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.GeocodeCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

/**
 * 设备报警详情页面
 */
public class DeviceAlarmDetailFragment extends BaseFragment implements View.OnClickListener, VideoPlayerCallback, MapReadyListener {
    /**
     * Argument keys written by newInstance and read back in onCreate; the first holds the alarm as
     * a JSON string.
     */
    private static final String EXTRA_DETAIL_STR = "extra_detail_str";
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * Map fragment, created and added by initMap, which updateMapLayout calls during bindViews.
     */
    private BaseMapFragment map;
    private SimpleDateFormat dateFormat;

    private View statusBarPad;
    private View titleContainer;
    private ImageView returnButton;
    private TextView titleView;
    private ImageView moreButton;

    /**
     * Export/delete popup; showExportPopup toggles it, and onDestroy dismisses it if it is still
     * showing.
     */
    PopupWindow popupWindow;

    private TextView uploadTip;

    private View noFileView;
    private TextView noFileText;
    private ImageView noFileImage;
    private ImageView noFileChangeButton;

    /**
     * The mapPad's own params object, changed in place and reapplied; its height is the media area
     * height plus the status bar pad height.
     */
    private ViewGroup.LayoutParams mapLayoutParams;
    private View mapPad;
    private View locationButton;

    private ImageView zoomUpButton;
    private ImageView zoomDownButton;

    private View mapView;
    private View locationBtnRef;
    private View optionAreaRef;
    /**
     * Global layout listener attached once in onMapReady and removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private View optionArea;

    private TextView locationDes;
    private TextView locationSubDes;
    private TextView locationUpdate;
    private TextView actionButton;

    /**
     * Alarm coordinates parsed in loadCoordinates; they stay 0 when absent or unparsable, and (0,
     * 0) is treated as no location by hasCoordinates.
     */
    private double latitude;
    private double longitude;

    private DeviceAlarm alarm;

    /**
     * Display width in pixels, read in onCreate; media areas are sized to 9/16 of it.
     */
    private int screenWidth;

    /**
     * Created on the first picture load and reused for later loads, which only update its size and
     * bitmap.
     */
    private ImageView coverImage;

    private ImageView titleBgView;

    private String titleText;
    private DashCam dashCam;

    private CloudDownloadTask downloadManager;

    /**
     * Null until cloud details load; each pair holds the attachment's sort key and its detail,
     * kept in ascending sort-key order.
     */
    private List<Pair<Integer, CloudGalleryFileDetail>> fileDetails;

    /**
     * Rebuilt by refreshDownloadList on every press of the more button; each pair's first value is
     * a sort key (1 front, 2 inner, 3 rear in downloadSelected) or 0 for the alarm's direct media
     * URL.
     */
    List<Pair<Integer, DownloadInfo>> downloadList = new ArrayList<>();

    ProgressDialog progressView;

    /**
     * Key of the attachment now shown; applyFileDetails and switchToNextAttachment replace the
     * default.
     */
    private String currentAttachmentKey = "front_video";

    /**
     * Set in applyFileDetails from the first (lowest sort key) detail's file type, where 1 means
     * video.
     */
    boolean isVideo;

    private FrameLayout videoContainer;

    private AbstractVideoPlayer videoPlayer;

    /**
     * Last render size reported by the player's measure listener; adjustVideoLayout reads it.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Set by refreshMediaView: the picture URL for type 106, otherwise the video URL. It is the
     * single download source when no file details were loaded.
     */
    private String mediaUrl;
    MediaControllerNew mediaController;
    /**
     * Button that cycles to the next attachment; playVideo creates a new one each call, while
     * loadPictureCover creates one only if none exists.
     */
    ImageView fullChangeButton;

    List<LocalMediaItem> localMediaItems = new ArrayList<>();



    /**
     * Two-step lookup: first the attachment whose key matches, then the file detail whose file id
     * equals that attachment's userspace file id. It returns null if either step finds nothing,
     * and it iterates both alarm attachments and fileDetails, so both must be non-null.
     */
    private CloudGalleryFileDetail findFileDetailByKey(String currentAttachmentKey) {
        DeviceAlarm.Attachment currentAttachment = null;
        for (DeviceAlarm.Attachment attachment : alarm.getAttachmentList()) {
            if (attachment.getKey().equals(currentAttachmentKey)) {
                currentAttachment = attachment;
                break;
            }
        }
        CloudGalleryFileDetail currentDetail = null;
        if (currentAttachment != null) {
            for (Pair<Integer, CloudGalleryFileDetail> pair : fileDetails) {
                if (pair.second.getFileId() != null && pair.second.getFileId().equals(currentAttachment.getUserspaceFileId())) {
                    currentDetail = pair.second;
                    break;
                }
            }
        }
        return currentDetail;
    }

    /**
     * Picks the status text from the file's age on the cloud clock. Example: created 12 minutes
     * ago with a zero cloudTimeDelta gives 720000 ms, which is at least 600000 (10 minutes), so
     * the wait text is used. A null detail keeps the uploading text.
     */
    private String uploadStatusText(CloudGalleryFileDetail detail) {
        String text = getString(R.string.dc_alarm_uploading);
        if (detail != null) {
            detail.getFileStatus().intValue();
            if (System.currentTimeMillis() - detail.getCreateTimestamp() + AppConstants.cloudTimeDelta >= 10 * 60 * 1000) {
                text = getString(R.string.dc_alarm_upload_wait);
            } else {
                text = getString(R.string.dc_alarm_uploading);
            }
        }
        return text;
    }

    /**
     * Reached when a position request fails with error 503403; the activation screen receives the
     * alarm's device id.
     */
    private void openActivePlugin() {
        Intent intent = new Intent(getContext(), ActivePluginActivity.class);
        intent.putExtra("deviceId", alarm.getDeviceId());
        _mActivity.startActivity(intent);
    }

    /**
     * Copies the alarm's device id, channel, module and type into a TrackDeviceInfo and opens the
     * track screen with the fetched position. Nothing happens when the alarm or its device id is
     * null.
     */
    private void openLocationTrack(DevicePosition devicePosition) {
        if (null != alarm && null != alarm.getDeviceId()) {
            TrackDeviceInfo trackDeviceInfo = new TrackDeviceInfo();
            trackDeviceInfo.setDeviceId(alarm.getDeviceId());
            trackDeviceInfo.setChannel(alarm.getDeviceChannel());
            trackDeviceInfo.setModule(alarm.getDeviceModule());
            trackDeviceInfo.setType(alarm.getDeviceType());
            Intent intent = new Intent(getContext(), LocationTrackActivity.class);
            intent.putExtra("device_brief", devicePosition);
            intent.putExtra("track_device", trackDeviceInfo);
            _mActivity.startActivity(intent);
        }
    }

    /**
     * Registers this fragment as map callback before adding the map into R.id.map, so onMapReady
     * fires for this instance and drives all media loading.
     */
    private void initMap() {
        map = BaseApplication.fromContext(_mActivity).getMapManager().getDMapView(_mActivity);
        map.setMapCallback(this);
        getChildFragmentManager().beginTransaction().add(R.id.map, map).commit();
    }

    /**
     * Used when there is no alarm or the cloud file request errors: hides the media, more button,
     * upload tip and option area, and clears the map.
     */
    private void hideMapViews() {
        videoContainer.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        uploadTip.setVisibility(View.GONE);
        optionArea.setVisibility(View.GONE);
        map.clearMap();
    }

    /**
     * Sizes the map pad for alarms without attachments. Only types that have displayable media get
     * an offset: 103/107 with sync of at least 1 and a video URL, 101 additionally needing event
     * status 3, and 106 with a picture URL. Alarms with attachments keep offset 0 here, and
     * loadPictureCover enlarges the pad later.
     */
    private void updateMapLayout() {
        int offset = 0;
        if (alarm != null && (alarm.getAttachmentList() == null || alarm.getAttachmentList().size() <= 0)) {
            if (103 == alarm.getAlramType() || 107 == alarm.getAlramType()) {
                if (alarm.getQiniuSychronized() != null && alarm.getQiniuSychronized() >= 1 && !TextUtils.isEmpty(alarm.getVideoUrl())) {
                    // Example: screenWidth 1080 and a container top of 200 give 9720 / 16 = 607
                    // (integer division) plus 200, so 807 px above the status bar pad.
                    offset = screenWidth * 9 / 16 + videoContainer.getTop();
                }
            } else if (101 == alarm.getAlramType()) {
                if (alarm.getEventStatus() != null && alarm.getEventStatus() == 3 && alarm.getQiniuSychronized() != null && alarm.getQiniuSychronized() >= 1 && !TextUtils.isEmpty(alarm.getVideoUrl())) {
                    offset = screenWidth * 9 / 16 + videoContainer.getTop();
                }
            } else if (106 == alarm.getAlramType()) {
                if (!TextUtils.isEmpty(alarm.getPictureUrl())) {
                    offset = screenWidth * 9 / 16 + videoContainer.getTop();
                }
            }
        }
        mapLayoutParams.height = offset + statusBarPad.getHeight();
        mapPad.setLayoutParams(mapLayoutParams);
        // With no media area, the title bar switches to the map-style background.
        if (offset == 0) {
            titleBgView.setImageResource(R.drawable.dc_bg_map_title_bar);
        }
        // Runs after the pad is sized, so the map fragment is added into an already measured
        // layout.
        initMap();
    }

    private void loadPictureCover(String mainUrl) {
        // The bitmap arrives asynchronously, so the callback first checks whether the fragment
        // still has a context.
        ImageUtils2.loadUrlIntoBitmap(_mActivity, mainUrl, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (getContext() == null) {
                    return;
                }
                if (bitmap != null) {
                    // Keeps the picture's aspect ratio at full screen width. Example: a 1920x1080
                    // bitmap on a 1080 px screen gives 1080 * 1080 / 1920 = 607 px.
                    int height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
                    ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(screenWidth, height);
                    if (coverImage == null) {
                        coverImage = new ImageView(_mActivity);
                        videoContainer.addView(coverImage, p);
                    } else {
                        coverImage.setLayoutParams(p);
                    }
                    // The map pad always gets the 9/16 height, whatever the picture's own aspect
                    // ratio.
                    mapLayoutParams.height = screenWidth * 9 / 16 + videoContainer.getTop();
                    mapPad.setLayoutParams(mapLayoutParams);
                    coverImage.setClickable(true);
                    coverImage.setImageBitmap(bitmap);
                    coverImage.setOnClickListener(viewClickListener);
                    titleBgView.setBackgroundColor(ContextCompat.getColor(getContext(), com.mibetro.midrive.base.R.color.white));
                    // The switch button is only added when there is more than one attachment. It
                    // is added at most once, but its listener is set again on each load.
                    if (alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 1) {
                        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        if (fullChangeButton == null) {
                            fullChangeButton = new ImageView(requireContext());
                            fullChangeButton.setPadding(0, 0, DensityUtils.dip2px(15), 0);
                            fullChangeButton.setImageResource(R.drawable.dc_ic_main_full_change);
                            videoContainer.addView(fullChangeButton, buttonParams);
                        }
                        fullChangeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchToNextAttachment();
                            }
                        });
                    }
                }
            }
        });
    }

    private void playRemoteDetail(CloudGalleryFileDetail detail) {
        // Reuses the player from playVideo, so it needs a prior playVideo call.
        videoPlayer.play(detail.getMainUrl(), null);
    }


    private void playVideo(String videoUrl) {
        // Builds a new player fragment on every call and hosts it in undetermined_container. The
        // media controller carries the attachment switch button as a tool view, visible only with
        // more than one attachment.
        videoPlayer = VideoPlayerFactory.create();
        videoPlayer.setMediaUrl(videoUrl, null);
        mediaController = new MediaControllerNew(getActivity());
        fullChangeButton = new ImageView(requireContext());
        fullChangeButton.setPadding(0, 0, DensityUtils.dip2px(15), 0);
        fullChangeButton.setImageResource(R.drawable.dc_ic_main_full_change);
        mediaController.setToolViews(fullChangeButton);
        if (alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 1) {
            fullChangeButton.setVisibility(View.VISIBLE);
        } else {
            fullChangeButton.setVisibility(View.GONE);
        }
        videoPlayer.setMediaController(mediaController);
        videoPlayer.setVideoPalyerActivity(this);
        videoPlayer.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int w, int h) {
                // Resizes the no-file overlay only when the reported render size actually changes.
                if (w != videoWidth || h != videoHeight) {
                    videoWidth = w;
                    videoHeight = h;
                    adjustVideoLayout();
                }
            }
        });
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.add(R.id.undetermined_container, videoPlayer);
        t.commit();
        moreButton.setVisibility(View.VISIBLE);
        titleBgView.setBackgroundColor(ContextCompat.getColor(requireContext(), com.mibetro.midrive.base.R.color.white));

        fullChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNextAttachment();
            }
        });
    }

    /**
     * In portrait the no-file overlay takes the measured video size. In landscape it fills its
     * parent.
     */
    void adjustVideoLayout() {
        ViewGroup.LayoutParams p = noFileView.getLayoutParams();
        ViewGroup.LayoutParams imageP = noFileImage.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            p.width = videoWidth;
            p.height = videoHeight;
            imageP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Action button handler for alarm types 102 and 109, set in updateActions.
     */
    private final View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestTrackDevice();
        }
    };

    /**
     * Action button handler for all other alarm types.
     */
    private final View.OnClickListener navigateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCarRoute();
        }
    };

    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps on the cover are dropped by ClickGuard, so the photo screen opens
            // once.
            if (ClickGuard.isRapidClick()) return;
            openPhotoActivity();
        }
    };

    /**
     * Looks up and wires the views, then sizes the map area; the no-file overlay views are bound
     * after that, which is fine because only later callbacks use them.
     */
    private void bindViews(View view, Bundle savedInstanceState) {
        statusBarPad = view.findViewById(R.id.pad);
        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.setClickable(true);
        // Replaces the view-wide lookup with the pad inside the title container, and
        // adjustTitleHeight resizes that pad.
        statusBarPad = titleContainer.findViewById(R.id.pad);
        returnButton = titleContainer.findViewById(R.id.title_bar_return);
        titleView = titleContainer.findViewById(R.id.title_bar_title);
        moreButton = titleContainer.findViewById(R.id.title_bar_more);
        titleBgView = titleContainer.findViewById(R.id.title_bg);
        uploadTip = view.findViewById(R.id.upload_tip);
        mapPad = view.findViewById(R.id.map_pad);
        mapLayoutParams = mapPad.getLayoutParams();
        locationButton = view.findViewById(R.id.location);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.moveToCurrentLocation();
            }
        });
        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);
        optionArea = view.findViewById(R.id.option_area);
        optionArea.setClickable(true);
        locationDes = view.findViewById(R.id.location_des);
        locationSubDes = view.findViewById(R.id.location_sub_des);
        locationUpdate = view.findViewById(R.id.location_update);
        actionButton = view.findViewById(R.id.action);
        actionButton.setOnClickListener(this);
        videoContainer = view.findViewById(R.id.undetermined_container);

        returnButton.setOnClickListener(this);
        titleView.setText(titleText);
        moreButton.setImageResource(com.mibetro.midrive.base.R.drawable.ic_home_more);
        moreButton.setOnClickListener(this);

        // Must come after statusBarPad, titleBgView, mapPad with its params, and videoContainer
        // are bound, since it reads them; it also creates the map fragment.
        updateMapLayout();

        // The navigation/track button is shown only when the device supports route navigation.
        actionButton.setVisibility(dashCam != null && dashCam.supportNavRoute() ? View.VISIBLE : View.GONE);
        noFileView = view.findViewById(R.id.dc_no_file);
        noFileText = view.findViewById(R.id.dc_no_file_text);
        noFileImage = view.findViewById(R.id.dc_no_file_img);
        noFileChangeButton = view.findViewById(R.id.dc_no_file_change);
        noFileChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNextAttachment();
            }
        });
        mapView = view.findViewById(R.id.map);
        // Kept so onMapReady can attach the layout listener and onDestroyView can detach it with
        // the same views.
        locationBtnRef = locationButton;
        optionAreaRef = optionArea;
    }

    /**
     * Statuses 2, 3 and 0 count as ready. Status 0 is then shown as an upload-in-progress state
     * rather than played.
     */
    private boolean isFileReady(CloudGalleryFileDetail detail) {
        return detail != null && detail.getFileStatus() != null && (detail.getFileStatus().intValue() == 2 || detail.getFileStatus() == 3 || detail.getFileStatus() == 0);
    }

    /**
     * Returns the first ready detail in sort-key order, so the lowest-keyed camera wins. It
     * returns null when the list is null, empty or has no ready entry.
     */
    public CloudGalleryFileDetail findReadyDetail() {
        if (fileDetails != null && fileDetails.size() > 0) {
            for (Pair<Integer, CloudGalleryFileDetail> pair : fileDetails) {
                if (!isFileReady(pair.second)) {
                    continue;
                }
                return pair.second;
            }
        }
        return null;
    }

    /**
     * Makes the title's pad exactly as tall as the status bar; it runs from lazyInit.
     */
    private void adjustTitleHeight() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarPad.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(_mActivity);
        statusBarPad.setLayoutParams(layoutParams);
    }

    @Override
    public String translate(String option) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Back in the title bar pops through the activity, and more first rebuilds the download
        // list.
        if (v.getId() == R.id.title_bar_return) {
            _mActivity.onBackPressedSupport();
        } else if (v.getId() == R.id.title_bar_more) {
            refreshDownloadList();
            // With nothing downloadable, the popup is not shown at all, its delete entry included.
            if (downloadList.isEmpty()) {
                return;
            }
            showExportPopup();
        }
    }

    private void openCarRoute() {
        ((CustomActivity) _mActivity).requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                Bundle b = new Bundle();
                b.putDouble("latitude", latitude);
                b.putDouble("longitude", longitude);
                RouterUtils.navigate("/app/carroute", _mActivity, b);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {


            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestTrackDevice() {
        ((BaseActivity) _mActivity).showProgressDialog();
        new DevicePositionService(getContext(), new ResponseCallback2<DevicePosition>() {

            @Override
            public void onError(int errorCode, String message) {
                ((BaseActivity) _mActivity).hideProgressDialog();
                if (errorCode == 503403) {
                    openActivePlugin();
                } else {
                    ((BaseActivity) _mActivity).showSnack(message);
                }
            }

            @Override
            public void onResponse(DevicePosition response) {
                ((BaseActivity) _mActivity).hideProgressDialog();
                if (response != null) {
                    openLocationTrack(response);
                }
            }
        }).requestDevicePosition(alarm.getDeviceId());
    }

    private void applyFileDetails() {
        CloudGalleryFileDetail currentDetail = null;
        if (fileDetails != null && fileDetails.size() > 0) {
            // The video/picture mode is fixed once, from the first detail, and applies to every
            // later attachment switch.
            isVideo = fileDetails.get(0).second.getFileType() != null && fileDetails.get(0).second.getFileType().intValue() == 1;
            //find first ready file.
            currentDetail = findReadyDetail();
            if (currentDetail != null) {
                DeviceAlarm.Attachment attachment = findAttachmentFor(currentDetail);
                if (currentDetail.getFileStatus().intValue() == 0) {
                    showNoFileState(true, currentDetail);
                } else if (!TextUtils.isEmpty(currentDetail.getMainUrl())) {
                    if (isVideo) {
                        playVideo(currentDetail.getMainUrl());
                    } else {
                        loadPictureCover(currentDetail.getMainUrl());
                    }
                }
                // The key is updated even when an empty main URL left nothing displayed.
                if (attachment != null) {
                    currentAttachmentKey = attachment.getKey();
                }
            } else {
                showNoFileState(false, currentDetail);
            }
        } else {
            showNoFileState(false, currentDetail);
        }
        // Reached on every path, so the action button and address are always refreshed.
        updateActions();
    }

    /**
     * Returns the attachment after the one keyed by currentAttachmentKey, wrapping at the end.
     * Example: keys [a, b, c] with current c gives index 2; 3 is not below 3, so it returns a. It
     * returns null when the current key is not found, and it needs a non-null attachment list.
     */
    DeviceAlarm.Attachment getCurrentAttachment() {
        List<DeviceAlarm.Attachment> lists = alarm.getAttachmentList();
        int index = -1;
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getKey().equals(currentAttachmentKey)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            return lists.get((index + 1) < lists.size() ? (index + 1) : 0);
        }
        return null;
    }

    private void switchToNextAttachment() {
        // Advances to the next attachment and matches its file detail. It reads fileDetails, so
        // the cloud details must already have loaded.
        DeviceAlarm.Attachment currentAttachment = getCurrentAttachment();
        if (currentAttachment == null) {
            return;
        }
        CloudGalleryFileDetail currentDetail = null;
        for (Pair<Integer, CloudGalleryFileDetail> pair : fileDetails) {
            if (pair.second.getFileId() != null && pair.second.getFileId().equals(currentAttachment.getUserspaceFileId())) {
                currentDetail = pair.second;
                break;
            }
        }
        // The current key moves even when no detail matched, so the next switch continues from
        // this attachment.
        currentAttachmentKey = currentAttachment.getKey();
        AppLogger.debug("===> 文件上传状态 status:" + (currentDetail != null ? currentDetail.getFileStatus() : null));
        // Status 0 shows the upload text on the overlay. Any other known status except 99 plays or
        // loads the file, and a missing detail, a null status or 99 shows the deleted text.
        if (currentDetail != null && currentDetail.getFileStatus() != null && currentDetail.getFileStatus() == 0) {
            noFileView.setVisibility(View.VISIBLE);
            noFileText.setText(uploadStatusText(currentDetail));
        } else if (currentDetail != null && currentDetail.getFileStatus() != null && currentDetail.getFileStatus() != 99) {
            noFileView.setVisibility(View.GONE);
            // For video, the controller is hidden, playback stops and a fresh texture render is
            // set before the new file plays 200 ms later via mSafeHandler. This path needs the
            // player and controller from playVideo.
            if (isVideo) {
                mediaController.setVisibility(View.GONE);
                videoPlayer.stop();
                videoPlayer.setNewTextureViewRender();
                CloudGalleryFileDetail finalCurrentDetail = currentDetail;
                mSafeHandler.postDelayed(() -> playRemoteDetail(finalCurrentDetail), 200);
            } else {
                loadPictureCover(currentDetail.getMainUrl());
            }
        } else {
            noFileView.setVisibility(View.VISIBLE);
            noFileText.setText(R.string.dc_alarm_file_delete);
        }
    }

    private void updateActions() {
        // Types 102 and 109 get the track action; every other type gets navigation to the alarm
        // location.
        if (102 == alarm.getAlramType() || 109 == alarm.getAlramType()) {
            actionButton.setText(getString(R.string.dc_track));
            actionButton.setOnClickListener(trackClickListener);
        } else {
            actionButton.setText(getString(R.string.dc_loaction_track_nav));
            actionButton.setOnClickListener(navigateClickListener);
        }
        // With coordinates, the address fills in asynchronously from reverse geocoding. If the
        // request throws synchronously, the texts come from an empty DeviceInfo instead.
        if (hasCoordinates()) {
            GeocodeManager geocodeManager = BaseApplication.fromContext(_mActivity).getMapManager().getGeocodeManager(_mActivity);
            try {
                geocodeManager.reverseGeocode(latitude, longitude,
                        new GeocodeCallback() {
                            @Override
                            public void onResult(DeviceInfo deviceInfo) {
                                String address = SystemUtils.getLocationAddress(_mActivity, deviceInfo);
                                String subText = SystemUtils.getLocationDescription(_mActivity, deviceInfo);
                                locationDes.setText(address);
                                locationSubDes.setText(subText);
                            }
                        });
            } catch (Exception e) {
                AppLogger.error("DeviceAlarmDetailFragment queryByGsp fail", e);
                DeviceInfo deviceInfo = new DeviceInfo();
                String address = SystemUtils.getLocationAddress(_mActivity, deviceInfo);
                String subText = SystemUtils.getLocationDescription(_mActivity, deviceInfo);
                locationDes.setText(address);
                locationSubDes.setText(subText);
            }
            drawLocationMarker();
            actionButton.setEnabled(true);
        } else {
            locationDes.setText(getString(R.string.dc_location_unknow));
            locationSubDes.setText("");
            // Without coordinates there is nothing to navigate to or track, so the button is
            // disabled and the map cleared.
            actionButton.setEnabled(false);
            map.clearMap();
        }
        // A missing create time leaves the update line empty.
        locationUpdate.setText(alarm.getCreateTime() != null ? DateUtils.formatTimestamp(getContext(), alarm.getCreateTime()) : "");
    }

    private boolean hasCoordinates() {
        // Unset coordinates stay at 0, so (0, 0) doubles as no location, and a real point at
        // exactly 0,0 is also treated as missing.
        return !(latitude == 0d && longitude == 0d);
    }

    /**
     * Builds a 40x48 dp marker background with an 18 dp car icon inset 11 dp from its left, top
     * and right.
     */
    private void drawLocationMarker() {
        FrameLayout markerContainer = new FrameLayout(_mActivity);
        markerContainer.setBackground(ContextCompat.getDrawable(_mActivity, R.mipmap.dc_bg_remote_park_mark));
        markerContainer.setLayoutParams(new ViewGroup.LayoutParams((int) DensityUtils.dpToPx(getResources(), 40f), (int) DensityUtils.dpToPx(getResources(), 48f)));
        ImageView markerView = new ImageView(_mActivity);
        markerView.setImageDrawable(ContextCompat.getDrawable(_mActivity, R.mipmap.dc_ic_remote_park_default_car));
        int markerSize = (int) DensityUtils.dpToPx(getResources(), 18f);
        ViewGroup.MarginLayoutParams markMP = new FrameLayout.LayoutParams(markerSize, markerSize);
        int margin = (int) DensityUtils.dpToPx(getResources(), 11f);
        markMP.setMargins(margin, margin, margin, 0);
        markerView.setLayoutParams(markMP);
        markerContainer.addView(markerView);
        // Fence alarms (102/109) parse the alarm body as a DeviceFence and draw its circle. The
        // radius is converted to kilometres with UnitManager, falling back to kilometres when the
        // unit is not found, and rounded with Math.round, so 1.5 becomes 2.
        if (alarm.getAlramType() == 102 || alarm.getAlramType() == 109) {
            DeviceFence fence = JSON.parseObject(alarm.getBody(), DeviceFence.class);
            map.addMarker(latitude, longitude, markerContainer, false);
            map.drawCircle(fence.getCoordinatesLat(), fence.getCoordinatesLng(), ((int) Math.round(UnitManager.INSTANCE.convertUnit(fence.getRadius(), UnitManager.UnitType.Companion.findUnitOrDefault(fence.getRadiusUnit(), UnitManager.UnitType.KILOMETER), UnitManager.UnitType.KILOMETER))), null, -1, ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        } else {
            map.addMarker(latitude, longitude, markerContainer, true);
            // Non-fence alarms also switch the title bar to the map-style background.
            titleBgView.setImageResource(R.drawable.dc_bg_map_title_bar);
        }
    }

    /**
     * Media path for alarms without attachments, using the alarm's own URLs; its branches mirror
     * the ones updateMapLayout used for sizing.
     */
    private void refreshMediaView() {
        mediaUrl = alarm.getAlramType() == 106 ? alarm.getPictureUrl() : alarm.getVideoUrl();
        if (103 == alarm.getAlramType() || 107 == alarm.getAlramType()) {
            // A synced alarm with an empty video URL changes nothing here. An unsynced one hides
            // the media area and shows the upload tip.
            if (alarm.getQiniuSychronized() != null && alarm.getQiniuSychronized() >= 1) {
                if (!TextUtils.isEmpty(alarm.getVideoUrl())) {
                    playVideo(alarm.getVideoUrl());
                }
            } else {
                videoContainer.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                uploadTip.setText(alarm.getUploadTipText(getContext()));
                uploadTip.setVisibility(View.VISIBLE);
            }
        } else if (101 == alarm.getAlramType()) {
            // Only event status 3 can play. With status 3 but no sync, the tip is shown while the
            // video container stays visible.
            if (alarm.getEventStatus() != null && alarm.getEventStatus() == 3) {
                if (alarm.getQiniuSychronized() != null && alarm.getQiniuSychronized() >= 1) {
                    if (!TextUtils.isEmpty(alarm.getVideoUrl())) {
                        playVideo(alarm.getVideoUrl());
                    }
                } else {
                    moreButton.setVisibility(View.GONE);
                    uploadTip.setText(alarm.getUploadTipText(getContext()));
                    uploadTip.setVisibility(View.VISIBLE);
                }
            } else {
                videoContainer.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                uploadTip.setText(alarm.getUploadTipText(getContext()));
                uploadTip.setVisibility(View.VISIBLE);
            }
        } else if (106 == alarm.getAlramType()) {
            // Pictures need both a sync count of at least 1 and a non-empty URL; otherwise the
            // upload tip is shown.
            if (alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                moreButton.setVisibility(View.GONE);
                uploadTip.setText(alarm.getUploadTipText(getContext()));
                uploadTip.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(alarm.getPictureUrl())) {
                loadPictureCover(alarm.getPictureUrl());
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
                uploadTip.setText(alarm.getUploadTipText(getContext()));
                uploadTip.setVisibility(View.VISIBLE);
            }
        } else if (102 == alarm.getAlramType()) {
            moreButton.setVisibility(View.GONE);
        } else if (109 == alarm.getAlramType()) {
            moreButton.setVisibility(View.GONE);
        }
        updateActions();
    }

    /**
     * Hides the media area and more button and shows a text in the upload tip. showBtn with a
     * detail selects the age-based upload text; otherwise the deleted text is shown.
     */
    void showNoFileState(boolean showBtn, CloudGalleryFileDetail detail) {
        videoContainer.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        String text;
        if (showBtn && detail != null) {
            text = uploadStatusText(detail);
        } else {
            text = getString(R.string.dc_alarm_file_delete);
        }
        uploadTip.setText(text);
        uploadTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayError() {
        // A snack appears only when the network is down; other playback errors are silent.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // The player gets the first chance to consume back. Otherwise the activity handles it, and
        // the method always reports the press as handled.
        if (videoPlayer != null) {
            if (videoPlayer.onBackPressed()) {
                return true;
            }
        }
        _mActivity.onBackPressedSupport();
        return true;
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // true restores the windowed portrait layout with title, options, location and zoom
        // controls; false goes fullscreen in landscape with all of them hidden.
        if (visible) {
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            // Clears FLAG_FULLSCREEN while keeping the other window flags.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            _mActivity.getWindow().setAttributes(lp);
            _mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            exitFullscreen();
            titleContainer.setVisibility(View.VISIBLE);
            optionArea.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
            zoomDownButton.setVisibility(View.VISIBLE);
            zoomUpButton.setVisibility(View.VISIBLE);
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _mActivity.getWindow().setAttributes(lp);
            _mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            enterFullscreen();
            titleContainer.setVisibility(View.GONE);
            optionArea.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
            zoomDownButton.setVisibility(View.GONE);
            zoomUpButton.setVisibility(View.GONE);
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void enterFullscreen() {
        // ORs immersive-sticky and hide-navigation into the current UI flags, so flags already set
        // stay on.
        int mUIFlag = _mActivity.getWindow().getDecorView().getSystemUiVisibility();
        int mUINewUiFlag =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //隐藏虚拟按键(导航栏)
        mUIFlag |= mUINewUiFlag;
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
    }

    public void exitFullscreen() {
        int mUIFlag = _mActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Clears only the two bits set by enterFullscreen.
        mUIFlag &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // 显示
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container and returns container, so
        // bindViews searches within it.
        View view = inflater.inflate(R.layout.dc_fragment_alarm_detail, container);
        bindViews(view, savedInstanceState);
    }

    @Override
    public void onMapReady() {
        // Zoom buttons are bound on every map ready. The layout listener is attached only while
        // none is held, and onDestroyView clears it.
        map.bindZoomButtons(zoomUpButton, zoomDownButton);
        if (layoutListener == null && map != null && mapView != null && locationBtnRef != null) {
            layoutListener = MapUtils.attachLayoutListener(map, mapView, locationBtnRef, -10f, true, optionAreaRef);
        }
        // Attachments mean cloud details, a bare alarm means its direct URLs, and a missing alarm
        // (empty argument) empties the map.
        if (alarm != null && alarm.getAttachmentList() != null && !alarm.getAttachmentList().isEmpty()) {
            loadCloudFiles();
        } else if (alarm != null) {
            refreshMediaView();
        } else {
            hideMapViews();
        }
    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Status bar height is applied here, after the title views are bound.
        adjustTitleHeight();
    }

    private void openPhotoActivity() {
        String path = "";
        // With cloud details and attachments, the path is the current attachment's main URL, with
        // no fallback if that is missing. Otherwise the alarm's picture URL is used, and an empty
        // path opens nothing.
        if (fileDetails != null && fileDetails.size() > 0 && alarm != null && alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 0) {
            CloudGalleryFileDetail fileDetail = findFileDetailByKey(currentAttachmentKey);
            if (fileDetail != null && !TextUtils.isEmpty(fileDetail.getMainUrl())) {
                path = fileDetail.getMainUrl();
            }
        } else if (alarm != null && !TextUtils.isEmpty(alarm.getPictureUrl())) {
            path = alarm.getPictureUrl();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent i = new Intent(getContext(), DeviceAlarmPhotoActivity.class);
        i.putExtra("extra_url", path);
        _mActivity.startActivity(i);
    }


    /**
     * Pairs each file detail with every attachment sharing its file id and keeps only status 2 or
     * 3 with both a URL and a size. Status 0, which isFileReady accepts, is excluded. The local
     * list shadows the field, and refreshDownloadList assigns the result to it.
     */
    List<Pair<Integer, DownloadInfo>> buildDownloadList() {
        List<Pair<Integer, DownloadInfo>> downloadList = new ArrayList<>();
        List<DeviceAlarm.Attachment> attachments = alarm.getAttachmentList();
        for (Pair<Integer, CloudGalleryFileDetail> pair : fileDetails) {
            for (DeviceAlarm.Attachment attachment : attachments) {
                if (attachment.getUserspaceFileId().equals(pair.second.getFileId())) {
                    if (pair.second.getFileStatus() == null || (!(pair.second.getFileStatus() == 3 || pair.second.getFileStatus() == 2))) {
                        continue;
                    }
                    if (pair.second.getMainUrl() == null || pair.second.getMainSize() == null) {
                        continue;
                    }
                    DownloadInfo info = new DownloadInfo();
                    info.url = pair.second.getMainUrl();
                    info.fileSize = pair.second.getMainSize();
                    // The sort key travels with each entry so downloadSelected can name it by
                    // camera.
                    int sort = DeviceAlarm.Attachment.getSortKey(attachment.getKey());
                    downloadList.add(new Pair<>(sort, info));
                }
            }
        }
        return downloadList;
    }

    private void loadCloudFiles() {
        // The spinner is hidden in both callbacks. Without the IConfigProvide service the activity
        // finishes.
        showCircleProgress();
        IConfigProvide iConfigProvide = RouterUtils.getService(IConfigProvide.class);
        if (iConfigProvide == null) {
            _mActivity.finish();
            return;
        }
        List<String> fileIds = new ArrayList<>();
        // Requests details for every attachment's userspace file id in one call.
        for (DeviceAlarm.Attachment attachment : alarm.getAttachmentList()) {
            fileIds.add(attachment.getUserspaceFileId());
        }
        addDisposable(iConfigProvide.getCloudGalleryFileDetails(fileIds).subscribe(new io.reactivex.functions.Consumer<MaiCommonResult<List<CloudGalleryFileDetail>>>() {
            @Override
            public void accept(MaiCommonResult<List<CloudGalleryFileDetail>> body) throws Exception {
                hideCircleProgress();
                if (body.isSuccess()) {
                    fileDetails = new ArrayList<>();
                    // Details matching no attachment are dropped; the rest are keyed by their
                    // attachment's sort key and sorted ascending, so index 0 is the lowest key.
                    for (CloudGalleryFileDetail detail : body.resultBodyObject) {
                        DeviceAlarm.Attachment attachment = findAttachmentFor(detail);
                        if (attachment != null) {
                            fileDetails.add(new Pair<>(DeviceAlarm.Attachment.getSortKey(attachment.getKey()), detail));
                        }
                    }
                    Collections.sort(fileDetails, new Comparator<Pair<Integer, CloudGalleryFileDetail>>() {
                        @Override
                        public int compare(Pair<Integer, CloudGalleryFileDetail> o1, Pair<Integer, CloudGalleryFileDetail> o2) {
                            return o1.first.compareTo(o2.first);
                        }
                    });
                    applyFileDetails();
                } else {
                    // A non-success body only shows its error text, and fileDetails stays as it
                    // was.
                    showSnack(body.getDisplayErrorStringRes());
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideCircleProgress();
                // On a stream error, the snack appears only when offline, but the media views are
                // hidden either way.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showSnack(com.mibetro.midrive.base.R.string.net_error);
                }
                hideMapViews();
            }
        }));

    }

    private DeviceAlarmActivity getAlarmActivity() {
        // Assumes the host activity is a DeviceAlarmActivity, as onCreate does too.
        return (DeviceAlarmActivity) _mActivity;
    }


    /**
     * A second press of more while the popup shows only dismisses it. Otherwise a focusable,
     * outside-touchable popup of wrap-content size (-2) is built with the delete entry always
     * visible.
     */
    private void showExportPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            boolean flag = true;
            View contentView = ((LayoutInflater) _mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dc_pop_alarm_v2, null, false);
            TextView text = contentView.findViewById(R.id.text);
            View exportView = contentView.findViewById(R.id.llExport);
            View deleteView = contentView.findViewById(R.id.llDelete);
            deleteView.setVisibility(View.VISIBLE);
            // Type 106 gets the photo label and every other type the video label.
            text.setText(getString(alarm.getAlramType() == 106 ? R.string.dc_alarm_photo_download : R.string.dc_alarm_video_download));
            popupWindow = new PopupWindow(contentView, -2, -2, true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(_mActivity, R.drawable.dc_bg_white_round8_2));
            popupWindow.setOutsideTouchable(true);
            int layoutDirection = ViewCompat.getLayoutDirection(moreButton);
            // flag is true only for right-to-left layout, which anchors the popup at START,
            // otherwise at END. It sits 16 dp in from that edge and, vertically, below the more
            // button plus the status bar height.
            if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                flag = false;
            }
            int marginEnd = (int) DensityUtils.dpToPx(getResources(), 16);
            popupWindow.showAtLocation(moreButton, (flag ? Gravity.START : Gravity.END) | Gravity.TOP, marginEnd, moreButton.getBottom() + StatusBarUtil.getStatusBarHeight(_mActivity));
            exportView.setOnClickListener(v -> onExportClick(v));
            deleteView.setOnClickListener(v -> onDeleteClick(v));
        }
    }

    private void onExportClick(View v) {
        // The popup closes first, so an offline snack is visible; offline, nothing is downloaded.
        popupWindow.dismiss();
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
            return;
        }
        downloadSelected();
    }

    /**
     * Only the first download entry is used; downloadSelected calls this when there is exactly
     * one.
     */
    private void downloadSingle() throws Exception {
        List<DownloadInfo> downloadList = new ArrayList<>();
        downloadList.add(this.downloadList.get(0).second);
        downloadFiles(downloadList);
    }

    private void downloadSelected() {
        // With several entries, a dialog lists camera names by sort key (1 front, 2 inner, 3
        // rear), all preselected, and other keys add no name. One entry downloads after the
        // storage permission, and an empty list does nothing.
        if (downloadList.size() > 1) {
            SelectDialog dialog = new SelectDialog(_mActivity);
            List<String> names = new ArrayList<>();
            List<DeviceAlarm.Attachment> attachments = alarm.getAttachmentList();
            dialog.setTitle(getString(isVideo ? R.string.dc_alarm_video_download : R.string.dc_alarm_photo_download));
            DashCamRegistry registry = DashCamRegistry.getInstance(_mActivity);
            DashCam camera = registry.findByTypeAndModule(alarm.getDeviceType(), alarm.getDeviceModule());
            for (Pair<Integer, DownloadInfo> pair : downloadList) {
                String name = null;
                if (pair.first == 1) {
                    name = CameraNamesKt.getCameraName(camera, CameraPosition.FRONT);
                } else if (pair.first == 2) {
                    name = CameraNamesKt.getCameraName(camera, CameraPosition.INNER);
                } else if (pair.first == 3) {
                    name = CameraNamesKt.getCameraName(camera, CameraPosition.REAR);
                }

                if (name != null) {
                    names.add(name);
                }
            }
            dialog.setOptions(names);
            dialog.addOptionsToSelected();
            // Confirming asks for storage permission before any download starts.
            dialog.setConfirmListener(new SelectDialog.ConfirmListener() {
                @Override
                public void onConfirm(List<String> selected) {
                    ((CustomActivity) _mActivity).requestPermissions(() -> {
                        downloadSelectedItems(selected, names);
                    }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                // Maps each selected name back to a download entry through its position in names.
                private void downloadSelectedItems(List<String> selected, List<String> names) throws Exception {
                    List<DownloadInfo> downloadItems = new ArrayList<>();
                    for (String name : selected) {
                        int index = names.indexOf(name);
                        downloadItems.add(downloadList.get(index).second);
                    }
                    downloadFiles(downloadItems);
                }
            });
            dialog.show();
        } else if (downloadList.size() == 1) {
            ((CustomActivity) _mActivity).requestPermissions(() -> {
                downloadSingle();
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void downloadFiles(List<DownloadInfo> downloadList) {
        // Playback pauses during the download, and localMediaItems is cleared for this batch.
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
        localMediaItems.clear();
        downloadManager.download(downloadList, new CloudDownloadTask.DownloadCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String fileId) {

            }

            @Override
            public void onFileReady(File file) {
                // Only existing, non-empty files are recorded as local media items.
                if (file.exists() && file.length() > 0) {
                    LocalMediaItem item = new LocalMediaItem();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    // Type 106 alarms are stored as type 1 (picture) and all others as 0. The
                    // create time falls back to now, HEVC is set when the codec is H265 in any
                    // case, and from is 2.
                    item.setType((short) (getAlarm().getAlramType() == 106 ? 1 : 0));
                    item.setSize(file.length());
                    item.setCreateTimeStamp(getAlarm().getCreateTime() != null ? getAlarm().getCreateTime() : System.currentTimeMillis());
                    item.setChannel(getAlarm().getDeviceChannel());
                    item.setDeviceModule(getAlarm().getDeviceModule());
                    item.setDeviceType(getAlarm().getDeviceType());
                    item.setDeviceId(getAlarm().getDeviceId());
                    item.setHevc("H265".equalsIgnoreCase(getAlarm().getCodec()));
                    item.setFrom((short) 2);
                    addDisposable(Observable.just(item).flatMap(new Function<LocalMediaItem, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(final LocalMediaItem item) throws Exception {
                            // Type 0 files go through DashCamUtils.processFileAsync for the device
                            // type first; pictures pass straight through. The item is then loaded
                            // into the app's media store on io, with results on main and errors
                            // ignored.
                            if (item.getType() == 0) {
                                return DashCamUtils.processFileAsync(_mActivity, file, getAlarm().getDeviceType());
                            } else {
                                return Observable.just(file);
                            }
                        }
                    }).flatMap(new Function<File, ObservableSource<Object>>() {
                        @Override
                        public ObservableSource<Object> apply(File file) throws Exception {
                            return BaseApplication.fromContext(_mActivity).loadMediaObservable(item, true);
                        }
                    }).compose(RxSchedulers.ioMainTransformer()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                }
            }
        }, 2);

    }

    private void refreshDownloadList() {
        // Cleared first, then replaced: loaded details give a fresh list from buildDownloadList.
        // Without details, a non-empty mediaUrl becomes one entry keyed 0 with no file size.
        downloadList.clear();
        if (fileDetails != null) {
            downloadList = buildDownloadList();
        } else {
            DownloadInfo downloadInfo = new DownloadInfo();
            if (!TextUtils.isEmpty(mediaUrl)) {
                downloadInfo.url = mediaUrl;
                downloadList.add(new Pair<>(0, downloadInfo));
            }
        }
    }

    /**
     * Matches by userspace file id and returns null when no attachment has this detail's id.
     */
    private DeviceAlarm.Attachment findAttachmentFor(CloudGalleryFileDetail detail) {
        for (DeviceAlarm.Attachment attachment : alarm.getAttachmentList()) {
            if (detail.getFileId().equals(attachment.getUserspaceFileId())) {
                return attachment;
            }
        }
        return null;
    }

    /**
     * Read by DeleteResultCallback and by the download callback.
     */
    DeviceAlarm getAlarm() {
        return alarm;
    }

    private void onDeleteClick(View v) {
        popupWindow.dismiss();
        // The host activity shows the confirm dialog and sends the outcome to a
        // DeleteResultCallback for this fragment.
        getAlarmActivity().showDeleteDialog(alarm.getId(), alarm.getDeviceId(), new DeleteResultCallback(this));
    }

    /**
     * Builds the fragment from the alarm serialized as JSON and the page title.
     */
    public static DeviceAlarmDetailFragment newInstance(String alarmStr, String title) {
        DeviceAlarmDetailFragment fragment = new DeviceAlarmDetailFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_DETAIL_STR, alarmStr);
        b.putString(EXTRA_TITLE, title);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty alarm string leaves alarm null, and onMapReady then hides the map views.
        String alarmStr = getArguments().getString(EXTRA_DETAIL_STR);
        if (!TextUtils.isEmpty(alarmStr)) {
            alarm = JSON.parseObject(alarmStr, DeviceAlarm.class);
        }
        titleText = getArguments().getString(EXTRA_TITLE);
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        Point outSize = new Point();
        // Screen width comes from the default display's size and drives every 9/16 media height.
        WindowManager windowManager = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;
        // The host activity's DashCam decides whether the action button shows in bindViews.
        dashCam = ((DeviceAlarmActivity) requireActivity()).getDashCam();
        downloadManager = new CloudDownloadTask((CustomActivity) _mActivity, "alarm", 5, false);
        downloadManager.setFileStore(new LocalFileStore());
        // Coordinates are parsed last, once the alarm is known.
        loadCoordinates();
    }

    private void loadCoordinates() {
        // Both strings must be non-empty. If latitude parses but longitude does not, latitude
        // keeps its value and longitude stays 0.
        if (alarm != null && !TextUtils.isEmpty(alarm.getCoordinatesLat()) && !TextUtils.isEmpty(alarm.getCoordinatesLng())) {
            try {
                latitude = Double.parseDouble(alarm.getCoordinatesLat());
                longitude = Double.parseDouble(alarm.getCoordinatesLng());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An open popup is dismissed so it does not outlive the fragment.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before the view is torn down, and the field is reset so the
        // next onMapReady can attach it again.
        MapUtils.detachLayoutListener(mapView, locationBtnRef, layoutListener, optionAreaRef);
        layoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
