/*
 * Plays a cloud gallery video in an IjkPlayer-backed VideoView. onCreate styles the bars, measures
 * the screen, builds the player and its controller in initViews, and calls loadDetail.
 * updateContent then sizes the player to the video's aspect ratio, shows the cover and runs
 * preparePlayer. preparePlayer builds quality menus from the compressed and main URLs, picks the
 * saved quality, sets the URL and codec, and starts loadRsData, which downloads and parses the Rs
 * file and attaches it to the player. The chosen speed and quality are kept across menu use, and
 * pause state is kept across onPause and onResume.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.VideoMenu;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.CompleteView;
import tv.danmaku.ijk.media.videoplayer.component.ErrorView;
import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import tv.danmaku.ijk.media.videoplayer.component.VodControlView;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayer;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.VideoMenuView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

@Route(path = "/app_second/cloudGallery/video")
public class CloudGalleryVideoActivity extends CloudGalleryBrowserActivity implements View.OnClickListener{

    private int screenWidth;
    private int screenHeight;

    private VideoView<IjkPlayer> player;
    private PrepareView prepareView;
    private StandardVideoController videoController;
    private VodControlView vodControlView;
    private ImageView coverImage;
    /**
     * Last speed chosen in the menu. It stays null until one is picked, so the player's own speed
     * is left alone.
     */
    private Float playbackSpeed;
    /**
     * Set only when onPause paused a playing video; onResume restarts playback only in that case.
     */
    private boolean resumePending;

    /**
     * Filled from the file_id intent extra by ARouter injection.
     */
    @Autowired(name = FILE_ID_KEY)
    String fileId2;

    public static final String FILE_ID_KEY = "file_id";

    @Override
    public void initViews() {
        super.initViews();

        player = (VideoView<IjkPlayer>) findViewById(R.id.play);

        // The stored mobile-network permission goes into both the global config and the current
        // manager instance.
        boolean allowMobileNetworkPlay = AppSettings.getInstance().isVideoPlayOnMobileNetwork();
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(allowMobileNetworkPlay)
                .build());
        VideoViewManager.instance().setPlayOnMobileNetwork(allowMobileNetworkPlay);
        player.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 0) {
                    // On state 0 the view is detached from its parent, if that parent is a
                    // FrameLayout.
                    removePlayerView(player);
                } else if (playState == 2) {
                    // reapply the speed chosen in the menu
                    if (playbackSpeed != null) {
                        player.setSpeed(playbackSpeed);
                    }
                }
            }
        });
        prepareView = new PrepareView(this);
        prepareView.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing on a mobile network stores the permission, so later sessions start
                // with mobile playback allowed.
                AppSettings.getInstance().setVideoPlayOnMobileNetwork(true);
            }
        });
        prepareView.setClickStart();
        // The prepare view's thumbnail serves as the cover image that updateContent fills.
        coverImage = (ImageView) prepareView.findViewById(R.id.thumb);

        videoController = new StandardVideoController(this);
        ErrorView errorView = new ErrorView(this);
        videoController.addControlComponent(errorView);

        CompleteView completeView = new CompleteView(this);
        videoController.addControlComponent(completeView);

        vodControlView = new VodControlView(this);
        vodControlView.showMute(false);
        // Menu choices act on the live player. A quality choice swaps the URL and replays; a speed
        // choice is applied now and stored so it can be reapplied.
        vodControlView.setMenuListener(new VideoMenuView.MenuListener() {
            @Override
            public void updateQuality(VideoMenu menu, int index) {
                if (player != null) {
                    player.setUrl(menu.videoUrl);
                    // shouldPlayHevcVideo is run again for the new URL before the replay.
                    player.setEnableMediaCodec(shouldPlayHevcVideo(fileDetail, menu.videoUrl));
                    player.replay(false);
                    // The saved index is the menu position, which preparePlayer reads the next
                    // time a video opens.
                    AppSettings.getInstance().setFeedVideoQuality(index);
                }
            }

            @Override
            public void updateSpeed(float speed, String name) {
                if (player != null) {
                    playbackSpeed = speed;
                    player.setSpeed(speed);
                }
            }

            @Override
            public void onMute(boolean isMute) {

            }
        });
        videoController.addControlComponent(vodControlView);

        GestureView gestureView = new GestureView(this);
        videoController.addControlComponent(gestureView);

        videoController.addControlComponent(prepareView);

        player.setVideoController(videoController);
    }

    @Override
    public void onBackPressedSupport() {
        // When the player's onBackPressed returns true, it has consumed the press; only otherwise
        // does the activity handle it.
        if (player.onBackPressed()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public boolean canToggleFullScreen() {
        // The browser refuses to toggle full screen while the player itself is full screen.
        return !player.isFullScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.black)
                .navigationBarDarkIcon(false)
                .init();

        setContentViewRaw(R.layout.activity_cloud_gallery_video);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Both dimensions are read before initViews and loadDetail, so updateContent can size the
        // player from them.
        screenHeight = metrics.heightPixels;

        initViews();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after super.onDestroy; player is null only if initViews never ran.
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a video this activity paused, and only when the player reports state 4. The
        // flag is cleared either way, so a later resume does not restart playback.
        if (resumePending && player.getCurrentPlayState() == 4) {
            player.start();
        }
        resumePending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A video that was already paused is left alone and will not auto-resume.
        if (player.isPlaying()) {
            player.pause();
            resumePending = true;
        }
    }

    @Override
    protected void updateContent() {
        setTitle(fileDetail.getFileName());
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        // Width fills the screen minus the player's horizontal padding.
        lp.width = screenWidth - player.getPaddingStart() - player.getPaddingEnd();
        if (fileDetail.getCompressedHeight() != null && fileDetail.getCompressedHeight() > 0 && fileDetail.getCompressedWidth() != null && fileDetail.getCompressedWidth() > 0) {
            // Uses integer math: width 1080 with a compressed video 1920 wide by 1080 high gives
            // 1080 * 1080 / 1920 = 607. Missing or non-positive sizes use 16:9, which is also 607.
            lp.height =  lp.width * fileDetail.getCompressedHeight() / fileDetail.getCompressedWidth();
        } else {
            lp.height = (int) (lp.width * 9.0f / 16.0f);
        }
        player.setLayoutParams(lp);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageUtils2.displayUrl(coverImage, fileDetail.getVideoCoverUrl(), ImageUtils2.defaultImageRes);
        preparePlayer();
    }

    private void preparePlayer() {
        // With neither a compressed nor a main URL there is nothing to play, so the player is left
        // unconfigured.
        List<VideoMenu> menus = buildQualityMenus(fileDetail);
        if (menus.isEmpty()) {
            return;
        }

        // saved quality index, clamped to the available menus
        int selected = Math.min(AppSettings.getInstance().getFeedVideoQuality(), menus.size() - 1);
        vodControlView.setVideoQualityData(menus, Math.min(selected, menus.size() - 1));

        // With a saved index of 1 and only a compressed URL, selected is 0 and the fluent stream
        // plays.
        String videoUrl = menus.get(selected).videoUrl;
        // Clears Rs data left from an earlier video before loadRsData may attach new data.
        player.setRsData(null);
        player.setUrl(videoUrl);
        player.setEnableMediaCodec(shouldPlayHevcVideo(fileDetail, videoUrl));
        loadRsData(player, fileDetail);
    }

    /**
     * The add order sets the menu indexes: compressed first as fluent, then main as HD. When only
     * the main URL exists, index 0 is HD.
     */
    private List<VideoMenu> buildQualityMenus(CloudGalleryFileDetail detail) {
        List<VideoMenu> menus = new ArrayList<>();
        if (!TextUtils.isEmpty(detail.getCompressedUrl())) {
            menus.add(new VideoMenu(getString(R.string.video_quality_fluent), detail.getCompressedUrl()));
        }
        if (!TextUtils.isEmpty(detail.getMainUrl())) {
            menus.add(new VideoMenu(getString(R.string.video_quality_hd), detail.getMainUrl()));
        }
        return menus;
    }

    /**
     * Only a FrameLayout parent is handled; with any other parent the view stays attached.
     */
    private void removePlayerView(VideoView<IjkPlayer> div) {
        if (div == null) return;

        ViewParent parent = div.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(div);
        }

    }

    /**
     * Downloads the Rs file for detail through exportDownloader, parses it into RsData and
     * attaches a copy to view. Nothing happens when there is no Rs URL. Download errors, cancels
     * and pauses never emit, and parse errors are swallowed, so the player simply plays without Rs
     * data.
     */
    public void loadRsData(final VideoView<IjkPlayer> view, CloudGalleryFileDetail detail) {
        if (detail == null || TextUtils.isEmpty(detail.getRsUrl())) {
            return;
        }
        addDisposable(Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<File> observableEmitter) throws Exception {
                exportDownloader.download(detail.getRsUrl(), "", new DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onComplete(File file) {
                        // Skips emitting when the subscription has already been disposed.
                        if (observableEmitter.isDisposed()) {
                            return;
                        }

                        observableEmitter.onNext(file);
                        observableEmitter.onComplete();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onNotFound() {
                        if (observableEmitter.isDisposed()) {
                            return;
                        }

                        // When the download is not found, this falls back to a copy in the Rsd
                        // directory, named by FileNameGenerator from the URL. If that copy does
                        // not exist, the stream emits nothing.
                        String fileName = new FileNameGenerator().generate(detail.getRsUrl());
                        File natFile = new File(FileUtil.getRsdDirPath(), fileName);
                        if (natFile.exists()) {
                            observableEmitter.onNext(natFile);
                            observableEmitter.onComplete();
                        }
                    }
                }, false);
            }
        })
                .flatMap(new Function<File, ObservableSource<List<RsData>>>(){

                    @Override
                    public ObservableSource<List<RsData>> apply(@NonNull File file) throws Exception {
                        // Reads the whole file into memory and parses it in one step.
                        return Observable.just(RsData.parse(FileUtil.readFileBytes(file)));
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> data) throws Exception {
                        // A null or empty result leaves the player without Rs data.
                        if (data != null && !data.isEmpty() && view != null) {
                            view.setRsData(new ArrayList(data));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //NOOP
                    }
                }));
    }
}
