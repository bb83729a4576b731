/*
 * Plays one dashcam video, either from a local file path or from the connected device, inside a
 * player fragment, and offers download, save-with-logo, delete, RS overlay and file-detail actions
 * around it. onCreate reads the media item JSON and the local path from saved state or the intent,
 * builds the views, and then startPlayerView picks the stream URL and attaches the fragment, which
 * reports back through the VideoPlayerCallback methods. Taps toggle the top and bottom bars while
 * in portrait, and setLoadingVisible switches between portrait and landscape. Delete closes the
 * screen; download returns the chosen URL as the activity result before closing.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import callback.ActionCallback;
import callback.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.viewer.RsData;

public class VideoPlayerActivity extends DeviceMediaFileViewActivity implements View.OnClickListener,
        VideoPlayerCallback {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * Key for the media item serialized as JSON; used in the launching intent, in saved state and
     * in the result intent built by startDownload.
     */
    public static final String MEDIA_FILE_KEY = "media_file";
    /**
     * Key for a local file path; when that path is non-empty the activity plays the file directly
     * and hides the device action bar.
     */
    public static final String LOCAL_FILE_KEY = "local_file";
    public static final String DOWNLOAD_URL_KEY = "download_url";
    public static final String DOWNLOAD_WITH_MASTER_LOGO_KEY = "download_with_master_logo";


    private TextView pageTitle;
    private View pageReturnButton;
    private View pageMoreButton;
    private View topContainer;
    private View foregroundFrame;
    private View buttonContainer;
    private View downloadButton;
    private View deleteButton;
    private View rsButton;
    /**
     * Non-empty means local playback; it takes priority over mediaFile when choosing the URL, the
     * title and the delete path.
     */
    private String localFilePath;
    private TextView addMasterLogoButton;
    private AbstractVideoPlayer playerFragment;

    /**
     * True after a portrait tap has hidden the bars; it stops setLoadingVisible from re-showing
     * them, and back restores them.
     */
    private boolean controlsHidden;
    private View backgroundFrame;

    /**
     * Read as a cache by loadRsData; while it is null, RS data is fetched over the network on each
     * request.
     */
    private List<RsData> rsDataList;

    /**
     * Set by setLoadingVisible; while false (landscape), toggleControls ignores taps.
     */
    private boolean portrait = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewRaw(R.layout.dc_activity_video_player);

        // Saved state wins over the intent so that a recreated activity replays the same file.
        String json = null;
        if (savedInstanceState != null) {
            json = savedInstanceState.getString(MEDIA_FILE_KEY);
            localFilePath = savedInstanceState.getString(LOCAL_FILE_KEY);
        } else {
            json = getIntent().getStringExtra(MEDIA_FILE_KEY);
            localFilePath = getIntent().getStringExtra(LOCAL_FILE_KEY);
        }
        if (!TextUtils.isEmpty(json)) {
            mediaFile = JSON.parseObject(json, MediaFileItem.class);
        }

        initViews();

        // Local files start at once; device streams wait 300 ms and then start only if the
        // activity is RESUMED, so nothing is started here if the user has already left.
        if (!TextUtils.isEmpty(localFilePath)) {
            startPlayerView();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    startPlayerView();
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerFragment = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same two values that onCreate reads back on recreation.
        outState.putString(MEDIA_FILE_KEY, JSON.toJSONString(mediaFile));
        outState.putString(LOCAL_FILE_KEY, localFilePath);
    }

    @Override
    public String translate(String text) {
        // Ignores the text it is given and always returns the activity title.
        return this.getTitle().toString();
    }

    @Override
    public void onLoadingStart() {
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The visible flag drives orientation: true selects portrait with system bars shown, false
        // selects landscape with the bars hidden; the controls follow only when the user has not
        // hidden them by tapping.
        portrait = visible;
        if (visible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_SHOW_BAR)
                    .init();
            if (!controlsHidden) {
                showControls();
                showTitleContainer();
            }
        } else {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if (!controlsHidden) {
                hideControls();
                hideTitleContainer();
            }
        }
    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    @Override
    public void onPlayError() {
        // The dialog cannot be cancelled, and after 3000 ms it is dismissed and the activity
        // finishes whether or not the user saw it.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.dc_player_load_error));
        messageDialog.setCancelable(false);
        messageDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageDialog.isShowing() && !isFinishing()) {
                    messageDialog.dismiss();
                }
                finish();
            }
        }, 3000);
    }

    public void initViews() {
        pageTitle = (TextView) findViewById(R.id.page_title);
        pageReturnButton = findViewById(R.id.page_return);
        pageMoreButton = findViewById(R.id.page_more);
        topContainer = findViewById(R.id.top_container);
        foregroundFrame = findViewById(R.id.video_player);
        buttonContainer = findViewById(R.id.btn_container);
        downloadButton = findViewById(R.id.download);
        deleteButton = findViewById(R.id.delete);
        rsButton = findViewById(R.id.rs);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        pageTitle.setText(buildPageTitle());
        pageReturnButton.setOnClickListener(this);
        pageMoreButton.setOnClickListener(this);
        rsButton.setOnClickListener(this);
        // getHasRS returns a Boolean that may be null, so both checks are needed before unboxing;
        // the RS button shows only for an explicit true.
        if (mediaFile != null && mediaFile.getHasRS() != null && mediaFile.getHasRS()) {
            rsButton.setVisibility(View.VISIBLE);
        } else {
            rsButton.setVisibility(View.GONE);
        }

        // From here on, foregroundFrame refers to the foreground frame, and this is the view that
        // gets the tap listener below.
        foregroundFrame = findViewById(R.id.foreground_frame);
        backgroundFrame = findViewById(R.id.background_frame);

        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        // Consume touches so they do not reach the player underneath
        buttonContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // INVISIBLE rather than GONE keeps the bar's space in the layout while its device-only
        // buttons are hidden for local files.
        if (!TextUtils.isEmpty(localFilePath)) {
            buttonContainer.setVisibility(View.INVISIBLE);
        }
        int navigationBarHeight = StatusBarUtil.getNavigationBarHeight(this);
        buttonContainer.setPadding(0, 0, 0, navigationBarHeight);

        // The tap-to-toggle listener is attached only after 500 ms, so taps made in the first half
        // second do not toggle the bars.
        backgroundFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                foregroundFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleControls();
                    }
                });
            }
        }, 500);
        addMasterLogoButton = (TextView) findViewById(R.id.add_master_logo);
        addMasterLogoButton.setOnClickListener(this);
    }

    /**
     * In landscape the call does nothing; otherwise it flips controlsHidden and hides or shows the
     * bars together with the background fade.
     */
    public void toggleControls() {
        if (!portrait) {
            return;
        }
        controlsHidden = !controlsHidden;
        if (controlsHidden) {
            hideControls();
            hideTitleContainer();
            hideButtonsAndFadeIn();
        } else {
            showControls();
            showTitleContainer();
            showButtonsAndFadeOut();
        }
    }

    /**
     * The video is paused before the permission prompt; once permission is granted,
     * saveToLocalGallery runs, and the localGalleryEnabled flag set by the caller tells
     * startDownload whether to ask for the master logo.
     */
    private void requestStoragePermission() {
        if (playerFragment != null) {
            playerFragment.pauseVideo();
        }
        requestPermissions(this::saveToLocalGallery, null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    public void hideControls() {
        topContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
    }

    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
    }

    public void hideButtonsAndFadeIn() {
        buttonContainer.setVisibility(View.GONE);
        // Alpha is set to its final value before the 0 to 1 animation runs for 200 ms, so the
        // frame stays opaque after the animation ends.
        backgroundFrame.setAlpha(1);
        backgroundFrame.clearAnimation();
        Animation animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(200);
        backgroundFrame.startAnimation(animation);
    }

    public void showButtonsAndFadeOut() {
        // Uses the same rule as initViews: local playback keeps the button bar invisible even when
        // the controls are shown.
        if (!TextUtils.isEmpty(localFilePath)) {
            buttonContainer.setVisibility(View.INVISIBLE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }
        backgroundFrame.setAlpha(0);
        backgroundFrame.clearAnimation();
        Animation animation = new AlphaAnimation(1.f, 0.f);
        animation.setDuration(200);
        backgroundFrame.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too quickly after the previous one are dropped.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        if (v.getId() == R.id.download) {
            // Plain download sets the master-logo flag to false, while the add_master_logo button
            // sets it to true.
            localGalleryEnabled = false;
            requestStoragePermission();
        } else if (v.getId() == R.id.delete) {
            // The video is paused while the confirm dialog is open; only the confirm button stops
            // the player and deletes the file, and cancel leaves it paused.
            if (playerFragment != null) {
                playerFragment.pauseVideo();
            }
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(R.string.dc_delete_video_confirm), Gravity.CENTER);
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerFragment != null) {
                        playerFragment.stop();
                    }
                    deleteVideo();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.rs) {
            toggleRs(v);
        } else if (v.getId() == R.id.page_more) {
            showFileDetail(this, mediaFile, true);
        } else if (v.getId() == R.id.add_master_logo) {
            localGalleryEnabled = true;
            requestStoragePermission();
        }
    }

    void toggleRs(View v) {
        // The selected state tracks whether the RS overlay is on. It is flipped at the end in both
        // branches, even when mediaFile is null or the load fails, because errors go to
        // ignoreErrorConsumer.
        if (v.isSelected()) {
            if (playerFragment != null) {
                playerFragment.stopRs();
            }
        } else {
            if (mediaFile != null) {
                HisiFileNode hisiFileNode = new HisiFileNode();
                hisiFileNode.setPath(mediaFile.getFilePath());
                hisiFileNode.setName(mediaFile.getFileName());
                // The network fetch in loadRsData runs on the io scheduler inside flatMap, and the
                // result is passed to the player on the main thread.
                addDisposable(Observable.just(hisiFileNode)
                        .flatMap(hisiFileNode1 -> loadRsData(hisiFileNode1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> openRsData(list), RxSchedulers.ignoreErrorConsumer));
            }
        }
        v.setSelected(!v.isSelected());
    }

    /**
     * Blocking call that runs on the io thread. When nothing is cached it executes the request
     * from DashCamUtils.createRsClient and parses the response stream into RsData. If the response
     * fails, has no body or cannot be parsed, it falls through and emits rsDataList instead.
     */
    private ObservableSource<List<RsData>> loadRsData(HisiFileNode hisiFileNode1) throws Exception {
        if (rsDataList == null) {
            Pair<Request, OkHttpClient> requestOkHttpClientPair = DashCamUtils.createRsClient(hisiFileNode1);
            Response response = requestOkHttpClientPair.second.newCall(requestOkHttpClientPair.first).execute();
            if (response.isSuccessful() && response.body() != null) {
                try {
                    return Observable.just(RsData.parse(response.body().byteStream()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Observable.just(rsDataList);
    }


    private void openRsData(List list) throws Exception {
        if (playerFragment != null) {
            // The data is handed to the player before openRs so that the overlay has data when it
            // opens.
            playerFragment.setRsData(list);
            playerFragment.openRs();
        }
    }

    /**
     * A local file is deleted on a plain thread and the activity closes on the main thread
     * afterwards. A device file is instead posted on the "delete_video" bus 200 ms later and the
     * activity finishes.
     */
    private void deleteVideo() {
        if (!TextUtils.isEmpty(localFilePath)) {
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(localFilePath);
                    try {
                        // The boolean result of delete is ignored, so the activity closes even if
                        // the file remains.
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            // onPlayerReady only calls finish in this class.
                            onPlayerReady();
                        }
                    });
                }
            }).start();
        } else {
            addDisposable(Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxSchedulers.ioMainTransformer()).doOnNext(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    LiveDataBus.getInstance().with("delete_video", MediaFileItem.class)
                            .postValue(mediaFile);
                    finish();
                }
            }).subscribe());
        }
    }

    @Override
    public void onPlayerReady() {
        finish();
    }

    @Override
    void onDeleteSuccess(MediaFileItem delete) {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(mediaFile));
        LiveDataBus.getInstance().with("refresh_page", Boolean.class).postValue(true);
        broadcastManager.sendBroadcast(intent);
        onPlayerReady();
    }

    public void startPlayerView() {
        String mediaUrl = null;
        if (!TextUtils.isEmpty(localFilePath)) {
            mediaUrl = localFilePath;
        } else if(isHisiDevice) {
            HisiFileNode node = new HisiFileNode();
            node.setPath(mediaFile.getFilePath());
            node.setName(mediaFile.getFileName());
            mediaUrl = AppConstants.buildRsUrl(getPluginName(), node, getDashCam());
        } else {
            mediaUrl = "http://" + ApiUrls.getServerHost(this) + mediaFile.getFileName();
        }
        Logger2.infoTag(TAG, "startPlayerView " + mediaUrl);

        playerFragment = VideoPlayerFactory.create();
        playerFragment.setMediaUrl(mediaUrl, null);
        playerFragment.setVideoPalyerActivity(this);
        // For this plugin the player is told not to show GPS info.
        if ("Mai2800MstarDashCam".equals(getPluginName())) {
            playerFragment.showGpsInfo(false);
        }
        // Runs once the player is prepared: it shows the master-logo button only when DashCamUtils
        // reports support, marks the file as viewed, and posts the base file name on
        // refresh_album_state.
        playerFragment.setOnPreparedListener(new ActionCallback() {
            @Override
            public void run() throws Exception {
                boolean supported = DashCamUtils.isMasterLogoSupported(mediaFile, getDashCam());
                addMasterLogoButton.setVisibility(supported ? View.VISIBLE : View.GONE);
                ViewedFileTracker.INSTANCE.setViewed(mediaFile.getFileName(), true);
                LiveDataBus.getInstance().with("refresh_album_state", String.class).postValue(DashCamUtils.getFileName(mediaFile.getFileName()));
            }
        });
        // The fragment goes into the video_player container; onDestroy only drops the reference.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.video_player, playerFragment);
        tx.commit();

    }

    public String buildPageTitle() {
        // A local path takes priority over the device file name; the extension is removed in both
        // cases.
        return DashCamUtils.getFileNameWithoutExtension(!TextUtils.isEmpty(localFilePath) ? localFilePath : mediaFile.getFileName());
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the first chance to handle back, then hidden controls are restored, and
        // only then does the default back run.
        if (playerFragment != null && playerFragment.onBackPressed()) {
            return;
        }
        if (controlsHidden) {
            toggleControls();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    void startDownload(MediaFileItem delete) {
        Intent intent = new Intent();
        intent.putExtra(MEDIA_FILE_KEY, JSON.toJSONString(mediaFile));

        String downloadUrl = null;
        if (isHisiDevice) {
            HisiFileNode node = new HisiFileNode();
            node.setPath(mediaFile.getFilePath());
            node.setName(mediaFile.getFileName());

            downloadUrl = AppConstants.buildRsDownloadUrl(node);
        } else {
            downloadUrl = mediaFile.getDownloadUrl();
        }

        intent.putExtra(DOWNLOAD_URL_KEY, downloadUrl);
        intent.putExtra(DOWNLOAD_WITH_MASTER_LOGO_KEY, localGalleryEnabled);
        setResult(RESULT_OK, intent);
        finish();
    }
}
