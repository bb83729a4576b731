/*
 * Shows one user's feed list of a given type, using a presenter for paged loading and a
 * PersonalFeedAdapter for display. newInstance stores the type and owner id, onCreate reads them
 * and subscribes to app-wide feed events, and lazyInit configures the adapter and requests the
 * first page of 20. The presenter answers through the PersonalFeedView callbacks, which fill
 * feedItems, advance the paging cursor in currentVideoUrl and toggle load-more. Like, delete,
 * share and view events on the LiveDataBus keep the list in step with changes made elsewhere,
 * including the unlike events this fragment posts itself.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;

import analytics.Analytics;

import java.util.List;

public class PersonalFeedFragment extends BaseFeedStreamFragment<PersonalFeedView, PersonalFeedPresenter> implements PersonalFeedView {

    private static final String TAG = "b";

    private static final String ARG_TYPE = "type";
    private static final String ARG_OWNER_ID = "ownerId";

    /**
     * Read from the arguments in onCreate; type 1 allows deletion and, on the signed-in user's own
     * list, the delete mode and empty action.
     */
    private int feedType;
    private long ownerId;

    /**
     * Supplies the arguments that onCreate reads back.
     */
    public static PersonalFeedFragment newInstance(int type, long ownerId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putLong(ARG_OWNER_ID, ownerId);
        PersonalFeedFragment fragment = new PersonalFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedType = getArguments().getInt(ARG_TYPE);
        ownerId = getArguments().getLong(ARG_OWNER_ID);

        // Observers are tied to this fragment's lifecycle, so they are dropped when it is
        // destroyed.
        observeFeedActions();
    }

    /**
     * True only when someone is signed in and their user id equals userId; a missing token or id
     * counts as a different user.
     */
    private boolean isCurrentUserId(long userId) {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        if (userToken != null && userToken.getUserID() != null && userToken.getUserID() == userId) {
            return true;
        }
        return false;
    }

    @Override
    public void onViewsReady() {
        // Pull-to-refresh is off, so new pages come only from the footer. Because auto load-more
        // is off, the footer needs a user swipe, and it works even when the list is shorter than
        // the screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadMore(false);
        MainRefreshFooter refreshFooter = new MainRefreshFooter(_mActivity);
        refreshFooter.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // The cursor is the id of the last loaded feed, set by showFeedStream and
                // appendFeeds.
                presenter.loadMoreFeeds(ownerId, feedType, currentVideoUrl, 20);
            }
        });

    }


    @Override
    public void lazyInit() {
        // After the base setup, delete mode and the empty action's text are switched on only for a
        // type 1 list owned by the signed-in user.
        super.lazyInit();
        ((PersonalFeedAdapter) feedAdapter).setDeleteMode(feedType == 1 ? isCurrentUserId(ownerId) : false);
        ((PersonalFeedAdapter) feedAdapter).setEmptyAction(feedType == 1 ? isCurrentUserId(ownerId) : false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择本机视频或照片
                Bundle extra = new Bundle();
                // Opens the gallery to pick media for a new post, allowing up to 9 photos.
                extra.putBoolean(LocalGalleryActivity.PICK_FOR_PUBLISH_KEY, true);
                extra.putInt("pickPhotoLimit", 9);
                // Only this host activity can request the storage permission; in any other host
                // the click does nothing. The gallery opens from the permission callback.
                if (_mActivity instanceof PersonalHomePageActivity) {
                    ((PersonalHomePageActivity) _mActivity).requestPermissions(() -> openLocalGallery(extra), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            private void openLocalGallery(Bundle extra) throws Exception {
                RouterUtils.navigate("/app_second/localgallery", _mActivity, extra);
            }
        });
        // First page: a null cursor and a page size of 20, the same size load-more uses.
        presenter.loadFeeds(ownerId, feedType, null, 20);
    }

    @Override
    protected FeedAdapter createFeedAdapter() {
        // The unlike listener records the clicked row's position in feedPosition, then asks the
        // presenter to unlike the feed.
        return new PersonalFeedAdapter(_mActivity, this, new OnUnlikeListener() {
            @Override
            public void onUnlike(View view, Feed feed, int position) {
                feedPosition = position;
                presenter.unlikeFeed(feed, position);
            }
        }, feedItems, screenWidth, screenHeight);

    }

    @Override
    protected PersonalFeedPresenter createPresenter() {
        return new PersonalFeedPresenter();
    }

    @Override
    protected PersonalFeedView getMvpView() {
        return this;
    }

    @Override
    public void onFeedsEmpty() {
        ((PersonalFeedAdapter)feedAdapter).showEmptyState();
    }

    @Override
    public void onUnlikeError(Feed feed, int position, @StringRes Integer message) {
        // The presenter supplies a string resource id for the failure; the feed's like state is
        // left unchanged.
        showSnack(message);
    }

    @Override
    public void onFeedsLoadFailed() {

    }

    @Override
    public void onLoadMoreError() {
        // Ends the footer's loading state after 100 ms as failed, without marking the data as
        // finished, so the user can swipe again to retry.
        refreshLayout.finishLoadMore(100, false, false);
    }

    @Override
    public void showFeedStream(List<Feed> feeds) {
        AppLogger.debugTag(TAG, "personal showFeedStream  ");
        // Replaces the whole list. The presenter calls this only with a non-empty list, which the
        // reads of the last item below rely on.
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        // Both the paging cursor and the stream id come from the last feed in the page.
        currentVideoUrl = feeds.get(feeds.size() - 1).getId();
        pendingUrl = feeds.get(feeds.size() - 1).getStreamId();
        // Only a full page of 20 leaves load-more on; a first page of 12, for example, turns it
        // off.
        refreshLayout.setEnableLoadMore(feeds.size() >= 20);
        ((PersonalFeedAdapter)feedAdapter).clearEmptyState();
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        // An empty page ends the list and leaves the cursor unchanged.
        if (feeds.size() == 0) {
            refreshLayout.finishLoadMore(100, true, true);
            return;
        }
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        currentVideoUrl = feeds.get(feeds.size() - 1).getId();
        pendingUrl = feeds.get(feeds.size() - 1).getStreamId();
        // noMoreData is true for a short page: 20 new feeds keep the footer active, while 7 end
        // it.
        refreshLayout.finishLoadMore(100, true, feeds.size() < 20);
        // New rows start where the list used to end: with 20 items and 20 added, the size is 40
        // and the range starts at 20.
        feedAdapter.notifyItemRangeInserted(feedItems.size() - feeds.size(), feeds.size());
    }

    @Override
    public void onUnlikeSuccess(Feed feed, boolean liked, int position) {
        // Decrements the count without going below 0: 5 becomes 4, 0 stays 0, and a null count
        // becomes 0.
        long likeCount = 0;
        if (feed.getLikeCount() != null) {
            likeCount = Math.max(feed.getLikeCount() - 1L, 0L);
        }
        feed.setLiked(false);
        feed.setLikeCount(likeCount);
        // Posted on the like channel, so this fragment's own like observer applies the change to
        // the list, along with any other observer.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    @Override
    public boolean canDeleteFeeds() {
        return feedType == 1;
    }

    @Override
    public void onBeforeShare() {
        Analytics.reportShare(feedType == 1 ? "3" : "4");
    }

    @Override
    public void onPlayStarted() {
        Analytics.reportPlay(feedType == 1 ? "2" : "3");
    }

    private void observeFeedActions() {
        // Each observer ignores a null feed and any feed for which indexOfFeed returns a negative
        // position.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) return;
                int position = indexOfFeed(feed);
                AppLogger.debugTag(TAG, "feed delete action " + feed.getId() + " " + position);
                // Both operands test the type, so only type 1 lists remove deleted feeds.
                if (canDeleteFeeds() & feedType == 1){
                    if (position >= 0) {
                        feedItems.remove(position);
                        // Removing the last feed shows the placeholder instead of animating a
                        // removal.
                        if (feedItems.size() == 0) {
                            ((PersonalFeedAdapter) feedAdapter).showEmptyState();
                        } else {
                            feedAdapter.notifyItemRangeRemoved(position, 1);
                        }
                        // After each removal, the host activity switches to its first tab.
                        if (_mActivity != null && _mActivity instanceof PersonalHomePageActivity){
                            ((PersonalHomePageActivity) _mActivity).selectFirstTab();
                        }
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) return;
                int position = indexOfFeed(feed);
                AppLogger.debugTag(TAG, "like action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedItem feedItem = feedItems.get(position);
                    // On the owner's type 2 list, any like event for a listed feed removes that
                    // feed and then reloads the host. Elsewhere, the event's feed object replaces
                    // the stored one and the row is rebound.
                    if (feedType == 2 && isCurrentUserId(ownerId)){
                        feedItems.remove(feedItem);
                        if (feedItems.size() == 0) {
                            ((PersonalFeedAdapter) feedAdapter).showEmptyState();
                        } else {
                            feedAdapter.notifyItemRangeRemoved(position, 1);
                        }
                        if (_mActivity != null && _mActivity instanceof PersonalHomePageActivity){
                            ((PersonalHomePageActivity) _mActivity).reload();
                        }
                    }else {
                        feedItem.feed = feed;
                        feedAdapter.notifyItemRangeChanged(position, 1);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) return;
                int position = indexOfFeed(feed);
                AppLogger.debugTag(TAG, "feed share action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedItem feedItem = feedItems.get(position);
                    // Only a non-null share count is copied, into the stored feed object itself,
                    // whereas the like observer swaps the whole object.
                    if (feed.getShareCount() != null) {
                        feedItem.feed.setShareCount(feed.getShareCount());
                        feedAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) return;
                int position = indexOfFeed(feed);
                AppLogger.debugTag(TAG, "personal feed view action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedItem feedItem = feedItems.get(position);
                    if (feed.getViewCount() != null) {
                        feedItem.feed.setViewCount(feed.getViewCount());
                        feedAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }

    /**
     * Takes the same steps as the listener built in createFeedAdapter.
     */
    public void onUnlike(View view, Feed feed, int position) {
        feedPosition = position;
        presenter.unlikeFeed(feed, position);
    }

    /**
     * Callback the adapter's delete button uses to report a feed and its row position.
     */
    public interface OnUnlikeListener {
        void onUnlike(View view, Feed feed, int position);
    }
}
