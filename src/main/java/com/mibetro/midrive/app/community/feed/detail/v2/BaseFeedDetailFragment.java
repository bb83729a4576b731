/*
 * Base detail screen for a single feed post. onCreate reads the Feed and a can-delete flag from
 * the fragment arguments, bindViews finds the title and bottom bars and wires clicks, and
 * bindFeedData fills in the author, text, tags and the like and share counts. The share menu leads
 * to platform sharing, link copying, a permission-gated download, reporting and deletion, and most
 * of these act through FeedDetailPresenter. The FeedDetailView callbacks update the held feed and
 * post it on LiveDataBus under the user_feed_action_* keys. Downloads share one lazily built
 * DownloadTask and one progress dialog. They follow either a single-file path or a sequential
 * multi-photo path.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.internal.functions.Functions;

import analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedDetailFragment extends MvpFragment<FeedDetailView, FeedDetailPresenter> implements FeedDetailView {

    private static final String TAG = "d";

    /**
     * Set in onCreate and used in onFeedDeleted to drop the stored replies of a deleted feed.
     */
    protected DataManager feedService;
    /**
     * Read from the "can_delete" argument. Bundle.getBoolean returns false when the key is absent,
     * which hides the delete option.
     */
    protected boolean canDelete;
    /**
     * Shared by the single-file and multi-photo download paths. A dialog that is still showing is
     * reused, and one that is not showing is replaced.
     */
    protected DownloadProgressDialog progressDialog;
    protected int currentPosition = 0;
    /**
     * Built on first use by ensureDownloadManager and reused for every later download, including
     * each photo in a multi-photo run.
     */
    protected DownloadTask downloadManager;
    protected int screenWidth;
    protected int screenHeight;

    protected ISnsManager snsManager;

    protected View rootView;
    protected View titleContainer;
    protected View padView;
    protected ImageView returnView;
    protected TextView titleView;
    protected ImageView moreView;

    protected View bottomContainer;
    protected LabelGroup labelGroup;
    protected ImageView avatarView;
    protected TextView usernameView;
    protected TextView timeAddressView;
    protected TextView contentView;
    protected TextView likeView;
    protected TextView forwardView;

    protected LoginManager2 userManager;

    /**
     * The post being shown. onCommentAdded replaces it, and the share-dialog listeners read this
     * field when they are clicked, so they act on the latest instance.
     */
    protected Feed feed;
    /**
     * Set by dispatchDownload before each download. It is true only for layout type 5, which turns
     * on the mobile-network confirmation and is also passed to MiDrive.downloadFile when a file
     * completes.
     */
    boolean pendingMobileConfirm;

    @Override
    protected FeedDetailPresenter createPresenter() {
        return new FeedDetailPresenter();
    }

    @Override
    protected FeedDetailView getMvpView() {
        return this;
    }

    @Override
    public void showErrorMessage(String msg) {
        showSnack(msg);
    }

    protected void shareFeed() {
        showShareDialog();
    }

    /**
     * rootView must be set before this runs. The casts expect the pad view to sit in a
     * LinearLayout and both bars in a ConstraintLayout, and any other parent throws
     * ClassCastException.
     */
    protected void bindViews() {
        titleContainer = rootView.findViewById(com.mibetro.midrive.app.R.id.title_container);
        padView = rootView.findViewById(com.mibetro.midrive.app.R.id.pad);
        returnView = rootView.findViewById(com.mibetro.midrive.app.R.id.title_bar_return);
        titleView = rootView.findViewById(com.mibetro.midrive.app.R.id.title_bar_title);
        moreView = rootView.findViewById(com.mibetro.midrive.app.R.id.title_bar_more);

        // Sets the pad height to the status-bar height, which pushes the title bar's content below
        // the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) padView.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(_mActivity);
        padView.setLayoutParams(layoutParams);

        bottomContainer = rootView.findViewById(com.mibetro.midrive.app.R.id.feed_detail_bottom);
        labelGroup = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.labels);
        avatarView = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.iv_avatar);
        usernameView = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.tv_username);
        timeAddressView = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.tv_time_address);
        contentView = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.tv_feed_content);
        likeView = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.tv_feed_like);
        forwardView = bottomContainer.findViewById(com.mibetro.midrive.app.R.id.tv_feed_forward);

        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        likeView.setOnClickListener(this::onLikeClicked);
        forwardView.setOnClickListener(this::onForwardClicked);

        // Pins the title bar to the top of the parent and the bottom bar to the bottom of the
        // parent, so both overlay the detail content.
        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        titleLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        titleContainer.setLayoutParams(titleLayoutParams);

        ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomContainer.getLayoutParams();
        bottomLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        bottomContainer.setLayoutParams(bottomLayoutParams);
    }

    /**
     * 点赞
     */
    private void onLikeClicked(View v) {
        // Taps that ClickGuard reports as rapid are dropped, so a double tap cannot send two like
        // requests.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        toggleLike();
    }

    /**
     * 分享
     */
    private void onForwardClicked(View v) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        shareFeed();
    }

    /**
     * 切换点赞状态
     */
    private void toggleLike() {
        // Not logged in routes to the login page, and no like request is made.
        if (userManager.isLoggedIn()) {
            // A null liked flag counts as not liked, so the presenter is asked to like it.
            boolean isLiked = feed.getLiked() != null && feed.getLiked();
            String mediaId = null;
            Integer mediaType = null;
            // Media id and type come only from the first media entry and stay null when the list
            // is null or empty.
            if (feed.getMediaList() != null && feed.getMediaList().size() > 0) {
                mediaId = feed.getMediaList().get(0).getId();
            }
            if (feed.getMediaList() != null && feed.getMediaList().size() > 0) {
                mediaType = feed.getMediaList().get(0).getFileType();
            }
            presenter.submitComment(feed, !isLiked, mediaId, feed.getUserId(), mediaType);
        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
        // The analytics event is sent whether or not the user is logged in. It reports "2" for
        // layout type 5 and "0" for any other layout.
        Analytics.onFeedLike(new BaseFeedStreamFragment.FeedItem(feed).getLayoutType() == 5 ? "2" : "0");
    }

    /**
     * 分享到微信、QQ等
     *
     * @param feed 内容实体
     * @param type 分享类型
     */
    private void shareToPlatform(Feed feed, int type) {
        // Each platform check exits with a snack when its app is missing. Types 1 and 2 check
        // isWXInstalled, 4 and 5 check isQQInstalled, and 3 checks isWBInstalled. Any other type
        // skips all three checks.
        if ((type == 1 || type == 2)
                && !snsManager.isWXInstalled(_mActivity)) {
            showSnack(getString(R.string.wx_share_not_install));
            return;
        }
        if ((type == 5 || type == 4)
                && !snsManager.isQQInstalled(_mActivity)) {
            showSnack(getString(R.string.qq_share_not_install));
            return;
        }
        if (type == 3 && !snsManager.isWBInstalled(_mActivity)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }

        // Without media whose first entry has a usable thumbnail (see hasShareableMedia), it
        // returns with no message.
        if (feed == null || feed.getMediaList() == null || !hasShareableMedia(feed.getMediaList())) {
            return;
        }

        // The shared link is the configured h5FeedPage followed by the feed id. For example, id 42
        // gives h5FeedPage + "?feedId=42".
        String link = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        String title = getString(com.mibetro.midrive.app.R.string.feed_share_des,
                getString(com.mibetro.midrive.app.R.string.app_name));
        // File type 1 uses the video cover as the thumbnail, and any other type uses the main URL.
        String thumb = (feed.getMediaList().get(0).getFileType() == 1)
                ? feed.getMediaList().get(0).getVideoCoverUrl()
                : feed.getMediaList().get(0).getMainUrl();
        ImageUtils2.loadUrlIntoBitmap(_mActivity, thumb, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // If the bitmap fails to load, nothing is shared and no message is shown.
                if (bitmap != null) {
                    doShare(link, title, bitmap, type);
                }
            }
        });
    }

    private void doShare(String link, String title, Bitmap bitmap, int type) {
        Feed.FeedUserInfo userInfo = feed.getFeedUserInfo();
        // A missing author, an empty nickname or empty text is sent as
        // "".
        String name = (userInfo == null || TextUtils.isEmpty(userInfo.getNickName())) ? "" : userInfo.getNickName();
        String desc = TextUtils.isEmpty(feed.getText()) ? "" : feed.getText();
        FeedUtils.shareFeed(snsManager, _mActivity, link, title, name, desc, bitmap, type);
        presenter.deleteComment(feed.getId());
        // Raises the share count locally. A null count becomes 1, 4 becomes 5, and a negative
        // count such as -3 is clamped up to 1 by Math.max.
        long shareCount = feed.getShareCount() == null ? 1 : Math.max(feed.getShareCount() + 1, 1);
        feed.setShareCount(shareCount);
        // The forward label is redrawn with the new count, and the updated feed is then posted on
        // the share bus key.
        refreshLikeAndForward();
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
    }

    protected void bindFeedData() {
        // The default avatar is used both when there is no author info and when the face URL is
        // empty.
        if (feed.getFeedUserInfo() != null
                && !TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
            ImageUtils2.displayUrl(avatarView, feed.getFeedUserInfo().getFaceImageUrl(),
                    com.mibetro.midrive.app.R.mipmap.ic_avatar_default);
        } else {
            avatarView.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_avatar_default);
        }
        usernameView.setText(FeedUtils.getFeedNickName(feed));
        timeAddressView.setText(FeedUtils.formatFeedMeta(_mActivity, feed));
        contentView.setText(FeedUtils.getFeedText(feed));

        List<String> items = new ArrayList<>();
        if (feed.getTagsWithName() != null && !feed.getTagsWithName().isEmpty()) {
            // Stops at the first null board, so any tags after a null entry are not shown. For
            // example, [A, null, B] shows only A.
            for (int i = 0; i < feed.getTagsWithName().size(); i++) {
                FeedBoard feedBoard = feed.getTagsWithName().get(i);
                if (feedBoard == null) {
                    break;
                }
                items.add(feedBoard.name);
            }
            // labelGroup is only updated when the tag list is non-empty.
            labelGroup.setDetailLabel(items);
        }

        refreshLikeAndForward();
        forwardView.setText(FeedUtils.formatShareCount(_mActivity, feed));
    }

    /**
     * Picks the selected or normal like icon and refreshes both count labels. Only Boolean.TRUE
     * shows the selected icon, so a null liked flag shows as not liked.
     */
    protected void refreshLikeAndForward() {
        if (Boolean.TRUE.equals(feed.getLiked())) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(likeView.getContext(), com.mibetro.midrive.app.R.mipmap.ic_feed_like_select),
                    null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(likeView.getContext(),
                            com.mibetro.midrive.app.R.mipmap.ic_feed_like_normal_light), null, null);
        }
        likeView.setText(FeedUtils.formatLikeCount(likeView.getContext(), feed));
        forwardView.setText(FeedUtils.formatShareCount(forwardView.getContext(), feed));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen size in pixels is taken from the default display at creation, before any view is
        // built.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = _mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The fragment must be created with arguments containing a parcelable "feed", because the
        // other methods dereference this field.
        feed = getArguments().getParcelable("feed");
        canDelete = getArguments().getBoolean("can_delete");
        userManager = LoginManager2.getInstance();
        snsManager = MiDrive.getInstanceFrom(_mActivity).getSnsManager();
        feedService = DataManager.getInstance(_mActivity);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back finishes the whole host activity rather than popping this fragment, and returns
        // false.
        _mActivity.finish();
        return false;
    }

    @Override
    public void onReportSuccess() {
        showSnack(getString(com.mibetro.midrive.app.R.string.feed_report_success));
    }

    @Override
    public void onFeedDeleted(Feed feed) {
        // The deleted feed is posted to the bus and its replies are removed from DataManager
        // before the activity is finished. The snack is requested after finish.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
        feedService.deleteFeedReplies(feed.getId());
        _mActivity.finish();
        showSnack(getString(R.string.delete_success));
    }

    @Override
    public void onCommentAdded(Feed feed, boolean isLiked) {
        long likeCount;
        // A like adds one to the count, and a null count counts as 0. An unlike subtracts one, and
        // Math.max keeps the result at 0 or above. For example, 5 becomes 4, 0 stays 0, and null
        // becomes 0.
        if (isLiked) {
            likeCount = feed.getLikeCount() == null ? 1 : feed.getLikeCount() + 1;
        } else {
            likeCount = feed.getLikeCount() == null ? 0 : Math.max(feed.getLikeCount() - 1, 0);
        }
        feed.setLiked(isLiked);
        feed.setLikeCount(likeCount);
        // The incoming feed replaces the held one, so later actions and bus posts use the updated
        // counts and liked flag.
        this.feed = feed;
        refreshLikeAndForward();
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    /**
     * 举报
     */
    public void reportFeed(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }

    /**
     * 分享弹层
     */
    public void showShareDialog() {
        ShareActionDialog dialog = new ShareActionDialog(_mActivity);
        dialog.setTitleText(getString(R.string.share));
        // The delete entry appears only when the arguments allowed deletion and the logged-in user
        // owns the post.
        dialog.setShowDelete(canDelete && isFeedOwner(feed));
        dialog.setShareListener(new ShareActionDialog.OnShareClickListener() {
            @Override
            public void onItemClick(View view, int type) {
                shareToPlatform(feed, type);
            }
        });
        dialog.setLinkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFeedLink(feed);
            }
        });
        dialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFeedWithPermission(feed);
            }
        });
        dialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(feed);
            }
        });
        dialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteFeed(feed);
            }
        });
        dialog.show();
    }

    private void downloadFeedWithPermission(Feed feed) {
        ((BaseActivity) _mActivity).requestPermissions(() -> downloadFeedMedia(feed), null,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void prepareMultiPhotoDownload(ArrayList<Feed.FeedMedia> mediaList) {
        // Reuses the progress dialog if it is still showing. Otherwise it creates a new one that
        // cannot be dismissed by an outside touch.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // The first photo starts 300 ms after the dialog is shown, beginning at index 0 in the
        // completed state.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotos(mediaList, 0, true);
            }
        }, 300);
    }

    private void checkMobileDataThenDownload(String media) {
        // The confirmation appears only when pendingMobileConfirm is set and the device is on a
        // mobile network. In every other case the download starts at once. Cancel just closes the
        // dialog without downloading.
        if (pendingMobileConfirm) {
            if (NetworkUtils.isMobileNetwork()) {
                MessageDialog dialog = new MessageDialog(_mActivity);
                dialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
                dialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadWithDialog(media);
                    }
                });
                dialog.show();
            } else {
                startDownloadWithDialog(media);
            }
        } else {
            startDownloadWithDialog(media);
        }
    }

    private void ensureDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadTask.DownloadManagerBuilder(_mActivity)
                    .setFileNameGenerator(new FileNameGenerator()).build();
        }
    }

    /**
     * ensureDownloadManager must run first, because both download paths call downloadManager
     * directly.
     */
    private void downloadFeedMedia(Feed feed) throws Exception {
        ensureDownloadManager();
        BaseFeedStreamFragment.FeedItem feedItem = new BaseFeedStreamFragment.FeedItem(feed);
        dispatchDownload(feedItem);
    }

    /**
     * The layout type decides the path. Type 1 downloads one file without confirmation, type 5
     * downloads one file with the mobile-data check, and any other type downloads the whole media
     * list photo by photo.
     */
    private void dispatchDownload(BaseFeedStreamFragment.FeedItem item) {
        // Only the first media entry's main URL is checked. A missing or empty list or an empty URL
        // returns without any message.
        if (item.feed.getMediaList() == null || item.feed.getMediaList().size() == 0
                || TextUtils.isEmpty(item.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }

        if (item.getLayoutType() == 1) {
            pendingMobileConfirm = false;
            checkMobileDataThenDownload(item.feed.getMediaList().get(0).getMainUrl());
        } else if (item.getLayoutType() == 5) {
            pendingMobileConfirm = true;
            checkMobileDataThenDownload(item.feed.getMediaList().get(0).getMainUrl());
        } else {
            pendingMobileConfirm = false;
            prepareMultiPhotoDownload(item.feed.getMediaList());
        }

    }

    private void startDownloadWithDialog(String media) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Any dismissal calls downloadManager.cancel(). This includes the user closing the dialog
        // and the timed dismissals after a result is shown.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloadManager.cancel();
            }
        });
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFile(media);
            }
        }, 300);
    }

    private void downloadFile(String media) {
        downloadManager.download(media, "", new DownloadListener() {
            @Override
            public void onPending() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long total, long current) {
                // Progress is shown only while the dialog is visible and both sizes are positive,
                // and it is capped at 100. For example, 500 of 2000 bytes shows 25.
                if (progressDialog != null && progressDialog.isShowing() && total > 0 && current > 0) {
                    progressDialog.showProgress((int) Math.min(100, 100f * current / total), _mActivity.getString(R.string.file_download_progress, String.valueOf((int) Math.min(100, 100f * current / total))));
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete(File file) {
                // The finished file path is handed to MiDrive along with pendingMobileConfirm. Its
                // result is discarded, errors are ignored, and the disposable is tracked through
                // addDisposable.
                addDisposable(MiDrive.getInstance().downloadFile(file.getAbsolutePath(), pendingMobileConfirm)
                        .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                if (progressDialog != null && progressDialog.isShowing()) {
                    // The success result stays on screen for 200 ms before the dialog is
                    // dismissed.
                    progressDialog.showResult(true, _mActivity.getString(com.mibetro.midrive.app.R.string.download_success));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }, 200);
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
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
        }, true);
    }

    /**
     * Downloads photos one at a time by recursion, where each completion starts index i + 1.
     * complete set to false marks a failure: it shows the failure result and stops, so the
     * remaining photos are not attempted.
     */
    private void downloadPhotos(ArrayList<Feed.FeedMedia> mediaList, int i, boolean complete) {
        if (!complete) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }, 200);
            }
            AppLogger.debugTag(TAG, "download multiple photo files fail ");
            return;
        } else {
            // When i passes the last index, every entry has been handled. For 3 photos this
            // happens at i = 3, and the success text gets "3" and "3".
            if (i > mediaList.size() - 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(i), String.valueOf(mediaList.size())));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }, 200);
                }
                AppLogger.debugTag(TAG, "download multiple photo files success ");
                return;
            }
        }
        // An entry with an empty compressed URL is skipped without downloading and counts toward
        // the total. Otherwise its main URL is downloaded.
        if (TextUtils.isEmpty(mediaList.get(i).getCompressedUrl())) {
            downloadPhotos(mediaList, i + 1, true);
        } else {
            downloadManager.download(mediaList.get(i).getMainUrl(), "", new DownloadListener() {
                @Override
                public void onPending() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long total, long current) {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onComplete(File file) {
                    addDisposable(MiDrive.getInstance().downloadFile(file.getAbsolutePath(), pendingMobileConfirm)
                            .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                    AppLogger.debugTag(TAG, "download multiple photo files complete " + mediaList.get(i).getMainUrl() + "  " + (i + 1) * 100.0f / mediaList.size());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // The progress percent is (i + 1) * 100 / size, truncated. For 3 photos it
                        // moves 33, 66, 100.
                        progressDialog.showProgress((int) ((i + 1) * 100.0f / mediaList.size()), _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(i), String.valueOf(mediaList.size())));
                    }
                    downloadPhotos(mediaList, i + 1, true);
                }

                @Override
                public void onError() {
                    AppLogger.debugTag(TAG, "download multiple photo files err " + mediaList.get(i).getMainUrl());
                    // Retries nothing. It calls again with the same index and complete set to
                    // false, which ends the run with the failure result.
                    downloadPhotos(mediaList, i, false);
                }

                @Override
                public void onCancel() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, true);
        }
    }

    /**
     * 举报弹层
     */
    public void showReportDialog(Feed feed) {
        // The network check comes before the login check, so an offline user sees the network hint
        // rather than being sent to login.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (userManager.isLoggedIn()) {
            ReportDialog dialog = new ReportDialog(_mActivity);
            dialog.setTitleText(getString(com.mibetro.midrive.app.R.string.feed_report_reason));
            final List<String> items = new ArrayList<>();
            items.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_politics));
            items.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_sexy));
            items.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_junk_adv));
            items.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_pirate));
            items.add(getString(com.mibetro.midrive.app.R.string.feed_report_reason_other));
            dialog.setItems(items);
            dialog.setSelectListener(new ReportDialog.OnReportSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    // The selected index maps into the five reason strings above. The reason's
                    // text, not its index, is sent to the presenter.
                    reportFeed(items.get(index), feed);
                }
            });
            dialog.show();
        } else {
            RouterUtils.navigate("/app/login", _mActivity, null);
        }
    }

    private void confirmDeleteFeed(Feed feed) {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(com.mibetro.midrive.app.R.string.feed_delete_confirm_msg));
        dialog.setLeftButton(getString(R.string.cancel), com.mibetro.midrive.app.R.color.textColorPrimary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button sends the delete request without dismissing this dialog.
                // onFeedDeleted finishes the activity when the view is told of a deletion.
                presenter.deleteFeed(feed);
            }
        });
        dialog.show();
    }

    private boolean isFeedOwner(Feed feed) {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        // Ownership requires both ids to be non-null and to have equal long values. A missing
        // token or id gives false.
        return (feed.getUserId() != null && userToken != null && userToken.getUserID() != null
                && userToken.getUserID().longValue() == feed.getUserId().longValue());
    }


    public void copyFeedLink(Feed feed) {
        // Builds the same h5FeedPage link as platform sharing. If the clipboard service is null,
        // nothing is copied and no snack is shown.
        String link = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        ClipboardManager clipboardManager = (ClipboardManager) _mActivity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, link);
            clipboardManager.setPrimaryClip(clipData);
            showSnack(getString(com.mibetro.midrive.app.R.string.feed_copy_link_clip));
        }
    }

    public boolean hasShareableMedia(List<Feed.FeedMedia> mediaList) {
        // Only the first entry is checked, and an empty list, a null entry or a null file type is
        // not shareable. File type 1 needs a video cover URL, file type 2 needs a compressed URL,
        // and any other type is not shareable.
        if (mediaList.size() < 1 || mediaList.get(0) == null || mediaList.get(0).getFileType() == null) {
            return false;
        }
        int fileType = mediaList.get(0).getFileType();
        if (fileType == 1 && !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl())) {
            return true;
        }
        return fileType == 2 && !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl());
    }
}
