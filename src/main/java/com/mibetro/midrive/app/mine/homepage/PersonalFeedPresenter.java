/*
 * Fetches a user's feed pages and sends unlike requests, reporting each outcome to the attached
 * PersonalFeedView. Both loaders call the same endpoint with owner, type, cursor and page size;
 * they differ only in how they treat an empty result and in which view callbacks they use. Results
 * arrive through Callback's onNext and onError, and the subscribe and complete steps do nothing.
 */
package com.mibetro.midrive.app.mine.homepage;

import com.mibetro.midrive.app.community.feed.FeedPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;

import java.util.List;

public class PersonalFeedPresenter extends FeedPresenter<PersonalFeedView> {


    @Override
    protected void onViewAttached() {

    }

    void loadFeeds(long ownerId, int feedType, String lastFeedId, int pageSize) {
        subscribeObservable(false, MiDriveApi.getHomeFeeds(ownerId, feedType, lastFeedId, pageSize), new Callback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed first load leaves the list as it was.
                getView().onFeedsLoadFailed();
            }

            @Override
            public void onNext(MaiCommonResult<List<Feed>> result) {
                // A null result, a null list and an empty list all count as an empty feed, which
                // shows the placeholder.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    getView().showFeedStream(result.resultBodyObject);
                }else {
                    getView().onFeedsEmpty();
                }
            }
        });
    }

    /**
     * Loads the next page after lastFeedId. A result with a list reaches appendFeeds, an empty
     * one included; a result without one and a request error call onLoadMoreError.
     */
    public void loadMoreFeeds(long ownerId, int feedType, String lastFeedId, int pageSize) {
        subscribeObservable(false, MiDriveApi.getHomeFeeds(ownerId, feedType, lastFeedId, pageSize), new Callback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                getView().onLoadMoreError();
            }

            @Override
            public void onNext(MaiCommonResult<List<Feed>> result) {
                if (result != null && result.resultBodyObject != null) {
                    getView().appendFeeds(result.resultBodyObject);
                } else {
                    getView().onLoadMoreError();
                }
            }
        });
    }

    void unlikeFeed(Feed feed, int position) {
        // With no network, no request is sent and the view receives no callback.
        if (isNetworkUnavailable()) return;
        // Sends the feed id with false as the action value and null for the other fields; request
        // errors are ignored.
        subscribeObservable(false, MiDriveApi.setFeedAction(feed.getId(), false, null, null, null), new Callback<MaiCommonResult<Integer>>() {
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
                // On success, the like state is updated locally; on failure, the server's display
                // string resource goes to the view.
                if (result.isSuccess()) {
                    getView().onUnlikeSuccess(feed, false, position);
                } else {
                    getView().onUnlikeError(feed, position, result.getDisplayErrorStringRes());
                }
            }
        });
    }

}
