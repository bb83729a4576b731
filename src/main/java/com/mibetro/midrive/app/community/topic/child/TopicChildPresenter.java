/*
 * Runs the feed-stream requests for one board and passes each result to the attached
 * TopicChildView. refreshFeeds gets the first page and hands it to showFeedStream, or to the cache
 * fallback loadLocalFeeds when the result is empty or the request fails. loadFeeds gets the next
 * page from a cursor and hands it to showFeeds, with stopRefresh on failure. refreshFeeds puts its
 * own cursor argument in getFeedStream's first slot and null in the fourth.
 */
package com.mibetro.midrive.app.community.topic.child;

import com.mibetro.midrive.app.community.feed.FeedPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;

import java.util.List;

public class TopicChildPresenter extends FeedPresenter<TopicChildView> {
    @Override
    protected void onViewAttached() {
    }

    /**
     * A null result or a null body is ignored, and the view is not called.
     */
    public void loadFeeds(final int page, final FeedBoard board, String cursor, String pageToken, int pageSize) {
        subscribeObservable(false, MiDriveApi.getFeedStream(pageToken,page,board.id,cursor,pageSize),
                new SimpleCallback<MaiCommonResult<List<Feed>>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isNetworkUnavailable();
                        getView().stopRefresh();
                    }

                    @Override
                    public void onNext(MaiCommonResult<List<Feed>> listMaiCommonResult) {
                        if (listMaiCommonResult != null && listMaiCommonResult.resultBodyObject != null) {
                            getView().showFeeds(listMaiCommonResult.resultBodyObject);
                        }
                    }
                });
    }

    /**
     * keepExistFeeds is passed unchanged to showFeedStream.
     */
    public void refreshFeeds(String cursor, int mark, final FeedBoard board, int pageSize, final boolean keepExistFeeds) {
        subscribeObservable(
                false,
                MiDriveApi.getFeedStream(cursor,mark,board.id,null,pageSize),
                new SimpleCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onNext(MaiCommonResult<List<Feed>> listMaiCommonResult) {
                        // Only a non-empty list replaces the shown feeds; a null or empty one
                        // falls back to the cache with isNetWorkError false.
                        if (listMaiCommonResult!=null&&listMaiCommonResult.resultBodyObject!=null&&listMaiCommonResult.resultBodyObject.size()>0) {
                            getView().showFeedStream(listMaiCommonResult.resultBodyObject, keepExistFeeds);
                        } else {
                            getView().loadLocalFeeds(board, false);
                       }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request falls back to the cache with isNetWorkError true.
                        getView().loadLocalFeeds(board, true);
                    }
                }
        );
    }
}
