/*
 * Operations a presenter may call on its view: tracking Rx subscriptions, showing snack messages,
 * showing and hiding a circular progress indicator in several forms, checking validity and going
 * back.
 */
package com.mibetro.midrive.base.ui.mvp;

import androidx.annotation.StringRes;

import io.reactivex.disposables.Disposable;

public interface MvpView<T> {

    void addDisposable(Disposable disposable);

    void showSnack(@StringRes int stringId);

    void showCircleProgress();

    void showCircleProgress(@StringRes int messageId, boolean cancelable);

    void showCircleProgress(String message, boolean cancelable);

    void showCircleProgress(@StringRes int messageId);

    void showCircleProgress(String message);

    void showCircleProgress(boolean cancelable);

    void hideCircleProgress();

    /**
     * RxPresenter treats true as a reason to skip progress changes and callbacks.
     */
    boolean isInValid();

    void showSnack(String message);

    void goBack();

    /**
     * Does nothing unless overridden.
     */
    default void onRefresh(T data) {}
}
