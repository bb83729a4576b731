/*
 * Adapts an RxJava observer of MaiCommonResult to two callbacks. onSuccess gets the body of a
 * successful response, and onFailure gets an error message otherwise. The activity's progress
 * dialog can optionally be shown for the whole request. The subscription is kept only so it can be
 * disposed when the stream errors or completes.
 */
package com.mibetro.midrive.app.retrofit;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.model.MaiCommonResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiResultObserver<T> implements Observer<MaiCommonResult<T>> {

    private Disposable disposable;
    private BaseActivity activity;
    private Boolean showLoading;


    public ApiResultObserver(BaseActivity activity) {
        this(activity, false);
    }

    public ApiResultObserver(BaseActivity activity, Boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }

    private void disposeQuietly() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    protected void onRequestStarted(){

    }

    protected void onRequestFinished(){

    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        this.disposable = d;
        if (showLoading) {
            activity.showProgressDialog();
        }
        onRequestStarted();
    }


    @Override
    public void onNext(@NonNull MaiCommonResult<T> response) {
        // A response flagged as success but with a null body still goes to onFailure, using
        // errorMessage as the server sent it.
        if (response.isSuccess() && null != response.resultBodyObject) {
            onSuccess(response.resultBodyObject);
        } else {
            onFailure(response.errorMessage);
        }
    }


    /**
     * onRequestFinished runs only on completion, never after an error. onFailure receives the
     * throwable's message, which may be null.
     */
    @Override
    public void onError(@NonNull Throwable e) {
        disposeQuietly();
        if (showLoading) {
            activity.hideProgressDialog();
        }
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {
        disposeQuietly();
        if (showLoading) {
            activity.hideProgressDialog();
        }
        onRequestFinished();
    }

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(String msg);
}
