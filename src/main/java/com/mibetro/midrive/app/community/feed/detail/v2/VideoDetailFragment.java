/*
 * Plays the first media item of a feed in an Ijk-based VideoView as the video variant of the feed
 * detail screen. Its controller is built from error, complete, title, quality/speed, gesture and
 * prepare components. bindViews configures VideoViewManager, builds that controller, then performs
 * a click on the prepare view; the prepare view's click handler checks the network and calls
 * playVideo. playVideo picks a quality and starts playback, and loadRsData then fetches RsData
 * asynchronously and attaches it to the player. lazyInit fills in the cover, the duration mark and
 * the feed data. onInvisible and onVisible pause and resume through the wasPlayingBeforePause
 * flag, and onDestroy releases the player.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.service.RsDataRepository;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.CompleteView;
import tv.danmaku.ijk.media.videoplayer.component.ErrorView;
import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import tv.danmaku.ijk.media.videoplayer.component.TitleView;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayer;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

public class VideoDetailFragment extends BaseFeedDetailFragment {
    private static final String TAG = "i";

    private QVodControlView qualityView;
    private PrepareView prepareView;

    private StandardVideoController controller;
    private VideoView<IjkPlayer> videoView;
    private ImageView thumbView;

    /**
     * Start position handed over by newInstance and read back in onCreate; in this class it is
     * only logged.
     */
    private long playPosition;
    /**
     * Set by onInvisible to whether the video was playing when the page was hidden; onVisible
     * reads it to decide whether to resume.
     */
    private boolean wasPlayingBeforePause;

    /**
     * Uses the same "feed" and "can_delete" keys as the photo page, plus "feed_video_play_pos",
     * which onCreate reads back.
     */
    public static BaseFeedDetailFragment newInstance(Feed feed, boolean showDelete, long playPosition) {
        Bundle args = new Bundle();
        VideoDetailFragment fragment = new VideoDetailFragment();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", showDelete);
        args.putLong("feed_video_play_pos", playPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feed_detail_video_v2, container);
        bindViews();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // The config is rebuilt from the stored setting on every bind, so a choice saved through
        // the continue-play button applies to the next page that binds.
        boolean playOnMobileNetwork = AppSettings.getInstance().isVideoPlayOnMobileNetwork();
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playOnMobileNetwork)
                .build();
        VideoViewManager.setConfig(config);

        videoView = rootView.findViewById(R.id.video_view);
        // Only the first media item is used, and the list must hold at least one item or get(0)
        // throws here.
        Feed.FeedMedia media = feed.getMediaList().get(0);

        // Each time the play state changes while the player is playing, the speed chosen in
        // qualityView is applied again. This keeps a speed picked before playback, or kept across
        // a quality switch.
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 0) {
                    removeVideoViewFromParent(videoView);
                }
                if (videoView.isPlaying()) {
                    videoView.setSpeed(qualityView.getSpeed());
                }
            }
        });
        prepareView = new PrepareView(_mActivity);
        // Continue-play on a mobile network saves the choice in AppSettings and in the manager,
        // and clears the manager's toast flag.
        prepareView.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setVideoPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }
        });
        prepareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap only shows a snackbar, and nothing starts.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
                    return;
                }

                // When mobile playback is allowed and the toast flag is still set, a network type
                // equal to 4 shows the cellular tip and clears the flag, so the tip appears once.
                // Playback then starts in every case that reaches playVideo.
                if (VideoViewManager.instance().playOnMobileNetwork()) {
                    boolean isNetNeedToTip = PlayerUtils.getNetworkType(_mActivity) == 4;
                    if (VideoViewManager.instance().isPlayOnMobileNetNeedToast()) {
                        if (isNetNeedToTip) {
                            showSnack(getString(com.mibetro.midrive.base.R.string.video_play_mobile_cellular_tip));
                            VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                        }
                    }
                }

                playVideo();
            }
        });

        controller = new StandardVideoController(_mActivity);
        ErrorView errorView = new ErrorView(_mActivity);
        controller.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(_mActivity);
        controller.addControlComponent(completeView);
        TitleView titleView = new TitleView(_mActivity);
        controller.addControlComponent(titleView);
        qualityView = new QVodControlView(_mActivity);
        // A quality switch swaps the URL and decides again whether to use MediaCodec, based on
        // whether that URL is HEVC for the first media item. It then restarts with replay(false)
        // and reloads RsData. The chosen index is saved as the default that playVideo uses for
        // later videos.
        qualityView.setVideoQualityListener(new QVodControlView.VideoQualityListener() {
            @Override
            public void onQualitySelected(int position, VideoQuality vq) {
                if (videoView != null) {
                    AppLogger.debugTag(TAG, "  " + position + "  " + vq.toString());
                    videoView.setUrl(vq.videoUrl);
                    videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.getMediaList().get(0), vq.videoUrl));
                    videoView.replay(false);
                    loadRsData(videoView, feed);
                    AppSettings.getInstance().setFeedVideoQuality(position);
                }
            }
        });
        qualityView.setVideoSpeedChangedListener(speed -> setPlaybackSpeed(speed));
        // The initial speed comes from the feed's stored playback rate; later picks go through
        // setPlaybackSpeed.
        qualityView.setSpeed(feed.getPlaybackRate());
        controller.addControlComponent(qualityView);
        GestureView gestureView = new GestureView(_mActivity);
        controller.addControlComponent(gestureView);
        controller.addControlComponent(prepareView);
        // The aspect ratio is fixed only when the main width and height are both positive; 1920
        // and 1080 give the ConstraintLayout ratio "1920:1080". Otherwise the layout's own ratio
        // stays.
        if (media != null && media.getMainHeight() != null && media.getMainHeight() > 0 && media.getMainWidth() != null
                && media.getMainWidth() > 0) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            lp.dimensionRatio = String.format("%d:%d", media.getMainWidth(), media.getMainHeight());
        }
        videoView.setVideoController(controller);
        // thumbView lives inside prepareView, so lazyInit can load the cover into it only after
        // this lookup.
        thumbView = prepareView.findViewById(R.id.thumb);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                RouterUtils.navigate("/app_second/feed/personal", _mActivity, bundle, true);
                // The player is released when leaving for the author's profile, which the photo
                // page has no need to do.
                videoView.release();
            }
        });

        // Performs a click on the prepare view's content when it exists, so starting doesn't wait
        // for the user.
        if (prepareView.getView() != null) {
            prepareView.getView().performClick();
        }
    }

    private void playVideo() {
        List<VideoQuality> qualities = FeedUtils.getVideoQualities(getContext(), feed.getMediaList().get(0));
        // Returns without touching the player when FeedUtils yields no qualities for the first
        // media item.
        if (qualities.size() == 0) {
            return;
        }
        // The saved quality index is capped at the last available one: a saved index of 3 with two
        // qualities selects index 1.
        int currentQuality = Math.min(AppSettings.getInstance().getFeedVideoQuality(), qualities.size() - 1);
        qualityView.setQualities(qualities, currentQuality);
        String videoUrl = qualities.get(currentQuality).videoUrl;
        // Clears RsData left from an earlier URL before starting; loadRsData attaches fresh data
        // when it arrives.
        videoView.setRsData(null);
        videoView.setUrl(videoUrl);
        videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.getMediaList().get(0), videoUrl));
        videoView.start();
        loadRsData(videoView, feed);
    }

    private void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
    }

    /**
     * Runs only when the feed is non-null and its first media item has a non-empty rs URL, which
     * is loaded together with the feed id. The request goes through ioMainTransformer, and its
     * subscription is registered with addDisposable. A null or empty result leaves the player
     * without RsData; otherwise a copy of the list is set and openRs is called.
     */
    public void loadRsData(final VideoView<IjkPlayer> videoView, Feed feed) {
        if (feed != null && !TextUtils.isEmpty(feed.getMediaList().get(0).getRsUrl())) {
            String rsUrl = feed.getMediaList().get(0).getRsUrl();
            addDisposable(RsDataRepository.getInstance()
                            .load(_mActivity, new Pair<>(feed.getId(), rsUrl))
                            .compose(RxSchedulers.ioMainTransformer())
                            .subscribe(new io.reactivex.functions.Consumer<List<RsData>>() {

                                @Override
                                public void accept(List<RsData> rsDatas) throws Exception {
                                    if (rsDatas != null && rsDatas.size() > 0 && videoView != null) {
                                        videoView.setRsData(new ArrayList<>(rsDatas));
                                        videoView.openRs();
                                    }
                                }
                            })
                         );
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (videoView != null) {
            // Once bindViews has set videoView, the player's answer is returned as is, and super
            // is consulted only before that.
            return videoView.onBackPressed();
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the position stored by newInstance; Bundle.getLong gives 0 if the key is absent.
        playPosition = getArguments().getLong("feed_video_play_pos");
        AppLogger.debugTag(TAG, " onCreate " + playPosition);
    }

    @Override
    public void lazyInit() {
        bindFeedData();
        ImageUtils2.displayUrl(thumbView, feed.getMediaList().get(0).getVideoCoverUrl(),
                ImageUtils2.defaultImageRes
                              );
        Long startTimeLong = feed.getMediaList().get(0).getStartTime();
        Long endTimeLong = feed.getMediaList().get(0).getEndTime();
        TextView timeMark = prepareView.getTimeMark();
        // The duration mark shows only when the start and end times are both positive and the end
        // is later. For example, a start of 1000 and an end of 61000 pass 60000 to stringForTime;
        // in every other case the mark is hidden.
        if (startTimeLong != null && endTimeLong != null && startTimeLong > 0 && endTimeLong > 0
                && endTimeLong - startTimeLong > 0) {
            timeMark.setVisibility(View.VISIBLE);
            timeMark.setText(PlayerUtils.stringForTime((int) (endTimeLong - startTimeLong)));
        } else {
            timeMark.setVisibility(View.GONE);
        }
        timeMark.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_fefefe));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (videoView != null) {
            // The assignment inside the condition records the playing state every time the page
            // hides, so a video that was already paused stays paused when the page returns.
            if (wasPlayingBeforePause = videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (videoView != null) {
            // resume only when playback was paused by onInvisible
            if (wasPlayingBeforePause == true && videoView.getCurrentPlayState() == 4) {
                videoView.start();
            }
        }
    }

    /**
     * Only a FrameLayout parent is handled; under any other parent the view stays attached.
     */
    private void removeVideoViewFromParent(VideoView<IjkPlayer> videoView) {
        if (videoView == null) {
            return;
        }
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
    }
}
