/*
 * Supplies RxJava helpers for threading, retry and delay. Both transformers subscribe on the io
 * scheduler, then deliver either on io or on the Android main thread. RetryWithDelay has the
 * function shape that retryWhen takes: it turns each error into a timed retry until a counter
 * passes maxRetries. DelayFunction has the shape repeatWhen takes and delays each notification it
 * receives. ignoreErrorConsumer logs an error and does not rethrow it.
 */
package com.mibetro.midrive.base.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    public static Consumer<Throwable> ignoreErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Logger2.logThrowable("ON_ERROR_IGNORE", throwable);
        }
    };

    public static <T> ObservableTransformer<T, T> ioTransformer() {
        return upstream -> applyIoSchedulers(upstream);
    }

    public static <T> ObservableTransformer<T, T> ioMainTransformer() {
        return upstream -> applyIoMainSchedulers(upstream);
    }

    /**
     * Raw Observable types let one helper serve any element type; the generic transformers above
     * pass values through unchanged.
     */
    private static ObservableSource applyIoSchedulers(Observable upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    private static ObservableSource applyIoMainSchedulers(Observable upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

        private final int maxRetries;
        private final int delayMillis;
        /**
         * The counter belongs to the instance and is shared by every subscription using it; it
         * only returns to zero through resetRetryCount, under the instance lock.
         */
        private int retryCount;

        public RetryWithDelay(final int delayMillis) {
            // Integer.MAX_VALUE as the limit means retrying without a practical bound.
            this(delayMillis, Integer.MAX_VALUE);
        }

        public RetryWithDelay(final int delayMillis, final int maxRetries) {
            this.delayMillis = delayMillis;
            this.maxRetries = maxRetries;
            this.retryCount = 0;
        }

        @Override
        public ObservableSource<?> apply(Observable<Throwable> attempts) {
            return attempts
                    .flatMap(new Function<Throwable, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Throwable throwable) {
                            synchronized (RetryWithDelay.this) {
                                // With maxRetries 3, errors one to three each emit a timer that
                                // resubscribes after delayMillis, and the fourth error is passed
                                // downstream, ending the chain.
                                if (++retryCount <= maxRetries) {
                                    // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed).
                                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                                }
                                // Max retries hit. Just pass the error along.
                                return Observable.error(throwable);
                            }
                        }
                    });
        }

        public synchronized void resetRetryCount() {
            retryCount = 0;
        }
    }

    public static class DelayFunction implements Function<Observable<Object>, ObservableSource<?>> {

        private final int delayMillis;

        public DelayFunction(final int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public ObservableSource<?> apply(Observable<Object> o) {
            // The delay uses RxJava's default computation scheduler, so items re-emitted here
            // arrive on that thread.
            return o.delay(delayMillis, TimeUnit.MILLISECONDS);
        }
    }

}
