/*
 * Prepares the device for live viewing as an RxJava Completable. When withVideoMode was called, it
 * first waits for the card to report video; it then picks the stream URL from the av setting,
 * reads the recording mode, and switches to video mode if that mode is not one
 * MainLoadPresenterImpl.isVideoMode accepts. Each callback-based request is wrapped in
 * Completable.create or Single.create and retried through RetryFunction, and the final mode is
 * written to MainLoadPresenterImpl before the subscriber completes. The interactor is itself the
 * Disposable handed to the subscriber, so disposing it cancels the inner chain.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;

import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class CardvUrlInteractor extends io.reactivex.Completable implements Disposable {

    private Context context;
    /**
     * Subscription of the inner chain, set in subscribeActual; null before that.
     */
    private Disposable disposable;

    /**
     * Set by withVideoMode and read when the chain is built, so it must be set before subscribing.
     */
    private boolean videoMode;

    public CardvUrlInteractor(Context context) {
        this.context = context;
    }

    /**
     * An accepted mode passes through unchanged; any other mode triggers a mode request whose
     * success yields "VIDEO".
     */
    private io.reactivex.SingleSource<String> resolveMode(String mode) throws Exception {
        if (MainLoadPresenterImpl.isVideoMode(mode)) {
            return io.reactivex.Single.just(mode);
        } else {
            return enterVideoModeWithRetry();
        }
    }

    /**
     * currentMode takes whatever mode arrives, but lastMode is set to "VIDEO" only for the exact
     * string "Videomode".
     */
    private static void storeMode(io.reactivex.CompletableObserver emitter, String mode) throws Exception {
        MainLoadPresenterImpl.currentMode = mode;
        if (mode.equals("Videomode")) {
            MainLoadPresenterImpl.lastMode = "VIDEO";
        }
        emitter.onComplete();
    }

    /**
     * Once disposed, errors are dropped so a cancelled subscriber receives no callback.
     */
    private void onSubscribeError(io.reactivex.CompletableObserver obs, Throwable throwable) throws Exception {
        if (!isDisposed()) {
            obs.onError(throwable);
        }
    }

    /**
     * Package-level access so AvUrlCallback can build the device host.
     */
    static Context getContext(CardvUrlInteractor interactor) {
        return interactor.context;
    }

    /**
     * Two retries 100 ms apart give at most three av requests.
     */
    private io.reactivex.Completable requestAvUrlWithRetry() {
        return io.reactivex.Completable.create(this::requestAvUrl)
                .retryWhen(new RetryFunction(2, 100));
    }

    private io.reactivex.Single<String> enterVideoModeWithRetry() {
        return io.reactivex.Single.create(this::requestEnterVideoMode)
                .retryWhen(new RetryFunction(2, 100));
    }

    /**
     * Uses a longer 400 ms gap between its up to three status queries.
     */
    private io.reactivex.Completable exitPlayback() {
        return io.reactivex.Completable.create(this::requestExitPlayback)
                .retryWhen(new RetryFunction(2, 400));
    }

    private io.reactivex.Single<String> getRecordStatusWithRetry() {
        return io.reactivex.Single.create(this::requestRecordStatus)
                .retryWhen(new RetryFunction(2, 100));
    }

    private void requestAvUrl(io.reactivex.CompletableEmitter emitter) throws Exception {
        new ApiGetAvValue(context, new AvUrlCallback(this, emitter))
                .request();
    }

    private void requestEnterVideoMode(SingleEmitter<String> emitter) throws Exception {
        new ModeRequest(context, new EnterVideoModeCallback(this, emitter))
                .request();
    }

    /**
     * Only isVideo decides; false becomes an error, which makes exitPlayback query again.
     */
    private static void onExitPlayback(io.reactivex.CompletableEmitter emitter, Boolean isVideo, Integer isPlaying) throws Exception {
        if (isVideo) {
            emitter.onComplete();
        } else {
            emitter.onError(new Exception("exitPlayback fail"));
        }
    }

    private void requestExitPlayback(io.reactivex.CompletableEmitter emitter) throws Exception {
        CardVerifyScheduler.getInstance(context)
                .queryCardStatus((isVideo, isPlaying) -> onExitPlayback(emitter, isVideo, isPlaying), false);
    }

    private void requestRecordStatus(SingleEmitter<String> emitter) throws Exception {
        new GetRecordStatus(context, new RecordStatusCallback(this, emitter))
                .request();
    }

    @Override
    protected void subscribeActual(io.reactivex.CompletableObserver obs) {
        // The subscriber gets this interactor before any request starts, so it can cancel even
        // while the first request is in flight.
        obs.onSubscribe(this);
        // Each stage starts only after the previous one succeeds; andThen turns the Completable
        // steps into the Single from the record status request, and the first error left after
        // retries skips the rest and goes to onSubscribeError.
        disposable = (videoMode ? exitPlayback() : io.reactivex.Completable.complete())
                .andThen(requestAvUrlWithRetry())
                .andThen(getRecordStatusWithRetry())
                .flatMap(this::resolveMode)
                .subscribe(mode -> storeMode(obs, mode)
                        , throwable -> onSubscribeError(obs, throwable));
    }

    @Override
    public void dispose() {
        // Before subscription there is nothing to cancel.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        if (disposable != null) {
            return disposable.isDisposed();
        }
        // Reports not disposed until the chain has been subscribed.
        return false;
    }

    /**
     * Returns this for chaining, e.g. new
     * CardvUrlInteractor(context).withVideoMode().subscribe(...).
     */
    public CardvUrlInteractor withVideoMode() {
        videoMode = true;
        return this;
    }

    /**
     * Turns the stream of errors into retry signals: each error within the limit emits a timer
     * after delayMillis, which resubscribes the source, and the error past the limit is passed on
     * and ends the sequence.
     */
    public static class RetryFunction implements Function<io.reactivex.Flowable<Throwable>, org.reactivestreams.Publisher<?>> {

        /**
         * Errors seen by this instance; it is never reset.
         */
        private int count;

        private int maxRetries;
        private int delayMillis;

        public RetryFunction(int maxRetries, int delayMillis) {
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
        }

        private org.reactivestreams.Publisher retryOrFail(Object o, Throwable throwable) throws Exception {
            // The lock on the function instance keeps the increment and check together.
            synchronized (o) {
                // With maxRetries 2, errors one and two each wait and retry; the third makes count
                // 3, which is over the limit, so that error is emitted.
                int retryCount = ++count;
                if (retryCount > maxRetries) {
                    return io.reactivex.Flowable.error(throwable);
                } else {
                    return io.reactivex.Flowable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
            }
        }

        @Override
        public org.reactivestreams.Publisher<?> apply(io.reactivex.Flowable<Throwable> throwableFlowable) throws Exception {
            return throwableFlowable
                    .flatMap(throwable -> retryOrFail(RetryFunction.this, throwable));
        }
    }
}
