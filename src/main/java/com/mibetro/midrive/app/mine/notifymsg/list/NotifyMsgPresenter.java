/*
 * Sends notification requests through MiDriveApi and routes the results back to a MessageListView.
 * Each method wraps one API observable in subscribeObservable with a Callback. Message pages go to
 * onMoreDataLoaded, except in loadMessages, which uses onDataLoaded. A delete result goes to
 * onItemDeleted or onDeleteFailed, and a successful markAsRead triggers markAllRead. Most error
 * callbacks are empty, so those failures leave the view untouched. removeMessage checks getView()
 * for null, but the other callbacks call it directly, so the view must still be attached when
 * their replies arrive.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.NotifyMsgWrap;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;

public class NotifyMsgPresenter extends RxPresenter<MessageListView> {

    @Override
    protected void onViewAttached() {
    }

    /**
     * The request sent is markNotifyRead with the message's id and type. The position and the
     * message are passed back to the view so it can act on that row. A reply whose isSuccess() is
     * false counts as a failure with a null message.
     */
    public void removeMessage(final int position, final NotifyMsg msg) {
        subscribeObservable(false, MiDriveApi.markNotifyRead(msg.getId(), msg.getType()), new Callback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                if (getView() != null) {
                    // A null error produces a null message text here instead of a
                    // NullPointerException.
                    getView().onDeleteFailed(position, msg, error == null ? null : error.getMessage());
                }
            }

            @Override
            public void onNext(MaiCommonResult<Boolean> result) {
                if (result.isSuccess()) {
                    if (getView() != null) {
                        getView().onItemDeleted(position, msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().onDeleteFailed(position, msg, null);
                    }
                }
            }
        });
    }

    public void loadMessages(int notifyType, int count, String deviceId) {
        // This is the same request as loadMessagesFiltered but with null in the lastTime slot. Its
        // result goes to onDataLoaded, not onMoreDataLoaded.
        subscribeObservable(true, MiDriveApi.getNotifyMessages(notifyType, null, count, deviceId), new Callback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                // The error text goes straight to a snackbar. getView() must be non-null at this
                // point.
                getView().showSnack(error.getMessage());
            }

            @Override
            public void onNext(MaiCommonResult<NotifyMsgWrap> result) {
                // A reply with no body or no list is dropped without notifying the view.
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().onDataLoaded(result.resultBodyObject.getList());
                }
            }
        });
    }

    public void loadMessagesPage(int count) {
        // No time cursor is given, so this fetches a first page of count items. MessageListFragment
        // passes 20.
        subscribeObservable(false, MiDriveApi.getStatusNotifyMessages(null, null, count), new Callback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().onMoreDataLoaded(result.resultBodyObject.getList());
                }
            }
        });
    }

    public void loadDeviceData(Long onlineBindTime, int onlineCount, Long offlineBindTime, int offlineCount) {
        subscribeObservable(false, MiDriveApi.getBindDevices(onlineBindTime, onlineCount, offlineBindTime, offlineCount), new Callback<MaiCommonResult<AccountDeviceDataPage>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(MaiCommonResult<AccountDeviceDataPage> result) {

            }
        });
    }

    /**
     * Works like loadMessages but sends a lastTime cursor and hands the page to onMoreDataLoaded
     * instead of onDataLoaded.
     */
    public void loadMessagesFiltered(int notifyType, Long lastTime, int count, String deviceId) {
        subscribeObservable(false, MiDriveApi.getNotifyMessages(notifyType, lastTime, count, deviceId), new Callback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().onMoreDataLoaded(result.resultBodyObject.getList());
                }
            }
        });
    }

    /**
     * Uses the same endpoint as loadMessagesPage, now with a time cursor. MessageListFragment's
     * onLoadMore calls this with its lastCreateTime and 20.
     */
    public void loadMessagesByTime(Long lastCreateTime, int count) {
        subscribeObservable(false, MiDriveApi.getStatusNotifyMessages(null, lastCreateTime, count), new Callback<MaiCommonResult<NotifyMsgWrap>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(MaiCommonResult<NotifyMsgWrap> result) {
                if (result.resultBodyObject != null && result.resultBodyObject.getList() != null) {
                    getView().onMoreDataLoaded(result.resultBodyObject.getList());
                }
            }
        });
    }


    /**
     * Calls MiDriveApi.checkNotifyEnabled with the given id, which is null when
     * MessageListFragment calls it. Only the success flag is checked, and the Boolean payload is
     * not read.
     */
    public void markAsRead(Integer id) {
        subscribeObservable(true, MiDriveApi.checkNotifyEnabled(id), new Callback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(MaiCommonResult<Boolean> result) {
                if (result.isSuccess()) {
                    getView().markAllRead();
                }
            }
        });
    }
}
