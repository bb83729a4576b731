package com.mibetro.midrive.base.api;

import io.reactivex.disposables.Disposable;

/**
 * Handle of a call in flight; cancel drops its result.
 */
public class ListUtils<M> {

    /**
     * Receives the outcome of a call, once.
     */
    public interface CheckFailed<M> {

        void onFailure(ApiGetSizeInfo error);

        void onSuccess(M result);
    }

    private volatile Disposable disposable;
    private volatile boolean canceled;

    void attach(Disposable disposable) {
        this.disposable = disposable;
        if (canceled) {
            disposable.dispose();
        }
    }

    public void cancel() {
        canceled = true;
        Disposable d = disposable;
        if (d != null) {
            d.dispose();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
