/*
 * Fetches banners and feed pages from MiDriveApi and hands the results to the NominateView. Each
 * request goes through subscribeObservable, and the callbacks choose which view method runs.
 * showFeedStream is only reached with a non-empty list, and a failed or empty first page falls
 * back to cached feeds. Load-more failures only end the footer's loading state.
 */
package com.mibetro.midrive.app.community.nominate;

import com.mibetro.midrive.app.community.feed.FeedPresenter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;
import com.google.gson.Gson;

import java.util.List;

public class NominatePresenter extends FeedPresenter<NominateView> {
    Gson gson;
    @Override
    protected void onViewAttached() {
        gson = new Gson();
    }

    void loadBanners() {
        // Banner errors and empty responses are ignored, so the banners loaded from the store stay
        // on screen.
        subscribeObservable(false, MiDriveApi.getBannersByBoard(2), new Callback<MaiCommonResult<List<DBBanner>>>() {

            @Override
            public void onSubscribe() {

            }

            @Override
            public void onNext(MaiCommonResult<java.util.List<DBBanner>> dbBannerMaiCommonResult) {
                if (dbBannerMaiCommonResult != null && dbBannerMaiCommonResult.resultBodyObject != null
                        && dbBannerMaiCommonResult.resultBodyObject.size() > 0) {

                    for (DBBanner banner : dbBannerMaiCommonResult.resultBodyObject) {
                        // Each banner is tagged type 2, the same type the view's loadBanners reads
                        // back from the store.
                        banner.setType(2);
                    }
                    getView().onBannersLoaded(dbBannerMaiCommonResult.resultBodyObject);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * directionFeed and directionStream carry the last item's id and stream id. getFeedStream
     * takes the stream cursor first and the feed cursor fourth.
     */
    public void loadFeeds(int category,
                          int source,
                          String directionFeed,
                          String directionStream,
                          int pageSize) {
        subscribeObservable(false, MiDriveApi.getFeedStream(directionStream,
                category,
                source,
                directionFeed,
                pageSize), new SimpleCallback<MaiCommonResult<List<Feed>>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The view must end load-more here, or the footer would stay in its loading state.
                isNetworkUnavailable();
                getView().finishLoadMore();
            }

            @Override
            public void onNext(MaiCommonResult<List<Feed>> feedMaiCommonResult) {
                // A null body ends load-more as failed. An empty list goes to appendFeeds, which
                // marks no more data.
                if (feedMaiCommonResult == null || feedMaiCommonResult.resultBodyObject == null) {
                    getView().finishLoadMore();
                    return;
                }
                getView().appendFeeds(feedMaiCommonResult.resultBodyObject);
            }
        });
    }

    public void loadFeedsFirstPage(String streamId,
                                   int category,
                                   int source,
                                   int pageSize) {
        subscribeObservable(false, MiDriveApi.getFeedStream(streamId,
                category,
                source,
                null,
                pageSize), new SimpleCallback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().loadCachedFeeds();
            }

            @Override
            public void onNext(MaiCommonResult<List<Feed>> feedMaiCommonResult) {
                // A null or empty first page counts as a failure, so showFeedStream never receives
                // an empty list.
                if (feedMaiCommonResult == null || feedMaiCommonResult.resultBodyObject == null
                        || feedMaiCommonResult.resultBodyObject.size() <= 0) {
                    getView().loadCachedFeeds();
                    return;
                }
                getView().showFeedStream(feedMaiCommonResult.resultBodyObject);
            }
        });
    }
}
