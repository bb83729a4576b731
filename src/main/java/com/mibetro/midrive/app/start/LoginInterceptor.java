/*
 * Route interceptor that holds back routes needing a signed-in user. process() reads the route's
 * extra as an action code. Codes 1 and 2 open the login screen when the app's login-disabled check
 * is true and no user is logged in. Code 1 is then interrupted at once, while code 2 is parked and
 * later resumed or interrupted by the login state callbacks, after which the interceptor
 * unregisters itself. Every other route continues unchanged.
 */
package com.mibetro.midrive.app.start;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;

import com.mibetro.midrive.app.service.LoginStateListener;

@Interceptor(name = "登录拦截器", priority = 5)
public class LoginInterceptor implements IInterceptor, LoginStateListener {

    /**
     * Set in init and needed by process() to reach the app instance.
     */
    private Context context;
    /**
     * Only one parked route is held; a later action-2 route replaces this postcard and callback.
     */
    private Postcard postcard;
    private InterceptorCallback callback;

    @Override
    public void onLoginSuccess() {
        // Both are null until a route has been parked, so login events before that do nothing.
        if (postcard != null && callback != null) {
            callback.onContinue(postcard);
            LoginManager2.getInstance().removeListener(this);
        }
    }

    @Override
    public void onLoginFailed() {
        if (postcard != null && callback != null) {
            callback.onInterrupt(new Exception(" in login fail "));
            LoginManager2.getInstance().removeListener(this);
        }
    }

    @Override
    public void onLoginOut() {
        if (postcard != null && callback != null) {
            callback.onInterrupt(new Exception(" in login is out "));
            LoginManager2.getInstance().removeListener(this);
        }
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        int action = postcard.getExtra();
        AppLogger.debugTag("LoginInterceptor", "  " + action + "  " + postcard.getPath());
        if (MiDrive.getInstanceFrom(context).isLoginDisabled() && (action == 1 || action == 2) && !LoginManager2.getInstance().isLoggedIn()) { // 登录失效的情况
            RouterUtils.navigate("/app/login", true);
            if (action == 2) {
                this.postcard = postcard;
                this.callback = callback;
                LoginManager2.getInstance().addListener(this);
            } else {
                callback.onInterrupt(new Exception("need login state"));
            }
        } else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
