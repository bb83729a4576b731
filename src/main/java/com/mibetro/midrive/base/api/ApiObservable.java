/*
 * Adapts the callback style of ApiExecutor to RxJava. Each subscription runs the executor once,
 * turning success into onNext followed by onComplete and failure into onError. A CallDisposable
 * links the subscriber's dispose to the call handle that execute returns.
 */
package com.mibetro.midrive.base.api;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observable of one API call: each subscriber starts the call, gets the result and completion,
 * or the ApiGetSizeInfo error. Disposing cancels the call.
 */
public class ApiObservable<M> extends Observable<M> {
    private final ApiExecutor<M> executor;

    public ApiObservable(ApiExecutor<M> executor) {
        this.executor = executor;
    }

    @Override
    protected void subscribeActual(Observer<? super M> observer) {
        CallDisposable disposable = new CallDisposable();
        observer.onSubscribe(disposable);
        // The subscriber may dispose from inside onSubscribe, in which case no call is started.
        if (disposable.isDisposed()) {
            return;
        }
        disposable.call = executor.execute(new ListUtils.CheckFailed<M>() {
            @Override
            public void onFailure(ApiGetSizeInfo error) {
                // Outcomes that arrive after disposal are dropped, so a disposed observer receives
                // no events.
                if (!disposable.isDisposed()) {
                    observer.onError(error);
                }
            }

            @Override
            public void onSuccess(M result) {
                if (!disposable.isDisposed()) {
                    observer.onNext(result);
                    observer.onComplete();
                }
            }
        });
        // Covers a dispose that happened while execute was running: at that moment call was still
        // null, so dispose had nothing to cancel.
        if (disposable.isDisposed() && disposable.call != null) {
            disposable.call.cancel();
        }
    }

    private static final class CallDisposable implements Disposable {
        /**
         * Volatile because dispose may run on a different thread from the one that assigns the
         * call.
         */
        volatile ListUtils<?> call;
        volatile boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
            ListUtils<?> c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
