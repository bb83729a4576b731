/*
 * Base presenter for screens that act on feeds: each public method sends one MiDriveApi request
 * through the inherited subscribeObservable and reacts to the MaiCommonResult. Deleting, reporting
 * and commenting report back to the attached FeedView only when the result is non-null and
 * isSuccess() holds. Commenting also forwards a server error message to the view. Subclasses
 * supply the concrete view type T and inherit these actions unchanged.
 */
package com.mibetro.midrive.app.community.feed;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

/**
 * Abstract, with an empty onViewAttached, so attaching a view loads nothing; subclasses add their
 * own loading.
 */
public abstract class FeedPresenter<T extends FeedView> extends RxPresenter<T> {
    @Override
    protected void onViewAttached() {
    }

    public void deleteFeed(final Feed feed) {
        // Passes true as the first flag, unlike the other requests here, which pass false. The
        // same Feed object the caller gave is handed back so the view can find it in its list.
        subscribeObservable(true, MiDriveApi.deleteFeed(feed.getId()), new SimpleCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onFeedDeleted(feed);
                }
            }
        });
    }

    public void commentOnFeed(final Feed feed, boolean isReply, String text, Long toUserId, final int position, Integer replyId) {
        // When isNetworkUnavailable() reports true, nothing is sent and no callback fires, so the
        // view gets no error either.
        if (!isNetworkUnavailable()) {
            // Uses the full Callback rather than SimpleCallback, so subscribe, complete and error
            // events are all ignored and the view hears only from onNext.
            subscribeObservable(false, MiDriveApi.setFeedAction(feed.getId(), isReply, text, toUserId, replyId),
                    new Callback<MaiCommonResult<Integer>>() {
                @Override
                public void onSubscribe() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(MaiCommonResult<Integer> result) {
                    // The isReply value arrives in the view's typeFeed parameter, together with
                    // the caller's list position so the view can update that row.
                    if (result != null && result.isSuccess()) {
                        getView().onCommentAdded(feed, isReply, position);
                    } else {
                        getView().showError(result.errorMessage);
                    }
                }
            });
        }
    }

    /**
     * The view hears back only through onReported on success; errors go to SimpleCallback's
     * default handling through super.onError.
     */
    public void reportFeed(Feed feed, String reason) {
        subscribeObservable(false, MiDriveApi.reportFeed(feed.getId(), reason),
                new SimpleCallback<MaiCommonResult<Boolean>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(MaiCommonResult<Boolean> result) {
                        if (result != null && result.isSuccess()) {
                            getView().onReported();
                        }
                    }
                });
    }

    /**
     * Sends the comment id through MiDriveApi.getFeedCommentCount; onNext ignores the result, so
     * no view callback follows.
     */
    public void deleteComment(String commentId) {
        subscribeObservable(false, MiDriveApi.getFeedCommentCount(commentId),
                new SimpleCallback<MaiCommonResult<Integer>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(MaiCommonResult<Integer> result) {
                    }
                });
    }
}
