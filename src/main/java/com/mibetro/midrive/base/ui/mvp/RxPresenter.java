/*
 * Runs RxJava work on behalf of a view and shows the view's circular progress while it runs. The
 * apply methods return composed Observables: they subscribe on the io scheduler, deliver on the
 * main thread, show progress on subscribe and hide it when the stream ends, and can retry with a
 * fixed delay. The subscribe methods subscribe right away and forward events to a Callback. Each
 * step first calls isViewUnavailable, so once the view is gone or invalid, progress changes and
 * callbacks are skipped. Subscriptions go to the view through addDisposable, which dereferences
 * getView(), so a view must be attached.
 */
package com.mibetro.midrive.base.ui.mvp;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.NetworkUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class RxPresenter<V extends MvpView> extends BasePresenter<V> {

    /**
     * Used by applyProgress. It shows the progress with the given message id only when asked, and
     * it does not track the disposable, unlike showProgressAndTrack.
     */
    private void showProgressOnSubscribe(final boolean activeProgress, final int messageId, Disposable disposable) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (activeProgress) {
            getView().showCircleProgress(messageId);
        }
    }

    /**
     * Counterpart of showProgressOnSubscribe for the end of a subscription. It is skipped if the
     * view became unavailable in the meantime.
     */
    private void hideProgressIfShown(final boolean activeProgress) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (activeProgress) {
            getView().hideCircleProgress();
        }
    }

    /**
     * 遇到错误时重试, 未超过最大次数时延迟 100 毫秒后重试, 否则返回超时错误
     */
    private static ObservableSource retryWithDelay(final int[] retryCount, final int maxRetry,
                                                   final Throwable throwable) throws Exception {
        // Because the check uses <=, up to maxRetry + 1 retries happen. With maxRetry 2, failures
        // seen at counts 0, 1 and 2 each retry, and the fourth failure, at count 3, gives the
        // timeout error.
        if (retryCount[0] <= maxRetry) {
            // The counter sits in an array slot so the anonymous Function can change it. It lives
            // as long as the Observable built in applyRetryAndProgress and is not reset between
            // separate subscriptions to it.
            retryCount[0]++;
            // 应用延迟
            return Observable.just(1).delay(100, TimeUnit.MILLISECONDS);
        } else {
            // The failure's own throwable is replaced, so the observer receives this timeout
            // error, not the cause of the last failure.
            return Observable.error(new Throwable("request timeout"));
        }
    }

    /**
     * 应用重试，异常上抛交给观察者处理
     */
    private static ObservableSource applyRetryOnError(final int[] retryCount, final int maxRetry,
                                            Observable observable) throws Exception {
        // Maps each error from retryWhen's stream to either a delayed item, which makes retryWhen
        // resubscribe, or an error, which ends the stream. The throwable plays no part in the
        // choice.
        return observable.flatMap(new Function<Throwable, ObservableSource>() {
            @Override
            public ObservableSource apply(Throwable throwable) throws Exception {
                return retryWithDelay(retryCount, maxRetry, throwable);
            }
        });
    }

    /**
     * Used by applyRetryAndProgress. The subscription is handed to the view before the
     * availability check, so it is tracked even when the progress step is skipped.
     */
    private void showProgressAndTrack(final boolean activeProgress, final int messageId,
                                     Disposable disposable) throws Exception {
        addDisposable(disposable);
        if (isViewUnavailable()) {
            return;
        }
        if (activeProgress) {
            getView().showCircleProgress(messageId);
        }
    }

    /**
     * Runs once for the whole retry sequence, because doFinally sits downstream of retryWhen.
     */
    private void hideProgressOnTerminate(final boolean activeProgress) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (activeProgress) {
            getView().hideCircleProgress();
        }
    }

    /**
     * Used for each Flowable item. Items that arrive after the view becomes unavailable are
     * dropped.
     */
    private void notifySuccess(final Callback callback, Object t) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        //noinspection unchecked
        if (callback != null) {
            callback.onNext(t);
        }
    }

    /**
     * Calls onError before hiding the progress, the reverse of notifyComplete's order.
     */
    private void notifyError(final Callback callback, final boolean activeProgress,
                             final Throwable throwable) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (callback != null) {
            callback.onError(throwable);
        }
        if (activeProgress) {
            getView().hideCircleProgress();
        }
    }

    /**
     * Hides the progress before onComplete, so the callback sees the indicator already gone.
     */
    private void notifyComplete(final boolean activeProgress, final Callback callback) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (activeProgress) {
            getView().hideCircleProgress();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 线程切换, 显示联网进度
     */
    public <T> Observable<T> applyProgress(Observable<T> observable, final boolean activeProgress,
                                             final int messageId) {
        // doOnSubscribe and doFinally run once per subscription. doFinally covers complete, error
        // and dispose, so the progress is hidden on every ending. observeOn comes before doFinally,
        // so downstream observers and the progress hiding run on the main thread.
        return observable
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgressOnSubscribe(activeProgress, messageId, disposable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideProgressIfShown(activeProgress);
                    }
                });
    }

    /**
     * Always shows progress and passes message id 0 to showCircleProgress(int) unchanged. What the
     * view does with 0 is up to its implementation.
     */
    protected <T> Observable<T> applyRetryWithProgress(Observable<T> observable, int maxRetry) {
        return applyRetryAndProgress(observable, true, 0, maxRetry);
    }

    /**
     * Progress is optional here and uses message id 0 when it is shown.
     */
    protected <T> Observable<T> applyRetry(Observable<T> observable, boolean activeProgress, int maxRetry) {
        return applyRetryAndProgress(observable, activeProgress, 0, maxRetry);
    }

    protected <T> Observable<T> applyRetryAndProgress(Observable<T> observable, final boolean activeProgress,
                                             final int messageId, int maxRetry) {
        // One counter per call, shared by every retry of the returned Observable.
        final int[] retryCount = {0};
        // retryWhen sits upstream of doOnSubscribe and doFinally, so a retry resubscribes only the
        // part above it. Progress shows once and hides once for the whole sequence, and each retry
        // subscribes the source again on io. doOnSubscribe runs on the subscribing thread, because
        // subscribeOn signals onSubscribe before it switches threads.
        return observable
                .subscribeOn(Schedulers.io())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> attempts) throws Exception {
                        return applyRetryOnError(retryCount, maxRetry, attempts);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgressAndTrack(activeProgress, messageId, disposable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideProgressOnTerminate(activeProgress);
                    }
                });
    }

    /**
     * Does nothing when the view is unavailable. A null flowable is reported as an
     * IllegalArgumentException through onError, without showing progress. No subscribeOn is
     * applied, so the flowable's own scheduling decides where work runs, and only delivery moves
     * to the main thread. Callback.onSubscribe is never called on this path.
     */
    protected <T> void subscribeFlowable(final boolean activeProgress, Flowable<T> flowable,
                                         final Callback<T> callback) {
        if (isViewUnavailable()) {
            return;
        }
        if (flowable == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("observable is null"));
            }
            return;
        }
        if (activeProgress) {
            // Uses the progress form without a message. notifyError or notifyComplete hides it.
            getView().showCircleProgress();
        }
        // The returned disposable is given to the view, which owns its release.
        addDisposable(flowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        notifySuccess(callback, t);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        notifyError(callback, activeProgress, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        notifyComplete(activeProgress, callback);
                    }
                }));
    }

    /**
     * Same checks and progress handling as subscribeFlowable, but it uses a full Observer, so
     * Callback.onSubscribe is also delivered.
     */
    protected <T> void subscribeObservable(final boolean activeProgress, Observable<T> observable,
                                         final Callback<T> callback) {
        if (isViewUnavailable()) {
            return;
        }
        if (observable == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("observable is null"));
            }
            return;
        }
        if (activeProgress) {
            getView().showCircleProgress();
        }
        // subscribe with an Observer returns nothing, so the disposable is tracked in onSubscribe
        // instead.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked before the availability check, so the subscription is registered
                        // even when the callback is skipped.
                        addDisposable(d);
                        if (isViewUnavailable()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onSubscribe();
                        }
                    }

                    @Override
                    public void onNext(T t) {
                        if (isViewUnavailable()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onNext(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewUnavailable()) {
                            return;
                        }
                        // Hides the progress before onError, unlike notifyError in the Flowable
                        // path.
                        if (activeProgress) {
                            getView().hideCircleProgress();
                        }
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (isViewUnavailable()) {
                            return;
                        }
                        if (activeProgress) {
                            getView().hideCircleProgress();
                        }
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * Subscriptions tracked through addDisposable belong to the view, so nothing is released
     * here.
     */
    @Override
    protected void onDestroy() {

    }

    protected void addDisposable(Disposable disposable) {
        // Calls getView() without a null check, so the view must still be attached.
        getView().addDisposable(disposable);
    }

    protected boolean isNetworkUnavailable() {
        // A true result means the snack has already been shown to the user.
        if(!NetworkUtils.isNetworkAvailable()) {
            getView().showSnack(R.string.common_hint_network_unavailable);
            return true;
        }
        return false;
    }

    public <T> Observable<T> applyWithoutProgress(Observable<T> observable) {
        // Keeps the io and main-thread switching and the doFinally of applyProgress, but never
        // shows progress.
        return applyOptionalProgress(observable, false);
    }

    public <T> Observable<T> applyOptionalProgress(Observable<T> observable, final boolean activeProgress) {
        // Message id 0 is only used if activeProgress is true.
        return applyProgress(observable, activeProgress, 0);
    }
}
