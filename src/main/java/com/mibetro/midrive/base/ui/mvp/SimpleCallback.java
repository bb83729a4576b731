/*
 * Callback with empty defaults for onSubscribe, onComplete and onError, so only onNext must be
 * written. Errors are dropped unless onError is overridden.
 */
package com.mibetro.midrive.base.ui.mvp;

public abstract class SimpleCallback<T> implements Callback<T> {

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {

    }
}
