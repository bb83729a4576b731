/*
 * Shows and edits the user's account bindings: a phone row and an email row that open a change
 * screen, plus optional xiaomi, wechat, facebook and google rows, depending on which containers
 * the layout has. The binding data lives in the userOauth field. It comes from the launching
 * intent's JSON extra, or from the server when that is absent, and refreshBindingViews repaints
 * the rows from it. Tapping a channel row either offers to unbind an existing binding or starts
 * that channel's login fragment, whose auth code returns through onThirdLoginResult and is sent to
 * the server to bind. After a successful load, bind or unbind, the whole list is serialized to
 * JSON and set as the activity result.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.app.start.login.ui.ChangeAccountActivity;
import com.mibetro.midrive.app.start.ThirdPartyAccountHelper;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.gyf.immersionbar.ImmersionBar;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.mibetro.midrive.app.start.login.ChannelBindCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered with ARouter under this path and group so other screens can open it by route.
 */
@Route(path = "/app_second/accountManage", group = "app_second")
public class AccountManageActivity extends BaseActivity implements View.OnClickListener, ChannelBindCallback {

    /**
     * Intent extra key used both for input, read as UserOauthList JSON in onCreate, and for the
     * result data handed back to the caller.
     */
    public static final String EXTRA_USER_OAUTH_LIST = "user_oauth_list";

    /**
     * Request code for ChangeAccountActivity; onActivityResult reloads the data only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_CHANGE_ACCOUNT = 1;

    /**
     * Current binding state shared by all handlers; null until supplied by the intent or the
     * server, and changed in place by mergeBindResult and removeOauthBean.
     */
    private UserOauthList userOauth;

    private TextView mobileDetail;
    private TextView emailDetail;
    private ConstraintLayout mobileContainer;
    private ConstraintLayout emailContainer;

    // 小米账号
    private View miContainer;
    private FrameLayout miIcon;
    private TextView miDetail;
    /**
     * Login fragment hosted inside miIcon; its startThirdLogin runs when the row has no binding.
     */
    private ThirdLoginFragment miFragment;

    // 微信账号
    private View wechatContainer;
    private FrameLayout wechatIcon;
    private TextView wechatDetail;
    private ThirdLoginFragment wechatFragment;

    // Facebook 账号
    private View facebookContainer;
    private FrameLayout facebookIcon;
    private TextView facebookDetail;
    private ThirdLoginFragment facebookFragment;

    // Google 账号
    private View googleContainer;
    private FrameLayout googleIcon;
    private TextView googleDetail;
    private ThirdLoginFragment googleFragment;

    /**
     * Turns a bind response into an oauth entry and stores it, creating the holder and list if
     * missing. Existing entries with the same channel type are dropped first, so the new one
     * replaces them. For example, [wechat, google] merged with a new wechat bind becomes [google,
     * wechat].
     */
    private void mergeBindResult(Common3rdAccountBind bind) {
        UserOauthList.OauthListBean oauthBean = new UserOauthList.OauthListBean();
        oauthBean.setChannelType(bind.getChannelType());
        oauthBean.setChannelUserId(bind.getChannelUserId());
        oauthBean.setNickName(bind.getNickName());

        if (userOauth == null) {
            userOauth = new UserOauthList();
        }
        List<UserOauthList.OauthListBean> oauthBeanList = userOauth.getOauthList();
        if (oauthBeanList == null) {
            oauthBeanList = new ArrayList<>();
            userOauth.setOauthList(oauthBeanList);
        }

        // Removal goes through the iterator, because removing via the list during a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<UserOauthList.OauthListBean> iterator = oauthBeanList.iterator(); iterator.hasNext(); ) {
            UserOauthList.OauthListBean origOauthBean = iterator.next();
            if (origOauthBean.getChannelType().equals(oauthBean.getChannelType())) {
                iterator.remove();
            }
        }

        oauthBeanList.add(oauthBean);
    }

    /**
     * An existing binding leads to the unbind confirmation; otherwise the channel's login flow
     * starts and its auth code arrives later in onThirdLoginResult.
     */
    private void handleChannelClick(String channelType, ThirdLoginFragment loginFragment) {
        UserOauthList.OauthListBean oauthBean = findOauthBean(channelType);
        if (oauthBean != null) {
            showUnbindDialog(oauthBean);
        } else {
            loginFragment.startThirdLogin();
        }
    }

    /**
     * Returns the first entry whose channel type matches, or null when there is no data or no
     * match; equals is called on the argument, so it must not be null.
     */
    private UserOauthList.OauthListBean findOauthBean(String channelType) {
        if (userOauth == null || userOauth.getOauthList() == null) {
            return null;
        }

        for (UserOauthList.OauthListBean bean : userOauth.getOauthList()) {
            if (channelType.equals(bean.getChannelType())) {
                return bean;
            }
        }

        return null;
    }

    private void initViews() {
        mobileDetail = findViewById(R.id.tvMoblieDetails);
        emailDetail = findViewById(R.id.tvEmailDetails);
        // In right-to-left layouts the ellipsis goes at the start of the email, keeping the end of
        // the address visible.
        if (SystemUtils.isRtl()) {
            emailDetail.setEllipsize(TextUtils.TruncateAt.START);
        }

        mobileContainer = findViewById(R.id.clMoblie);
        emailContainer = findViewById(R.id.clEmail);
        TextView tvEmail = findViewById(R.id.tvEmail);
        // Caps the email label at 35% of the row width by editing its existing constraint layout
        // params before the first layout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvEmail.getLayoutParams();
        params.matchConstraintPercentWidth = 0.35f;
        mobileContainer.setOnClickListener(this);
        emailContainer.setOnClickListener(this);
        // The phone row is hidden when AppUtils.isNotExcludedDevice() returns true and shown
        // otherwise.
        mobileContainer.setVisibility(AppUtils.isNotExcludedDevice() ? View.GONE : View.VISIBLE);

        miContainer = findViewById(R.id.mi_login_container);
        // Each channel row is optional in the layout; when its container is missing, its fields
        // stay null and later code checks the container before touching them.
        if (miContainer != null) {
            miIcon = miContainer.findViewById(R.id.mi_icon);
            miDetail = miContainer.findViewById(R.id.mi_tvDetail);
            miContainer.setOnClickListener(this);

            // The channel key passed here must match the literals used by findOauthBean,
            // refreshBindingViews and showBindConflictDialog; the fragment replaces whatever sits
            // in the icon frame.
            miFragment = ThirdPartyAccountHelper.createLoginFragment("xiaomi", R.mipmap.ic_account_manager_mi_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(miIcon.getId(), miFragment)
                    .commit();
        }

        wechatContainer = findViewById(R.id.wechat_login_container);
        if (wechatContainer != null) {
            wechatContainer.setOnClickListener(this);
            wechatIcon = wechatContainer.findViewById(R.id.wechat_icon);
            wechatDetail = wechatContainer.findViewById(R.id.wechat_tvDetail);

            wechatFragment = ThirdPartyAccountHelper.createLoginFragment("wechat", R.mipmap.ic_account_manager_wx_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(wechatIcon.getId(), wechatFragment)
                    .commit();
        }

        facebookContainer = findViewById(R.id.facebook_login_container);
        if (facebookContainer != null) {
            facebookContainer.setOnClickListener(this);
            facebookIcon = facebookContainer.findViewById(R.id.facebook_icon);
            facebookDetail = facebookContainer.findViewById(R.id.facebook_tvDetail);

            facebookFragment = ThirdPartyAccountHelper.createLoginFragment("facebook", R.drawable.ic_account_manager_facebook_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(facebookIcon.getId(), facebookFragment)
                    .commit();
        }

        googleContainer = findViewById(R.id.google_login_container);
        if (googleContainer != null) {
            googleContainer.setOnClickListener(this);
            googleIcon = googleContainer.findViewById(R.id.google_icon);
            googleDetail = googleContainer.findViewById(R.id.google_tvDetail);

            googleFragment = ThirdPartyAccountHelper.createLoginFragment("google", R.drawable.ic_account_manager_google_bind);
            getSupportFragmentManager().beginTransaction()
                    .replace(googleIcon.getId(), googleFragment)
                    .commit();
        }
    }

    // 第三方账号绑定相关-----------------------

    @Override
    public void onThirdLoginResult(String channelType, String authCode) {
        // The argument order flips here: bindChannel takes the auth code first and the channel
        // second.
        bindChannel(authCode, channelType);
    }

    /**
     * Shows the spinner and sends the auth code to the server; the subscription is tracked through
     * addDisposable, and the outcome lands in onBindResult or onBindError.
     */
    private void bindChannel(String authCode, final String channelType) {
        showLoading();
        addDisposable(ThirdPartyAccountHelper.bindThirdParty(channelType, authCode)
                .subscribe(result -> AccountManageActivity.this.onBindResult(channelType, result),
                        e -> AccountManageActivity.this.onBindError(e)));
    }

    private void onBindResult(String channelType, MaiCommonResult result) throws Exception {
        hideLoading();

        // On success the body is cast to Common3rdAccountBind and merged locally, so the screen
        // updates without a reload.
        if (result.isSuccess()) {
            mergeBindResult((Common3rdAccountBind) result.resultBodyObject);
            refreshBindingViews();
            // The result intent carries the full current state, so the caller replaces its copy
            // rather than applying a change.
            Intent data = new Intent();
            data.putExtra(EXTRA_USER_OAUTH_LIST, JSON.toJSONString(userOauth));
            setResult(RESULT_OK, data);
            showToast(getString(R.string.bind_success));
        } else {
            // Any failure code other than this one falls through to the generic bind-fail toast.
            if (result.errorCode == 5002018) {
                // 该第三方账号已被其他账号绑定
                showBindConflictDialog(channelType);
            } else {
                showToast(getString(R.string.bind_fail));
            }
        }
    }

    private void onBindError(Throwable e) throws Exception {
        hideLoading();
        showToast(getString(R.string.bind_fail));
    }

    /**
     * Maps the channel key to its localized name for the conflict message; an unknown key leaves
     * the name empty in the formatted string.
     */
    private void showBindConflictDialog(String channelType) {
        MessageDialog dialog = new MessageDialog(this);

        final String channelName;
        if ("xiaomi".equals(channelType)) {
            channelName = getString(R.string.quick_login_xiaomi);
        } else if ("wechat".equals(channelType)) {
            channelName = getString(R.string.quick_login_weixin);
        } else if ("facebook".equals(channelType)) {
            channelName = getString(R.string.quick_login_facebook);
        } else if ("google".equals(channelType)) {
            channelName = getString(R.string.quick_login_google);
        } else {
            channelName = "";
        }
        dialog.setMessage(getString(R.string.thirdparty_bind_conflict_error, channelName));
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    // -------取消绑定

    private void showUnbindDialog(final UserOauthList.OauthListBean oauthBean) {
        MessageDialog dialog = new MessageDialog(this);

        // userOauth is non-null here because the tapped entry was found in it; the refusal dialog
        // has one acknowledge button and starts no request.
        if (TextUtils.isEmpty(userOauth.getEmail()) && TextUtils.isEmpty(userOauth.getMobile())) {
            // 邮箱和手机都未绑定，不允许解绑
            dialog.setMessage(getString(R.string.thirdparty_unbind_empty_alert));
            dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
            dialog.show();
        } else {
            dialog.setMessage(getString(R.string.thirdparty_unbind_alert));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            // Only the right button leads to the server call; the cancel button just dismisses.
            dialog.setRightButton(getString(R.string.thirdparty_unbind),
                    view -> AccountManageActivity.this.unbindChannel(oauthBean));
            dialog.show();
        }
    }

    /**
     * Sends the unbind request for the chosen entry; the same entry goes to onUnbindResult so its
     * channel can be removed locally.
     */
    private void unbindChannel(UserOauthList.OauthListBean oauthBean) {
        showLoading();
        addDisposable(ThirdPartyAccountHelper.unbindThirdParty(oauthBean)
                .subscribe(result -> AccountManageActivity.this.onUnbindResult(oauthBean, result),
                        e -> AccountManageActivity.this.onUnbindError(e)));
    }

    private void onUnbindResult(UserOauthList.OauthListBean oauthBean, MaiCommonResult result) throws Exception {
        hideLoading();

        if (!result.isSuccess()) {
            showToast(getString(R.string.unbind_fail));
            return;
        }

        // Removes by channel type rather than by object identity, so every entry for that channel
        // is dropped.
        removeOauthBean(oauthBean.getChannelType());
        refreshBindingViews();
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_OAUTH_LIST, JSON.toJSONString(userOauth));
        setResult(RESULT_OK, data);
        showToast(getString(R.string.unbind_success));
    }

    private void onUnbindError(Throwable e) throws Exception {
        hideLoading();
        showToast(getString(R.string.unbind_fail));
    }

    private void loadAccountInfo() {
        showLoading();
        // The response is observed on the main thread, because onAccountInfoLoaded touches views.
        addDisposable(MiDriveApi.getUserOauthList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> AccountManageActivity.this.onAccountInfoLoaded(result),
                        e -> AccountManageActivity.this.onAccountInfoError(e)));
    }

    private void onAccountInfoLoaded(MaiCommonResult result) throws Exception {
        hideLoading();

        if (!result.isSuccess()) {
            // A failed response shows the message from the result's own error string resource and
            // leaves userOauth as it was.
            showToast(getString(result.getDisplayErrorStringRes()));
            return;
        }

        // A successful response with no body changes nothing and sets no result.
        if (result.resultBodyObject != null) {
            userOauth = (UserOauthList) result.resultBodyObject;
            refreshBindingViews();
            Intent data = new Intent();
            data.putExtra(EXTRA_USER_OAUTH_LIST, JSON.toJSONString(userOauth));
            setResult(RESULT_OK, data);
        }
    }

    private void onAccountInfoError(Throwable throwable) throws Exception {
        hideLoading();
        showToast(getString(com.mibetro.midrive.base.R.string.net_error));
        // Logs the throwable's message under the class tag; Throwable.getMessage can return null.
        Logger2.errorTag("AccountManageActivity", throwable.getMessage());
    }

    /**
     * A null state or empty value shows the go-bind text; otherwise the row shows the phone, email
     * or channel nickname. Channel rows are refreshed only when their container exists.
     */
    private void refreshBindingViews() {
        if (userOauth == null || TextUtils.isEmpty(userOauth.getMobile())) {
            mobileDetail.setText(R.string.go_bind);
        } else {
            mobileDetail.setText(userOauth.getMobile());
        }

        if (userOauth == null || TextUtils.isEmpty(userOauth.getEmail())) {
            emailDetail.setText(R.string.go_bind);
        } else {
            emailDetail.setText(userOauth.getEmail());
        }

        if (miContainer != null) {
            showChannelNickname(miDetail, "xiaomi");
        }
        if (wechatContainer != null) {
            showChannelNickname(wechatDetail, "wechat");
        }
        if (facebookContainer != null) {
            showChannelNickname(facebookDetail, "facebook");
        }
        if (googleContainer != null) {
            showChannelNickname(googleDetail, "google");
        }
    }

    private void removeOauthBean(String channelType) {
        if (userOauth == null || userOauth.getOauthList() == null) {
            return;
        }

        for (Iterator<UserOauthList.OauthListBean> iterator = userOauth.getOauthList().iterator(); iterator.hasNext(); ) {
            UserOauthList.OauthListBean origOauthBean = iterator.next();
            if (channelType.equals(origOauthBean.getChannelType())) {
                iterator.remove();
            }
        }
    }

    /**
     * A binding with an empty nickname is displayed as unbound, yet findOauthBean still finds it,
     * so tapping that row opens the unbind dialog.
     */
    private void showChannelNickname(TextView detailView, String channelType) {
        UserOauthList.OauthListBean oauthBean = findOauthBean(channelType);
        if (oauthBean == null || TextUtils.isEmpty(oauthBean.getNickName())) {
            detailView.setText(R.string.go_bind);
        } else {
            detailView.setText(oauthBean.getNickName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ChangeAccountActivity reloads; the new phone or email is
        // fetched from the server rather than read from the returned intent.
        switch(requestCode) {
            case REQUEST_CHANGE_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    loadAccountInfo();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        ImmersionBar.with(this)
                .statusBarColor(R.color.bg_color_f7f7f7)
                .navigationBarColor(R.color.bg_color_f7f7f7)
                .init();
        setRecordState(true, androidx.core.content.ContextCompat.getColor(this,R.color.bg_color_f7f7f7));
        setTitle(getString(R.string.account_manage));

        // Views must be bound before any data is shown, because refreshBindingViews writes into
        // them.
        initViews();

        // A caller-supplied JSON extra avoids a network call; if it is absent or parses to null,
        // the data is fetched instead.
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_USER_OAUTH_LIST) != null) {
            userOauth = JSON.parseObject(getIntent().getStringExtra(EXTRA_USER_OAUTH_LIST), UserOauthList.class);
        }

        if(userOauth == null) {
            // 从API获取账号数据
            loadAccountInfo();
        } else {
            // 直接使用传入的数据进行展示
            refreshBindingViews();
        }
    }

    /**
     * Opens the change screen in email mode (true); the phone row passes false with the same
     * request code.
     */
    private void onChangeEmailConfirmed(View view) {
        ChangeAccountActivity.launch(this, true, REQUEST_CHANGE_ACCOUNT);
    }

    @Override
    public void onClick(View view) {
        // Every tap is blocked with a snackbar when the network is unavailable, before any dialog,
        // screen or login starts.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
            return;
        }

        if (view.getId() == R.id.clMoblie) {
            // 更改手机号码
            ChangeAccountActivity.launch(this, false, REQUEST_CHANGE_ACCOUNT);
        } else if (view.getId() == R.id.clEmail) {
            // 更换邮箱
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(getString(R.string.whether_to_change_email_address), 1);
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm),
                    view1 -> AccountManageActivity.this.onChangeEmailConfirmed(view1));
            messageDialog.show();
        } else if (view.getId() == R.id.mi_login_container) {
            // Each channel row passes its own fragment; rows missing from the layout never get a
            // listener, so their null fragments are never reached here.
            handleChannelClick("xiaomi", miFragment);
        } else if (view.getId() == R.id.wechat_login_container) {
            handleChannelClick("wechat", wechatFragment);
        } else if (view.getId() == R.id.facebook_login_container) {
            handleChannelClick("facebook", facebookFragment);
        } else if (view.getId() == R.id.google_login_container) {
            handleChannelClick("google", googleFragment);
        }
    }
}
