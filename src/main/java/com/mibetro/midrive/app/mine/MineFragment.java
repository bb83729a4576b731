package com.mibetro.midrive.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import app.account.request.AllUserInfoService;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

/**
 * Shows the signed-in user's name, avatar, medal count and unread-message badge. Bus events that
 * arrive while this screen is not resumed set a needRefresh flag instead of touching views, and
 * onVisible() replays them.
 */
public class MineFragment extends MiDriveBaseActivity implements View.OnClickListener {

    public final static int REQUEST_CODE_REFRESH = 1;

    private static final String TAG = "e0";

    private int messageCount = 0;

    private boolean needRefreshUserInfo;
    private boolean needRefreshMessageCount;
    private boolean needRefreshMedal;

    private List<String> menuItems;
    private RecyclerView recyclerView;
    private LinearLayout homePageLayout;
    private ImageView avatarView;
    private View homePageTextView;
    private View homePageArrowView;
    private View experienceMoreView;
    private TextView personalLevelView, userNameView, messageCountView;
    private View personalLevelIconView, rlLevelView;

    private SmartRefreshLayout refreshLayout;
    private ImageView messageIconView;

    /**
     * The arguments bundle is always empty; the instance reads nothing from it.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The layout is inflated with a non-null container and no attach flag, so it is attached and
     * the container is returned. All lookups in initViews() then search from the container.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container);
        initViews(view);
        // This must run after initViews(), because the listeners go on fields that initViews()
        // assigns.
        bindClickListeners();
    }

    private void loadMenuItems() {
        menuItems = new ArrayList<>();
        String[] items = _mActivity.getResources().getStringArray(R.array.user_center_list);
        for (String item : items) {
            menuItems.add(item);
        }
    }

    private void bindClickListeners() {
        homePageLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        messageIconView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        rlLevelView.setOnClickListener(this);
    }

    private void initViews(View view) {
        // The menu list is loaded before the adapter gets it, so setItems() never receives null.
        loadMenuItems();
        recyclerView = view.findViewById(R.id.rv);
        homePageLayout = view.findViewById(R.id.ll_home_page);
        refreshLayout = view.findViewById(R.id.refresh);
        messageIconView = view.findViewById(R.id.ivMessage);
        messageCountView = view.findViewById(R.id.tvMessageCount);
        userNameView = view.findViewById(R.id.tvUserName);
        avatarView = view.findViewById(R.id.ivAvatar);
        homePageTextView = view.findViewById(R.id.tv_home_page);
        homePageArrowView = view.findViewById(R.id.home_page_arrow);
        experienceMoreView = view.findViewById(R.id.tv_experience_more_feature);
        personalLevelView = view.findViewById(R.id.tv_personal_level);
        personalLevelIconView = view.findViewById(R.id.iv_personal_level);
        rlLevelView = view.findViewById(R.id.rl_Level);
        MineMenuAdapter adapter = new MineMenuAdapter(_mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);
        adapter.setItems(menuItems);
        // The app bar is padded by the status bar height so its content starts below the status
        // bar.
        view.findViewById(R.id.appbar_layout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        ((ConstraintLayout.LayoutParams) messageIconView.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(getContext()) + (int) DensityUtils.dpToPx(getResources(), 10.0F);
        // This runs last because it touches most of the views found above. It uses only cached
        // account data until loadUserInfo() returns.
        updateUserInfoView();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        loadUserInfo();
    }

    private void loadMedalCount() {
        addDisposable(MiDriveApi.getOwnerData(null).subscribe(
                this::onMedalCountLoaded,
                this::onMedalCountError));
    }

    /**
     * A failed result and a network error (below) both show 0 rather than leaving the previous
     * text.
     */
    private void onMedalCountLoaded(MaiCommonResult<Integer> result) throws Exception {

        if (result.isSuccess()) {
            personalLevelView.setText(getString(R.string.personal_medal_count, result.resultBodyObject));
        } else {
            personalLevelView.setText(getString(R.string.personal_medal_count, 0));
        }

    }

    private void onMedalCountError(Throwable throwable) throws Exception {
        personalLevelView.setText(getString(R.string.personal_medal_count, 0));
    }

    /**
     * Does nothing when logged out. The user-info request and the medal request are sent together,
     * not one after the other. On error or a null response the view keeps the cached data.
     */
    private void loadUserInfo() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            new AllUserInfoService(_mActivity, new ResponseCallback2<AllUserInfo>() {
                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onResponse(AllUserInfo response) {
                    if (response != null) {
                        updateUserInfoView();
                    }
                }
            }).fetchAllUserInfo();
            loadMedalCount();

        }
    }

    /**
     * Replays refreshes deferred while not resumed. The user-info flag is cleared before its calls
     * and the other two after, but all three are cleared on this pass.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (needRefreshUserInfo) {
            needRefreshUserInfo = false;
            updateUserInfoView();
            loadUserInfo();
        }
        if (needRefreshMessageCount) {
            updateMessageCountView();
            needRefreshMessageCount = false;
        }

        if (needRefreshMedal) {
            loadMedalCount();
            needRefreshMedal = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeLoginEvents();
        observeMessageCount();
        observeMedalNotification();
        observeEditUserInfo();
    }

    /**
     * Only a RESULT_OK for REQUEST_CODE_REFRESH redraws, and it uses cached data without a new
     * request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            updateUserInfoView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_home_page) {
            /* 携带用户ID，跳转到个人主页
             */
            Bundle bundle = new Bundle();
            // With no token the profile page is opened without a user_id.
            UserToken userToken = LoginManager2.getInstance().getUserToken();
            if (userToken != null) {
                bundle.putLong("user_id", userToken.getUserID());
            }
            RouterUtils.navigate("/app_second/feed/personal", _mActivity, bundle);

        } else if (v.getId() == R.id.ivMessage) {
            /* 携带未读消息数量，跳转到消息页面
             */
            Bundle bundle = new Bundle();
            bundle.putInt("msg_count", messageCount);
            RouterUtils.navigate("/app_second/message", _mActivity, bundle);

        } else if (v.getId() == R.id.ivAvatar || v.getId() == R.id.tvUserName) {
            /* 跳转到编辑用户信息页面
             */
            RouterUtils.navigate("/app_second/edit/user", _mActivity, null);
        } else if (v.getId() == R.id.rl_Level) {
            // This branch opens the medal page when logged in and the login page otherwise. It
            // reads getUserToken() without a null check.
            if (LoginManager2.getInstance().isLoggedIn()) {
                Bundle bundle = new Bundle();
                DataManager manager = DataManager.getInstance(getContext());
                String userIcon = manager.getAccountUserInfo() != null ? manager.getAccountUserInfo().getFaceImageUrl() : null;
                String nickName = manager.getAccountUser() != null ? manager.getAccountUser().getNickName() : null;
                String userName = manager.getAccountUser() != null ? manager.getAccountUser().getUserName() : null;
                bundle.putLong("userId", LoginManager2.getInstance().getUserToken().userID);
                // The nickname wins when non-empty, otherwise the user name is sent, which may be
                // null.
                bundle.putString("userName", TextUtils.isEmpty(nickName) ? userName : nickName);
                bundle.putString("userAvatar", userIcon);
                RouterUtils.navigate("/app_second/medal", _mActivity, bundle);
            } else {
                RouterUtils.navigate("/app/login", _mActivity);
            }
        }
    }

    /**
     * The logged-in branch reads cached account data only and never fetches. A missing avatar URL
     * leaves whatever image is already shown.
     */
    private void updateUserInfoView() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            String userAvatarUrl = null;
            String nickName = null;
            String userName = null;
            DataManager manager = DataManager.getInstance(getContext());
            if (manager.getAccountUserInfo() != null)
                userAvatarUrl = manager.getAccountUserInfo().getFaceImageUrl();
            if (manager.getAccountUser() != null)
                nickName = manager.getAccountUser().getNickName();
            if (manager.getAccountUser() != null)
                userName = manager.getAccountUser().getUserName();
            if (!TextUtils.isEmpty(userAvatarUrl)) {
                AppLogger.debugTag("Fregmentuser", "avatarUrl = " + userAvatarUrl);
                ImageUtils2.displayUrl(avatarView, userAvatarUrl, R.mipmap.ic_avatar_default);
            }
            // The name falls back from nickname to user name to empty text. For example, an empty
            // nickname with user name "abc" shows "abc".
            if (!TextUtils.isEmpty(nickName)) {
                userNameView.setText(nickName);
            } else if (!TextUtils.isEmpty(userName)) {
                userNameView.setText(userName);
            } else {
                userNameView.setText("");
            }
            personalLevelView.setVisibility(View.VISIBLE);
            personalLevelIconView.setVisibility(View.VISIBLE);
            experienceMoreView.setVisibility(View.GONE);
            homePageTextView.setVisibility(View.VISIBLE);
            homePageArrowView.setVisibility(View.VISIBLE);
        } else {
            userNameView.setText(R.string.click_to_login);
            ImageUtils2.displayImage(avatarView, R.mipmap.ic_avatar_default);
            personalLevelView.setVisibility(View.GONE);
            personalLevelIconView.setVisibility(View.GONE);
            experienceMoreView.setVisibility(View.VISIBLE);
            homePageTextView.setVisibility(View.GONE);
            homePageArrowView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新消息数目
     */
    public void updateMessageCountView() {
        // The badge shows only when logged in and the count is above zero. Zero or a negative
        // count hides it.
        if (LoginManager2.getInstance().isLoggedIn()) {
            if (messageCount > 0) {
                messageCountView.setVisibility(View.VISIBLE);
                messageCountView.setText(String.valueOf(messageCount));
            } else {
                messageCountView.setVisibility(View.GONE);
            }
        } else {
            messageCountView.setVisibility(View.GONE);
        }

    }

    /**
     *  消息管理接收
     */
    private void observeMessageCount() {
        LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer messageUnReadCount) {
                AppLogger.debugTag(TAG, " NOTIFY_MSG_COUNT_UPDATE " + messageUnReadCount + "  " + (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED));
                // The count is stored even when not resumed, so the deferred refresh and the
                // message-page bundle both use the latest value.
                messageCount = messageUnReadCount;
                // Views are updated only while resumed; otherwise the update waits for
                // onVisible().
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    updateMessageCountView();
                } else {
                    needRefreshMessageCount = true;
                }
            }
        });
    }

    private void observeMedalNotification() {
        LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).observe(this, new Observer<CloudNotification>() {
            @Override
            public void onChanged(CloudNotification cloudNotification) {
                AppLogger.debugTag(TAG, " NOTIFY_MSG_COUNT_INCREASEDD " + cloudNotification);
                // A null notification or one with empty content is ignored.
                if (cloudNotification == null || TextUtils.isEmpty(cloudNotification.getContent())) {
                    return;
                }
                NotifyMsg notifyMsg = null;
                // A parse failure is swallowed and treated like a null result, so a bad payload
                // never reaches the converter.
                try {
                    notifyMsg = JSON.parseObject(cloudNotification.getContent(), NotifyMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (notifyMsg == null) {
                    return;
                }
                Object notifyBody = NotifyMsgConverter.getInstance(_mActivity).convertMessage(notifyMsg);
                // Only medal notifications trigger a reload; every other converted body is
                // ignored.
                if (notifyBody instanceof NotifyMedalBody) {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        loadMedalCount();
                    } else {
                        needRefreshMedal = true;
                    }
                }
            }
        });
    }

    /**
     * 状态管理
     */
    private void observeLoginEvents() {
        // Each channel's payload is checked against the channel name in the handlers below.
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, event -> onUserLoginIn(event));
        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, event -> onUserLoginOut(event));
    }

    /**
     * 登录成功
     */
    private void onUserLoginIn(String event) {
        // Events whose payload is not exactly "user_login_in" are ignored.
        if (event.equals("user_login_in")) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                updateUserInfoView();
                loadUserInfo();
            } else {
                needRefreshUserInfo = true;
            }
        }
    }

    /**
     * 登出
     */
    private void onUserLoginOut(String event) {
        // Events whose payload is not exactly "user_login_out" are ignored.
        if (event.equals("user_login_out")) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                updateUserInfoView();
                // When logged out, loadUserInfo() returns without a request, and
                // updateMessageCountView() hides the badge.
                loadUserInfo();
                updateMessageCountView();
            } else {
                // Both flags are set, so onVisible() redraws the profile and hides the badge.
                needRefreshMessageCount = true;
                needRefreshUserInfo = true;
            }
        }
    }

    private void observeEditUserInfo() {
        // Redraws from cached data on every event, whatever the Boolean value.
        LiveDataBus.getInstance().with("app_edit_userinfo", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                AppLogger.debugTag(TAG, "editUserEvent");
                updateUserInfoView();
            }
        });
    }

}
