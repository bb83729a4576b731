/*
 * Builds the hot-topic page of the community tab: a banner carousel and two optional small banners
 * above a tab strip and a ViewPager with one feed page per board. bindViews wires the views and
 * shows the banners saved in DataManager right away. lazyInit then starts the carousel, starts a
 * refresh and asks HotTopicPresenter for boards, and the results come back through the
 * HotTopicView callbacks showBanners and showBoards. The app bar offset and the visibility
 * callbacks start and stop the carousel. LiveDataBus events for reselection, label choice and
 * logout act on the child page tracked in currentChildFragment.
 */
package com.mibetro.midrive.app.community.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.community.topic.child.TopicChildFragment;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

public class HotTopicFragment extends MvpFragment<HotTopicView, HotTopicPresenter> implements AppBarLayout.OnOffsetChangedListener, HotTopicView {

    private final static String TAG = "e";

    public SmartRefreshLayout refreshLayout;
    /**
     * Board list passed to the pager adapter and to the board-list screen; showBoards fills it,
     * and it is saved to and restored from instance state under "boards".
     */
    private ArrayList<FeedBoard> boards = new ArrayList<>();
    private TabLayout tabLayout;
    private RelativeLayout labelLayout;
    private MainRefreshHeader refreshHeader;
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    private Banner banner;
    private CircleIndicator bannerIndicator;

    private View smallBannerContainer, rootView;
    private FeedImageView leftSmallBanner, rightSmallBanner;

    /**
     * Carousel entries: the saved or downloaded banners minus those that splitBannersByLocation
     * moves into leftBanner and rightBanner.
     */
    private List<DBBanner> banners = new ArrayList<>();
    /**
     * Small banners under the carousel, taken from entries with location 1 and 2; when both are
     * null the container is hidden, see refreshSmallBanners.
     */
    private DBBanner leftBanner, rightBanner;
    private BannerImageAdapter<DBBanner> bannerAdapter;
    private AppBarLayout appBarLayout;
    /**
     * True after onOffsetChanged has started the carousel; lazyInit calls banner.start() without
     * setting it, so the first offset callback starts it again and sets it.
     */
    private boolean bannerRunning;
    /**
     * Set in lazyInit; until then the offset and visibility handlers leave the carousel alone.
     */
    private boolean lazyInitDone;
    /**
     * Resumed, visible child page found by findResumedChildFragment after boards load and on each
     * page change; may be null.
     */
    private TopicChildFragment currentChildFragment;
    /**
     * Set by the logout event and consumed in onVisible, so the reset waits until this page is
     * shown.
     */
    private boolean userLoggedOut;

    private DataManager bannerManager;

    public static HotTopicFragment newInstance() {
        Bundle args = new Bundle();
        HotTopicFragment fragment = new HotTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the app bar is fully expanded and negative as it collapses, so
        // the sum reaches zero once the banner has scrolled fully out. Example: a height of 300
        // and an offset of -300 give 0 and stop the carousel; an offset of -120 gives 180 and
        // starts it again. Both branches check bannerRunning, so start and stop run only when the
        // state changes.
        if ((banner.getHeight() + verticalOffset) <= 0) {
            if (bannerRunning && lazyInitDone) {
                AppLogger.debugTag(TAG, " banner stop   verticalOffset : " + verticalOffset);
                banner.stop();
                bannerRunning = false;
            }
        } else {
            if (!bannerRunning && lazyInitDone) {
                AppLogger.debugTag(TAG, " banner start   verticalOffset : " + verticalOffset);
                banner.start();
                bannerRunning = true;
            }
        }
    }

    @Override
    protected HotTopicPresenter createPresenter() {
        return new HotTopicPresenter();
    }

    @Override
    protected HotTopicView getMvpView() {
        return this;
    }

    /**
     * Called from onViewCreated for each new view. It adds the offset listener that onDestroyView
     * removes, sets up pull-to-refresh, fills the carousel from the database before any network
     * answer, and wires the tap handlers for the carousel and both small banners.
     */
    protected void bindViews(View view) {
        refreshLayout = view.findViewById(com.mibetro.midrive.app.R.id.refresh_layout);
        appBarLayout = view.findViewById(com.mibetro.midrive.app.R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        tabLayout = view.findViewById(com.mibetro.midrive.app.R.id.tab);
        viewPager = view.findViewById(com.mibetro.midrive.app.R.id.viewPager);
        labelLayout = view.findViewById(com.mibetro.midrive.app.R.id.rlLabel);
        labelLayout.setOnClickListener(view1 -> openBoardList(view1));
        banner = view.findViewById(com.mibetro.midrive.app.R.id.banner);
        bannerIndicator = view.findViewById(com.mibetro.midrive.app.R.id.banner_indicator);
        smallBannerContainer = view.findViewById(com.mibetro.midrive.app.R.id.small_banner_container);
        leftSmallBanner = view.findViewById(com.mibetro.midrive.app.R.id.left_small_banner);
        rightSmallBanner = view.findViewById(com.mibetro.midrive.app.R.id.right_small_banner);
        refreshLayout.setDragRate(0.7f);
        refreshLayout.setReboundDuration(1000);
        refreshHeader = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                (presenter).refreshBanners();
                // Each refresh also posts true on "notify_msg_count_update" for whatever observes
                // message counts.
                LiveDataBus.getInstance().with("notify_msg_count_update", boolean.class).postValue(true);

                // The first refresh only reloads banners. Later ones also reload the current
                // child's feeds with reloadFeeds(true), but not when no child is resumed or when
                // the child still has isFirstRefresh set.
                if (!firstRefresh && currentChildFragment != null && !currentChildFragment.isFirstRefresh) {
                    currentChildFragment.reloadFeeds(true);
                    AppLogger.debugTag(TAG, " mRefreshLayout  child refresh");
                }
                firstRefresh = false;
                // The header closes after a fixed 2000 ms delay, not when the banner request ends.
                layout.finishRefresh(2000);
            }
        });

        // Type 2 matches the type HotTopicPresenter stamps on downloaded banners before
        // showBanners saves them. When nothing is saved, one placeholder entry keeps the carousel
        // from being empty; otherwise the location 1 and 2 entries move out to the small banners.
        List<DBBanner> dbBannerList = bannerManager.getBannersByType(2);
        if (dbBannerList.size() == 0) {
            DBBanner emptyBanner = new DBBanner(1L);
            banners.add(emptyBanner);
        } else {
            banners.addAll(dbBannerList);
            splitBannersByLocation();
        }

        bannerAdapter = new BannerImageAdapter<DBBanner>(banners) {
            @Override
            public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                // Entries with no picture URL show the default image instead of loading one.
                if (!TextUtils.isEmpty(data.getPicUrl())) {
                    ImageUtils2.displayUrlWithRadius(holder.imageView, data.getPicUrl(), R.drawable.bg_default_image, 0);
                } else {
                    holder.imageView.setImageResource(R.drawable.bg_default_image);
                }
            }
        };
        banner.setAdapter(bannerAdapter);
        // The indicator is its own view in the layout, so it is not attached inside the banner
        // (false).
        banner.setIndicator(bannerIndicator, false);
        refreshSmallBanners();

        // The carousel and both small banners all route taps through openAdvertisement, which
        // ignores a null banner, so tapping a side that has no banner does nothing.
        bannerAdapter.setOnBannerListener(new OnBannerListener<DBBanner>() {
            @Override
            public void OnBannerClick(DBBanner data, int position) {
                openAdvertisement(data);
            }
        });
        rightSmallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvertisement(rightBanner);
            }
        });
        leftSmallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvertisement(leftBanner);
            }
        });

        // Keeps currentChildFragment in step with the selected page.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 广告点击打开
     */
    private void openAdvertisement(DBBanner dbBanner) {
        // Rapid repeated taps, as judged by ClickGuard, are dropped.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        // A missing banner, or one with no advertisement id, opens nothing.
        if (null == dbBanner || TextUtils.isEmpty(dbBanner.getAdvertisementId())) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(_mActivity, WebViewActivity.class);

        // The id and category 2 go into a TokenRequestBody, and its string form becomes the last
        // path segment of the advertisement page URL on the configured host.
        TokenRequestBody body = new TokenRequestBody(_mActivity);
        body.addParam("advertisementId", dbBanner.getAdvertisementId());
        body.addParam("category", 2);
        intent.putExtra("url", AppConfigManager.getInstance().getHost()
                + "/advertisementApi" + "/goAdvertisementPage"
                + "/" + body.toString());
        _mActivity.startActivity(intent);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time; later calls keep the existing rootView.
        if (null == rootView) {
            rootView = inflater.inflate(com.mibetro.midrive.app.R.layout.fragment_hot_topic, container);
        }
    }

    @Override
    public void onBannersFailed() {

    }

    /**
     * 根据资源位分配大小banner 位置
     */
    private void splitBannersByLocation() {
        // Walks banners with an Iterator so matches can be removed in place. Location 1 becomes
        // leftBanner, location 2 becomes rightBanner, and every other entry, including those with
        // no location, stays in the carousel. Example: locations null, 1, 2, 3 leave the first and
        // last entries in banners. When several entries share a location, the last one wins.
        Iterator<DBBanner> iterator = banners.iterator();
        while (iterator.hasNext()) {
            DBBanner dbBanner = iterator.next();
            if (dbBanner.getLocation() != null && dbBanner.getLocation().shortValue() == 1) {
                leftBanner = dbBanner;
                iterator.remove();
            } else if (dbBanner.getLocation() != null && dbBanner.getLocation().shortValue() == 2) {
                iterator.remove();
                rightBanner = dbBanner;
            }
        }
    }

    @Override
    public void showBoards(List<FeedBoard> boards) {
        // An empty list hides the label button that opens the board list.
        if (boards.size() > 0) {
            labelLayout.setVisibility(View.VISIBLE);
            AppLogger.debugTag(TAG, "label  show  success ");
        } else {
            labelLayout.setVisibility(View.GONE);
        }
        AppLogger.debugTag(TAG, "showTopicBoard in refresh  adapter " + pagerAdapter);
        // Copied into this.boards, which the new adapter and openBoardList then read.
        this.boards.clear();
        this.boards.addAll(boards);
        for (int i = 0; i < boards.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        // Each call builds a fresh adapter on the child fragment manager.
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), this.boards);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager fills the tabs from the adapter's page titles, which are the board
        // names.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Null when no child page is resumed at this moment.
        currentChildFragment = findResumedChildFragment();
    }

    @Override
    public void showEmptyBoards() {

    }

    @Override
    public void showBanners(List<DBBanner> data) {
        // Saved before splitBannersByLocation removes the small-banner entries from this same
        // list, which then becomes the carousel data.
        bannerManager.saveBanners(data);
        this.banners = data;
        splitBannersByLocation();
        banner.setDatas(this.banners);
        refreshSmallBanners();
    }

    private void refreshSmallBanners() {
        // The container shows when either small banner exists; a side with no banner or no picture
        // URL shows the default image.
        if (rightBanner == null && leftBanner == null) {
            smallBannerContainer.setVisibility(View.GONE);
        } else {
            smallBannerContainer.setVisibility(View.VISIBLE);
            if (leftBanner != null && !TextUtils.isEmpty(leftBanner.getPicUrl()))
                ImageUtils2.displayUrl(leftSmallBanner, leftBanner.getPicUrl(), R.drawable.bg_default_image);
            else
                leftSmallBanner.setImageResource(R.drawable.bg_default_image);
            if (rightBanner != null && !TextUtils.isEmpty(rightBanner.getPicUrl()))
                ImageUtils2.displayUrl(rightSmallBanner, rightBanner.getPicUrl(), R.drawable.bg_default_image);
            else
                rightSmallBanner.setImageResource(R.drawable.bg_default_image);
        }
    }

    /**
     * True until the refresh listener in bindViews has run once.
     */
    private boolean firstRefresh = true;

    @Override
    public void lazyInit() {
        // Starts the carousel and sets lazyInitDone so the offset and visibility handlers take
        // over. It then expands the app bar, starts a refresh from code whose first run only
        // reloads banners, and requests the boards.
        super.lazyInit();
        AppLogger.debugTag(TAG, " hot topic fragment lazyInits " + this);
        banner.start();
        lazyInitDone = true;
        appBarLayout.setExpanded(true);
        refreshLayout.autoRefresh(100, 500, 1.0f, false);
        presenter.loadBoards(LoginManager2.getInstance().isLoggedIn());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            boards = savedInstanceState.getParcelableArrayList("boards");
        }

        // Must be set before onViewCreated, because bindViews reads the saved banners from it.
        bannerManager = DataManager.getInstance(_mActivity);

        // Observers are tied to this fragment's lifecycle, so events arrive only while it is
        // started and the observers are removed on destroy.
        LiveDataBus.getInstance().with("community_reselected", String.class)
                .observe(HotTopicFragment.this,
                        str -> onCommunityReselected(str));
        LiveDataBus.getInstance().with("label_select", FeedBoard.class)
                .observe(HotTopicFragment.this,
                        data -> onLabelSelected(data));
        LiveDataBus.getInstance().with("user_login_out", String.class)
                .observe(HotTopicFragment.this,
                        str -> onUserLoggedOut(str));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in bindViews, which runs again for every new view.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // bannerRunning stays true here, so onVisible restarts the carousel.
        if (lazyInitDone && bannerRunning) {
            banner.stop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("boards", boards);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AppLogger.debugTag(TAG, " hot topic fragment onVisible   " + this);
        if (lazyInitDone && bannerRunning) {
            banner.start();
        }
        // A logout seen while the page was hidden is handled now: the app bar expands and every
        // child page reloads its feed.
        if (userLoggedOut) {
            expandAndResetChildren();
            userLoggedOut = false;
        }
    }

    private void splicePager() {
        appBarLayout.setExpanded(true);
        for (int i = 0; i < boards.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), boards);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        labelLayout.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(pageChangeListener);
        currentChildFragment = findResumedChildFragment();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Releases the VideoView registered under "feed" before switching, then looks up the
            // newly resumed child.
            VideoView mVideoView = VideoViewManager.instance().get("feed");
            if (mVideoView != null) {
                mVideoView.release();
            }
            currentChildFragment = findResumedChildFragment();
            AppLogger.debugTag(TAG, " onPageSelected " + currentChildFragment);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private TopicChildFragment findResumedChildFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Searches from the newest fragment back. The pager adapter resumes only the current
        // page's fragment, so the resumed, non-hidden TopicChildFragment is the page on screen;
        // returns null when none is resumed yet.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof TopicChildFragment && fragment.isResumed() && !fragment.isHidden()) {
                return (TopicChildFragment) fragment;
            }
        }
        return null;
    }

    private void openBoardList(View view) {
        int position = tabLayout.getSelectedTabPosition();
        // getSelectedTabPosition returns -1 when no tab is selected, and with no boards there is
        // nothing to choose.
        if (position < 0 || boards.size() == 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_param1", boards);
        args.putInt("key_param2", position);
        SystemUtils.openFragmentActivity(_mActivity, LabelSelectFragment.class, args);
    }

    private void onCommunityReselected(String str) {
        AppLogger.debugTag(TAG, " LiveDataBus  COMMUNITY_RESELECTED " + isVisible());
        // Acts only on the matching payload and only while this fragment is resumed, so a page in
        // the background does not refresh.
        if (str.equals("community_reselected") && this.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            refreshCurrentChild();
        }
    }

    private void onLabelSelected(FeedBoard data) {
        TabLayout.Tab tab = tabLayout.getTabAt(data.position);
        // The position and the name must both match the current tab, so a selection whose position
        // no longer holds that board name is ignored.
        if (tab != null && tab.getText().toString().equals(data.name)) {
            viewPager.setCurrentItem(data.position);
        }
    }

    private void onUserLoggedOut(String str) {
        if (str.equals("user_login_out")) {
            userLoggedOut = true;
        }
    }

    /**
     * Calls reloadFeeds(false) on every child page fragment, not only the resumed one.
     */
    private void expandAndResetChildren() {
        appBarLayout.setExpanded(true);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TopicChildFragment) {
                ((TopicChildFragment) fragment).reloadFeeds(false);
            }
        }
    }

    private void refreshCurrentChild() {
        appBarLayout.setExpanded(true);
        // With no current child, this only expands the app bar. Otherwise it prepares the child
        // and starts a refresh; because firstRefresh is false by then, the listener also reloads
        // that child's feeds unless its isFirstRefresh is set.
        if (currentChildFragment != null) {
            currentChildFragment.prepareRefresh();
            refreshLayout.autoRefresh(100, 500, 1.0f, false);
        }
    }
}
