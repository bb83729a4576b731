/*
 * Base presenter that keeps its view through a WeakReference, so the presenter does not keep the
 * view alive. attachView stores the view and then calls onViewAttached. destroy clears the
 * reference before calling onDestroy.
 */
package com.mibetro.midrive.base.ui.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
        onViewAttached();
    }

    protected abstract void onViewAttached();

    @SuppressWarnings("unchecked")
    protected boolean isViewUnavailable() {
        // True when no view is attached, after destroy, once the view has been collected, or when
        // the view reports isInValid.
        return getView() != null ? getView().isInValid() : true;
    }

    @Override
    public void destroy() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        onDestroy();
    }

    /**
     * Presenter 销毁回调
     */
    protected abstract void onDestroy();

    @Override
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

}
