/*
 * Shows one feed post with its author header, text, tags, like and share counters and a paged
 * reply list, and offers like, reply, share, copy-link, report, delete and media download actions.
 * onCreate reads the feed and a delete flag from the arguments. A subclass then sets rootView and
 * calls initViews before bindFeedData, which builds the comment adapter and asks the presenter for
 * the first replies. User actions go to the presenter, whose results come back through the
 * FeedDetailView callbacks; these update the feed object, refresh the counters and post the feed
 * on LiveDataBus channels for other screens. Downloads share one progress dialog, one lazily built
 * download task and the videoMode flag.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.ReplyDialog;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.internal.functions.Functions;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

/**
 * Feed 帖子详情
 */
public abstract class FeedDetailFragment extends MvpFragment<FeedDetailView, FeedDetailPresenter> implements FeedDetailView {

    /**
     * Log tag used by every AppLogger.errorTag call in this class.
     */
    private static final String TAG = "e";

    protected View rootView;

    /**
     * Pixel size of the default display, read once in onCreate.
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * The post being shown; onFeedLiked replaces it with the object the presenter returns, and the
     * share and reply paths change its counters in place.
     */
    protected Feed feed;
    /**
     * Comes from the "can_delete" argument; the share menu shows its delete entry only when this
     * is true and isOwnFeed also matches.
     */
    protected boolean canDelete;
    protected LoginManager2 accountManager;

    protected DataManager feedStore;

    protected ISnsManager snsManager;

    /*************** Views ****************/
    protected View headerContainer;
    protected ImageView avatarView;
    protected TextView usernameView, timeAddressView;
    protected TextView contentView;
    protected LabelGroup labelGroup;
    protected TextView commentCountView;

    protected SmartRefreshLayout refreshLayout;
    protected MainRefreshFooter refreshFooter;
    protected RecyclerView commentList;
    protected CommentAdapter commentAdapter;
    /**
     * Last reply list given to showReplies; onReplySent puts new replies at its head and creates
     * it when it is still null.
     */
    protected FeedReplyList replyList;
    /**
     * Index of the last loaded reply page. Load-more asks for replyPage + 1, and only
     * onMoreReplies advances it, so a failed load asks for the same page again.
     */
    protected int replyPage = 0;

    protected View commentContainer;
    protected TextView inputView;
    protected TextView likeView, forwardView;

    /**
     * One dialog serves both single-file and photo-list downloads; dismissing it cancels
     * downloadManager.
     */
    protected DownloadProgressDialog progressDialog;
    /**
     * Built once by initDownloader and reused for every later download.
     */
    protected DownloadTask downloadManager;

    /**
     * Set by handleMediaDownload before each download: true only for feed type 5. It decides
     * whether confirmAndDownload asks before using mobile data, and downloadPhotosFrom passes it
     * on to the app-level downloadFile call.
     */
    private boolean videoMode;

    /************** Override Methods *******************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics windowDisplay = new DisplayMetrics();
        // Metrics come from the host activity's default display, so they are in pixels of the
        // whole screen, not of this fragment's view.
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(windowDisplay);
        screenWidth = windowDisplay.widthPixels;
        screenHeight = windowDisplay.heightPixels;

        // getArguments() must be non-null here, or onCreate throws a NullPointerException; a
        // missing "feed" entry leaves feed null for every later method.
        feed = getArguments().getParcelable("feed");
        canDelete = getArguments().getBoolean("can_delete");
        accountManager = LoginManager2.getInstance();
        snsManager = MiDrive.getInstanceFrom(_mActivity).getSnsManager();
        feedStore = DataManager.getInstance(_mActivity);

        // The observer is bound to this fragment's lifecycle and only logs the id of each deleted
        // feed, including the one this screen posts itself from onFeedDeleted.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class)
                .observe(this, new Observer<Feed>() {
                    @Override
                    public void onChanged(Feed deletedFeed) {
                        AppLogger.errorTag(TAG, " feed delete action " + (deletedFeed != null ? deletedFeed.getId() : " null"));
                    }
                });
    }

    /**
     * rootView must already be inflated, because every lookup below reads from it; all ids come
     * from the app module's R class.
     */
    protected void initViews() {
        headerContainer = rootView.findViewById(com.mibetro.midrive.app.R.id.feed_header_container);

        avatarView = rootView.findViewById(com.mibetro.midrive.app.R.id.iv_avatar);
        usernameView = rootView.findViewById(com.mibetro.midrive.app.R.id.tv_username);
        timeAddressView = rootView.findViewById(com.mibetro.midrive.app.R.id.tv_time_address);

        contentView = rootView.findViewById(com.mibetro.midrive.app.R.id.tv_feed_content);
        commentCountView = rootView.findViewById(com.mibetro.midrive.app.R.id.feed_comment_num);
        labelGroup = rootView.findViewById(com.mibetro.midrive.app.R.id.label_group);

        refreshLayout = rootView.findViewById(com.mibetro.midrive.app.R.id.refresh);
        commentList = rootView.findViewById(com.mibetro.midrive.app.R.id.comment_list);

        commentContainer = rootView.findViewById(com.mibetro.midrive.app.R.id.feed_comment_container);
        inputView = rootView.findViewById(com.mibetro.midrive.app.R.id.tv_input);
        likeView = rootView.findViewById(com.mibetro.midrive.app.R.id.tv_feed_like);
        forwardView = rootView.findViewById(com.mibetro.midrive.app.R.id.tv_feed_forward);

        // Each bottom-bar button goes through a private handler that first drops rapid repeat
        // taps.
        inputView.setOnClickListener((v) -> {
            onCommentInputClick(v);
        });

        likeView.setOnClickListener((v) -> {
            onLikeClick(v);
        });

        forwardView.setOnClickListener((v) -> {
            onForwardClick(v);
        });

        refreshFooter = new MainRefreshFooter(_mActivity);
        refreshLayout.setRefreshFooter(refreshFooter);
        // Footer rebound takes 1000 ms, and the footer stays attached to the content once no more
        // data is flagged.
        refreshLayout.setReboundDuration(1000);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the next page; onMoreReplies handles the result and advances replyPage.
                presenter.loadMoreReplies(feed, replyPage + 1);
            }
        });

        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's personal page, passing the author's id under "user_id".
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                RouterUtils.navigate("/app_second/feed/personal", _mActivity, bundle, true);
            }
        });
    }

    @Override
    protected FeedDetailPresenter createPresenter() {
        return new FeedDetailPresenter();
    }

    @Override
    protected FeedDetailView getMvpView() {
        return this;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back press finishes the whole host activity instead of leaving only this fragment.
        _mActivity.finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /************* Views click handler ************/

    private void onCommentInputClick(View v) {
        // A null original reply makes showReplyInput start a top-level reply to the feed itself.
        if (ClickGuard.isRapidClick()) return;
        showReplyInput(null);
    }

    private void onLikeClick(View v) {
        if (ClickGuard.isRapidClick()) return;
        toggleLike();
    }

    private void onForwardClick(View v) {
        if (ClickGuard.isRapidClick()) return;
        openShareMenu();
    }

    /************ Utils Methods ************/

    private void initDownloader() {
        // Lazy setup: the first download builds the task with a FileNameGenerator, and later calls
        // keep the same instance.
        if (downloadManager == null) {
            downloadManager = new DownloadTask.DownloadManagerBuilder(_mActivity)
                    .setFileNameGenerator(new FileNameGenerator())
                    .build();
        }
    }

    private void toggleLike() {
        // When logged in, it asks the presenter for the opposite of the current liked state, with
        // a null liked value counted as not liked. For example, liked == null gives currentLike
        // false, so like=true is sent. Media id and file type come from the first media item, or
        // are null when the list is missing or empty. When logged out it routes to the login page
        // instead.
        if (accountManager.isLoggedIn()) {
            Boolean liked = feed.getLiked();
            boolean currentLike = liked != null && liked;
            String mediaId = (feed.getMediaList() != null) && (feed.getMediaList().size() > 0) ? feed.getMediaList().get(0).getId() : null;
            Integer fileType = (feed.getMediaList() != null) && (feed.getMediaList().size() > 0) ? feed.getMediaList().get(0).getFileType() : null;
            presenter.likeFeed(feed, !currentLike, mediaId, feed.getUserId(), fileType);
        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
        // Analytics are sent in both branches, with "2" for feed type 5 and "0" for every other
        // type.
        Analytics.onFeedLike(new BaseFeedStreamFragment.FeedItem(feed).getType() == 5 ? "2" : "0");
    }

    private void downloadMediaList(ArrayList<Feed.FeedMedia> photos) {
        // A dialog that is already showing is reused; otherwise a new one is made whose dismissal
        // cancels the download task.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // downloadManager is set by this point, because this path is only reached
                    // through downloadFeedMedia, which calls initDownloader first.
                    downloadManager.cancel();
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // The first photo starts after a 300 ms delay, at index 0 with success=true;
        // downloadPhotosFrom then chains through the rest.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotosFrom(photos, 0, true);
            }
        }, 300);
    }

    @SuppressLint("CheckResult")
    private void confirmAndDownload(String path) {
        // Only video mode on a mobile connection asks the user first; every other case downloads
        // at once.
        if (videoMode) {
            if (NetworkUtils.isMobileConnected()) {//在4G网络下，提示用户
                MessageDialog dialog = new MessageDialog(_mActivity);
                dialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
                dialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Only the confirm button starts the download; the cancel handler adds nothing of
                // its own.
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(path);
                    }
                });
                dialog.show();
            } else {
                startDownload(path);
            }
        } else {
            startDownload(path);
        }
    }

    @SuppressLint("CheckResult")
    private void downloadFeedWithPermission(final Feed feed) {
        ((BaseActivity) _mActivity).requestPermissions(() -> downloadFeedMedia(feed), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void downloadFeedMedia(Feed feed) throws Exception{
        // The downloader must exist before handleMediaDownload, because both the single-file and
        // the list paths call downloadManager.
        initDownloader();
        BaseFeedStreamFragment.FeedItem feedItem = new BaseFeedStreamFragment.FeedItem(feed);
        handleMediaDownload(feedItem);
    }

    private void startDownload(String path) {
        // Same dialog reuse as downloadMediaList; the single file starts downloading after 300 ms.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloadManager.cancel();
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFileWithProgress(path);
            }
        }, 300);
    }

    /**
     * Downloads the photos one after another by recursion. Each call handles index pos, and the
     * next call is made from onComplete, so only one request runs at a time. success=false ends
     * the chain with the failure result. A pos past the last index ends it with the success
     * result. In both cases the dialog is dismissed 200 ms after the result is shown.
     */
    private void downloadPhotosFrom(ArrayList<Feed.FeedMedia> photos, int pos, boolean success) {
        if (!success) {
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
            AppLogger.errorTag(TAG, "download multiple photo files fail ");
            return;
        }
        if (pos > photos.size() - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true, _mActivity.getString(R.string.file_download_progress_multiple,
                        String.valueOf(pos + 1), String.valueOf(photos.size())));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLogger.errorTag(TAG, "download multiple photo files success ");
            return;
        }

        //没有compressedUrl的图片跳过
        if (TextUtils.isEmpty(photos.get(pos).getCompressedUrl())) {
            downloadPhotosFrom(photos, pos + 1, true);
        } else {
            downloadManager.download(photos.get(pos).getMainUrl(), "", new DownloadListener() {
                @Override
                public void onComplete(File file) {
                    // Each finished file goes to the app-level downloadFile with videoMode. Its
                    // result is ignored, its errors are swallowed, and the subscription is tracked
                    // through addDisposable.
                    addDisposable(MiDrive.getInstance().downloadFile(file.getAbsolutePath(), videoMode)
                            .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                    AppLogger.errorTag(TAG, "download multiple photo files complete " + photos.get(pos).getMainUrl() + "  " + (pos + 1) * 100f / photos.size());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Progress counts finished items, not bytes. With 4 photos, finishing pos
                        // 1 gives (1 + 1) * 100 / 4 = 50.
                        progressDialog.updateProgress((int) ((pos + 1) * 100f / photos.size()),
                                _mActivity.getString(R.string.file_download_progress_multiple,
                                        String.valueOf(pos + 1), String.valueOf(photos.size())));
                    }
                    downloadPhotosFrom(photos, pos + 1, true);
                }

                @Override
                public void onProgress(long total, long current) {

                }

                @Override
                public void onError() {
                    AppLogger.errorTag(TAG, "download multiple photo files err " + photos.get(pos).getMainUrl());
                    // Re-entering with the same pos and success=false takes the failure branch and
                    // stops the chain.
                    downloadPhotosFrom(photos, pos, false);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onCancel() {
                    // A cancel, such as the one started when the dialog is dismissed, closes the
                    // dialog.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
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
    }

    private void downloadFileWithProgress(String path) {
        // Downloads a single file; progress comes from byte counts, and a result message is shown
        // and then dismissed after 200 ms.
        downloadManager.download(path, "", new DownloadListener() {
            @Override
            public void onComplete(File file) {
                // The saved file goes to the app-level downloadFile; as in the list path, its
                // errors are ignored.
                addDisposable(MiDrive.getInstance().downloadFile(file.getAbsolutePath(), false)
                        .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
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
            public void onProgress(long total, long current) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (total > 0 && current > 0) {
                        // Percent is current * 100 / total, clamped at 100; for example 3 MB of 12
                        // MB gives 25. Updates are skipped while total or current is still 0.
                        progressDialog.updateProgress((int) Math.min(100f, current * 100f / total),
                                _mActivity.getString(R.string.file_download_progress, String.valueOf((int) Math.min(100f, current * 100f / total))));
                    }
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
            public void onStart() {

            }

            @Override
            public void onCancel() {
                // Cancelling closes the dialog without showing a result.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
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

    public void reportFeed(String whyStr, Feed feed) {
        // The reason text, not its list position, is sent; onFeedReported gets the result.
        presenter.submitReport(feed, whyStr);
    }

    /**
     * Does nothing when the media list is missing or empty or the first main URL is empty. Type 1
     * is saved as one file without a prompt, type 5 as a video with a mobile data prompt, and any
     * other type as a photo list.
     */
    private void handleMediaDownload(BaseFeedStreamFragment.FeedItem feedItem) {//多媒体下载
        if (feedItem.feed.getMediaList() != null && feedItem.feed.getMediaList().size() != 0 && !TextUtils.isEmpty(feedItem.feed.getMediaList().get(0).getMainUrl())) {
            // The network is checked only after the media list passes its checks, so a feed
            // without media does nothing even when offline.
            if (NetworkUtils.isNetworkAvailable()) {
                if (feedItem.getType() == 1) {
                    videoMode = false;
                    confirmAndDownload(feedItem.feed.getMediaList().get(0).getMainUrl());
                } else if (feedItem.getType() == 5) {

                    videoMode = true;
                    confirmAndDownload(feedItem.feed.getMediaList().get(0).getMainUrl());
                } else {

                    videoMode = false;
                    // The whole media list is handed over, and its entries are downloaded in
                    // order.
                    downloadMediaList(feedItem.feed.getMediaList());
                }
            } else {
                showSnack(getString(R.string.common_hint_network_unavailable));
            }
        }
    }

    public void copyFeedLink(Feed feed) {
        // The link is the configured feed page URL followed by "?feedId=" and the feed id.
        ClipboardManager clipboard = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        String shareUrl = AppConfigManager.getInstance().getConfig().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        // If the clipboard service is null, nothing is copied and no message is shown.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, shareUrl);
            clipboard.setPrimaryClip(clip);
            showSnack(getString(com.mibetro.midrive.app.R.string.feed_copy_link_clip));
        }
    }

    //判断首个媒体是否为带封面的视频或带压缩图的图片
    public boolean hasDownloadableMedia(List<Feed.FeedMedia> mediaList) {
        // A list that is empty or has a null first entry or a null file type gives false. File
        // type 1 needs a cover URL, type 2 needs a compressed URL, and any other file type gives
        // false. The list itself must be non-null; shareFeedToPlatform checks this before calling.
        return mediaList.size() >= 1 && mediaList.get(0) != null && mediaList.get(0).getFileType() != null &&
                ((mediaList.get(0).getFileType() == 1 && !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl())) ||
                        (mediaList.get(0).getFileType() == 2 && !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl())));
    }

    //判断帖子是否是当前登录用户发布的
    private boolean isOwnFeed(Feed feed) {
        UserToken token = LoginManager2.getInstance().getToken();
        // Both ids are Long objects, so they are compared through longValue() rather than by
        // reference; a missing token or id counts as not the owner.
        return feed.getUserId() != null && token != null && token.getUserID() != null
                && token.getUserID().longValue() == feed.getUserId().longValue();
    }

    /******** 分享 *********/
    public void showShareMenu() {//分享弹窗
        // Each menu entry calls a handler in this class with the feed field as it is at click
        // time.
        ShareActionDialog dialog = new ShareActionDialog(_mActivity);
        dialog.setTitleText(getString(R.string.share));
        // Deletion needs both the caller's can_delete flag and ownership by the logged-in user.
        dialog.setDeleteVisible(canDelete && isOwnFeed(feed));
        dialog.setOnShareClickListener(new ShareActionDialog.OnShareClickListener() {
            @Override
            public void onItemClick(View v, int type) {//分享到微信、朋友圈、微博、qq、qq空间
                shareFeedToPlatform(feed, type);
            }
        });

        dialog.setOnCopyLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFeedLink(feed);
            }
        });

        dialog.setOnDownloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFeedWithPermission(feed);
            }
        });

        dialog.setOnReportClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(feed);
            }
        });

        dialog.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteFeedDialog(feed);
            }
        });

        dialog.show();
    }

    public void showReportDialog(Feed feed) {//举报弹窗
        // Network is checked before login, so an offline user sees the network message even when
        // logged out.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (accountManager.isLoggedIn()) {
            ReportDialog dialog = new ReportDialog(_mActivity);
            dialog.setTitleText(getString(com.mibetro.midrive.app.R.string.feed_report_reason));
            // The order of this list matches the dialog positions, and onItemSelected uses the
            // position to index it.
            List<String> reasons = new ArrayList<>();
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_politics));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_sexy));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_junk_adv));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_pirate));
            reasons.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_other));

            dialog.setReasons(reasons);
            dialog.setOnReportSelectListener(new ReportDialog.OnReportSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    reportFeed(reasons.get(position), feed);
                }
            });
            dialog.show();

        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
    }

    private void shareFeedToPlatform(final Feed feed, final int platform) {//分享到微信、朋友圈、微博、qq、qq空间
        // Codes 1 and 2 need isWXInstalled, 4 and 5 need isQQInstalled, and 3 needs isWBInstalled.
        // Any other code skips the app check.
        if (platform == 1 || platform == 2) { //微信、朋友圈
            if (!snsManager.isWXInstalled(_mActivity)) { //设备没安装微信
                showSnack(getString(R.string.wx_share_not_install));
                return;
            }
        } else if (platform == 5 || platform == 4) { //qq
            if (!snsManager.isQQInstalled(_mActivity)) { //设备没安装qq
                showSnack(getString(R.string.qq_share_not_install));
                return;
            }
        } else if (platform == 3) { //微博
            if (!snsManager.isWBInstalled(_mActivity)) { //设备没安装微博
                showSnack(getString(R.string.wb_share_not_install));
                return;
            }
        }

        // The share goes ahead only when the first media passes hasDownloadableMedia; otherwise
        // the method returns without a message.
        if (feed != null && feed.getMediaList() != null && hasDownloadableMedia(feed.getMediaList())) {
            final String url = AppConfigManager.getInstance().getConfig().appParamList.h5FeedPage + "?feedId=" + feed.getId();
            final String description = getString(com.mibetro.midrive.app.R.string.feed_share_des, getString(com.mibetro.midrive.app.R.string.app_name));

            // The thumbnail is the cover image for file type 1 and the main URL for other types.
            final String resUrl = feed.getMediaList().get(0).getFileType() == 1 ? feed.getMediaList().get(0).getVideoCoverUrl() :
                    feed.getMediaList().get(0).getMainUrl();

            // The thumbnail loads asynchronously; a null bitmap drops the share without a message.
            ImageUtils2.loadBitmap(_mActivity, resUrl, 0, 0, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        shareFeedContent(url, description, bitmap, platform);
                    }
                }
            });
        }

    }

    private void shareFeedContent(String url, String description, Bitmap thumb, int platform) {
        // A missing user info or empty nickname, and an empty feed text, are sent as "" rather
        // than null.
        String nickName;
        Feed.FeedUserInfo feedUserInfo = feed.getFeedUserInfo();
        if (feedUserInfo == null || TextUtils.isEmpty(feedUserInfo.getNickName())) {
            nickName = "";
        } else {
            nickName = feedUserInfo.getNickName();
        }
        String tittle;
        if (TextUtils.isEmpty(feed.getText())) {
            tittle = "";
        } else {
            tittle = feed.getText();
        }
        FeedUtils.shareFeed(snsManager, _mActivity, url, description, nickName, tittle, thumb, platform);
        // The share is reported to the presenter, and the local count is updated at once without
        // waiting for a result.
        presenter.shareFeed(feed.getId());
        // A null count becomes 1; otherwise it is count + 1 with a floor of 1, so 0 becomes 1 and
        // 7 becomes 8.
        long saveCount = feed.getShareCount() != null ? Math.max(feed.getShareCount() + 1, 1) : 1;
        feed.setShareCount(saveCount);
        refreshFeedStats();
        //向Feed列表发送分享
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
        Analytics.reportShare("2");
    }

    private void showDeleteFeedDialog(Feed feed) {//删除帖子弹窗
        MessageDialog messageDialog = new MessageDialog(_mActivity);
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
                // The presenter deletes the feed; onFeedDeleted runs only after it succeeds.
                presenter.deleteFeed(feed);
            }
        });
        messageDialog.show();
    }

    /*************** Presenter View callbacks **************/

    @Override
    public void onFeedLiked(Feed feed, boolean like) {
        // Liking adds 1 to the count, or sets 1 when the count is null. Unliking subtracts 1 with
        // a floor of 0, so 5 becomes 4, 0 stays 0, and a null count becomes 0.
        long likeCount = 0;
        if (like) {
            if (feed.getLikeCount() != null) {
                likeCount = feed.getLikeCount() + 1;
            } else {
                likeCount = 1;
            }
        } else {
            if (feed.getLikeCount() != null) {
                likeCount = Math.max(feed.getLikeCount() - 1, 0);
            }
        }
        feed.setLiked(like);
        feed.setLikeCount(likeCount);
        // The presenter's feed object replaces the field, so later actions work on the updated
        // copy.
        this.feed = feed;
        refreshFeedStats();
        //本页操作结果通知Feed列表刷新
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    @Override
    public void onFeedReported() {
        showSnack(getString(com.mibetro.midrive.app.R.string.feed_report_success));
    }

    @Override
    public void onFeedDeleted(Feed feed) {
        // The delete event is posted and the saved reply drafts for this feed are removed before
        // the activity finishes.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
        feedStore.deleteFeedReplies(feed.getId());
        _mActivity.finish();
        showSnack(getString(R.string.delete_success));
    }

    @Override
    public void showReplies(FeedReplyList replies) {
        // The page size is 20. Load-more is enabled only when exactly 20 replies arrive, so 13
        // disables it. replies and its list must be non-null.
        replyList = replies;
        refreshLayout.setEnableLoadMore(replies.getReplyList().size() == 20);
        commentAdapter.setReplies(replies.getReplyList());

        // A missing reply count is shown as 0.
        if (replyList == null || replyList.getReplyCount() == null) {
            commentCountView.setText(getString(com.mibetro.midrive.app.R.string.feed_reply_count, String.valueOf(0)));
        } else {
            commentCountView.setText(getString(com.mibetro.midrive.app.R.string.feed_reply_count, String.valueOf(replies.getReplyCount())));
        }
    }

    @Override
    public void onRepliesState(int state) {
        // The state value is not read; any such call clears the list, turns off load-more and
        // shows a count of 0.
        commentAdapter.clearReplies();
        refreshLayout.setEnableLoadMore(false);
        commentCountView.setText(getString(com.mibetro.midrive.app.R.string.feed_reply_count, String.valueOf(0)));
    }

    @Override
    public void onMoreReplies(List<FeedReply> replies) {
        // The page index advances only here, after a successful load.
        replyPage++;
        commentAdapter.addReplies(replies);
        refreshFooter.setMore(replies.size() == 20);
        // Finishes the load after 200 ms as a success. Fewer than 20 replies marks the end of the
        // data, which also switches off further loading.
        refreshLayout.finishLoadMore(200, true, replies.size() < 20);
    }

    @Override
    public void onReplySent(FeedReply reply, String replyId) {
        // Drafts are keyed like showReplyInput's targetId. A top-level reply, which has no
        // toUserId, uses the feed id. A reply to a reply uses reply.id, which the send handler set
        // to the original reply's id.
        if (reply.toUserId == null) {
            feedStore.deleteFeedReply(reply.feedId);
        } else {
            feedStore.deleteFeedReply(reply.id);
        }

        // Only after the draft is cleared does the local id get replaced with the id the presenter
        // returned.
        reply.id = replyId;

        // The reply goes to the head of the list, and the list is created if needed so the first
        // reply on an empty feed still shows.
        if (replyList == null) {
            replyList = new FeedReplyList();
        }
        if (replyList.getReplyList() == null) {
            List<FeedReply> replies = new ArrayList<>();
            replies.add(reply);
            replyList.setReplyList(replies);
        } else {
            replyList.getReplyList().add(0, reply);
        }
        // A null count becomes 1; otherwise it is count + 1. The same value goes to the count
        // label and the feed.
        long count = replyList.getReplyCount() != null ? replyList.getReplyCount() + 1 : 1;
        replyList.setReplyCount(count);
        commentAdapter.updateReplies(replyList.getReplyList());
        commentList.scrollToPosition(0);

        commentCountView.setText(getString(com.mibetro.midrive.app.R.string.feed_reply_count, String.valueOf(count)));
        feed.setReplyCount(count);
        refreshFeedStats();
    }

    protected FeedReply buildReply(FeedReply originalReply, String text) {
        FeedReply reply = new FeedReply();
        // Needs a logged-in token; getToken() is dereferenced without a null check.
        reply.userId = accountManager.getToken().userID;
        // Replying to a reply targets that reply's author, and receiver holds the same ReplyUser.
        // A top-level reply leaves both null.
        reply.toUserId = originalReply != null && originalReply.replyUser != null && originalReply.replyUser.getUserId() != null ? originalReply.replyUser.getUserId() : null;
        reply.feedId = feed.getId();
        reply.mediaId = (feed.getMediaList() != null && feed.getMediaList().size() > 0) ? feed.getMediaList().get(0).getId() : null;
        // Builds the reply locally, with the current time in milliseconds, so it can be shown
        // before the list reloads.
        reply.createTime = System.currentTimeMillis();
        reply.text = text;

        reply.replyUser = new FeedReply.ReplyUser();
        reply.replyUser.setUserId(accountManager.getToken().userID);
        DBAccountUserInfo dbAccountUserInfo = DataManager.getInstance(_mActivity).getAccountUserInfo();
        if (dbAccountUserInfo != null && !TextUtils.isEmpty(dbAccountUserInfo.getFaceImageUrl())) {
            reply.replyUser.setFaceImageUrl(dbAccountUserInfo.getFaceImageUrl());
        }
        DBAccountUser dbAccountUser = DataManager.getInstance(_mActivity).getAccountUser();
        // The display name falls back from the stored nickname to the user name and then to the
        // numeric user id.
        if (dbAccountUser != null && !TextUtils.isEmpty(dbAccountUser.getNickName())) {
            reply.replyUser.setNickName(dbAccountUser.getNickName());
        } else if (dbAccountUser != null && !TextUtils.isEmpty(dbAccountUser.getUserName())) {
            reply.replyUser.setNickName(dbAccountUser.getUserName());
        } else {
            reply.replyUser.setNickName(String.valueOf(accountManager.getToken().userID));
        }
        reply.receiver = originalReply != null ? originalReply.replyUser : null;
        return reply;
    }

    protected void showReplyInput(final FeedReply originalReply) {
        if (accountManager.isLoggedIn()) {
            // The draft and target key is the original reply's id, or the feed id for a top-level
            // reply.
            FeedReply.ReplyUser replyUser = originalReply != null ? originalReply.replyUser : null;
            final String targetId = originalReply != null ? originalReply.id : feed.getId();
            final DBFeedReply savedReply = feedStore.getFeedReply(targetId);

            final ReplyDialog dialog = new ReplyDialog(_mActivity);
            if (replyUser != null) {
                // A reply-to user without a nickname is shown by user id.
                if (TextUtils.isEmpty(replyUser.getNickName())) {
                    dialog.setReplyToName(String.valueOf(replyUser.getUserId()));
                } else {
                    dialog.setReplyToName(replyUser.getNickName());
                }
            }
            if (savedReply != null) {
                dialog.setDraftText(savedReply.getText());
            }

            dialog.setOnTextChangedListener(new ReplyDialog.OnTextChangedListener() {
                @Override
                public void onTextChanged2(String text) {
                    // A draft is saved on each change unless the text is blank or still equals the
                    // draft loaded when the dialog opened. That snapshot is not refreshed, so
                    // later edits keep saving. An empty target id saves nothing.
                    if (text.trim().length() == 0) return;
                    if (savedReply == null || !savedReply.getText().equals(text)) {
                        if (TextUtils.isEmpty(targetId)) return;
                        DBFeedReply reply = new DBFeedReply();
                        reply.setId(targetId);
                        reply.setFeedId(feed.getId());
                        reply.setText(text);
                        feedStore.saveFeedReply(reply);
                    }
                }
            });
            dialog.setOnSendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedReply reply = buildReply(originalReply, dialog.getInputText());
                    // The id is set to the draft key so onReplySent can delete the matching draft.
                    reply.id = targetId;
                    // The reply is sent only when the first media has a file type; otherwise
                    // tapping send does nothing.
                    if (feed.getMediaList() != null && feed.getMediaList().size() > 0 && feed.getMediaList().get(0).getFileType() != null) {
                        presenter.sendReply(reply, feed.getMediaList().get(0).getFileType(), feed.getUserId());
                    }
                }
            });
            dialog.show();
            // Requests the soft keyboard for the input view right after the dialog is shown.
            showSoftInput(inputView);
        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
    }

    @Override
    public void onError3(String err) {
        showSnack(err);
    }

    /*************** Utils methods ************/

    protected void refreshFeedStats() {

        // Only Boolean.TRUE shows the selected icon; null and false both show the normal one.
        if (Boolean.TRUE.equals(feed.getLiked())) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeView.getContext(), com.mibetro.midrive.app.R.mipmap.ic_feed_like_select), null, null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeView.getContext(), com.mibetro.midrive.app.R.mipmap.ic_feed_like_normal), null, null, null);
        }

        likeView.setText(FeedUtils.getLikeText(likeView.getContext(), feed));

        forwardView.setText(FeedUtils.getShareText(forwardView.getContext(), feed));
    }

    /**
     * The forward button reaches the share menu through this protected method.
     */
    protected void openShareMenu() {
        showShareMenu();
    }

    /**
     * Needs initViews to have run, since every view used here comes from it.
     */
    protected void bindFeedData() {
        if (feed.getFeedUserInfo() != null && !TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
            ImageUtils2.loadImage(avatarView, feed.getFeedUserInfo().getFaceImageUrl(), com.mibetro.midrive.app.R.mipmap.ic_avatar_default);
        } else {
            avatarView.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_avatar_default);
        }

        usernameView.setText(FeedUtils.getUserName(feed));

        timeAddressView.setText(FeedUtils.getTimeAddress(_mActivity, feed));

        contentView.setText(FeedUtils.getContentText(feed));

        List<String> names = new ArrayList<>();
        // Tag names are gathered in order, and the first null entry stops the loop, so [A, null,
        // B] shows only A. The label group is set only when there is at least one tag.
        if (feed.getTagsWithName() != null && !feed.getTagsWithName().isEmpty()) {
            for (int i = 0; i < feed.getTagsWithName().size(); i++) {
                FeedBoard board = feed.getTagsWithName().get(i);
                if (board == null) {
                    break;
                }
                names.add(board.name);
            }
            labelGroup.setDetailLabel(names);
        }

        refreshFeedStats();

        commentCountView.setText(getString(com.mibetro.midrive.app.R.string.feed_reply_count, FeedUtils.getReplyCountText(_mActivity, feed)));

        forwardView.setText(FeedUtils.getShareText(_mActivity, feed));

        // A new adapter is made on each call, and the presenter is asked for replies only after it
        // exists, because showReplies writes into commentAdapter.
        commentList.setLayoutManager(new LinearLayoutManager(_mActivity));
        commentAdapter = new CommentAdapter(this, new CommentAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(View v, FeedReply originalReply) {
                showReplyInput(originalReply);
            }
        });
        commentList.setAdapter(commentAdapter);

        presenter.loadReplies(feed);
    }
}
