/*
 * Sends the feed detail screen's actions to MiDriveApi and reports the results to the attached
 * FeedDetailView. These actions are deleting a feed, posting a comment or reply, and reporting a
 * feed. Each action passes the feed's id to an API call and runs it through the RxPresenter base's
 * subscribeObservable. A non-null, successful MaiCommonResult triggers the matching view callback.
 * The delete and comment callbacks do nothing on errors; only comment posting shows the server's
 * error text for an unsuccessful result.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

public class FeedDetailPresenter extends RxPresenter<FeedDetailView> {

    /**
     * Nothing is loaded on attach; all work starts from the public action methods below.
     */
    @Override
    protected void onViewAttached() {

    }

    public void deleteFeed(final Feed feed) {
        // Passes true as the first flag to subscribeObservable, while the comment and report calls
        // pass false. Only a non-null, successful result notifies the view, which receives the
        // same Feed object so it can tell which feed was removed.
        subscribeObservable(true, MiDriveApi.deleteFeed(feed.getId()), new Callback<MaiCommonResult<Boolean>>() {

            @Override
            public void onSubscribe() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onNext(MaiCommonResult<Boolean> data) {
                if (data != null && data.isSuccess()) {
                    getView().onFeedDeleted(feed);
                }
            }
        });
    }

    /**
     * The commitOrReply flag, parentId and replyTo go straight to setFeedAction; replyTo is a
     * boxed Integer, so null can be passed.
     */
    public void submitComment(Feed feed, boolean commitOrReply, String content, long parentId, Integer replyTo) {
        // Without a network the method returns before any request, so the view gets no callback at
        // all from this path.
        if (isNetworkUnavailable()) {
            return;
        }
        subscribeObservable(false, MiDriveApi.setFeedAction(feed.getId(), commitOrReply, content, parentId, replyTo),
                new Callback<MaiCommonResult<Integer>>() {

                    @Override
                    public void onSubscribe() {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onNext(MaiCommonResult<Integer> data) {
                        // On success the view gets the same feed and flag back; an unsuccessful
                        // result shows the server's errorMessage, and a null result shows nothing.
                        if (data != null && data.isSuccess()) {
                            getView().onCommentAdded(feed, commitOrReply);
                        } else if (data != null) {
                            getView().showErrorMessage(data.errorMessage);
                        }
                    }
                });
    }

    public void reportFeed(final Feed feed, String reason) {
        // SimpleCallback lets this caller override only onError and onNext; the error path just
        // defers to the base class.
        subscribeObservable(false, MiDriveApi.reportFeed(feed.getId(), reason),
                new SimpleCallback<MaiCommonResult<Boolean>>() {

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void onNext(MaiCommonResult<Boolean> data) {
                        if (data != null && data.isSuccess()) {
                            getView().onReportSuccess();
                        }
                    }
                });
    }

    public void deleteComment(String commentId) {
        subscribeObservable(false, MiDriveApi.getFeedCommentCount(commentId), null);
    }
}
