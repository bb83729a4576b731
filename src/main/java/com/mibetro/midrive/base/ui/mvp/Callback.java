/*
 * Receives the events of one request from RxPresenter: its start, each result, completion and
 * failure.
 */
package com.mibetro.midrive.base.ui.mvp;

public interface Callback<T> {

    /**
     * 生命流程开始
     */
    void onSubscribe();
    /**
     * 返回请求结果对象
     */
    void onNext(T t);

    /**
     * 返回请求完成，无数据使用
     */
    void onComplete();

    /**
     * 请求失败回调
     */
    void onError(Throwable e);

}
