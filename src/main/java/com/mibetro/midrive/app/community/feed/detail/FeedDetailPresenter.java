/*
 * Carries out the feed detail screen's network actions. Each public method starts one MiDriveApi
 * request through the inherited subscribeObservable. Its callback turns the result into at most
 * one FeedDetailView call. A plain result counts as success only when it is non-null and
 * isSuccess() is true, while reply pages count only when they hold a non-empty reply list. Several
 * methods drop failures and errors without telling the view. No state is kept between calls; the
 * caller supplies the feed and any page index.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;
import com.mibetro.midrive.base.utils.NetworkUtils;

public class FeedDetailPresenter extends RxPresenter<FeedDetailView> {

    @Override
    protected void onViewAttached() {

    }

    public void deleteFeed(final Feed feed) {
        subscribeObservable(true, MiDriveApi.deleteFeed(feed.getId()), new Callback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(MaiCommonResult<Boolean> result) {
                // The view is told only on success; a null result, a failed result or an error
                // leaves the feed shown as it was.
                if (result != null && result.isSuccess()) {
                    getView().onFeedDeleted(feed);
                }

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void loadReplies(Feed feed) {
        // Always requests the first page, index 0, with 20 replies; loadMoreReplies fetches later
        // pages with the same page size.
        subscribeObservable(false, MiDriveApi.getFeedReplies(feed.getId(), 0, 20), new Callback<MaiCommonResult<FeedReplyList>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(MaiCommonResult<FeedReplyList> comment) {
                // Each link of the chain is checked for null, so an absent body and an empty list
                // both count as no replies.
                if (comment != null && comment.resultBodyObject != null && comment.resultBodyObject.getReplyList() != null && comment.resultBodyObject.getReplyList().size() > 0) {
                    getView().showReplies(comment.resultBodyObject);
                } else {
                    // State 1 marks an empty reply section, as opposed to 2 for a failed load.
                    getView().onRepliesState(1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // State 2 is reported only while the network is up; with no connection the error
                // is not passed to the view at all.
                if (NetworkUtils.isNetworkAvailable()) {
                    getView().onRepliesState(2);
                }
            }
        });
    }

    public void sendReply(final Feed feed, boolean like, String content, long replyId, Integer at) {
        // The request is skipped when isNetworkUnavailable() reports no connection, and the view
        // gets no callback in that case.
        if (!isNetworkUnavailable()) {
            subscribeObservable(false, MiDriveApi.setFeedAction(feed.getId(), like, content, replyId, at), new Callback<MaiCommonResult<Integer>>() {
                @Override
                public void onSubscribe() {

                }

                @Override
                public void onNext(MaiCommonResult<Integer> result) {
                    if (result != null && result.isSuccess()) {
                        // Success reports the like flag back through onFeedLiked, whatever
                        // content, replyId or at were sent with it.
                        getView().onFeedLiked(feed, like);
                    } else if (result != null) {
                        // A failed result shows the server's errorMessage; a null result or a
                        // transport error shows nothing.
                        getView().showError(result.errorMessage);
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    public void loadMoreReplies(Feed feed, int pageIndex) {
        // pageIndex is passed through unchanged, so the caller tracks which page comes next; an
        // empty page produces no view call, so reaching the end of the list is not signalled here.
        subscribeObservable(false, MiDriveApi.getFeedReplies(feed.getId(), pageIndex, 20), new Callback<MaiCommonResult<FeedReplyList>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onNext(MaiCommonResult<FeedReplyList> comment) {
                if (comment != null && comment.resultBodyObject != null && comment.resultBodyObject.getReplyList() != null && comment.resultBodyObject.getReplyList().size() > 0) {
                    getView().onMoreReplies(comment.resultBodyObject.getReplyList());
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void reportFeed(Feed feed, String msg) {
        subscribeObservable(false, MiDriveApi.reportFeed(feed.getId(), msg), new SimpleCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onNext(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onFeedReported();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void likeReply(final FeedReply reply, Integer action, long userId) {
        subscribeObservable(false, MiDriveApi.replyToFeed(reply, action, userId), new SimpleCallback<MaiCommonResult<String>>() {
            @Override
            public void onNext(MaiCommonResult<String> result) {
                if (result != null && result.isSuccess()) {
                    // The string body of the result is handed to the view together with the reply
                    // that was sent.
                    getView().onReplySent(reply, result.resultBodyObject);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void deleteReply(String id) {
        // Sends the request for id with no callback, so nothing in this presenter reports its
        // outcome to the view.
        subscribeObservable(false, MiDriveApi.getFeedCommentCount(id), null);
    }

}
