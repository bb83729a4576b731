/*
 * Fetches pages of the news stream with MiDriveApi.getFeedStream and routes each outcome to
 * NewsFeedView. A first-page request falls back to the cached feeds when it errors or returns
 * nothing. A load-more request ends the footer's loading when it errors or has no body.
 */
package com.mibetro.midrive.app.community.news;

import com.mibetro.midrive.app.community.feed.FeedPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

import java.util.List;

public class NewsFeedPresenter extends FeedPresenter<NewsFeedView> {

    @Override
    protected void onViewAttached() {
    }

    /**
     * Sends pendingUrl in the first slot and currentUrl as the cursor, both taken from the last
     * item shown. On error it runs the network check and then finishLoading, so the footer stops
     * spinning. A null body also ends loading. An empty list goes on to appendFeeds, which ends
     * paging.
     */
    public void loadMoreFeeds(int type, FeedBoard board, String currentUrl, String pendingUrl, int limit) {
        subscribeObservable(false, MiDriveApi.getFeedStream(pendingUrl, type, board.id, currentUrl, limit),
                new SimpleCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        isNetworkUnavailable();
                        getView().finishLoading();
                    }

                    @Override
                    public void onNext(MaiCommonResult<List<Feed>> result) {
                        if (result != null && result.resultBodyObject != null) {
                            getView().appendFeeds(result.resultBodyObject);
                        } else {
                            getView().finishLoading();
                        }
                    }
                });
    }

    /**
     * The cursor is null, so the request asks for the first page. An error shows the cache with
     * true, and a null or empty body shows it with false. As a result, showLatestFeeds always gets
     * at least one item.
     */
    public void loadLatestFeeds(String userId, int type, final FeedBoard board, int limit) {
        subscribeObservable(false, MiDriveApi.getFeedStream(userId, type, board.getId(), null, limit),
                new SimpleCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        getView().showCachedFeeds(board, true);
                    }

                    @Override
                    public void onNext(MaiCommonResult<List<Feed>> result) {
                        if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                            getView().showLatestFeeds(result.resultBodyObject);
                        } else {
                            getView().showCachedFeeds(board, false);
                        }
                    }
                });
    }
}
