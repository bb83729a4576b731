/*
 * Holds the signed-in user's token, cached in memory and stored as a fastjson string in
 * SecureManager under "user_token". It also drives the app's reaction when a session ends through
 * login expiry, account removal or logout. init must run once before getInstance. The constructor
 * subscribes to two LiveDataBus keys, so bus posts reach handleLoginExpired and showAccountClosed.
 * The loginExpired and accountRemoved flags let each reaction run only once, until resetSession or
 * setAccountRemoved clears them. Registered listeners are held weakly and are told about expiry or
 * logout, refresh and reset.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.flutter.AppBridge;
import com.mibetro.midrive.app.maintab.MainRouter;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


public class LoginManager2 {
    private static final String TAG = "p";
    private static final String USER_TOKEN_KEY = "user_token";
    private static LoginManager2 instance;
    private final Context context;
    /**
     * Weak references stop registration from keeping listeners alive. Entries whose referent has
     * been collected stay in the list and are skipped wherever get() returns null.
     */
    private final List<WeakReference<LoginStateListener>> listeners = new ArrayList<>();
    private UserToken token;
    /**
     * Set after the first expiry is handled, so repeated expiry events do nothing until
     * resetSession clears it.
     */
    private boolean loginExpired;
    private boolean accountRemoved;

    /**
     * Observers are added with observeForever and never removed here, so every instance built
     * keeps reacting to both bus keys.
     */
    public LoginManager2(Context context) {
        this.context = context.getApplicationContext();
        LiveDataBus.getInstance().with("app_login_expired", String.class).observeForever(new Observer<String>() {
            @Override
            public void onChanged(String s) {
                AppLogger.debugTag(TAG, "  AppBusKey.APP_LOGIN_EXPIRED  " + s);
                handleLoginExpired();
            }
        });
        LiveDataBus.getInstance().with("app_account_remove", Long.class).observeForever(new Observer<Long>() {
            @Override
            public void onChanged(Long deleteTime) {
                AppLogger.debugTag(TAG, "  AppBusKey.APP_ACCOUNT_REMOVE  " + deleteTime);
                showAccountClosed(deleteTime);
            }
        });
    }

    /**
     * Throws until init has been called.
     */
    public synchronized static LoginManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LoginManager has not initialized");
        }
        return instance;
    }

    /**
     * A second call throws instead of replacing the existing instance.
     */
    public synchronized static void init(@NonNull Context context) {
        if (instance != null) {
            throw new IllegalStateException("LoginManager singleton instance already exists");
        }
        instance = new LoginManager2(context);
    }

    /**
     * Runs at most once while accountRemoved is false. It signs the app bridge out for the current
     * uid, if there is a token, and opens AccountClosedActivity with the delete time as the
     * "delete_time" extra.
     */
    public void showAccountClosed(long deleteTime) {
        if (!accountRemoved) {
            UserToken userToken = getUserToken();
            if (userToken != null) {
                AppBridge.signOutApp(userToken.userID);
            }

            Intent intent = new Intent(context, AccountClosedActivity.class);
            // The stored context is the application context, and Android requires NEW_TASK to
            // start an Activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("delete_time", deleteTime);
            context.startActivity(intent);
            accountRemoved = true;
        }
    }

    public void handleLoginExpired() {
        UserToken userToken = getUserToken();
        // The uid is read before clearUserData runs, so the bridge sign-out still gets the uid of
        // the session that expired.
        Long uid = userToken != null ? userToken.userID : null;
        if (!loginExpired) {
            AppBridge.signOutApp(uid);
            AppUtils.clearUserData(context, true, false, null);
            ToastManager.getInstance().showToast(context, context.getString(R.string.login_expired));
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // When login is disabled, the main tab activity's class name is passed along with
            // LoginActivity's to the finish broadcast.
            if (MiDrive.getInstanceFrom(context).isLoginDisabled()) {
                BaseProjectActivity.sendFinishBroadcast(context, false, LoginActivity.class.getName(), MainRouter.getActivityClass().getName());
            } else {
                BaseProjectActivity.sendFinishBroadcast(context, false, LoginActivity.class.getName());
            }

            for (WeakReference<LoginStateListener> listener : listeners) {
                if (listener.get() != null)
                    listener.get().onLoginExpired();
            }
            loginExpired = true;
        }
    }

    public void notifyRefresh() {
        for (WeakReference<LoginStateListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().onRefresh();
        }
    }

    /**
     * Clears both one-shot guards so that the next expiry or removal is handled again. It notifies
     * listeners with onReset, triggers the three AppConfigManager requests and resets the bridge
     * cache for the current user, if any.
     */
    public void resetSession() {
        loginExpired = false;
        accountRemoved = false;
        for (WeakReference<LoginStateListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().onReset();
        }
        AppConfigManager.getInstance().requestTokenConfig();
        AppConfigManager.getInstance().reportAgreementVersion();
        AppConfigManager.getInstance().fetchUserConfig();

        UserToken token = getUserToken();
        if (token != null) {
            AppBridge.resetCache(token.userID);
        }
    }

    /**
     * Unlike handleLoginExpired, this has no guard flag and shows no toast. It starts
     * LoginActivity only when login is not disabled. It then tells listeners through
     * onLoginExpired, signs out the dash-cam bridge service if one is registered, and signs out
     * AppBridge with the uid captured before the data was cleared.
     */
    public void logout() {
        AppLogger.debugTag(TAG, "Logout  ");
        UserToken token = getUserToken();
        Long uid = token.userID;
        AppUtils.clearUserData(context, true, false, null);
        if (!MiDrive.getInstanceFrom(context).isLoginDisabled()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            BaseProjectActivity.sendFinishBroadcast(context, false, LoginActivity.class.getName());
        } else {
            BaseProjectActivity.sendFinishBroadcast(context, false, LoginActivity.class.getName(), MainRouter.getActivityClass().getName());
        }
        for (WeakReference<LoginStateListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().onLoginExpired();
        }
        IDashCamBridgeProvide iDashCamBridgeProvide = RouterUtils.findService(IDashCamBridgeProvide.class);
        if (iDashCamBridgeProvide != null) {
            iDashCamBridgeProvide.signOutApp();
        }
        AppBridge.signOutApp(uid);

    }

    /**
     * Ignores a listener that equals one already held, comparing only against referents that are
     * still alive.
     */
    public void addListener(LoginStateListener listener) {
        for (WeakReference<LoginStateListener> ref : listeners) {
            if (listener.equals(ref.get()))
                return;
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Returns the cached token when there is one. Otherwise it parses the stored JSON and caches
     * the result. An empty stored string, as written by clearUserToken, gives null.
     */
    public UserToken getUserToken() {
        if (token != null) {
            return token;
        }
        String userToken = SecureManager.getInstance(context).getString(USER_TOKEN_KEY);
        if (!TextUtils.isEmpty(userToken)) {
            token = JSON.parseObject(userToken, UserToken.class);
            return token;
        }
        return null;
    }

    /**
     * 检查帐号是否被删除，已被删除并显示提示页面
     */
    public boolean checkAccountDeleted(UserToken userToken) {
        if (userToken == null) {
            return false;
        }
        // The token is converted to a generic JSONObject so that waitForDelete and deleteDate are
        // read by key. For example, waitForDelete=1 with no deleteDate shows the closed-account
        // page stamped with the current time.
        JSONObject obj = (JSONObject) JSON.toJSON(userToken);
        Integer waitForDelete = obj.getInteger("waitForDelete");
        if (waitForDelete != null && waitForDelete == 1) {
            Long deleteTime = obj.getLong("deleteDate");
            showAccountClosed(deleteTime == null ? System.currentTimeMillis() : deleteTime);
            return true;
        }
        return false;
    }

    /**
     * Checks the stored string without parsing it, so a non-empty but malformed value still counts
     * as logged in.
     */
    public boolean isLoggedIn() {
        return token != null || !TextUtils.isEmpty(SecureManager.getInstance(context).getString(USER_TOKEN_KEY));
    }

    public void removeListener(LoginStateListener listener) {
        for (Iterator<WeakReference<LoginStateListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<LoginStateListener> ref = iterator.next();
            if (listener.equals(ref.get()))
                iterator.remove();
        }
    }

    /**
     * Overwrites the stored value with an empty string rather than removing the key. It returns
     * the previous in-memory token, or null if the token had only been on disk.
     */
    public UserToken clearUserToken() {
        SecureManager.getInstance(context).putString(USER_TOKEN_KEY, "");
        if (token != null) {
            UserToken userToken = token;
            token = null;
            return userToken;
        }
        return null;
    }

    /**
     * The value is stored only when the token is non-null and serializes to a non-empty string.
     * The token's access string is then pushed to AppBridge.
     */
    public void saveUserToken(UserToken userToken) {
        String tokenString = JSON.toJSONString(userToken);
        if (userToken != null && !TextUtils.isEmpty(tokenString)) {
            token = userToken;
            SecureManager.getInstance(context).putString(USER_TOKEN_KEY, tokenString);
            AppBridge.updateUserAccessToken(token.getToken());
        }
    }

    /**
     * Lets callers set or clear the one-shot guard used by showAccountClosed directly.
     */
    public void setAccountRemoved(boolean removed){
        accountRemoved = removed;
    }


}
