/*
 * Shared base for camera requests answered with a ResultCode/Result JSON envelope. A subclass
 * hands an Observable of request URIs to execute, loadData or loadDataLong; subscribeRequest sends
 * each emitted URI through the NetworkService with this task as callback, and onResponse passes
 * Result through the subclass's parseResult to the caller on code "0" and maps everything else to
 * an error code. loadAsset feeds an asset file's text into the same onResponse. After release, or
 * once the owning Activity is destroyed, replies and errors are dropped.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.base.service.NetworkService;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.volley.RetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback;
import callback.ResponseCallback2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;

public abstract class HisiBaseTask<T> implements ResponseCallback<String> {

    public Context context;
    /**
     * Only written through setPending and read through isPending; nothing in this class acts on
     * it.
     */
    private boolean pending;
    private boolean destroyed;
    protected ResponseCallback2 callback;
    /**
     * Stays null if the string lookup throws in the constructor; onError substitutes it for empty
     * messages, so the callback can still receive null.
     */
    private String netErrorMessage;
    private boolean silent = false;
    private String apiVersion = "V1";
    private CompositeDisposable disposables = new CompositeDisposable();

    public HisiBaseTask(Context context, ResponseCallback2<T> callback) {
        this.context = context;
        this.callback = callback;
        try {
            netErrorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    public abstract T parseResult(String data);

    /**
     * A CustomException keeps its own code and message; anything else becomes -7 with the generic
     * network message.
     */
    public void handleError(Throwable t) {
        if (t instanceof CustomException) {
            CustomException customException = (CustomException) t;
            onError(customException.getCode(), customException.getMessage());
        } else {
            onError(-7, netErrorMessage);
        }
    }

    /**
     * A non-null retry policy selects requestAdvanced; with null, as execute and loadData pass,
     * the plain getWithOptions call is used.
     */
    private void requestData(RetryPolicy retryPolicy, String uri) throws Exception {
        if (retryPolicy != null) {
            getRequestQueue().requestAdvanced(uri, this, false, false, false, retryPolicy);
        } else {
            getRequestQueue().getWithOptions(uri, this, false, false, false);
        }
    }

    /**
     * 错误
     */
    private void handleRequestFailure(Throwable t) throws Exception {
        if (t instanceof CustomException) {
            CustomException customException = (CustomException) t;
            onError(customException.getCode(), customException.getMessage());
        } else {
            onError(-7, context.getString(R.string.dc_net_error));
        }
    }

    public void subscribeRequest(Observable<String> uriObservable, RetryPolicy retryPolicy) {
        // The subscription joins disposables so release can dispose it; no scheduler is applied
        // here, so URIs are handled on whatever thread the given Observable emits on.
        disposables.add(uriObservable.subscribe(uri -> requestData(retryPolicy, uri), t -> handleRequestFailure(t)));
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityGone() {
        // Checked first so a released task counts as gone even while its Activity is alive; a
        // non-Activity context never counts as gone.
        if (destroyed) {
            return true;
        }

        if (context == null) {
            return true;
        }

        boolean activityGone = false;

        if (context instanceof Activity) {
            activityGone = ((Activity) context).isDestroyed();
        }

        return activityGone;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (isActivityGone()) {
            return;
        }

        if (callback != null) {
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = netErrorMessage;
            }
            callback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void setPending(boolean isPending) {
        pending = isPending;
    }

    @Override
    public String getTag() {
        // Every task created from one Activity shares this tag, its simple class name; any other
        // context yields null, and release then cancels nothing.
        if (context instanceof Activity) {
            return ((Activity) context).getClass().getSimpleName();
        }
        return null;
    }

    void loadAsset(String assetName) {
        // Its text must be the same ResultCode envelope, since it goes to onResponse; this
        // subscription is not added to disposables.
        Observable.<String>create(emitter -> readAsset(assetName, emitter)).compose(com.mibetro.midrive.base.utils.RxSchedulers.ioMainTransformer()).subscribe(s -> handleSuccessData(s), t -> handleTestError(t));
    }

    private void readAsset(String assetName, ObservableEmitter emitter) throws Exception {
        // An exception from open escapes before the try, and Observable.create routes it to
        // handleTestError like the IOException below.
        InputStream inputStream = context.getAssets().open(assetName);
        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            emitter.onNext(outputStream.toString());
        } catch (IOException e) {
            emitter.onError(e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    private void handleSuccessData(String s) throws Exception {
        onResponse(s);
    }

    private void handleTestError(Throwable throwable) throws Exception {
        onError(-7, "test data error");
    }

    public void release() {
        // Once set, every later reply or error hits isActivityGone and is dropped, so a released
        // task cannot be reused.
        destroyed = true;
        if (!TextUtils.isEmpty(getTag())) {
            getRequestQueue().cancelRequest(getTag());
        }

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public NetworkService getRequestQueue() {
        // The service is looked up on every call with the negation of
        // MainActivity.concurrentHttpEnabled, so changing that flag affects later requests.
        return com.mibetro.midrive.base.service.ServiceFactory.getNetworkService(context, !MainActivity.concurrentHttpEnabled);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isPending() {
        return this.pending;
    }

    @Override
    public void onResponse(String response) {
        if (isActivityGone()) {
            return;
        }

        AppLogger.debug(response);

        if (TextUtils.isEmpty(response)) {
            onError(-4, netErrorMessage);
            return;
        }

        int errorCode = -4;
        String tempResultCode;
        try {
            JSONObject jsonObject = new JSONObject(response);
            tempResultCode = jsonObject.optString("ResultCode");

            // Compared as a string, so "0" succeeds but "00" does not; "00" falls through to
            // Integer.valueOf and reports error code 0.
            if ("0".equals(tempResultCode)) {
                // A missing Result key gives null rather than an empty string, and parseResult
                // receives it as is.
                String result = jsonObject.optString("Result", null);
                if (callback != null) {
                    callback.onResponse(parseResult(result));
                }
                return;
            } else if ("-6677".equals(tempResultCode)) {
                onError(-3, netErrorMessage);
                return;
            } else if ("-6800".equals(tempResultCode)) {
                onError(-9, netErrorMessage);
                return;
            }
            // a non-numeric result code keeps the default error code
            try {
                errorCode = Integer.valueOf(tempResultCode);
            } catch (Exception e) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Worked example: ResultCode "-12" reports -12, while a missing or non-numeric code or
        // unparseable JSON keeps -4; the message is always the generic one, never text from the
        // reply.
        onError(errorCode, netErrorMessage);
    }

    public void execute(Observable<String> uri) {
        subscribeRequest(uri, null);
    }

    public void loadData(Observable<String> uri) {
        subscribeRequest(uri, null);
    }

    public void loadDataLong(Observable<String> uri, RetryPolicy retryPolicy) {
        subscribeRequest(uri, retryPolicy);
    }
}
