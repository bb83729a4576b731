/*
 * Shows the hot-topic feed stream with banners, using NominatePresenter through the NominateView
 * callbacks. lazyInit first shows cached banners, then auto-refreshes, which fetches a first page
 * of 20, and then requests fresh banners. A refresh replaces the list and caches it as JSON under
 * the key "3-1". Load-more appends pages, using the last item's id and stream id as the cursor
 * held in currentVideoUrl and pendingUrl. When the first page fails or is empty, the cached page
 * is restored instead. LiveDataBus channels keep like, share and view counts in sync, and a
 * reselected community tab scrolls to the top and refreshes.
 */
package com.mibetro.midrive.app.community.nominate;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import analytics.Analytics;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotTopicFragment extends BaseFeedStreamFragment<NominateView, NominatePresenter> implements NominateView {

    private static final String TAG = "c";
    private MainRefreshHeader header;
    private MainRefreshFooter footer;
    /**
     * Banner rows given to the adapter. After splitBanners runs, it holds only banners whose
     * location is neither 1 nor 2.
     */
    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner firstBanner;
    private DBBanner secondBanner;

    // Takes the banners for locations 1 and 2 out of the list.
    private void splitBanners() {
        // Iterator.remove lets entries be dropped during the walk without a
        // ConcurrentModificationException. When several banners share a location, the last one
        // wins. If no banner has a location, its field keeps its previous value.
        for (Iterator<DBBanner> it = banners.iterator(); it.hasNext(); ) {
            DBBanner b = it.next();
            if (b.getLocation() != null && b.getLocation() == 1) {
                firstBanner = b;
                it.remove();
            } else if (b.getLocation() != null && b.getLocation() == 2) {
                it.remove();
                secondBanner = b;
            }
        }
    }

    /**
     * Registers three bus observers with this fragment as owner. Each finds the changed feed in
     * feedItems, copies only the changed counts onto the held item, and redraws its row at index +
     * 1, because adapter positions are feed indices shifted past the banner row. A negative index
     * means the feed isn't in this list, so the event is ignored. A null count also leaves the row
     * untouched.
     */
    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).
                observe(HotTopicFragment.this, new Observer<Feed>() {
                    @Override
                    public void onChanged(@Nullable Feed feed) {
                        if (feed == null) return;
                        int position = indexOfFeed(feed);
                        AppLogger.debugTag(TAG, " feed like action " + feed.getId() + "  " + position);
                        if (position >= 0) {
                            FeedItem item = feedItems.get(position);
                            if (feed.getLiked() != null) {
                                // The like flag and the like count are copied together so the icon
                                // and the number stay consistent.
                                item.feed.setLiked(feed.getLiked());
                                item.feed.setLikeCount(feed.getLikeCount());
                                feedAdapter.notifyItemChanged(position + 1);
                            }
                        }
                    }
                });
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).
                observe(HotTopicFragment.this, new Observer<Feed>() {
                    @Override
                    public void onChanged(@Nullable Feed feed) {
                        if (feed == null) return;
                        int position = indexOfFeed(feed);
                        AppLogger.debugTag(TAG, " feed share action " + feed.getId());
                        if (position >= 0) {
                            FeedItem item = feedItems.get(position);
                            if (feed.getShareCount() != null) {
                                item.feed.setShareCount(feed.getShareCount());
                                feedAdapter.notifyItemChanged(position + 1);
                            }
                        }
                    }
                });
        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).
                observe(HotTopicFragment.this, new Observer<Feed>() {
                    @Override
                    public void onChanged(@Nullable Feed feed) {
                        if (feed == null) return;
                        int position = indexOfFeed(feed);
                        AppLogger.debugTag(TAG, " feed view action " + feed.getId() + "  " + position);
                        if (position >= 0) {
                            FeedItem item = feedItems.get(position);
                            if (feed.getViewCount() != null) {
                                item.feed.setViewCount(feed.getViewCount());
                                feedAdapter.notifyItemChanged(position + 1);
                            }
                        }
                    }
                });
    }

    public static HotTopicFragment newInstance() {

        Bundle args = new Bundle();
        HotTopicFragment fragment = new HotTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewsReady() {
        // Header and footer are kept in fields because showFeedStream and appendFeeds update the
        // footer's more-data state directly.
        header = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(header);
        footer = new MainRefreshFooter(_mActivity);
        footer.setNoMoreText(this.getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setDragRate(0.7f);
        refreshLayout.setHeaderMaxDragRate(1.5f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Fragment parent = getParentFragment();
                if (parent instanceof CommunityFragment) {
                    ((CommunityFragment) parent).notifyParentOffline();
                }
                // The 3 and 1 match the "3-1" key the first page is cached under. No stream id is
                // passed, and the page size is 20.
                presenter.loadFeedsFirstPage(null, 3, 1, 20);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Continues from the cursor saved by the last showFeedStream, appendFeeds or
                // loadCachedFeeds call.
                presenter.loadFeeds(3, 1, currentVideoUrl, pendingUrl, 20);
            }
        });
    }

    @Override
    protected NominatePresenter createPresenter() {
        return new NominatePresenter();
    }

    @Override
    protected NominateView getMvpView() {
        return this;
    }

    private boolean lazyInited;

    @Override
    public void showFeedStream(List<Feed> list) {
        // The presenter only calls this with a non-empty list, and the reads of the last element
        // below rely on that.
        AppLogger.debugTag(TAG, "command showFeedStream   start" + list.size());
        feedItems.clear();
        for (Feed feed : list) {
            feedItems.add(new FeedItem(feed));
        }
        feedAdapter.notifyDataSetChanged();
        // Fewer than 20 items marks the end of data. For example, 15 items finish the refresh with
        // noMoreData true and turn the footer's more state off, while 20 items keep load-more
        // enabled.
        refreshLayout.finishRefresh(100, true, list.size() < 20);
        footer.setMore(list.size() >= 20);
        footer.onFinish(refreshLayout, true);

        // The last item's id and stream id become the cursor for the next load-more.
        currentVideoUrl = list.get(list.size() - 1).getId();
        pendingUrl = list.get(list.size() - 1).getStreamId();
        AppLogger.debugTag(TAG, " save hot  feeds  start");
        // Only the first page is cached, replacing whatever was stored under "3-1", so that
        // loadCachedFeeds can restore it.
        DBFeeds dbFeeds = new DBFeeds("3-1");
        dbFeeds.setContent(new Gson().toJson(list));
        feedStore.saveFeed(dbFeeds);
    }

    @Override
    public void appendFeeds(List<Feed> list) {
        // An empty page still ends load-more and, being under 20, marks no more data. In that case
        // the list and the cursor are left as they were.
        footer.setMore(list.size() >= 20);
        refreshLayout.finishLoadMore(100, true, list.size() < 20);
        if (list.size() > 0) {
            for (Feed feed : list) {
                feedItems.add(new FeedItem(feed));
            }
            currentVideoUrl = list.get(list.size() - 1).getId();
            pendingUrl = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            // The insert starts after the banner row at the old size. For example, with 20 existing
            // and 5 new, the range is 21..25.
            feedAdapter.notifyItemRangeInserted(feedItems.size() - list.size() + 1, list.size());
        }
    }

    @Override
    public boolean canDeleteFeeds() {
        return false;
    }

    @Override
    public void loadBanners() {
        // Shows cached type-2 banners before the network answers. With nothing cached, a single
        // placeholder banner built with 1L is added. Items are appended to the current list rather
        // than replacing it.
        List<DBBanner> list = feedStore.getBannersByType(2);
        if (list.size() == 0) {
            DBBanner b = new DBBanner(1L);
            banners.add(b);
        } else {
            banners.addAll(list);
            splitBanners();
        }
        ((HotFeedAdapter) feedAdapter).setBanners(banners, firstBanner, secondBanner);
    }

    @Override
    public void onBannersLoaded(List<DBBanner> banners) {
        // Network banners are stored for later, then replace the list. splitBanners pulls out
        // locations 1 and 2 before the adapter receives them.
        feedStore.saveBanners(banners);
        this.banners = banners;
        splitBanners();
        ((HotFeedAdapter) feedAdapter).setBanners(this.banners, firstBanner, secondBanner);
    }

    @Override
    public void onPlayStarted() {
        Analytics.reportPlay("0");
    }

    @Override
    public void onBeforeShare() {
        Analytics.reportShare("0");
    }

    @Override
    public void lazyInit() {
        // Order matters here. Cached banners go up first, then autoRefresh triggers onRefresh and
        // the first-page request, and fresh banners are fetched last, so onBannersLoaded replaces
        // the cached ones.
        super.lazyInit();
        lazyInited = true;
        loadBanners();
        refreshLayout.autoRefresh();
        presenter.loadBanners();
        AppLogger.debugTag(TAG, " hot topic fragment lazyInits " + this);
    }

    @Override
    public void finishLoadMore() {
        // Ends load-more as failed without setting no-more-data, so the user can pull up again to
        // retry.
        refreshLayout.finishLoadMore(100, false, false);
    }

    @Override
    protected FeedAdapter createFeedAdapter() {
        return new HotFeedAdapter(_mActivity, this, feedItems, screenWidth, screenHeight);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events on the "community_reselected" channel go to onUserLogin, which scrolls to the top
        // and refreshes.
        LiveDataBus.getInstance().with("community_reselected", String.class).observe(this, action -> onUserLogin(action));
        observeFeedActions();
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
    }

    private void onUserLogin(String action) {
        AppLogger.debugTag(TAG, " LiveDataBus  COMMUNITY_RESELECTED " + isVisible());
        if (action.equals("community_reselected")) {
            // Only a resumed fragment reacts, and only while no refresh or load-more is running,
            // so a reselect never starts a second request on top of one in flight.
            boolean visible = getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
            if (visible) {
                if (refreshLayout.getState() != RefreshState.Refreshing &&
                        refreshLayout.getState() != RefreshState.Loading) {
                    refreshLayout.closeHeaderOrFooter();
                    // Clears the no-more-data flag left by a short last page, so load-more works
                    // again after the refresh.
                    refreshLayout.resetNoMoreData();
                    recyclerView.scrollToPosition(0);
                    refreshLayout.autoRefresh();
                }
            }
        }
    }

    @Override
    public void loadCachedFeeds() {
        // Reached when the first page fails or is empty. The refresh is ended as failed before any
        // branch, so the spinner stops either way.
        refreshLayout.finishRefresh(false);
        // Feeds already on screen are kept rather than replaced by the older cache.
        if (feedItems.size() > 0) {
            return;
        }
        DBFeeds dbFeeds = loadDbFeeds("3-1");
        if (dbFeeds != null) {
            Type type = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> feeds = new Gson().fromJson(dbFeeds.getContent(), type);
            feedItems.clear();
            for (Feed feed : feeds) {
                feedItems.add(new FeedItem(feed));
            }
            // Restores the load-more cursor from the cached last item, so paging continues where
            // the cached page ends.
            currentVideoUrl = feedItems.get(feedItems.size() - 1).feed.getId();
            pendingUrl = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            ((HotFeedAdapter) feedAdapter).setFeeds(feedItems);
        }
    }
}
