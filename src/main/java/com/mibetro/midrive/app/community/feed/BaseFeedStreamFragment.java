/*
 * Runs a scrolling list of feed posts with a single inline video player, row actions (profile,
 * detail, comments, like, share, link copy, download, report, delete) and media downloads, and
 * announces changed posts on LiveDataBus. initRecyclerView wires the subclass adapter and scroll
 * and detach listeners, then setupVideoPlayer builds one VideoView and controller that
 * startVideoPlay moves into whichever row's container is played. playingPosition holds the adapter
 * position of the row hosting the player; startVideoPlay, releaseVideo and the idle-state listener
 * keep it current. Downloads first request the storage permission, lazily build one DownloadTask
 * and report through a shared DownloadProgressDialog. Click handlers record feedPosition so
 * updateFeedItem can patch the clicked row later.
 */
package com.mibetro.midrive.app.community.feed;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.RsDataRepository;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.fragmentation.SupportActivity;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import callback.Consumer2;

import tv.danmaku.ijk.media.videoplayer.component.CompleteView;
import tv.danmaku.ijk.media.videoplayer.component.ErrorView;
import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.TitleView;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayer;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Subclasses supply the adapter, decide whether deletion is offered, and get onViewsReady once the
 * list and adapter exist; the presenter type P drives reporting, liking and deleting.
 */
public abstract class BaseFeedStreamFragment<V extends FeedView, P extends FeedPresenter<V>>
        extends MvpFragment<V, P> implements FeedView, FeedAdapter.FeedActionListener {
    private static final String LOG_TAG = "f";
    private static final int REQUEST_CODE_DETAIL = 1;
    protected static final int PAGE_SIZE = 20;
    protected View rootView;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    protected FeedAdapter feedAdapter;
    protected int scrollState;
    protected List<FeedItem> feedItems = new ArrayList<>();
    protected boolean needRefresh;
    protected int screenWidth;
    protected int screenHeight;
    protected LoginManager2 accountManager;
    protected ISnsManager snsManager;
    protected DataManager feedStore;
    protected DownloadProgressDialog progressDialog;
    protected String currentVideoUrl;
    protected Gson gson;

    /**
     * Reusable rectangles for onScrolled, filled on every scroll callback instead of allocating
     * new ones each frame.
     */
    private final Rect videoLocalRect = new Rect();
    private final Rect videoGlobalRect = new Rect();
    private final Rect listLocalRect = new Rect();
    private final Rect listGlobalRect = new Rect();
    public VideoView<IjkPlayer> videoView;
    public StandardVideoController videoController;
    public QVodControlView controlView;
    /**
     * Adapter position of the row whose container holds videoView, or -1 when nothing is attached;
     * startVideoPlay returns early when asked to play this same position again.
     */
    public int playingPosition = -1;
    /**
     * Copied from playingPosition by the idle-state listener just before playingPosition is reset
     * to -1, so the last played row stays known.
     */
    public int lastPlayingPos;
    /**
     * Set once the player's visible rect has moved entirely above the list's visible rect and
     * cleared once it is back, so the log line fires only on the transition.
     */
    boolean hiddenAbove;
    boolean hiddenBelow;
    /**
     * Captured by onInvisible so onVisible resumes only a video that this fragment itself paused.
     */
    private boolean wasPlaying;
    /**
     * True only for a single-video download; it chooses the cellular confirmation in playVideoUrl
     * and is passed along with every finished file to MiDrive.downloadFile.
     */
    private boolean mobileVideoPending;

    /**
     * Built on first use by ensureDownloader and released in onDestroy; one instance serves both
     * video and photo downloads.
     */
    protected DownloadTask downloader;
    protected String pendingUrl;
    /**
     * Row index of the last clicked post, used by updateFeedItem to find which list entry to
     * patch.
     */
    protected int feedPosition;

    /**
     * Called from initRecyclerView after the adapter is set but before setupVideoPlayer, so
     * videoView and controlView may not exist yet on the first call.
     */
    public abstract void onViewsReady();

    public abstract boolean canDeleteFeeds();

    protected abstract FeedAdapter createFeedAdapter();

    @Override
    public void showError(String errorMessage) {
        showSnack(errorMessage);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused on later calls, but initRecyclerView runs
        // every time and rebuilds the layout manager, adapter, listeners and player.
        if (rootView == null) {
            rootView = inflater.inflate(com.mibetro.midrive.app.R.layout.fragment_feed_stream, container);
        }
        initRecyclerView(rootView);
    }

    @Override
    public void onAvatarClick(View view, final Feed feed, int position) {
        // Stored before navigating so updateFeedItem can later patch the right row.
        this.feedPosition = position;
        Bundle extras = new Bundle();
        extras.putLong("user_id", feed.getUserId());
        RouterUtils.navigate("/app_second/feed/personal", this._mActivity, extras, true);
        // Navigating away releases the player through release() only, without the orientation
        // reset done by releaseVideo.
        if (videoView != null) {
            videoView.release();
        }
    }

    protected void initRecyclerView(View view) {
        refreshLayout = view.findViewById(com.mibetro.midrive.app.R.id.refresh);
        recyclerView = view.findViewById(com.mibetro.midrive.app.R.id.child_recyclerView);
        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // No item animator, so notifyItemChanged from updateFeedItem redraws a row in place.
        recyclerView.setItemAnimator(null);
        feedAdapter = createFeedAdapter();

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Only rows with a video_container can host the player; the player is identified
                // by being that container's first child.
                FrameLayout playerContainer = view.findViewById(com.mibetro.midrive.app.R.id.video_container);
                if (playerContainer != null) {
                    View v = playerContainer.getChildAt(0);
                    // A fullscreen player is left running even though its row leaves the window;
                    // otherwise the video stops once its row scrolls off.
                    if (v != null && v == videoView && !videoView.isFullScreen()) {
                        releaseVideo();
                    }
                }

            }

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Work happens only once scrolling settles, and not at all for an empty list.
                if (newState != RecyclerView.SCROLL_STATE_IDLE
                    || feedItems.isEmpty()) {
                    return;
                }
                RecyclerView rv = recyclerView;
                if(!(rv.getLayoutManager() instanceof LinearLayoutManager)){
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // Visits each fully or partly visible position from first to last;
                // findViewByPosition's result is not kept.
                int firstPos = lm.findFirstVisibleItemPosition();
                int lastPos = lm.findLastVisibleItemPosition();
                for (int i = firstPos; i <= lastPos; i++) {
                    rv.getLayoutManager().findViewByPosition(i);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Visibility tracking only works with a LinearLayoutManager and only once the
                // player exists.
                if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (videoView != null) {
                        videoView.getLocalVisibleRect(videoLocalRect);
                        videoView.getGlobalVisibleRect(videoGlobalRect);
                        recyclerView.getLocalVisibleRect(listLocalRect);
                        recyclerView.getGlobalVisibleRect(listGlobalRect);

                        // Local visible rects are compared: a player bottom above the list's top
                        // means it scrolled out upward, a player top below the list's bottom means
                        // it scrolled out downward.
                        boolean hiddenTop = videoLocalRect.bottom < listLocalRect.top;
                        if (hiddenTop) {
                            if (!hiddenAbove) {
                                hiddenAbove = true;
                                AppLogger.debugTag(LOG_TAG, "  向上滑动 后 不可见 ");
                            }
                        } else {
                            hiddenAbove = false;
                        }
                        boolean hiddenBootom = videoLocalRect.top > listLocalRect.bottom;
                        if (hiddenBootom) {
                            if (!hiddenBelow) {
                                hiddenBelow = true;
                                AppLogger.debugTag(LOG_TAG, "  向下滑动 后 不可见 ");
                            }
                        } else {
                            hiddenBelow = false;
                        }
                    }
                }
            }
        });

        // The adapter is attached only after both listeners are registered, so the first attached
        // rows are already tracked.
        recyclerView.setAdapter(feedAdapter);
        onViewsReady();
        // Player setup comes last; startVideoPlay needs videoView, videoController and controlView
        // from here before it can play anything.
        setupVideoPlayer();
    }

    @Override
    public void onReported() {
        showSnack(getString(com.mibetro.midrive.app.R.string.feed_report_success));
    }

    @Override
    public void onFeedDeleted(Feed feed) {
        // Posts the deleted feed on the user_feed_action_delete channel so any observer can drop
        // it.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
    }

    /**
     * Checks that the chosen target app is installed, builds the share text and loads the cover
     * bitmap, then shares in the bitmap callback. Share types 1 and 2 need isWXInstalled, 4 and 5
     * need isQQInstalled and 3 needs isWBInstalled; any other type skips the check.
     */
    private void shareFeed(Feed feed, int shareType) {
        if (shareType == 1 || shareType == 2) {
            if (!snsManager.isWXInstalled(_mActivity)) {
                showSnack(getString(R.string.wx_share_not_install));
                return;
            }
        } else if (shareType == 5 || shareType == 4) {
            if (!snsManager.isQQInstalled(_mActivity)) {
                showSnack(getString(R.string.qq_share_not_install));
                return;
            }
        } else if (shareType == 3) {
            if (!snsManager.isWBInstalled(_mActivity)) {
                showSnack(getString(R.string.wb_share_not_install));
                return;
            }
        }
        // Stops silently when the first media item has nothing to show, as judged by
        // hasPlayableMedia.
        if (feed == null || feed.getMediaList() == null || !hasPlayableMedia(feed.getMediaList())) {
            return;
        }
        // The link is the configured h5FeedPage plus "?feedId=" and the feed id, the same form
        // copyFeedLink builds.
        String link = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        // Uses the post text as the title when present, otherwise a default title worded for video
        // (file type 1) or photo, with the app name filled in.
        final String title = TextUtils.isEmpty(feed.getText()) ? (feed.getMediaList().get(0).getFileType() == 1 ? getString(com.mibetro.midrive.app.R.string.publish_video_share_default_title, getString(com.mibetro.midrive.app.R.string.app_name))
                : getString(com.mibetro.midrive.app.R.string.publish_photo_share_default_title, getString(com.mibetro.midrive.app.R.string.app_name))) : feed.getText();
        final String desc = feed.getMediaList().get(0).getFileType() == 1 ? getString(com.mibetro.midrive.app.R.string.publish_video_share_default_des, getString(com.mibetro.midrive.app.R.string.app_name))
                : getString(com.mibetro.midrive.app.R.string.publish_photo_share_default_des, getString(com.mibetro.midrive.app.R.string.app_name));
        // A video shares its cover image, any other type its compressed image, both taken from the
        // first media item.
        String imgUrl = feed.getMediaList().get(0).getFileType() == 1 ? feed.getMediaList().get(0).getVideoCoverUrl()
                : feed.getMediaList().get(0).getCompressedUrl();
        ImageUtils2.loadUrlIntoBitmap(_mActivity, imgUrl, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // If the image fails to load and the bitmap is null, nothing is shared and the
                // count is left unchanged.
                if (bitmap != null) {
                    doShare(feed, link, title, desc, bitmap, shareType);
                }
            }
        });
    }

    private void doShare(Feed feed, String link, String title, String desc, Bitmap bitmap, int shareType) {
        Feed.FeedUserInfo userInfo = feed.getFeedUserInfo();
        // Falls back to the numeric user id as text when the nickname is empty; userInfo is used
        // without a null check.
        String name = (TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getUserId().toString() : userInfo.getNickName());
        String feedText = TextUtils.isEmpty(feed.getText()) ? "" : feed.getText();

        FeedUtils.shareFeed(snsManager, _mActivity, link, desc, name, feedText, bitmap, shareType);
        presenter.deleteComment(feed.getId());
        // Adds one to the share count; a null count becomes 1, and Math.max keeps the result at
        // least 1.
        feed.setShareCount(feed.getShareCount() != null ? Math.max(feed.getShareCount() + 1, 1) : 1);
        // The updated feed object is broadcast on user_feed_action_share after the share call.
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
    }

    @Override
    public void onForwardClick(View view, Feed feed, int position) {
        // Stored so a later updateFeedItem can refresh this row.
        this.feedPosition = position;
        ShareActionDialog shareActionDialog = new ShareActionDialog(_mActivity);
        shareActionDialog.setTitleText(getString(R.string.share));
        // The delete entry appears only if the subclass allows deletion and the logged-in user
        // wrote the post.
        shareActionDialog.setShowDelete(canDeleteFeeds() && isOwnFeed(feed));

        shareActionDialog.setShareListener(new ShareActionDialog.OnShareClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked item position is passed on as the shareType that shareFeed switches
                // on, and sharing waits for the storage permission grant.
                onBeforeShare();
                ((CustomActivity) _mActivity).requestPermissions(() -> shareFeedAfterPermission(feed, position),
                        null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            private void shareFeedAfterPermission(Feed feed, int position) throws Exception {
                shareFeed(feed, position);
            }
        });

        shareActionDialog.setLinkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFeedLink(feed);
            }
        });

        shareActionDialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the feed in a FeedItem so the download path can choose by layout type.
                startMediaAction(new FeedItem(feed));
            }
        });

        shareActionDialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportFeed(feed);
            }
        });

        shareActionDialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(feed);
            }
        });

        shareActionDialog.show();
    }

    /**
     * Hook run before each share attempt, ahead of the permission request; empty here.
     */
    public void onBeforeShare(){}

    /**
     * Confirming calls presenter.deleteFeed; the confirm handler does not dismiss the dialog
     * itself.
     */
    private void showDeleteDialog(Feed feed) {
        final MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setDialogTitle(getString(R.string.delete));
        messageDialog.setMessage(getString(com.mibetro.midrive.app.R.string.feed_delete_confirm_msg));
        messageDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteFeed(feed);
            }
        });
        messageDialog.show();
    }

    /**
     * Reuses the dialog when it is already showing, otherwise makes a new one that a touch outside
     * cannot cancel, then starts the download 300 ms after showing it.
     */
    private void showDownloadDialog(String url) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadVideo(url);
            }
        }, 300);
    }

    private void reportFeed(Feed feed) {
        // Without a network the user sees a hint; when logged out the user is routed to the login
        // page instead of the reason list.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (accountManager.isLoggedIn()) {
            ReportDialog reportDialog = new ReportDialog(_mActivity);
            reportDialog.setTitleText(getString(com.mibetro.midrive.app.R.string.feed_report_reason));
            // The order of the reasons matters: the selected index picks the string from this same
            // list, and that text is sent as the report reason.
            List<String> reasons = new ArrayList<>();
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_politics));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_sexy));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_junk_adv));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_pirate));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_other));
            reportDialog.setItems(reasons);
            reportDialog.setSelectListener(new ReportDialog.OnReportSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    sendFeedReply(reasons.get(index), feed);
                }
            });
            reportDialog.show();
        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
    }

    private void sendFeedReply(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }

    /**
     * Downloads one file into the DownloadTask and drives the progress dialog: a finish shows
     * success and closes the dialog 200 ms later, an error shows failure and closes it the same
     * way, and a cancel closes it at once.
     */
    private void downloadVideo(String url) {
        downloader.download(url, "", new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(File file) {
                // Hands the saved file path to MiDrive.downloadFile with the mobileVideoPending
                // flag; success values and errors are both ignored, and the subscription is held
                // by addDisposable.
                addDisposable(MiDrive.getInstance().downloadFile(file.getAbsolutePath(), mobileVideoPending)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, _mActivity.getString(com.mibetro.midrive.app.R.string.download_success));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onProgress(long total, long downloaded) {
                // Progress updates skip unknown totals and zero bytes, which also avoids dividing
                // by zero.
                if (progressDialog != null && progressDialog.isShowing() && total > 0 && downloaded > 0) {
                    // Percentage capped at 100; for example 512 of 2048 bytes gives 512 * 100 /
                    // 2048 = 25.
                    int progress = (int) Math.min(100f, (float) downloaded * 100f / (float) total);
                    progressDialog.showProgress(progress, _mActivity.getString(R.string.file_download_progress, String.valueOf(progress)));
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

        }, true);
    }

    /**
     * Downloads a photo set one item at a time by recursion: each finish calls the next index, and
     * last is true while every earlier step worked. A failing step calls again with the same index
     * and last false, which shows the failure and ends the chain, so later photos are not tried.
     */
    private void downloadPhotoAt(ArrayList<Feed.FeedMedia> mediaList, int index, boolean last) {
        if (!last) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLogger.debugTag(LOG_TAG, "download multiple photo files fail ");
            return;
        }
        // Past the end means every item was handled; the message shows index against size, so for
        // 4 photos it reads 4 of 4.
        if (index > mediaList.size() - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true, _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index), String.valueOf(mediaList.size())));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLogger.debugTag(LOG_TAG, "download multiple photo files success ");
            return;
        }
        // An item with an empty compressed URL is skipped without counting as a failure; otherwise
        // the item's main URL is downloaded.
        if (TextUtils.isEmpty(mediaList.get(index).getCompressedUrl())) {
            downloadPhotoAt(mediaList, index + 1, true);
        } else {
            downloader.download(mediaList.get(index).getMainUrl(), "", new DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(File file) {
                    addDisposable(MiDrive.getInstance().downloadFile(file.getAbsolutePath(), mobileVideoPending)
                            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                    AppLogger.debugTag(LOG_TAG, "download multiple photo files complete " + mediaList.get(index).getMainUrl() + "  " + (index + 1) * 100f / mediaList.size());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Progress counts finished items: finishing index 1 of 4 gives (1 + 1) *
                        // 100 / 4 = 50 percent and the text 2 of 4.
                        progressDialog.showProgress((int) ((index + 1) * 100f / mediaList.size()), _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index + 1), String.valueOf(mediaList.size())));
                    }
                    downloadPhotoAt(mediaList, index + 1, true);
                }

                // A cancel closes the dialog and ends the chain, because nothing calls the next
                // index; unlike the other handlers it does not check progressDialog for null.
                @Override
                public void onCancel() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError() {
                    AppLogger.debugTag(LOG_TAG, "download multiple photo files err " + mediaList.get(index).getMainUrl());
                    downloadPhotoAt(mediaList, index, false);
                }

                @Override
                public void onProgress(long total, long downloaded) {
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

            }, true);
        }
    }

    private void copyFeedLink(Feed feed) {
        // Builds the same feed link as shareFeed and puts it on the clipboard as plain text; if
        // the clipboard service is null nothing happens and no message is shown.
        String link = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        ClipboardManager cm = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, link));
            showSnack(getString(com.mibetro.midrive.app.R.string.feed_copy_link_clip));
        }
    }

    /**
     * True only when both ids are present and equal as long values; a logged-out user (null token)
     * never owns a post.
     */
    private boolean isOwnFeed(Feed feed) {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        return feed.getUserId() != null && userToken != null && userToken.getUserID() != null && feed.getUserId() != null &&
                userToken.getUserID().longValue() == feed.getUserId().longValue();
    }

    @Override
    public void onContentClick(View view, Feed feed, int position) {
        AppLogger.debugTag(LOG_TAG, "onBrowserDetail  " + position);
        // Opens the detail screen for a result, with playback position 0 and the subclass's delete
        // permission, then releases the inline player.
        this.feedPosition = position;
        Intent i = new Intent(_mActivity, FeedDetailActivity.class);
        i.putExtra("feed", feed);
        i.putExtra("can_delete", canDeleteFeeds());
        i.putExtra("feed_video_play_pos", 0L);
        startActivityForResult(i, REQUEST_CODE_DETAIL);
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onCommentClick(View view, Feed feed, int position) {
        // Unlike onContentClick this checks the network first and returns without recording
        // feedPosition when offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        this.feedPosition = position;
        Intent i = new Intent(_mActivity, FeedDetailActivity.class);
        i.putExtra("feed", feed);
        i.putExtra("can_delete", canDeleteFeeds());
        i.putExtra("feed_video_play_pos", 0L);
        startActivityForResult(i, REQUEST_CODE_DETAIL);
        // Layout type 5 is a single video; the analytics code depends on whether the host activity
        // is MainActivity or PersonalHomePageActivity, and no event is sent from any other host.
        boolean isVideo = new FeedItem(feed).getLayoutType() == 5;
        SupportActivity activity = _mActivity;
        if (activity instanceof MainActivity) {
            Analytics.onFeedDetailOpen(isVideo ? "2" : "0");
        } else if (activity instanceof PersonalHomePageActivity) {
            Analytics.onFeedDetailOpen(isVideo ? "3" : "1");
        }
        // Uses releaseVideo, which also resets playingPosition and forces portrait, where
        // onContentClick only calls release().
        releaseVideo();
    }

    @Override
    public void onLikeClick(final TextView view, Feed feed, int position) {
        this.feedPosition = position;
        if (accountManager.isLoggedIn()) {
            // A null liked flag counts as not liked, so the request asks for the opposite of the
            // current state.
            boolean liked = feed.getLiked() != null && feed.getLiked();
            // Media id and file type come from the first media item, or are null when the post has
            // no media.
            String mediaId = feed.getMediaList() != null && feed.getMediaList().size() > 0 ? feed.getMediaList().get(0).getId() : null;
            Integer fileType = feed.getMediaList() != null && feed.getMediaList().size() > 0 ? feed.getMediaList().get(0).getFileType() : null;
            presenter.commentOnFeed(feed, !liked, mediaId, feed.getUserId(), position, fileType);
        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
        // The like analytics event is sent even when the user is logged out and was routed to
        // login.
        Analytics.onFeedLike(new FeedItem(feed).getLayoutType() == 5 ? "3" : "1");
    }

    public void showRefreshToast(boolean latest) {
        View toastlayout = LayoutInflater.from(_mActivity).inflate(com.mibetro.midrive.app.R.layout.toast_top_lightsea, null);
        TextView toasttxt = (TextView) toastlayout.findViewById(com.mibetro.midrive.app.R.id.text);
        toasttxt.setText(latest ? getString(com.mibetro.midrive.app.R.string.feed_refresh_newest_toast) : getString(com.mibetro.midrive.app.R.string.feed_refreshed_toast));
        Toast toast = new Toast(_mActivity);
        // The custom toast sits at the top centre, 200 pixels down from the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastlayout);
        toast.show();
    }

    @Override
    public void onImageClick(View view, Feed feed, int position) {
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("photo_details", feed.getMediaList());
        // Here position is passed as the photo index to open, alongside the whole media list.
        extras.putInt("index", position);
        RouterUtils.navigate("/app_second/feed/photo", _mActivity, extras);
    }

    /**
     * Judges only the first media item: a video (type 1) needs a cover URL, a photo (type 2) a
     * compressed URL, and an empty list, null type or any other type returns false.
     */
    public boolean hasPlayableMedia(List<Feed.FeedMedia> list) {
        if (list.size() >= 1 && list.get(0) != null && list.get(0).getFileType() != null) {
            int type = list.get(0).getFileType();
            if (type == 1)
                return !TextUtils.isEmpty(list.get(0).getVideoCoverUrl());
            else if (type == 2)
                return !TextUtils.isEmpty(list.get(0).getCompressedUrl());
        }
        return false;
    }

    @Override
    public void onVideoClick(View view, Feed feed, int position) {
        AppLogger.debugTag(LOG_TAG, "onPlayClick currentPlayer pos:  " + position);
        startVideoPlay(position, feed);
        // Hook run after every play click, including when startVideoPlay returned early; empty
        // here.
        onPlayStarted();
    }

    public void onPlayStarted() {
    }

    /**
     * Moves the shared player into row pos and starts it. The order matters: any current video is
     * released before the network check, the URL and flags are set before the player is attached,
     * and the player is detached from its old parent before being added, since a view can have
     * only one parent.
     */
    protected void startVideoPlay(int pos, Feed feed) {
        // A repeat click on the row already playing changes nothing.
        if (playingPosition == pos) {
            return;
        }
        if (playingPosition != -1) {
            releaseVideo();
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }

        List<VideoQuality> qualities = FeedUtils.getVideoQualities(getContext(), feed.getMediaList().get(0));
        // A first media item with no playable quality leaves the player idle; the previous video
        // has already been released by this point.
        if (qualities.size() == 0) {
            return;
        }

        // The one-time cellular notice appears only when mobile playback is allowed, the network
        // type is 4 and the notice flag is still set, and the flag is then cleared for good.
        if (VideoViewManager.instance().playOnMobileNetwork()) {
            boolean onCellular = PlayerUtils.getNetworkType(_mActivity) == 4;
            if (VideoViewManager.instance().isPlayOnMobileNetNeedToast() && onCellular) {
                showSnack(getString(R.string.video_play_mobile_cellular_tip));
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }
        }
        // The saved quality index is clamped to the list; for example saved index 2 with two
        // qualities gives min(2, 1) = 1.
        int quality = Math.min(AppSettings.getInstance().getFeedVideoQuality(), qualities.size() - 1);
        controlView.setQualities(qualities, quality);

        String url = qualities.get(quality).videoUrl;
        // Old rs data is cleared before the new URL so an earlier video's data does not carry over
        // while loadRsData fetches this one's.
        videoView.setRsData(null);
        videoView.setUrl(url);
        // Media codec decoding is switched on per URL, based on Feed.isHevcInFeedVideo.
        videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.getMediaList().get(0), url));
        controlView.setSpeed(feed.getPlaybackRate());
        loadRsData(videoView, feed);
        // If the row is not laid out (for example scrolled off) the URL is set but nothing is
        // attached or started, and playingPosition stays -1.
        View itemView = layoutManager.findViewByPosition(pos);
        if (itemView == null) {
            return;
        }
        // The row view's tag must be a VideoViewHolder; its prepareView becomes a control
        // component and its container receives the player.
        FeedAdapter.VideoViewHolder viewHolder = (FeedAdapter.VideoViewHolder) itemView.getTag();
        videoController.addControlComponent(viewHolder.prepareView, true);
        detachVideo(videoView);
        VideoViewManager.instance().add(videoView, "feed");
        // Index 0 puts the player beneath the container's other children.
        viewHolder.container.addView(videoView, 0);

        videoView.start();

        AppLogger.debugTag(LOG_TAG, "startPlay ");
        // Recorded only after start, so early returns above leave the position at -1.
        playingPosition = pos;

    }

    /**
     * Copies the non-null like, reply, share and view counters from feed into the row at
     * feedPosition, then redraws that row.
     */
    protected void updateFeedItem(Feed feed) {
        // Out-of-range positions and a missing adapter are ignored; the id comparison below keeps
        // a shifted list from patching the wrong post.
        if(feed == null || feedPosition > feedItems.size() - 1
            || feedAdapter == null){
            return;
        }
        FeedItem feedItem = feedItems.get(feedPosition);
        if(feedItem != null && feedItem.feed != null
                && feed.getId().equals(feedItem.feed.getId())){
            if(feed.getLiked() != null) feedItem.feed.setLiked(feed.getLiked());
            if(feed.getLikeCount() != null) feedItem.feed.setLikeCount(feed.getLikeCount());
            if(feed.getReplyCount() != null) feedItem.feed.setReplyCount(feed.getReplyCount());
            if(feed.getShareCount() != null) feedItem.feed.setShareCount(feed.getShareCount());
            if(feed.getViewCount() != null) feedItem.feed.setViewCount(feed.getViewCount());
            feedAdapter.notifyItemChanged(feedPosition);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // When a player exists its own back handling decides the result, and the default handling
        // is not consulted.
        if (videoView != null) {
            return videoView.onBackPressed();
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size in pixels is captured once at creation.
        DisplayMetrics metrics = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        accountManager = LoginManager2.getInstance();
        snsManager = MiDrive.getInstanceFrom(_mActivity).getSnsManager();
        feedStore = DataManager.getInstance(_mActivity);
        gson = new Gson();
        // Both observers are tied to this fragment's lifecycle and only set needRefresh; no reload
        // happens here.
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, action -> onUserLogin(action));
        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, action -> onUserLogout(action));
    }

    private void onUserLogin(String action) {
        // The payload must equal the channel name itself for the flag to be set.
        if (action.equals("user_login_in")) {
            needRefresh = true;
        }
    }

    private void onUserLogout(String action) {
        if (action.equals("user_login_out")) {
            needRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The downloader and player are freed here; releaseVideo also puts the activity back in
        // portrait if needed.
        if (downloader != null) {
            downloader.release();
        }
        if (videoView != null) {
            releaseVideo();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (videoView != null) {
            // The assignment records whether the video was playing at the moment the fragment was
            // hidden, and only a playing video is paused.
            if (wasPlaying = videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // 4: paused
        if (videoView != null && wasPlaying && videoView.getCurrentPlayState() == 4) {
            // Resumes only when onInvisible saw the video playing and it is still paused; a user
            // pause or a stopped player is left as is.
            videoView.start();
        }
    }

    /**
     * Chooses by layout: type 1 (single photo) and type 5 (single video) both download the first
     * media's main URL as one file, but only type 5 sets mobileVideoPending; every other layout
     * downloads the whole photo list.
     */
    private void handleMediaAction(FeedItem feedItem) {
        // Posts without media or with an empty main URL on the first item are ignored without a
        // message.
        if (feedItem.feed.getMediaList().size() == 0 || TextUtils.isEmpty(feedItem.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            if (feedItem.getLayoutType() == 1) {
                mobileVideoPending = false;
                playVideoUrl(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else if (feedItem.getLayoutType() == 5) {
                mobileVideoPending = true;
                playVideoUrl(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else {
                mobileVideoPending = false;
                startPhotoDownload(feedItem.feed.getMediaList());
            }
        } else {
            showSnack(getString(R.string.common_hint_network_unavailable));
        }
    }

    /**
     * Downloading starts only after the storage permission is granted.
     */
    private void startMediaAction(FeedItem feedItem) {
        ((BaseActivity) _mActivity).requestPermissions(() -> performMediaAction(feedItem),
                null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void performMediaAction(FeedItem feedItem) throws Exception {
        // The downloader must exist before handleMediaAction, because both download paths call it
        // without a null check.
        ensureDownloader();
        handleMediaAction(feedItem);
    }

    /**
     * Same dialog reuse and 300 ms delay as showDownloadDialog, but the chain starts at index 0
     * with last set to true.
     */
    private void startPhotoDownload(ArrayList<Feed.FeedMedia> mediaList) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotoAt(mediaList, 0, true);
            }
        }, 300);
    }

    private void playVideoUrl(String url) {
        // Asks for confirmation only for a video download while on mobile data; confirming
        // downloads, cancelling does nothing more, and every other case downloads straight away.
        if (mobileVideoPending) {
            if (NetworkUtils.isMobileDataConnected()) {
                MessageDialog messageDialog = new MessageDialog(_mActivity);
                messageDialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
                messageDialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloadDialog(url);
                    }
                });
                messageDialog.show();
            } else {
                showDownloadDialog(url);
            }
        } else {
            showDownloadDialog(url);
        }
    }

    /**
     * Built once per fragment with the FileNameGenerator.
     */
    private void ensureDownloader() {
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(_mActivity).setFileNameGenerator(new FileNameGenerator()).build();
        }
    }

    protected void setupVideoPlayer() {
        // The mobile-network setting is read each time the player is set up, and the
        // VideoViewManager config it sets is global, not tied to this fragment.
        boolean playMobile = AppSettings.getInstance().isVideoPlayOnMobileNetwork();
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playMobile)
                .build());
        // One player per setup; it is never put into a row here, only by startVideoPlay.
        videoView = new VideoView<>(_mActivity);
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 0: idle
                switch (playState) {
                    // Detaching the player and clearing playingPosition when it goes idle keeps
                    // the row state in line even when the player stops by itself.
                    case 0:
                        detachVideo(videoView);
                        lastPlayingPos = playingPosition;
                        playingPosition = -1;
                }
                // Each state change while playing reapplies the speed chosen on controlView.
                if (videoView.isPlaying()) {
                    videoView.setSpeed(controlView.getSpeed());
                }
            }
        });
        videoController = new StandardVideoController(getActivity());
        ErrorView errorView = new ErrorView(getActivity());
        videoController.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(getActivity());
        videoController.addControlComponent(completeView);
        TitleView titleView = new TitleView(getActivity());
        videoController.addControlComponent(titleView);
        // controlView is kept as a field because startVideoPlay sets its qualities and speed for
        // each new video.
        controlView = new QVodControlView(getActivity());

        controlView.setVideoQualityListener(new QVodControlView.VideoQualityListener() {
            @Override
            public void onQualitySelected(int quality, VideoQuality videoQuality) {
                if (videoView != null) {
                    AppLogger.debugTag(LOG_TAG, "  " + quality + "  " + videoQuality.toString());
                    // adapter positions are offset by the adapter's header rows
                    int pos = playingPosition - feedAdapter.getHeaderCount();
                    // With playingPosition 3 and one header row, this reads feedItems index 2; it
                    // assumes a video is playing.
                    FeedItem feedItem = feedItems.get(pos);
                    videoView.setUrl(videoQuality.videoUrl);
                    videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feedItem.feed.getMediaList().get(0), videoQuality.videoUrl));
                    // The same player restarts on the new URL, and the new choice becomes the
                    // saved default for later videos.
                    videoView.replay(false);
                    loadRsData(videoView, feedItem.feed);
                    AppSettings.getInstance().setFeedVideoQuality(quality);
                }
            }
        });
        // Speed changes from the control go straight to the player when it exists.
        controlView.setVideoSpeedChangedListener(speed -> setPlaybackSpeed(speed));
        videoController.addControlComponent(controlView);
        videoController.addControlComponent(new GestureView(getActivity()));
        videoView.setVideoController(videoController);
    }

    private void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
    }

    private void releaseVideo() {
        videoView.release();
        // Forces portrait if the activity was left in any other orientation, for example after
        // fullscreen play.
        if (_mActivity.getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Marks that no row holds the player any more.
        playingPosition = -1;
    }

    private void detachVideo(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        ViewParent parent = videoView.getParent();
        // The player is removed only when its parent is a FrameLayout, which is the kind of row
        // container it is added to.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
    }

    /**
     * Loads rs data for the first media item and, once it arrives, hands a copy to the player and
     * opens it.
     */
    public void loadRsData(final VideoView<IjkPlayer> videoView, Feed feed) {
        // Stops when feed is null or its first media item has no rs URL; the media list must not
        // be empty.
        if (feed == null || TextUtils.isEmpty(feed.getMediaList().get(0).getRsUrl())) {
            return;
        }
        String rsUrl = feed.getMediaList().get(0).getRsUrl();
        // The request is keyed by feed id and rs URL, composed with ioMainTransformer and held by
        // addDisposable.
        addDisposable(RsDataRepository.getInstance().load(_mActivity, new Pair<>(feed.getId(), rsUrl))
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer2<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> rsDataList) throws Exception {
                        // An empty result leaves the player unchanged.
                        if (rsDataList != null && rsDataList.size() > 0 && videoView != null) {
                            videoView.setRsData(new ArrayList<RsData>(rsDataList));
                            videoView.openRs();
                        }
                    }
                }));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    /**
     * Applies a like toggle to the feed and broadcasts it on user_feed_action_like.
     */
    @Override
    public void onCommentAdded(Feed feedComment, boolean liked, int position) {
        // Liking adds one to the count: 5 becomes 6 and null becomes 1. Unliking subtracts one
        // without going below zero: 5 becomes 4, 0 stays 0 and null becomes 0.
        long likeCount = 1;
        if (liked) {
            likeCount += feedComment.getLikeCount() != null ? feedComment.getLikeCount().longValue() : 0;
        } else {
            likeCount = feedComment.getLikeCount() == null ? 0 : Math.max(feedComment.getLikeCount().longValue() - 1, 0);
        }
        feedComment.setLiked(liked);
        feedComment.setLikeCount(likeCount);
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feedComment);
    }

    /**
     * Linear search by feed id; returns the first match's index, or -1 when the feed is not in the
     * list.
     */
    public int indexOfFeed(Feed feed) {
        int index = 0;
        for (FeedItem feedItem : feedItems) {
            if (feedItem.feed != null && feed.getId().equals(feedItem.feed.getId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Delegates to DataManager, which is set in onCreate, so this must not run before onCreate.
     */
    public DBFeeds loadDbFeeds(String key) {
        return feedStore.getFeed(key);
    }

    public void saveFeeds(DBFeeds feeds) {
        feedStore.saveFeed(feeds);
    }

    /**
     * Wraps a Feed as a list row; feedItems holds these and the adapter layout depends on
     * getLayoutType.
     */
    public static class FeedItem {
        public Feed feed;

        public FeedItem(Feed feed) {
            this.feed = feed;
        }

        // Layout type from the media count and the first item's file type (1 = video, 2 = photo)
        public int getLayoutType() {
            // For example one video gives 5, one photo gives 1, three photos give 2, six photos
            // give 3 and seven photos give 4. A null or empty list, a null first type, or several
            // items led by a video all fall through to 1.
            List<Feed.FeedMedia> items = feed.getMediaList();
            if (items != null && items.size() > 0) {
                if (items.size() == 1 && items.get(0).getFileType() != null && items.get(0).getFileType() == 1) {
                    return 5;
                }
                if (items.size() == 1 && items.get(0).getFileType() != null && items.get(0).getFileType() == 2) {
                    return 1;
                } else if (items.size() <= 3 && items.get(0).getFileType() != null && items.get(0).getFileType() == 2) {
                    return 2;
                } else if (items.size() <= 6 && items.get(0).getFileType() != null && items.get(0).getFileType() == 2) {
                    return 3;
                } else if (items.size() > 6 && items.get(0).getFileType() != null && items.get(0).getFileType() == 2) {
                    return 4;
                }
            }
            return 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the detail screen is only logged here; no row is updated in
        // this method.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                AppLogger.debugTag(LOG_TAG, "onActivityResult  REQUEST_CODE_PLAY_POS");
            }
        }
    }
}
