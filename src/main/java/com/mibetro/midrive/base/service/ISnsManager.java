/*
 * Declares the contract the app uses for third-party sign-in, sharing, payment and mini-program
 * launch; every method is abstract, so all behavior comes from a subclass. Callers can first ask a
 * support or is...Installed method, which answers with a boolean, and then call the matching share
 * or pay method. Every share method except douYinShare reports its outcome through a
 * ShareCallback, while the login, pay and goWXMiniProgram methods return nothing and take no
 * callback. onActivityResult receives the host activity's results, so an implementation can act on
 * what comes back from another app.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

import callback.ShareCallback;

public abstract class ISnsManager {
    /**
     * Plain int codes; nothing in this class checks a shareType argument against them.
     */
    public static final int SHARE_TYPE_IMAGE = 0;
    public static final int SHARE_TYPE_VIDEO = 1;
    public static final int SHARE_TYPE_MIX = 3;

    public abstract void weiXinLogin(Activity act);

    public abstract void douYinLogin(Activity act);

    public abstract boolean supportShareImgByWeiXin(Context context);

    public abstract boolean supportShareWebByWeiXin(Context context);

    public abstract boolean supportShareImgByWB(Context context);

    public abstract boolean supportShareWebByWB(Context context);

    public abstract boolean supportShareImgByQQZone(Context context);

    public abstract boolean supportShareWebByQQZone(Context context);

    public abstract boolean supportShareImgByQQ(Context context);

    public abstract boolean supportShareWebByQQ(Context context);

    public abstract boolean supportPayToAlipay(Context context);

    public abstract boolean supportPayToWeiXin(Context context);

    /**
     * Takes an Activity rather than a Context, as does isDYInstalled, unlike the other support and
     * install checks.
     */
    public abstract boolean supportDYMixShare(Activity act);

    public abstract boolean isWXInstalled(Context context);

    public abstract boolean isWBInstalled(Context context);

    public abstract boolean isQQZoneInstalled(Context context);

    public abstract boolean isQQInstalled(Context context);

    public abstract boolean isDYInstalled(Activity act);


    /**
     * Takes the three values of an activity result; which request codes matter is left to the
     * implementation.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void shareWebByWeiXin(Activity act, int destType, String url, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void douYinShare(Activity act, int shareType, ArrayList<String> path, String micro_app_info, String mediaTitle);

    public abstract void shareImgByWeiXin(Activity act, int destType, Bitmap bitmap, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareImgByWB(Activity act, Bitmap bitmap, String route, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareImgAndTxtByWB(Activity act, Bitmap bitmap, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareWebByWB(Activity act, String id, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareImgByQQZone(Activity act, Bitmap bitmap, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareWebByQQZone(Activity act, String id, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareImgByQQ(Activity act, Bitmap bitmap, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareWebByQQ(Activity act, String id, String title, String text, byte[] thumbData, ShareCallback callback);

    public abstract void shareMiniProgramByWX(Activity act, int destType, String path, String userName, String title, String text, String webpageUrl, byte[] thumbData, ShareCallback callback);

    /**
     * Unlike payToWeiXin, this method is handed a Handler and a msgWhat code along with the order
     * string.
     */
    public abstract void payToAlipay(Activity act, Handler handler, int msgWhat, String orderInfo);

    public abstract void payToWeiXin(Activity act, String appid, String partnerid, String sign, String noncestr, String timestamp, String prepayid);

    public abstract void goWXMiniProgram(Activity act, int wxMiniProgramType, String path);


}
