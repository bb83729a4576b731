/*
 * Loads banners and feed boards for HotTopicFragment through MiDriveApi and
 * RxPresenter.subscribeObservable, and reports the results to the attached HotTopicView. Boards
 * from the network are cached as JSON in AppSettings. When the answer is empty or the request
 * fails, the cached boards are shown instead, or showEmptyBoards is called when nothing is cached.
 * The Gson used for the cache is created in onViewAttached, so board loading relies on a view
 * having been attached first.
 */
package com.mibetro.midrive.app.community.topic;

import android.text.TextUtils;

import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.Callback;
import com.mibetro.midrive.base.ui.mvp.RxPresenter;
import com.mibetro.midrive.base.ui.mvp.SimpleCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HotTopicPresenter extends RxPresenter<HotTopicView> {
    Gson gson;

    public void refreshBanners() {
        loadBanners();
    }

    void loadBanners() {
        // onError reports the failure to the view, while a missing or empty body is ignored and
        // the current banners stay on screen.
        subscribeObservable(false, MiDriveApi.getBannersByBoard(2), new Callback<MaiCommonResult<List<DBBanner>>>() {
            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                getView().onBannersFailed();
            }

            @Override
            public void onNext(MaiCommonResult<List<DBBanner>> result) {
                if (null != result && null != result.resultBodyObject && result.resultBodyObject.size() > 0) {
                    for (DBBanner dbBanner : result.resultBodyObject) {
                        // Tagged type 2 so the fragment's saved copy can be read back with
                        // getBannersByType(2).
                        dbBanner.setType(2);
                    }
                    getView().showBanners(result.resultBodyObject);
                }
            }
        });
    }

    @Override
    protected void onViewAttached() {
        // cacheBoards and getCachedBoards both depend on this instance.
        gson = new Gson();
    }

    public void loadBoards(boolean loggedIn) {
        subscribeObservable(false, MiDriveApi.getFeedBoards(), new SimpleCallback<MaiCommonResult<List<FeedBoard>>>() {
            @Override
            public void onNext(MaiCommonResult<List<FeedBoard>> result) {
                // A non-empty network list is shown first and then cached, replacing any earlier
                // cache.
                if (null != result && null != result.resultBodyObject && result.resultBodyObject.size() > 0) {
                    getView().showBoards(result.resultBodyObject);
                    cacheBoards(result.resultBodyObject);
                } else {
                    showCachedBoards();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                isNetworkUnavailable();
                // A failure falls back to the cached boards, the same way an empty answer does.
                showCachedBoards();
            }
        });
    }

    private void cacheBoards(List<FeedBoard> feedTypes) {
        AppSettings.getInstance().setFeedBoards(gson.toJson(feedTypes));
    }

    private void showCachedBoards() {
        List<FeedBoard> personalBoards = getCachedBoards();
        if (null != personalBoards) {
            getView().showBoards(personalBoards);
        } else {
            getView().showEmptyBoards();
        }
    }

    /**
     * Returns null when nothing is cached; otherwise the TypeToken lets Gson parse the JSON into a
     * list of FeedBoard objects.
     */
    public List<FeedBoard> getCachedBoards() {
        String jsonsBoards = AppSettings.getInstance().getFeedBoards();
        return TextUtils.isEmpty(jsonsBoards) ? null : gson.fromJson(jsonsBoards, new TypeToken<List<FeedBoard>>() {
        }.getType());
    }
}
