/*
 * Static helpers that sit between the PTZ settings screens and the device request classes, plus
 * small utilities for a pair of PTZControlView widgets. Each fetch method builds a request with
 * the application context and wraps its ResponseCallback2, so callers only ever see
 * PTZResultCallback.onSuccess or onError. It then fires the request, and the result arrives later
 * through the callback, never as a return value. The view helpers apply one flag or enable change
 * to both views in a single call, which keeps the two in step. No state is kept between calls.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import com.mibetro.dashcam.interactor.hisicardvapi.GetPtzAngle;
import com.mibetro.dashcam.interactor.hisicardvapi.PtzAngleRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.CurrentPtzAngleRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandEight;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.midrive.base.BaseApplication;

import callback.ResponseCallback2;

public class PTZHelper {

    /**
     * Text values for on/off flags and for the three level choices; off and low share "0", and on
     * and high share "1", so a bare value does not say which setting it belongs to.
     */
    public static final String PTZ_FLAG_OFF_TEXT = "0";
    public static final String PTZ_FLAG_ON_TEXT = "1";
    public static final String PTZ_LEVEL_LOW_TEXT = "0";
    public static final String PTZ_LEVEL_HIGH_TEXT = "1";
    public static final String PTZ_LEVEL_MAX_TEXT = "2";
    /**
     * Direction codes; LEFT and UP share the value 1, so a code only has meaning together with the
     * axis it is used for.
     */
    public static final int PTZ_DIRECTION_LEFT = 1;
    public static final int PTZ_DIRECTION_RIGHT = 2;
    public static final int PTZ_DIRECTION_NONE = 0;
    public static final int PTZ_DIRECTION_UP = 1;

    /**
     * hPos and vPos go unchanged to requestPtzAngle; a null angle becomes onError with an empty
     * message, so onSuccess only ever receives a non-null PTZAngle.
     */
    public static void fetchCameraAngle(String hPos, String vPos, PTZResultCallback<PTZAngle> callback){
        PtzAngleRequest request = new PtzAngleRequest(BaseApplication.getAppContext(), new ResponseCallback2<PTZAngle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onError(msg);
            }

            @Override
            public void onResponse(PTZAngle ptzAngle) {
                if (null != ptzAngle) {
                    callback.onSuccess(ptzAngle);
                } else {
                    callback.onError("");
                }
            }
        });
        request.requestPtzAngle(hPos, vPos);
    }

    /**
     * Same wrapping as fetchCameraAngle, but the angle is looked up by mode and index through
     * GetPtzAngle.queryAngle.
     */
    public static void fetchAngleByIndex(int mode, String index, PTZResultCallback<PTZAngle> callback){
        GetPtzAngle r = new GetPtzAngle(BaseApplication.getAppContext(), new ResponseCallback2<PTZAngle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onError(msg);
            }

            @Override
            public void onResponse(PTZAngle ptzAngle) {
                if (null != ptzAngle) {
                    callback.onSuccess(ptzAngle);
                } else {
                    callback.onError("");
                }
            }
        });
        r.queryAngle(mode, index);
    }

    /**
     * Open interval test, true only when 0 < x < m; with m = 10, x = 5 gives true while x = 0 or x
     * = 10 give false, and when m <= 0 no x passes.
     */
    public static boolean isInRange(float x, float m) {
        return x > 0 && x < m;
    }

    /**
     * Queries the current angle with no parameters; a null response is reported through
     * onError("") as in the other fetches.
     */
    public static void fetchCurrentAngle(PTZResultCallback<PTZAngle> callback) {
        CurrentPtzAngleRequest request = new CurrentPtzAngleRequest(BaseApplication.getAppContext(), new ResponseCallback2<PTZAngle>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onError(msg);
            }

            @Override
            public void onResponse(PTZAngle ptzAngle) {
                if (null != ptzAngle) {
                    callback.onSuccess(ptzAngle);
                } else {
                    callback.onError("");
                }
            }
        });
        request.sendQuery();
    }

    /**
     * Index 0 fills the left flag and index 1 the right; the other flag stays null when both are
     * passed to sendCommandEight. Any other index returns at once without sending and without
     * calling the callback. Unlike the angle fetches, the Boolean result is forwarded as is, with
     * no null check.
     */
    public static void sendBoolSetting(int index, String value, PTZResultCallback<Boolean> callback) {
        String ptzLeftFlag = null;
        String ptzRightFlag = null;

        switch (index) {
            case 0:
                ptzLeftFlag = value;
                break;
            case 1:
                ptzRightFlag = value;
                break;
            default:
                return;
        }

        SetBooleanCommandEight request = new SetBooleanCommandEight(BaseApplication.getAppContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                callback.onError(msg);
            }

            @Override
            public void onResponse(Boolean result) {
                callback.onSuccess(result);
            }
        });
        request.sendCommandEight(ptzLeftFlag, ptzRightFlag);
    }

    /**
     * Both views receive the same open value, so they show the same state afterwards.
     */
    public static void setAllFlags(PTZControlView lightFlagView, PTZControlView laserFlagView, boolean open) {
        lightFlagView.setAllFlag(open);
        laserFlagView.setAllFlag(open);
    }

    /**
     * isLeft chooses the side and both views get the same isOn value on that side; the other side
     * is left untouched.
     */
    public static void setLeftOrRightFlags(PTZControlView lightFlagView, PTZControlView laserFlagView, boolean isOn, boolean isLeft) {
        if (isLeft) {
            lightFlagView.setLeftFlag(isOn);
            laserFlagView.setLeftFlag(isOn);
        } else {
            lightFlagView.setRightFlag(isOn);
            laserFlagView.setRightFlag(isOn);
        }
    }

    public static void setLeftOrRightEnable(PTZControlView lightFlagView, PTZControlView laserFlagView, boolean isLeft, boolean enable) {
        if (isLeft) {
            lightFlagView.setLeftEnable(enable);
            laserFlagView.setLeftEnable(enable);
        } else {
            lightFlagView.setRightEnable(enable);
            laserFlagView.setRightEnable(enable);
        }
    }

    /**
     * Result contract shared by all the fetch and send helpers; they call onSuccess or onError
     * from inside the request's own response or failure callback.
     */
    public interface PTZResultCallback<T> {
        void onSuccess(T result);
        void onError(String msg);
    }
}
