/*
 * Shows one user's profile: a collapsing header with avatar and name, a strip of received medals,
 * and two tabs of that user's feeds. onCreate fills the share and user fields from the intent,
 * binds views, then sends two requests for the user info and the medal groups; their callbacks
 * fill the header, tabs and medal list. If no user id arrives, the logged-in user's id is used,
 * and the edit button shows only when the viewed id matches the login token. When a share feed id
 * is passed, the page also decodes the given image and hands it to the share manager as soon as it
 * opens. LiveDataBus events start publishing chosen files or update the shown names after the user
 * edits their info.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.mine.TabPagerAdapter;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import com.mibetro.midrive.app.service.LoginStateListener;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

import java.util.ArrayList;
import java.util.List;

@Route(group = "app_second", path = "/app_second/feed/personal", extras = 1)
public class PersonalHomePageActivity extends BaseActivity implements View.OnClickListener, LoginStateListener {

    private static final String TAG = PersonalHomePageActivity.class.getSimpleName();

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SHARE_FEED_ID = "share_feed_id";
    public static final String EXTRA_SHARE_TEXT = "share_text";
    public static final String EXTRA_SHARE_MEDIA_TYPE = "share_media_type";
    public static final String EXTRA_SHARE_IMG_PATH = "share_img_path";
    public static final String EXTRA_SHARE_TYPE = "share_type";

    /**
     * Zero means no user was passed; loadUserData then replaces it with the logged-in user's id.
     * It is also compared with the token to decide whether the edit button shows.
     */
    @Autowired(name = "user_id")
    long userId = 0;
    /**
     * A non-empty value starts the share flow in onCreate and becomes the feedId query value of
     * the shared link.
     */
    @Autowired(name = EXTRA_SHARE_FEED_ID)
    String shareFeedId;
    @Autowired(name = EXTRA_SHARE_IMG_PATH)
    String shareImgPath;
    /**
     * True picks the video share description and decodes the image at full size; false picks the
     * photo description and decodes at a quarter of each side.
     */
    @Autowired(name = EXTRA_SHARE_MEDIA_TYPE)
    boolean shareMediaType;
    /**
     * Selects the share target: 1 or 2 need isWXInstalled, 4 or 5 need isQQInstalled, 3 needs
     * isWBInstalled. Any other value skips those checks and goes straight to FeedUtils.shareFeed.
     */
    @Autowired(name = EXTRA_SHARE_TYPE)
    int shareType;

    @Autowired(name = EXTRA_SHARE_TEXT)
    String shareText;

    private View topBarView;
    private ImageView backButton;
    private View bgView;
    private SmartRefreshLayout refreshLayout;
    private ImageView headImage;
    private CircleImageView smallLogo;
    private TextView userNameText;
    private TextView smallUserNameText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private TextView editMessageView;
    private LinearLayoutManager layoutManager;
    private RecyclerView medalRecyclerView;
    private View medalLayout;
    private MedalAdapter medalAdapter;
    private TabPagerAdapter pagerAdapter;
    private Feed.FeedUserInfo userInfo;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Static, so every instance shares it; loadUserData fills both entries before bindUserInfo
     * reads them, and its length sets how many tabs get a custom view.
     */
    private static String[] tabTitles = new String[2];
    /**
     * Holds the pages for the pager; bindUserInfo appends two fragments on each call.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Backing list that MedalAdapter reads directly; onMedalsLoaded rebuilds it in place.
     */
    private List<Medal> medals = new ArrayList<>();
    private ISnsManager shareManager;
    private DataManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        // Must come before loadUserData and startShareIfNeeded, which read the injected userId and
        // share fields.
        RouterUtils.inject(this);
        setContentViewRaw(R.layout.activity_personal_home_page);
        // Paired with removeListener in onDestroy, so the login manager does not keep calling a
        // finished page.
        LoginManager2.getInstance().addListener(this);
        shareManager = MiDrive.getInstanceFrom(this).getSnsManager();
        accountManager = DataManager.getInstance(this);
        // Views must be bound before setupListeners and loadUserData, which use them and whose
        // callbacks write to them.
        bindViews();
        loadUserData();
        setupListeners();
        // Runs after shareManager and accountManager are set, because the share path uses both.
        startShareIfNeeded();

        // The observer follows this activity's lifecycle; each list posted on this key is passed
        // to onPublishFilesReceived.
        LiveDataBus.getInstance().with("app_publish_file_list", List.class)
                .observe(this, this::onPublishFilesReceived);

        LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        AppLogger.debugTag(TAG, "editUserEvent");
                        // The names are refreshed from the local account record, not fetched again
                        // from the server.
                        refreshUserInfoFromAccount();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager2.getInstance().removeListener(this);
    }

    @Override
    public void onLoginSuccess() {
        // A fresh login may make the token's user id equal userId, so the edit button is checked
        // again.
        updateEditVisibility();
    }

    @Override
    public void onUserLogin() {
    }

    @Override
    public void onUserLogout() {
    }

    public void selectFirstTab() {
        tabLayout.getTabAt(0);
    }

    public void reload() {
    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id: the edit text opens the edit-user route, the back icon closes the
        // page, and the medal strip opens the medal page.
        if (view.getId() == R.id.tvEditMessage) {
            RouterUtils.navigate("/app_second/edit/user", this, null);
        } else if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.llMedal) {
            openMedalPage();
        }
    }

    /**
     * Does nothing until bindUserInfo has stored userInfo; it passes the shown user's id, nickname
     * and avatar URL to the medal route. Medal item clicks come here too.
     */
    private void openMedalPage() {
        if(userInfo != null){
            Bundle args = new Bundle();
            args.putLong("userId", userInfo.getUserId());
            args.putString("userName", userInfo.getNickName());
            args.putString("userAvatar", userInfo.getFaceImageUrl());
            RouterUtils.navigate("/app_second/medal", PersonalHomePageActivity.this, args);
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        // verticalOffset is 0 when the header is fully expanded and grows negative as it
        // collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Shifting the background by the same offset makes it scroll up with the header.
                bgView.setTranslationY(verticalOffset);
                // Threshold is 40dp plus the status bar height: at density 2 with a 48px status
                // bar, that is 80 + 48 = 128px, so an offset of -130 switches to the white bar
                // with the black back icon, and -100 switches back.
                if (Math.abs(verticalOffset) >= (int) DensityUtils.dpToPx(getResources(), 40.0F)
                        + StatusBarUtil.getStatusBarHeight(appBarLayout.getContext())) {
                    // The isTopBarDark flag makes each switch run once per crossing, not on every
                    // offset event.
                    if (!isTopBarDark) {
                        AppLogger.debugTag(TAG, " go black");
                        topBarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(bgView.getContext(), R.color.white));
                        backButton.setImageResource(R.mipmap.common_topbar_back_black);
                        smallLogo.setVisibility(View.VISIBLE);
                        smallUserNameText.setVisibility(View.VISIBLE);
                        isTopBarDark = true;
                    }
                } else {
                    if (isTopBarDark) {
                        AppLogger.debugTag(TAG, " go white");
                        topBarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(bgView.getContext(), R.color.transparent));
                        backButton.setImageResource(R.mipmap.common_topbar_back_white);
                        smallLogo.setVisibility(View.INVISIBLE);
                        smallUserNameText.setVisibility(View.INVISIBLE);
                        isTopBarDark = false;
                    }
                }
            }
        });
        // Of the refresh callbacks, only onHeaderMoving acts; the rest are empty.
        refreshLayout.setOnMultiListener(new OnMultiListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }

            // Enlarge the header background while it is pulled down
            @Override
            public void onHeaderMoving(RefreshHeader refreshHeader, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // percent 0.5 gives a scale of 1.25 and percent 1.0 gives 1.5, so the image grows
                // by half as much as the pull fraction.
                bgView.setScaleX(1 + percent / 2);
                bgView.setScaleY(1 + percent / 2);
            }

            @Override
            public void onFooterMoving(RefreshFooter refreshFooter, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader refreshHeader, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader refreshHeader, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader refreshHeader, boolean success) {

            }

            @Override
            public void onFooterReleased(RefreshFooter refreshFooter, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter refreshFooter, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter refreshFooter, boolean success) {

            }
        });
    }

    /**
     * False means the transparent bar with the white back icon and hidden small avatar and name;
     * the offset listener flips it when it crosses the threshold.
     */
    boolean isTopBarDark = false;

    /**
     * Applies one text size and typeface to both titles; setTextSize(float) reads the size in sp.
     */
    private void setTitleStyle(TextView bigTitle, TextView smallTitle, int size, Typeface typeface) {
        smallTitle.setTextSize(size);
        bigTitle.setTextSize(size);
        smallTitle.setTypeface(typeface);
        bigTitle.setTypeface(typeface);
    }

    private void bindViews() {
        refreshLayout = findViewById(R.id.refresh);
        bgView = findViewById(R.id.ivBg);
        appBarLayout = findViewById(R.id.appbarLayout);
        collapsingToolbar = findViewById(R.id.clsToolbar);
        headImage = findViewById(R.id.ivHead);
        userNameText = findViewById(R.id.tvUserName);
        topBarView = findViewById(R.id.rlTopBar);
        tabLayout = findViewById(R.id.tab);
        backButton = findViewById(R.id.iv_back);
        smallLogo = findViewById(R.id.ivSmallLogo);
        smallUserNameText = findViewById(R.id.tvSmallUserName);
        viewPager = findViewById(R.id.viewPager);
        medalRecyclerView = findViewById(R.id.rvMedal);
        editMessageView = findViewById(R.id.tvEditMessage);
        editMessageView.setOnClickListener(this);
        // reverseLayout is true, so adapter item 0 is drawn at the far end of the horizontal
        // strip.
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        medalRecyclerView.setLayoutManager(layoutManager);
        medalAdapter = new MedalAdapter();
        medalRecyclerView.setAdapter(medalAdapter);
        medalLayout = findViewById(R.id.llMedal);
        medalLayout.setOnClickListener(this);

        // The translucent status bar set in onCreate lets content draw under it, so both the
        // refresh layout and the top bar are padded down by its height.
        refreshLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        topBarView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        // At this point userId is still the injected value; loadUserData checks again if it later
        // falls back to the token's id.
        updateEditVisibility();

    }

    /**
     * Shows the edit button only when a login token exists with a non-null user id equal to
     * userId. The null test matters because getUserID() returns an object that would fail to unbox
     * when compared with the long.
     */
    private void updateEditVisibility(){

        UserToken userToken = LoginManager2.getInstance().getUserToken();
        if (userToken != null && userToken.getUserID() != null && userToken.getUserID() == userId) {
            editMessageView.setVisibility(View.VISIBLE);
        } else {
            editMessageView.setVisibility(View.GONE);
        }
    }

    private void loadUserData() {
        // The titles are set before any early return, so they are ready whenever bindUserInfo
        // runs.
        PersonalHomePageActivity.tabTitles[0] = getString(R.string.tabs_works);
        PersonalHomePageActivity.tabTitles[1] = getString(R.string.tabs_like);
        // With no id passed and nobody logged in, the method returns before any request, so the
        // header, tabs and medals stay empty.
        if (userId == 0) {
            UserToken userToken = LoginManager2.getInstance().getUserToken();
            if (userToken == null) {
                return;
            }
            userId = userToken.userID;
            updateEditVisibility();
        }
        // The user info and medal requests are independent; either can finish first, and each
        // callback writes only its own views.
        addDisposable(MiDriveApi.getFeedUserInfo(userId).subscribe(this::onUserInfoLoaded, PersonalHomePageActivity::onUserInfoError));

        addDisposable(MiDriveApi.getMedalGroups(userId).subscribe(this::onMedalsLoaded, PersonalHomePageActivity::onMedalsError));
    }

    private void onUserInfoLoaded(MaiCommonResult<Feed.FeedUserInfo> feedUserInfoList) throws Exception {
        // An unsuccessful result or an empty body skips bindUserInfo, so the pager and tabs are
        // never set up on this page.
        if (!feedUserInfoList.isSuccess()) {
            return;
        }
        if (feedUserInfoList.resultBodyObject != null) {
            bindUserInfo(feedUserInfoList.resultBodyObject);
        }
    }

    private static void onUserInfoError(Throwable throwable) throws Exception {
        AppLogger.errorTag(TAG, "loadFeedUserInfoData", throwable);
    }

    /**
     * Keeps only received medals, walking groups and the medals inside each from last to first.
     * For groups A=[a1,a2] and B=[b1], all received, the list becomes [b1, a2, a1]. A failed
     * result leaves the old list as it was, while a successful empty one clears it.
     */
    private void onMedalsLoaded(MaiCommonResult<List<MedalGroup>> medalGroups) throws Exception {
        if (medalGroups.isSuccess()) {
            medals.clear();
            if (medalGroups.resultBodyObject != null && medalGroups.resultBodyObject.size() > 0) {
                for (int i = medalGroups.resultBodyObject.size() - 1; i >= 0; i--) {
                    MedalGroup group = medalGroups.resultBodyObject.get(i);
                    if (group.getMedals() != null) {
                        for (int j = group.getMedals().size() - 1; j >= 0; j--) {
                            Medal medal = group.getMedals().get(j);
                            if (medal.isReceiveFlag()) {
                                medals.add(medal);
                            }
                        }
                    }
                }
            }
            // Notified even when the list ends up empty, so the strip clears.
            medalAdapter.notifyDataSetChanged();
        }
    }

    private static void onMedalsError(Throwable throwable) throws Exception {
        AppLogger.errorTag(TAG, "getUserMedalList", throwable);
    }

    private void startShareIfNeeded() {
        if (TextUtils.isEmpty(shareFeedId)) {
            return;
        }
        shareFeed();
    }

    /**
     * Only String entries that LocalMediaManager can resolve become items. For ["a.jpg", 5,
     * "missing.mp4"] where only a.jpg is known, one item is passed to PublishActivity; when none
     * resolve, nothing is launched.
     */
    private void onPublishFilesReceived(List list) {
        AppLogger.debugTag(TAG, " APP_PUBLISH_LIST " + list);
        LocalMediaManager localMediaManager = LocalMediaManager.getInstance(PersonalHomePageActivity.this);
        if (list != null && list.size() > 0) {
            List<DBLocalMediaItem> items = new ArrayList<>();
            for (Object file : list) {
                if (file instanceof String) {
                    String path = (String) file;
                    DBLocalMediaItem item = localMediaManager.findItem(path);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            if (items.size() > 0) {
                PublishActivity.launch(PersonalHomePageActivity.this, items.toArray(new DBLocalMediaItem[items.size()]));
            }
        }
    }

    /**
     * A null or empty URL shows the default avatar directly instead of requesting an image.
     */
    private void loadAvatar(String url, ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            ImageUtils2.displayUrl(view, url, R.mipmap.ic_avatar_default);
        } else {
            ImageUtils2.displayImage(view, R.mipmap.ic_avatar_default);
        }
    }

    /**
     * Stores the info that openMedalPage needs, then builds the two feed pages for userId, one of
     * type 1 and one of type 2.
     */
    private void bindUserInfo(Feed.FeedUserInfo userInfo) {
        this.userInfo = userInfo;
        fragments.add(PersonalFeedFragment.newInstance(1, userId));
        fragments.add(PersonalFeedFragment.newInstance(2, userId));
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, PersonalHomePageActivity.tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager rebuilds the tabs from the adapter, so custom views can only be set
        // after it; the loop expects one tab for each title.
        for (int i = 0; i < PersonalHomePageActivity.tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(tabLayout.getTabAt(i), i));
        }


        // The small title shows "" for a null or empty nickname via getDisplayName, while the
        // large title gets the nickname as it is.
        smallUserNameText.setText(getDisplayName(userInfo));
        userNameText.setText(userInfo.getNickName());
        loadAvatar(userInfo.getFaceImageUrl(), headImage);
        loadAvatar(userInfo.getFaceImageUrl(), smallLogo);

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Flag 3 is SCROLL_FLAG_SCROLL (1) combined with SCROLL_FLAG_EXIT_UNTIL_COLLAPSED (2), so
        // the header scrolls away but stops at its collapsed height.
        layoutParams.setScrollFlags(3);
        collapsingToolbar.setLayoutParams(layoutParams);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tvTitle);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tvTitle);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }

    private View createTabView(TabLayout.Tab tab, int index) {
        // Inflated with tab.view as parent for layout params but not attached, because the tab
        // attaches it through setCustomView.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_personal_home_page, tab.view, false);
        final TextView textView = view.findViewById(R.id.tvTitle);
        textView.setText(PersonalHomePageActivity.tabTitles[index]);
        return view;
    }

    private void shareFeed() {
        // Each check returns early without sharing when the app for that share type is not
        // installed.
        if ((shareType == 1 || shareType == 2) && !shareManager.isWXInstalled(this)) {
            return;
        }

        if ((shareType == 5 || shareType == 4) && !shareManager.isQQInstalled(this)) {
            return;
        }

        if (shareType == 3 && !shareManager.isWBInstalled(this)) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded bitmap's
                // memory.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!shareMediaType) {
                    // inSampleSize 4 cuts each side to a quarter, so a 4000x3000 photo decodes to
                    // 1000x750, one sixteenth of the pixels.
                    options.inSampleSize = 4;
                }
                Bitmap shareBitmap = BitmapFactory.decodeFile(shareImgPath, options);
                emitter.onNext(shareBitmap);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer())
                .subscribe(this::onShareBitmapReady, PersonalHomePageActivity::onShareBitmapError);
    }

    private void onShareBitmapReady(Bitmap bitmap) throws Exception {
        // A null bitmap, such as when the file could not be decoded, ends the share silently.
        if (bitmap == null) {
            return;
        }
        // The link is the configured h5FeedPage followed by "?feedId=" and the id, so id 42 gives
        // the base page plus "?feedId=42".
        String shareUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + this.shareFeedId;
        // The description template is chosen by shareMediaType and filled with the app name.
        String shareDescription = getString(shareMediaType ? R.string.publish_video_share_default_des : R.string.publish_photo_share_default_des, getString(R.string.app_name));

        DBAccountUser accountUser = accountManager.getAccountUser();
        // Uses the logged-in account's nickname and falls back to the numeric userId, so id 1001
        // with no nickname shares as "1001".
        String userName = TextUtils.isEmpty(accountUser.getNickName()) ? String.valueOf(this.userId) : accountUser.getNickName();

        FeedUtils.shareFeed(shareManager, this, shareUrl, shareDescription, userName, shareText, bitmap, shareType);
    }

    private static void onShareBitmapError(Throwable throwable) throws Exception {
    }

    public String getDisplayName(Feed.FeedUserInfo userInfo) {
        // Maps a null or empty nickname to "" so setText never receives null.
        return TextUtils.isEmpty(userInfo.getNickName()) ? "" : userInfo.getNickName();
    }

    /**
     * Reads the local account record, which fits the edit event because only the logged-in user
     * can edit.
     */
    private void refreshUserInfoFromAccount() {
        DBAccountUser accountUser = DataManager.getInstance(this).getAccountUser();
        userNameText.setText(accountUser.getNickName());
        smallUserNameText.setText(accountUser.getNickName());
    }

    /**
     * Reads the outer medals list directly; every item click opens the same medal page whatever
     * the position.
     */
    private class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
            ImageUtils2.displayUrl(holder.icon, PersonalHomePageActivity.this.medals.get(position).getIconUrl(), R.mipmap.ic_medal_default);
        }

        @NonNull
        @Override
        public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal,
                    parent, false));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so the RecyclerView can still measure.
            return medals != null ? medals.size() : 0;
        }

        public class MedalViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;

            public MedalViewHolder(@NonNull View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.iv);
                itemView.setOnClickListener(v -> onItemClick(v));
            }

            private void onItemClick(View view) {
                openMedalPage();
            }
        }
    }
}
